/*
 * Holds the map's drawing style. Colors and the road, area and arrow formats are all fixed in the
 * constructor, and the lookup methods pick a format for a road, an area or a maneuver command.
 * Road and area lookups scan the whole list and keep the last entry whose priority range holds the
 * item, whose include mask matches and whose exclude mask does not, so list order decides ties.
 * The sky color is chosen once, from the clock at construction.
 */
package com.jalnetec.ui.nav.android;

import com.jalnetec.nb.data.DataArea;
import com.jalnetec.nb.data.DataRoad;

import java.util.Calendar;
import java.util.Vector;

public class NavMapConfig
{
    public static final int ROAD_LABEL_FONT_SIZE = 20;
    
    DrawingColor  sky_color;
    DrawingColor  background_color;
    DrawingColor  background_ferry_color;
    DrawingColor  route_highlight_color;
    DrawingColor  route_ferry_highlight_color;
    DrawingColor  man_arrow_current_frame_color;
    DrawingColor  man_arrow_current_fill_color;
    DrawingColor  man_arrow_other_frame_color;
    DrawingColor  man_arrow_other_fill_color;
    short         route_highlight_width;

    Vector<RoadFormat> road_formats;
    Vector<ArrowFormat> arrow_formats;
    Vector<AreaFormat> area_formats;
    
    /**
     * Read only through getBoundingBoxBuffer.
     */
    private static final double BOUNDING_BOX_BUFFER = 0.003;
    private double boundingBoxBuffer = BOUNDING_BOX_BUFFER;

    /** bitmask for converting a road type to the RoadFormat
     * types_include and types_exclude road type bitmasks
     * */
    private static int roadMapping[] = {
        0,
        1,
        2,
        4,
        8,
        16,
        32,
        64,
        128,
        256,
        512,
        1024,
    };

    // map info bank constructor
    public NavMapConfig()
    {    	
    	this.road_formats = new Vector<RoadFormat>();
    	this.arrow_formats = new Vector<ArrowFormat>();
    	this.area_formats = new Vector<AreaFormat>();
    	
    	// Evaluated only here, so the sky color does not follow the clock afterwards.
    	this.sky_color = isDayTime()? new DrawingColor(182,231,250): new DrawingColor(0,0,0);

    	// Order matters: getRoadFormat keeps the last match, so later entries override earlier
    	// ones for the roads they both cover.
    	this.road_formats.addElement(new RoadFormat(3, new DrawingColor(177,152,109), 2, new DrawingColor(255,255,255)));
        this.road_formats.addElement(new RoadFormat(2 /* priority min */,
    			7 /* priority max */, -1, 0, 4, new DrawingColor(177,152,109), 3, new DrawingColor(255,255,255)));
    	this.road_formats.addElement(new RoadFormat(1 /* priority min */,
    			7 /* priority max */, 2, 0, 5, new DrawingColor(177,152,109), 4, new DrawingColor(  240,240, 95)));
        this.road_formats.addElement(new RoadFormat(1 /* priority min */,
    			7 /* priority max */, 1, 0, 6, new DrawingColor(230,110, 96), 5, new DrawingColor(  240,150, 96)));
        this.road_formats.addElement(new RoadFormat(1 /* priority min */,
        		7 /* priority max */, 1024, 0, 6, new DrawingColor(230,110, 96), 5, new DrawingColor(  228,213,184)));
        
        this.route_highlight_width = 6;
        // The only arrow format, with a null command, which getArrowFormat falls back to for any
        // command.
        this.arrow_formats.addElement(new ArrowFormat(null, 10,
                50, 10, 16,
                20 ));
        // getAreaFormat tests area.type directly against these masks, not through roadMapping.
        this.area_formats.addElement(new AreaFormat(1 /*priority min */,
                7 /* priority max */, 1, 0, new DrawingColor(200,200,200), new DrawingColor(200,200,200)));
        this.area_formats.addElement(new AreaFormat(1,
    			7, 2, 0, new DrawingColor(130,130,130), new DrawingColor(130,130,130)));
    	this.area_formats.addElement(new AreaFormat(1,
    			7, 4, 0, new DrawingColor(156,181,206), new DrawingColor(156,181,206)));
        this.area_formats.addElement(new AreaFormat(1,
    			7, 8, 0, new DrawingColor(206,206,198), new DrawingColor(206,206,198)));
    	this.area_formats.addElement(new AreaFormat(1,
    			7, 16, 0, new DrawingColor(171,205,132),  new DrawingColor(171,205,132)));
    
    	this.area_formats.addElement(new AreaFormat(1,
    			7, 32, 0, new DrawingColor(200,200,200), new DrawingColor(200,200,200)));
    	this.background_color = new DrawingColor(216,209,193);
    	this.background_ferry_color = new DrawingColor(161,185,209);
        this.route_highlight_color = new DrawingColor(50,100,200);
        this.route_ferry_highlight_color = new DrawingColor(255,255,138);
        this.man_arrow_current_frame_color = new DrawingColor(0, 0, 0);
        this.man_arrow_current_fill_color = new DrawingColor(255, 255, 0);
        this.man_arrow_other_frame_color = new DrawingColor(0, 0, 0);
        this.man_arrow_other_fill_color = new DrawingColor(60, 242, 94);
    }

    /**
     * Day is hours 4 through 17 in the default Calendar's time zone: 3 gives false, 4 true, 18
     * false.
     */
    private final boolean isDayTime(){
        Calendar cal = Calendar.getInstance();

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return (hour > 3 && hour < 18);
    }

    /**
     * Road type indexes roadMapping, so it must be 0..11. Type 0 maps to 0 and never matches an
     * include mask; any other type k maps to 1 << (k−1), so type 3 gives 4.
     */
    public final RoadFormat getRoadFormat(DataRoad proad)
    {
        int nfmts = this.road_formats.size();
        
        RoadFormat fmt = null;

        // There is no early exit, so the last qualifying format wins; if none qualifies, the
        // method throws instead of returning null.
        for (int n = 0; n < nfmts; n++) {
        	RoadFormat curfmt = (RoadFormat)this.road_formats.elementAt(n);

            if (
                proad.priority >= curfmt.priority_min &&
                proad.priority <= curfmt.priority_max &&
                (roadMapping[proad.type] & curfmt.types_include) != 0 &&
                (roadMapping[proad.type] & curfmt.types_exclude) == 0) {
                fmt = curfmt;
            }
        }
        
        // Shall the road format is initialized, otherwise an
        // exception thrown from here.
        if(fmt == null)
            throw new IllegalStateException("null Road Format.");

        return fmt;
    }

    /**
     * Returns null when no format matches. area.type is itself the bitmask, so a type with two
     * bits set can match two entries, and the later one wins.
     */
    public final AreaFormat getAreaFormat(DataArea parea)
    {
        AreaFormat result = null;
        
        for (int i = 0; i < area_formats.size(); i++) {
            AreaFormat current = area_formats.elementAt(i);

            if (parea.priority >= current.priority_min && parea.priority <= current.priority_max &&
                    ((parea.type & current.types_include) != 0) &&
                    ((parea.type & current.types_exclude) == 0)) {
                result = current;
            }

        }

        return result;
    }
    
    public ArrowFormat getArrowFormat(String command){
    	ArrowFormat f = null;
    	int nf = this.arrow_formats.size();
    	ArrowFormat cf;
    	for(int n=0; n<nf; n++){
    		cf = (ArrowFormat)this.arrow_formats.elementAt(n);
    		// Parsed as (f == null && command empty) || exact match: a default is taken only while
    		// nothing is chosen, and any exact match replaces it, with the last one winning.
    		// command must be non-null, since equals is called on it.
    		if(f == null && (cf.command == null || cf.command.length() == 0) ||
    				command.equals(cf.command))
    			f = cf;
    	}

        if(f == null)
            throw new IllegalStateException("null Arrow Format");

        return f;
    }
    
    public DrawingColor getRouteHighlightColor() {
		return route_highlight_color;
	}

	public short getRouteHighlightWidth() {
		return route_highlight_width;
	}

	public DrawingColor getManArrowCurrentFillColor() {
		return man_arrow_current_fill_color;
	}

	public DrawingColor getManArrowCurrentFrameColor() {
		return man_arrow_current_frame_color;
	}

	public  DrawingColor getManArrowOtherFillColor() {
		return man_arrow_other_fill_color;
	}

	public DrawingColor getManArrowOtherFrameColor() {
		return man_arrow_other_frame_color;
	}
	
	public DrawingColor getBackgroundColor() {
        return background_color;
    }

    public DrawingColor getFerryBackgroundColor() {
        return background_ferry_color;
    }

    public DrawingColor getFerryRouteHighlightColor() {
        return route_ferry_highlight_color;
    }

	public double getBoundingBoxBuffer() {
		return boundingBoxBuffer;
	}
}
