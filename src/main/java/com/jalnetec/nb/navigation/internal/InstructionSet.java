/*
 * Selects and renders navigation guidance from a loaded configuration tree. For a maneuver index
 * it reads the position, turn code and stack code from an IDataSource, picks a named section of
 * the tree, finds the best-matching instruction element in it, and walks that element's children
 * into a state object that collects audio file names or formatted text, or it returns an image id.
 * load must run before any lookup, because findSection and the sound-table lookups read the stored
 * root element. append evaluates conditional elements against the data source and sends the
 * children that pass back through appendChildren. Missing sections, unmatched instructions and
 * failed data-source reads mostly end in null results, false conditions or skipped children rather
 * than exceptions.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.nb.data.Place;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds one configuration root. The public entry points getAudioData, getTrafficAudioData,
 * getImageData and getTextData each start from a maneuver index and share the same findSection and
 * findInstruction lookup.
 */
public class InstructionSet {
    /**
     * Position codes compared against getNavManeuverPosDataSource results. navPosToByteArray turns
     * each code into the text that pos attributes are matched against, except -1 and 10, which
     * give null.
     */
    public static final short MANEUVER_NO_POS = -1;
    public static final short MANEUVER_CONTINUE_POS = 0;
    public static final short MANEUVER_SHOW_TURN_POS = 1;
    public static final short MANEUVER_PREPARE_POS = 2;
    public static final short MANEUVER_TURN_POS = 3;
    public static final short MANEUVER_PAST_POS = 4;
    public static final short MANEUVER_RECALC_POS = 5;
    public static final short MANEUVER_SOFT_RECALC_POS = 6;
    public static final short MANEUVER_RECALC_CONFIRM_POS = 7;
    public static final short MANEUVER_RECALC_TRAFFIC_POS = 8;
    public static final short MANEUVER_TRAFFIC_CONGESTION_POS = 9;
    public static final short MANEUVER_TRAFFIC_IN_CONGESTION_POS = 10;
    public static final short MANEUVER_TRAFFIC_INCIDENT_POS = 11;
    public static final short MANEUVER_TRAFFIC_ALERT_POS = 12;
    public static final short MANEUVER_TRAFFIC_DELAY_POS = 13;
    public static final short MANEUVER_CALC_POS = 14;
    /**
     * Root element set by load and cleared by cleanUp. findSection and the turn-sounds and
     * transition-sounds lookups dereference it, so calling them before load or after cleanUp
     * throws NullPointerException.
     */
    private TPSElement config = null;
    private String lastTurnImageId;
    private String lastTurnImageSmallId;

    /**
     * After this, any lookup that reaches findSection or the sound tables fails until load runs
     * again; getImageData turns that failure into a logged null.
     */
    public void cleanUp() {
        config = null;
    }

    /**
     * Keeps the wrapper's native object as the root, replacing any earlier one. The cast throws
     * ClassCastException if the native object is not a TPSElement.
     */
    public void load(IConfigData element) {
        if (element == null)
            throw new IllegalArgumentException("element is null");
        config = (TPSElement) element.getNative();
    }

    /**
     * Precomputed byte forms of the position names, built with the platform default charset.
     * navPosToByteArray hands out these shared arrays instead of allocating new ones per lookup.
     */
    private static final byte[] continuePosBytes = "continue".getBytes();
    private static final byte[] showTurnPosBytes = "show-turn".getBytes();
    private static final byte[] preparePosBytes = "prepare".getBytes();
    private static final byte[] turnPosBytes = "turn".getBytes();
    private static final byte[] pastTurnPosBytes = "past-turn".getBytes();
    private static final byte[] recalcPosBytes = "recalc".getBytes();
    private static final byte[] softRecalcPosBytes = "soft-recalc".getBytes();
    private static final byte[] recalcConfirmPosBytes = "recalc-confirm".getBytes();
    private static final byte[] recalcTrafficPosBytes = "recalc-traffic".getBytes();
    private static final byte[] trafficCongestopmPosBytes = "traffic-congestion".getBytes();
    private static final byte[] trafficIncidentPosBytes = "traffic-incident".getBytes();
    private static final byte[] trafficAlertPosBytes = "traffic-alert".getBytes();
    private static final byte[] trafficDelayBytes = "traffic-delay".getBytes();
    private static final byte[] calcBytes = "calc".getBytes();

    /**
     * Returns the maneuver's turn code as bytes, or null in the positions excluded below, so
     * instruction and sound matching sees no turn code while recalculating, calculating or showing
     * a traffic alert or delay. A failed position read leaves npos at -1, which is not excluded,
     * so the turn code is still fetched; a failed turn-code read also yields null.
     */
    private byte[] getTurnCode(IDataSource dataSource, int navManIndex) {
        byte[] turnCode = null;
        int npos = -1;

        try {
            npos = dataSource.getNavManeuverPosDataSource(navManIndex);
        } catch (DataSourceException ignoreExcption) {
        }

        // For example, position 5 (recalc) or 13 (traffic delay) skips the fetch, while 9 (traffic
        // congestion) and 11 (traffic incident) still fetch the turn code.
        if (!(npos == InstructionSet.MANEUVER_RECALC_POS ||
                npos == InstructionSet.MANEUVER_SOFT_RECALC_POS ||
                npos == InstructionSet.MANEUVER_RECALC_CONFIRM_POS ||
                npos == InstructionSet.MANEUVER_CALC_POS ||
                npos == InstructionSet.MANEUVER_TRAFFIC_ALERT_POS ||
                npos == InstructionSet.MANEUVER_TRAFFIC_DELAY_POS ||
                npos == InstructionSet.MANEUVER_RECALC_TRAFFIC_POS)) {
            try {
                turnCode = dataSource.getTurnCodeDataSource(navManIndex).getBytes();
            } catch (DataSourceException ignoreExcption) {
            }
        } else {
            turnCode = null;
        }

        return turnCode;
    }

    /**
     * Same position rule as getTurnCode, applied to the stack code. if-stack, if-not-stack, stack
     * sounds and the stacknext patterns therefore see no stack code in recalc, calc, traffic alert
     * and traffic delay positions.
     */
    private byte[] getStackCode(IDataSource dataSource, int navManIndex) {
        byte[] stackCode = null;
        int npos = -1;

        try {
            npos = dataSource.getNavManeuverPosDataSource(navManIndex);
        } catch (DataSourceException ignoreExcption) {
        }

        if (!(npos == InstructionSet.MANEUVER_RECALC_POS ||
                npos == InstructionSet.MANEUVER_SOFT_RECALC_POS ||
                npos == InstructionSet.MANEUVER_RECALC_CONFIRM_POS ||
                npos == InstructionSet.MANEUVER_CALC_POS ||
                npos == InstructionSet.MANEUVER_TRAFFIC_ALERT_POS ||
                npos == InstructionSet.MANEUVER_TRAFFIC_DELAY_POS ||
                npos == InstructionSet.MANEUVER_RECALC_TRAFFIC_POS)) {
            try {
                stackCode = dataSource.getStackCodeDataSource(navManIndex).getBytes();
            } catch (DataSourceException ignoreExcption) {
            }
        } else {
            stackCode = null;
        }

        return stackCode;
    }

    /**
     * Unlike the code getters, this turns a missing position (-1 from the source, or a failed
     * read) into 0, MANEUVER_CONTINUE_POS, so instruction lookup then matches pos patterns against
     * continue.
     */
    private int getPos(IDataSource dataSource, int maneuverIndex) {
        int pos = -1;

        try {
            pos = dataSource.getNavManeuverPosDataSource(maneuverIndex);
        } catch (DataSourceException ignoreExpcetion) {
        }

        if (pos == -1)
            pos = 0;
        return pos;
    }

    /**
     * Handles one template element by its name. Conditional names test the data source and render
     * the element's children only when the test passes. next renders them against the following
     * maneuver index. The sound names look up a matching definition in the root's sound tables.
     * Names not listed here produce nothing in this method.
     */
    public void append(
            TPSElement element, IInstructionState state,
            boolean in_lookahead, int navManIndex, boolean metric,
            IDataSource dataSource) {
        // Only DataSourceException from the direct data-source calls below is caught; it ends
        // processing of this element, and the failure is logged.
        try {
            if (element.getName().equals("if"))
                appendIf(element, state, in_lookahead, navManIndex, metric,
                        dataSource);
            else if (element.getName().equals("if-start-name")) {
                // The checks run left to right, so getName is never called on a null place; a
                // start place with a null or empty name renders nothing.
                Place startLocation = dataSource.getStartLocationDataSource();
                if (startLocation != null
                        && startLocation.getName() != null
                        && startLocation.getName().length() > 0)
                    appendChildren(element, state, in_lookahead, navManIndex, metric,
                            dataSource);
            } else if (element.getName().equals("if-start-phonenum")) {
                Place startLocation = dataSource.getStartLocationDataSource();
                // Only the first phone number is tested: a place whose first number is empty
                // renders nothing even if later numbers are filled.
                if (startLocation != null
                        && startLocation.getPhoneNumberCount() > 0
                        && startLocation.getPhoneNumber(0).getNumber().length() > 0)
                    appendChildren(element, state, in_lookahead, navManIndex, metric,
                            dataSource);
            } else if (element.getName().equals("if-destination-name")) {
                Place destinationLocation = dataSource.getDestinationLocationDataSource();
                if (destinationLocation != null
                        && destinationLocation.getName() != null
                        && destinationLocation.getName().length() > 0)
                    appendChildren(element, state, in_lookahead, navManIndex, metric,
                            dataSource);
            } else if (element.getName().equals("if-destination-phonenum")) {
                Place destinationLocation = dataSource.getDestinationLocationDataSource();
                if (destinationLocation != null
                        && destinationLocation.getPhoneNumberCount() > 0
                        && destinationLocation.getPhoneNumber(0).getNumber().length() > 0)
                    appendChildren(element, state, in_lookahead, navManIndex, metric,
                            dataSource);
            } else if (element.getName().equals("if-oname")) {
                // Each street-name test reads the current maneuver's value and renders children
                // only for a non-null, non-empty string; a failing read throws to the outer catch.
                String name = dataSource.getOriginStreetNameDataSource(navManIndex);
                if (name != null && name.length() > 0)
                    appendChildren(element, state, in_lookahead, navManIndex, metric,
                            dataSource);
            } else if (element.getName().equals("if-dname")) {
                String name = dataSource.getDestinationStreetNameDataSource(navManIndex);
                if (name != null && name.length() > 0)
                    appendChildren(element, state, in_lookahead, navManIndex, metric,
                            dataSource);
            } else if (element.getName().equals("if-dname-base")) {
                String name = dataSource.getDestinationStreetNameBaseDataSource(navManIndex);
                if (name != null && name.length() > 0)
                    appendChildren(element, state, in_lookahead, navManIndex, metric,
                            dataSource);
            } else if (element.getName().equals("if-aname")) {
                String name = dataSource.getAlternateNameDataSource(navManIndex);
                if (name != null && name.length() > 0)
                    appendChildren(element, state, in_lookahead, navManIndex, metric,
                            dataSource);
            } else if (element.getName().equals("if-aname-base")) {
                String name = dataSource.getAlternateNameBaseDataSource(navManIndex);
                if (name != null && name.length() > 0)
                    appendChildren(element, state, in_lookahead, navManIndex, metric,
                            dataSource);
            } else if (element.getName().equals("next"))
                appendChildren(element, state, in_lookahead, navManIndex + 1,
                        metric, dataSource);
            else if (element.getName().equals("if-equal")) {
                // Both equality forms delegate to isEqual, which reads attributes s1 and s2 of
                // this element.
                appendIfEqual(element, state, in_lookahead, navManIndex, metric,
                        dataSource);
            } else if (element.getName().equals("if-not-equal")) {
                appendIfNotEqual(element, state, in_lookahead, navManIndex, metric, dataSource);
            } else if (element.getName().equals("if-stack")) {
                // Since getStackCode returns null in recalc-type positions, if-stack renders
                // nothing there and if-not-stack renders its children.
                byte[] scode = getStackCode(dataSource, navManIndex);
                if (scode != null && scode.length > 0)
                    appendChildren(element, state, in_lookahead,
                            navManIndex, metric, dataSource);
            } else if (element.getName().equals("if-not-stack")) {
                byte[] scode = getStackCode(dataSource, navManIndex);
                if (scode == null || scode.length == 0)
                    appendChildren(element, state, in_lookahead,
                            navManIndex, metric, dataSource);
            } else if (element.getName().equals("turn-sound")) {
                // Set when the nearest enclosing section is the traffic section; this switches the
                // code that turn-sound definitions are matched against.
                boolean bTraffic = false;
                {
                    // check if we are from "traffic" section
                    TPSElement par = (TPSElement) element.getParent();

                    // Only the nearest section ancestor counts: the loop stops at the first
                    // section it meets, whatever its name.
                    while (par != null) {
                        if (par.getName().equals("section")) {
                            if (tpsstr.get(par, "name").equals("traffic"))
                                bTraffic = true;
                            break;
                        }

                        par = (TPSElement) par.getParent();
                    }
                }

                // This read is not guarded, so a failure here skips the whole sound and goes to
                // the outer catch.
                int navPos = dataSource.getNavManeuverPosDataSource(navManIndex);
                byte[] tcode = getTurnCode(dataSource, navManIndex);

                // Inside the traffic section the traffic turn code replaces the maneuver's, even
                // in positions where getTurnCode returned null.
                if (bTraffic)
                    tcode = dataSource.getTrafficTurnCodeDataSource().getBytes();

                // Nothing plays without a non-empty code and a known position.
                if ((tcode != null) && (tcode.length > 0) && (navPos != -1)) {
                    byte[] pos = (byte[])
                            tpsstr.getSafeAttribute(element, "pos");
                    // An explicit pos attribute on the element overrides the maneuver's own
                    // position; for example pos="prepare" selects prepare sounds while the
                    // maneuver is at turn.
                    if (pos.length == 0)
                        pos = navPosToByteArray(navPos);

                    // locate "turn-sounds" element
                    TPSElement soundElement =
                            tpschild.getone(config, "turn-sounds");
                    // Without a turn-sounds table in the root, the method returns at once and
                    // nothing is appended.
                    if (soundElement == null)
                        return;

                    // traverse turn-sounds
                    Enumeration enumer = soundElement.enumChildren();
                    // Definitions are tried in document order, so an earlier, broader definition
                    // shadows a later, more specific one.
                    while (enumer.hasMoreElements()) {
                        TPSElement child = (TPSElement) enumer.nextElement();

                        byte[] posAttr, turnAttr;
                        posAttr = (byte[]) tpsstr.getSafeAttribute(child, "pos");
                        turnAttr = (byte[]) tpsstr.getSafeAttribute(child, "turn");

                        // An empty pos or turn attribute is passed as a null pattern. A zero
                        // result from matchSimplePattern counts as no match; the first definition
                        // where both patterns match renders its children, and the break ends the
                        // scan.
                        if (child.getName().equals("define-turn-sound"))
                            if (StringUtil.matchSimplePattern(
                                    posAttr.length > 0 ? posAttr : null, pos) != 0)
                                if (StringUtil.matchSimplePattern(
                                        turnAttr.length > 0 ? turnAttr : null, tcode) != 0) {
                                    // matched - append content
                                    appendChildren(child, state, in_lookahead,
                                            navManIndex, metric, dataSource);
                                    break;
                                }
                    }
                }
            } else if (element.getName().equals("stack-sound")) {
                // Uses the same turn-sounds table and matching as turn-sound, but the definitions'
                // turn attribute is compared with the stack code, and there is no traffic-section
                // substitution.
                int navPos = dataSource.getNavManeuverPosDataSource(navManIndex);
                byte[] scode = getStackCode(dataSource, navManIndex);

                if ((scode != null) && (scode.length > 0) && (navPos != -1)) {
                    byte[] pos = (byte[])
                            tpsstr.getSafeAttribute(element, "pos");
                    if ((pos == null) || (pos.length == 0))
                        pos = navPosToByteArray(navPos);

                    // locate "turn-sounds" element
                    TPSElement soundElement =
                            tpschild.getone(config, "turn-sounds");
                    if (soundElement == null)
                        return;

                    // traverse turn-sounds
                    Enumeration enumer = soundElement.enumChildren();
                    while (enumer.hasMoreElements()) {
                        TPSElement child = (TPSElement) enumer.nextElement();

                        byte[] posAttr, turnAttr;
                        posAttr = (byte[]) tpsstr.getSafeAttribute(child, "pos");
                        turnAttr = (byte[]) tpsstr.getSafeAttribute(child, "turn");

                        if (child.getName().equals("define-turn-sound"))
                            if (StringUtil.matchSimplePattern(
                                    posAttr.length > 0 ? posAttr : null, pos) != 0)
                                if (StringUtil.matchSimplePattern(
                                        turnAttr.length > 0 ? turnAttr : null, scode) != 0) {
                                    // matched - append content
                                    appendChildren(child, state, in_lookahead,
                                            navManIndex, metric, dataSource);
                                    break;
                                }
                    }
                }
            } else if (element.getName().equals("transition-sound")) {
                // Like turn-sound, but it searches the transition-sounds table for
                // define-transition-sound children and has no traffic-section substitution.
                int navPos = dataSource.getNavManeuverPosDataSource(navManIndex);
                byte[] tcode = getTurnCode(dataSource, navManIndex);

                if ((tcode != null) && (tcode.length > 0) && (navPos != -1)) {
                    byte[] pos = (byte[])
                            tpsstr.getSafeAttribute(element, "pos");
                    if ((pos == null) || (pos.length == 0))
                        pos = navPosToByteArray(navPos);

                    // locate "transition-sounds" element
                    TPSElement soundElement =
                            tpschild.getone(config, "transition-sounds");
                    if (soundElement == null)
                        return;

                    // traverse transition-sounds
                    Enumeration enumer = soundElement.enumChildren();
                    while (enumer.hasMoreElements()) {
                        TPSElement child = (TPSElement) enumer.nextElement();

                        byte[] posAttr, turnAttr;
                        posAttr = (byte[]) tpsstr.getSafeAttribute(child, "pos");
                        turnAttr = (byte[]) tpsstr.getSafeAttribute(child, "turn");

                        if (child.getName().equals("define-transition-sound"))
                            if (StringUtil.matchSimplePattern(
                                    posAttr.length > 0 ? posAttr : null, pos) != 0)
                                if (StringUtil.matchSimplePattern(
                                        turnAttr.length > 0 ? turnAttr : null, tcode) != 0) {
                                    // matched - append content
                                    appendChildren(child, state, in_lookahead,
                                            navManIndex, metric, dataSource);
                                    break;
                                }
                    }
                }
            } else if (element.getName().equals("stack-transition-sound")) {
                // Transition table matched against the stack code: the stack counterpart of
                // transition-sound.
                int navPos = dataSource.getNavManeuverPosDataSource(navManIndex);
                byte[] scode = getStackCode(dataSource, navManIndex);

                if ((scode != null) && (scode.length > 0) && (navPos != -1)) {
                    byte[] pos = (byte[])
                            tpsstr.getSafeAttribute(element, "pos");
                    if ((pos == null) || (pos.length == 0))
                        pos = navPosToByteArray(navPos);

                    // locate "transition-sounds" element
                    TPSElement soundElement =
                            tpschild.getone(config, "transition-sounds");
                    if (soundElement == null)
                        return;

                    // traverse transition-sounds
                    Enumeration enumer = soundElement.enumChildren();
                    while (enumer.hasMoreElements()) {
                        TPSElement child = (TPSElement) enumer.nextElement();

                        byte[] posAttr, turnAttr;
                        posAttr = (byte[]) tpsstr.getSafeAttribute(child, "pos");
                        turnAttr = (byte[]) tpsstr.getSafeAttribute(child, "turn");

                        if (child.getName().equals("define-transition-sound"))
                            if (StringUtil.matchSimplePattern(
                                    posAttr.length > 0 ? posAttr : null, pos) != 0)
                                if (StringUtil.matchSimplePattern(
                                        turnAttr.length > 0 ? turnAttr : null, scode) != 0) {
                                    // matched - append content
                                    appendChildren(child, state, in_lookahead,
                                            navManIndex, metric, dataSource);
                                    break;
                                }
                    }
                }
            } else if (element.getName().equals("if-unnamed")) {
                // These flag reads can throw DataSourceException to the outer catch, in which case
                // neither the positive nor the negative form renders.
                if (dataSource.getUnnamedDataSource(navManIndex))
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-not-unnamed")) {
                if (!dataSource.getUnnamedDataSource(navManIndex))
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-toward-name")) {
                if (dataSource.getTowardDataSource(navManIndex))
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-not-toward-name")) {
                if (!dataSource.getTowardDataSource(navManIndex))
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-next-named")) {
                // getNextNamed returns -1 only when a read fails during its scan, so this pair
                // separates finding a named maneuver from running out of readable maneuvers.
                int nman_nextnamed = getNextNamed(dataSource, navManIndex);
                if (nman_nextnamed != -1)
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-not-next-named")) {
                int nman_nextnamed = getNextNamed(dataSource, navManIndex);
                if (nman_nextnamed == -1)
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("next-named")) {
                // Children render against the found index, so names and codes inside come from
                // that maneuver. For example, from index 2 with 2 unnamed and 3 named, they use
                // index 3; if 2 is itself named, they use 2.
                int nman_nextnamed = getNextNamed(dataSource, navManIndex);
                if (nman_nextnamed != -1)
                    appendChildren(element, state, in_lookahead, nman_nextnamed,
                            metric, dataSource);
            } else if (element.getName().equals("if-lookahead")) {
                // The lookahead flag is passed to children unchanged; only the caller of the entry
                // points decides it.
                if (in_lookahead)
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-not-lookahead")) {
                if (!in_lookahead)
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-next-named-dist-lt-max")) {
                // The distance summed up to and including the next named maneuver must be at most
                // maxdist. A failed distance read for the current maneuver goes to the outer
                // catch.
                double nextNamedDist = getNextNamedDist(dataSource, navManIndex);
                double maxDist = dataSource.getMaxDistanceDataSource();
                if (nextNamedDist <= maxDist)
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-navigating")) {
                // Route-wide flags: these do not depend on the maneuver index.
                boolean bNavigating = dataSource.getNavigatingDataSource();
                if (bNavigating)
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-not-navigating")) {
                boolean bNavigating = dataSource.getNavigatingDataSource();
                if (!bNavigating)
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-ferry-on-route")) {
                if (dataSource.isFerryOnRoute())
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            } else if (element.getName().equals("if-show-speed-camera")) {
                if (dataSource.showSpeedCamera())
                    appendChildren(element, state, in_lookahead, navManIndex,
                            metric, dataSource);
            }
        } // try
        catch (DataSourceException e) {
            // The failure is logged and not rethrown, so the caller's rendering pass keeps going.
            Debug.log(e.getMessage(), 1024L, (byte) 2);
        }
    }

    /**
     * Children render only if all three patterns match: turn against this maneuver's turn code,
     * stacknext against its stack code, and next against the following maneuver's turn code. The
     * checks short-circuit in that order, and an empty attribute is passed as a null pattern.
     */
    protected void appendIf(TPSElement element, IInstructionState state,
                            boolean in_lookahead, int navManIndex, boolean metric,
                            IDataSource dataSource) {
        byte[] turnCode = getTurnCode(dataSource, navManIndex);
        byte[] stackCode = getStackCode(dataSource, navManIndex);
        byte[] nextTurnCode = getTurnCode(dataSource, navManIndex == -3 ? 0 : navManIndex + 1); // maneuver -3 takes the turn code of maneuver 0

        byte[] tpsTurn = (byte[]) tpsstr.getSafeAttribute(element, "turn");
        byte[] tpsStackNext = (byte[]) tpsstr.getSafeAttribute(element, "stacknext");
        byte[] tpsNextTurn = (byte[]) tpsstr.getSafeAttribute(element, "next");

        boolean conditionsMet = true;

        conditionsMet = StringUtil.matchSimplePattern(
                tpsTurn.length > 0 ? tpsTurn : null, turnCode) != 0;

        if (conditionsMet)
            conditionsMet = StringUtil.matchSimplePattern(
                    tpsStackNext.length > 0 ? tpsStackNext : null,
                    stackCode) != 0;

        if (conditionsMet)
            conditionsMet = StringUtil.matchSimplePattern(
                    tpsNextTurn.length > 0 ? tpsNextTurn : null,
                    nextTurnCode) != 0;

        if (conditionsMet)
            appendChildren(element, state, in_lookahead, navManIndex, metric,
                    dataSource);
    }

    /**
     * Renders children when isEqual reports the two named values equal.
     */
    protected void appendIfEqual(TPSElement element, IInstructionState state,
                                 boolean in_lookahead, int navManIndex, boolean metric,
                                 IDataSource dataSource) {
        if (isEqual(element, navManIndex, dataSource))
            appendChildren(element, state, in_lookahead, navManIndex, metric,
                    dataSource);
    }

    /**
     * Because isEqual returns false for unknown names and failed reads, this form also renders its
     * children when the comparison could not be made.
     */
    protected void appendIfNotEqual(TPSElement element, IInstructionState state,
                                    boolean in_lookahead, int navManIndex, boolean metric,
                                    IDataSource dataSource) {
        if (!isEqual(element, navManIndex, dataSource))
            appendChildren(element, state, in_lookahead, navManIndex, metric,
                    dataSource);
    }

    /**
     * The s1 name chooses the value type, and s2 is read with the getter for that same type. s2
     * may therefore name any value of the type, including ones s1 cannot, as in s1=dist,
     * s2=maxdist. A type mismatch, an unknown name or a failed read gives false, and s1 names
     * outside these lists, such as step or aheaddist, always give false.
     */
    protected boolean isEqual(TPSElement element, int navManIndex,
                              IDataSource dataSource) {
        boolean bIsEqual = false;

        String s1 = tpsstr.get(element, "s1");
        String s2 = tpsstr.get(element, "s2");

        if (s1.equals("dist") || s1.equals("mdist") || s1.equals("tripdist"))
            bIsEqual = isEqualDouble(element, navManIndex, s1, s2, dataSource);
        else if (s1.equals("triptime") || s1.equals("navpos"))
            bIsEqual = isEqualInt(element, navManIndex, s1, s2, dataSource);
        else if (s1.equals("cardinal") || s1.equals("oname") ||
                s1.equals("dname") || s1.equals("aname") ||
                s1.equals("tcode") || s1.equals("scode"))
            bIsEqual = isEqualString(element, navManIndex, s1, s2, dataSource);
        else if (s1.equals("start") || s1.equals("destination"))
            bIsEqual = isEqualLocation(element, navManIndex, s1, s2, dataSource);
        else if (s1.equals("unnamed"))
            bIsEqual = isEqualBoolean(element, navManIndex, s1, s2, dataSource);

        return bIsEqual;
    }

    /**
     * Only unnamed can arrive as s1 from isEqual, but navigating is accepted as s2; any other name
     * throws, which makes the comparison false.
     */
    protected boolean getBooleanValue(IDataSource dataSource, String name, int navManIndex)
            throws DataSourceException {
        boolean value;
        if (name.equals("unnamed")) {
            value = dataSource.getUnnamedDataSource(navManIndex);
        } else if (name.equals("navigating")) {
            value = dataSource.getNavigatingDataSource();
        }
        else
            throw new DataSourceException("invalid name");

        return value;
    }

    /**
     * For example, s1=unnamed and s2=navigating is true when both flags have the same value, and
     * false if either read fails.
     */
    protected boolean isEqualBoolean(TPSElement element, int navManIndex, String s1,
                                     String s2, IDataSource dataSource) {
        boolean bIsEqual = false;
        try {
            boolean bs1 = getBooleanValue(dataSource, s1, navManIndex);
            boolean bs2 = getBooleanValue(dataSource, s2, navManIndex);
            bIsEqual = bs1 == bs2;
        } catch (DataSourceException dse) {
        }

        return bIsEqual;
    }

    /**
     * Maps a name to a distance or trip value from the data source; an unknown name throws, which
     * the isEqual helpers turn into false.
     */
    protected double getDoubleValue(IDataSource dataSource, String name,
                                    int navManIndex) throws DataSourceException {
        double value;

        if (name.equals("dist"))
            value = dataSource.getDistanceDataSource(navManIndex);
        else if (name.equals("mdist"))
            value = dataSource.getManeuverDistanceDataSource(navManIndex);
        else if (name.equals("maxdist"))
            value = dataSource.getMaxDistanceDataSource();
        else if (name.equals("aheaddist"))
            value = dataSource.getAheadDistanceDataSource(navManIndex);
        else if (name.equals("tripdist"))
            value = dataSource.getTripDistanceDataSource();
        else if (name.equals("tripremaindist"))
            value = dataSource.getTripRemainDistanceDataSource();
        else if (name.equals("stackdist"))
            value = dataSource.getStackDistanceDataSource(navManIndex);
        else
            throw new DataSourceException("invalid name");

        return value;
    }

    /**
     * Exact numeric equality with no tolerance: 99.999 and 100.0 are unequal, and NaN equals
     * nothing.
     */
    protected boolean isEqualDouble(TPSElement element, int navManIndex, String s1,
                                    String s2, IDataSource dataSource) {
        boolean bIsEqual = false;
        try {
            double ds1 = getDoubleValue(dataSource, s1, navManIndex);
            double ds2 = getDoubleValue(dataSource, s2, navManIndex);
            bIsEqual = ds1 == ds2;
        } catch (DataSourceException dse) {
        }

        return bIsEqual;
    }

    /**
     * navpos is the int position code widened to long, so it can be compared with step or
     * totalsteps on the same scale.
     */
    protected long getLongValue(IDataSource dataSource, String name, int navManIndex)
            throws DataSourceException {
        long value;

        if (name.equals("triptime"))
            value = dataSource.getTripTimeDataSource();
        else if (name.equals("navpos"))
            value = dataSource.getNavManeuverPosDataSource(navManIndex);
        else if (name.equals("step"))
            value = dataSource.getStepDataSource(navManIndex);
        else if (name.equals("totalsteps"))
            value = dataSource.getTotalStepsDataSource(navManIndex);
        else if (name.equals("tripremaintime"))
            value = dataSource.getTripRemainTimeDataSource();

        else
            throw new DataSourceException("invalid name");

        return value;
    }

    /**
     * For example, s1=navpos, s2=step is true only when the position code and the step number are
     * the same integer.
     */
    protected boolean isEqualInt(TPSElement element, int navManIndex, String s1,
                                 String s2, IDataSource dataSource) {
        boolean bIsEqual = false;
        try {
            long is1 = getLongValue(dataSource, s1, navManIndex);
            long is2 = getLongValue(dataSource, s2, navManIndex);
            bIsEqual = is1 == is2;
        } catch (DataSourceException dse) {
        }

        return bIsEqual;
    }

    /**
     * Each name is resolved independently, and a name other than start or destination leaves its
     * place null. Two nulls count as equal, exactly one null as unequal, and otherwise
     * Place.equals decides; a failed read gives false.
     */
    protected boolean isEqualLocation(TPSElement element, int navManIndex,
                                      String s1, String s2, IDataSource dataSource) {
        boolean bIsEqual = false;
        try {
            Place location1 = null;
            Place location2 = null;
            if (s1.equals("start"))
                location1 = dataSource.getStartLocationDataSource();
            else if (s1.equals("destination"))
                location1 = dataSource.getDestinationLocationDataSource();

            if (s2.equals("start"))
                location2 = dataSource.getStartLocationDataSource();
            else if (s2.equals("destination"))
                location2 = dataSource.getDestinationLocationDataSource();

            if (location1 == null && location2 == null)
                bIsEqual = true;
            else if (location1 != null && location2 != null)
                bIsEqual = location1.equals(location2);

        } catch (DataSourceException dse) {
        }

        return bIsEqual;
    }

    /**
     * tcode and scode here read the raw codes from the data source, without the position-based
     * suppression that getTurnCode and getStackCode apply.
     */
    protected String getStringValue(IDataSource dataSource, String name, int navManIndex)
            throws DataSourceException {
        String value;
        if (name.equals("cardinal"))
            value = dataSource.getCardinalDirectionDataSource(navManIndex);
        else if (name.equals("oname"))
            value = dataSource.getOriginStreetNameDataSource(navManIndex);
        else if (name.equals("dname"))
            value = dataSource.getDestinationStreetNameDataSource(navManIndex);
        else if (name.equals("dname-base"))
            value = dataSource.getDestinationStreetNameBaseDataSource(navManIndex);
        else if (name.equals("aname"))
            value = dataSource.getAlternateNameDataSource(navManIndex);
        else if (name.equals("aname-base"))
            value = dataSource.getAlternateNameBaseDataSource(navManIndex);
        else if (name.equals("tcode"))
            value = dataSource.getTurnCodeDataSource(navManIndex);
        else if (name.equals("scode"))
            value = dataSource.getStackCodeDataSource(navManIndex);
        else
            throw new DataSourceException("invalid name");

        return value;
    }

    /**
     * Null-safe: two null values are equal, and a single null is unequal.
     */
    protected boolean isEqualString(TPSElement element, int navManIndex, String s1,
                                    String s2, IDataSource dataSource) {
        boolean bIsEqual = false;
        try {
            String ss1 = getStringValue(dataSource, s1, navManIndex);
            String ss2 = getStringValue(dataSource, s2, navManIndex);
            bIsEqual = ss1 == null ? ss2 == null : ss1.equals(ss2);
        } catch (DataSourceException dse) {
        }

        return bIsEqual;
    }

    /**
     * Sends each direct child, in document order, to the state's append with this InstructionSet
     * as the last argument, so the state object decides how each child is rendered.
     */
    protected void appendChildren(TPSElement element, IInstructionState state,
                                  boolean in_lookahead, int navManIndex,
                                  boolean metric, IDataSource dataSource) {
        // Go through all of the children of this element, appending text and
        // audio for them as well.
        Enumeration enumer = element.enumChildren();
        while (enumer.hasMoreElements()) {
            TPSElement elementPtr = (TPSElement) enumer.nextElement();

            state.append(elementPtr, state, in_lookahead, navManIndex,
                    metric, dataSource, this);
        }
    }

    /**
     * Scans the section's instruction children for the best match. The turn and stacknext patterns
     * must both match and their match values are summed as quality; the pos pattern, when present,
     * must also match but adds nothing. A later instruction replaces the current best only with a
     * strictly higher sum, so ties keep the earlier one.
     */
    protected TPSElement findInstruction(TPSElement sectionElement, int pos,
                                         byte[] turnCode, byte[] stackCode) {
        // This is to find the most closely matching maneuver for this navigation state.
        TPSElement maneuver = null;  // This is the most closely matching maneuver state.
        // It will be returned by this function.

        Enumeration enumer = sectionElement.enumChildren();
        int matchqual = 0;
        while (enumer.hasMoreElements()) {
            TPSElement ins = (TPSElement) enumer.nextElement();

            if (ins == null)
                continue;

            if (!"instruction".equals(ins.getName()))
                continue;

            // Okay, this is an instruction... do the instruction parameters match?
            // We can consider the pos, the turn and the stack.
            byte[] turn = (byte[]) tpsstr.getSafeAttribute(ins, "turn");
            // A turn mismatch rules the instruction out before its pos and stack attributes are
            // read.
            int turnmatch = StringUtil.matchSimplePattern(
                    turn.length > 0 ? turn : null, turnCode);
            if (turnmatch == 0)
                continue;

            byte[] charge =
                    (byte[]) tpsstr.getSafeAttribute(ins, "pos");
            // Null for positions without text, such as 10 (traffic in congestion).
            byte[] posstr = navPosToByteArray(pos);
            // Only instructions carrying a pos attribute are constrained by position. When the
            // position has no text, every such instruction is skipped, while instructions without
            // pos still qualify.
            if (charge != null && charge.length > 0) {
                if (posstr == null)
                    continue;

                int occmatch = StringUtil.matchSimplePattern(charge, posstr);

                if (occmatch == 0)
                    continue;
            }

            byte[] stack = (byte[])
                    tpsstr.getSafeAttribute(ins, "stacknext");
            int stackmatch = StringUtil.matchSimplePattern(
                    stack.length > 0 ? stack : null, stackCode);
            // Example: sums of 2, 2 and 4 in that order keep the first, then switch to the third.
            if (turnmatch != 0 && stackmatch != 0 &&
                    (turnmatch + stackmatch) > matchqual) {
                matchqual = turnmatch + stackmatch;
                maneuver = ins;
            }

            // A quality of 6 or more stops the scan, so no later instruction can replace this one.
            if (matchqual >= 6)
                break;
        }

        return maneuver;
    }

    /**
     * Returns the first direct child of the root that is named section and whose name attribute
     * equals sectionName, or null if there is none.
     */
    protected TPSElement findSection(String sectionName) {
        Enumeration enumer = config.enumChildren();
        while (enumer.hasMoreElements()) {
            TPSElement section = (TPSElement) enumer.nextElement();

            if (section.getName().equals("section") &&
                    tpsstr.get(section, "name").equals(sectionName))
                return section;
        }

        return null;
    }

    /**
     * Starting at navManIndex itself, advances while the maneuver is unnamed. For example, 2 and 3
     * unnamed and 4 named gives 4; a named start returns itself; a read failure anywhere in the
     * scan gives -1.
     */
    protected int getNextNamed(IDataSource dataSource, int navManIndex) {
        // get next maneuver which has name

        try {
            while (dataSource.getUnnamedDataSource(navManIndex))
                // unnamed
            {
                navManIndex += 1;
            }
        } catch (DataSourceException dse) {
            navManIndex = -1;
        }

        return navManIndex;
    }

    /**
     * Adds the distances from navManIndex through the next named maneuver. For example, distances
     * 100, 50 and 30 at indexes 2, 3 and 4 with 4 named give 180. A result of -1 from getNextNamed
     * leaves only the first distance, and a failed read of that first distance propagates to the
     * caller.
     */
    public double getNextNamedDist(IDataSource dataSource, int navManIndex)
            throws DataSourceException {
        // sum distances up to the next maneuver which has name

        double dist = dataSource.getDistanceDataSource(navManIndex);
        int nextnamed = getNextNamed(dataSource, navManIndex);

        for (int xman = navManIndex + 1; xman <= nextnamed; xman++) {
            try {
                dist += dataSource.getDistanceDataSource(xman);
            } catch (DataSourceException ignoreDse) {
                break;
            }
        }

        return dist;
    }

    /**
     * Builds the audio file list for one maneuver: choose a section by mode, find the matching
     * instruction, and render its children into a new audio state. The result is null when no
     * section or no instruction matches.
     */
    public Vector getAudioData(int navManIndex, short audioMode, boolean in_lookahead,
                               boolean in_announce, boolean metric, IDataSource dataSource) {
        int pos = getPos(dataSource, navManIndex);
        byte[] turnCode = getTurnCode(dataSource, navManIndex);
        byte[] stackCode = getStackCode(dataSource, navManIndex);
        TPSElement section = null;

        // Mode 1 prefers long-annc when announcing, then falls back to long. Mode 2 does the same
        // with short-annc and short. Mode 3 uses short-annc or short when announcing and tone
        // otherwise. Any other mode leaves section null, so the method returns null.
        switch (audioMode) {
            case 1:
                section =
                        in_announce ? findSection("long-annc") : null;
                if (section == null)
                    section = findSection("long");
                break;
            case 2:
                section =
                        in_announce ? findSection("short-annc") : null;
                if (section == null)
                    section = findSection("short");
                break;
            case 3:
                if (in_announce) {
                    section = findSection("short-annc");
                    if (section == null)
                        section = findSection("short");
                } else
                    section = findSection("tone");

                break;
        }

        if (section == null)
            return null;

        TPSElement instructElement =
                findInstruction(section, pos, turnCode, stackCode);
        if (instructElement == null)
            return null;

        // A new state for each call, so file names never carry over between calls.
        AudioInstructionState state = getAudioInstructionState();
        appendChildren(
                instructElement, state, in_lookahead, navManIndex, metric,
                dataSource);
        return state.audioFileNames;
    }

    /**
     * Traffic variant of getAudioData: it always uses the traffic section, and audioMode and
     * in_announce do not affect the lookup.
     */
    public Vector getTrafficAudioData(int navManIndex, int audioMode,
                                      boolean in_lookahead, boolean in_announce,
                                      boolean metric, IDataSource dataSource) {
        int pos = getPos(dataSource, navManIndex);
        getTurnCode(dataSource, navManIndex);
        // The traffic turn code is used even in positions where getTurnCode would report none.
        byte[] trafficTurnCode = dataSource.getTrafficTurnCodeDataSource().getBytes();
        byte[] stackCode = getStackCode(dataSource, navManIndex);
        TPSElement section = findSection("traffic");

        if (section == null)
            return null;

        TPSElement instructElement =
                findInstruction(section, pos, trafficTurnCode, stackCode);
        if (instructElement == null)
            return null;

        AudioInstructionState state = getAudioInstructionState();
        appendChildren(
                instructElement, state, in_lookahead, navManIndex, metric,
                dataSource);
        return state.audioFileNames;
    }

    /**
     * Returns a fresh state on every call; both audio entry points rely on that to start with an
     * empty list.
     */
    private AudioInstructionState getAudioInstructionState() {
        return new AudioInstructionState();
    }

    /**
     * Returns the id attribute of the image chosen for this maneuver, taken from image-small or
     * image. Any exception, including a null root, is logged and yields null.
     */
    public String getImageData(int navManIndex, boolean in_small, IDataSource dataSource) {
        try {
            // which image section?
            String str_section = in_small ? "image-small" : "image";
            int pos = getPos(dataSource, navManIndex);
            byte[] turnCode = getTurnCode(dataSource, navManIndex);
            byte[] stackCode = getStackCode(dataSource, navManIndex);

            // find section that contains images
            TPSElement section = findSection(str_section);
            if (section == null)
                return null;

            // find instruction with matching "pos", "turn" and "stack" attrib
            TPSElement instructElement = findInstruction(section, pos, turnCode,
                    stackCode);
            if (instructElement == null)
                return null;

            TPSElement imageElement =
                    getImageElement(navManIndex, instructElement, dataSource);
            if (imageElement == null)
                return null;

            String id = tpsstr.getsafe(imageElement, "id");
            return id;
        } catch (Exception e) {
            Debug.log(e.getMessage(), 1024L, (byte) 4);
            return null;
        }
    }

    // gets image element, drill down into if-*-side-traffic for the
    // appropriate side
    private TPSElement getImageElement(
            int navManIndex, TPSElement instructElement,
            IDataSource dataSource) {
        if (instructElement == null)
            return null;

        // drill down
        Enumeration enumer = instructElement.enumChildren();

        // Children are checked in order and the first decisive one wins. An image returns
        // directly. A side condition that matches the traffic side recurses into its children, and
        // that result is returned even when null, without looking at later siblings. A side
        // condition that does not match is skipped.
        while (enumer.hasMoreElements()) {
            TPSElement child = (TPSElement) enumer.nextElement();

            if (child.getName().equals("image"))
                return child;
            else if (child.getName().equals("if-left-side-traffic")) {
                if (!dataSource.isRightSideTraffic(navManIndex))
                    // we're on the left, drill down
                    return getImageElement(navManIndex, child, dataSource);
            } else if (child.getName().equals("if-right-side-traffic"))
                if (dataSource.isRightSideTraffic(navManIndex))
                    // we're on the right, drill down
                    return getImageElement(navManIndex, child, dataSource);
        }

        return null;
    }

    /**
     * Renders the named section's matching instruction into a new text state and returns its
     * formatted block, or null when the section or the instruction is missing.
     */
    public FormattedTextBlock getTextData(
            int navManIndex, boolean in_lookahead, boolean metric, String sectionName,
            IDataSource dataSource) {
        int pos = getPos(dataSource, navManIndex);
        byte[] turnCode = getTurnCode(dataSource, navManIndex);
        byte[] stackCode = getStackCode(dataSource, navManIndex);

        TPSElement section = findSection(sectionName);
        if (section == null)
            return null;

        TPSElement instructElement =
                findInstruction(section, pos, turnCode, stackCode);
        if (instructElement == null)
            return null;

        TextInstructionState state = new TextInstructionState();

        appendChildren(instructElement, state, in_lookahead, navManIndex, metric,
                dataSource);
        return state.getFormattedTextBlock();
    }

    /**
     * Text form of a position code, the same names navPosToByteArray gives. -1, 10 and any
     * unlisted value give null.
     */
    protected String navPosToString(int pos) {
        String result = null;
        switch (pos) {
            case MANEUVER_NO_POS:
                break;
            case MANEUVER_CONTINUE_POS:
                result = "continue";
                break;
            case MANEUVER_SHOW_TURN_POS:
                result = "show-turn";
                break;
            case MANEUVER_PREPARE_POS:
                result = "prepare";
                break;
            case MANEUVER_TURN_POS:
                result = "turn";
                break;
            case MANEUVER_PAST_POS:
                result = "past-turn";
                break;
            case MANEUVER_RECALC_POS:
                result = "recalc";
                break;
            case MANEUVER_SOFT_RECALC_POS:
                result = "soft-recalc";
                break;
            case MANEUVER_RECALC_CONFIRM_POS:
                result = "recalc-confirm";
                break;
            case MANEUVER_RECALC_TRAFFIC_POS:
                result = "recalc-traffic";
                break;
            case MANEUVER_TRAFFIC_CONGESTION_POS:
                result = "traffic-congestion";
                break;
            // Traffic in congestion has no text form, so it maps to null like -1.
            case MANEUVER_TRAFFIC_IN_CONGESTION_POS:
                break;
            case MANEUVER_TRAFFIC_INCIDENT_POS:
                result = "traffic-incident";
                break;
            case MANEUVER_TRAFFIC_ALERT_POS:
                result = "traffic-alert";
                break;
            case MANEUVER_TRAFFIC_DELAY_POS:
                result = "traffic-delay";
                break;
            case MANEUVER_CALC_POS:
                result = "calc";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Byte form used for pos pattern matching. The returned arrays are the shared static fields,
     * so changing one would alter it for every later lookup.
     */
    protected byte[] navPosToByteArray(int pos) {
        byte[] result = null;
        switch (pos) {
            case MANEUVER_NO_POS:
                break;
            case MANEUVER_CONTINUE_POS:
                result = continuePosBytes;
                break;
            case MANEUVER_SHOW_TURN_POS:
                result = showTurnPosBytes;
                break;
            case MANEUVER_PREPARE_POS:
                result = preparePosBytes;
                break;
            case MANEUVER_TURN_POS:
                result = turnPosBytes;
                break;
            case MANEUVER_PAST_POS:
                result = pastTurnPosBytes;
                break;
            case MANEUVER_RECALC_POS:
                result = recalcPosBytes;
                break;
            case MANEUVER_SOFT_RECALC_POS:
                result = softRecalcPosBytes;
                break;
            case MANEUVER_RECALC_CONFIRM_POS:
                result = recalcConfirmPosBytes;
                break;
            case MANEUVER_RECALC_TRAFFIC_POS:
                result = recalcTrafficPosBytes;
                break;
            case MANEUVER_TRAFFIC_CONGESTION_POS:
                result = trafficCongestopmPosBytes;
                break;
            // The null here causes findInstruction to skip every instruction that has a pos
            // attribute, and the sound handlers then pass a null position to matchSimplePattern.
            case MANEUVER_TRAFFIC_IN_CONGESTION_POS:
                break;
            case MANEUVER_TRAFFIC_INCIDENT_POS:
                result = trafficIncidentPosBytes;
                break;
            case MANEUVER_TRAFFIC_ALERT_POS:
                result = trafficAlertPosBytes;
                break;
            case MANEUVER_TRAFFIC_DELAY_POS:
                result = trafficDelayBytes;
                break;
            case MANEUVER_CALC_POS:
                result = calcBytes;
                break;
            default:
                break;
        }
        return result;
    }

}
