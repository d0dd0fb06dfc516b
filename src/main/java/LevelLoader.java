/*
 * Reads a binary resource of index/value pairs into two static tables, then writes those values
 * into caller-supplied arrays on demand. load must succeed before applyPatches has anything to
 * apply. Any read failure, including a missing resource, makes load return false.
 */
import java.io.DataInputStream;

public final class LevelLoader {
    public static short version;
    private static short[] secondaryPairs;
    private static short[] primaryPairs;

    public static boolean load() {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/bin/unitTest.bin"));
            version = in.readShort();

            short pairCount;
            // Each block is a short count followed by that many index/value pairs, so a count of 3
            // reads six shorts. A count of zero or less leaves the table as it was.
            if ((pairCount = in.readShort()) > 0) {
                primaryPairs = new short[pairCount << 1];
                for (int i = 0; i < primaryPairs.length; ++i) {
                    primaryPairs[i] = in.readShort();
                }
            }
            if ((pairCount = in.readShort()) > 0) {
                secondaryPairs = new short[pairCount << 1];
                for (int i = 0; i < secondaryPairs.length; ++i) {
                    secondaryPairs[i] = in.readShort();
                }
            }

            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Every stored index must lie inside the matching destination array.
     */
    public static void applyPatches(short[] dest1, short[] dest2) {
        if (primaryPairs != null) {
            for (int i = 0; i < primaryPairs.length; i += 2) {
                dest1[primaryPairs[i]] = primaryPairs[i + 1];
            }
        }
        if (secondaryPairs != null) {
            for (int i = 0; i < secondaryPairs.length; i += 2) {
                dest2[secondaryPairs[i]] = secondaryPairs[i + 1];
            }
        }
    }
}
