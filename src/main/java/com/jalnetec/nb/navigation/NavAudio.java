/*
 * Describes one playable announcement: its type, audio file names and a played callback.
 */
package com.jalnetec.nb.navigation;

import java.util.Enumeration;

public interface NavAudio {

	public byte getAnnouncementType() ;
	
	public Enumeration getAudioFileNames() ;
	
	public void onAudioPlayed() ;
	
}
