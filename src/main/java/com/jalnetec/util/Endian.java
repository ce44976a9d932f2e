package com.jalnetec.util;

/**
 * Routines for swapping numbers between little- and big-endian.
 */
public class Endian
{
    private Endian()
    {
    }

    /** Swap a 16-bit value. */
    public static short convertShort(short s)
    {
        // The & 0xff after >> drops sign-extended bits from negative shorts. Example: 0x1234
        // becomes 0x3412.
        return (short)(((s <<  8) & 0xff00) | ((s >> 8) & 0xff));
    }

    /** Swap a 32-bit value. */
    public static final int convertInt(int i)
    {
        // & binds tighter than |, so each masked term stands alone. >>> moves the top byte without
        // sign copies. Example: 0x11223344 becomes 0x44332211.
        return i >>> 24 | i << 24 |
               (i <<  8) &   0xff0000 | (i >>  8) &     0xff00;
    }

    /** Swap a 64-bit value. */
    public static final long convertLong(long n)
    {
        return n >>> 56 | n << 56 |
               (n << 40) & 0x00ff000000000000L | (n >> 40) & 0xff00L |
               (n << 24) &   0x0000ff0000000000L | (n >> 24) &   0xff0000L |
               (n <<  8) &     0x000000ff00000000L | (n >>  8) &     0xff000000L;
    }

    /** 32-bit float swap. */
    public static final float convertFloat(float f)
    {
        int i = Float.floatToIntBits(f);
        return Float.intBitsToFloat(convertInt(i));
    }

    /** 64-bit float swap. */
    public static final double convertDouble(double d)
    {
        long n = Double.doubleToLongBits(d);
        return Double.longBitsToDouble(convertLong(n));
    }
}
