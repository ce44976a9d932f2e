/*
 * Turns a sequence of TPS instruction commands into one FormattedTextBlock of styled text pieces.
 * Each append call dispatches on the command name. Style commands (font, color, newline) only
 * change the state held in the fields. Data commands fetch a value from the IDataSource, format
 * it, and add a FormattedText that carries the current color, font and line-break flag. Font and
 * color persist across calls on the same instance, so a style set by one command applies to every
 * later piece until it is changed. Names it does not handle are passed to the InstructionSet, and
 * DataSourceExceptions are logged rather than thrown.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.data.FormattedText;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.StringUtil;

import java.util.Enumeration;

public class TextInstructionState implements IInstructionState {
    /**
     * Collects every piece that append adds. It is created in the constructor, and
     * getFormattedTextBlock returns this same object, so a caller holding it also sees pieces
     * added later.
     */
    private FormattedTextBlock block = null;
    /**
     * Packed RGB value from the last color command; it is 0 until a color command arrives.
     */
    private int color = 0;
    /**
     * True when the next added piece must start a new line. It is set by newline and by multiline
     * addresses, and cleared once a piece uses it.
     */
    private boolean onNextLine = false;
    /**
     * Font size and style from the last font command; both start at 2 until a font command is
     * seen.
     */
    private byte fontSize = 2;
    private byte fontStyle = 2;

    public FormattedTextBlock getFormattedTextBlock() {
        return block;
    }

    public TextInstructionState() {
        block = new FormattedTextBlock();
    }

    /**
     * Handles one command, and only the first branch whose name matches runs. The parentState and
     * isHeader arguments are only forwarded, to recursive calls and to the InstructionSet
     * fallback.
     */
    public void append(TPSElement cmd, IInstructionState parentState,
            boolean isHeader, int maneuverNumber, boolean isMetric,
            IDataSource dataSource, InstructionSet instructionSet) {
        try {
            double value;
            String sredicted;
            String str;
            if (cmd.getName().equals("dist")) {
                // A maneuver number of -1 selects the whole trip's distance instead of a single
                // maneuver's.
                if (maneuverNumber == -1) {
                    value = dataSource.getTripDistanceDataSource();
                } else {
                    value = dataSource
                            .getManeuverDistanceDataSource(maneuverNumber);
                }

                // Formatted with isMetric and Preferences.DEC_LIMIT. Every distance command below
                // makes the same formatDistance call, so all distances render alike.
                block.addFormattedText(new FormattedText(StringUtil
                        .formatDistance(value, true, Preferences.DEC_LIMIT,
                                true, isMetric, true), color, fontSize,
                        fontStyle, onNextLine));
                // Each appended piece uses up a pending line break, so only the first piece after
                // a newline moves to the next line.
                onNextLine = false;

            } else if (cmd.getName().equals("font")) {
                // The single name attribute decides both the size and the style.
                String size = tpsstr.getsafe(cmd, "name");
                fontSize = FormattedText.getFontSize(size);
                fontStyle = FormattedText.getFontStyle(size);

            } else if (cmd.getName().equals("color")) {
                int r = (int) tpsuint.get(cmd, "red");
                int g = (int) tpsuint.get(cmd, "green");
                int b = (int) tpsuint.get(cmd, "blue");
                // Packs the channels as 0xRRGGBB. For example, red 255, green 128 and blue 0 give
                // (255<<16) | (128<<8) | 0 = 16744448, which is 0xFF8000.
                color = (r << 16) | (g << 8) | b;

            } else if (cmd.getName().equals("text")) {
                str = tpsstr.getsafe(cmd, "data");
                // Null or empty data adds nothing and leaves any pending line break for the next
                // piece.
                if (str != null && str.length() > 0) {
                    block.addFormattedText(new FormattedText(str, color,
                            fontSize, fontStyle, onNextLine));
                    onNextLine = false;
                }
            } else if (cmd.getName().equals("cardinal")) {
                sredicted = dataSource
                        .getCardinalDirectionDataSource(maneuverNumber);
                block.addFormattedText(new FormattedText(sredicted, color,
                        fontSize, fontStyle, onNextLine));
                onNextLine = false;

            } else if (cmd.getName().equals("start-name")) {
                Place place = dataSource.getStartLocationDataSource();
                // With no start place, nothing is added and the line-break flag stays as it was.
                if (place != null) {
                    str = place.getName();

                    block.addFormattedText(new FormattedText(str, color,
                            fontSize, fontStyle, onNextLine));
                    onNextLine = false;
                }
            } else if (cmd.getName().equals("start-address")) {
                Place place = dataSource.getStartLocationDataSource();
                if (place != null) {

                    block.addFormattedText(new FormattedText(place
                            .getLocation(), color, fontSize, fontStyle,
                            onNextLine));
                    // A multiline child makes the text after the address start on a new line.
                    // Without it, the flag is cleared as it is after any other piece.
                    if (tpschild.getone(cmd, "multiline") != null) {
                        onNextLine = true;
                    } else {
                        onNextLine = false;
                    }
                }
            } else if (cmd.getName().equals("start-phonenum")) {
                Place place = dataSource.getStartLocationDataSource();
                if (place != null) {
                    // Only the place's first phone number, at index 0, is shown.
                    PhoneNumber pn = place.getPhoneNumber(0);
                    block.addFormattedText(new FormattedText(pn, color,
                            fontSize, fontStyle, onNextLine));
                    onNextLine = false;
                }
            } else if (cmd.getName().equals("destination-name")) {
                Place place = dataSource.getDestinationLocationDataSource();
                if (place != null) {
                    str = place.getName();

                    block.addFormattedText(new FormattedText(str, color,
                            fontSize, fontStyle, onNextLine));
                    onNextLine = false;
                }
            } else if (cmd.getName().equals("destination-address")) {
                Place place = dataSource.getDestinationLocationDataSource();
                if (place != null) {

                    block.addFormattedText(new FormattedText(place
                            .getLocation(), color, fontSize, fontStyle,
                            onNextLine));
                    if (tpschild.getone(cmd, "multiline") != null) {
                        onNextLine = true;
                    } else {
                        onNextLine = false;
                    }
                }
            } else if (cmd.getName().equals("destination-phonenum")) {
                Place place = dataSource.getDestinationLocationDataSource();
                if (place != null) {
                    PhoneNumber pn = place.getPhoneNumber(0);
                    block.addFormattedText(new FormattedText(pn, color,
                            fontSize, fontStyle, onNextLine));
                    onNextLine = false;
                }
            } else if (cmd.getName().equals("oname")) {
                String oName = dataSource
                        .getOriginStreetNameDataSource(maneuverNumber);
                block.addFormattedText(new FormattedText(oName, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;
            } else if (cmd.getName().equals("dname")) {
                String dName = dataSource
                        .getDestinationStreetNameDataSource(maneuverNumber);
                block.addFormattedText(new FormattedText(dName, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;
            } else if (cmd.getName().equals("dname-base")) {
                String dName = dataSource
                        .getDestinationStreetNameBaseDataSource(maneuverNumber);
                block.addFormattedText(new FormattedText(dName, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;

            } else if (cmd.getName().equals("aname")) {
                String aName = dataSource
                        .getAlternateNameDataSource(maneuverNumber);
                block.addFormattedText(new FormattedText(aName, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;
            } else if (cmd.getName().equals("aname-base")) {
                String aName = dataSource
                        .getAlternateNameBaseDataSource(maneuverNumber);
                block.addFormattedText(new FormattedText(aName, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;

            } else if (cmd.getName().equals("tripdist")) {
                value = dataSource.getTripDistanceDataSource();
                str = StringUtil.formatDistance(value, true,
                        Preferences.DEC_LIMIT, true, isMetric, true);
                block.addFormattedText(new FormattedText(str, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;
            } else if (cmd.getName().equals("triptime")) {
                str = StringUtil.formatTime(dataSource.getTripTimeDataSource(),
                        true, false, true, true, true);
                block.addFormattedText(new FormattedText(str, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;

            } else if (cmd.getName().equals("newline")) {
                // A second newline in a row adds a single-space piece on its own line, so
                // consecutive newlines leave a blank line instead of merging into one break. The
                // flag stays true afterward.
                if (onNextLine)
                    block.addFormattedText(new FormattedText(" ", color,
                            fontSize, fontStyle, onNextLine));
                onNextLine = true;
            } else if (cmd.getName().equals("stack-dist")) {
                value = dataSource.getStackDistanceDataSource(maneuverNumber);
                str = StringUtil.formatDistance(value, true,
                        Preferences.DEC_LIMIT, true, isMetric, true);
                block.addFormattedText(new FormattedText(str, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;
            } else if (cmd.getName().equals("ahead-dist")) {
                value = dataSource.getAheadDistanceDataSource(maneuverNumber);
                str = StringUtil.formatDistance(value, true,
                        Preferences.DEC_LIMIT, true, isMetric, true);
                block.addFormattedText(new FormattedText(str, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;

            } else if (cmd.getName().equals("step-number")) {
                int stepNumber = dataSource.getStepDataSource(maneuverNumber);
                // Concatenating with an empty string turns the step number into its decimal text.
                block.addFormattedText(new FormattedText("" + stepNumber, color,
                        fontSize, fontStyle, onNextLine));
                onNextLine = false;
            } else if (cmd.getName().equals("total-steps")) {
                int stepNumber = dataSource
                        .getTotalStepsDataSource(maneuverNumber);
                block.addFormattedText(new FormattedText("" + stepNumber, color,
                        fontSize, fontStyle, onNextLine));
                onNextLine = false;

            } else if (cmd.getName().equals("tripremaindist")) {
                value = dataSource.getTripRemainDistanceDataSource();
                str = StringUtil.formatDistance(value, true,
                        Preferences.DEC_LIMIT, true, isMetric, true);
                block.addFormattedText(new FormattedText(str, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;
            } else if (cmd.getName().equals("tripremaintime")) {
                str = StringUtil.formatTime(
                        dataSource.getTripRemainTimeDataSource(), true, false,
                        true, true, true);
                block.addFormattedText(new FormattedText(str, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;
            } else if (cmd.getName().equals("tripsettings")) {
                block.addFormattedText(new FormattedText(dataSource
                        .getRouteSettingsDataSource(), color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;

            } else if (cmd.getName().equals("if-traffic-delay")) {
                // The children run only when the data source reports a traffic delay. They go
                // through this same method, so they share this block and its style state, and a
                // style set inside the group stays in effect after it.
                if (dataSource.isTrafficDelay()) {
                    Enumeration e = cmd.enumChildren();
                    while (e.hasMoreElements()) {
                        // Each child call catches its own DataSourceException, so one failing
                        // child does not stop its siblings.
                        append((TPSElement) e.nextElement(), parentState,
                                isHeader, maneuverNumber, isMetric, dataSource,
                                instructionSet);
                    }
                }
            } else if (cmd.getName().equals("traffic-delay")) {
                long ttime = dataSource.getTrafficDelayTime();
                // The delay value is multiplied by 60 before formatting, so a value of 5 is passed
                // on as 300.
                str = StringUtil.formatTime(60L * ttime, true, false, true,
                        true, true);
                block.addFormattedText(new FormattedText(str, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;

            } else if (cmd.getName().equals("ferriesremaining")) {
                // Prepends a space to the count, so 2 becomes " 2".
                str = " " + dataSource.getFerriesRemaining();
                block.addFormattedText(new FormattedText(str, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;

            } else if (cmd.getName().equals("speedcameraremaindist")) {
                value = dataSource.getSpeedCameraRemainDistance();
                str = StringUtil.formatDistance(value, true,
                        Preferences.DEC_LIMIT, true, isMetric, true);
                block.addFormattedText(new FormattedText(str, color, fontSize,
                        fontStyle, onNextLine));
                onNextLine = false;

            } else {
                // Any other name goes to the InstructionSet with the same arguments, minus the set
                // itself.
                instructionSet.append(cmd, parentState, isHeader,
                        maneuverNumber, isMetric, dataSource);
            }
        } catch (DataSourceException e) {
            // A failed lookup is logged and only this command is skipped. Pieces added earlier
            // stay in the block. The line-break flag keeps its earlier value, because in every
            // branch the flag is reset only after the add.
            Debug.log(e.getMessage(), 1024L, (byte) 1);
        }
    }
}
