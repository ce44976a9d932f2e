/*
 * Turns an NBException into a user-facing message string. The error code's thousands band picks a
 * helper: below 1000 is basic, then the 1000s are GPS, the 2000s network, the 3000s navigation and
 * the 4000s server, while 5000 and above get the generic restart message. Each helper maps
 * specific codes to a string resource and falls back to a default for codes it doesn't list. The
 * text is read through the app context held by UiEngine, and the numeric code is appended in
 * parentheses.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.util.Log;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.NBException;

public class ErrorController {


	public static String getNBExceptionErrStringId(NBException nbException) {

		int msgId = 0;
		String result = "";
		// The context comes from the UiEngine singleton, so that engine must already hold an app
		// context before any message is built.
		Context contx = UiEngine.getInstance().getAppContenxt();
		// A null exception yields the restart message alone, with no code suffix.
		if (nbException == null) {
			
			msgId = R.string.IDS_PLEASE_EXIT_AND_RESTART_PRODNAME;
			result = contx.getString(msgId);
			
		} 
		else {
			// Bands are tested in rising order, so negative codes also land in the basic band and
			// end at its default.
			if (nbException.getErrorCode() < 1000) {
				//basic errors
				msgId = getBasicErrorStringId(nbException);
			} else if (nbException.getErrorCode() < 2000) {
				//gps errors
				msgId = getGPSErrorMsgId(nbException);
			} else if (nbException.getErrorCode() < 3000) {
				//networks errors
				msgId = getNetworksErrorMsgId(nbException);
			} else if (nbException.getErrorCode() < 4000) {
				//navigation errors
				msgId = getNavigationErrorMsgId(nbException);
				
			} else if (nbException.getErrorCode() < 5000) {
				//server messages generated error.
				msgId = getServerGeneratedErrorMsgId(nbException);
			} else {
				//unknow error
				msgId = R.string.IDS_PLEASE_EXIT_AND_RESTART_PRODNAME;
			}
			
			// When Utilities.isCalling() reports true, the call-in-progress message replaces
			// whatever the band chose, though the original code is still appended.
			boolean b=Utilities.isCalling();
			if(b)
			{
				Log.i("ErrorController", "is calling triggered");
				msgId= R.string.IDS_SERVICE_IS_NOT_AVAILABLE_DURING_A;
			}
			
			// Example: code 2003 falls in the network band and maps to the
			// connection-not-available string, so the result is that text followed by " (2003)".
			result = contx.getString(msgId) + " (" + nbException.getErrorCode()+")";			
			
		}

		
		return result;
	}
	
	private static int getBasicErrorStringId(NBException nbException) {
		int msgId = 0;
		switch(nbException.getErrorCode())
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 24:
		case 25:
			msgId = R.string.IDS_PLEASE_EXIT_AND_RESTART_PRODNAME;
			break;
		case 4:
			msgId = R.string.IDS_NO_MATCHES_FOUND;
			break;
		// These basic-band codes share the GPS processing message that the GPS band also uses.
		case 15:
		case 27:
		case 28:
			msgId = R.string.IDS_COULD_NOT_PROCESS_YOUR_GPS;
			break;
		case 22:
			msgId = R.string.IDS_LOCATION_SERVICES_DISABLED_PLEASE;
			break;
		case 23:
			msgId = R.string.IDS_CORRUPT_DATA_DETECTED_INVALID;
			break;
		case 26:
			msgId = R.string.IDS_YOUR_GPS_REQUEST_HAS_TIMED_OUT;
			break;
		// Codes not listed, such as 29 or 500, reach this default and show the restart message.
		default:
			//unknow error
			msgId = R.string.IDS_PLEASE_EXIT_AND_RESTART_PRODNAME;
			break;
		}
		return msgId;
	}

	private static int getGPSErrorMsgId(NBException nbException) {
		int msgId = 0;
		switch (nbException.getErrorCode()) {
		case 1001:
		case 1003:
		case 1004:
		case 1006:
		case 1007:
		case 1008:
		case 1099:
			msgId = R.string.IDS_COULD_NOT_PROCESS_YOUR_GPS;
			break;
		case 1002:
			msgId = R.string.IDS_YOUR_GPS_REQUEST_HAS_TIMED_OUT;
			break;
		case 1005:
			msgId = R.string.IDS_LOCATION_SERVICES_DISABLED_PLEASE;
			break;
		case 1011:
			msgId = R.string.IDS_VOICE_CALL_IN_PROGRESS_UNABLE_TO;
			break;
		default:
			// Any other code from 1000 to 1999, including 1000, 1009 and 1010, gets the generic
			// GPS message.
			msgId = R.string.IDS_COULD_NOT_PROCESS_YOUR_GPS;
			break;
		}
		return msgId;
	}
	
	private static int getNetworksErrorMsgId(NBException nbException) {
		int msgId = 0;
		switch (nbException.getErrorCode()) {
		case 2000:
		case 2001:
		case 2002:
			msgId = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
			break;
		case 2003:
			msgId = R.string.IDS_CONNECTION_NOT_AVAILABLE_PLEASE;
			break;
		case 2004:
			msgId = R.string.IDS_CONNECTION_NOT_AVAILABLE_PLEASE;
			break;
		default:
			// Any other 2000s code, such as 2005, gets the generic could-not-process message.
			msgId = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
			break;
		}
		return msgId;
	}

	private static int getNavigationErrorMsgId(NBException nbException) {
		int msgId = 0;
		switch (nbException.getErrorCode()) {
		case 3000:
		case 3006:
		case 3007:
		case 3009:
			msgId = R.string.IDS_PROBLEM_UPDATING_YOUR_ROUTE;
			break;
		case 3001:
			msgId = R.string.IDS_REQUEST_TIMED_OUT_WHILE_TRYING_TO;
			break;
		case 3002:
			msgId = R.string.IDS_COULD_NOT_GET_DIRECTIONS_BECAUSE_DEST;
			break;
		case 3003:
			msgId = R.string.IDS_COULD_NOT_GET_DIRECTIONS_BECAUSE_START;
			break;
		case 3004:
			msgId = R.string.IDS_COULD_NOT_COMPUTE_A_ROUTE_BETWEEN;
			break;
		case 3005:
			msgId = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
			break;
		case 3008:
			msgId = R.string.IDS_YOU_ARE_TOO_FAR_AWAY_FROM_A_ROAD;
			break;

		default:
			// Unlisted 3000s codes, such as 3010, fall back to the route-update problem message.
			msgId = R.string.IDS_PROBLEM_UPDATING_YOUR_ROUTE;
			break;
		}
		return msgId;
	}

	private static int getServerGeneratedErrorMsgId(NBException nbException) {
		int msgId = 0;
		switch (nbException.getErrorCode()) {
		case 4000:
			msgId = R.string.IDS_COULD_NOT_LOAD_REQUIRED_FILE;
			break;
		case 4001:
		case 4002:
		case 4003:
		case 4010:
		case 4016:
		case 4017:
		case 4020:
		case 4022:
		case 4023:
		case 4030:
		case 4032:
			msgId = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
			break;
		case 4011:
			msgId = R.string.IDS_CONFIGURATION_PROBLEM_PLEASE_EXIT;
			break;
		case 4012:
		case 4013:
		case 4014:
		case 4015:
			msgId = R.string.IDS_PROBLEM_GETTING_ROUTE_PLEASE;
			break;
		case 4021:
			msgId = R.string.IDS_SERVER_BUSY_PLEASE_TRY_AGAIN;
			break;
		case 4031:
			msgId = R.string.IDS_DATA_SERVICES_NOT_AVAILABLE_COULD;
			break;
		case 4033:
			msgId = R.string.IDS_THERE_IS_NO_MAP_AVAILABLE_FOR_THE;
			break;

		//server responded error
		case 4100:
			msgId = R.string.IDS_SERVER_BUSY_PLEASE_TRY_AGAIN;
			break;
		case 4101:
			msgId = R.string.IDS_SERVER_BUSY_PLEASE_TRY_AGAIN;
			break;
		case 4102:
			msgId = R.string.IDS_SERVER_BUSY_PLEASE_TRY_AGAIN;
			break;
		case 4103:
			msgId = R.string.IDS_SERVER_BUSY_PLEASE_TRY_AGAIN;
			break;
		case 4104:
			msgId = R.string.IDS_SERVER_BUSY_PLEASE_TRY_AGAIN;
			break;
		case 4105:
			msgId = R.string.IDS_SERVER_BUSY_PLEASE_TRY_AGAIN;
			break;
			
		case 4106:
			msgId = R.string.IDS_PLEASE_ENSURE_THAT_THE_PHONE_YOU;
			break;

		case 4107:
			msgId = R.string.IDS_PLEASE_ENSURE_THAT_THE_PHONE_YOU;
			break;

		case 4108:
			msgId = R.string.IDS_SERVER_BUSY_PLEASE_TRY_AGAIN;
			break;

		case 4109:
			msgId = R.string.IDS_SERVER_BUSY_PLEASE_TRY_AGAIN;
			break;
		default:
			// Unlisted codes from 4000 to 4999, such as 4004 or 4110, get the generic
			// could-not-process message.
			msgId = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
			break;
		}
		return msgId;
	}

}
