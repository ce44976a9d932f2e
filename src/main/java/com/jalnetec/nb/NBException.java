package com.jalnetec.nb;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * Carries a numeric error code. Codes are grouped by range: 0–28 general, 0x32–0x62 runtime, 70–99
 * server, 1000–1099 GPS, 2000s network, 3000s route, 4000s TPS, 5000–5999 HTTP.
 */
public class NBException extends Exception {

    /**
     * The operation has succeeded.
     */
    public static final int NE_OK = 0;

    /**
     * The operation failed due to insufficient memory.
     */
    public static final int NE_NOMEM = 1;

    /**
     * The operation failed due to bad data from the user, cache, network, etc.
     */
    public static final int NE_BADDATA = 2;

    /**
     * The general codes fill 0 to 28 with no gaps or repeats, though not in declared order
     * (NE_INVAL 5 comes before NE_NOENT 4). A new general code would take 29.
     */
    public static final int NE_AGAIN = 3;

    /**
     * The operation failed due to an invalid argument or parameter being passed to the function.
     */
    public static final int NE_INVAL = 5;

    /**
     * The operation failed because a file(name) does not exist, etc.
     */
    public static final int NE_NOENT = 4;

    /**
     * The operation failed because permission denied, etc.
     */
    public static final int NE_PERM = 6;

    /**
     * Codes 7 to 10 have no description; rely only on their names.
     */
    public static final int NE_NET = 7;
    public static final int NE_SOCK = 8;
    public static final int NE_NETSVC = 9;
    public static final int NE_INST = 10;

    /**
     * The operation failed because a file(name) exists already. The operation failed because a record(ID) exists already in the
     * cache. The operation failed because a connection exists already.
     */
    public static final int NE_EXIST = 11;

    /**
     * The operation failed due to file system errors or the cache being full.
     */
    public static final int NE_FSYS = 12;

    /**
     * The operation failed because an item is out or range, a number, buffer size etc.
     */
    public static final int NE_RANGE = 13;

    /**
     * The operation failed because a resource is unavailable.
     */
    public static final int NE_RES = 14;

    /**
     * The operation failed because a GPS hardware or error.
     */
    public static final int NE_GPS = 15;

    /**
     * The operation failed due to an API protocol error.
     */
    public static final int NE_API = 16;

    /**
     * The operation failed because a platform is uninitialized.
     */
    public static final int NE_NOTINIT = 17;

    /**
     * The operation failed because the requested function is not supported.
     */
    public static final int NE_NOSUPPORT = 18;

    /**
     * The operation failed because the NIM is too busy.
     */
    public static final int NE_BUSY = 19;

    /**
     * Unexpected behaviour The event occured in unexpected ways
     */
    public static final int NE_UNEXPECTED = 20;

    /**
     * The operation failed because the execution of the thread is interrupted.
     */
    public static final int NE_INTERRUPTED = 21;

    /**
     * The general range has its own GPS codes (15, 22, 26–28), apart from the NEGPS_ range at
     * 1000–1099.
     */
    public static final int NE_GPS_PRIVACY = 22;

    /**
     * Indicates an error with the record store.
     */
    public static final int NE_CORRUPTED = 23;

    /**
     * The user choose to decline agree license *
     */
    public static final int NE_DECLINED = 24;

    /**
     * NE_CANCELLED is 25, between NE_DECLINED 24 and NE_GPS_TIMEOUT 26.
     */
    public static final int NE_CANCELLED = 25;
    public static final int NE_GPS_TIMEOUT = 26;

    /**
     * These are distinct from NEGPS_INFO_UNAVAIL 1004 and NEGPS_RECEIVER_BUSY 1011; both sets are
     * in use.
     */
    public static final int NE_GPS_NO_INFO = 27;
    public static final int NE_GPS_BUSY = 28;

    // ////////////////////////////////////////////////////////
    // errors at OS and run time
    /**
     * Internal errors
     */
    public static final int NE_INTERNAL_ERROR = 0x42;

    /**
     * IO exception errors
     */
    public static final int NE_IO_EXCEPTION_ERROR = 0x33;

    /**
     * runtime errors
     */
    public static final int NE_NIM_RUNTIME_ERROR = 0x62;

    /**
     * null pointer errors
     */
    public static final int NE_NULL_POINTER_ERROR = 0x32;

    /**
     * Record store errors
     */
    public static final int NE_RECORD_STORE_ERROR = 0x34;

    // /////////////////////////////////////////////
    // Network errors
    /**
     * The operation failed because an unknown or unexpected network error occured. The operation failed because a request was
     * made with invalid parameters.
     */
    public static final int NE_UNKNOWN_NETWORK_ERROR = 2000;

    /**
     * The operation failed because a request time out.
     */
    public static final int NE_REQUEST_TIMEDOUT = 2002;

    /**
     * The operation failed because a request failed.
     */
    public static final int NE_REQUEST_FAILED = 2001;

    /**
     * The operation failed because an unknown or unexpected local error occured. The operation failed due to the network
     * connection being lost. The operation failed because a ping was attempted in an invalid socket state.
     */
    public static final int NE_UNKNOWN_LOCAL_ERROR = 2003;
    /**
     * The operation failed because the reading of the network data failed.
     */
    public static final int NE_NETWORK_READ_ERROR = 2006;
    /**
     * The operation failed because the writing of the network data failed.
     */
    public static final int NE_NETWORK_WRITE_ERROR = 2005;

    /**
     * The operation failed because the connection could not be found.
     */
    public static final int NE_CONNECTION_NOT_FOUND = 2004;

    // ////////////////////////////////////////////////////////
    // errors coming from the server
    /**
     * The operation failed due to server side data storage(cache) manager error.
     */
    public static final int NE_DS_STORE_ERROR = 70;

    /**
     * The operation failed due to server side data retrieval(from cache) manager error.
     */
    public static final int NE_DS_RETRIEVE_ERROR = 71;

    /**
     * The operation failed because an unknown error occurred.
     */
    public static final int NE_UNKNOWN = 99;

    // ////////////////////////////////////////////////////////
    // Route errors
    /**
     * The operation failed because an unknown or undetermined route error occured.
     */
    public static final int NE_ROUTE_NONE = 3000;

    /**
     * The operation failed because a routing timeout occured.
     */
    public static final int NE_ROUTE_TIMEOUT = 3001;

    /**
     * The operation failed because a destination address is invalid.
     */
    public static final int NE_ROUTE_BADDEST = 3002;

    /**
     * The operation failed because a request was made with an invalid source address.
     */
    public static final int NE_ROUTE_BADORG = 3003;

    /**
     * The operation failed because an unknown or undetermined route error occured.
     */
    public static final int NE_ROUTE_CANNOTROUTE = 3004;

    /**
     * The operation failed because no route description was returned.
     */
    public static final int NE_ROUTE_EMPTYROUTE = 3005;

    /**
     * The operation failed because a network error occured during routing.
     */
    public static final int NE_ROUTE_NETERROR = 3006;

    /**
     * The operation failed because an unknown error occured.
     */
    public static final int NE_ROUTE_UNKNOWN = 3007;

    /**
     * The operation failed because a route could not be found between the two points.
     */
    public static final int NE_ROUTE_NOMATCH = 3008;

    /**
     * The operation failed because of a server error while attempting to generate a route.
     */
    public static final int NE_ROUTE_SERVERERROR = 3009;

    // TPS errors

    public static final int NE_TPS_LIBRARY_ERROR = 4000;
    /**
     * 4000 to 4003 cover library, protocol, document and internal TPS failures.
     */
    public static final int NE_TPS_PROTOCOL_ERROR = 4001;
    public static final int NE_TPS_DOCUMENT_ERROR = 4002;
    public static final int NE_TPS_INTERNAL_ERROR = 4003;

    // 4010-4019 Request cannot be processed
    /**
     * Requested pronunciation style not supported by TPS
     */
    public static final int NE_TPS_UNSUPPORTED_PROUNUN_STYLE = 4012;

    /**
     * Fileset not supprted by TPS server
     */
    public static final int NE_TPS_UNSUPPORTED_FILESET = 4011;

    /**
     * Not supported by TPS
     */
    public static final int NE_TPS_UNSUPPORTED_ERROR = 4010;

    /**
     * Navigation optimization not supported
     */
    public static final int NE_TPS_UNSUPPORTED_NAV_OPTIMIZATION = 4013;
    /**
     * Navigation avoidance not supported
     */
    public static final int NE_TPS_UNSUPPORTED_NAV_AVOID = 4015;
    /**
     * Navigation vehicle not supported
     */
    public static final int NE_TPS_UNSUPPORTED_NAV_VEHICLE = 4014;

    // 4020-4029 Server side error
    public static final int NE_TPS_PROCESSING_ERROR = 4020;
    /**
     * Server side codes run from 4020; values up to 4029 stay in this group.
     */
    public static final int NE_TPS_SERVER_UNAVAILABLE = 4021;
    public static final int NE_TPS_EXTERNAL_PROCESSING_ERROR = 4022;
    public static final int NE_TPS_IMAGE_PROCESSING_ERROR = 4023;

    // 4030-4039 content problems
    public static final int NE_TPS_VALUE_ERROR = 4030;
    /**
     * Content codes run from 4030; values up to 4039 stay in this group.
     */
    public static final int NE_TPS_INVALID_COORDINATE = 4031;
    public static final int NE_TPS_INVALID_IMAGE = 4032;
    public static final int NE_TPS_INVALID_MAP_COORDINATE = 4033;

    // External errors
    public static final int NE_TPS_EXTERNAL_ERROR = 4100;
    /**
     * External codes come in pairs from 4100: the even value is the error and the following odd
     * value the timeout.
     */
    public static final int NE_TPS_EXTERNAL_TIMEOUT = 4101;
    public static final int NE_TPS_EXTERNAL_GET_SUB_ERROR = 4102;
    public static final int NE_TPS_EXTERNAL_GET_SUB_TIMEOUT = 4103;
    public static final int NE_TPS_EXTRENAL_VOL_CHAGED_ERROR = 4104;
    public static final int NE_TPS_EXTERNAL_VOL_CHAREGED_TIMEOUT = 4105;
    public static final int NE_TPS_EXTERNAL_GET_FAMILY_ERROR = 4106;
    public static final int NE_TPS_EXTERNAL_GET_FAMILY_TIMEOUT = 4107;
    public static final int NE_TPS_EXTERNAL_LOCATION_ERROR = 4108;
    public static final int NE_TPS_EXTERNAL_LOCATION_TIMEOUT = 4109;

    // Database errors
    public static final int NE_TPS_PLACE_DATABASE_ERROR = 4017;
    /**
     * 4016 and 4017 fall numerically in the 4010–4019 block above, so 4018 is the next free value
     * there.
     */
    public static final int NE_TPS_USER_DATABASE_ERROR = 4016;

    // 5000-5999 All the HTTP Error Codes start from 5000
    // 5000 is the NE_HTTP_BASE all the HTTP error codes are "NE_HTTP_BASE +
    // the HTTP Status code"

    public static final int NE_HTTP_BASE = 5000;
    /**
     * An HTTP status maps to NE_HTTP_BASE + status; 404 gives 5404. Statuses above 999 would pass
     * NE_HTTP_LAST.
     */
    public static final int NE_HTTP_LAST = 5999;

    // HTTP Status
    public static final int NE_HTTP_FORBIDDEN = 5403;
    /**
     * Each of these constants equals 5000 plus its HTTP status.
     */
    public static final int NE_HTTP_NOT_FOUND = 5404;
    public static final int NE_HTTP_METHOD_NOT_ALLOWED = 5405;
    public static final int NE_HTTP_NOT_ACCEPTABLE = 5406;
    public static final int NE_HTTP_INTERNAL_SERVER_ERROR = 5500;
    public static final int NE_HTTP_NOT_IMPLEMENTED = 5501;
    public static final int NE_HTTP_BAD_GATEWAY = 5502;
    public static final int NE_HTTP_SERVICE_UNAVAILABLE = 5503;
    public static final int NE_HTTP_GATEWAY_TIMEOUT = 5504;
    public static final int NE_HTTP_VERSION_NOT_SUPPORTED = 5505;

    // ########################################################################
    // GPS Error Codes
    // ########################################################################
    public static final int NEGPS_BASE = 1000;

    /**
     * The operation failed because an unknown or undetermined error occured.
     */
    public static final int NEGPS_GENERAL = 1001;

    /**
     * The operation failed because an attempt to obtain GPS information timed out.
     */
    public static final int NEGPS_TIMEOUT = 1002;

    /**
     * The operation failed because of the requested GPS accuracy is unavailable.
     */
    public static final int NEGPS_ACCURACY_UNAVAIL = 1003;

    /**
     * The operation failed because GPS information is unavailable.
     */
    public static final int NEGPS_INFO_UNAVAIL = 1004;

    /**
     * The operation failed because the privacy settings refused the information.
     */
    public static final int NEGPS_PRIVACY_REFUSED = 1005;

    /**
     * The reserved codes 1006 to 1009 keep the GPS numbering in order. NEGPS_BASE 1000 is not
     * itself an error, and the GPS codes end at NEGPS_UNKNOWN 1099.
     */
    public static final int NEGPS_RESERVED1 = 1006;

    public static final int NEGPS_RESERVED2 = 1007;

    public static final int NEGPS_RESERVED3 = 1008;

    public static final int NEGPS_RESERVED4 = 1009;

    /**
     * The operation failed because the mechanism is using stale base station information to calculate its fix and the
     * application requests only non base station fixed locations.
     */
    public static final int NEGPS_STALE_BS = 1010;

    /**
     * The operation failed because the GPS receiver is busy.
     */
    public static final int NEGPS_RECEIVER_BUSY = 1011;

    /**
     * The operation failed because the positioning mechanism is off or it is unavailable.
     */
    public static final int NEGPS_LOCATION_OFF = 1012;

    /**
     * GPS operation failed
     */
    public static final int NEGPS_UNKNOWN = 1099;

    /**
     * Apart from customData, these fields are set only by the constructors.
     */
    private TPSElement tpsElement;

    private Exception innerException;

    private int errorCode;
    // A custom field which can be used for anything
    private Object customData;
    private byte[] streamError;

    public NBException(int error, String msg) {
        super(msg);
        this.errorCode = error;
    }

    public NBException(int error, String msg, Object data) {
        super(msg);
        this.errorCode = error;
        this.customData = data;
    }

    /**
     * The message is built from the code, for example "Error Code: 2002".
     */
    public NBException(int error) {
        this(error, new StringBuffer("Error Code: ").append(error).toString());
    }

    public NBException(int errorCode, byte[] streamError) {
        // Each of these constructors gets its default message from the code first, then sets its
        // extra field.
        this(errorCode);
        this.streamError = streamError;
    }

    public NBException(int errorCode, TPSElement elt) {
        this(errorCode);
        this.tpsElement = elt;
    }

    public NBException(int errorCode, Exception inner) {
        this(errorCode);
        this.innerException = inner;
    }

    // To avoid instantiating same errors everytime
    public static final NBException UnknownError = new NBException(NBException.NE_UNKNOWN);

    /**
     * These instances are shared: setCustomData on one changes it for every holder, and their
     * stack trace comes from class initialization.
     */
    public static final NBException OutOfMemoryError = new NBException(NBException.NE_NOMEM);

    public static final NBException InternalError = new NBException(NBException.NE_INTERNAL_ERROR);

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasStreamError() {
        return streamError != null;
    }

    public byte[] getStreamError() {
        return streamError;
    }

    public boolean hasInnerException() {
        return innerException != null;
    }

    public Exception getInnerException() {
        return innerException;
    }

    /**
     * A null element gives 2000 (NE_UNKNOWN_NETWORK_ERROR). A missing or non-numeric code gives 99
     * (NE_UNKNOWN), and "4031" gives 4031.
     */
    public static int getReplyErrorCode(TPSElement error) {
        String s;

        if (error != null) {
            s = tpsstr.getsafe(error, "code");
        } else {
            s = "2000";
        }

        int i = 99;

        try {
            i = Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }

        return i;
    }

    /**
     * Returns the custom data attached to this exception.
     */
    public Object getCustomData() {
        return customData;
    }

    /**
     * Add custom data to the exception.
     */
    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    public void printStackTrace() {
        // The inner exception's trace is printed after this one's.
        super.printStackTrace();
        if (innerException != null) {
            innerException.printStackTrace();
        }
    }

}
