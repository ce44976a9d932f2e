/*
 * Holds two non-overlapping sets of announcement codes: short instruction codes 70 to 73, and byte
 * announcement types 1 to 14, split into traffic types (1 to 5) and navigation types (6 to 14).
 */
package com.jalnetec.nb.navigation;

public interface NavAnnouncementTypes {
	
	public static final short NAV_INSTRUCT_AUTO = 70 ;
	public static final short NAV_INSTRUCT_RECALC = 71 ;
	public static final short NAV_INSTRUCT_BUTTON = 72 ;
	public static final short NAV_INSTRUCT_LOOKAHEAD = 73 ;
	
	/**
	 * Typed as byte, like the value NavAudio.getAnnouncementType returns.
	 */
	public static final byte ANNOUNCEMENT_TYPE_TRAFFIC_TRIP_DELAY = 1 ;
	public static final byte ANNOUNCEMENT_TYPE_TRAFFIC_CONGESTION = 2 ;
	public static final byte ANNOUNCEMENT_TYPE_TRAFFIC_IN_CONGESTION = 3 ;
	public static final byte ANNOUNCEMENT_TYPE_TRAFFIC_INCIDENT = 4 ;
	public static final byte ANNOUNCEMENT_TYPE_TRAFFIC_UPDATE = 5 ;
	public static final byte ANNOUNCEMENT_TYPE_NAV_CONTINUE = 6 ;
	public static final byte ANNOUNCEMENT_TYPE_NAV_SHOW_TURN = 7 ;
	public static final byte ANNOUNCEMENT_TYPE_NAV_PREPARE = 8 ;
	public static final byte ANNOUNCEMENT_TYPE_NAV_TURN = 9 ;
	public static final byte ANNOUNCEMENT_TYPE_NAV_PAST = 10 ;
	public static final byte ANNOUNCEMENT_TYPE_NAV_RECALC = 11 ;
	public static final byte ANNOUNCEMENT_TYPE_NAV_SOFT_RECALC = 12 ;
	public static final byte ANNOUNCEMENT_TYPE_NAV_RECALC_CONFIRM = 13 ;
	public static final byte ANNOUNCEMENT_TYPE_NAV_RECALC_TRAFFIC = 14 ;
	
}
