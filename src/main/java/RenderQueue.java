/*
 * Keeps a sorted, doubly linked list of draw requests in a fixed pool of 141 nodes and paints them
 * in order. insert takes the next unused node and links it by posKey and priority2. drawAll walks
 * from head along the next links and dispatches on the node kind. clear empties the list without
 * touching the nodes, and nodes are never freed singly, so inserts between clears are capped by
 * the pool size.
 */
import javax.microedition.lcdui.Graphics;

public final class RenderQueue {
    /**
     * Node layout: [0] previous node, [1] item id, [2] priority1, [3] priority2, [4] posKey, [5]
     * next node. A link of -1 means none.
     */
    private static short[][] nodes = new short[141][6];
    private static byte[] nodeKinds = new byte[141];
    private static int head;
    private static int count;

    public static void reset() {
        for (int i = 0; i < nodes.length; ++i) {
            RenderQueue.nodeKinds[i] = -1;
            for (int j = 0; j < RenderQueue.nodes[i].length; ++j) {
                RenderQueue.nodes[i][j] = -1;
            }
        }
        RenderQueue.clear();
    }

    public static void clear() {
        RenderQueue.head = -1;
        count = 0;
    }

    public static boolean insert(short itemId, byte type, short priority1, short priority2, short posKey) {
        // Returns false once all 141 nodes are used, until clear is called.
        if (count < 0 || count >= nodes.length) return false;

        if (RenderQueue.head < 0) {
            nodes[count][0] = -1;
            nodes[count][1] = itemId;
            nodes[count][2] = priority1;
            nodes[count][3] = priority2;
            nodes[count][4] = posKey;
            nodes[count][5] = -1;
            RenderQueue.nodeKinds[count] = type;
            RenderQueue.head = count;
            count++;
            return true;
        }

        // Walks from the front, placing the new node before the first node it sorts ahead of, or
        // at the tail. With keys 5 and 9, posKey 7 is not below 5, so the walk moves on and 7 goes
        // before 9.
        int cursor = RenderQueue.head;
        while (true) {
            short s3 = nodes[cursor][3];
            short s4 = nodes[cursor][4];
            short keyA = posKey;
            short keyB = s4;
            // A key of -1 sorts after every set key
            boolean insertBefore = (keyA != -1 || keyB == -1)
                    && ((keyA != -1 && keyB == -1) || keyA < keyB || (keyA == keyB && priority2 < s3));

            // Equal keys fall back to priority2, and a full tie places the new node after the
            // existing one.
            if (insertBefore) {
                short next = nodes[cursor][0];
                nodes[count][0] = next;
                nodes[count][1] = itemId;
                nodes[count][2] = priority1;
                nodes[count][3] = priority2;
                nodes[count][4] = posKey;
                nodes[count][5] = (short) cursor;
                RenderQueue.nodeKinds[count] = type;
                nodes[cursor][0] = (short) count;

                // A new node with no previous node becomes the head.
                if (nodes[count][0] < 0) {
                    RenderQueue.head = count;
                } else {
                    nodes[next][5] = (short) count;
                }
                count++;
                return true;
            }

            // At the tail the new node is linked after the current one.
            if (nodes[cursor][5] == -1) {
                nodes[count][0] = (short) cursor;
                nodes[count][1] = itemId;
                nodes[count][2] = priority1;
                nodes[count][3] = priority2;
                nodes[count][4] = posKey;
                nodes[count][5] = -1;
                RenderQueue.nodeKinds[count] = type;
                nodes[cursor][5] = (short) count;
                count++;
                return true;
            }

            cursor = nodes[cursor][5];
        }
    }

    public static void drawAll(Graphics g) {
        if (RenderQueue.head < 0) return;

        boolean done = false;
        Object actor = null;
        int cursor = RenderQueue.head;

        while (!done) {
            short id = nodes[cursor][1];
            // Unknown kinds, including the -1 that reset leaves, draw nothing.
            switch (nodeKinds[cursor]) {
                case 0: // sprite
                    SpriteActor sprite = Game.getActor(id);
                    // Sprites are drawn only while flag 16 is set.
                    if (sprite != null && sprite.hasFlag(16)) {
                        sprite.paint(g, sprite.attributes[8] - Game.cameraX + Game.camOffset[0], sprite.attributes[9] - Game.cameraY + Game.camOffset[1]);
                    }
                    break;
                case 1: // tile
                    // For tiles and projectiles, priority1 and priority2 hold the world position,
                    // so nodes with equal keys are ordered by that y value.
                    int tx = nodes[cursor][2] - Game.cameraX - Game.camOffset[0];
                    int ty = nodes[cursor][3] - Game.cameraY - Game.camOffset[1];
                    Game.map.drawOverlay(g, tx, ty, id);
                    break;
                case 2: // projectile
                    short projId = nodes[cursor][1];
                    int px = nodes[cursor][2] - Game.cameraX + Game.camOffset[0];
                    int py = nodes[cursor][3] - Game.cameraY + Game.camOffset[1];
                    Projectile.pool[projId].paint(g, px, py);
                    break;
            }

            cursor = nodes[cursor][5];
            if (cursor < 0) {
                done = true;
            }
        }
    }
}
