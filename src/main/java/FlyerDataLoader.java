/*
 * Reads the flyer resource /bin/flyer.bin from the classpath into static tables, taking five
 * sections in a fixed order. Three groups of fixed-width short records are read first, then rows
 * of signed byte pairs, then groups of three-short records. Each reader consumes exactly its
 * section so the next starts at the right place; only the last two results are stored, in
 * pathSteps and pathSets. Any exception is printed rather than thrown, so fields not yet reached
 * keep their previous values, and the stream is closed in every case.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FlyerDataLoader
{
    /**
     * Row i holds twice the stored count of values, each a signed byte from -128 to 127.
     */
    static short[][]     pathSteps;
    /**
     * Groups of three-short records, indexed by group and then by record.
     */
    static short[][][]   pathSets;

    public static void load()
    {
        DataInputStream dis = null;
        try
        {
            // The leading slash resolves the path from the classpath root; if the resource is
            // absent the stream is null and the first read throws into the catch below.
            InputStream is = "".getClass().getResourceAsStream("/bin/flyer.bin");
            dis = new DataInputStream(is);
            readSprites(dis);
            readFrames(dis);
            readHitBoxes(dis);
            pathSteps = readBytes(dis);
            pathSets = readPoints(dis);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (dis != null) dis.close();
            } catch (IOException e)
            {
            }
        }
    }

    /**
     * Section layout, shared by the next readers apart from record width: a group count, then per
     * group a record count followed by that many records, here three shorts each.
     */
    private static short[][][] readSprites(DataInputStream dis) throws IOException
    {
        short n = dis.readShort();
        short[][][] result = new short[n][][];
        for (int i = 0; i < n; i++)
        {
            short m = dis.readShort();
            short[][] group = new short[m][];
            for (int j = 0; j < m; j++)
            {
                short[] entry = new short[3];
                entry[0] = dis.readShort();
                entry[1] = dis.readShort();
                entry[2] = dis.readShort();
                group[j] = entry;
            }
            result[i] = group;
        }
        return result;
    }

    /**
     * Records of fourteen shorts; only the fifth is transformed as it is read.
     */
    private static short[][][] readFrames(DataInputStream dis) throws IOException
    {
        short n = dis.readShort();
        short[][][] result = new short[n][][];
        for (int i = 0; i < n; i++)
        {
            short m = dis.readShort();
            short[][] group = new short[m][];
            for (int j = 0; j < m; j++)
            {
                short[] entry = new short[14];
                entry[0] = dis.readShort();
                entry[1] = dis.readShort();
                entry[2] = dis.readShort();
                entry[3] = dis.readShort();
                entry[4] = dis.readShort();
                // degrees to a 256-step angle
                if (entry[4] < 0) entry[4] += 360;
                // 90 degrees gives 256 - 23040 / 360 = 192, -90 becomes 270 and gives 64, and 0
                // gives 256 rather than 0.
                entry[4] = (short) (256 - (entry[4] << 8) / 360);
                entry[5] = dis.readShort();
                entry[6] = dis.readShort();
                entry[7] = dis.readShort();
                entry[8] = dis.readShort();
                entry[9] = dis.readShort();
                entry[10] = dis.readShort();
                entry[11] = dis.readShort();
                entry[12] = dis.readShort();
                entry[13] = dis.readShort();
                group[j] = entry;
            }
            result[i] = group;
        }
        return result;
    }

    /**
     * Records of five shorts each.
     */
    private static short[][][] readHitBoxes(DataInputStream dis) throws IOException
    {
        short n = dis.readShort();
        short[][][] result = new short[n][][];
        for (int i = 0; i < n; i++)
        {
            short m = dis.readShort();
            short[][] group = new short[m][];
            for (int j = 0; j < m; j++)
            {
                short[] entry = new short[5];
                entry[0] = dis.readShort();
                entry[1] = dis.readShort();
                entry[2] = dis.readShort();
                entry[3] = dis.readShort();
                entry[4] = dis.readShort();
                group[j] = entry;
            }
            result[i] = group;
        }
        return result;
    }

    private static short[][] readBytes(DataInputStream dis) throws IOException
    {
        short n = dis.readShort();
        short[][] result = new short[n][];
        for (int i = 0; i < n; i++)
        {
            // The stored count is in pairs, so a count of 3 reads six bytes.
            int m = dis.readShort() << 1;
            short[] group = new short[m];
            for (int j = 0; j < m; j++)
            {
                group[j] = dis.readByte();
            }
            result[i] = group;
        }
        return result;
    }

    private static short[][][] readPoints(DataInputStream dis) throws IOException
    {
        short n = dis.readShort();
        short[][][] result = new short[n][][];
        for (int i = 0; i < n; i++)
        {
            short m = dis.readShort();
            short[][] group = new short[m][];
            for (int j = 0; j < m; j++)
            {
                short[] entry = new short[3];
                entry[0] = dis.readShort();
                entry[1] = dis.readShort();
                entry[2] = dis.readShort();
                group[j] = entry;
            }
            result[i] = group;
        }
        return result;
    }
}
