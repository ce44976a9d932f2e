/*
 * Turns navigation updates into spoken announcements for turn prompts, traffic delays, traffic
 * incidents, congestion and speed cameras. process copies the trip's navigation state, route info,
 * data source and announcement state into fields. For the listed status codes it lets
 * playInstructions decide, from distance thresholds, whether a turn prompt is due, and then plays
 * any pending traffic items. Each announcement sets a position override on the data source, asks
 * the InstructionSet for audio data, wraps the result in a NavAudioImpl and hands it to the
 * AnnouncementListener. Most methods read fields that only process sets, so they need a prior
 * process call; destroy nulls those fields.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.data.DataRoadInfo;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.navigation.internal.DataSource;
import com.jalnetec.nb.navigation.internal.IDataSource;
import com.jalnetec.nb.navigation.internal.InstructionSet;
import com.jalnetec.nb.navigation.internal.NavAudioImpl;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavUtil;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.pal.gps.GPSPosition;

import java.util.Vector;

public class AnnouncementProcessor extends NavProcessor {

	private AnnouncementListener announceListener;
	private InstructionSet voiceSet;
	private boolean metric;
	private RouteInformationImpl routeInfo;
	private NavigationState navigationState;
	private IDataSource dataSource;
	private AnnouncementState anouncementState;
	private Trip trip;

	/**
	 * The metric flag is fixed here and passed to every audio-data request this class makes.
	 */
	AnnouncementProcessor(InstructionSet voiceSet, boolean metric, AnnouncementListener announceListener) {
		this.voiceSet = voiceSet;
		this.metric = metric;
		this.announceListener = announceListener;
	}

	@Override
	public void process(GPSPosition fix, Trip trip, NavContext context, NavListener listener) {
		// The helpers read these fields rather than the trip argument, so they are refreshed on
		// every call.
		this.trip = trip;
		this.navigationState = trip.getNavigationState();
		this.routeInfo = (RouteInformationImpl) trip.getRouteInfo();
		this.dataSource = trip.getDataSource();
		anouncementState = trip.getAnnounceState();
		short status = navigationState.getStatus();

		// Only these status codes trigger turn-prompt checks. A pending instruct-on-next request
		// takes precedence over the route-match path and is cleared after one use, so it fires
		// once.
		if ((status == 4 || status == 3
				|| status == 2 || status == 6
				|| status == 12 || status == 7 || status == 17)) {
			if (anouncementState.isInstructOnNext()) {
				playInstructions((short) 71);
				anouncementState.setInstructOnNext(false);
			} else if (navigationState.isInitialRouteMatch()) {
				playInstructions((short) 70);
			}
		}

		// The initial traffic announcement is retried each call until announceTraffic marks it
		// done. It does not mark it while the status is 12 or 13. The later traffic slots are
		// consulted only after that.
		if (!anouncementState.isInitialTrafficAnnounced()) {
			announceTraffic((short) 13, announceListener);
		} else {
			if (anouncementState.isUpdateTrafficAnnouncementAvailable()) {
				announceTraffic((short) 13, announceListener);
				trip.getAnnounceState().setUpdateTrafficAnnouncementAvailable(false);
			}
			// Each traffic slot is played at most once and then nulled, so the next call does not
			// repeat it.
			if (anouncementState.getIncidentDataTrafficRegion() != null) {
				announceTrafficIncident(anouncementState.getIncidentDataTrafficRegion());
				anouncementState.setIncidentDataTrafficRegion(null);
			}
			if (anouncementState.getCongestionDataTrafficRegion() != null) {
				announceTrafficCongestion(false, anouncementState.getCongestionDataTrafficRegion());
				anouncementState.setCongestionDataTrafficRegion(null);
			}
			if (anouncementState.getInCongestionDataTrafficRegion() != null) {
				announceTrafficCongestion(true, anouncementState.getInCongestionDataTrafficRegion());
				anouncementState.setInCongestionDataTrafficRegion(null);
			}
		}
	}

	@Override
	public void destroy() {
		trip = null;
		announceListener = null;
		anouncementState = null;
		dataSource = null;
		navigationState = null;
		routeInfo = null;
		voiceSet = null;
	}

	@Override
	public void onStateChanged(int newState) {
	}

	/**
	 * A negative maneuver goes through the distance logic of playInstructions as type 72. Any
	 * other maneuver is played directly with position 3 and type 73, with no distance checks.
	 */
	public void announce(int maneuver) {
		if (maneuver < 0) {
			playInstructions((short) 72);
		} else {
			playTurnMessage(maneuver, (short) 3, (short) 73,
					Preferences.audioMode);
		}
	}

	/**
	 * Under status 12 or 13 this returns before marking anything. Otherwise the initial
	 * announcement is marked done even when the delay is below 50 percent, so a delay of 30 is
	 * marked and never played. Later it is played again only through the update flag.
	 */
	void announceTraffic(short pos, AnnouncementListener announceListener) {
		if (navigationState.getStatus() == 12 || navigationState.getStatus() == 13) {
			return;
		}
		trip.getAnnounceState().setInitialTrafficAnnounced(true);
		if (routeInfo.getTripDelayPercentage() < 50) {
			return;
		}
		// The override is set before the audio request and cleared after it, so the shared data
		// source does not keep the forced position.
		dataSource.setPosOverride(pos);
		if (voiceSet != null) {
			Vector data = voiceSet
					.getAudioData(-1, trip.getNavPreference().getAudioMode(), false, false,
							metric, dataSource);

			dataSource.clearPosOverride();
			if (data != null) {
				announceListener.play(new NavAudioImpl(data, mapAnnoucementType(pos)));
			}
		}
	}

	/**
	 * Uses traffic announce mode 1 and audio type 4, and attaches the region as custom data so the
	 * listener receives it with the audio. Any exception skips the announcement instead of
	 * aborting processing.
	 */
	public void announceTrafficIncident(Object congestionRegion) {
		if (navigationState.getStatus() == 12
				|| navigationState.getStatus() == 13) {
			return;
		}
		try {
			int nman = dataSource.getCurrentManeuver();
			dataSource.setTrafficAnnounceMode(1);

			// A maneuver of -1 before the initial route match is replaced by -3, as in
			// playTurnMessage.
			if (!navigationState.isInitialRouteMatch() && nman == -1) {
				nman = -3;
			}

			if (voiceSet != null) {
				Vector data = voiceSet.getTrafficAudioData(nman, 4, true, true,
						metric, dataSource);

				if (data != null) {
					NavAudioImpl nAudio = new NavAudioImpl(data, (byte) 4);
					nAudio.addCustomData(congestionRegion);
					announceListener.play(nAudio);
				}
			}
		}
		catch (Exception e) {
			// the announcement is skipped on failure
		}

	}
 
	void announceTrafficCongestion(boolean inCongestion, Object congestionRegion) {
		if (navigationState.getStatus() == 12
				|| navigationState.getStatus() == 13) {
			return;
		}
		try {
			int nman = dataSource.getCurrentManeuver();

			if (!navigationState.isInitialRouteMatch() && nman == -1) {
				nman = -3;
			}

			// The announce mode and the audio type byte follow the same choice: 3 when already in
			// congestion, 2 otherwise.
			if (inCongestion) {
				dataSource.setTrafficAnnounceMode(3);
			} else {
				dataSource.setTrafficAnnounceMode(2);
			}
			if (voiceSet != null) {
				Vector data = voiceSet.getTrafficAudioData(nman, 4, true, true,
						metric, dataSource);

				if (data != null) {
					int i = 2;
					if (inCongestion) {
						i = 3;
					}
					NavAudioImpl nAudio = new NavAudioImpl(data, (byte) i);
					nAudio.addCustomData(congestionRegion);
					announceListener.play(nAudio);
				}
			}
		}
		catch (Exception e) {
			// the announcement is skipped on failure
		}

	}

	/**
	 * Builds a fresh DataSource, so it does not need process to have run and leaves the trip's
	 * data source untouched. It uses the global audio-mode preference.
	 */
	public void playWithPos(short pos) {
		DataSource ds = new DataSource();
		ds.setPosOverride(pos);
		Vector data = null;
		if (voiceSet != null) {
			data = voiceSet.getAudioData(-1, Preferences.getInstance()
					.getAudioMode(), false, true, metric, ds);
		}
		if (data != null) {
			announceListener.play(new NavAudioImpl(data, NavUtil.mapAnnouncementType(pos)));
		}
	}

	/**
	 * Uses the cached data source from the last process call. The trip argument only gates the
	 * call on being non-null.
	 */
	void playWithPos(short pos, Trip trip) {
		if (trip != null) {
			Vector data = null;
			IDataSource dataSource = this.dataSource;
			dataSource.setPosOverride(pos);
			if (voiceSet != null) {
				data = voiceSet.getAudioData(-1, Preferences.getInstance().getAudioMode(),
						false, true, metric, dataSource);
			}
			dataSource.clearPosOverride();
			if (data != null) {
				announceListener.play(new NavAudioImpl(data, NavUtil.mapAnnouncementType(pos)));
			}
		}
	}

	void playInstructions(short instructType) {
		boolean playMsg = false;
		short playFlag = -1;
		int nman = -2;
		double showTurnDist, anncDist, playPrepDist, playPrepMinDist, playInstDist, playCameraDist = 0.0;
		IRoutePosition currPosition = navigationState.getCurrRoutePos();
		double maneuverRemainDist = navigationState.getTurnRemainDistance();
		short type = NavUtil.getManeuverType(navigationState.getTurnCode());
		
		// The larger of the fix speed and the maneuver base speed is used. For example, a fix of 5
		// against a base of 12 gives 12, so slow fixes do not shrink the thresholds.
		double speed;
		if(navigationState.getCurrentFix().getSpeed()>= currPosition.getManeuverBaseSpeed()){
			speed =  navigationState.getCurrentFix().getSpeed();
		}
		else{
			speed = currPosition.getManeuverBaseSpeed();
		}
 		
		Preferences prefs = trip.getNavPreference();

		showTurnDist = NavUtil.getInstructionDistance(prefs, speed, type, (short) 3);
		anncDist = NavUtil.getInstructionDistance(prefs, speed, type, (short) 2);
		playPrepDist = NavUtil.getInstructionDistance(prefs, speed, type, (short) 4);
		playPrepMinDist = NavUtil.getInstructionDistance(prefs, speed, type, (short) 5);
		playInstDist = NavUtil.getInstructionDistance(prefs, speed, type, (short) 6);

		// The camera distance is computed only when cameras are on the route, and it never falls
		// below the preference minimum.
		if (trip.getCameraState().isCamerasOnRoute()) {
			playCameraDist = NavUtil.getInstructionDistance(prefs, speed, (short) 5,
					(short) 6);
			playCameraDist = Math.max(playCameraDist, prefs.getMinCameraInstructDistance());
		}

		// A positive per-maneuver maximum caps the instruction distance. For example, a computed
		// 500 with a maximum of 300 becomes 300.
		if (navigationState.getCurrRoutePos().getManeuverMaxInstDistance() > 0.0
				&& playInstDist > currPosition.getManeuverMaxInstDistance()) {
			playInstDist = currPosition.getManeuverMaxInstDistance();
		}

		short pos = navigationState.getPos();
		CameraState cameraState = trip.getCameraState();
		AnnouncementState announceState = trip.getAnnounceState();

		switch (instructType) {
		// A prep prompt is due inside the range [playPrepMinDist, playPrepDist). The instruction
		// check runs after it, so when both hold, playFlag ends as 1. A camera prompt (-4) is
		// chosen only when no turn prompt was. The speeding check runs last, so its -5 replaces
		// any earlier nman.
		case 70:
			if ((maneuverRemainDist < playPrepDist && maneuverRemainDist >= playPrepMinDist)
					&& !announceState.isPrepPlayed() && !cameraState.isCameraPlaying()) {
				playMsg = true;
				playFlag = 0;
			}
			if ((maneuverRemainDist < playInstDist && !announceState.isInstructPlayed()) && !cameraState.isCameraPlaying()) {
				playMsg = true;
				playFlag = 1;
			}
			if (cameraState.isCamerasOnRoute() && !cameraState.isCameraPlayed() && !playMsg
					&& !cameraState.isCameraPlaying() && cameraState.getCameraPosition().getDist() > 0.0
					&& cameraState.getCameraPosition().getDist() < playCameraDist) {
				playMsg = true;
				nman = -4;
				if (!cameraState.isCameraPlaying()) {
					cameraState.setCameraPlaying(true);
				}
			}
			if (cameraState.isSpeedingPlay() && !cameraState.isCameraPlaying()) {
				playMsg = true;
				nman = -5;
			}
			break;
		// Always plays. Between playPrepMinDist and showTurnDist it forces position 2, and records
		// a flag only within anncDist. Example: remaining 150, min 100, show 400, annc 200, prep
		// not yet played gives position 2 and flag 0. Beyond showTurnDist the navigation position
		// is kept and nothing is recorded.
		case 71:
			playMsg = true;
			if ((maneuverRemainDist < showTurnDist && maneuverRemainDist >= playPrepMinDist)) {
				pos = 2;
				if (maneuverRemainDist < anncDist) {
					if (announceState.isPrepPlayed()) {
						playFlag = 1;
					} else {
						playFlag = 0;
					}
				}
			} else if (maneuverRemainDist < playPrepMinDist) {
				pos = 3;
				if (announceState.isInstructPlayed()) {
					playFlag = 1;
				} else {
					playFlag = 0;
				}
			}
			break;
		// Uses the same position choice as 71 but records no played flags.
		case 72:
			playMsg = true;
			if ((maneuverRemainDist < showTurnDist && maneuverRemainDist >= playPrepMinDist)) {
				pos = 2;
			} else if (maneuverRemainDist < playPrepMinDist) {
				pos = 3;
			}
			break;
		default:
			break;
		}

		if (playMsg) {
			if (instructType != 73 && instructType != 72) {
				navigationState.setInstructStarting(true);
			}
		}

		if (playMsg) {
			playTurnMessage(nman, pos, instructType, Preferences.audioMode);
			// The flag is recorded whether or not audio data was produced.
			if (playFlag == 0) {
				announceState.setPrepPlayed(true);
			} else if (playFlag == 1) {
				announceState.setInstructPlayed(true);
			}
		}

	}

	/**
	 * Does nothing when audioMode is 0. A maneuver of -2 means the data source's current maneuver
	 * is used. An incomplete maneuver polyline downgrades audio mode 1 to 2.
	 */
	private void playTurnMessage(int maneuverNum, short posForce, short instructType, short audioMode) {

		if (audioMode != 0) {
			int nman;

			if (maneuverNum == -2) {
				nman = dataSource.getCurrentManeuver();
			} else {
				nman = maneuverNum;
			}

			if (!navigationState.isInitialRouteMatch() && nman == -1) {
				nman = -3;
			}

			NavManeuver maneuver = trip.getRouteInfo().getManeuver(nman);
			short navAudio = Preferences.audioMode;

			if (maneuver != null && !maneuver.isPolylineComplete() && (navAudio == 1)) {
				navAudio = 2;
			}

			boolean flagTTSUnknown = false;

			// Pronunciation keys come from the turn road, the current road and the intersection
			// road. A lookup failure is logged and leaves the remaining entries null.
			String[] pronun = new String[3];
			pronun[0] = null;
			pronun[1] = null;
			pronun[2] = null;
			try {
				if (maneuver != null) {
					DataRoadInfo drid = maneuver.getTurnRoadInfo();
					DataRoadInfo drio = maneuver.getCurrentRoadInfo();
					DataRoadInfo drii = maneuver.getIntersectionRoadInfo();

					if (drid != null) {
						pronun[0] = drid.getPronun();
					}
					if (drio != null) {
						pronun[1] = drio.getPronun();
					}
					if (drii != null) {
						pronun[2] = drii.getPronun();
					}
				}
			} catch (Exception e) {
				Debug.log(e.getMessage(), 1024L, (byte) 1);
			}

			boolean disableTTS = false;

			for (int i = 0; i < 3; i++) {
				if (pronun[i] != null) {
					if ((pronun[i] != null) && (pronun[i].startsWith("NIM") && pronun[i].length() == 4)) {
					} else if (maneuver != null) {
						if (flagTTSUnknown) {
							disableTTS = true;
						} else if (navAudio == 1) {
							disableTTS = true;
							break;
						}
					}
				}
			}

			// The override is cleared even when voiceSet is null. Type 73 sets the third audio
			// flag and type 72 sets the fourth.
			dataSource.setPosOverride(posForce);

			if (voiceSet != null) {
				Vector data = voiceSet.getAudioData(nman, navAudio, instructType == 73,
						instructType == 72, metric, dataSource);

				if (data != null) {
					NavAudioImpl nAudio = new NavAudioImpl(data, NavUtil.mapAnnouncementType(posForce));
					announceListener.play(nAudio);
				}
			}
			dataSource.clearPosOverride();
		}
	}

	/**
	 * Position 13 maps to 1 and every other position maps to 2. Only announceTraffic uses this
	 * mapping; the other paths use NavUtil.mapAnnouncementType.
	 */
	private byte mapAnnoucementType(short pos) {

		switch (pos) {
		case 13:

			return 1;
		default:

			return 2;
		}

	}
}
