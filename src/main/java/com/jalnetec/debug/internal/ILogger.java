/*
 * Declares the write side of the binary QA log. Typed write methods emit record fields, and
 * onStartRecord and onEndRecord mark where a record begins and ends. getInputStream, getSize and
 * clear read back, measure and empty what has been written. The short RECORD_ID constants tag
 * record kinds, and the int constants give lengths for text fields.
 */
package com.jalnetec.debug.internal;

import java.io.IOException;
import java.io.InputStream;

public interface ILogger {

	/**
	 * -1 is the only negative ID; every other record ID here is 0 or greater.
	 */
	public final static short RECORD_ID_NONE = -1;

	/**
	 * Record IDs are shorts counted upward from 0, and each value must stay distinct from every
	 * other RECORD_ID declared in this interface.
	 */
	public final static short RECORD_ID_FILE_HEADER = 0;
	public final static short RECORD_ID_FILE_HASH = 1;
	public final static short RECORD_ID_GPS_CONFIG = 2;
	public final static short RECORD_ID_GPS_FIX = 3;
	public final static short RECORD_ID_NAV_STATE = 4;

	public final static short RECORD_ID_NAV_POS = 5;

	public final static short RECORD_ID_NAV_STARTUP = 6;

	public final static short RECORD_ID_POI_SEARCH = 7;

	public final static short RECORD_ID_MAP_DOWNLOAD = 8;

	public final static short RECORD_ID_ROUTE_ID = 9;

	public final static short RECORD_ID_NAV_ERROR = 10;

	public final static short RECORD_ID_NET_ERROR = 11;

	public final static short RECORD_ID_FATAL_ERROR = 12;

	public final static short RECORD_ID_PLACE = 13;

	public final static short RECORD_ID_APP_STATE = 14;

	public final static short RECORD_ID_TAPI_STATUS = 15;

	public final static short RECORD_ID_SEGMATCH = 16;

	public final static short RECORD_ID_DNS_RESULT = 17;

	public final static short RECORD_ID_OFFROUTE = 18;

	public final static short RECORD_ID_QCP_BASE = 19;

	public final static short RECORD_ID_QCP_PRONUN = 20;

	public final static short RECORD_ID_QCP_CACHE_LOOKUP = 21;

	public final static short RECORD_ID_MEDIA_ERROR = 22;

	public final static short RECORD_ID_KEY = 23;

	/**
	 * Kinds with a numeric suffix, such as SEGMATCH2, PLACE2 to PLACE4 and NAV_STARTUP2, get IDs
	 * of their own instead of sharing the ID of the base kind.
	 */
	public final static short RECORD_ID_SEGMATCH2 = 24;

	public final static short RECORD_ID_PLACE2 = 25;

	public final static short RECORD_ID_NAV_STARTUP2 = 26;

	public final static short RECORD_ID_PLACE3 = 27;

	public final static short RECORD_ID_PLACE4 = 28;

	public final static short RECORD_ID_VOICECACHE = 29;

	public final static short RECORD_ID_GPS_CONFIG2 = 30;

	public final static short RECORD_ID_GPS_FIX_REQUEST = 31;

	public final static short RECORD_ID_APP_EXIT = 32;

	public final static short RECORD_ID_UPLOAD_FILE = 33;

	public final static short RECORD_ID_VOICECACHE2 = 34;

	public final static short RECORD_ID_GPS_FIX_FILTERED = 35;

	public final static short RECORD_ID_GPS_FILTER_STATE = 36;

	public final static short RECORD_ID_EVENT = 37;

	public final static short RECORD_ID_GPS_FIX_ORIGIN = 38;

	public final static short RECORD_ID_NET_EVENT = 39;

	public final static short RECORD_ID_NAV_POS2 = 40;

	public final static short RECORD_ID_GPS_BEGIN_TRACK = 41;

	public final static short RECORD_ID_GPS_END_TRACK = 42;

	public final static short RECORD_ID_GPS_ERROR = 43;

	public final static short RECORD_ID_QCP_CACHE_LOOKUP2 = 44;

	public final static short RECORD_ID_SYNC_STATE = 45;

	public final static short RECORD_ID_NOTIFY_STATE = 46;

	public final static short RECORD_ID_TILE_REQUEST = 47;

	public final static short RECORD_ID_TILE_RECEIVED = 48;

	public final static short RECORD_ID_TILE_STATE = 49;

	public final static short RECORD_ID_SMS = 50;

	public final static short RECORD_ID_TRAFFIC_INCIDENT = 51;

	public final static short RECORD_ID_TRAFFIC_FLOW = 52;

	public final static short RECORD_ID_TRAFFIC_SESSION = 53;

	public final static short RECORD_ID_CONGESTION_WARNING = 54;

	public final static short RECORD_ID_INCIDENT_WARNING = 55;

	public final static short RECORD_ID_TRAFFIC_UPDATE = 56;

	public final static short RECORD_ID_VECTOR_MAP_PROFILE = 57;

	public final static short RECORD_ID_LOG_FUNCTION = 58;

	public final static short RECORD_ID_DEV_GPSINIT = 59;

	public final static short RECORD_ID_DEV_GPSFIXREQUEST = 60;

	public final static short RECORD_ID_DEV_GPSGETCONFIG = 61;

	public final static short RECORD_ID_DEV_GPSSETCONFIG = 62;

	public final static short RECORD_ID_DEV_GPSPOSITION = 63;

	public final static short RECORD_ID_DEV_GPSDEVICESTATE = 64;

	public final static short RECORD_ID_PREFETCH_AREA = 65;

	/**
	 * IDs are not strictly in declaration order. TILE_DISCARDED takes 66 further down,
	 * PREFETCH_POINT takes 67 here, and 68 and 72 to 76 are not assigned in this interface.
	 */
	public final static short RECORD_ID_PREFETCH_POINT = 67;

	public final static short RECORD_ID_NET_QUERY = 69;

	public final static short RECORD_ID_NET_REPLY = 70;

	public final static short RECORD_ID_NAV_STATE2 = 71;

	/**
	 * Declared after NAV_STATE2 but numbered 66, between PREFETCH_AREA and PREFETCH_POINT. Check
	 * the whole list of values, not just the last lines, before choosing a new ID.
	 */
	public final static short RECORD_ID_TILE_DISCARDED = 66;

	public final static short RECORD_ID_NAV_STATE3 = 77;

	public final static short RECORD_ID_ANALYTICS = 78;
	public final static short RECORD_ID_ANALYTICS_CONFIGURATION = 79;

	public final static short RECORD_ID_MAPTILE_SOURCE_REQUEST = 80;
	public final static short RECORD_ID_MAPTILE_SOURCE_REPLY = 81;
	public final static short RECORD_ID_MAPTILE_CENTER_CHANGED = 82;
	public final static short RECORD_ID_MAPTILE_ZOOM_CHANGED = 83;
	public final static short RECORD_ID_MAPTILE_REQUEST = 84;
	public final static short RECORD_ID_MAPTILE_RECEIVED = 85;
	public final static short RECORD_ID_MAPTILE_CACHE_STATE = 86;
	public final static short RECORD_ID_MAPTILE_EVENT = 87;

	public final static short RECORD_ID_NETWORK_QUERY_EXTENDED = 88;
	public final static short RECORD_ID_NETWORK_REPLY_EXTENDED = 89;
	public final static short RECORD_ID_NETWORK_ERROR_EXTENDED = 90;
	public final static short RECORD_ID_NETWORK_ERROR_EXTENDED2 = 91;

	public final static short RECORD_ID_ROUTE_QUERY = 92;
	public final static short RECORD_ID_ROUTE_REPLY = 93;

	public final static short RECORD_ID_NAV_SESSION_START = 94;
	public final static short RECORD_ID_NAV_SESSION_ROUTE = 95;
	public final static short RECORD_ID_NAV_SESSION_END = 96;
	public final static short RECORD_ID_NAV_SESSION_RECALC = 97;

	public final static short RECORD_ID_MAPTILE_SCREENSTATE = 98;
	public final static short RECORD_ID_MAPTILE_TILESTATE = 99;
	public final static short RECORD_ID_ASR_START_RECORDING = 100;
	public final static short RECORD_ID_ASR_STOP_RECORDING = 101;
	public final static short RECORD_ID_ASR_REQUEST = 102;
	public final static short RECORD_ID_ASR_RECOGNIZED_REPLY = 103;
	public final static short RECORD_ID_ASR_AMBIGUOUS_REPLY = 104;

	/**
	 * This is an int, and its value 0 coincides with RECORD_ID_FILE_HEADER, so it must not be used
	 * as a record ID.
	 */
	public static final int RECEIVE_TILE_INITIAL = 0;

	/**
	 * Fixed lengths for text fields in records, ranging from 8 for NAV_STATE_CODE_LEN up to 400
	 * for NIM_LOC_STR_MAX_LEN.
	 */
	public final static int FILE_NAME_LEN = 64;
	public final static int FUNTION_NAME_LEN = 64;
	public final static int NAV_STATE_STREET_LEN = 50;
	public final static int NAV_STATE_CODE_LEN = 8;
	public final static int NAV_STATE_MAX_LEN = 50;
	public final static int NAV_POS_ACTION_LEN = 10;
	public final static int PLACE_LABEL_LEN = 16;
	public final static int NET_EVENT_MSG_LEN = 64;
	public final static int NIM_LOC_STR_MAX_LEN = 400;

	/**
	 * This is the only write method that takes a separate length argument beside its value.
	 */
	void writeString(String string, int length);

	void writeInt(int data);
	void writeLong(long data);

	void writeByte(byte data);

	void write(byte[] data);

	void write(byte[] data, int offset, int len);

	void writeDouble(double data);

	void writeFloat(float data);

	/**
	 * close may throw IOException, while none of the write methods declare a checked exception.
	 */
	void close() throws IOException;

	void writeShort(short data);

	/**
	 * DefaultQALogger returns null here and 0 from getSize, so a caller reading the log must allow
	 * for a null stream.
	 */
	public InputStream getInputStream();

	public int getSize();

	public void clear();

	/**
	 * Marks the start of one record; onEndRecord below marks its end. QALogOutputStream forwards
	 * the same pair of calls to a RecordOutputStream when it writes to a record store.
	 */
	public void onStartRecord();

	public void onEndRecord();

}
