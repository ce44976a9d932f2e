package com.jalnetec.nb.navigation;

/**
 * Receives each announcement the navigation session wants played.
 */
public interface AnnouncementListener {

	public void play(NavAudio audio);
}
