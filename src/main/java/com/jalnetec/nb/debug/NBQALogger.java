/*
 * Writes fixed-layout binary QA records for navigation, place and map-tile events through the
 * logger inherited from QALogger. Each public method follows the same sequence: resolve the shared
 * lock, hold it, and skip everything unless isLogInitialized(). It then calls logRecordHeader with
 * a record type and the record's byte length, writes the fields in a fixed order, and calls
 * onEndRecord. Text is written as fixed-width strings, and unused slots are written as empty
 * strings or zeros, so every record of one type has the same length. Exceptions raised while
 * writing are caught and reported through logToDebug, never passed to the caller.
 */
package com.jalnetec.nb.debug;

import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.navigation.RouteOptions;
import com.jalnetec.nb.navigation.internal.ISegMatch;

public class NBQALogger extends QALogger {

    /**
     * Lazily set to the Class for QALogger and used as the monitor by every log method here, so
     * records from different threads do not interleave. Two threads that both see null resolve the
     * same class name and so still lock the same object.
     */
    static Class qaLoggerClass;
    private static final byte[] tempBytes = new byte[32];

    /**
     * Protected, and every method here is static, so the class is used without creating instances.
     */
    protected NBQALogger() {
        super();
    }

    /**
     * Looks up a class by name and turns the checked ClassNotFoundException into
     * NoClassDefFoundError, so callers need no try block. Used only to fill qaLoggerClass.
     */
    static Class class$(String s) {
        Class class1;
        try {
            class1 = Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    public static void logNavStartUp(double latitude, double longitude, String currentStreet, RouteOptions routeSettings) {
        // Perform synchronizing here,
        // So that format of QA record is not corrupted by multi-threading write to the file.
        Class lockClass = null;
        // The first call resolves and caches the lock, and later calls reuse the cached Class.
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }
        // Holding the lock from the header through onEndRecord keeps one record's fields
        // contiguous in the output.
        synchronized (lockClass) {
            // When the log is not initialized, the method returns without writing anything.
            if (isLogInitialized()) {
            // Record type 26 with length 72, which matches the fields when each string counts at
            // its given width: 8 + 8 for latitude and longitude, 50 for the street, 1 + 1 for
            // route and vehicle type, and 4 for the avoid flags.
            try {
                // write log record head and fields header
                logRecordHeader((short) 26, 72);
                // write data records

                logger.writeDouble(latitude);
                logger.writeDouble(longitude);
                // Strings are passed with a fixed width, and every header length in this class
                // counts each string at exactly that width.
                logger.writeString(currentStreet, 50);
                // Route and vehicle types are narrowed to one byte each, so values outside
                // -128..127 keep only their low 8 bits.
                logger.writeByte((byte) routeSettings.getRouteType());
                logger.writeByte((byte) routeSettings.getVehicleType());
                logger.writeInt(routeSettings.getAvoidFeatures());
                // write end of RecordRecord corresponding to the log record head
                onEndRecord();
            } catch (Exception e) {
                // Any failure, including a null routeSettings, ends here and is only reported
                // through logToDebug. The caller sees no exception.
                logToDebug("logNavStartUp : " + e.getMessage());
            }
            }
        }
    }

    public static void logPlace(String placeLabel, Place place) {
        Class lockClass = null;
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }
        synchronized (lockClass) {
            if (isLogInitialized()) {
            // Length 893 is the sum of the fields below: 514 for the label, name and ten location
            // strings, 16 for latitude and longitude, 1 byte, 4 × 28 phone slots, 1 count, 4 × 62
            // category slots and 1 count.
            try {

                // Checked inside the lock but before logRecordHeader, so a null place writes no
                // partial record. The return still leaves the synchronized block and releases the
                // lock.
                if (place == null) {
                    return;
                }
                // write log record head and fields header
                logRecordHeader((short) 28, 893);
                // write data records
                // Place label intended to help differentiate where the logged place came from
                logger.writeString(placeLabel, 16);
                logger.writeString(place.getName(), 101);
                // getLocation() is called once per field. If it returns null, the exception is
                // handled by the catch below after the header and the first two strings have been
                // written.
                logger.writeString(place.getLocation().getAreaName(), 101);
                logger.writeString(place.getLocation().getAddress(), 21);
                logger.writeString(place.getLocation().getStreet(), 51);
                logger.writeString(place.getLocation().getCrossStreet(), 51);
                logger.writeString(place.getLocation().getCity(), 51);
                logger.writeString(place.getLocation().getCounty(), 51);
                logger.writeString(place.getLocation().getState(), 51);
                logger.writeString(place.getLocation().getPostalCode(), 11);
                logger.writeString(place.getLocation().getCountry(), 4);
                logger.writeString(place.getLocation().getAirport(), 5);
                logger.writeDouble(place.getLocation().getLatitude());
                logger.writeDouble(place.getLocation().getLongitude());
                logger.writeByte((byte) 0);

                // there are always 4 array elements for phone numbers and categories that
                // are logged; the count fields written after them tell how many are used.
                for (int i = 0; i < 4; i++) {
                    logger.writeByte((byte) 0);
                    logger.writeString("", 7);
                    logger.writeString("", 7);
                    if (i < place.getPhoneNumberCount()) {
                        logger.writeString(place.getPhoneNumber(i).toString(), 13);
                    } else {
                        logger.writeString("", 13);
                    }
                }
                logger.writeByte((byte) place.getPhoneNumberCount()); // number of phone numbers

                // Category slots are 62 bytes each, 11 for the code and 51 for the name. Slots
                // past getCategoriesCount() are padded with empty strings, as the phone slots are.
                for (int i = 0; i < 4; i++) {
                    if (i < place.getCategoriesCount()) {
                        logger.writeString(place.getCategory(i).getCode(), 11);
                        logger.writeString(place.getCategory(i).getName(), 51);
                    } else {
                        logger.writeString("", 11);
                        logger.writeString("", 51);
                    }
                }
                logger.writeByte((byte) place.getCategoriesCount());

                onEndRecord();
            } catch (Exception e) {
                logToDebug("logPlace : " + e.getMessage());
            }
            }
        }
    }

    public static void logNavState(NavigationState navState) {
        Class lockClass = null;
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }
        synchronized (lockClass) {
            if (isLogInitialized()) {
            // Length 207: 50 + 50 for the streets, 1 position byte, 8 for the turn code, two empty
            // 8-byte fields, and 24 for turn latitude, longitude and maneuver distance remaining.
            // Then 4 for turn time, 8 for the zero, 8 for trip distance, 4 for trip time, 16 for
            // heading and speed, 16 for the projected position and 2 status bytes.
            try {

                String _sCurrentStreet = navState.getCurrentStreet();
                // A null street becomes an empty string so the 50-byte field is still written.
                if (_sCurrentStreet == null) {
                    _sCurrentStreet = "";
                }

                // getDestStreet() may return null, and so may its destination street. Both cases
                // fall back to the empty string.
                String dStreet = null;
                if (navState.getDestStreet() != null) {
                    dStreet = navState.getDestStreet().getDestinationStreet();
                }
                if (dStreet == null) {
                    dStreet = "";
                }

                // write log record head and fields header
                logRecordHeader((short) 4, 207);
                // write data records
                logger.writeString(_sCurrentStreet, 50);
                logger.writeString(dStreet, 50);
                logger.writeByte((byte) navState.getPos());
                logger.writeString(navState.getTurnCode(), 8);
                // These two empty strings, and the 0.0 written further down, fill slots in the
                // record layout that this method supplies no data for.
                logger.writeString("", 8);
                logger.writeString("", 8);
                logger.writeDouble(navState.getTurnLatitude());
                logger.writeDouble(navState.getTurnLongitude());
                logger.writeDouble(navState.getCurrRoutePos().getManeuverDistanceRemaining());
                // The remaining turn and trip times are narrowed to a 4-byte int.
                logger.writeInt((int) navState.getTurnRemainTime());
                logger.writeDouble(0.0);
                logger.writeDouble(navState.getTripRemainDistance());
                logger.writeInt((int) navState.getTripRemainTime());
                logger.writeDouble(navState.getHeading());
                logger.writeDouble(navState.getSpeed());
                logger.writeDouble(navState.getCurrRoutePos().getProjLat());
                logger.writeDouble(navState.getCurrRoutePos().getProjLon());
                logger.writeByte((byte) navState.getGpsQuality());
                logger.writeByte((byte) navState.getError());

                // write end of RecordRecord corresponding to the log record head
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logNavState : " + e.getMessage());
            }
            }
        }
    }


    /**
     * Logs one route-position update together with two caller-supplied counters and an action
     * label of up to 10 characters.
     */
    public static void logNavPos(IRoutePosition navPos, short orCount, short wwCount, String action) {
        Class lockClass = null;
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }

        synchronized (lockClass) {
            if (isLogInitialized()) {
            // Length 114: 8 for the two ints, 48 for six doubles, 1 wrong-way byte, 32 for four
            // doubles, 4 for trip time, 1 for match type, 8 for the zero, 2 count bytes and 10 for
            // the action.
            try {

                // write log record head and fields header
                logRecordHeader((short) 5, 114);
                // write data records
                logger.writeInt(navPos.getClosestSegment());
                logger.writeInt(navPos.getClosestManeuver());
                logger.writeDouble(navPos.getSegmentRemain());
                logger.writeDouble(navPos.getSegmentDistance());
                logger.writeDouble(navPos.getSegmentHeading());
                logger.writeDouble(navPos.getProjLat());
                logger.writeDouble(navPos.getProjLon());
                logger.writeDouble(navPos.getEstSpeedAlongRoute());
                // Booleans are stored as one byte, 1 for true and 0 for false, the same encoding
                // logSegMatch uses.
                logger.writeByte((byte) (navPos.isWrongWay() ? 1 : 0));
                logger.writeDouble(navPos.getManeuverMaxInstDistance());
                logger.writeDouble(navPos.getManeuverDistanceRemaining());
                logger.writeDouble(navPos.getManeuverBaseSpeed());
                logger.writeDouble(navPos.getTripDistanceAfter());
                logger.writeInt((int) navPos.getTripTimeAfter());
                logger.writeByte((byte) navPos.getMatchType());
                logger.writeDouble(0.0);
                // The short counts keep only their low 8 bits, so 300 would be logged as 44.
                logger.writeByte((byte) orCount);
                logger.writeByte((byte) wwCount);
                logger.writeString(action, 10);
                // write end of RecordRecord corresponding to the log record head
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logNavPos : " + e.getMessage());
            }
            }
        }
    }

    public static void logSegMatch(ISegMatch match, boolean pos) {
        Class lockClass = null;
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }
        synchronized (lockClass) {
            if (isLogInitialized()) {
            // Length 63: 1 for pos, 4 for time, 8 for speed, 4 + 4 for maneuver and segment, 40
            // for five doubles, then the direction-match and match-type bytes.
            try {
                // write log record head and fields header
                logRecordHeader((short) 24, 63);
                // write data records

                logger.writeByte((byte) (pos ? 1 : 0));
                // getTime() is narrowed to a 4-byte int.
                logger.writeInt((int) match.getTime());
                logger.writeDouble(match.getTravelSpeed());
                logger.writeInt(match.getManeuver());
                logger.writeInt(match.getSegment());
                logger.writeDouble(match.getRemain());
                logger.writeDouble(match.getDistance());
                logger.writeDouble(match.getProjLat());
                logger.writeDouble(match.getProjLon());
                logger.writeDouble(match.getHeading());
                logger.writeByte((byte) (match.getDirMatch() ? 1 : 0));
                logger.writeByte((byte) match.getMatchType());

                // write end of RecordRecord corresponding to the log record head
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logSegMatch : " + e.getMessage());
            }
            }
        }
    }

    /**
     * Unlike most methods here, the record type comes from the caller. The body is always seven
     * ints, giving 28 bytes.
     */
    public static void logVectorTilesState(short id, int totaltiles, int validtiles, int pendingtiles,
            int downloadingtiles, int discardedtiles, int lastdata, int totaldata) {
        Class lockClass = null;
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }
        synchronized (lockClass) {
            if (isLogInitialized()) {
            try {
                // write log record head and fields header
                logRecordHeader(id, 28);
                // write data records
                logger.writeInt(totaltiles);
                logger.writeInt(validtiles);
                logger.writeInt(pendingtiles);
                logger.writeInt(downloadingtiles);
                logger.writeInt(discardedtiles);
                logger.writeInt(lastdata);
                logger.writeInt(totaldata);
                // write end of RecordRecord corresponding to the log record head
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logVectorTileState : " + e.getMessage());
            }
            }
        }
    }

    /**
     * Also takes its record type from the caller, and writes the three tile coordinates as 12
     * bytes.
     */
    public static void logRequestTile(short id, int tx, int ty, int tz) {
        Class lockClass = null;
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }
        synchronized (lockClass) {
            if (isLogInitialized()) {
            try {
                // write log record head and fields header
                logRecordHeader(id, 12);
                // write data records
                logger.writeInt(tx);
                logger.writeInt(ty);
                logger.writeInt(tz);
                // write end of RecordRecord corresponding to the log record head
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logRequestTile : " + e.getMessage());
            }
            }
        }
    }

    /**
     * Uses the fixed type 48 and writes an int 0 before the coordinates, so its record is 16 bytes
     * rather than the 12 of logRequestTile.
     */
    public static void logReceiveTile(int tx, int ty, int tz) {
        Class lockClass = null;
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }
        synchronized (lockClass) {
            if (isLogInitialized()) {
            try {
                // write log record head and fields header
                logRecordHeader((short) 48, 16);
                // write data records
                logger.writeInt(0);
                logger.writeInt(tx);
                logger.writeInt(ty);
                logger.writeInt(tz);
                // write end of RecordRecord corresponding to the log record head
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logRecieveTile : " + e.getMessage());
            }
            }
        }
    }

    /**
     * Records a segment's two endpoints followed by four box corners under type 65. Twelve doubles
     * give the 96-byte length.
     */
    public static void logPrefetchArea(double seg_lat1, double seg_lon1, double seg_lat2, double seg_lon2,
            double box_lat1, double box_lon1, double box_lat2, double box_lon2, double box_lat3, double box_lon3,
            double box_lat4, double box_lon4) {
        Class lockClass = null;
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }
        synchronized (lockClass) {
            if (isLogInitialized()) {
            try {
                // write log record head and fields header
                logRecordHeader((short) 65, 96);
                // write data records
                logger.writeDouble(seg_lat1);
                logger.writeDouble(seg_lon1);
                logger.writeDouble(seg_lat2);
                logger.writeDouble(seg_lon2);
                logger.writeDouble(box_lat1);
                logger.writeDouble(box_lon1);
                logger.writeDouble(box_lat2);
                logger.writeDouble(box_lon2);
                logger.writeDouble(box_lat3);
                logger.writeDouble(box_lon3);
                logger.writeDouble(box_lat4);
                logger.writeDouble(box_lon4);
                // write end of RecordRecord corresponding to the log record head
                onEndRecord();
            } catch (Exception e) {
                // The _1 and _2 suffixes in the debug messages tell the two logPrefetchArea
                // overloads apart.
                logToDebug("logPrefetchArea_1 : " + e.getMessage());
            }
            }
        }
    }

    /**
     * Single-point overload: type 67, two doubles, 16 bytes.
     */
    public static void logPrefetchArea(double prefetch_pt_lat, double prefetch_pt_lon) {
        Class lockClass = null;
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }
        synchronized (lockClass) {
            if (isLogInitialized()) {
            try {
                // write log record head and fields header
                logRecordHeader((short) 67, 16);
                // write data records
                logger.writeDouble(prefetch_pt_lat);
                logger.writeDouble(prefetch_pt_lon);
                // write end of RecordRecord corresponding to the log record head
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logPrefetchArea_2 : " + e.getMessage());
            }
            }
        }
    }

    /**
     * Same 12-byte layout as logRequestTile, but under the fixed type 66 instead of a
     * caller-supplied one.
     */
    public static void logDiscardedTile(int tx, int ty, int tz) {
        Class lockClass = null;
        if (qaLoggerClass == null) {
            lockClass = qaLoggerClass = NBQALogger.class$("com.jalnetec.debug.QALogger");
        } else {
            lockClass = qaLoggerClass;
        }
        synchronized (lockClass) {
            if (isLogInitialized()) {
            try {
                // write log record head and fields header
                logRecordHeader((short) 66, 12);
                // write data records
                logger.writeInt(tx);
                logger.writeInt(ty);
                logger.writeInt(tz);
                // write end of RecordRecord corresponding to the log record head
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logDiscardedTile : " + e.getMessage());
            }
            }
        }
    }

}
