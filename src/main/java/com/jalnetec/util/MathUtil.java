package com.jalnetec.util;

import com.jalnetec.nb.NBException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class holds static helpers for packing numbers into bytes, big-endian conversion, and math
 * functions computed on the IEEE-754 high and low words of a double.
 */
public class MathUtil {
    static final double zero = 0.0;
    static final double ZERO = 0.0;

    /**
     * halF, LN2_HI_EXP and LN2_LO_EXP are indexed by the sign bit of the argument: [0] for
     * positive, [1] for negative.
     */
    static final double halF[] = {
        0.5, -0.5,
    };
    static final double LN2_HI_EXP[] = {
        6.93147180369123816490e-01,	/* 0x3fe62e42, 0xfee00000 */
            -6.93147180369123816490e-01,
    };
    static final double LN2_LO_EXP[] =  {
        1.90821492927058770002e-10,	/* 0x3dea39ef, 0x35793c76 */
            -1.90821492927058770002e-10,
    };

    static final double ONE = 1.0;
    static final double HUGE = 1.0e+300;
    static final double SHUGE = 1.0e+307;
    static final double tiny = 1.0e-300;
    static final double TINY = 1.0e-300;
    static final double U_THRESHOLD = -7.45133219101941108420e+02;  /* 0xc0874910,  0xD52D3051 */
    /**
     * ln 2 is split into a high part whose low word ends in zero bits and a small remainder.
     */
    static final double LN2_HI  =  6.93147180369123816490e-01;  /* 0x3fe62e42, 0xfee00000 */
    static final double LN2_LO  =  1.90821492927058770002e-10;  /* 0x3dea39ef, 0x35793c76 */
    static final double INV_LN2  =  1.44269504088896338700e+00;  /* 0x3ff71547, 0x652b82fe */
    static final double Q1 =  -3.33333333333331316428e-02;  /* BFA11111 111110F4 */
    static final double Q2 =   1.58730158725481460165e-03;  /* 3F5A01A0 19FE5585 */
    static final double Q3 =  -7.93650757867487942473e-05;  /* BF14CE19 9EAADBB7 */
    static final double Q4 =   4.00821782732936239552e-06;  /* 3ED0CFCA 86E65239 */
    static final double Q5 =  -2.01099218183624371326e-07;

    static final double pi_o_4  =  7.85398163397448278999e-01; // 0x3FE921FB, 0x54442D18
    static final double pi_o_2  =  1.57079632679489655800e+00;  /* 0x3FF921FB, 0x54442D18 */
    static final double pi      =  3.14159265358979311600e+00;  /* 0x400921FB, 0x54442D18 */
    static final double PI      =  3.14159265358979311600e+00;  /* 0x400921FB, 0x54442D18 */
    static final double pi_lo   =  1.2246467991473531772E-16;

    /** 0x3FF921FB, 0x54442D18 */
    public static final double PIO2_HI =  1.57079632679489655800e+00;
    static final double PIO2_LO =  6.1232339957367660359E-17;

    /**
     * This equals 10,000,000 / 90.
     */
    public static final double METERS_DEGREE_LAT=111111.11111111111;

    static final double atanhi[] = {
        4.63647609000806093515e-01, /* atan(0.5)hi 0x3FDDAC67, 0x0561BB4F */
            7.85398163397448278999e-01, /* atan(1.0)hi 0x3FE921FB, 0x54442D18 */
            9.82793723247329054082e-01, /* atan(1.5)hi 0x3FEF730B, 0xD281F69B */
            1.57079632679489655800e+00, /* atan(inf)hi 0x3FF921FB, 0x54442D18 */
    };

    static final double atanlo[] = {
        2.26987774529616870924e-17, /* atan(0.5)lo 0x3C7A2B7F, 0x222F65E2 */
            3.06161699786838301793e-17, /* atan(1.0)lo 0x3C81A626, 0x33145C07 */
            1.39033110312309984516e-17, /* atan(1.5)lo 0x3C700788, 0x7AF0CBBD */
            6.12323399573676603587e-17, /* atan(inf)lo 0x3C91A626, 0x33145C07 */
    };

    static final double aT[] = {
        3.33333333333329318027e-01, /* 0x3FD55555, 0x5555550D */
            -1.99999999998764832476e-01, /* 0xBFC99999, 0x9998EBC4 */
            1.42857142725034663711e-01, /* 0x3FC24924, 0x920083FF */
            -1.11111104054623557880e-01, /* 0xBFBC71C6, 0xFE231671 */
            9.09088713343650656196e-02, /* 0x3FB745CD, 0xC54C206E */
            -7.69187620504482999495e-02, /* 0xBFB3B0F2, 0xAF749A6D */
            6.66107313738753120669e-02, /* 0x3FB10D66, 0xA0D03D51 */
            -5.83357013379057348645e-02, /* 0xBFADDE2D, 0x52DEFD9A */
            4.97687799461593236017e-02, /* 0x3FA97B4B, 0x24760DEB */
            -3.65315727442169155270e-02, /* 0xBFA2B444, 0x2C6A6C2F */
            1.62858201153657823623e-02, /* 0x3F90AD3A, 0xE322DA11 */
    };

    static final double PS0 =  1.66666666666666666666e-01;
    static final double PS1 = -3.25565818622400915405e-01;
    static final double PS2 =  2.01212532134862925881e-01;
    static final double PS3 = -4.00555345006794114027e-02;
    static final double PS4 =  7.91534994289814532176e-04;
    static final double PS5 =  3.47933107596021167570e-05;
    static final double QS1 = -2.40339491173441421878e+00;
    static final double QS2 =  2.02094576023350569471e+00;
    static final double QS3 = -6.88283971605453293030e-01;
    static final double QS4 =  7.70381505559019352791e-02;

    static final double P1  =  1.66666666666666019037e-01; /* 0x3FC55555, 0x5555553E */
    static final double P2  = -2.77777777770155933842e-03; /* 0xBF66C16C, 0x16BEBD93 */
    static final double P3  =  6.61375632143793436117e-05; /* 0x3F11566A, 0xAF25DE2C */
    static final double P4  = -1.65339022054652515390e-06; /* 0xBEBBBD41, 0xC5D26BF1 */
    static final double P5  =  4.13813679705723846039e-08; /* 0x3E663769, 0x72BEA4D0 */
    static final double LOG_1= 6.66666666666735130e-01;  /* 3FE55555 55555593 */
    static final double LOG_2= 3.99999999940941908e-01;  /* 3FD99999 9997FA04 */
    static final double LOG_3= 2.85714287436623914e-01;  /* 3FD24924 94229359 */
    static final double LOG_4= 2.22221984321497838e-01;  /* 3FCC71C5 1D8E78AF */
    static final double LOG_5= 1.81835721616180501e-01;  /* 3FC74664 96CB03DE */
    static final double LOG_6= 1.53138376992093733e-01;  /* 3FC39A09 D078C69F */
    static final double LOG_7= 1.47981986051165859e-01;  /* 3FC2F112 DF3E5244 */
    /**
     * exp overflows above O_THRESHOLD and underflows below U_THRESHOLD.
     */
    static final double O_THRESHOLD= 7.09782712893383973096e+02;  /* 0x40862E42,  0xFEFA39EF */
    /**
     * 2^54 lifts subnormal log arguments into the normal range.
     */
    static final double TWO_54=  1.80143985094819840000e+16;  /* 0x43500000, 0x00000000 */
    static final double TWO_M_1000 = 9.33263618503218878990e-302; /* 2^-1000=0x01700000,0 */

    /**
     * fixedInt is read as IEEE-754 single bits (sign, 8-bit exponent biased by 127, 23 fraction
     * bits) and printed as the integer part, '.', and the fraction scaled by 10^18. 0x40A80000
     * (5.25f) gives "5.250000000000000000".
     */
    public static String fixedIntToString (
            int fixedInt)
    {
        int signbit = (fixedInt>>31);
        int sign = (signbit==0 ? 1 : -1);
        int biasedExponent = (fixedInt>>23) & 0xFF;
        int exponent = biasedExponent - 127;
        long frac;
        if (biasedExponent==0) // a denormal
        {
            frac = (fixedInt & 0x7FFFFF) << 1;
        }
        else
        {
            // Normal numbers gain the implicit leading 1 at bit 23.
            frac = (fixedInt & 0x7FFFFF) | (1<<23);
        }
        String binstring = "";
        for (int i = -1; i >= exponent; i--)
        {
            binstring = (i == -1) ? "." : binstring + '0';
        }
        int index = 0;
        for(int i=23;i>=0;i--)
        {
            int val = (int) ((frac >> i) & 1);
            binstring = binstring + Integer.toString(val).charAt(0);
            // The binary point is placed right after the bit whose index equals the exponent.
            if(index == exponent)
            {
                binstring = binstring + '.';
            }
            index++;
        }
        for (; index <= exponent; index++)
        {
            binstring = binstring + (index == exponent ? "0." : "0");
        }
        // calculate the value from
        // the binary fraction
        long powerTwo = 1; // holds the power of two to be added to sum
        long sumLeft = 0; // the sum of all the powers of two
        int point = binstring.indexOf('.');
        for(int i=point-1; i>=0;i--)
        {
            if(binstring.charAt(i)=='1') // add in 2^i (i.e. p)
            {
                sumLeft = sumLeft + powerTwo;
            }
            powerTwo *= 2;
        }
        // Each fraction bit adds 10^18 / 2^n. 10^18 has 2^18 as a factor, so all 18 halvings stay
        // exact integers.
        powerTwo = 1000000000000000000L;
        long sumRight = 0;
        point = binstring.indexOf('.') + 1;
        int totalLen = binstring.length()-point;
        totalLen = Math.min(totalLen, 18);
        index = 0;
        for(int i=point; i <point + totalLen; i++)
        {
            powerTwo /= 2;
            if(binstring.charAt(i)=='1') // add in 2^i (i.e. p)
            {
                sumRight = sumRight + powerTwo;
            }
        }
        String right = String.valueOf(sumRight + 1000000000000000000L).substring(1);
        return sign<0 ? "-"+sumLeft+'.'+right : String.valueOf(sumLeft)+'.'+right;
    }

    /**
     * The digits after a decimal point, passed as an integer, become binary fraction digits, with
     * max equal to 10 to the digit count. 25 (for .25) gives "01", stopping early once the
     * remainder reaches 0.
     */
    private static String decimalToBinary(long base10, int maxbits)
    {
        String v1 = "";
        int max = 1;
        for(int i=0;i<String.valueOf(base10).length();i++)
        {
            max *= 10;
        }
        for(int i=0;i<maxbits;i++)
        {
            base10 *= 2;
            if(base10>=max)
            {
                v1 += '1';
                base10 -= max;
            }
            else
            {
                v1 += '0';
            }
            if(base10 == 0)
            {
                break;
            }
        }
        return v1;
    }

    private static String decimalToBinary(int base10)
    {
        return decimalToBinary(base10, 23);
    }
    private static String decimalToBinary(long base10)
    {
        return decimalToBinary(base10, 52);
    }

    private static int binaryToInt(String binarystr)
    {
        int value = 0;
        for(int i=0; i<binarystr.length();i++)
        {
            // The most significant bit comes first, so "101" gives 5.
            value = value * 2 + ((binarystr.charAt(i) == '1') ? 1 : 0);
        }
        return value;
    }

    private static long binaryToLong(String binarystr)
    {
        long value = 0;
        for(int i=0; i<binarystr.length();i++)
        {
            value = value * 2 + ((binarystr.charAt(i) == '1') ? 1 : 0);
        }
        return value;
    }

    /**
     * The value is returned in hundredths, rounding half up on the third decimal: "12.345" gives
     * 1235 and "7" gives 700.
     */
    private static long strToLong(String str)
    {
        int point = str.indexOf(".");
        long value;
        if(point != -1)
        {
            String decimals = str.substring(point + 1);
            long tail = Long.parseLong(decimals);
            long add = 0;
            if (decimals.length()>1)
            {
                String substr = decimals.substring(0,2);
                tail = Long.parseLong(substr);
            }
            if (decimals.length()>2)
            {
                String addstr = decimals.substring(2,3);
                add = Integer.parseInt(addstr);
            }

            if(add >=5)
            {
                tail = tail + 1;
            }
            value = (Long.parseLong(str.substring(0,point)))
                    * 100 + tail;
        }
        else
        {
            value =  Long.parseLong(str) * 100;
        }
        return value;
    }

    // Packs a long integer into a four-byte floating-point like format
    public static byte[]  pack4 ( long x )
    {
        // get sign of x
        boolean neg = x < 0 ;
        if ( neg )
            x = -x ;

        // get exponent e
        int e = logbceil ( x ) ;

        long fb ;

        // from exponent get fraction, rounded to the nearest value
        if( x != 0 )
        {
            // The fraction is (2x - 2^e) / 2^e scaled by 2^23, so x = 2^(e-1) * (1 + fb/2^23). For
            // x = 5, e = 3 and fb = divround(2 * 2^23, 8) = 2097152.
            fb = e > 23 ? divround(x *2 - (1L<<e), 1L<<(e-23)) : divround((x *2 - (1L<<e)) *8*1024*1024, (1L<<e)) ; // 2^e is exponent

            // Rounding can push fb up to 2^23, which no longer fits in 23 bits. The value has then
            // rounded to the next power of two, so the fraction resets to 0 and the exponent grows
            // by one.
            if(fb >> 23 != 0)
            {
                fb = 0;
                e++;
            }
            // The stored exponent is (e - 1) + 127, the usual 127 bias applied to the exponent of
            // the leading bit; x = 5 stores 129.
            e = e + 126;
        }
        else
        {
            // Zero packs to four zero bytes. unpack4 maps these back to 0 because their stored
            // exponent is below 127.
            fb = 0;
            e = 0;
        }

        byte[] s = new byte[4];
        //Now put them all into a 4-byte-array
        // byte 1 will contain neg and the most sig. digit of e
        // byte 2 will contain the least sig. digit of e
        // byte 3 will contain the most sig. digit of fb
        // byte 4 will contain more sig. digit of fb

        s[0] = (byte)(((neg?1:0)<<7) | e >> 1 );

        s[1] = (byte)(((e&1)<<7) | fb>>16);

        s[2] = (byte)((fb>>8) & 255) ;

        s[3] = (byte)(fb & 255) ;

        return s;
    }

    // Divides x by y, rounding half up
    public static long divround ( long x, long y )
    {
        // The result rounds up when the remainder reaches half of y, taken as y - y/2:
        // divround(7, 2) = 4 and divround(5, 3) = 2.
        long z = x/y;
        return (x % y) >=  y - (y /2) ? (z + 1) : (z) ;
    }

    //Returns the ceiling of base 2 log of x
    public static int logbceil ( long x )
    {
        // This is the smallest y with 2^y >= x: logbceil(1) = 0, logbceil(5) = 3 and logbceil(8) =
        // 3. Zero and negative inputs give 0.
        int y = 0 ;
        if ( x == 0 )
        {
            y = 0;
        }
        else
        {
            long w = 1 ;
            // The w > 0 test ends the loop once the shift reaches the sign bit, capping the result
            // at 63.
            while ( w < x && w > 0)
            {
                w = w << 1 ;
                y++ ;
            }
        }
        return ( y );
    }

    // Unpacks a four-byte floating-point like integer format into a long integer
    public static long unpack4( byte[] s)
    {
        // once packed, unpacking those bytes is easy

        long neg = (s[0] >> 7) & 1;
        long e ;
        long fb ;
        long x ;

        // The 8-bit exponent is rebuilt from the low 7 bits of byte 0 and the top bit of byte 1.
        e = ((s[0] &127) << 1)  | ((s[1] >> 7) & 1);

        fb = ((s[1]&127) << 16) | ((s[2]&255)<<8) | (s[3]&255);

        // A stored exponent below 127 means a magnitude under 1, which this integer format reads
        // as 0.
        if ( e < 127 )
            x = 0 ;
        else
        {
            e = e - 127 ;
            // This reverses pack4 as 2^e * (1 + fb/2^23). For the bytes of 5, e = 2 and fb =
            // 2097152, giving 4 * 2097152 / 2^23 + 4 = 5.
            x = e >= 23 ? (fb << (e - 23)) + (1L << e) : ((1L<<e)*fb/(8*1024*1024) + (1L<<e)) ;
        }

        if ( neg == 1 )
            x = -x ;

        return x ;
    }


    // *************  Integer packing ****************

    /*******************************************************************************
     * Packs the given integer into a byte stream using big-endian style.
     *
     * @param value integer value to pack
     * @return byte stream
     * @throws IOException
     */
    public static byte[] bePack(long value) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // The result is always 8 bytes, most significant first.
        dos.writeLong(value);
        return baos.toByteArray();
    } // end bePack()

    /*******************************************************************************
     * Converts the given integer into a byte stream using an unsigned integer
     * packing algorithm that packs the integer using less signifcantly more bytes
     * as the numbers get larger. The value must not be negative.
     *
     * @param value integer value to pack
     * @throws NBException
     *             if the given value is less than zero.
     */
    public static byte[] uintPack(long value) throws NBException
    {
        // The format has no sign bit, so negative values are refused.
        if (value < 0)
            throw new NBException(98,
                    "com.nim.util.IntPack being asked to pack a negative: "+value);

        long b;
        ByteArrayOutputStream s = new ByteArrayOutputStream();

        // Each byte holds 7 bits, least significant group first, and only the final byte carries
        // 0x80 to mark the end. 300 packs to {0x2C, 0x82}, and 0 packs to the single byte 0x80.
        while (true) {
            b = (value & 0x7f);
            value >>= 7;
            if (value <= 0)
                break;
            else
                s.write((int)(b)); // not the last byte
        }
        s.write((int)(b | 0x80)); // the last byte

        return s.toByteArray();
    } // end uintPack()

    /*******************************************************************************
     * Reads an integer from the given byte stream <code>value</code> using an unsigned
     * integer packing algorithm that packs the integer using less signifcantly more bytes
     * as the numbers get larger. The given value array is incremented by the number of
     * bytes read.
     *
     * @param value byte stream
     * @param numBytes value array that gets incremented with the number of bytes consumed to
     *                 read the given value
     * @return integer value of the byte-stream
     */
    public static long uintUnpack(InputStream value, int[] numBytes) throws IOException {
        long a = 0, i;

        // Reading stops at the first byte with 0x80 set or at end of stream; at end of stream the
        // bits gathered so far are returned.
        for (i = 0;; i++) {
            int b = value.read();
            // The counter also counts the read that hits end of stream.
            if (numBytes != null)
                numBytes[0]++;
            if (b == -1) // eof
                break;
            // Groups arrive least significant first, so group i lands at bit 7*i.
            a |= (long) (b & 0x7f) << (7 * i);
            if ((b & 0x80) != 0)
                break;
        }

        return a;
    } // end uintUnpack()

    /*******************************************************************************
     * Reads an integer from the given byte stream <code>value</code> using an unsigned
     * integer packing algorithm that packs the integer using less signifcantly more bytes
     * as the numbers get larger.
     *
     * @param value byte stream
     * @return integer value of the byte-stream
     */
    public static long uintUnpack(InputStream value) throws IOException {
        return uintUnpack(value, null);
    }

    /*******************************************************************************
     * Writes the given value into the given outputstream <code>out</code> packing it to
     * big-endian (native java endian) and leading with the most signification bytes.
     * This method does not close the outputstream,
     * it only writes the appropiate byte data to it.
     *
     * @param out output value to write to
     * @param value int value to write
     */
    public static void bePack(OutputStream out, int value) throws IOException {
        DataOutputStream dout = new DataOutputStream(out);
        try {
            dout.writeInt(value);
        } finally {
            // Flushing in finally pushes whatever was written on to out even if writeInt throws.
            // out itself stays open.
            dout.flush();
        }
    }

    /*******************************************************************************
     * Unpacks a big-endian number of the given number of bytes from a stream.
     */
    public static long beUnpack(InputStream value, int length) throws IOException {
        long a = 0;

        // Bytes are read most significant first, and each read shifts the earlier ones up by 8.
        for (int i = 0; i < length; i++) {

            int b = value.read();
            if (b == -1)
                break;

            a <<= 8;
            a |= b;
        }
        return a;
    }

    public static void shortToBytes(short value, byte[] b, int i)
    {
        // The value is written big-endian into b[i] and b[i+1], filling from the last byte
        // backwards, so b needs room for two bytes from i.
        for (int j = i + 1; j >= i; j--)
        {
            b[j] = (byte)value;
            // value is promoted to int for the shift, and only its low byte is used in each pass.
            value >>>= 8;
        } // end for
    } // end shortToBytes()


    public static void intToBytes(int value, byte[] b, int i)
    {
        // The value is written big-endian into b[i..i+3], last byte first.
        for (int j = i + 3; j >= i; j--)
        {
            b[j] = (byte)value;
            value >>>= 8;
        } // end for
    } // end intToBytes()


    public static void longToBytes(long value, byte[] b, int i)
    {
        // The value is written big-endian into b[i..i+7], last byte first.
        for (int j = i + 7; j >= i; j--)
        {
            b[j] = (byte)value;
            value >>>= 8;
        } // end for
    } // end longToBytes()


    public static short bytesToShort(byte[] b, int i)
    {
        int v = 0;

        for (int j = i; j < i + 2; j++)
        {
            v <<= 8;
            // Masking with 0xff stops negative bytes from sign-extending, and the final cast
            // restores the sign, so {0xFF, 0xFE} reads as -2.
            v |= (b[j] & 0xff);
        } // end for

        return (short)v;
    } // end bytesToShort()


    public static int bytesToInt(byte[] b, int i)
    {
        int v = 0;

        for (int j = i; j < i + 4; j++)
        {
            v <<= 8;
            v |= (b[j] & 0xff);
        } // end for

        return v;
    } // end bytesToInt()


    public static long bytesToLong(byte[] b, int i)
    {
        long v = 0;

        for (int j = i; j < i + 8; j++)
        {
            v <<= 8;
            v |= (b[j] & 0xff);
        } // end for

        return v;
    } // end bytesToLong()

    /*******************************************************************************
     * <p>Performs a comparison of the two given bytes arrays. The two given values
     * maintain the same order of elements. The array length and all corresponding
     * elements (natural ordering)are compared for the arrays <code>bytes1</code> and
     * <code>bytes2</code>.</p>
     *
     * @param bytes1 byte array one
     * @param bytes2 byte array two
     * @return true if the two given byte arrays have the same len and elements,
     *         otherwise false is returned.
     */
    public static boolean equals(byte[] bytes1, byte[] bytes2) {
        boolean result = false;

        // Two null arrays count as equal, but a null and a non-null array never do.
        if (bytes1 == null)
            result = (bytes2 == null);
        else if (bytes2 == null)
            result = false;
        else {
            int size = bytes1.length;
            if (size == bytes2.length) {
                result = true;
                for (int i=0; i < size; i++) {
                    if (bytes1[i] != bytes2[i]) {
                        result = false;
                        break;
                    } // end if
                } // end for
            } // end if
        } // end if

        return result;
    } // end equals

    /*******************************************************************************
     * Compares to two byte arrays on the same capacity and equivalence of n number
     * of bytes starting from offset <code>offset1</code> and <code>offset2</code>. If
     * <code>bytes1</code> is null, true is returned only if <code>bytes2</code> is null
     * too; if only <code>bytes2</code> is null, false is returned.
     *
     * @param bytes1 byte array one
     * @param offset1
     * @param bytes2 byte array two
     * @param offset2
     * @param numBytes
     * @return true if they are equivalent or false if they are not
     */
    public static boolean equals(byte[] bytes1, int offset1, byte[] bytes2, int offset2, int numBytes) {
        boolean result = false;

        if (bytes1 == null)
            result = (bytes2 == null);
        else if (bytes2 == null)
            result = false;
        else if (offset1 < 0 || offset1 >= bytes1.length)
            throw new IndexOutOfBoundsException("offset1");
        else if (offset2 < 0 || offset2 >= bytes2.length)
            throw new IndexOutOfBoundsException("offset2");
        else if (numBytes < 0 || numBytes > (bytes1.length + offset1) || numBytes > (bytes2.length + offset2))
            throw new IndexOutOfBoundsException("numBytes");
        else {
            result = true;
            for (int i=0; i < numBytes; i++) {
                if (bytes1[offset1 + i] != bytes2[offset2 + i]) {
                    result = false;
                    break;
                } // end if
            } // end for
        } // end if

        return result;
    } // end equals

    /* begin java.lang.Math replacements */

    public static long getHighWord(double dbl) {
        // The arithmetic shift keeps the sign, so negative doubles give a negative high word;
        // callers cast it to int to get the raw 32 bits.
        long x = Double.doubleToLongBits(dbl);
        x >>= 32;
        return x;
    }

    public static long getLowWord(double dbl) {
        long x = Double.doubleToLongBits(dbl);
        return (x & 0xffffffffL);
    }

    public static double setHighWord(double dbl, int i) {
        // The low word is kept, while the sign, exponent and top 20 fraction bits are replaced.
        long x = Double.doubleToLongBits(dbl) & 0xffffffffL;
        x |= ((long) i << 32);
        return Double.longBitsToDouble(x);
    }

    public static double setLowWord(double dbl, int i) {
        long x = Double.doubleToLongBits(dbl) & 0xffffffff00000000L;
        // Masking the int to 32 unsigned bits keeps a negative i from touching the high word.
        x |= (0xffffffffL & i);
        return Double.longBitsToDouble(x);
    }

    /* end java.lang.Math replacements */

    public static double atan(double x) {
        double w, s1, s2, z;
        int ix, hx, id;

        hx = (int) getHighWord(x);
        ix = hx & 0x7fffffff;

        // From 2^66 up, atan is ±pi/2 to double precision. NaN is filtered out first so that it
        // passes through unchanged.
        if (ix >= 0x44100000)     /* if |x| >= 2^66 */
        {
            long low = getLowWord(x);
            if (ix > 0x7ff00000 || ix == 0x7ff00000 && low != 0) {
                return x + x; /* NaN */
            }

            if (hx > 0) {
                return atanhi[3] + atanlo[3];
            } else {
                return -atanhi[3] - atanlo[3];
            }
        }

        if (ix < 0x3fdc0000) {      /* |x| < 0.4375 */
            if (ix < 0x3e200000) { /* |x| < 2^-29 */
                // This holds for every finite x, so tiny inputs return x itself.
                if (HUGE + x > ONE) {
                    return x;    /* raise inexact */
                }
            }
            // id = -1 means no reduction. Otherwise id picks the reference point 0.5, 1, 1.5 or
            // infinity, whose atan is stored as an atanhi/atanlo pair.
            id = -1;
        } else {
            x = Math.abs(x);
            if (ix < 0x3ff30000) {    /* |x| < 1.1875 */
                if (ix < 0x3fe60000) { /* 7/16 <=|x|<11/16 */
                    id = 0;
                    x = (2.0 * x - ONE) / (2.0 + x);
                } else {           /* 11/16<=|x|< 19/16 */
                    id = 1;
                    x = (x - ONE) / (x + ONE);
                }
            } else {
                if (ix < 0x40038000) { /* |x| < 2.4375 */
                    id = 2;
                    x = (x - 1.5) / (ONE + 1.5 * x);
                } else {       /* 2.4375 <= |x| < 2^66 */
                    id = 3;
                    x = -1.0 / x;
                }
            }
            /* end of argument reduction */
        }
        // For x = 1.0, id = 1 and x reduces to 0, so the result is atanhi[1] + atanlo[1], which is
        // pi/4.
        z = x * x;
        w = z * z;
        /* break sum from i=0 to 10 aT[i]z**(i+1) into odd and even poly */
        s1 = z * (aT[0] + w * (aT[2] + w * (aT[4] + w * (aT[6] + w *
                (aT[8] + w * aT[10])))));
        s2 = w * (aT[1] + w * (aT[3] + w * (aT[5] + w * (aT[7] + w * aT[9]))));

        if (id < 0) {
            return x - x * (s1 + s2);
        } else {
            z = atanhi[id] - ((x * (s1 + s2) - atanlo[id]) - x);
            // The reduction worked on |x|, so the input's sign is applied at the end.
            return (hx < 0) ? -z : z;
        }
    }

    public static final double acos(final double x) {
        double z, p, q, r, w, s, c, df;
        int hx, ix;
        long lx;

        hx = (int) getHighWord(x);
        ix = hx & 0x7fffffff;
        if (ix >= 0x3ff00000) { // |x| >= 1
            lx = getLowWord(x);
            lx |= (ix - 0x3ff00000);
            // lx combines the low word with any exponent excess, so both are zero only when |x| is
            // exactly 1.
            if (((ix - 0x3ff00000) | lx) == 0) { // |x| == 1
                if (hx > 0) {
                    return 0.0;  // acos(1) = 0
                } else {
                    return Math.PI; // acos(-1) = Math.PI
                }
            }
            return (x - x) / (x - x); // acos(|x| > 1) is NaN
        }
        if (ix < 0x3fe00000) { // |x| < 0.5
            if (ix <= 0x3c600000) {
                return Math.PI * 0.5; // if|x| < 2^-57
            }
            z = x * x;
            p = z * (PS0 + z * (PS1 + z * (PS2 + z * (PS3 + z * (PS4 + z * PS5)))));
            q = ONE + z * (QS1 + z * (QS2 + z * (QS3 + z * QS4)));
            r = p / q;

            // Near zero, acos(x) = pi/2 - (x + x*r), with pi/2 held as PIO2_HI + PIO2_LO for extra
            // precision.
            return PIO2_HI - (x - (PIO2_LO - x * r));
        } else if (hx < 0) { // x < -0.5
            // For x < -0.5, acos(x) = pi - 2*asin(sqrt((1 + x)/2)), with p/q standing in for the
            // asin series.
            z = (ONE + x) * 0.5;
            p = z * (PS0 + z * (PS1 + z * (PS2 + z * (PS3 + z * (PS4 + z * PS5)))));
            q = ONE + z * (QS1 + z * (QS2 + z * (QS3 + z * QS4)));
            s = Math.sqrt(z);
            r = p / q;
            w = r * s - PIO2_LO;
            return pi - 2.0 * (s + w);
        } else { // x > 0.5
            // For x > 0.5, acos(x) = 2*asin(sqrt((1 - x)/2)).
            z = (ONE - x) * 0.5;
            s = Math.sqrt(z);
            df = s;
            df = setLowWord(df, 0);
            c = (z - df * df) / (s + df);
            p = z * (PS0 + z * (PS1 + z * (PS2 + z * (PS3 + z * (PS4 + z * PS5)))));
            q = ONE + z * (QS1 + z * (QS2 + z * (QS3 + z * QS4)));
            r = p / q;
            w = r * s + c;
            return 2.0 * (df + w);
        }
    }

    public static double atan2(double y, double x) {
        double z;
        int k, m, hx, hy, ix, iy;
        long lx, ly;

        hx = (int) getHighWord(x);
        lx = getLowWord(x);
        ix = (hx & 0x7fffffff);
        hy = (int) getHighWord(y);
        ly = getLowWord(y);
        iy = (hy & 0x7fffffff);
        if (((ix | ((-lx | lx) >> 31)) > 0x7ff00000)
                || ((iy | ((-ly | ly) >> 31)) > 0x7ff00000)) {
            // x or y is NaN
            return x + y;
        }
        // For x exactly 1.0, atan2(y, 1) = atan(y), and all quadrant handling is skipped.
        if (((hx - 0x3ff00000) | lx) == 0) {
            // x=1.0
            return atan(y);
        }
        // Bit 0 of m is the sign of y and bit 1 is the sign of x, so m = 2 means x is negative and
        // y is non-negative.
        m = ((hy >> 31) & 1) | ((hx >> 30) & 2); // 2*sign(x) +sign(y)

        // when y = 0
        if ((iy | ly) == 0) {
            switch (m) {
                case 0:
                case 1:
                    return y; // atan(+-0,+anything)=+_0
                case 2:
                    return Math.PI; // atan(+0,-anything) = pi
                case 3:
                    return -Math.PI; // atan(-0,-anything) = -pi
                default:
            }
        }

        // when x = 0
        if ((ix | lx) == 0) {
            return ((hy < 0) ? -(Math.PI * 0.5) : (Math.PI * 0.5));
        }

        // when x is INF
        if (ix == 0x7ff00000) {
            if (iy == 0x7ff00000) {
                // |y| =INF
                switch (m) {
                    case 0:
                        return (Math.PI * 0.25);  // atan(+INF,+INF)
                    case 1:
                        return -(Math.PI * 0.25); // atan(-INF,+INF)
                    case 2:
                        return (Math.PI * 0.75);  // atan(+INF,-INF)
                    default:
                    case 3:
                        return -(Math.PI * 0.75); // atan(-INF,-INF)

                }
            } else {
                switch (m) {
                    case 0:
                        return 0.0;     // atan(+, +INF)
                    case 1:
                        return -0.0;    // atan(-, +INF)
                    case 2:
                        return Math.PI; // atan(+, -INF)
                    default:
                    case 3:
                        return -Math.PI;    // atan(-, -INF)
                }
            }
        }

        // when |y| is INF
        if (iy == 0x7ff00000) {
            return ((hy < 0) ? -(Math.PI * 0.5) : (Math.PI * 0.5));
        }

        // compute y/x
        k = (iy - ix) >> 20;
        if (k > 60) {
            z = pi_o_2;
        } else if (hx < 0 && k < -60) {
            // When x is negative and |y/x| is below about 2^-60, the angle from the negative axis
            // is taken as 0, and case 2 or 3 adds pi.
            z = 0.0; // 0 > |y|/x > -1, then z=0
        } else {
            // safe to do y/x
            z = atan(Math.abs(y / x));
        }
        switch (m) {
            case 0:
                return z; // atan(+,+)
            case 1:
                // Only the sign bit of z is flipped, giving -z.
                return setHighWord(z, ((int) getHighWord(z)) ^ 0x80000000);
            // atan(-,+)
            case 2:
                // The literal equals pi_lo, the part of pi lost when rounding Math.PI, and
                // subtracting it from z puts it back. atan2(1, -1) = PI - (pi/4 - pi_lo) = 3pi/4.
                return Math.PI - (z - 1.2246467991473531772E-16);
            // atan(+, -)
            default:
            case 3:
                return (z - 1.2246467991473531772E-16) - Math.PI;
                // case 3: atan(-, -)
        }
    }

    // Hyperbolic sine, computed via expMinusOne and exp
    public static double sinh(double x) {
        double t, w, h;
        int ix, jx;

        /* high word of x */
        jx = (int) getHighWord(x);
        ix = jx & 0x7fffffff;

        /* x is INF or NaN */
        if (ix >= 0x7ff00000) {
            return x + x;
        }

        h = 0.5;
        if (jx < 0) {
            h = -h;
        }
        /* |x| in [0,22], return sign(x)*0.5*(E+E/(E+1))) */
        if (ix < 0x40360000) {		/* |x|<22 */
            // SHUGE + x > ONE holds for every finite x, so inputs under 2^-28 return x itself.
            if (ix < 0x3e300000)		/* |x|<2**-28 */ {
                if (SHUGE + x > ONE) {
                    return x;    /* sinh(tiny) = tiny with inexact */
                }
            }
            t = expMinusOne(Math.abs(x));
            // Below 1, the form 2t - t*t/(t+1) is used. It equals t + t/(t+1); for sinh(1), 0.5 *
            // (1.71828 + 0.63212) is about 1.17520.
            if (ix < 0x3ff00000) {
                return h * (2.0 * t - t * t / (t + ONE));
            }
            return h * (t + t / (t + ONE));
        }

        /* |x| in [22, logmax], return 0.5*exp(|x|) */
        if (ix < 0x40862E42) {
            return h * exp(Math.abs(x));
        }

        /* |x| in [logmax, overflowthresold], return 0.5*exp(|x|/2)*exp(|x|/2)*/
        long lx = getLowWord(x);
        // Between exp's overflow point and sinh's, exp(|x|/2) is multiplied in twice so that no
        // intermediate value overflows.
        if (ix < 0x408633CE || (ix == 0x408633CE && lx <= (-1883637635L & 0xffffffffL))) {
            w = exp(.5 * Math.abs(x));
            t = h * w;
            return t * w;
        }

        /* |x| > overflowthresold, sinh(x) overflow */
        return x * SHUGE;
    }

    public static double log(double x) {
        double hfsq, f, s, z, R, w, t1, t2, dk;
        int k, hx, i, j;
        long lx;

        k = 0;
        hx = (int) getHighWord(x);
        lx = getLowWord(x);

        if (hx < 0x00100000) {			/* x < 2**-1022  */
            if (((hx & 0x7fffffff) | lx) == 0) {
                return -TWO_54 / zero;		/* log(+-0) = -inf */
            }
            if (hx < 0) {
                return (x - x) / zero;	/* log(-#) = NaN */
            }
            k -= 54;
            // Subnormals are scaled by 2^54 into the normal range, and k compensates with -54.
            x *= TWO_54;	/* scale up */
            hx = (int) getHighWord(x);
        }
        if (hx >= 0x7ff00000) {
            return x + x;
        }

        // k is the unbiased exponent, so log(x) = k*ln2 + log(1 + f). For x = 2, k = 1 and f = 0,
        // so the result is LN2_HI + LN2_LO.
        k += (hx >> 20) - 1023;
        hx &= 0x000fffff;
        // Adding 0x95f64 carries into bit 20 when the mantissa is about sqrt(2) or more. Such x is
        // halved and k raised, keeping 1 + f roughly within [sqrt(2)/2, sqrt(2)).
        i = (hx + 0x95f64) & 0x100000;
        x = setHighWord(x, hx | (i ^ 0x3ff00000)); /* normalize x or x/2 */
        k += (i >> 20);
        f = x - 1.0;

        if ((0x000fffff & (2 + hx)) < 3) {	/* |f| < 2**-20 */
            if (f == zero) {
                if (k == 0) {
                    return zero;
                } else {
                    dk = k;
                    // The low word of LN2_HI ends in zero bits, so dk*LN2_HI stays exact for any
                    // exponent a double can have; the rounding lands in dk*LN2_LO.
                    return dk * LN2_HI + dk * LN2_LO;
                }
            }
            R = f * f * (0.5 - 0.33333333333333333 * f);
            if (k == 0) {
                return f - R;
            } else {
                dk = k;
                return dk * LN2_HI - ((R - dk * LN2_LO) - f);
            }
        }

        s = f / (2.0 + f);
        dk = k;
        z = s * s;
        i = hx - 0x6147a;
        w = z * z;
        j = 0x6b851 - hx;
        t1 = w * (LOG_2 + w * (LOG_4 + w * LOG_6));
        t2 = z * (LOG_1 + w * (LOG_3 + w * (LOG_5 + w * LOG_7)));
        i |= j;
        R = t2 + t1;
        // i > 0 only when hx lies strictly between 0x6147a and 0x6b851; that range uses the form
        // built on hfsq = f*f/2.
        if (i > 0) {
            hfsq = 0.5 * f * f;
            if (k == 0) {
                return f - (hfsq - s * (hfsq + R));
            } else {
                return dk * LN2_HI -
                        ((hfsq - (s * (hfsq + R) + dk * LN2_LO)) - f);
            }
        } else {
            if (k == 0) {
                return f - s * (f - R);
            } else {
                return dk * LN2_HI - ((s * (f - R) - dk * LN2_LO) - f);
            }
        }
    }

    public static double exp(double x) {
        double y, hi, lo, c, t;
        int k, xsb;
        int hx;

        hi = zero;
        lo = zero;
        k = 0;

        hx = (int) getHighWord(x);  /* high word of x */
        xsb = (hx >> 31) & 1;             /* sign bit of x */
        hx &= 0x7fffffff;         /* high word of |x| */

        /* filter out non-finite argument */
        if (hx >= 0x40862E42) { /* if |x|>=o_threshold */
            if (hx >= 0x7ff00000) {
                long lx = getLowWord(x);
                if (((hx & 0xfffff) | lx) != 0L) {
                    return x + x;  /* NaN */
                } else {
                    return (xsb == 0) ? x : zero;  /* exp(+-inf)={inf,0} */
                }
            }
            // HUGE*HUGE overflows to infinity, and TINY*TINY below underflows to zero.
            if (x > O_THRESHOLD) {
                return HUGE * HUGE;  /* overflow */
            }
            if (x < U_THRESHOLD) {
                return TINY * TINY; /* underflow */
            }
        }

        /* argument reduction */
        if (hx > 0x3fd62e42) {  /* if  |x| > 0.5 ln2 */
            if (hx < 0x3FF0A2B2) {  /* and |x| < 1.5 ln2 */
                // The tables are indexed by the sign bit xsb, so hi = x - ln2 and k = 1 for
                // positive x, and hi = x + ln2 and k = -1 for negative x.
                hi = x - LN2_HI_EXP[xsb];
                lo = LN2_LO_EXP[xsb];
                k = 1 - xsb - xsb;
            } else {
                // halF[xsb] is +0.5 or -0.5 matching the sign of x, so truncating toward zero
                // rounds k to the nearest integer.
                k = (int) (INV_LN2 * x + halF[xsb]);
                t = k;
                hi = x - t * LN2_HI_EXP[0];  /* t*ln2_hi is exact here */
                lo = t * LN2_LO_EXP[0];
            }
            x = hi - lo;
        } else if (hx < 0x3e300000) {  /* when |x|<2**-28 */
            // This holds for every finite x, so inputs under 2^-28 return 1 + x.
            if (HUGE + x > ONE) {
                return ONE + x;  /* trigger inexact */
            }
        } else {
            k = 0;
        }

        /* x is now in primary range */
        t = x * x;
        t *= P1 + t * (P2 + t * (P3 + t * (P4 + t * P5)));
        c = x - t;

        if (k == 0) {
            y = ONE - ((x * c) / (c - 2.0) - x);
        } else {
            y = ONE - ((lo - (x * c) / (2.0 - c)) - hi);
            if (k >= -1021) {
                hx = (int) getHighWord(y);
                // Adding k << 20 to the high word adds k to the exponent field, which multiplies
                // by 2^k. For exp(1): k = 1, the reduced x is about 0.30685, exp of that is about
                // 1.35914, and doubling gives 2.71828.
                y = setHighWord(y, (hx + (k << 20)));
            } else {
                hx = (int) getHighWord(y);
                y = setHighWord(y, (hx + ((k + 1000) << 20))) * TWO_M_1000;
            }
        }
        return y;

    }

    // Returns e^x - 1
    public static double expMinusOne(double x) {
        double y, hi, lo, c;
        c = 0.0;
        int k, xsb;
        int hx;

        hx = (int) (getHighWord(x));  /* high word of x */
        xsb = hx & 0x80000000;
        /* sign bit of x */
        if (xsb != 0) {
            y = -x;
        }

        hx &= 0x7fffffff; /* high word of |x| */

        /* filter out huge and non-finite argument */
        if (hx >= 0x4043687A) { /* if |x|>=56*ln2 */
            if (hx >= 0x40862E42) { /* if |x|>=o_threshold */
                if (hx >= 0x7ff00000) {
                    long low = getLowWord(x);
                    if (((hx & 0xfffff) | low) != 0L) {
                        return x + x;    /* NaN */
                    } else {
                        return (xsb == 0) ? x   /* exp(+inf)=inf */
                                : -1.0;  /* exp(-inf)=-1 */
                    }
                }
                if (x > O_THRESHOLD) {
                    return HUGE * HUGE;  /* overflow */
                }
            }

            // Below -56*ln2, e^x - 1 equals -1 to double precision.
            if (xsb != 0) {       /* x < -56*ln2, return -1.0 w/ inexact */
                if (tiny + x < zero) {  /* raise inexact */
                    return -1.0;
                }
            }
        }

        /* argument reduction */

        if (hx > 0x3fd62e42) {    /* if |x| > 0.5 ln2 */
            if (hx < 0x3FF0A2B2) {  /* and |x| < 1.5 ln2 */
                if (xsb == 0) {
                    hi = x - LN2_HI;
                    lo = LN2_LO;
                    k = 1;
                } else {
                    hi = x + LN2_HI;
                    lo = -LN2_LO;
                    k = -1;
                }
            } else {
                k = (int) (INV_LN2 * x + ((xsb == 0) ? 0.5 : -0.5));
                double t = k;
                hi = x - t * LN2_HI;   /* t*ln2_hi is exact here */
                lo = t * LN2_LO;
            }
            x = hi - lo;
            // c holds the rounding error of hi - lo, and the final formulas fold it back in.
            c = (hi - x) - lo;
        } else if (hx < 0x3c900000) /* when |x|<2**-54, return x */ {
            // For finite x, t ends up 0, so x is returned unchanged.
            double t = HUGE + x;
            t -= HUGE + x; /* return x */
            x -= t;
            return x;
        } else {
            k = 0;
        }

        /* x is now in primary range */
        double hfx, hxs, R1, t, e;
        int ix;
        hfx = 0.5 * x;
        hxs = x * hfx;
        R1 = ONE + hxs * (Q1 + hxs * (Q2 + hxs * (Q3 + hxs * (Q4 + hxs * Q5))));
        t = 3.0 - R1 * hfx;
        e = hxs * ((R1 - t) / (6.0 - x * t));
        if (k == 0) // c is 0
        {
            return x - (x * e - hxs);
        } else {
            e = (x * (e - c) - c);
            e -= hxs;
            if (k == -1) {
                return 0.5 * (x - e) - 0.5;
            } else if (k == 1) {
                if (x < -0.25) {
                    return -2.0 * (e - (x + 0.5));
                } else {
                    // For expm1(1): k = 1, the reduced x is about 0.30685, and 1 + 2*(x - e) =
                    // 2*e^x - 1, about 1.71828.
                    return ONE + 2.0 * (x - e);
                }
            } else if (k <= -2 || k > 56) { // suffice to return exp(x)-1
                y = ONE - (e - x);
                ix = (int) getHighWord(y);
                ix += (k << 20); // add k to y's exponent
                y = setHighWord(y, ix);
                return y - ONE;
            }
            t = ONE;
            if (k < 20) {
                t = setHighWord(t, 0x3ff00000 - (0x200000 >> k)); // t = 1-2^-k
                y = t - (e - x);
                ix = (int) getHighWord(y);
                y = setHighWord(y, ix + (k << 20)); // add k to y's exponent
            } else {
                // For 20 <= k <= 56, the -1 is folded in as 2^-k among the small terms before ONE
                // is added and the exponent is shifted.
                t = setHighWord(t, ((0x3ff - k) << 20));  // 2^-k
                y = x - (e + t);
                y += ONE;
                ix = (int) getHighWord(y);
                y = setHighWord(y, ix + (k << 20)); // add k to y's exponent
            }
        }
        return y;
    }

    /**
     * The method adds 0.5 and truncates toward zero, so 2.5 gives 3 and 2.4 gives 2. Values beyond
     * int range clamp as Java narrowing does.
     */
    public static int roundToInt(double x) {
        return ((int) (x + (double) 0.5));
    }

    /**
     * The class holds only static helpers, so no instances are made.
     */
    private MathUtil() {
    }

}
