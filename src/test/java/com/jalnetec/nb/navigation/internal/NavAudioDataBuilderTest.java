package com.jalnetec.nb.navigation.internal;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Spoken distances and times are the voice clip keys the announcement plays, in order. */
public class NavAudioDataBuilderTest {

    private static Vector distance(double meters, boolean metric) {
        Vector names = new Vector();
        NavAudioDataBuilder.appendDistance(meters, true, 20.0, true, metric, names);
        return names;
    }

    @Test
    public void distanceUsesSmallUnitsRoundedThenTenthsThenWholeUnits() {
        // 150 m is 492 ft, rounded to 500 ft; 740 m rounds to 740 m
        assertEquals(Arrays.asList("5", "hundred", "feet"), distance(150, false));
        assertEquals(Arrays.asList("7", "hundred", "40", "meters"), distance(736, true));
        // 4023 m is 2.5 mi; 1609 m is exactly one mile
        assertEquals(Arrays.asList("2", "point", "5", "miles"), distance(4023, false));
        assertEquals(Arrays.asList("1", "mile"), distance(1609, false));
        // at or above decLimit (20) whole kilometers, truncated
        assertEquals(Arrays.asList("1", "hundred", "20", "3", "kilometers"), distance(123900, true));
    }

    @Test
    public void timeSpeaksHoursAndMinutes() {
        Vector names = new Vector();
        NavAudioDataBuilder.appendTime(65, names);
        assertEquals(Arrays.asList("1", "hour", "5", "minutes"), names);

        names.clear();
        NavAudioDataBuilder.appendTime(1, names);
        assertEquals(Arrays.asList("1", "minute"), names);
    }
}
