/*
 * Value holder for a traffic request: a state string, a position and a session value, all fixed at
 * construction with no setters.
 */
package com.jalnetec.nb.navigation;

public class TrafficParameters {

    /**
     * The named states a request can carry. The constructor does not check that a given state is
     * one of these strings.
     */
    public static final String STATE_START = "start";
    public static final String STATE_CANCELLED = "cancelled";
    public static final String STATE_COMPLETED ="completed";    
    public static final String STATE_IN_PROGRESS ="in-progress";    
    public static final String STATE_SUSPENDED ="suspended";
    
    private String state;
    
    private long position;
    
    private String sessionValue;
    
    public TrafficParameters(String state, long position, String sessionValue) {
        this.state = state;
        this.position = position;
        this.sessionValue = sessionValue;        
    }
    
    public long getPosition() {
        return position;
    }

    public String getState() {
        return state;
    }

    public String getSessionValue() {
        return sessionValue;
    }

}
