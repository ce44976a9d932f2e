/*
 * Plain holder for GPS request options, with a value comparison and a copy.
 */
package com.jalnetec.pal.android.gps;

import java.util.ArrayList;

public class GPSSettings {

	public ArrayList<String> gpsProviderNames;
	public String mode;
	public int accuracy;
	public int minFixTime;
	public int cycleTime;
	public int timeoutDuration;
	public boolean singleShot;
	public PDEInformation pdeInformation;
	
	
	/**
	 * Provider names are checked one way only, so a {gps} list equals {gps, network} but not the
	 * reverse. singleShot and pdeInformation are not compared. Null provider lists, or a null mode
	 * in obj, can throw NullPointerException.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean isequal=false;
		if(obj instanceof GPSSettings)
		{
			GPSSettings objSet=(GPSSettings)obj;
			isequal=true;
			for(String name : gpsProviderNames)
			{
				if(!objSet.gpsProviderNames.contains(name))
					isequal=false;
			}
			if(!objSet.mode.equals(mode))
				isequal=false;
			if(accuracy!=objSet.accuracy)
				isequal=false;
			if(minFixTime!=objSet.minFixTime)
				isequal=false;
			if(cycleTime!=objSet.cycleTime)
				isequal=false;
			if(timeoutDuration!=objSet.timeoutDuration)
				isequal=false;
		}
		return isequal;
	}
	
	/**
	 * The provider list is copied into a new list, while pdeInformation is shared with the
	 * original. A null list throws.
	 */
	@Override
	public GPSSettings clone()
	{
		GPSSettings newObj=new GPSSettings();
		
		newObj.gpsProviderNames=new ArrayList<String>();
		for(String name : gpsProviderNames)
			newObj.gpsProviderNames.add(name);
		
		newObj.mode=mode;
		newObj.accuracy=accuracy;
		newObj.minFixTime=minFixTime;
		newObj.cycleTime=cycleTime;
		newObj.timeoutDuration=timeoutDuration;
		newObj.singleShot=singleShot;
		newObj.pdeInformation=pdeInformation;
		
		return newObj;
	}
}
