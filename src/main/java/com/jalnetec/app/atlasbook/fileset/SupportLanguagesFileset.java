package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the language codes (such as "en-US") listed by the "language" {name} children of a
 * "languages" element, in order.
 */
public class SupportLanguagesFileset {

	private List<String> list = new ArrayList<String>();

	public SupportLanguagesFileset(ConfigElement languages) throws NimAppException {
		if (!languages.getName().equals("languages")) {
			throw new NimAppException(0, this);
		}
		try {
			for (int i = 0; i < languages.getElementCount(); i++) {
				list.add(languages.getElement(i).getString("name"));
			}
		} catch (ConfigException e) {
			throw new NimAppException(1, this, e);
		}
	}

	public List<String> getList() {
		return list;
	}
}
