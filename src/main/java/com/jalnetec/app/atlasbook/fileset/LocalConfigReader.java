package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.HashMap;

/**
 * Reads the number and time separators from the first "local-config" child of "admin"
 * (attributes "decimal-separator" and "time-separator"). Without that child both read as "".
 */
public class LocalConfigReader {

	private HashMap<String, String> localConfig = new HashMap<String, String>();

	public LocalConfigReader(ConfigElement admin) throws NimAppException {
		if (!admin.getName().equals("admin")) {
			throw new NimAppException(0, this);
		}
		localConfig.put("decimal-separator", "");
		localConfig.put("time-separator", "");
		try {
			for (int i = 0; i < admin.getElementCount(); i++) {
				ConfigElement e = admin.getElement(i);
				if (e != null && e.getName().trim().equalsIgnoreCase("local-config")) {
					localConfig.put("decimal-separator", e.getString("decimal-separator"));
					localConfig.put("time-separator", e.getString("time-separator"));
					return;
				}
			}
		} catch (ConfigException e) {
			throw new NimAppException(1, this, e);
		}
	}

	public HashMap<String, String> getLocalConfig() {
		return localConfig;
	}
}
