/*
 * Builds a WeatherCondition (a current observation) or a WeatherForecast from the attributes of
 * one TPS element. Each attribute that is present is copied into the matching public field. Both
 * methods create a fresh object and check every attribute with hasAttr before reading it. Fields
 * whose attribute is absent keep whatever value the object's constructor gave them. The two
 * methods share no state, can be called in any order, and read only the element passed in.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.WeatherCondition;
import com.jalnetec.nb.data.WeatherForecast;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

public class DataWeather {

	/**
	 * Each attribute is read with a reader (tpsfloat, tpsuint or tpsstr) fixed here per attribute
	 * name, so changing an attribute's encoding means changing the reader at its read site.
	 */
	public static WeatherCondition getWeatherCondition(TPSElement wcElement) {
		
		WeatherCondition wCondition = new WeatherCondition();
		
		if (wcElement.hasAttr("temperature")) {
			wCondition.temperature = tpsfloat.get(wcElement, "temperature");
		}

		if (wcElement.hasAttr("dew-point")) {
			wCondition.dewPoint = tpsfloat.get(wcElement, "dew-point");
		}

		// Relative humidity, wind direction, condition code, visibility and update time go through
		// the unsigned-integer reader, while measured amounts such as temperature, pressure and
		// precipitation go through the float reader.
		if (wcElement.hasAttr("rel-humidity")) {
			wCondition.relativeHumidity = tpsuint.get(wcElement, "rel-humidity");
		}

		if (wcElement.hasAttr("wind-speed")) {
			wCondition.windSpeed = tpsfloat.get(wcElement, "wind-speed");
		}

		if (wcElement.hasAttr("wind-direction")) {
			wCondition.windDirection = tpsuint.get(wcElement, "wind-direction");
		}

		if (wcElement.hasAttr("wind-gust")) {
			wCondition.windGust = tpsfloat.get(wcElement, "wind-gust");
		}

		if (wcElement.hasAttr("pressure")) {
			wCondition.pressure = tpsfloat.get(wcElement, "pressure");
		}

		if (wcElement.hasAttr("condition")) {
			wCondition.condition = tpsstr.get(wcElement, "condition");
		}

		if (wcElement.hasAttr("condition-code")) {
			wCondition.conditionCode = tpsuint.get(wcElement, "condition-code");
		}

		if (wcElement.hasAttr("sky")) {
			wCondition.skyCoverage = tpsstr.get(wcElement, "sky");
		}

		if (wcElement.hasAttr("ceiling")) {
			wCondition.ceiling = tpsfloat.get(wcElement, "ceiling");
		}

		if (wcElement.hasAttr("visibility")) {
			wCondition.visibility = tpsuint.get(wcElement, "visibility");
		}

		if (wcElement.hasAttr("heat-index")) {
			wCondition.heatIndex = tpsfloat.get(wcElement, "heat-index");
		}

		if (wcElement.hasAttr("wind-chill")) {
			wCondition.windChill = tpsfloat.get(wcElement, "wind-chill");
		}

		if (wcElement.hasAttr("snow-depth")) {
			wCondition.snowDepth = tpsfloat.get(wcElement, "snow-depth");
		}

		if (wcElement.hasAttr("max-temp-6hr")) {
			wCondition.maxTempIn6Hours = tpsfloat.get(wcElement, "max-temp-6hr");
		}

		if (wcElement.hasAttr("max-temp-24hr")) {
			wCondition.maxTempIn24Hours = tpsfloat.get(wcElement, "max-temp-24hr");
		}

		if (wcElement.hasAttr("min-temp-6hr")) {
			wCondition.minTempIn6Hours = tpsfloat.get(wcElement, "min-temp-6hr");
		}

		if (wcElement.hasAttr("min-temp-24hr")) {
			wCondition.minTempIn24Hours = tpsfloat.get(wcElement, "min-temp-24hr");
		}

		if (wcElement.hasAttr("precipitation-3hr")) {
			wCondition.precipitationOver3Hours = tpsfloat.get(wcElement, "precipitation-3hr");
		}

		if (wcElement.hasAttr("precipitation-6hr")) {
			wCondition.precipitationOver6Hours = tpsfloat.get(wcElement, "precipitation-6hr");
		}

		if (wcElement.hasAttr("precipitation-24hr")) {
			wCondition.precipitationOver24Hours = tpsfloat.get(wcElement, "precipitation-24hr");
		}

		if (wcElement.hasAttr("update-time")) {
			wCondition.updateTime = tpsuint.get(wcElement, "update-time");
		}

		if (wcElement.hasAttr("utc-offset")) {
			// utc-offset arrives as text and is parsed here, so a signed value such as "-5"
			// becomes -5. A non-numeric string makes Integer.parseInt throw NumberFormatException,
			// which leaves this method and loses the partly filled object.
			wCondition.utcOffset = Integer.parseInt(tpsstr.get(wcElement, "utc-offset"));
		}
		
		
		// The result is never null: an element with none of these attributes yields an object
		// whose fields all keep their defaults.
		return wCondition;
	}

	
	
	/**
	 * Forecast elements use their own attribute names, for example "relative-humidity" here
	 * against "rel-humidity" for conditions, and "high-temperature"/"low-temperature" instead of
	 * "temperature", so the two name lists cannot be shared.
	 */
	public static WeatherForecast getWeatherForecast(TPSElement wcElement) {
		
		WeatherForecast wForecast = new WeatherForecast();
		
		if (wcElement.hasAttr("date")) {
			wForecast.date = tpsuint.get(wcElement, "date");
		}

		if (wcElement.hasAttr("high-temperature")) {
			wForecast.highTemperature = tpsfloat.get(wcElement, "high-temperature");
		}

		if (wcElement.hasAttr("low-temperature")) {
			wForecast.lowTemperature = tpsfloat.get(wcElement, "low-temperature");
		}

		if (wcElement.hasAttr("relative-humidity")) {
			wForecast.relativeHumidity = tpsuint.get(wcElement, "relative-humidity");
		}

		if (wcElement.hasAttr("wind-speed")) {
			wForecast.windSpeed = tpsfloat.get(wcElement, "wind-speed");
		}

		if (wcElement.hasAttr("wind-direction")) {
			wForecast.windDirection = tpsuint.get(wcElement, "wind-direction");
		}

		if (wcElement.hasAttr("precipitation-probability")) {
			wForecast.precipitationProbability = tpsuint.get(wcElement, "precipitation-probability");
		}

		if (wcElement.hasAttr("condition")) {
			wForecast.condition = tpsstr.get(wcElement, "condition");
		}

		if (wcElement.hasAttr("condition-code")) {
			wForecast.conditionCode = tpsuint.get(wcElement, "condition-code");
		}

		if (wcElement.hasAttr("uv-index")) {
			wForecast.uvIndex = tpsuint.get(wcElement, "uv-index");
		}

		if (wcElement.hasAttr("uv-description")) {
			wForecast.uvDescription = tpsstr.get(wcElement, "uv-description");
		}

		// Sun and moon rise and set times are kept as the strings received, without parsing, while
		// moon-phase is read as a number.
		if (wcElement.hasAttr("sunrise")) {
			wForecast.sunRiseTime = tpsstr.get(wcElement, "sunrise");
		}

		if (wcElement.hasAttr("sunset")) {
			wForecast.sunSetTime = tpsstr.get(wcElement, "sunset");
		}

		if (wcElement.hasAttr("moonrise")) {
			wForecast.moonRiseTime = tpsstr.get(wcElement, "moonrise");
		}

		if (wcElement.hasAttr("moonset")) {
			wForecast.moonSetTime = tpsstr.get(wcElement, "moonset");
		}

		if (wcElement.hasAttr("moon-phase")) {
			wForecast.moonPhase = tpsuint.get(wcElement, "moon-phase");
		}

		if (wcElement.hasAttr("update-time")) {
			wForecast.updateTime = tpsuint.get(wcElement, "update-time");
		}
		
		
		// As with conditions, attributes that are absent leave their fields at their defaults.
		return wForecast;
	}
}
