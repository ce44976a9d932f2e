/*
 * Audio announcement that carries a Vector of file names, a type byte and optional custom data.
 * onAudioPlayed reports playback back to that data.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.navigation.NavAudio;

import java.util.Enumeration;
import java.util.Vector;

public class NavAudioImpl implements NavAudio {
	private Vector 	audiodata;
	private byte 	annoucementType;
	private Object 	customData;

	public NavAudioImpl(Vector 	aAudioData, byte aAnnoucementType) {
		audiodata = aAudioData;
		annoucementType = aAnnoucementType;
	}

	public Enumeration getAudioFileNames() {
		// Enumerates the caller's Vector itself, since the constructor stores the reference, so
		// later changes to it show up here.
		return audiodata.elements();
	}

	public byte getAnnouncementType() {
		return annoucementType;
	}

	public void addCustomData(Object customData) {
		this.customData = customData;
	}

	/**
	 * Does nothing without custom data. For type 4, it casts the data to TrafficIncidentPlace and
	 * marks it announced, so data of another class throws ClassCastException.
	 */
	public void onAudioPlayed() {
		if(customData == null){
		    return;
		}

		switch(annoucementType)
        {
        case 2:
        	DataTrafficRegion dtr = (DataTrafficRegion)customData;
            break;
        case 3:
        	dtr = (DataTrafficRegion)customData;
            break;
        case 4:
        	TrafficIncidentPlace tip = (TrafficIncidentPlace)customData;
        	tip.announced = true;
            break;
        default:
			break;
        }

	}

}
