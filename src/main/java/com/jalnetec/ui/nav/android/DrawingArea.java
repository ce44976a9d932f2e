package com.jalnetec.ui.nav.android;

/**
 * vertexIndex and vertexCount are in vertices (x,y pairs), not floats in the vertex array.
 */
public class DrawingArea
{
    public int      vertexIndex; // starting index in vertexArray
    public int      vertexCount; // total pairs of vertex
    public String   label;
    public boolean  drawOutline;
    public AreaFormat areaFormat;

    // values copied from the corresponding DataArea fields
    public int      priority;
    public int      type;
    
}
