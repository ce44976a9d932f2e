/*
 * Reads the audio stream type from the "stream-config" children of an "admin" config element;
 * children with other names are skipped.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.app.util.NimAppException;

public class AudioConfigReader {
	int streamType;

	public AudioConfigReader(ConfigElement audioConfigElement) throws NimAppException {
		if (!audioConfigElement.getName().equals("admin")) {
			throw new NimAppException(0, this);
		}
		for (int i = 0; i < audioConfigElement.getElementCount(); i++) {
			ConfigElement ce = audioConfigElement.getElement(i);
			if (ce == null) {
				continue;
			}
			if (ce.getName().trim().equalsIgnoreCase("stream-config")) {
				parseStreamConfig(ce);
			}
		}
	}
	
	public int getStreamType() {
		return streamType;
	}


	private void parseStreamConfig(ConfigElement audioConfigElement) {
		try {
			for(int i = 0; i < audioConfigElement.getElementCount(); i++) {
				// Each child overwrites streamType, so the last readable child wins. An exception
				// stops the loop and keeps the value read so far, which is 0 if none was read.
				streamType = audioConfigElement.getElement(i).getInt("type");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
