/*
 * Queues analytics events in a persistent record store and starts an upload when the oldest queued
 * event is old enough or the queued bytes are many enough. Record 1 holds a 12-byte header with
 * the running byte total and the first persist time, record 2 the last config, record 3 the single
 * current GPS probe, and every other record one queued event. The log methods drop events whose
 * category the config sets to NO_LOGGING, persist writes each event and rewrites the header, and
 * heartbeats and request starts run checkUpload. The inProgress flag stops overlapping uploads
 * until the request ends; a config reply then replaces the settings and clears the queue.
 */
package com.jalnetec.nb.analytics.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.IdenInformation;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.nb.internal.dispatch.Dispatcher;
import com.jalnetec.nb.internal.dispatch.HeartBeatListener;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.internal.SearchInfo;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

public class AnalyticsManagerImpl implements AnalyticsListener, NBGlobalListener,
		HeartBeatListener {
	public static final int LOGGING_SKIPPED_ID = 0;
	
	private static final String STORE_NAME = "com.nim.analytics";
	
	private static final int RECORD_ID_HEADER = 1;
	
	private static final int RECORD_ID_CONFIG = 2;
	
	private static final int RECORD_ID_PROBE = 3;
	
	private AnalyticsParameters params = new AnalyticsParameters();
	
	/**
	 * Starts as whatever record 2 decodes to; an all-zero default disables every category until
	 * onAnalyticsInformation supplies a new one.
	 */
	private AnalyticsInformation config;
	
	private NimStore store;
	
	/**
	 * Set by upload; cleared by onAnalyticsInformation and by the cancelled, complete, error and
	 * timed-out callbacks, and checkUpload won't start another upload while it is true.
	 */
	private boolean inProgress;
	
	// total serialized size of the stored records
	private int totalRecordSize;
	
	// time at which the oldest stored record was persisted
	private long oldestRecordTime;
	
	/**
	 * These four live only in memory, unlike the two header counters, so they restart at 0 with
	 * each new instance.
	 */
	private long lastProbed;
	
	private int routeRequestId;
	
	private int routeReplyId;
	
	private int navSessionId;
	
	// debug module mask
	private IDebug debug = Debug.getDebug(8388608L);
	
	public AnalyticsManagerImpl() {
		init();
	}

	/**
	 * Restores counters and queued events from the store. If the store fails, a fresh header is
	 * written instead. Heartbeats and request starts then drive checkUpload.
	 */
	private void init() {
		try {
			store = NimStore.openNimStore(STORE_NAME, true);
			readHeader();
			readRecords();
		} catch (NimStoreException nse) {
			// we simply re-init the record header
			initHeader();
			
			Debug.log(nse.getMessage(), 8388608L, (byte) 2);
			writeHeader();
		}
		
		// Config record initialization
		config = initConfiguration();
		Dispatcher.getDispatcher().addHeartBeatListener(this);
		NBInternal.getNBInternal().getNBContext().addNBGlobalListener(this);
	}

	/**
	 * Adds the header, config and probe records in that order, matching the ids 1, 2 and 3 used
	 * everywhere else; the probe starts as the one-byte placeholder that persist and clear treat
	 * as empty.
	 */
	private void initHeader() {
		// Header record
		byte[] recordValue = new byte[12];
		store.addRecord(recordValue, 0,
				recordValue.length);
		
		// Default config
		AnalyticsInformation defaultConfig = new AnalyticsInformation();
		byte[] confData = defaultConfig.serialize();
		store.addRecord(confData, 0, confData.length);
		
		// Sets inProgress, so checkUpload won't start another upload until this request ends.
		upload();
		
		// Probe record
		recordValue = new byte[1];
		store.addRecord(recordValue, 0, recordValue.length);
	}

	// An event is queued only when the server's config gives its category a priority.
	public void log(byte eventType, POI poi, boolean gpsBased) {
		if (getEventPriority(poi) != AnalyticsInformation.NO_LOGGING)
			persist(params.addPOIEvent(eventType, getEventPlace(poi, gpsBased)));
	}

	/**
	 * Returns the new event's id, or LOGGING_SKIPPED_ID (0) when the chosen priority is
	 * NO_LOGGING; premium is checked before enhanced, so a result flagged as both uses the premium
	 * priority.
	 */
	public int log(SearchFilter filter, String scheme, boolean isPremium,
			boolean isEnhanced) {
		int priority = isPremium ? config.getPremiumPlacementPriority()
				: isEnhanced ? config.getEnhancedPOIPriority() : config.getStandardPOIPriority();
		if (priority == AnalyticsInformation.NO_LOGGING)
			return LOGGING_SKIPPED_ID;
		AnalyticsEvent ae = params.addSearchQueryEvent(filter, scheme);
		persist(ae);
		return ae.getId();
	}

	// One probe event collects the fixes taken at least sample-rate seconds apart; a fix the
	// probe can't hold starts a new probe event.
	public void log(GPSPosition fix) {
		// With a sample rate of 5 and lastProbed 100, a fix at time 103 is dropped and one at 105
		// is taken; lastProbed starts at 0, so the first fix passes once its time reaches the
		// rate.
		if (config.getGpsProbePriority() == AnalyticsInformation.NO_LOGGING
				|| fix.getTime() - lastProbed < config.getGpsProbeSampleRate())
			return;
		lastProbed = fix.getTime();
		AnalyticsEvent probe = params.getProbeEvent();
		if (probe == null || !probe.getGpsProbe().addNext(fix)) {
			GPSProbeEvent gpe = new GPSProbeEvent(fix);
			gpe.setNavSessionId(navSessionId);
			probe = params.addProbeEvent(gpe);
		}
		persist(probe);
	}

	// A route request starts a navigation session; its reply and states refer to it.
	public void logRouteRequest(AnalyticsEventPlace origin,
			AnalyticsEventPlace dest, String reason) {
		if (config.getRouteTrackingPriority() == AnalyticsInformation.NO_LOGGING)
			return;
		// The counter advances only while route tracking is on, so later replies and states carry
		// this request's session and id.
		navSessionId++;
		AnalyticsEvent ae = params.addRouteRequestEvent(origin, dest, navSessionId, reason);
		routeRequestId = ae.getId();
		persist(ae);
	}

	public void logRouteReply(int duration, float distance) {
		if (config.getRouteTrackingPriority() == AnalyticsInformation.NO_LOGGING)
			return;
		// Refers to the most recent request's id, or 0 if none was logged by this instance.
		AnalyticsEvent ae = params.addRouteReplyEvent(navSessionId, routeRequestId, duration, distance);
		routeReplyId = ae.getId();
		persist(ae);
	}

	public void logRouteState(String routeState, int duration,
			float distance) {
		if (config.getRouteTrackingPriority() != AnalyticsInformation.NO_LOGGING)
			persist(params.addRouteStateEvent(navSessionId, routeRequestId, routeReplyId, routeState, duration, distance));
	}

	public void onAnalyticsInformation(AnalyticsInformation information,
			NBHandler handler) {
		if (BuildConfig.DEBUG)
			this.debug.info("ENTER onAnalyticsInformation");
		
		// Rewrites record 2 only when one of the ten settings changed.
		if (!this.config.equals(information)) {
			byte[] confData = information.serialize();
			store.setRecord(RECORD_ID_CONFIG, confData, 0, confData.length);
		}
		
		config = information;
		// Drops every queued event, resets the probe record and writes a zeroed header, so the
		// next checkUpload starts from an empty queue.
		clear();
		inProgress = false;
		if (BuildConfig.DEBUG) {
			this.debug.info("Analytics: maxHoldTime=" + this.config.getMaxHoldTime()
					+ ", maxRequestSize=" + this.config.getMaxRequestSize()
					+ ", maxDataAge=" + this.config.getMaxDateAge()
					+ ", sample-rate=" + this.config.getGpsProbeSampleRate());
			this.debug.info("LEAVE onAnalyticsInformation");
		}
	}

	public void onRequestCancelled(NBHandler handler) {
		inProgress = false;
	}

	public void onRequestComplete(NBHandler handler) {
		inProgress = false;
	}

	public void onRequestError(NBException nbe, NBHandler handler) {
		inProgress = false;
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
	}

	public void onRequestStart(NBHandler handler) {
	}

	public void onRequestTimedOut(NBHandler handler) {
		inProgress = false;
	}

	public void onConnectionClose() {
	}

	public void onConnectionOpen() {
	}

	public void onError(Throwable th) {
	}

	public void onIden(IdenInformation idenInfo) {
	}

	public void onRequestStart() {
		if (BuildConfig.DEBUG)
			this.debug.info("ENTER onRequestStart");
		this.checkUpload();
		if (BuildConfig.DEBUG)
			this.debug.info("LEAVE onRequestStart");
	}

	public void onHeartBeat() {
		if (BuildConfig.DEBUG)
			this.debug.info("ENTER onHeartBeat");
		this.checkUpload();
		if (BuildConfig.DEBUG)
			this.debug.info("LEAVE onHeartBeat");
	}

	//
	// Helper methods
	//
	private int getEventPriority(POI poi) {
		// A cookie takes precedence over the premium and enhanced flags; enhanced data with none
		// of the three falls through to the standard priority.
		if (poi.getEnhancedData() != null) {
			if (poi.getEnhancedData().getCookie() != null) {
				return config.getGoldEventPriority();
			} else if (poi.getEnhancedData().isPremiumPOI()) {
				return config.getPremiumPlacementPriority();
			} else if (poi.getEnhancedData().isEnhancedPOI()) {
				return config.getEnhancedPOIPriority();
			}
		}
		return config.getStandardPOIPriority();
	}

	/**
	 * Any exception while reading or decoding record 2 leaves an all-zero config, which logs
	 * nothing, and starts an upload.
	 */
	private AnalyticsInformation initConfiguration() {
		AnalyticsInformation conf = null;
		try {
			conf = AnalyticsInformation.deserialize(store
					.getRecord(RECORD_ID_CONFIG));
		} catch (Exception ex) {
			conf = new AnalyticsInformation();
			upload();
		}
		return conf;
	}
	
	private void checkUpload() {
		if (BuildConfig.DEBUG)
			this.debug.info("ENTER checkUpload");
		
		boolean upload = false;
		
		if (config.getMaxHoldTime() != AnalyticsInformation.NO_LOGGING && oldestRecordTime != 0) {
			// Hold time is counted in whole minutes: with maxHoldTime 30 and the oldest event
			// persisted 1,860,000 ms ago, 1,860,000 / 60000 = 31 >= 30, so an upload is due.
			if ((System.currentTimeMillis() - oldestRecordTime) / 60000 >= config.getMaxHoldTime())
				upload = true;
		}
		
		// The size check runs only when the age check didn't already decide, and compares the
		// summed serialized event bytes kept in the header.
		if (!upload && config.getMaxRequestSize() != AnalyticsInformation.NO_LOGGING) {
			if (totalRecordSize >= config.getMaxRequestSize())
				upload = true;
		}
		
		// the upload's own request start comes back here while it is in progress
		if (upload && !inProgress)
			upload();
		
		if (BuildConfig.DEBUG) {
			this.debug.info(
					"upload=" + upload + ", oldestRecordTime=" + this.oldestRecordTime
					+ ", totalRecordSize=" + this.totalRecordSize);
			this.debug.info("LEAVE checkUpload");
		}
	}

	private void upload() {
		inProgress = true;
		
		AnalyticsHandler handler = StatisticsHandler
				.getAnalyticsHandler(this, NBInternal.getNBInternal().getNBContext());
		handler.startRequest(params);
	}

	private AnalyticsEventPlace getEventPlace(POI poi, boolean gpsBased) {
		AnalyticsEventPlace aep = new AnalyticsEventPlace();
		
		SearchInfo info = (SearchInfo) poi.getSearchInfo();
		if (info != null) {
			aep.setSearchQueryEventId(info.getSearchID());
			aep.setId(String.valueOf(info.getUniqueID()));
		}
		aep.setGpsBased(gpsBased);
		
		if (poi.getEnhancedData() != null) {
			aep.setEnhancedPOI(poi.getEnhancedData().isEnhancedPOI());
			aep.setGoldenCookie(poi.getEnhancedData().getCookie());
			aep.setPremiumPlacement(poi.getEnhancedData().isPremiumPOI());
		}
		
		return aep;
	}
	
	private void persist(AnalyticsEvent ae) {
		if (BuildConfig.DEBUG)
			this.debug.info("ENTER persist");
		
		// Probe events overwrite the single probe record, so the total must drop by the old
		// probe's size before the new size is added.
		byte[] tmp = ae.serialize();
		// probe events overwrite the single probe record
		if (ae.getEventType() == 10) {
			// the overwritten probe no longer counts; the one-byte placeholder was never counted
			byte[] old = store.getRecord(RECORD_ID_PROBE);
			// With a stored probe of 40 bytes replaced by one of 52, the total first drops by 40
			// and then rises by 52, a net gain of 12.
			if (old != null && old.length > 1)
				totalRecordSize -= old.length;
			store.setRecord(RECORD_ID_PROBE, tmp, 0, tmp.length);
		} else
			store.addRecord(tmp, 0, tmp.length);
		totalRecordSize += tmp.length;
		// Only the first event after startup or clear sets the time, so checkUpload measures the
		// age of the oldest queued event.
		if (oldestRecordTime == 0)
			oldestRecordTime = System.currentTimeMillis();
		
		if (BuildConfig.DEBUG)
			this.debug.info(
					"totalRecordSize=" + this.totalRecordSize + ", oldestRecordTime"
					+ this.oldestRecordTime + ", length=" + tmp.length);
		
		// Rewriting the header on every persist lets a restart restore both counters.
		writeHeader();
		if (BuildConfig.DEBUG)
			this.debug.info("LEAVE persist");
	}
	
	// Header format
	// totalRecordSize	oldestRecordTime
	//	4 bytes			  8 bytes
	private void readHeader() {
		// Decodes both counters low byte first, ORing each byte into the field and then shifting;
		// bytes 10 02 00 00 give 0x0210 = 528. Because it ORs into the fields, it relies on both
		// starting at 0, as they do on a fresh instance.
		if (store != null) {
			byte[] header = store.getRecord(RECORD_ID_HEADER);
			// a new store has no header record yet: init then writes one
			if (header == null)
				throw new NimStoreException("no header record");
			int i;
			for (i = 3; i >= 0; i--) {
				totalRecordSize |= header[i] & 0xFF;
				if (i != 0)
					totalRecordSize <<= 8;
			}
			
			for (i = 11; i >= 4; i--) {
				oldestRecordTime |= header[i] & 0xFF;
				if (i != 4)
					oldestRecordTime <<= 8;
			}
		}
	}
	
	/**
	 * Every record other than 1, 2 and 3 is decoded back into params; the stored probe is not
	 * added here.
	 */
	private void readRecords() {
		if (store != null) {
			NimRecordEnumerator records = store.enumerateRecords(null);
			if (records != null) {
				while (records.hasNextElement()) {
					int nextRecordID = records.nextRecordId();
					if (nextRecordID != RECORD_ID_HEADER
							&& nextRecordID != RECORD_ID_CONFIG
							&& nextRecordID != RECORD_ID_PROBE) {
						params.addEvent(AnalyticsEvent.deserialize(store.getRecord(nextRecordID)));
					}
				}
			}
		}
	}
	
	/**
	 * Writes both counters low byte first, the reverse of readHeader: a total of 528 becomes 10 02
	 * 00 00 in bytes 0 to 3, and the time fills bytes 4 to 11.
	 */
	private void writeHeader() {
		if (store != null) {
			// Update the header record
			int copy = totalRecordSize;
			byte[] recordValue = new byte[12];
			int i;
			for (i = 0; i <= 3; i++) {
				recordValue[i] = (byte) (copy & 0xFF);
				if (i != 3)
					copy >>= 8;
			}
			
			long ort = oldestRecordTime;
			for (i = 4; i <= 11; i++) {
				recordValue[i] = (byte) (ort & 0xFF);
				if (i != 11)
					ort >>= 8;
			}
			store.setRecord(RECORD_ID_HEADER, recordValue, 0, recordValue.length);
		}
	}
	
	/**
	 * The counters are zeroed before the loop, so the header written when the loop reaches record
	 * 1 holds zeros; the config record is kept, the probe goes back to its one-byte placeholder,
	 * and all other records are deleted.
	 */
	private void clear() {
		this.oldestRecordTime = 0;
		this.totalRecordSize = 0;
		this.params.clear();
		
		if (this.store != null) {
			NimRecordEnumerator records = store.enumerateRecords(null);
			if (records != null) {
				while (records.hasNextElement()) {
					int nextRecordID = records.nextRecordId();
					if (nextRecordID == RECORD_ID_HEADER)
						this.writeHeader();
					else if (nextRecordID == RECORD_ID_PROBE)
						this.store.setRecord(RECORD_ID_PROBE, new byte[]{0}, 0, 1);
					else if (nextRecordID != RECORD_ID_CONFIG)
						store.deleteRecord(nextRecordID);
				}
			}
		}
	}
}
