/*
 * Shows a splash sequence driven by a background thread. run repaints a first phase three times at
 * 500 ms, then a second phase once a second, and paint draws according to which phase flag is
 * still set. Hiding the canvas pauses both loops. While paused, paint shows only a black screen
 * with fixed text until a tap or the 5 or g key clears the pause. running turns false when run
 * ends.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
        implements Runnable {
    private static boolean splashDone = false;
    private static boolean fadeOutPhase = true;
    private static boolean fadeInPhase = true;
    public static boolean running = true;
    private static boolean showLogo = true;
    private static int frameDelay = 40;
    private static boolean paused = false;
    private static long startTime = 0L;
    private static int tickCount = 0;

    protected final void pointerReleased(int pX, int pY) {
        // Any pointer release resumes.
        if (paused) {
            paused = false;
        }
    }

    public final void keyPressed(int keyCode) {
        if (paused) {
            // '5' or 'g' resumes
            if (keyCode == 53 || keyCode == 103) {
                paused = false;
            }
        }
    }

    public final void paint(Graphics g) {
        if (paused) {
            // Anchor 17 is TOP | HCENTER.
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            g.drawString("\u8bf7\u63095\u952e\u7ee7\u7eed\u6e38\u620f", 0, 0, 17);
        } else {
            if (fadeInPhase) {
                if (!paused) {
                    g.setColor(0);
                    g.fillRect(0, 0, 0, 0);
                    g.drawImage((Image)null, 0 - ((Image)null).getWidth() >> 1, 0 - ((Image)null).getHeight() >> 1, 20);
                    if (showLogo) {
                        g.drawImage((Image)null, 0, 0, 20);
                        int hh = 0 + (((Image)null).getHeight() - ((Image)null).getHeight() >> 1);
                        int index = 0;
                        while (index < 5) {
                            int mU = 0 + (((Image)null).getWidth() >> 1);
                            int xP = ((Image)null).getWidth() + index * mU;
                            int eV = index >= 0 ? ((Image)null).getWidth() >> 1 : 0;
                            g.setClip(xP, hh, ((Image)null).getWidth() >> 1, ((Image)null).getHeight());
                            g.drawImage((Image)null, xP - eV, hh, 20);
                            g.setClip(0, 0, 0, 0);
                            ++index;
                        }
                    } else {
                        g.drawImage((Image)null, 0, 0, 17);
                    }
                }
            } else if (!paused) {
                if (fadeOutPhase) {
                    g.setColor(0);
                    g.fillRect(0, 0, 0, 0);
                    g.drawImage((Image)null, 0 - ((Image)null).getWidth() >> 1, 0 - ((Image)null).getHeight() >> 1, 20);
                } else {
                    // After both phases, only the clip area is filled black.
                    g.setColor(0);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                }
            }
        }
    }

    private synchronized void waitIdle() {
    }

    public final void hideNotify() {
        paused = true;
    }

    public final void showNotify() {
        // Becoming visible never clears a pause by itself; only a key or a tap does.
        if (paused) {
            return;
        }
        paused = false;
    }

    public final void run() {
        try {
            int cnt = 0;
            // Three repaints 500 ms apart, 1.5 s in all, end the first phase. While paused, the
            // loop keeps cycling without repainting or counting.
            while (fadeInPhase) {
                if (!paused) {
                    this.repaintNow(-1);
                    Thread.sleep(500L);
                    ++cnt;
                    fadeInPhase = cnt < 3;
                }
            }
            while (fadeOutPhase) {
                if (!paused) {
                    this.repaintNow(-1);
                    Thread.sleep(1000L);
                    ++tickCount;
                    if (tickCount >= ((Object[]) null).length) {
                        fadeOutPhase = false;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // This runs on normal exit and after any exception, so running always ends false.
            this.waitIdle();
            running = false;
        }
    }

    /**
     * serviceRepaints blocks until the queued paint finishes, so each frame is on screen before
     * the caller sleeps.
     */
    private void repaintNow(int buf) {
        this.repaint();
        this.serviceRepaints();
    }
}
