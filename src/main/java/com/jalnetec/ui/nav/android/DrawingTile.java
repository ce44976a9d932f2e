/*
 * Converts a decoded vector tile into vertices for OpenGL. Areas become triangle lists through ear
 * clipping, and each road polyline becomes two triangle strips: a wide outline and a narrower
 * inner one. convertTile drives the work, appending floats to a growable static array that all
 * instances share, then copying the used part into a direct native-order FloatBuffer. Areas and
 * roads record where their vertices start and how many there are, counted in x,y pairs. Every
 * coordinate is stored as its Mercator offset from the tile origin times 65536, and
 * toScreenX/toScreenY read the tile fields that convertTile sets.
 */
package com.jalnetec.ui.nav.android;

import com.jalnetec.nb.data.DataArea;
import com.jalnetec.nb.data.DataPolyLinePack;
import com.jalnetec.nb.data.DataRoad;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.data.IntPoint;
import com.jalnetec.ui.nav.android.util.EarClipper;
import com.jalnetec.ui.nav.android.util.Triangle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DrawingTile
{
	// current vertex array size
	private static int arraySize;
	// current vertex index
	private static int index;
	
	/**
	 * Mercator position of the tile corner at fraction 0, set by convertTile; every stored vertex
	 * is its offset from this point times 65536.
	 */
	public float mX;
	public float mY;
	
	// for vertex array buffer initialization
    private static final int INIT_SIZE = 2048;    
    // size increasement when vertex array overflows
    private static final int INCREASEMENT = 512;
    
    // tile status variables
    private int tx, ty, tz;
    public DrawingRoad [] roads;
    /**
     * May hold null entries: areas skipped for their type, for too few points or for a failed
     * triangulation stay null, so readers must check each slot.
     */
    public DrawingArea [] areas;
    /**
     * Holds exactly the floats written during the last convertTile, rewound to position 0; the
     * offsets in areas and roads count vertices, so the float offset is 2 × vertexIndex.
     */
    public FloatBuffer vertexBuffer;
    
    // temporate variable for storing vertex array
    private static float [] vertexArray;
    
    public DrawingTile() {
    	// The array and arraySize are static, so constructing any tile replaces the buffer shared
    	// by all of them; index is reset at the start of convertTile instead.
    	arraySize = INIT_SIZE;
    	vertexArray = new float[arraySize];
    }
    
    /**
     * parse a DataVectorTile and create the internal tile representation
     * @param vectorTile
     */
    synchronized public void convertTile(VectorMapStatus status, DataVectorTile vectorTile, NavMapConfig cfg)
    {
    	// Rewinds the shared array, so data from an earlier conversion is overwritten; a tile
    	// keeps its own copy only through vertexBuffer.
    	index = 0;
		tx = vectorTile.tx;
		ty = vectorTile.ty;
		tz = vectorTile.tz;
		
    	// Tile origin: at tz 2, tx 3 gives (3/2 − 1)·π = π/2.
    	mX = tileToMercatorX(tx, 0.0f, tz);
    	mY = tileToMercatorY(ty, 0.0f, tz);

		// 1. convert areas
		int areaCount = vectorTile.areas.size();
		// Sized to every source area, so slot i matches vectorTile.areas entry i even when that
		// area is skipped.
		areas = new DrawingArea[areaCount];
		for (int i=0; i<areaCount; i++) {
			DataArea area = (DataArea) vectorTile.areas.get(i);
			DrawingArea dArea = new DrawingArea();
			
			if (area.type >= 32) continue; // area types from 32 up are skipped
	
			dArea.label = area.label;
			dArea.priority = area.priority;
			dArea.type = area.type;
			dArea.areaFormat = cfg.getAreaFormat(area);

			float [] points = polylinePack2FloatArray(status, area.polylinePack, tx, ty, tz);

			// A polygon needs more than two x,y points (over four floats); smaller areas are left
			// null.
			if (points.length > 4) {
				Triangle [] triangles = EarClipper.triangulatePolygon(points);
				if (triangles != null) {
					float [] trianglesArray = EarClipper.tranglesToFloatArray(triangles);
					// The array is grown first, since arraycopy into a short array would throw.
					ensureCapability(trianglesArray.length);
					System.arraycopy(trianglesArray, 0, vertexArray, index, trianglesArray.length);
					// index counts floats while vertexIndex counts pairs: at index 100 the area
					// starts at vertex 50.
					dArea.vertexIndex = index / 2;
					dArea.vertexCount = trianglesArray.length / 2;
					index += trianglesArray.length;
					if(dArea.vertexCount > 0){
						areas[i] = dArea;
					} else {
						areas[i] = null;
					}
				}
			}
		}

		// 2. convert roads
		int roadCount = vectorTile.roads.size();
		roads = new DrawingRoad[roadCount];
		for (int i=0; i<roadCount; i++) {
			DataRoad road = (DataRoad) vectorTile.roads.get(i);
			roads[i] = new DrawingRoad();
			int j;
			int packSize;

			// 2.0 the road-level variables
			roads[i].label = road.label;
	        roads[i].priority = road.priority;
	        roads[i].type = road.type;
	        roads[i].lanes = road.lanes;
	        roads[i].roadFormat = cfg.getRoadFormat(road);
	        
	        // outline and inner road widths, scaled to the tile
	        int outlineWidth = (int)((roads[i].roadFormat.getOutlineWidth() * 2) * status.tileScaleFactor);
	        int innerWidth = (int)((roads[i].roadFormat.getWidth() * 2) * status.tileScaleFactor);
	        
			// 2.1 allocate memory
			packSize = road.polylinePacks.size();
	        // One slot per pack; a pack that yields no vertices keeps index 0 and count 0 from the
	        // int defaults.
	        roads[i].bgVertexIndexes	= new int[packSize];
	        roads[i].bgVertexCounts	= new int[packSize];
	        roads[i].fgVertexIndexes	= new int[packSize];
	        roads[i].fgVertexCounts	= new int[packSize];
	        
			// 2.2 create the two layers of polylines for each road
	        int beforeIndex, afterIndex;
	        DataPolyLinePack ppack;
	        for (j=0; j < packSize; j++) {
	        	ppack = (DataPolyLinePack) road.polylinePacks.elementAt(j);
	        	beforeIndex = index;
	        	// beforeIndex and afterIndex measure what the outline strip appended, which is
	        	// zero when every point coincides.
	        	polylinePack2Tristripe(status, ppack, outlineWidth, tx, ty, tz);
	        	afterIndex = index;
	        	// The inner strip is built only when the outline produced vertices, so fg entries
	        	// stay zero whenever the bg ones do.
	        	if(afterIndex > beforeIndex){
		        	roads[i].bgVertexIndexes[j] = beforeIndex / 2; // in vertex count
		        	roads[i].bgVertexCounts[j] = (afterIndex - beforeIndex) / 2;
	        	
		        	beforeIndex = index;
		        	polylinePack2Tristripe(status, ppack, innerWidth, tx, ty, tz);
		        	afterIndex = index;
		        	if(afterIndex > beforeIndex){
			        	roads[i].fgVertexIndexes[j] = beforeIndex / 2;
			        	roads[i].fgVertexCounts[j] = (afterIndex - beforeIndex) / 2;
		        	}
	        	}
	        }
		}

        // index counts floats, so the buffer takes index·4 bytes; OpenGL vertex calls expect a
        // direct buffer in native byte order.
        ByteBuffer vbb = ByteBuffer.allocateDirect(index * 4); // a float is 4 bytes
        vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
        for (int i=0; i<index; i++) {
        	vertexBuffer.put(vertexArray[i]);
        }
        // Rewinds so a reader starts at the first vertex, not at the end position left by the
        // puts.
        vertexBuffer.position(0);
    }

    
	/** 
	 * Flatten out pxs and pys arrays in DataPolyLinePack object to a float vertex array
	 * @param polylinePack
	 * @param tx, ty, tz the tile coordinate used to convert tile pixel coordinates to mercator coordinates 
	 * @return the float array of vertexes flatten out from px and py arrays in DataPolyLinePack
	 */
    public float[] polylinePack2FloatArray(VectorMapStatus status, 
    		DataPolyLinePack polylinePack, int tx, int ty, int tz)
    {
    	int pointCount = polylinePack.numSegments;
		float [] result = new float[pointCount * 2];
		int cursor = 0;
		
		for (int i = 0; i < pointCount; i++) {
			// Points are 16.16 fixed point shifted by 0.125: px 8192 gives 0.125 − 0.125 = 0, the
			// tile corner, so the stored value is 0; px 73728 gives 1.0, one tile width along.
			float tileX = (float)(polylinePack.px[i])/65536.0f - 0.125f;
			float tileY = (float)(polylinePack.py[i])/65536.0f - 0.125f;
			
			// Same transform as toScreenX, done here on each point of the pack.
			result[cursor++] = (tileToMercatorX(tx, tileX, tz) - mX)*65536.0f;
			result[cursor++] = (tileToMercatorY(ty, tileY, tz) - mY)*65536.0f;
		}
		return result;
    }

    /**
     * polyline + line-width = tristripe
     * @param polylinePack
     * @param roadWidth
     * @param tx, ty, tz the tile coordinate used to convert tile pixel coordinates to mercator coordinates
     */
    public void polylinePack2Tristripe(VectorMapStatus status, 
    		DataPolyLinePack polylinePack, int roadWidth, int tx, int ty, int tz)
    {
    	int numPoints = polylinePack.numSegments;
    	// Reserves room for the worst case: 4 cap vertices at each end plus 2 per remaining point,
    	// which is 4n+8 floats; for 5 points that is ((5<<1)+4)·2 = 28.
    	int requiredCapability = ((numPoints << 1) + 4) * 2;
    	ensureCapability(requiredCapability);
    	
        // Reads px[0] and px[1] directly, so the pack needs at least two points.
        IntPoint p1 = new IntPoint(polylinePack.px[0], polylinePack.py[0]);
        IntPoint p2 = new IntPoint(polylinePack.px[1], polylinePack.py[1]);
        int w1 = roadWidth >> 1;
        int u, v;
        
        // (u, v) is the segment direction turned by 90 degrees: for p1 (0,0) and p2 (10,0) it is
        // (0, 10).
        u = p1.y - p2.y;
        v = p2.x - p1.x;
        
        int i = 2; // next point to try while p2 coincides with p1
        // Leading duplicate points are passed over by advancing p2; i then marks where the body
        // loop resumes.
        while(u == 0 && v == 0 && i < polylinePack.px.length){
        	p2.x = polylinePack.px[i];
  	    	p2.y = polylinePack.py[i];
  	    	i++;
  	    	u = p1.y - p2.y;
  	    	v = p2.x - p1.x;
        }
        // Returning here writes nothing, which convertTile detects as afterIndex equal to
        // beforeIndex.
        if (u == 0 && v == 0)
        	// all points coincide
        	return;
	    	
        // generate line segments parallel to polyline
        int uSize = (int) Math.hypot(u, v);
        // Scales the vector to length w1 in integers, multiplying before dividing: (0,10) with w1
        // 6 and uSize 10 becomes (0,6).
        u *= w1;
        v *= w1;
        u /= uSize;
        v /= uSize;

        // first line segment of tristripe---cap
        vertexArray[index++] = toScreenX(p1.x - v - (u >> 1));
        vertexArray[index++] = toScreenY(p1.y + u - (v >> 1));
        vertexArray[index++] = toScreenX(p1.x - v + (u >> 1));
        vertexArray[index++] = toScreenY(p1.y + u + (v >> 1));
        
        // The cap vertices above sit w1 behind p1, since (v, −u) points along the segment, and
        // span half the width; in the example they are (−6,−3) and (−6,3), followed by this
        // full-width pair (0,−6) and (0,6).
        vertexArray[index++] = toScreenX(p1.x - u);
        vertexArray[index++] = toScreenY(p1.y - v);
        vertexArray[index++] = toScreenX(p1.x + u);
        vertexArray[index++] = toScreenY(p1.y + v);

        // lu and lv carry the previous segment's offset so that each joint can average it with the
        // next one.
        int lu = u;
        int lv = v;

        // 2. body
        for (; i < polylinePack.px.length; i++) {
	    	// Repeated points are skipped before p1 moves, so a zero-length segment never sets the
	    	// offset.
	    	if(polylinePack.px[i] == polylinePack.px[i-1] && 
	    			polylinePack.py[i] == polylinePack.py[i-1]){
	    		continue;
	    	}
        	p1.x = p2.x; p1.y = p2.y;
  	    	p2.x = polylinePack.px[i]; p2.y = polylinePack.py[i];
  	    	
	        u = p1.y - p2.y;
	        v = p2.x - p1.x;
	        uSize = (int) Math.hypot(u, v);
	        if(uSize == 0) continue;
	        
	        u *= w1;
	        v *= w1;
	        u /= uSize;
	        v /= uSize;

	        // calculate the orthogonal bisector
	        int nu = u;
	        int nv = v;
	        // Averaging the two offsets gives the joint direction; at a right angle, (0,6) and
	        // (−6,0) give (−3,3), which is shorter than w1, so the strip narrows at sharp bends.
	        u = (u + lu)>>1;
	        v = (v + lv)>>1;
	        lu = nu;
	        lv = nv;
	        
	        vertexArray[index++] = toScreenX(p1.x - u);
	        vertexArray[index++] = toScreenY(p1.y - v);
	        vertexArray[index++] = toScreenX(p1.x + u);
	        vertexArray[index++] = toScreenY(p1.y + v);
        }
        
        // 3. terminating segment---caps
        u = lu;
        v = lv;
        
        vertexArray[index++] = toScreenX(p2.x - u);
        vertexArray[index++] = toScreenY(p2.y - v);
        vertexArray[index++] = toScreenX(p2.x + u);
        vertexArray[index++] = toScreenY(p2.y + v);
        
        vertexArray[index++] = toScreenX(p2.x + v - (u >> 1));
        vertexArray[index++] = toScreenY(p2.y - u - (v >> 1));
        vertexArray[index++] = toScreenX(p2.x + v + (u >> 1));
        vertexArray[index++] = toScreenY(p2.y - u + (v >> 1));
    }
    
    /**
     * FloatBuffer.wrap shares the array, so later writes to arr show in the buffer.
     */
    public static FloatBuffer makeFloatBuffer(float[] arr) {
        return FloatBuffer.wrap(arr);
    }

    /**
     * Narrows each double to a float in a new array before wrapping it.
     */
    public static FloatBuffer makeFloatBuffer(double[] arr) {
    	float [] floatArray = new float[arr.length];
    	for (int i=0; i<arr.length; i++)
    		floatArray[i] = (float) arr[i]; 
        return makeFloatBuffer(floatArray);
    }

    /**
     * Increase the capability of float[] vertexArray, if it is not enough for insertion
     * @param capabilityNeeded
     */
    private static void ensureCapability(int capabilityNeeded){
    	// Grows in 512-float steps: with arraySize 2048 and index 2000, a need of 600 goes to 2560
    	// and then 3072. Only the index floats written so far are copied.
    	if(index + capabilityNeeded > arraySize){
	    	do{
	    		arraySize += INCREASEMENT;
	    	}while(arraySize - index < capabilityNeeded);
	    	float [] tmpArray = new float[arraySize];
	    	System.arraycopy(vertexArray, 0, tmpArray, 0, index);
	    	vertexArray = tmpArray;
    	}
    }
    
    /**
     * Uses tx, tz and mX set by convertTile; the input is the same 16.16 form that
     * polylinePack2FloatArray handles.
     */
    private float toScreenX(int tileX){
    	float mercatorX = (float)(tileX)/65536.0f - 0.125f;
    	return (tileToMercatorX(tx, mercatorX, tz) - mX)*65536.0f;
    }
    private float toScreenY(int tileY){
    	float mercatorY = (float)(tileY)/65536.0f - 0.125f;
    	return (tileToMercatorY(ty, mercatorY, tz) - mY)*65536.0f;
    }
    
    /**
     * Maps tx + px across 2^tz tiles onto −π..π, since tScale is half the tile count: at tz 2, tx
     * 3 gives (3/2 − 1)·π = π/2.
     */
    public final static float tileToMercatorX(int tx, float px, int tz) {
		float tScale = (float)(1<<(tz - 1));
        return (float)(((tx + px) / tScale - 1.0)* Math.PI);
    }

	/**
	 * Y is flipped so that ty 0 lies at +π: at tz 2, ty 1 gives (1 − 1/2)·π = π/2.
	 */
	public final static float tileToMercatorY(int ty, float py, int tz) {
		float tScale = (float)(1<<(tz - 1));
        return (float)((1.0 - (ty + py) / tScale)* Math.PI);
    }
}
