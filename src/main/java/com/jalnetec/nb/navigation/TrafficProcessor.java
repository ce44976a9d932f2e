/*
 * Runs real-time traffic for trips that are not pedestrian navigation and have the TRAFFIC route
 * option enabled. Navigation status changes (3, 4 and 5) send "start", "in-progress" or
 * "completed" traffic queries. An SMS with command 1 forces an immediate query. Each reply clears
 * the in-progress flag, schedules the next query time and may flag an update announcement when DT
 * has risen enough. On each position fix, once the initial traffic announcement is done, it works
 * out the distance travelled and fills the trip's TrafficState with the nearest congestion ahead,
 * the congestion being entered and the next incident, then notifies the listener. The trip is
 * cached by process, so queries do nothing until process has run at least once.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.StatusListener;
import com.jalnetec.nb.navigation.internal.TrafficInformationImpl;
import com.jalnetec.nb.navigation.internal.TrafficQueryRequest;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.nb.sms.internal.SMSHandlerImpl;
import com.jalnetec.nb.sms.internal.SMSProcessor;
import com.jalnetec.nb.sms.internal.SmsPayload;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * Handles traffic alert SMS notifications and sends the initial and the
 * following traffic queries for real time traffic updates. On every position
 * fix it updates the traffic state with the next congestion and incident
 * ahead on the route.
 */
public class TrafficProcessor extends NavProcessor implements
		SMSProcessor, StatusListener {
	/**
	 * Set by a traffic alert SMS; it lets the next sendTrafficQuery skip the wait for
	 * nextTrafficQueryTime.
	 */
	private boolean trafficAlertRecieved = false;

	/**
	 * True from the start of a query until trafficReplyReceived runs; while it is set,
	 * sendTrafficQuery sends nothing, so only one query is outstanding at a time.
	 */
	private boolean trafficQueryInProgress = false;

	/**
	 * Becomes true on the first reply; until then status changes send "start" queries instead of
	 * polling with "in-progress".
	 */
	public boolean initialTrafficUpdateOver = false;

	/**
	 * A congestion farther ahead than this is reported as approaching; one at or within this
	 * distance is treated as the congestion being entered.
	 */
	static final int MIN_TRAFFIC_DISTANCE = 150;

	private Trip trip;

	private TrafficState trafficState;

	private RouteInformationImpl routeInfo;

	private NavigationState navigationState;

	private Preferences navPreferences;

	private DataTrafficRegion congestionRegion;

	private TrafficIncidentPlace incidentPlace;

	/**
	 * Time in epoch milliseconds at which a query is next due; it is zero at first, so the first
	 * time check passes.
	 */
	private long nextTrafficQueryTime;

	/**
	 * DT from the previous reply, compared with the next reply's DT to detect a rise.
	 */
	private volatile double lastDT;

	static final int MIN_INITIAL_DELAY_THRESHOLD = 50;

	/**
	 * Registers for SMS only for non-pedestrian navigation, read from the preference at
	 * construction time.
	 */
	TrafficProcessor() {
		if (!Preferences.getInstance().isPedestrianNavigation()) {
			SMSHandlerImpl.getInstance().registerSMSProcessor(this);
		}
	}

	public void onStateChanged(int newState) {
		if (!Preferences.getInstance().isPedestrianNavigation()) {
			switch (newState) {
			// Status 3 sends the initial query only while no reply has arrived yet.
			case 3:
				if (!initialTrafficUpdateOver) {
					sendTrafficQuery("start");
				}
				break;
			case 4:
				// Before the first reply, status 4 resends "start" once the due time is reached,
				// and the break skips the polling branch.
				if (!initialTrafficUpdateOver
						&& System.currentTimeMillis() >= nextTrafficQueryTime) {
					sendTrafficQuery("start");
					break;
				}
				// After the first reply, periodic "in-progress" polling happens only when the
				// polling preference is on.
				if (Preferences.getInstance().isUSE_TRAFFIC_POLLING()
						&& System.currentTimeMillis() >= nextTrafficQueryTime) {
					sendTrafficQuery("in-progress");
				}
				break;
			case 5:
				// Status 5 sends a final "completed" query and stops taking SMS alerts.
				sendTrafficQuery("completed");
				SMSHandlerImpl.getInstance().unRegisterSMSProcessor(this);
				break;
			}
		}
	}

	/**
	 * After this the trip is null, so any later sendTrafficQuery returns at once.
	 */
	public void destroy() {
		congestionRegion = null;
		incidentPlace = null;
		navigationState = null;
		navPreferences = null;
		routeInfo = null;
		trafficState = null;
		trip = null;
		SMSHandlerImpl.getInstance().unRegisterSMSProcessor(this);
	}

	public void process(GPSPosition fix, Trip trip, NavContext ctx,
			NavListener listener) {
		if(Preferences.getInstance().isPedestrianNavigation()){
			return;
		}
		if (!trip.getRouteParams()
				.getRouteConfiguration().isEnabled(
						RouteConfiguration.TRAFFIC)) {
			return;		}
		// The trip and its parts are cached here, so sendTrafficQuery and trafficReplyReceived can
		// only work once a fix has been processed.
		this.trip = trip;
		this.navPreferences = trip.getNavPreference();
		routeInfo = (RouteInformationImpl) trip.getRouteInfo();
		trafficState = trip.getTrafficState();
		navigationState = trip.getNavigationState();
		if (trip.getAnnounceState().isInitialTrafficAnnounced()) {
			int cMan = trip.getNavigationState().getCurrManeuverNumber();
			// A negative current maneuver number is clamped to 0 before the traffic lookups.
			if (cMan < 0)
				cMan = 0;

			IRoutePosition cPosition = navigationState.getCurrRoutePos();

			// distance travelled from the start of the trip
			double cLocation;
			if (cPosition != null) {
				// Distance travelled is total minus what remains, e.g. total 10000, 300 left in
				// the maneuver and 6000 after it gives 3700.
				cLocation = routeInfo.getTotalDistance()
						- (cPosition.getManeuverDistanceRemaining() + cPosition
								.getTripDistanceAfter());
			} else {
				cLocation = 0;
			}
			// Cleared so choices from the previous fix do not carry over when nothing qualifies
			// now.
			congestionRegion = null;
			incidentPlace = null;
			processNextCongesion(cMan, cLocation);
			// Runs after processNextCongesion, so when both match, the in-congestion maneuver,
			// severity and length overwrite those of the approaching congestion in trafficState.
			processNextInCongestion(cMan, cLocation);
			processIncidents(cMan, cLocation);
			listener.onTrafficUpdated(trip);
		}

	}

	void onTrafficAlertSMS(String queryID) {
		// Alerts are ignored until process has cached a trip with traffic enabled.
		if (trip != null
				&& trip.getRouteParams()
				.getRouteConfiguration().isEnabled(
						RouteConfiguration.TRAFFIC)) {
			trafficAlertRecieved = true;
			sendTrafficQuery("in-progress");
		}
	}

	void sendTrafficQuery(String state) {
		if (trip == null) {
			// if trip is not initialized yet.
			return;
		}
		if (trip.getRouteParams()
				.getRouteConfiguration().isEnabled(
						RouteConfiguration.TRAFFIC)
				&& !trafficQueryInProgress) {
			// Without a traffic record identifier no query is sent; the due time is pushed forward
			// by the initial delay, so the status 4 path retries later.
			if (trip == null
					|| ((TrafficInformationImpl) trip.getTrafficInfo())
							.getTrafficRecordIndentifier() == null) {
				nextTrafficQueryTime = System.currentTimeMillis()
						+ trip.getNavPreference()
								.getTrafficNotifyInitialDelay();
				return;
			}

			// A pending alert bypasses the due-time check.
			if (trafficAlertRecieved
					|| System.currentTimeMillis() >= nextTrafficQueryTime) {
				trafficQueryInProgress = true;
				trafficAlertRecieved = false;
				// The query carries the state word, the position reached along the route and the
				// session value of the traffic record identifier.
				TrafficParameters params = new TrafficParameters(state,
						getPositionInProgress(),
						((TrafficInformationImpl) trip.getTrafficInfo())
								.getTrafficRecordIndentifier().getSessionValue());
				TrafficQueryRequest trafficQuery = new TrafficQueryRequest(
						trip, params, this);
				// trafficQueryInProgress stays true until trafficReplyReceived runs.
				trafficQuery.start();
				trafficAlertRecieved = false;
			}
		}
	}

	public void trafficReplyReceived(boolean isReplyNotReady,
			boolean haveTrafficElements) {
		// Clearing the flag allows the next query.
		trafficQueryInProgress = false;
		Preferences prefs = trip.getNavPreference();
		/*
		 * Schedule the next traffic query. Until the first reply with traffic
		 * elements arrives, the initial delay is used.
		 */
		if (!initialTrafficUpdateOver) {
			initialTrafficUpdateOver = true;
			// Before the first update, a not-ready or empty reply waits the initial delay again; a
			// reply with traffic elements switches to the normal repeat delay.
			if (isReplyNotReady) {
				nextTrafficQueryTime = System.currentTimeMillis()
						+ prefs.getTrafficNotifyInitialDelay();
			} else if (!haveTrafficElements) {
				nextTrafficQueryTime = System.currentTimeMillis()
						+ prefs.getTrafficNotifyInitialDelay();
			} else {
				// just mark stop time for repeat query
				nextTrafficQueryTime = System.currentTimeMillis()
						+ prefs.getTrafficNotifyDelay();
			}
		} else {
			nextTrafficQueryTime = System.currentTimeMillis()
					+ prefs.getTrafficNotifyDelay();
		}

		/*
		 * see if any more DT announcement is needed.
		 */

		double newDT = getTripDT(trip.getNavigationState()
				.getCurrManeuverNumber());
		// Flags an update announcement only when DT grew, enough actual trip time remains, and the
		// rise is at least 50 percent: lastDT 0.2 and newDT 0.32 give 60. When lastDT is 0, the
		// percentage is newDT times 100, so newDT must be at least 0.5.
		if (newDT > lastDT) {
			if (routeInfo.getActualTripTime(trip.getNavigationState()
					.getCurrManeuverNumber()) >= prefs
					.getMinimumTimeLeftForTrafficUpdate()) {
				double increasePercentage = newDT * 100;
				if (lastDT != 0) {
					increasePercentage = ((newDT - lastDT) / lastDT) * 100;
				}
				if (increasePercentage >= 50) {
					trip.getAnnounceState()
							.setUpdateTrafficAnnouncementAvailable(true);
				}
			}
		}

		// Stored on every reply, so each rise is measured against the latest reply.
		lastDT = newDT;
		// update route information with Real TIme
		routeInfo.calcDistTime();

	}

	/**
	 * DT is clamped to the range 0 to 1 and is 0 when the free-flow time is not positive; e.g.
	 * actual 250 and free flow 100 give 1.5, clamped to 1.
	 */
	double getTripDT(int currentMan) {
		/*
		 * Get DT; = (actualTripTime - freeFlowTripTime) / freeFlowTripTime
		 * Example with 37% increase of trip time: freeFlowTime=100 min,
		 * tripTime=137 min then DT = 0.37
		 */
		double at = routeInfo.getActualTripTime(currentMan);
		double ft = routeInfo.getFreeFlowTripTime(currentMan);
		double diff = at - ft;
		double dt = 0;
		if (ft > 0) {
			if (diff < 0)
				diff = 0;
			dt = diff / ft;
			if (dt > 1)
				dt = 1;
		}
		return dt;
	}

	/**
	 * Reports the next congestion only when its distance ahead is above MIN_TRAFFIC_DISTANCE and
	 * within the announcement distance preference, then hands the region to the announce state and
	 * marks it announced.
	 */
	private void processNextCongesion(int cMan, double cLocation) {
		DataTrafficRegion nextCongestion;

		nextCongestion = ((TrafficInformationImpl) trip.getTrafficInfo())
				.getNextCongestion(cMan, cLocation, 2);

		if (nextCongestion != null) {
			double distanceToNextCongestion = nextCongestion
					.getDistanceFromStart()
					- cLocation;
			if (distanceToNextCongestion > MIN_TRAFFIC_DISTANCE
					&& distanceToNextCongestion <= navPreferences
							.getMinimumDistanceBeforeTrafficAnnouncement()) {
				trafficState
						.setNextCongestionDistance(distanceToNextCongestion);
				trafficState.setNextCongestionManeuver(nextCongestion
						.getManeuverNumber());
				trafficState.setNextCongestionSeverity(nextCongestion
						.getCongestionStatus());
				trafficState.setNextCongestionLength(nextCongestion
						.getLength());
				congestionRegion = nextCongestion;
				trip.getAnnounceState().setCongestionDataTrafficRegion(
						congestionRegion);
				congestionRegion.setAnnounced(true);
			}
		}
	}

	/**
	 * Reports the congestion within MIN_TRAFFIC_DISTANCE ahead when its total length reaches the
	 * minimum length preference; the distance field in trafficState is left unchanged.
	 */
	private void processNextInCongestion(int cMan, double cLocation) {
		DataTrafficRegion nextInCongestion = ((TrafficInformationImpl) trip
				.getTrafficInfo()).getNextCongestion(cMan, cLocation, 3);

		if (nextInCongestion != null) {
			double distanceToNextInCongestion = nextInCongestion
					.getDistanceFromStart()
					- cLocation;
			if (distanceToNextInCongestion <= MIN_TRAFFIC_DISTANCE) {
				double totalCongestionLength = nextInCongestion
						.getTotalCongestionLength();
				if (totalCongestionLength >= navPreferences
						.getMinimumLengthOfCongestionRequired()) {
					trafficState.setNextCongestionLength(totalCongestionLength);
					trafficState.setNextCongestionManeuver(nextInCongestion
							.getManeuverNumber());
					trafficState.setNextCongestionSeverity(nextInCongestion
							.getCongestionStatus());
					congestionRegion = nextInCongestion;
					trip.getAnnounceState().setInCongestionDataTrafficRegion(
							congestionRegion);
					congestionRegion.setInCongAnnounced(true);
				}
			}
		}
	}

	private void processIncidents(int cMan, double cLocation) {

		TrafficIncidentPlace incAhead = ((TrafficInformationImpl) trip
				.getTrafficInfo()).getNextIncident(cMan, cLocation, true, true);

		// Already-announced incidents are skipped, and the flag is set below, so each incident is
		// reported once.
		if (incAhead != null && !incAhead.announced) {
			double distance = incAhead.getDistanceFromStartOfTrip()
					- cLocation;
			if (distance <= navPreferences
					.getMinimumDistanceBeforeTrafficAnnouncement()) {
				int criticality = incAhead.getSeverity();

				trafficState.setNextIncidentDistance(distance);
				trafficState.setNextIncidentSeverity(criticality);
				trafficState.setNextIncidentManeuver(incAhead.getManNumber());
				incidentPlace = incAhead;
				trip.getAnnounceState().setIncidentDataTrafficRegion(
						incidentPlace);
				incidentPlace.announced = true;
			}
		}
	}

	public boolean processSMS(SmsPayload smsPayLoad) {
		// Only command 1 is consumed, by returning true; any other command returns false.
		if (smsPayLoad.getCommand() == 1) {
			onTrafficAlertSMS(smsPayLoad.getField(2));
			return true;
		}
		return false;
	}

	/**
	 * Returns the distance travelled, as total distance minus trip distance after the current
	 * maneuver, truncated to a long; e.g. 10000 - 6000 gives 4000. Without a current route
	 * position it returns 0.
	 */
	public long getPositionInProgress() {
		IRoutePosition cPosition = trip.getNavigationState().getCurrRoutePos();
		if (cPosition == null) {
			return 0;
		}
		double position = trip.getRouteInfo().getTotalDistance()
				- cPosition.getTripDistanceAfter();
		return (long) position;
	}
}
