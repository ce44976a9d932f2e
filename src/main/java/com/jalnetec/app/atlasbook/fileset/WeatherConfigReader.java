package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.tps.TPSElement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the weather conditions of a "weather-config" element. Each child is one condition and
 * becomes a map of all its attributes: "id" (the condition code), "desc" (its text) and the icon
 * file names keyed "day_icon", "night_icon", "day_icon_big", "night_icon_big".
 */
public class WeatherConfigReader {

	private List<HashMap<String, String>> weatherList = new ArrayList<HashMap<String, String>>();

	public WeatherConfigReader(ConfigElement weatherConfig) throws NimAppException {
		if (!weatherConfig.getName().equals("weather-config")) {
			throw new NimAppException(0, this);
		}
		try {
			for (int i = 0; i < weatherConfig.getElementCount(); i++) {
				ConfigElement item = weatherConfig.getElement(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// The attribute names come from the TPS element; the values are read through the
				// config element so that they are decoded with the fileset's encoding.
				Enumeration names = ((TPSElement) item.getNative()).enumAttrs();
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					map.put(name, item.getString(name));
				}
				weatherList.add(map);
			}
		} catch (ConfigException e) {
			throw new NimAppException(1, this, e);
		}
	}

	public List<HashMap<String, String>> getWeatherList() {
		return weatherList;
	}
}
