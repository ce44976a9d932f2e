package com.jalnetec.util.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/******************************************************************************/
/**
 * A stream that allows to modify the serial data before passing to the real stream.
 * <p>
 * Instantiate XorOutputStream with key and optional initial keyIndex. All the data 
 * pass through this stream is XOR(^)-ed with the key and moves to next keyIndex 
 * for next byte. If keyIndex reaches the end, it will roll around to 0 again. 
 * <p>
 * e.g. Suppose you want to have all bytes XOR-ed with [0xFF, 0xFF, 0xFF, 0xFF] 
 * before they reach the real OutputStream. The following will do: 
 * <p>
 * byte [] key = new byte[] {(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};<br> 
 * OutputStream out = new XorOutputStream(realOutputStream, key);
 * 
 */

public class XorOutputStream extends FilterOutputStream
{   
    
    /**
     * The key must be non-empty. Indexing with % by a zero length throws ArithmeticException once
     * any byte is written.
     */
    private byte [] key;
    private int keyIndex;

    /*========================================================================*/
    public XorOutputStream (OutputStream realOut, byte [] key)
    {
        this (realOut, key, 0);
    }

    /*========================================================================*/
    public XorOutputStream (OutputStream realOut, byte [] key, int keyIndex)
    {
        super(realOut);
        
        this.key = key; 
        // A non-zero start index lets a new stream continue a key sequence from a given position.
        this.keyIndex = keyIndex;
    }

    /*========================================================================*/
    public void write (int b) throws IOException
    {
        write(new byte[] {(byte)b}, 0, 1);
    }

    /*========================================================================*/
    public void write (byte [] b, int off, int len) throws IOException
    {
        byte [] xoredData = new byte[len];
        
        // keyIndex carries across calls. With a 4-byte key, after 6 bytes are written the next
        // byte uses key[2], however the writes were split.
        for (int i = 0; i < len; i++)
        {
            xoredData[i] = (byte)(b[off + i] ^ key[keyIndex % key.length]);
            keyIndex = (keyIndex % key.length) + 1;
        }
        
        // Each call writes one new array of len bytes; the caller's array b is never modified.
        out.write(xoredData);
    }

    /*========================================================================*/
    public void resetKeyIndex ()
    {
        // Restarts the key at its first byte for whatever is written next.
        this.keyIndex = 0;
    }
}
