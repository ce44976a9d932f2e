/*
 * Plain getters and setters with no logic, shared between the trip and AnnouncementProcessor.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.internal.data.DataTrafficRegion;

/**
 * Per-trip record of which announcements were played. The incident and the two region fields are
 * one-shot slots that AnnouncementProcessor.process consumes and nulls.
 */
public class AnnouncementState {

	/**
	 * Both flags are set by playInstructions after a prompt is requested. Once set, they stop type
	 * 70 from repeating the prep or instruction prompt.
	 */
	private boolean instructPlayed;
	private boolean prepPlayed;
	/**
	 * process reads this flag and clears it after a single type-71 prompt.
	 */
	private boolean instructOnNext;
	private boolean noRecalcMessage;
	/**
	 * Set by announceTraffic once the status check passes, even when the delay is too small to
	 * announce.
	 */
	private boolean initialTrafficAnnounced;
	/**
	 * process clears this flag after replaying the traffic announcement.
	 */
	private boolean updateTrafficAnnouncementAvailable;
	private TrafficIncidentPlace incidentDataTrafficRegion;
	private DataTrafficRegion congestionDataTrafficRegion;
	private DataTrafficRegion inCongestionDataTrafficRegion;
	private ITrip trip;

	public AnnouncementState(ITrip trip) {
		this.trip = trip;
	}

	public boolean isInstructPlayed() {
		return instructPlayed;
	}

	public void setInstructPlayed(boolean instructPlayed) {
		this.instructPlayed = instructPlayed;
	}

	public boolean isPrepPlayed() {
		return prepPlayed;
	}

	public void setPrepPlayed(boolean prepPlayed) {
		this.prepPlayed = prepPlayed;
	}

	public boolean isInstructOnNext() {
		return instructOnNext;
	}

	public void setInstructOnNext(boolean instructOnNext) {
		this.instructOnNext = instructOnNext;
	}

	public boolean isNoRecalcMessage() {
		return noRecalcMessage;
	}

	public void setNoRecalcMessage(boolean noRecalcMessage) {
		this.noRecalcMessage = noRecalcMessage;
	}

	public boolean isInitialTrafficAnnounced() {
		return initialTrafficAnnounced;
	}

	public void setInitialTrafficAnnounced(boolean initialTrafficAnnounced) {
		this.initialTrafficAnnounced = initialTrafficAnnounced;
	}

	public boolean isUpdateTrafficAnnouncementAvailable() {
		return updateTrafficAnnouncementAvailable;
	}

	public void setUpdateTrafficAnnouncementAvailable(boolean updateTrafficAnnouncementAvailable) {
		this.updateTrafficAnnouncementAvailable = updateTrafficAnnouncementAvailable;
	}

	public TrafficIncidentPlace getIncidentDataTrafficRegion() {
		return incidentDataTrafficRegion;
	}

	public void setIncidentDataTrafficRegion(TrafficIncidentPlace incidentDataTrafficRegion) {
		this.incidentDataTrafficRegion = incidentDataTrafficRegion;
	}

	public DataTrafficRegion getCongestionDataTrafficRegion() {
		return congestionDataTrafficRegion;
	}

	public void setCongestionDataTrafficRegion(DataTrafficRegion congestionDataTrafficRegion) {
		this.congestionDataTrafficRegion = congestionDataTrafficRegion;
	}

	public DataTrafficRegion getInCongestionDataTrafficRegion() {
		return inCongestionDataTrafficRegion;
	}

	public void setInCongestionDataTrafficRegion(DataTrafficRegion inCongestionDataTrafficRegion) {
		this.inCongestionDataTrafficRegion = inCongestionDataTrafficRegion;
	}

}
