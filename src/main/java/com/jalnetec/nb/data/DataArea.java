package com.jalnetec.nb.data;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * Agreed format for area objects.
 */

public class DataArea
{
    /**
     * The specific types are distinct powers of two, each using its own bit. ALL (-1) has every
     * bit set and NONE is 0.
     */
    public static final int AREA_TYPE_ALL            =     -1;  ///< All areas.
    public static final int AREA_TYPE_NONE           =      0;  ///< No specific area associated with that type of object.

    public static final int AREA_TYPE_BUILDING       =      1;  ///< Building, e.g. polygon representing the footprint.
    public static final int AREA_TYPE_INTERIOR       =      2;  ///< Interior, e.g. polygon representing the interior area of a building.
    public static final int AREA_TYPE_WATER          =      4;  ///< Water, e.g. ocean.
    public static final int AREA_TYPE_CAMPUS         =      8;  ///< Campus, e.g. polygon representing the campus.
    public static final int AREA_TYPE_PARKS          =     16;  ///< Parks, e.g. polygon representing the parks.
    public static final int AREA_TYPE_GEOPOLITICAL   =     32;  ///< Geopolitical, e.g. polygon representing geopolitical areas.

    public int type;
    public String label;
    public int priority;
    public DataPolyLinePack polylinePack;

    public DataArea(TPSElement area)
    {
        // The match is exact and case-sensitive. Any other element name falls through to
        // AREA_TYPE_NONE, and ALL is never assigned here.
        String typee = area.getName();
        if(typee.equals("area-building"))
        {
            type = AREA_TYPE_BUILDING;
        }
        else if(typee.equals("area-interior"))
        {
            type = AREA_TYPE_INTERIOR;
        }
        else if(typee.equals("area-water"))
        {
            type = AREA_TYPE_WATER;
        }
        else if(typee.equals("area-campus"))
        {
            type = AREA_TYPE_CAMPUS;
        }
        else if(typee.equals("area-parks"))
        {
            type = AREA_TYPE_PARKS;
        }
        else if(typee.equals("area-geopolitical"))
        {
            type = AREA_TYPE_GEOPOLITICAL;
        }
        else
        {
            type = AREA_TYPE_NONE;
        }
        label = tpsstr.get(area, "label");
        priority = (int) tpsuint.get(area, "priority");
        // The raw bytes of the child's "value" attribute are decoded by DataPolyLinePack at two
        // bytes per point.
        polylinePack = new DataPolyLinePack(tpschild.getone(area, "polyline-pack").getAttr("value"));
    }

    /**
     * After clear, polylinePack is null, so calling clear a second time throws
     * NullPointerException.
     */
    public void clear()
    {
        polylinePack.px = null;
        polylinePack.py = null;
        polylinePack = null;
    }

}
