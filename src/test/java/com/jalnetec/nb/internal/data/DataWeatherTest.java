/*
 * Checks that DataWeather.getWeatherCondition copies the attributes set on a weather-conditions
 * element into a WeatherCondition, and leaves each field whose attribute is absent at -999.
 */
package com.jalnetec.nb.internal.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.jalnetec.nb.data.WeatherCondition;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsuint;

/** The weather screens show "--" for any value at -999, the mark of a value the reply left out. */
public class DataWeatherTest {

    @Test
    public void sentValuesAreReadAndMissingOnesStayMinus999() {
        MutableTPSElement current = new MutableTPSElement("weather-conditions");
        tpsfloat.set(current, "temperature", 71.5f);
        tpsuint.set(current, "condition-code", 32);

        WeatherCondition wc = DataWeather.getWeatherCondition(current);

        assertEquals(71.5f, wc.temperature, 0);
        assertEquals(32, wc.conditionCode);
        // Only temperature and condition-code were set, so wind speed, humidity and the 24-hour
        // maximum keep -999.
        assertEquals(-999, wc.windSpeed, 0);
        assertEquals(-999, wc.relativeHumidity);
        assertEquals(-999, wc.maxTempIn24Hours, 0);
    }
}
