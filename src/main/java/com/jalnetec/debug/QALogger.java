package com.jalnetec.debug;

import com.jalnetec.debug.internal.DefaultQALogger;
import com.jalnetec.debug.internal.ILogger;
import com.jalnetec.debug.internal.QALoggerImpl;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.pal.gps.GPSPosition;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * This class provides the interface to log data while diagnostics are being performed.
 *
 *
 */
public class QALogger {
	/** @hide */
	protected static ILogger logger=new DefaultQALogger();
	
	/** @hide */
	private static boolean logInitialized=false;
	
	/**
	 * Record-writing failures are reported through this as warnings rather than thrown to the
	 * caller.
	 */
	private static IDebug debug = com.jalnetec.debug.Debug.getDebug(IDebugSource.DEBUG_SOURCE_QALOGGER);	
	
	/**
	 * Initialize the logging.
	 * @param prodID String containing the product identifier.
	 * @param verStr String containing the application version.
	 * @param platform identifier of the platform.
	 * @param mdndtn String containing the MDN of the device.
	 * @param memOnly Flag indicating whether to store the logfile in memory or filesystem.
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	public static synchronized void init(String prodID, String verStr, long platform, String mdndtn, boolean memOnly) throws IOException, IllegalStateException {
		// Once initialized, further calls are no-ops and their arguments are ignored until close
		// or clear resets the flag.
		if (logInitialized == false) {
			NBInternal nbInternal = NBInternal.getNBInternal();
			if (nbInternal == null) {
				throw new IllegalStateException("NBContext not yet initialized");
			}
			
			//check for storeFactory if it's null!
			if (memOnly == false && nbInternal.getPAL().getStoreFactory() == null) {
				// File-backed logging needs the PAL store factory. Memory-only logging skips this
				// check.
				throw new IllegalStateException("PAL Store required to store non memory logging");
			}
			
			logInitialized=true;
			logger=new QALoggerImpl(prodID, verStr, platform, mdndtn, memOnly);
		}
	}
	
	/**
	 * Close the logging.
	 */
	public static synchronized void close() {
		if (logInitialized) {
			try {
				logger.close();
			} catch (Exception e) {
				logToDebug("close " + e.getMessage());
			}
			// Cleared even when close throws, so later record calls become no-ops until init runs
			// again.
			logInitialized=false;
		}
	}
	
	/**
	 * Clear the logging.
	 */
	public static synchronized void clear() {
		if (logInitialized) {
			try {
				logger.clear();
			} catch (Exception e) {
				logToDebug("clear " + e.getMessage());
			}
			// clear also ends logging, and records are dropped until init is called again.
			logInitialized=false;
		}
	}
	
	/**
	 * 
	 * @param rType Ushort type of record.
	 * @param rLen Ushort length of record.
	 */
	public static synchronized void logRecordHeader(short rType, int rLen) {
		// Every record starts with an 8-byte header: 4-byte GPS time, 2-byte type and 2-byte
		// payload length. rLen must equal the payload bytes written afterwards; for example, 144
		// for logNavError is three 4-byte ints + 64 + 64 + 4.
		if (logInitialized) {
			logger.onStartRecord();
			logger.writeInt((int)getCurrentGPSTime());
			logger.writeShort(rType);
			// Lengths up to 65535 keep their 16-bit pattern; anything larger loses its high bits.
			logger.writeShort((short)rLen);
		}
	}
	
	/** @hide */
	protected static void onEndRecord(){
		logger.onEndRecord();
	}

	/** @hide */
	protected static boolean isLogInitialized() {
		return logInitialized;
	}
	
 
	/**
	 * Log a GPS Fix position record.
	 * @param fix GPS position to log.
	 */
	public static synchronized void logGpsFix(GPSPosition fix) {
		// Raw and filtered fixes share one 31-byte layout and differ only in record type, 0x03
		// versus 0x23.
		logGpsFixInternal((short)0x03, fix);
	}
	
	/**
	 * Log a filtered GPS fix position record.
	 */
	public static synchronized void logGpsFixFiltered(GPSPosition fix) {
		logGpsFixInternal((short)0x23, fix);
	}
	
	/**
	 * Log a GPS fix request.
	 */
	public static synchronized void logGpsFixRequest(boolean hasSpeed) {
		if (logInitialized) {
			// Bit 0 is always set and bit 1 marks hasSpeed, so the byte is 0x01 or 0x03.
			byte type=0x00;
			
			if (hasSpeed) {
				type |= 0x02;
			} else {
				type |= 0x00;
			}
			
			type |= 0x01;
			
			try {
				logRecordHeader((short)31, 2);
				logger.writeByte(type);
				// The second byte is always zero, filling the declared 2-byte payload.
				logger.writeByte((byte)0x00);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logGpsFixRequest : " + e.getMessage());
			}
		}
	}

	
	/**
	 * Log a state transition record.
	 * @param state String describing the state transition. (max 32 char)
	 */
	public static synchronized void logAppState(String state) {
		if (logInitialized) {
			try {
				// Null becomes empty so the fixed 32-byte field is still written.
				if (state == null) state = "";
				logRecordHeader((short)14, 32);
				logger.writeString(state, 32);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logAppState : " + e.getMessage());
			}
		}
	}
	

	/**
	 * Log a QCP base value record.
	 * @param baseValue base value.
	 */
	public static synchronized void logQCPBase(String baseValue) {
		if (logInitialized) {
			try {
				if (baseValue == null) baseValue = "";
				logRecordHeader((short)19, 32);
				logger.writeString(baseValue, 32);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logQCPBase : " + e.getMessage());
			}
		}
	}

	/**
	 *Log a QCP pronunciation record.
	 * @param institution name to log.
	 */
	public static synchronized void logQCPPronun(String institution) {
		if (logInitialized) {
			try {
				if (institution == null) institution = "";
				logRecordHeader((short)20, 32);
				logger.writeString(institution, 32);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logQCPPronoun : " + e.getMessage());
			}
		}
	}


	/**
	 * Log a QCP Cache lookup string record.
	 * @param lookup string used to look up QCP codes.
	 */
	public static synchronized void logQCPCacheLookup(String lookup) {
		if (logInitialized) {
			try {
				if (lookup == null) lookup = "";
				logRecordHeader((short)44, 32);
				logger.writeString(lookup, 32);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logQCPCacheLookup : " + e.getMessage());
			}
		}
	}

	/**
	 * Log a off route record.
	 * @param offrouteCount number of off route occurrences.
	 * @param wrongWayCount number of wrong way occurrences.
	 * @param route string describing the route.
	 */
	public static synchronized void logOffRoute(byte offrouteCount, byte wrongWayCount, String route) {
		if (logInitialized) {
			try {
				logRecordHeader((short) 18, 12);
				logger.writeByte(offrouteCount);
				logger.writeByte(wrongWayCount);
				logger.writeString(route, 10);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logOffRoute : " + e.getMessage());
			}
		}
	}

	/**
	 * Log a route Id record.
	 * @param routeId route identifier.
	 */
	public static synchronized void logRouteId(byte[] routeId) {
		if (logInitialized) {
			try {
				// A null routeId fails here, before the header is written, so no partial record is
				// started. The catch reports it.
				logRecordHeader((short) 9, routeId.length);
				logger.write(routeId);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logRouteID : " + e.getMessage());
			}
		}
	}


	/**
	 * Log a navigation error record.
	 * @param errorMask route error mask.
	 * @param errorLevel0 current route error level0.
	 * @param errorLevel1 current route error level1.
	 * @param functionName
	 * @param fileName
	 * @param lineNumber
	 */
	public static synchronized void logNavError(int errorMask, int errorLevel0, int errorLevel1, String functionName, String fileName, int lineNumber) {
		if (logInitialized) {
			try {
				logRecordHeader((short)10, 144);
				logger.writeInt(errorMask);
				logger.writeInt(errorLevel0);
				logger.writeInt(errorLevel1);
				logFileLocation(logger, functionName, fileName, lineNumber);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logNavError : " + e.getMessage());
			}
		}
	}

	/**
	 * Log a network error record.
	 * @param retcode return code.
	 * @param lastErr last error.
	 * @param functionName
	 * @param fileName
	 * @param lineNumber
	 */
	public static synchronized void logNetError(int retcode, int lastErr, String functionName, String fileName, int lineNumber) {
		if (logInitialized) {
			try {
				logRecordHeader((short)11, 140);
				logger.writeInt(retcode);
				logger.writeInt(lastErr);
				logFileLocation(logger, functionName, fileName, lineNumber);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logNetError : " + e.getMessage());
			}
		}
	}

	/** @hide */
	public static synchronized void logNetEvent(String msg, String functionName, String fileName, int lineNumber) {
		if (logInitialized) {
			try {
				// 196 is a 64-byte message plus the 132-byte file location.
				logRecordHeader((short)39, 196);
				logger.writeString(msg, 64);
				logFileLocation(logger, functionName, fileName, lineNumber);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logNetEvent : " + e.getMessage());
			}
		}
	}

	/** @hide */
	public static synchronized void logNetQuery(String msg, int queryType, String functionName, String fileName, int lineNumber) {
		if (logInitialized) {
			try {
				// 200 is a 64-byte message, a 4-byte query type and the 132-byte file location.
				logRecordHeader((short)69, 200);
				logger.writeString(msg, 64);
				logger.writeInt(queryType);				
				logFileLocation(logger, functionName, fileName, lineNumber);				
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logNetEvent : " + e.getMessage());
			}
		}
	}	

	/** @hide */
	public static synchronized void logNetReply(String msg, int replyType, String functionName, String fileName, int lineNumber) {
		if (logInitialized) {
			try {
				logRecordHeader((short)70, 200);
				logger.writeString(msg, 64);
				logger.writeInt(replyType);				
				logFileLocation(logger, functionName, fileName, lineNumber);				
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logNetEvent : " + e.getMessage());
			}
		}
	}		

	
	/**
	 * Log a fatal error record.
	 * @param errCode fatal error code.
	 * @param functionName name of the function where the error occurred.
	 * @param fileName file where the error occurred.
	 * @param lineNumber the line number in the file where the error occurred.
	 */
	public static synchronized void logFatalError(int errCode, String functionName, String fileName, int lineNumber) {
		if (logInitialized) {
			try {
				logRecordHeader((short)12, 136);
				logger.writeInt(errCode);				
				logFileLocation(logger, functionName, fileName, lineNumber);				
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logFatalError : " + e.getMessage());
			}
		}
	}

	
	/**
	 * Log application exit record.
	 */
	public static synchronized void logAppExit() {
		if (logInitialized) {
			try {
				logRecordHeader((short)32, 0);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logAppExit : " + e.getMessage());
			}
		}
	}


	/**
	 * Log a generic message record.
	 * @param msg generic application message to log.
	 */
	public static synchronized void logMessage(String msg) {
		// Reuses the app-state record, so messages share type 14 and its 32-byte field.
		logAppState(msg);
	}
	
	public static synchronized void logStartGPSTracking(){
		if (logInitialized) {
			try {
				logRecordHeader((short)41, 0);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logStartGpsTracking : " + e.getMessage());
			}
		}
	}

	public static synchronized void logEndGPSTracking(){
		if (logInitialized) {
			try {
				logRecordHeader((short)42, 0);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logEndGPSTracking : " + e.getMessage());
			}
		}
	}	
	
	
	public static synchronized void logGPSError(String errorMessage){
		if (logInitialized) {
			try {
				logRecordHeader((short)43, 64);
				logger.writeString(errorMessage,64);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logGpsError : " + e.getMessage());
			}
		}
	}
	
	
	
	
	private static synchronized void logGpsFixInternal(short rType, GPSPosition fix) {
		if (logInitialized) {
			try {
				// 31 bytes: four ints, three shorts, two zero bytes, the valid short, three
				// uncertainty bytes and a zero short.
				logRecordHeader(rType, 31);
				logger.writeInt((int)fix.getTime());
				logger.writeInt((int)fix.getStatus());
				// Coordinates are stored as integer multiples of 0.00000536441803 degrees,
				// truncated toward zero. For example, 45.0 becomes 8388608.
				logger.writeInt((int)(fix.getLatitude()/0.00000536441803));
				logger.writeInt((int)(fix.getLongitude()/0.00000536441803));
				logger.writeShort((short)fix.getAltitude());
				// Heading is in steps of 0.3515625, so 90.0 becomes 256. Speed is in steps of
				// 0.25, so 10.0 becomes 40. Values outside the short range wrap.
				logger.writeShort((short)(int)(fix.getHeading()/0.3515625));
				logger.writeShort((short)(int)(fix.getSpeed()/0.25));
				logger.writeByte((byte)0x00);
				logger.writeByte((byte)0x00);
				logger.writeShort((short)fix.getValid());
				logger.writeByte((byte)(int)fix.getUncertaintyMag());
				logger.writeByte((byte)(int)fix.getUncertaintyAngle());
				logger.writeByte((byte)(int)fix.getUncertaintyPerp());
				logger.writeShort((short)0x00);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logGpsFixInternal : " + e.getMessage());
			}
		}
	}
	
	//R86 record for raster cache state
	public static synchronized void logRasterCacheState(int totalTileCount, int memCacheTileCount, int dbCacheTileCount, int pendingTileCount, int discardCount){
		if (logInitialized) {
		try {
			logRecordHeader((short)86,20);
			logger.writeInt(totalTileCount);
			logger.writeInt(memCacheTileCount);
			logger.writeInt(dbCacheTileCount);
			logger.writeInt(pendingTileCount);
			logger.writeInt(discardCount);
			onEndRecord();
		} catch (Exception e) {
			logToDebug("logRasterCacheState > " + e.getMessage());
		}
		}
	}
	/** @hide */
	public static synchronized void logAnalytics(int eventID, int timeStamp, int sessionID,byte eventType, byte eventStatus){
		if (logInitialized) {
			try {
				logRecordHeader((short)78, 14);
				logger.writeInt(eventID);
				logger.writeInt(timeStamp);
				logger.writeInt(sessionID);
				logger.writeByte(eventType);
				logger.writeByte(eventStatus);
				onEndRecord();
			} catch (Exception e) {
				logToDebug("logAnalytics : " + e.getMessage());
			}
		}
	}
	
	/** @hide */
	private static synchronized void logFileLocation(ILogger logger, String functionName, String fileName, int lineNumber) {
		// Fixed 132-byte tail shared by the nav, net and fatal error records: two 64-byte names
		// and a 4-byte line number.
		logger.writeString(functionName, 64);				
		logger.writeString(fileName, 64);				
		logger.writeInt(lineNumber);				
	}
	
	/** @hide */
	public static final long getCurrentGPSTime() {
		// Whole seconds since the GPS epoch, computed from Unix time with no leap-second
		// adjustment. Unix second 315964800 maps to 0.
		return (System.currentTimeMillis()/1000) - 315964800;		
	}
	
	/** @hide */
	protected static void logToDebug(String msg) {
		debug.warn(msg);
	}

	
	protected QALogger() {
	}
	
	/** @hide */
	public static InputStream getInputStream(){
		// Reads from whichever logger is current, which is the default one until init replaces it.
		return logger.getInputStream();		
	}
	
	/** @hide */
	public static int getSize(){
		return logger.getSize();
	}
	
}
