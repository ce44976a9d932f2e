package com.jalnetec.nb.navigation.internal;

/**
 * Exponentially decayed average speed. With decay 0.5 and speeds 10 then 20, weight goes 1 then
 * 1.5 and sum 10 then 25, giving 25 / 1.5 = 16.7.
 */
public class AverageSpeed {
    
    private double sum = 0;
    
    private double weight = 0;
    
    private double decay; // weight factor applied to earlier points
    
    private int num_pts;
    
    private int num_pts_for_valid; // this is the number of points we want before we
                                   // return an average speed that we know is ok to use

    private double default_speed; // pref given default_speed

    private double min_valid_speed; // speeds below this are counted as this value

    private double manuever_speed;

    private int min_update_below; // min update interval below min_valid_speed

    private int min_update_above; // min update interval at or above min_valid_speed

    private long last_time; // time of the last counted update
    
    // Constructor mainly to set pref values.
    public AverageSpeed(double decay_,
                        int num_pts_for_valid_,
                        double default_speed_,
                        double min_valid_speed_,
                        int min_update_below_,
                        int min_update_above_) {
        decay = decay_;
        num_pts = 0;
        num_pts_for_valid = num_pts_for_valid_;
        default_speed = default_speed_;
        min_valid_speed = min_valid_speed_;
        manuever_speed = default_speed_;
        min_update_below = min_update_below_;
        min_update_above = min_update_above_;
        last_time = 0;
    }

    // reset avg speed with the given maneuver speed, or the default speed if it is not positive
    public void resetAvgSpeed(double manuever_speed_) {
        sum = 0;
        weight = 0;
        num_pts = 0;
        manuever_speed = manuever_speed_;
        if (manuever_speed <= 0)
            manuever_speed = default_speed;
        last_time = 0;
    }

    // weighted average once enough points are counted, otherwise the maneuver speed
    public double getAvgSpeed() {
    	// The maneuver speed is returned until num_pts_for_valid samples have been counted.
    	return (num_pts >= num_pts_for_valid)? (sum / weight) : manuever_speed;
    }

    // add valid speed to average if min update time requirement is met.
    public void addAvgSpeed(double speed, long time, boolean isValid) {
        // Invalid samples are dropped without touching last_time.
        if (isValid) {
            // For below min_valid_speed we update the sum with min_valid_speed
            // in case we really are driving at or below those speeds
            // But we do this only if passed minimum update time for min_update_below
            if (speed < min_valid_speed) {
                // last_time is 0 after a reset, so the first sample counts once time reaches the
                // interval.
                if (last_time + min_update_below > time)
                    return; // time between updates not long enough yet
                speed = min_valid_speed;
            } else {
                if (last_time + min_update_above > time)
                    return; // time between updates not long enough yet
            }
            // record the time only when a value is actually counted
            last_time = time;

            // weight tracks 1 + decay + decay^2 + ..., matching the sum, so sum / weight stays a
            // true weighted mean.
            weight = 1 + decay * weight;
            sum = decay * sum + speed;
            num_pts++;
        }
    }
}
