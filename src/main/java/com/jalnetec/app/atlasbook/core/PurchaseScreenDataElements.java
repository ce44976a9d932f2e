/*
 * Holds five strings, two flags and an error code for a purchase screen, in fixed-size arrays
 * filled by the setters.
 */
package com.jalnetec.app.atlasbook.core;

public class PurchaseScreenDataElements {
	
	private String [] msgStr_fromAuthQuery;
	private boolean[] msgBool_fromAuthQuery;
	private int errorCode;
	
	public PurchaseScreenDataElements(){
		
		// Until the setters run, every string slot is null, both flags are false and errorCode is
		// 0.
		msgStr_fromAuthQuery = new String[5];
		msgBool_fromAuthQuery = new boolean[2];
		
	}
	
	/**
	 * The slot order is 0 center, 1 accept, 2 decline, 3 title and 4 formatted text; readers of
	 * get_MsgStr rely on these indexes.
	 */
	public void set_MsgStr(String centerText, String acceptText, String declineText, String title, String formattedAuthenticationText){
		msgStr_fromAuthQuery[0] = centerText;
		msgStr_fromAuthQuery[1] = acceptText;
		msgStr_fromAuthQuery[2] = declineText;
		msgStr_fromAuthQuery[3] = title;
		msgStr_fromAuthQuery[4] = formattedAuthenticationText;
	}
	
	public void set_MsgBool(boolean isConfirmationRequired, boolean isExitOnDecine){
		msgBool_fromAuthQuery[0] = isConfirmationRequired;
		msgBool_fromAuthQuery[1] = isExitOnDecine;
	}
	
	public void set_ErrorCode(int l_errorCode){
		errorCode = l_errorCode;
	}
	
	/**
	 * Returns the internal array itself, so changes made by the caller are visible to this object.
	 */
	public String [] get_MsgStr(){
		return msgStr_fromAuthQuery;
	}
	
	public boolean[] get_MsgBool(){
		return msgBool_fromAuthQuery;
	}
	
	public int get_ErrorCode(){
		return errorCode;
	}
	
}
