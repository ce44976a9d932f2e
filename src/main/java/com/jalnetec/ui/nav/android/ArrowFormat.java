package com.jalnetec.ui.nav.android;

/**
 * Sizes, in pixels, of the maneuver arrow drawn for a maneuver command; a null or empty
 * command makes it the default format.
 */
public class ArrowFormat {
    public String command;
    private int manArrowPxBefore;
    private int manArrowPxAfter;
    private int manArrowHeadWidth;
    private int manArrowHeadLength;

    /**
     * stemWidth is not kept: the stem is drawn with NavMapConfig's route highlight width.
     */
    public ArrowFormat(String command, int stemWidth, int pxBefore, int pxAfter, int headWidth,
            int headLength) {
        this.command = command;
        this.manArrowPxBefore = pxBefore;
        this.manArrowPxAfter = pxAfter;
        this.manArrowHeadWidth = headWidth;
        this.manArrowHeadLength = headLength;
    }

    public int getManArrowPxBefore() {
        return manArrowPxBefore;
    }

    public int getManArrowPxAfter() {
        return manArrowPxAfter;
    }

    public int getManArrowHeadWidth() {
        return manArrowHeadWidth;
    }

    public int getManArrowHeadLength() {
        return manArrowHeadLength;
    }
}
