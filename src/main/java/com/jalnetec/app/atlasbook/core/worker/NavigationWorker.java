/*
 * Plans and follows a driving or walking route through a NavController, and passes each outcome to
 * an SdkRequestListener. A route request builds config data, shared Preferences and
 * RouteParameters in that order, then creates the controller with this object as its announcement,
 * nav and route listener. Every callback reports through requstStatusChanged to whichever listener
 * was passed in most recently, and mPocessing records the kind of request in flight so replies and
 * progress values can be tagged. GPS fixes, detours and recalcs depend on a controller and
 * parameters left by an earlier route request. Spoken prompts are joined into one private audio
 * file and played, repeats are dropped, and a short beep replaces speech during a voice call.
 */
package com.jalnetec.app.atlasbook.core.worker;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.fileset.FilesetTemplateReader;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.NavigationReply;
import com.jalnetec.app.atlasbook.core.sdk.NavigationRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.navigation.TripUtils;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.AnnouncementListener;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.GPSHistory;
import com.jalnetec.nb.navigation.GuidanceInformation;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavAudio;
import com.jalnetec.nb.navigation.NavController;
import com.jalnetec.nb.navigation.NavListener;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteConfiguration;
import com.jalnetec.nb.navigation.RouteListener;
import com.jalnetec.nb.navigation.RouteOptions;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.PALImpl;
import com.jalnetec.pal.android.audio.MediaPlayerImpl;
import com.jalnetec.pal.gps.GPSPosition;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The same instance is passed three times to NavController.getInstance, so every controller event
 * arrives on the methods below.
 */
public class NavigationWorker implements AnnouncementListener, NavListener,
		RouteListener {

	/**
	 * Each use casts this to PALImpl to reach the NB context and appContext, so the constructor
	 * must receive a PALImpl.
	 */
	private IPAL pal;
	/**
	 * Captured in onRouteProcessed and sent again with every onNavUpdateCompleted reply until the
	 * next route is processed.
	 */
	private GuidanceInformation mGI;
	/**
	 * Set by feedNewGPSFix before the controller update, so startDetour can push the newest fix to
	 * a detour trip; it stays null until the first fix.
	 */
	private GPSPosition mLastPosition;
	private MediaPlayerImpl mPlayer;
	/**
	 * Comma-joined names of the announcement last accepted by needToPlay, including a trailing
	 * comma; play splits it back into file names.
	 */
	private String mPlayingAnnouceName;
	private Preferences mPreferences;
	private RouteOptions mSettings;
	private RouteParameters mRouteParams;

	/**
	 * Holds one of the status codes below; the completion, error, cancel and timeout callbacks put
	 * it back to NAV.
	 */
	private int mPocessing = 0;
	/**
	 * Copied from mPocessing in onRouteProcessed, reported by onRequestComplete, then cleared back
	 * to NAV.
	 */
	private int mLastResult = 0;

	/**
	 * Each request method replaces this, so only the listener of the latest call receives
	 * callbacks.
	 */
	private SdkRequestListener mNavListener = null;
	private NavController mController = null;

	/**
	 * Directions, images and voice config, in that order; kept between requests and rebuilt only
	 * when the directions fileset name changes.
	 */
	private IConfigData[] navConfigsElement = null;
	private ITrip currentTrip = null;
	/**
	 * Announcement type of the prompt now playing; a playing prompt is not interrupted by a lower
	 * type.
	 */
	private byte lastAnnouncementType = (byte) 0;

	/**
	 * Guards playTone so only one beep runs at a time; the timer thread clears it.
	 */
	boolean tonePlaying = false;

	ToneGenerator toneGenerator;

	/**
	 * Directions fileset name the cached navConfigsElement was built from.
	 */
	private String directionFileSetName;

	// Return status
	public final static int NAV = 0;
	/**
	 * These codes are stored in mPocessing and sent as the value of start and timeout reports and
	 * inside progress values.
	 */
	public final static int SUM = 1;
	public final static int DET = 2;
	public final static int DIR = 3;
	public final static int REC = 4;

	public final static int MAP = 5;
	public final static int GPS = 6;

	/**
	 * Progress is sent as progress + mPocessing * 1000; a directions request (DIR = 3) at 40 gives
	 * 3040, so the receiver can split kind and progress while progress stays below 1000.
	 */
	public final static int POCESSING_SHIFT = 1000;

	public NavigationWorker(IPAL mPal) {
		pal = mPal;
	}

	public void pauseNavigation(NavigationRequest navigationreq,
			SdkRequestListener listener) {
	}

	/**
	 * Swaps the listener without starting any request.
	 */
	public void registerListener(SdkRequestListener sdkRequestListener) {
		Nimlog.i("TRIP STATUS",toString() + "  registerListener ");
		mNavListener = sdkRequestListener;
	}

	/**
	 * Replies at once with the current trip, reply type 4 under status 6, without calling the
	 * controller; currentTrip may be null here.
	 */
	public void resumeNavigation(NavigationRequest navigationreq,
			SdkRequestListener sdkRequestListener) {
		mNavListener = sdkRequestListener;

		NavigationReply reply = new NavigationReply(currentTrip);
		reply.setReplyType((byte) 4);
		mNavListener.requstStatusChanged(6,
				0, reply);

	}

	/**
	 * Null when no route has been processed yet.
	 */
	public byte[] getCurrentRouteIds() {
		if (currentTrip != null) {
			return currentTrip.getRouteInfo().getRouteID();
		}

		return null;
	}

	/**
	 * -1 when there is no trip.
	 */
	public int getCurrentManuever() {
		if (currentTrip != null) {
			return currentTrip.getNavigationState().getCurrManeuverNumber();
		}
		return -1;
	}

	/**
	 * @return : Navigation Current End Position.
	 */
	public GPSPosition getCurrentNavPosition() {
		GPSPosition postion = null;
		if (currentTrip != null) {
			postion = currentTrip.getNavigationState().getCurrentFix();
		}
		return postion;
	}

	/**
	 * @return : Navigation Current End location.
	 */
	public Location getCurrentNavDestination() {
		Location location = null;
		if (currentTrip != null) {
			location = currentTrip.getRouteInfo().getDestination().getLocation();
		}
		return location;

	}

	public void cancelRequest() {
		if (mController != null) {
			mController.cancelRequest();
		}
	}

	/**
	 * Sends the same cancel as cancelRequest; it differs only by the log line.
	 */
	public void cancelDetour() {
		if (mController != null) {
			Nimlog.i(this, "start cancel");
			mController.cancelRequest();
		}
	}

	/**
	 * Cancels first so no request is pending when the trip is destroyed, and clears the last
	 * announcement so the next prompt is not taken as a repeat; mController itself is kept.
	 */
	public void destroy() {
		if (mController != null) {
			Nimlog.i(this, "destroy");
			cancelRequest();
			mController.destroy(currentTrip);
			mPlayingAnnouceName = null;
			currentTrip = null;
		}
	}

	/**
	 * Does nothing unless a route request has already created the controller and parameters and a
	 * trip exists. The stored RouteParameters are reused with the new detour parameters and the
	 * current route.
	 */
	public void doDetour(NavigationRequest navigationreq,
			SdkRequestListener sdkRequestListener) {
		try {
			if (mController != null && mRouteParams != null
					&& currentTrip != null) {
				this.mNavListener = sdkRequestListener;
				DetourParameters params = navigationreq.getDetourParameters();
				mRouteParams.setDetourParameters(params);
				mRouteParams.setRouteInfo(currentTrip.getRouteInfo());
				// A congestion detour sets traffic to 1 on the shared Preferences, and the value
				// lasts until setUpPreferences runs again.
				if(navigationreq.isCongestionDetour())
				{
					mPreferences.setNavTrafficFor((short) 1);
				}
				// Tags the detour's start and progress callbacks with DET (2).
				mPocessing = DET;
				mController.doDetour(mRouteParams);
			}
		} catch (IllegalStateException e) {
			Nimlog.e(this,"IllegalStateException: " + e.getMessage());
		} catch (Exception e) {
			Nimlog.e(this,e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * This method must follow after doDetour without register Listener. Start a
	 * new detour.
	 * 
	 * @param navigationreq
	 */
	public void startDetour(NavigationRequest navigationreq) {
		// Replaces the followed trip with the detour trip and, when a fix is known, feeds it
		// straight to the controller so guidance moves to the detour without waiting for the next
		// fix.
		if (mController != null) {
			try {
				currentTrip = navigationreq.getDetourTrip();

				if (mLastPosition != null)
					mController.updateNav(mLastPosition,
							navigationreq.getDetourTrip());
			} catch (NBException e) {
				e.printStackTrace();
			}
		}

	}

	public void startRecalculate(NavigationRequest navigationreq,
			SdkRequestListener sdkRequestListener) {
		// Calling onStateChange(6) directly sets mPocessing to REC and tells the listener a recalc
		// has begun before the controller is asked.
		if (mController != null && mRouteParams != null) {
			mPocessing = REC;
			this.mNavListener = sdkRequestListener;
			onStateChange(6);
			if(navigationreq.isClearDetourRecalc())
			{
				mRouteParams.setDetourParameters(null);
			}
			// The origin becomes the recalc position; destination, options and any kept detour
			// stay as in the stored parameters.
			Place origPlace = new Place();
			Location loc = new Location();
			loc.setLatLon(navigationreq.getRecalcLat(), navigationreq
					.getRecalcLon());
			origPlace.setLocation(loc);
			mRouteParams.setOrigin(origPlace);
			mRouteParams.setRecalcReason(navigationreq.getRecalcReason());
			mController.recalc(mRouteParams);

		}
	}

	/**
	 * Runs the same route request as startTrackNavigation; only mPocessing = SUM differs, which
	 * makes onRouteProcessed send reply type 3.
	 */
	public void getNavigationSummary(NavigationRequest navigationreq,
			SdkRequestListener sdkRequestListener) {
		this.mNavListener = sdkRequestListener;
		mPocessing = SUM;
		try {
			requestRoute(navigationreq, sdkRequestListener);
		} catch (Exception e) {
			Nimlog.e(this,e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Same route request with mPocessing = DIR, which makes onRouteProcessed send reply type 5.
	 */
	public void getDirections(NavigationRequest navigationreq,
			SdkRequestListener sdkRequestListener) {
		this.mNavListener = sdkRequestListener;
		mPocessing = DIR;
		try {
			requestRoute(navigationreq, sdkRequestListener);
		} catch (Exception e) {
			Nimlog.e(this,e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * requestRoute needs all three results: the config array and preferences for
	 * NavController.getInstance, and the route parameters for doNav.
	 */
	private void prepareRequest(NavigationRequest navigationreq) {
		setupConfigElement();
		setUpPreferences();
		setupRouteParameters(navigationreq);
	}

	/**
	 * Sends status 4 with no value before the setup, then creates a controller through getInstance
	 * for each request and starts it with doNav.
	 */
	private void requestRoute(NavigationRequest navigationreq,SdkRequestListener sdkRequestListener) {
		if (sdkRequestListener != null) {
			sdkRequestListener.requstStatusChanged(
					4, 0, null);
		}

		prepareRequest(navigationreq);
		mController = NavController.getInstance(((PALImpl) pal).getNBContext(),
				mPreferences, navConfigsElement, this, this, this);
		// The GPS history takes the preference's minimum speed for a valid heading, so preferences
		// must be set up first.
		GPSHistory gpsHistory = new GPSHistory(mPreferences
				.getMinSpeedValidHeading());
		mRouteParams.setGpsHistory(gpsHistory);
		mController.doNav(mRouteParams);

	}

	/**
	 * Route request with mPocessing = NAV; onRouteProcessed then sends reply type 0.
	 */
	public void startTrackNavigation(NavigationRequest navigationreq,
			SdkRequestListener sdkRequestListener) {
		this.mNavListener = sdkRequestListener;
		mPocessing = NAV;
		try {
			requestRoute(navigationreq, sdkRequestListener);
		} catch (Exception e) {
			Nimlog.e(this,e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * feed new gps fix to navigation controller
	 * 
	 * @param navigationreq
	 * @param sdkRequestListener
	 * @throws NBException
	 */
	public void feedNewGPSFix(NavigationRequest navigationreq,
			SdkRequestListener sdkRequestListener) throws NBException {
		// The listener is replaced before the checks, so it is kept even when an exception
		// follows.
		this.mNavListener = sdkRequestListener;
		// make sure navigation is on going
		if (mController == null) {
			// Code 50 means no route request has created a controller yet.
			throw new NBException(50,
					"Navigation controller has not initialized.");
		}

		// Code 2 is thrown for any request type other than a new fixed GPS position.
		if (navigationreq.getNaviRequestType() != NavigationRequest.NAVI_REQUEST_NEW_FIXED_GPS) {
			throw new NBException(2,
					"Navigation request type error.");
		}
		// Stored before the update so startDetour still has it if the update fails.
		mLastPosition = navigationreq.getNewFixedPos();
		try {
			mController.updateNav(navigationreq.getNewFixedPos(), currentTrip);
		} catch (NullPointerException e) {
			Nimlog.e(this,"NullPointer when feed gps.");
			e.printStackTrace();
		} catch (NBException e) {
			Nimlog.e(this,e.toString());
			// Only error code 3 is passed on, as state 11 through onStateChange; other NBException
			// codes are just logged.
			if (e.getErrorCode() == 3) {
				onStateChange(11);

			}
		} catch (Exception e) {
			Nimlog.e(this,e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * The controller answers by calling play with the audio for that prompt.
	 */
	public void announcePrompt(int i) {
		
		if (mController != null) {
			Nimlog.i(this,"play announce: "+i);
			try {
				mController.announce(i);
			} catch (Exception e) {
				Nimlog.e(this,e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * compare the current annouce with the previous annouce.
	 * 
	 * @param en
	 *            the current annouce file name. it may be not the only file
	 *            name
	 * @return true: play; false otherwise
	 */
	private synchronized boolean needToPlay(Enumeration<?> en) {
		StringBuilder sb = new StringBuilder();
		while (en.hasMoreElements()) {
			Object s = en.nextElement();
			sb.append(s).append(",");
		}

		// do play if 1. there is no previous voice to stop playing 2. the
		// current one is different from the previous one 3. the previous voice
		// file has finished playing
		if (mPlayingAnnouceName == null || mPlayer == null || !mPlayer.isPlaying()) {
			mPlayingAnnouceName = sb.toString();
			return true;
		} else if (mPlayingAnnouceName.equals(sb.toString())) {
			return false;
		} else {
			mPlayingAnnouceName = sb.toString();
			return true;
		}
	}

	/**
	 * Joins the announcement's audio files into "temp.amr" and plays it, or
	 * plays a tone while on a voice call.
	 */
	@Override
	public void play(NavAudio na) {

		// onAudioPlayed is still called after the beep, so the controller is told the prompt was
		// handled.
		if (TripUtils.isCurrentlyVoiceCalling()) {
			Nimlog.i(this, "Play tone for it's on a voice call. ");
			playTone();
			na.onAudioPlayed();
			return;
		}
		int iVolume = Integer.valueOf(PreferenceEngine.getInstance(
				((PALImpl) pal).appContext).getVolume());
		// With zero volume it returns without calling onAudioPlayed.
		if (iVolume <= 0) {
			Nimlog.i(this, "Do not play voice as volume is " + iVolume);
			return;
		}

		Enumeration<?> namesEnum = na.getAudioFileNames();
		FileOutputStream fo = null;
		try {
			if (!needToPlay(namesEnum)) {
				Nimlog.i(this, "Returned by playing duplicate annouce!");
				return;
			}

			boolean iswrite = false;

			// Each announcement overwrites temp.amr in the app's private storage.
			fo = ((PALImpl) pal).appContext.openFileOutput("temp.amr",
					Context.MODE_PRIVATE);
			// String.split drops the trailing empty entry, so "a.amr,b.amr," yields just two
			// names.
			String[] names = mPlayingAnnouceName.split(",");
			for (int x = 0; x < names.length; x++) {
				String name = names[x];
				Nimlog.i(this, name);
				// App resource audio is tried first; the current trip's route voice data is the
				// fallback, so a trip must exist here.
				byte[] item = UiEngine.getInstance().getResourceEngine()
						.getAudioData(name);

				if (item == null)
					item = currentTrip.getRouteInfo().getVoiceFile(name);

				if (item != null) {
					iswrite = true;
					fo.write(item);
				} else {
					Nimlog.e(this, "Read " + name + " failed");
				}
			}
			// Missing pieces are skipped and the rest are written in order; the file is played
			// only if at least one piece was written.
			if (iswrite)
				fo.flush();
			fo.close();
			if (iswrite) {
				playNavigationVoice(na, "temp.amr", iVolume);
			} else
				Nimlog.e(this, "nothing to play");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NimAppException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * The player is created once and reused. If it is still playing, a prompt whose type is below
	 * the last one is dropped without onAudioPlayed; an equal or higher type stops the current
	 * one. After type 2, for example, a type 1 prompt is dropped.
	 */
	private void playNavigationVoice(NavAudio na, String voiceFileName,
			int volume) {

		if (mPlayer == null) {
			mPlayer = new MediaPlayerImpl(((PALImpl) pal).appContext);
		}

		if (mPlayer.isPlaying()) {
			if (na.getAnnouncementType() < lastAnnouncementType) {
				return;
			} else
				mPlayer.stop();
		}
		mPlayer.play(voiceFileName, volume);
		lastAnnouncementType = na.getAnnouncementType();

		na.onAudioPlayed();
	}

	/**
	 * play a short beep. this method would play only one beep if it is called
	 * several times in one beep interval.
	 */
	private void playTone() {
		if (!tonePlaying) {
			tonePlaying = true;
			toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 70);
			toneGenerator.startTone(27);
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					t.cancel();
					if (toneGenerator != null) {
						toneGenerator.stopTone();
						toneGenerator.release();
						toneGenerator = null;
						tonePlaying = false;
					}
				}
			}, 200);
		}
	}

	/**
	 * Marks the coming update as a recalc and always returns true.
	 */
	@Override
	public boolean beforeUpdateRoute(ITrip trip) {
		Nimlog.v(this, "Recalc");
		mPocessing = REC;
		return true;
	}

	/**
	 * Reports reply type 1 with the detour trip but leaves currentTrip alone, which startDetour
	 * replaces; mPocessing is reset only when a listener is set.
	 */
	@Override
	public void onDetourProcessed(ITrip trip) {
		Nimlog.v(this, "onDetourProcessed " + mPocessing);
		if (mNavListener != null) {
			mNavListener.requstStatusChanged(6,
					0, new NavigationReply(trip).setReplyType((byte) 1));
			mPocessing = NAV;
		}
	}

	/**
	 * Invoked when route gets updated. It could either be due to feedGPS Call.
	 * or any trip attributes are modified.
	 */
	@Override
	public void onNavUpdateCompleted(ITrip trip) {
		Nimlog.i(this, "onNavUpdateCompleted " + mPocessing);
		if (mNavListener != null) {
			mNavListener.requstStatusChanged(6,
					0, new NavigationReply(currentTrip).setGuidanceInformation(mGI));
		}
	}

	/**
	 * Invoked when a new Gps fix is to be considered.
	 */
	@Override
	public void onPositionUpdated(ITrip trip) {
		Nimlog.v(this, "onPositionUpdated");
	}

	/**
	 * Called when there is a state change; the state is passed on to the
	 * listener.
	 */
	@Override
	public void onStateChange(int state) {
		Nimlog.v(this, "onStateChange " + state);
		if (state == 6) {
			mPocessing = REC;
		}
		if (mNavListener != null) {
			mNavListener.requstStatusChanged(6,
					0, new NavigationReply(state));
		}
		
	}

	/**
	 * Invoked when Traffic update is ready
	 */
	@Override
	public void onTrafficUpdated(ITrip arg0) {
		Nimlog.v(this, "onTrafficUpdated");
	}

	/**
	 * Invoked when route is ready and processed as first built
	 */
	@Override
	public void onRouteProcessed(ITrip trip) {
		Nimlog.v(this, "onRouteProcessed " + mPocessing);
		currentTrip = trip;
		if (mNavListener != null) {
			byte type = 0;
			if (mPocessing == SUM)
				type = 3;
			else if (mPocessing == DIR)
				type = 5;
			else if (mPocessing == REC)
				type = 6;
			mGI = mController.getGuidanceInformation();
			mNavListener.requstStatusChanged(6,
					0,
					new NavigationReply(currentTrip).setGuidanceInformation(mGI).setReplyType(type));
		}
		mLastResult = mPocessing;
		mPocessing = NAV;
	}

	@Override
	public void onRequestCancelled(NBHandler handler) {
		// Cancellation is reported as status 0 with no value.
		Nimlog.v(this, "onRequestCancelled " + mPocessing);
		if (mNavListener != null) {
			mNavListener.requstStatusChanged(0,
					0, null);
		}
		mPocessing = NAV;
	}

	@Override
	public void onRequestComplete(NBHandler handler) {
		// Status 1 carries the kind saved by onRouteProcessed, so a finished summary reports SUM
		// (1); both fields are then reset.
		Nimlog.v(this, "onRequestComplete " + mPocessing);
		if (mNavListener != null) {
			mNavListener.requstStatusChanged(1,
					mLastResult, null);
		}
		mLastResult = NAV;
		mPocessing = NAV;
	}

	@Override
	public void onRequestError(NBException exception, NBHandler handler) {

		// Errors are sent as status 3 wrapped in a NimExceptionReply.
		Nimlog.v(this,"onRequestError" + exception.getErrorCode() + " " + mPocessing);
		NimExceptionReply error = new NimExceptionReply(
				exception);
		if (mNavListener != null) {
			mNavListener.requstStatusChanged(3, 0,
					error);
		}
		mPocessing = NAV;

	}

	@Override
	public void onRequestProgress(int progress, NBHandler handler) {

		// Status 2 with the combined value described at POCESSING_SHIFT.
		Nimlog.v(this, "onRequestProgress" + progress + " " + mPocessing);
		if (mNavListener != null) {
			mNavListener.requstStatusChanged(2,
					progress + mPocessing * POCESSING_SHIFT, null);
		}
	}

	@Override
	public void onRequestStart(NBHandler handler) {
		// Status 4 carries the kind of request now running.
		Nimlog.v(this, "onRequestStart " + mPocessing);
		if (mNavListener != null) {
			mNavListener.requstStatusChanged(4,
					mPocessing, null);
		}
	}

	@Override
	public void onRequestTimedOut(NBHandler handler) {
		// Timeouts send status 5 with the kind, then reset to NAV.
		Nimlog.v(this, "onRequestTimedOut " + mPocessing);
		if (mNavListener != null) {
			mNavListener.requstStatusChanged(5,
					mPocessing, null);
		}
		mPocessing = NAV;
	}

	/**
	 * Preferences is a shared instance. Traffic modes 4, 5 and 6 map to 1, 0 and 2; any other mode
	 * keeps the earlier value, such as a 1 left by a congestion detour.
	 */
	private void setUpPreferences() {
		Context mContext = UiEngine.getInstance().getAppContenxt();
		PreferenceEngine appPrefEngine = PreferenceEngine.getInstance(mContext);
		this.mPreferences = null;
		this.mPreferences = Preferences.getInstance();
		mPreferences.setNAV_VECMAP(true);
		switch (appPrefEngine.getNavTrafficMode()) {
		case 4:

			this.mPreferences
					.setNavTrafficFor((short) 1);
			break;
		case 5:

			this.mPreferences
					.setNavTrafficFor((short) 0);
			break;
		case 6: {
			this.mPreferences
					.setNavTrafficFor((short) 2);
		}

			break;
		default: {
			break;
		}
		}
		// Route mode 3 turns on pedestrian navigation.
		mPreferences.setPedestrianNavigation(appPrefEngine.getRouteMode() == 3);
		mPreferences.setMetric(appPrefEngine.isDistanceUnitMetric());

		// default values of 30 and 50 are used
		mPreferences.setTurnThreshold(30);
		mPreferences.setDestinationThreshold(50);
		PreferenceEngine.getInstance(((PALImpl) pal).appContext)
				.setNavAudioPreference(this.mPreferences);
	}

	/**
	 * The config array is rebuilt when none exists or the directions fileset name has changed. If
	 * a step throws, the name is not updated, so the next request tries again; the error goes out
	 * as status 3.
	 */
	private void setupConfigElement() {
		String newFile = UiEngine.getInstance().getConfigEngine()
				.getFilesetName(2);
		if (navConfigsElement == null
				|| (!newFile.equals(directionFileSetName))) {
			try {
				FilesetHandler fileSetHandler = getFilesetHandler();
				navConfigsElement = new IConfigData[3];
				navConfigsElement[0] = getDirectionsConfig(fileSetHandler);
				navConfigsElement[1] = getImagesConfig(fileSetHandler);
				navConfigsElement[2] = getVoicesConfig(fileSetHandler);
				directionFileSetName = newFile;

			} catch (NBException e) {
				NimExceptionReply error = new NimExceptionReply(e);
				mNavListener.requstStatusChanged(3, 0,
						error);
			}
		}
	}

	/**
	 * The fileset listener ignores all events; the template is read from the asset data/n2, and
	 * null is returned if that fails to open.
	 */
	private FilesetHandler getFilesetHandler() {
		FilesetHandler filestHandler = FilesetHandler.getHandler(
				new FilesetListener() {

					public void onFilesetDownloadEnd(Fileset fileset,
							FilesetHandler fh) {

					}

					public void onFilesetDownloadStart(
							FilesetProperty filesetProperty, FilesetHandler fh) {

					}

					public void onRequestCancelled(NBHandler mh) {

					}

					public void onRequestComplete(NBHandler mh) {

					}

					public void onRequestError(NBException e, NBHandler mh) {

					}

					public void onRequestProgress(int progress, NBHandler mh) {

					}

					public void onRequestStart(NBHandler mh) {

					}

					public void onRequestTimedOut(NBHandler mh) {

					}

					public void onStatusUpdate(
							FilesetProperty[] filesetProperty, FilesetHandler fh) {

					}
				},
				new FilesetTemplateReader() {
					public InputStream getFilesetTemplateStream() {

						InputStream input = null;
						try {
							input = UiEngine.getInstance().getAppContenxt()
									.getAssets().open("data/n2");
						} catch (Exception e) {

						}
						return input;
					}
				}, UiEngine.getInstance().getConfigEngine().getNBContext());

		return filestHandler;
	}

	/**
	 * Directions come from fileset index 2, with the configured encoding set on it before reading.
	 */
	private IConfigData getDirectionsConfig(final FilesetHandler fileSetHandler)
			throws NBException {

		FilesetProperty catProp = new FilesetProperty(UiEngine.getInstance()
				.getConfigEngine().getFilesetName(2));

		Fileset catconfig = fileSetHandler.getFileset(catProp);
		catconfig.getProperty().setEncoding(
				UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
		IConfigData configData = catconfig
				.getConfigData("directions");
		return configData;

	}

	/**
	 * Images come from fileset index 3 with no encoding set.
	 */
	private IConfigData getImagesConfig(final FilesetHandler fileSetHandler)
			throws NBException {

		FilesetProperty catProp = new FilesetProperty(UiEngine.getInstance()
				.getConfigEngine().getFilesetName(3));
		Fileset catconfig = fileSetHandler.getFileset(catProp);
		IConfigData configData = catconfig
				.getConfigData("images");
		return configData;

	}

	/**
	 * Voice config is read from the currently selected voice fileset.
	 */
	private IConfigData getVoicesConfig(final FilesetHandler fileSetHandler)
			throws NBException {

		FilesetProperty catProp = new FilesetProperty(UiEngine.getInstance()
				.getConfigEngine().getCurrentlyVoiceFileSet());

		Fileset catconfig = fileSetHandler.getFileset(catProp);

		IConfigData configData = catconfig
				.getConfigData("config.tps");
		return configData;

	}

	/**
	 * New parameters are built for each route request from the request's origin and destination
	 * and the saved route options, so an earlier detour or recalc origin is dropped.
	 */
	private void setupRouteParameters(NavigationRequest navigationreq) {
		mSettings = PreferenceEngine.getInstance(
				((PALImpl) pal).appContext).getRouteOptions();

		mRouteParams = new RouteParameters(navigationreq.getOrigin(),
				navigationreq.getDestination(), mSettings, null);
		RouteConfiguration reqProp = mRouteParams.getRouteConfiguration();

		mRouteParams.setStaticTrip(true);
		// Ferry maneuvers are requested only when ferries are not avoided.
		if (PreferenceEngine.getInstance(((PALImpl) pal).appContext).getRouteOptionAvoidFerries()) {
			reqProp.setProperty(RouteConfiguration.FERRY_MANUEVERS, false);
		} else {
			reqProp.setProperty(RouteConfiguration.FERRY_MANUEVERS, true);
		}
		reqProp.setProperty(RouteConfiguration.ORIGIN_LOCATION, true);
		reqProp.setProperty(RouteConfiguration.DEST_LOCATION, true);
		/* clean the properties for roaming */
		if (Utilities.isRoaming()) {
			reqProp.setProperty(RouteConfiguration.VOICE, false);
			reqProp.setProperty(RouteConfiguration.ROUTE_POLYLINE, false);
			reqProp.setProperty(RouteConfiguration.TRAFFIC, false);
			reqProp.setProperty(RouteConfiguration.CROSS_STREET, false);
			reqProp.setProperty(RouteConfiguration.ROUTE_MAP, false);
		} else {
			reqProp.setProperty(RouteConfiguration.VOICE, true);
			mRouteParams
					.setLanguage(PreferenceEngine.getInstance(((PALImpl) pal).appContext)
							.getLanguagePreference());
			reqProp.setProperty(RouteConfiguration.ROUTE_POLYLINE, true);
			reqProp.setProperty(RouteConfiguration.TRAFFIC, true);
			reqProp.setProperty(RouteConfiguration.CROSS_STREET, true);
			reqProp.setProperty(RouteConfiguration.ROUTE_MAP, true);
		}

	}

}
