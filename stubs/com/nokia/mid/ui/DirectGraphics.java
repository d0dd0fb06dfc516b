// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
// only fillPolygon, which Collision.fillQuad calls. The polygon is filled with the
// ARGB colour, alpha included, through a MIDP 2.0 RGB image that is blended on drawing.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            x0 = Math.min(x0, xPoints[xOffset + i]);
            x1 = Math.max(x1, xPoints[xOffset + i]);
            y0 = Math.min(y0, yPoints[yOffset + i]);
            y1 = Math.max(y1, yPoints[yOffset + i]);
        }
        int w = x1 - x0, h = y1 - y0;
        if (w <= 0 || h <= 0) return;
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (inside(xPoints, xOffset, yPoints, yOffset, nPoints, x0 + x, y0 + y)) rgb[y * w + x] = argbColor;
        g.drawImage(Image.createRGBImage(rgb, w, h, true), x0, y0, Graphics.TOP | Graphics.LEFT);
    }

    // even-odd rule, sampled at the pixel's centre
    private static boolean inside(int[] xs, int xo, int[] ys, int yo, int n, int px, int py) {
        boolean in = false;
        double cx = px + 0.5, cy = py + 0.5;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = xs[xo + i], yi = ys[yo + i], xj = xs[xo + j], yj = ys[yo + j];
            if ((yi > cy) != (yj > cy) && cx < (xj - xi) * (cy - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }
}
