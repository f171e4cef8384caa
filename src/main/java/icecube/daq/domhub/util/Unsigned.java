package icecube.daq.domhub.util;

import java.nio.ByteBuffer;

/**
 * Unsigned big-endian reads and writes on a ByteBuffer. The gets are absolute and leave the
 * position alone.
 */
public final class Unsigned
{
    private Unsigned()
    {
    }

    public static short getUnsignedByte(ByteBuffer bb, int index)
    {
        return (short) (bb.get(index) & 0xff);
    }

    public static int getUnsignedShort(ByteBuffer bb, int index)
    {
        return ((bb.get(index) & 0xff) << 8) | (bb.get(index + 1) & 0xff);
    }

    public static long getUnsignedInt(ByteBuffer bb, int index)
    {
        return ((long) getUnsignedShort(bb, index) << 16) | getUnsignedShort(bb, index + 2);
    }

    /** Relative put of the low 16 bits of value. */
    public static void putUnsignedShort(ByteBuffer bb, int value)
    {
        bb.put((byte) (value >> 8));
        bb.put((byte) value);
    }

    /** Absolute put of the low 16 bits of value. */
    public static void putUnsignedShort(ByteBuffer bb, int index, int value)
    {
        bb.put(index, (byte) (value >> 8));
        bb.put(index + 1, (byte) value);
    }

    /** Relative put of the low 32 bits of value. */
    public static void putUnsignedInt(ByteBuffer bb, long value)
    {
        putUnsignedShort(bb, (int) (value >> 16));
        putUnsignedShort(bb, (int) value);
    }
}
