/*
 * Plain JUnit tests of LocWizardResult: backing up and restoring a slot's position, layout and
 * place, and when the location-change listener is called.
 */
package com.jalnetec.app.atlasbook.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

/**
 * Declining to start a new trip goes back to the backed-up start and destination; a new
 * location in a slot tells its listener the new and the old one.
 */
public class LocWizardResultTest {

    private static Location at(double lat, double lon) {
        Location l = new Location();
        l.setLatLon(lat, lon);
        return l;
    }

    @Test
    public void restoreGoesBackToTheBackup() {
        LocWizardResult dest = new LocWizardResult((byte) 4);
        Place home = new Place();
        dest.setPosition(2);
        dest.setLayout(7, "Home");
        dest.setPlaceResult(home);
        // The backup captures position, image resource, text and place; the later setters
        // overwrite all four and the restore must bring back each one, the place by identity.
        dest.backUpResult();

        dest.setPosition(1);
        dest.setLayout(8, "Elsewhere");
        dest.setPlaceResult(new Place());
        dest.resoteLastResult();

        assertEquals(2, dest.getPosition());
        assertEquals(7, dest.getImgageRes());
        assertEquals("Home", dest.getResultText());
        assertSame(home, dest.getPlaceResult());
    }

    @Test
    public void listenerHearsNewAndOldLocation() {
        LocWizardResult start = new LocWizardResult((byte) 3);
        final List<Location[]> heard = new ArrayList<Location[]>();
        start.setOnLocationChangeListener(new LocWizardResult.OnLocationChangedListener() {
            public void onLocationChanged(Location newLoc, Location oldLoc) {
                heard.add(new Location[] {newLoc, oldLoc});
            }
        });
        Location first = at(1, 2);
        Location second = at(3, 4);
        start.setLocationResult(first);
        // The first setLocationResult fires no callback; only the change to the second location is
        // heard, with the new location first and the old one second.
        start.setLocationResult(second);

        assertEquals(1, heard.size());
        assertSame(second, heard.get(0)[0]);
        assertSame(first, heard.get(0)[1]);
    }
}
