package com.jalnetec.nb.search.internal;

/**
 * A cookie holder for iteration of paid poi searches- 
 * as many commercial poi listings may be returned in one
 * result, this class is to facilitate their iteration. 
 */
public class PaidSearchCookie
{
	
	public String providerID;
	/**
	 * Public fields with no copying, so any holder of this object can change both.
	 */
	public byte [] state;

}
