/*
 * Keeps the most recent GPS fix, plus the most recent fix whose heading is good at the configured
 * minimum speed, so callers can fall back to an older fix when the latest one has no usable
 * heading. addPosition updates both, getFixHistory returns them newest first without duplicates,
 * and copy gives an independent deep copy.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.pal.gps.GPSPosition;

import java.util.Vector;

public class GPSHistory {
    private GPSPosition fix;
    private boolean fix_valid;

    private GPSPosition last_heading_fix;
    private boolean last_heading_fix_valid;
    private boolean last_heading_fix_same;

    private double min_speed_heading;

    public GPSHistory(double in_min_speed_heading) {
        min_speed_heading = in_min_speed_heading;
        clear();
    }

    public GPSHistory(GPSHistory in_copy_gpsh) {

        // The fields are still null here, so this only resets the flags.
        this.clear();

        min_speed_heading = in_copy_gpsh.min_speed_heading;

        if (in_copy_gpsh.fix != null) {
        	// Deep copies the fixes, whereas addPosition keeps the caller's object itself.
        	fix = in_copy_gpsh.fix.copy();
        	fix_valid = in_copy_gpsh.fix_valid;
        	}

        if (in_copy_gpsh.last_heading_fix != null) {
        	last_heading_fix = in_copy_gpsh.last_heading_fix.copy();
        	last_heading_fix_valid = in_copy_gpsh.last_heading_fix_valid;
        }

        last_heading_fix_same = in_copy_gpsh.last_heading_fix_same;
    }

    public void clear() {
        // Clear will not NULL out the saved fixes
        if (fix != null)
        	fix.clear();

        fix_valid = false;

        if (last_heading_fix != null)
        	last_heading_fix.clear();

        last_heading_fix_valid = false;
        last_heading_fix_same = false;
    }

    // returns a Vector of the manager's GPSPositions. The first should be the latest.
    // If last_heading_fix and fix are the same, only the latest is returned in the Vector.
    public Vector getFixHistory() {

        Vector ret = new Vector(2);
        if (fix_valid)
            ret.addElement(fix);

        // For example, if the latest fix has a good heading, both slots hold the same object and
        // the Vector has one element; after a fix without a good heading, it has two.
        if (last_heading_fix_valid && !last_heading_fix_same) {
            ret.addElement(last_heading_fix);
        }

        return ret;
    }

    public void addPosition(GPSPosition fix_in) {

    	fix = fix_in;
    	fix_valid = true;

    	// grab the last good heading
        if (fix.isHeadingGood(min_speed_heading)) {
        	last_heading_fix = fix;
        	last_heading_fix_valid = true;
        	last_heading_fix_same = true;
        }
        else {
        	// getFixHistory then returns the older heading fix after the latest one.
        	last_heading_fix_same = false;
        }
    }

    public GPSPosition getLatest() {
        // Null before any addPosition and after clear.
        return (fix_valid)? fix : null;
    }

    public GPSPosition getLastHeadingFix() {
        return (last_heading_fix_valid)? last_heading_fix : null;
    }

    public GPSHistory copy()  {
        return new GPSHistory(this);
    }
}
