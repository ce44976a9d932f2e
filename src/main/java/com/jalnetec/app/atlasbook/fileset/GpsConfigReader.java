package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.pal.android.gps.GPSSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the GPS settings from the first "gps-config" child of a "device" or "admin" element.
 * Each "gps-setting" child {name, mode, accuracy, min-fix-time, cycle-time, timeout} with
 * "provider" {name} children becomes one GPSSettings keyed by its name ("oneshot", "fastshot",
 * "tracking" and their "-roaming" forms); a "pde" child {url, id, password, sms-prefix, sms-app}
 * becomes the PDE entry "pde". Without "gps-config" both maps stay empty.
 */
public class GpsConfigReader {

	private HashMap<String, GPSSettings> gpsConfigMap = new HashMap<String, GPSSettings>();
	private HashMap<String, String[]> pdeConfigMap = new HashMap<String, String[]>();

	public GpsConfigReader(ConfigElement root) throws NimAppException {
		if (!root.getName().equals("device") && !root.getName().equals("admin")) {
			throw new NimAppException(0, this);
		}
		try {
			for (int i = 0; i < root.getElementCount(); i++) {
				ConfigElement e = root.getElement(i);
				if (e != null && e.getName().trim().equalsIgnoreCase("gps-config")) {
					parseGpsConfig(e);
					return;
				}
			}
		} catch (ConfigException e) {
			throw new NimAppException(1, this, e);
		}
	}

	private void parseGpsConfig(ConfigElement gpsConfig) throws ConfigException {
		for (int i = 0; i < gpsConfig.getElementCount(); i++) {
			ConfigElement e = gpsConfig.getElement(i);
			if (e.getName().trim().equalsIgnoreCase("gps-setting")) {
				GPSSettings setting = new GPSSettings();
				setting.mode = e.getString("mode");
				setting.accuracy = e.getInt("accuracy");
				setting.minFixTime = e.getInt("min-fix-time");
				setting.cycleTime = e.getInt("cycle-time");
				setting.timeoutDuration = e.getInt("timeout");
				setting.gpsProviderNames = new ArrayList<String>();
				for (int j = 0; j < e.getElementCount(); j++) {
					setting.gpsProviderNames.add(e.getElement(j).getString("name"));
				}
				gpsConfigMap.put(e.getString("name"), setting);
			} else if (e.getName().trim().equalsIgnoreCase("pde")) {
				pdeConfigMap.put("pde", new String[] { e.getString("url"), e.getString("id"),
						e.getString("password"), e.getString("sms-prefix"), e.getString("sms-app") });
			}
		}
	}

	public HashMap<String, GPSSettings> getGpsConfigMap() {
		return gpsConfigMap;
	}

	public HashMap<String, String[]> getPdeConfigMap() {
		return pdeConfigMap;
	}
}
