package com.jalnetec.nb.data;

/**
 * Specifies formatting information for an individual road type, such as
 * priority level, road type (bridge, ferry, etc.), and formatting information.
 */
public class RoadFormat {
    /**
     * Road type constants.
     */
    public final static int ROAD_TYPE_NONE = 0;

    /**
     * The types are single-bit flags and combine with bitwise OR. For example, RAMP | BRIDGE = 32
     * | 64 = 96.
     */
    public final static int ROAD_TYPE_LIMITED_ACCESS = 1;
    public final static int ROAD_TYPE_ARTERIAL = 2;
    public final static int ROAD_TYPE_LOCAL = 4;
    public final static int ROAD_TYPE_TERMINAL = 8;
    public final static int ROAD_TYPE_ROTARY = 16;
    public final static int ROAD_TYPE_RAMP = 32;
    public final static int ROAD_TYPE_BRIDGE = 64;
    public final static int ROAD_TYPE_TUNNEL = 128;
    public final static int ROAD_TYPE_SKYWAY = 256;
    public final static int ROAD_TYPE_FERRY = 512;
    public final static int ROAD_TYPE_UNPAVED = 1024;

    /**
     * -1 has every bit set, so it includes every type flag. NONE (0) has no bits set.
     */
    public final static int ROAD_TYPE_ALL = -1;

    /**
     * Priority 1 is for the largest, most important roads and 7 for small local roads.
     */
    public final static int PRIORITY_MIN = 1;
    public final static int PRIORITY_MAX = 7;

    /**
     * These fields are public and unchecked. priority_min may exceed priority_max, and include and
     * exclude may overlap.
     */
    public int priority_min;
    public int priority_max;
    public int types_include;
    public int types_exclude;
    short outline_width;
    int outline_color;
    short width;
    int color;

    /**
     * Construct a road format object with the given values.
     * 
     * @param min_priority
     *            The smallest priority value to match with this category.
     *            Priorities start at 1 with the largest, most important roads.
     * @param max_priority
     *            The largest priority value to match with this category.
     *            Priorities range up to 7 for small, local roads.
     * @param type
     *            An integer indicating the road types to match.
     * @param ex_types an integer indicating the road types that should be
     *            excluded from this category.
     * @param o_width
     *            The width in pixels of the road outline
     * @param o_color
     *            The packed color of the road outline.
     * @param i_width
     *            The width in pixels of the inner, core portion of the road.
     * @param i_color
     *            The packed color of the inner portion of the road.
     */
    public RoadFormat(int min_priority, int max_priority, int type,
            int ex_types, int o_width, int o_color, int i_width, int i_color) {
        this.priority_min = min_priority;
        this.priority_max = max_priority;
        this.types_include = type;
        this.types_exclude = ex_types;
        // The cast to short keeps only the low 16 bits. A width of 32768 becomes -32768.
        this.outline_width = (short) o_width;
        // Colors are kept as the packed 32-bit value given, with no conversion.
        this.outline_color = o_color;
        this.width = (short) i_width;
        this.color = i_color;
    }

    /**
     * Construct a single road format object. This format will match all road
     * types for all priorities (1,7).
     * 
     * @param o_width
     *            The width in pixels of the road outline.
     * @param o_color
     *            The packed color of the road outline.
     * @param i_width
     *            The width in pixels of the inner, core portion of the road.
     * @param i_color
     *            The packed color of the inner portion of the road.
     */
    public RoadFormat(int o_width, int o_color, int i_width, int i_color) {
        // The defaults are priorities 1 through 7, every road type, and nothing excluded.
        this(PRIORITY_MIN, PRIORITY_MAX, ROAD_TYPE_ALL, ROAD_TYPE_NONE,
                o_width, o_color, i_width, i_color);
    }

    /**
     * Retrieve the inner color for this road format object.
     * 
     * @return A packed color, as a 32-bit integer, with the fill color for this
     *         road.
     */
    public int getColor() {
        return this.color;
    }

    /**
     * Retrieve the outline color for this road format object.
     * 
     * @return A packed color, as a 32-bit integer, with the outline color for
     *         this road.
     */
    public int getOutlineColor() {
        return this.outline_color;
    }

    /**
     * Retrieve the outline width for this road format object.
     * 
     * @return Width of the road outline, in pixels.
     */
    public short getOutlineWidth() {
        return this.outline_width;
    }

    /**
     * Retrieve the width of the inner portion of the road for this road
     * format object.
     * 
     * @return Width of the inner portion of this road, in pixels.
     */
    public short getWidth() {
        return this.width;
    }
}
