/*
 * Wraps an SMS body already split on '|' and reads a command code and fields by position.
 * SMSHandlerImpl builds one for each verified message, switches on getCommand, and reads fields
 * with the FIELD_ constants for that command and client version.
 */
package com.jalnetec.nb.sms.internal;

public class SmsPayload {
    public static final int NO_COMMAND = 0;
    public static final int TRAFFIC_UPDATE_COMMAND = 1;
    public static final int WEB_SYNC_COMMAND = 2;
    public static final int PLACE_MESSAGE_COMMAND = 3;
    public static final int PLACE_MESSAGE_ERROR_COMMAND = 4;
    public static final int POI_UPDATE_COMMAND = 5;
    
    /**
     * Field indexes are positions in the split array and only mean something for their own
     * command, so several share a value.
     */
    public static final int FIELD_TRAFFIC_QUERY_ID = 2;
    public static final int FIELD_WEB_SYNC_DATABASE = 2;
    public static final int FIELD_WEB_SYNC_FROM = 0;

    /**
     * Version 4 and version 5 clients lay out place messages differently. SMSHandlerImpl picks one
     * set by client version, and only version 4 carries a database name.
     */
    public static final int FIELD_PLACE_MESSAGE_V4_FROM                        = 0;
    public static final int FIELD_PLACE_MESSAGE_V4_DATABASE                = 2;
    public static final int FIELD_PLACE_MESSAGE_V4_TIME                = 3;
    public static final int FIELD_PLACE_MESSAGE_V4_NUMBER_OF_MESSAGES  = 4;
    public static final int FIELD_PLACE_MESSAGE_V4_DATABASE_GENERATION = 5;
    public static final int FIELD_PLACE_MESSAGE_V4_FROM_NAME           = 6;
    
    public static final int FIELD_PLACE_MESSAGE_V5_TEXT                = 0;    
    public static final int FIELD_PLACE_MESSAGE_V5_FROM                = 2;
    public static final int FIELD_PLACE_MESSAGE_V5_TIME                = 3;
    public static final int FIELD_PLACE_MESSAGE_V5_NUMBER_OF_MESSAGES  = 4;
    public static final int FIELD_PLACE_MESSAGE_V5_DATABASE_GENERATION = 5;
    public static final int FIELD_PLACE_MESSAGE_V5_FROM_NAME           = 6;
    
    public static final int FIELD_POI_UPDATE_COMMAND = 2;
    public static final int FIELD_POI_UPDATE_CATEGORY = 3;
    
    public static final int FIELD_DELIVERY_ERROR_FROM = 0;
    public static final int FIELD_DELIVERY_ERROR_RESULT = 2;
    public static final int FIELD_DELIVERY_ERROR_MESSAGE_ID = 3;
    
    private String[] fPayload;

    
    public SmsPayload(String[] payload){
        this.fPayload = payload;
    }
    
    public int getCommand(){
        int cmd = NO_COMMAND;
        // With fewer than two fields there is no command token, so NO_COMMAND is returned.
        if (fPayload.length < 2 ){
            return cmd;
        }
        // The second field is the command token, matched without regard to case; a token that
        // matches nothing also gives NO_COMMAND.
        String cmdString = fPayload[1];
        
        if (cmdString.equalsIgnoreCase("")) {
            cmd = TRAFFIC_UPDATE_COMMAND;
        } else if (cmdString.equalsIgnoreCase("")) {
            cmd = WEB_SYNC_COMMAND;
        } else if (cmdString.equalsIgnoreCase("")) {
            cmd = PLACE_MESSAGE_COMMAND;
        } else if (cmdString.equalsIgnoreCase("")) {
            cmd = PLACE_MESSAGE_ERROR_COMMAND;
        } else if (cmdString.equalsIgnoreCase("")) {
            cmd = POI_UPDATE_COMMAND;
        }
        
        return cmd;
    }
    
    /**
     * Returns null instead of throwing past the end; for a four-field payload, getField(5) gives
     * null.
     */
    public String getField(int number){
        return fPayload.length <= number ? null : fPayload[number];
        
    }
    
}
