/*
 * Holds one road ready to draw: its style, plus the start vertex and vertex count of an outline
 * strip and an inner strip for each polyline pack.
 */
package com.jalnetec.ui.nav.android;

public class DrawingRoad
{
	public int		 type;
    public int		 priority;
    public int		 lanes;
    public String 	 label;
    public RoadFormat roadFormat;
    
    public int    	[] bgVertexIndexes; // starting index in tristripes
    public int    	[] bgVertexCounts;
    public int    	[] fgVertexIndexes;	
    public int    	[] fgVertexCounts;
}
