package com.jalnetec.nb.data;

public class DataPolyLinePack
{
    public int[] px;
    public int[] py;
    public int numSegments;

    private static final int  NAV_ROUTE_MAP_WIDTH = 2;

    public DataPolyLinePack(byte[] data)
    {
        // Two bytes per point; an odd trailing byte is ignored. numSegments holds the point count.
        int numpts = data.length / 2;
        this.numSegments = numpts;
        this.px = new int[numpts];
        this.py = new int[numpts];
        for (int i = 0; i < numpts; ++i)
        {
            decode_packed_coordinate_pair(i * 2, i, data);
        }
    }

    private void decode_packed_coordinate_pair(int dataOffset,
                                               int ptIndex, byte[] decData){
    	
        // The loop runs 8 times, so each coordinate gets 8 bits placed in bits 15..8. Values are
        // multiples of 256 up to 65280, e.g. 0xC000 gives x = y = 32768, and 40960 after scaling.
        int p = 0x8000;
        int code = 0x8000;

        // First get the encoded 16-bit value holding both coordinates.
        int i = ((((int)decData[dataOffset]) & 0xFF) << 8)|
        (((int)decData[dataOffset+1]) & 0xFF);

        int x = 0;
        int y = 0;

        // The bits of x and y are interleaved, starting with x at the high end.
        while (p > 0)
        {
            if ((p & i) > 0)
            {
                x|= code;
            }
            p >>= 1;

            if ((p & i) > 0)
            {
                y|= code;
            }
            p >>= 1;
            code >>= 1;
        }

        // Scale the decoded coordinates by 5/4.
        x+= (x >> 2);
        y+= (y >> 2);
        this.px[ptIndex] = x;
        this.py[ptIndex] = y;
    }
}
