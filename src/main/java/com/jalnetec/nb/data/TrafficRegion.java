package com.jalnetec.nb.data;

public interface TrafficRegion {
	public double getLength();

	public int getManeuverNumber();

	public boolean containsPosition(double position);

	/**
	 * Returns one of the byte constants declared at the end of this interface.
	 */
	public byte getCongestionStatus();

	// get the start offset from start of current maneuver
	public double getStart();

	// get the start offset from start of this trip
	public double getStartFromTrip();

	public double getSpeed();

	public double getFreeFlowSpeed();

	public boolean isRealTime();

	public boolean isNew();

	/**
	 * Interface fields are implicitly public static final. SEVERE is 1 and MODERATE is 2, so the
	 * numeric order does not follow severity.
	 */
	byte NORMAL_CONGESTION = 0; //getCongestionStatus function will return this value when congestion status is normal
	byte SEVERE_CONGESTION = 1; //getCongestionStatus function will return this value when congestion status is severe
	byte MODERATE_CONGESTION = 2; //getCongestionStatus function will return this value when congestion status is moderate
}
