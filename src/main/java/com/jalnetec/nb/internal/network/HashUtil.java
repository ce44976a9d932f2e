package com.jalnetec.nb.internal.network;

public class HashUtil
{
    private static final String base64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * This method implements sha-1 + hmac.
     *
     * @param msg a String containing the plain text message.
     * @param token a String containing the secret token.
     *
     * @return the hexlified 20 bytes hash of the message as a String.
     */
    public static final String hmac(String msg, String token)
    {
        byte[] data = msg.getBytes();
        byte[] key = token.getBytes();
        byte[] ipad = new byte[64];
        byte[] opad = new byte[64];

        for (int ki = 0; ki < 64; ki++)
        {
            if (ki < key.length)
            {
                ipad[ki] = (byte)(key[ki] ^ 0x36);
                opad[ki] = (byte)(key[ki] ^ 0x5c);
            }
            else
            {
                ipad[ki] = (byte) 0x36;
                opad[ki] = (byte) 0x5c;
            }
        }

        int[] innerHash = new int[ipad.length + data.length];
        int i;
        for (i = 0; i < ipad.length; i++)
        {
            innerHash[i] = ipad[i] & 0xff;
        }
        for (; i < ipad.length + data.length; i++)
        {
            innerHash[i] = data[i - ipad.length] & 0xff;
        }
        byte[] innerHashResult = encode(innerHash);
        byte[] outerHash = new byte[opad.length + innerHashResult.length];
        System.arraycopy(opad, 0, outerHash, 0, opad.length);
        System.arraycopy(innerHashResult, 0, outerHash, opad.length, innerHashResult.length);
        return(hexlify(encode(charToIntArray(hexlify(outerHash).toCharArray()))));
    }
    /**
     * rol - bitwise rotate left
     *
     * @param num - number to be rotated.
     * @param cnt - number of bits to rotate.
     *
     * @return - Integer containing the rotated number.
     */
    private static int rol(int num, int cnt)
    {
        return((num<<cnt) | (num>>>(32-cnt)));
    }

    /**
     * Encoding routine
     *
     * @param input - integer array containing text message to be encoded by sha-1.
     *
     * @return a 20 byte array containing the 160 bits of the digest.
     */
    public static byte[] encode( int[] input )
    {
        int[] blocks = new int[((input.length + 8) >> 6) * 16 + 16];
        int i, j;
        for(i=0; i < input.length; i++)
            blocks[i>>2] |= input[i] << (24 - (i%4) * 8);
        blocks[i>>2] |= 0x80 << (24 - (i%4) * 8);
        blocks[blocks.length - 1] = input.length * 8;

        int[] w = new int[80];
        int a = 0x67452301, b = 0xefcdab89, c = 0x98badcfe, d = 0x10325476, e = 0xc3d2e1f0;
        int olda, oldb, oldc, oldd, olde;
        int bcd, t, k0;

        for (i=0; i < blocks.length; i+=16)
        {
            olda = a; oldb = b; oldc = c; oldd = d; olde = e;
            for (j = 0; j < 80; j++)
            {
                if (j < 16)
                    w[j] = blocks[i+j];
                else
                    w[j] = rol(w[j-3] ^ w[j-8] ^ w[j-14] ^ w[j-16], 1);

                bcd = ((j<20 ? (b&c)|((~b)&d) : j<40 ? b^c^d : j<60 ? (b&c)|(b&d)|(c&d) : b^c^d));
                k0 = (j<20 ? 0x5a827999 : j<40 ? 0x6ed9eba1 : j<60 ? 0x8f1bbcdc : 0xca62c1d6);
                t=e+rol(a,5)+bcd+k0+w[j];

                e=d; d=c; c=rol(b,30); b=a; a=t;
            }
            a += olda; b += oldb; c += oldc; d += oldd; e+= olde;
        }

        int[] tmp = new int[5];
         tmp[0] = a; tmp[1] = b; tmp[2] = c; tmp[3] = d; tmp[4] = e;
        byte[] output = new byte[5 * 4];

        for ( i = 0; i< tmp.length; i++)
        {
            output[i<<2] = (byte)((tmp[i]>>24) & 0xff);
            output[(i<<2)+1] = (byte)((tmp[i]>>16) & 0xff);
            output[(i<<2)+2] = (byte)((tmp[i]>>8) & 0xff);
            output[(i<<2)+3] = (byte)((tmp[i]>>0) & 0xff);

        }
        return output;
    }

    /**
     * encodeToString
     *
     * @param str - message to be hashed.
     *
     * @return the hexlified 20 bytes hash value of the message.
     */
    public static final String encodeToString(String str)
    {
        byte[] strInBytes = str.getBytes();
        int[] strInInts = new int[strInBytes.length];

        for (int i = 0; i < strInBytes.length; i++)
        {
            strInInts[i] = strInBytes[i] & 0xff;
        }

        return(hexlify(encode(strInInts)));
    }

    /**
     * Obfuscation routine
     *
     * @param msg - String to be obfuscated.
     * @param key - String containing the obfuscation key.
     *
     * @return a string containing the obfuscated message.
     */
    public static final String obfuscateBuffer(String msg, String key)
    {
        byte[] data = msg.getBytes();
        byte[] key_data = key.getBytes();

        int k = 0;
        for (int p = 0; p < data.length; p++)
        {
            data[p] ^= key_data[k++];

            if (k == key_data.length)
            {
                k = 0;
            }
        }

        return(new String(data));
    }

    /**
     * Base 64 decode routine
     *
     * @param msgBase64 - String containing the base 64 encoded data.
     *
     * @return The decoded message.
     */
    public static final String decodeBase64(String msgBase64)
    {
        String pad = msgBase64.charAt(msgBase64.length() - 1) == '=' ?
                (msgBase64.charAt(msgBase64.length() - 2) == '=' ? "AA"
                        : "A") : "";
        msgBase64 = msgBase64.substring(0, msgBase64.length() - pad.length()) +
                pad;
        int[] msg = new int[msgBase64.length()];

        for (int i = 0; i < msgBase64.length(); i++)
        {
            msg[i] = base64.indexOf(msgBase64.charAt(i));
        }

        StringBuffer result = new StringBuffer();

        for(int i=0;i<msg.length>>2;i++)
        {
            int total = (msg[i<<2]<<18) + (msg[(i<<2)+1]<<12) + (msg[(i<<2)+2]<<6) + msg[(i<<2)+3];

            result.append((char)((total>>>16)&0x7f)).append((char)((total>>>8)&0x7f)).append((char)((total>>>0)&0x7f));
        }

        result.delete(result.length()-pad.length(),result.length());
        return result.toString();
    }

    /**
     * Hex encoding routine
     *
     * @param data - byte array containing the hashed data.
     *
     * @return A string containing the hex value of the hash.
     */
    private static final String hexlify(byte[] data)
    {
        int halfbyte, two_halfs;
        StringBuffer buf = new StringBuffer();

        for ( int i = 0; i < data.length; i++)
        {
            two_halfs = 0;
            halfbyte = ((data[i] >>> 4) & 0x0F);
            do
            {
                if ((halfbyte >= 0) && (halfbyte <= 9))
                {
                    buf.append( (char) ( 48 + halfbyte));
                }
                else
                {
                    buf.append( (char) ( 97 + (halfbyte-10)));
                }

                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    private static final int[] charToIntArray(char[] arr)
    {
        int[] result = new int[arr.length >> 1];
        for (int i = 0; i < result.length; i++)
        {
            int a = arr[i * 2], b = arr[i * 2 + 1];
            a = a < 'a' ? a - '0' : (a - 'a' + 10);
            b = b < 'a' ? b - '0' : (b - 'a' + 10);
            int c = a * 16 + b;
            result[i] = c;
        }
        return result;
    }
}
