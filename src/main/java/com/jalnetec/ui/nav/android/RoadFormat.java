package com.jalnetec.ui.nav.android;

/**
 * Like the SDK's com.jalnetec.nb.data.RoadFormat, but with DrawingColor colours for the GL
 * renderer: which roads (priorities, type flags) it matches and how wide and in what colours
 * they are drawn.
 */
public class RoadFormat {
    public int priority_min;
    public int priority_max;
    public int types_include;
    public int types_exclude;
    short outline_width;
    DrawingColor outline_color;
    short width;
    DrawingColor color;

    public RoadFormat(int min_priority, int max_priority, int type, int ex_types,
            int o_width, DrawingColor o_color, int i_width, DrawingColor i_color) {
        this.priority_min = min_priority;
        this.priority_max = max_priority;
        this.types_include = type;
        this.types_exclude = ex_types;
        this.outline_width = (short) o_width;
        this.outline_color = o_color;
        this.width = (short) i_width;
        this.color = i_color;
    }

    // matches every road type for all priorities
    public RoadFormat(int o_width, DrawingColor o_color, int i_width, DrawingColor i_color) {
        this(com.jalnetec.nb.data.RoadFormat.PRIORITY_MIN, com.jalnetec.nb.data.RoadFormat.PRIORITY_MAX,
                com.jalnetec.nb.data.RoadFormat.ROAD_TYPE_ALL, com.jalnetec.nb.data.RoadFormat.ROAD_TYPE_NONE,
                o_width, o_color, i_width, i_color);
    }

    public DrawingColor getColor() {
        return this.color;
    }

    public DrawingColor getOutlineColor() {
        return this.outline_color;
    }

    public short getOutlineWidth() {
        return this.outline_width;
    }

    public short getWidth() {
        return this.width;
    }
}
