/*
 * Builds a map from language names to display labels out of the first "languages-mapping" child of
 * an "admin" config element; getMapping returns that map itself, not a copy.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.HashMap;

public class LanguageMappingConfigReader {

	private HashMap<String, String> mapping = new HashMap<String, String>();

	public LanguageMappingConfigReader(ConfigElement languageMappingConfigElement) throws NimAppException {
		if (!languageMappingConfigElement.getName().equals("admin")) {
			throw new NimAppException(0, this);
		}
	    try {
			for (int i = 0; i < languageMappingConfigElement.getElementCount(); i++) {
				ConfigElement ce = languageMappingConfigElement.getElement(i);
				if (ce == null) {
					continue;
				}
				// The child name is trimmed and compared ignoring case, so " Languages-Mapping "
				// also matches.
				if (ce.getName().trim().equalsIgnoreCase("languages-mapping")) {
					parseConfig(ce);
					// Only the first matching child is read; later ones are ignored, and with none
					// the map stays empty.
					break;
				}
			}
		} catch (ConfigException e) {
			throw new NimAppException(1, this, e);
		}
	}

	private void parseConfig(ConfigElement languageMappingElement) throws ConfigException {
	    mapping.clear();
		int count = languageMappingElement.getElementCount();
	    for(int i = 0; i < count; i++) {
	    	String language = languageMappingElement.getElement(i).getString("name");
	    	String displayLanguage = languageMappingElement.getElement(i).getString("label");
	    	if (displayLanguage.indexOf('(') != -1) {
	    		// Cuts the label at '(' and drops the whitespace before it, so "English (US)"
	    		// becomes "English". A label starting with '(' becomes empty.
	    		displayLanguage = displayLanguage.substring(0, displayLanguage.indexOf('(')).replaceFirst("\\s+$", "");
	    	}
	    	// A repeated name keeps the last label; labels without '(' are stored unchanged,
	    	// trailing spaces included.
	    	mapping.put(language, displayLanguage);
	    }
	}
	
	public HashMap<String, String> getMapping() {
		return mapping;
	}
}
