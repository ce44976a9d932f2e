package com.jalnetec.ui.map.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.map.FollowMeMapActivity;
import com.jalnetec.app.atlasbook.map.MapFeatureActivity;
import com.jalnetec.app.atlasbook.search.DetailViewActivity;

import testsupport.AppHost;

/** The map screens from the main screen's Map button, against the stand-in's map and search answers. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    private AppHost openMap(double lat, double lon) {
        AppHost host = new AppHost();
        host.startPaid();
        host.clickDialog(host.button("No"));
        host.setLocation(lat, lon);
        host.settle();
        host.click(com.alvedor.ADR6300.R.id.mainview_btnGotoMap);
        assertTrue(host.describe(), host.top() instanceof MapFeatureActivity);
        return host;
    }

    /** A tracking fix on "gps" alone (the host stamps it past the tracking interval since the last one). */
    private static void feed(AppHost host, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        host.setLocation(fix);
    }

    private static void touch(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static MapLayer map(AppHost host) {
        return (MapLayer) host.top().findViewById(R.id.mapviewid);
    }

    /** Spacing of the stand-in's street grid in the last cached map image: it follows the requested scale. */
    private static int cachedGridStep() throws Exception {
        byte[] png = UiEngine.getInstance().getDBEngine().getCacheMapMgr().fetch(1L).img;
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
        int y = 0;
        while ((img.getRGB(0, y) & 0xffffff) == 0xffffff && (img.getRGB(1, y) & 0xffffff) == 0xffffff)
            y++;
        int first = -1;
        for (int x = 1; x < img.getWidth(); x++)
            if ((img.getRGB(x, y) & 0xffffff) == 0xffffff && (img.getRGB(x - 1, y) & 0xffffff) != 0xffffff) {
                if (first >= 0)
                    return x - first;
                first = x;
            }
        return -1;
    }

    private static int stepAtZoom(int zoom) {
        return Math.max(8, (int) (200 / UiEngine.getInstance().getConfigEngine().getScaleByZoom(zoom)));
    }

    @Test
    public void mapShowsTheCenterAndZoomAskedAndTrafficOnlyAtItsZoomLevels() throws Exception {
        AppHost host = openMap(33.61, -117.71);
        RasterMapControl control = map(host).getController();
        // the map is centred on the fix at the "postal" zoom, and the stand-in identified that centre
        assertEquals(33.61, control.getCenter().getLatitude(), 1e-9);
        assertEquals(4, control.getZoom());
        assertEquals(33.61, control.getCenterLocation().getLatitude(), 1e-9);
        assertEquals(-117.71, control.getCenterLocation().getLongitude(), 1e-9);
        assertNotNull(map(host).getMapView().getMaps());
        assertEquals(map(host).getMeasuredWidth(), map(host).getMapView().getMaps().getWidth());
        assertEquals(stepAtZoom(4), cachedGridStep());

        // moved away, locate-me (108) recentres the map on the fix and marks it there
        control.setCenter(33.70, -117.80, 4);
        host.settle();
        host.click(R.id.btn_locate);
        host.setLocation(33.61, -117.71); // for a machine so slow that the last fix is too old to reuse
        host.settle();
        assertEquals(33.61, control.getCenter().getLatitude(), 1e-9);
        assertEquals(-117.71, control.getCenter().getLongitude(), 1e-9);
        assertEquals(33.61, control.getMyLocationLayer().poiMark.m_latitude, 1e-9);

        // ID mode (menu) puts a pin at the centre; a tap on it shows the stand-in's address there,
        // and clear pins removes it
        shadowOf(host.top()).clickMenuItem(R.id.map_idmode);
        host.settle();
        DragView pin = (DragView) map(host).getChildAt(2);
        touch(map(host), pin.getPoint().x + map(host).getMapView().getMapOffsetX(), pin.getPoint().y + map(host).getMapView().getMapOffsetY() - 10);
        host.settle();
        assertTrue(control.isBubblePop());
        assertEquals(33.61, control.getPinLocation().getLatitude(), 1e-3);
        assertTrue(host.describe(), host.describe().contains(control.getPinLocation().getStreet()));
        shadowOf(host.top()).clickMenuItem(R.id.map_id_clear_pins);
        assertTrue(!control.isIdModeMap() && !control.isBubblePop());

        host.click(R.id.btn_zoomin);
        assertEquals(3, control.getZoom());
        assertEquals(stepAtZoom(3), cachedGridStep());

        // traffic on at zoom 3: incidents come with the map and the hint stays hidden
        host.click(R.id.btn_traffic);
        assertTrue(control.getWantTrafficView());
        assertEquals(2, control.getTrafficIncidentList().size());
        assertEquals(View.INVISIBLE, host.top().findViewById(R.id.traffic_hint_text).getVisibility());

        // zoom 1 is outside 2..6: traffic is not asked, and the screen says so
        host.click(R.id.btn_zoomin);
        host.click(R.id.btn_zoomin);
        assertEquals(1, control.getZoom());
        assertEquals(0, control.getTrafficIncidentList().size());
        assertTrue(host.describe(), host.describe().contains(host.top().getString(R.string.IDS_ZOOM_OUT_FOR_TRAFFIC)));
    }

    @Test
    public void traySearchDropsPinsWhoseBubbleOpensTheDetail() {
        AppHost host = openMap(33.61, -117.71);
        RasterMapControl control = map(host).getController();
        ViewGroup tray = (ViewGroup) host.top().findViewById(R.id.panelLayout);
        host.click(tray.getChildAt(0).findViewById(R.id.item_button));
        assertEquals(10, control.getPlacemarkList().size());
        assertTrue(host.describe(), host.describe().contains("Next"));

        // a finger on the third pin (its hit box is above its point) opens its bubble
        PlacemarkLayer pin = control.getPlacemarkList().get(2);
        RasterLayer layer = map(host).getMapView();
        int x = pin.poiMark.pixelPoint.x + layer.getMapOffsetX(), y = pin.poiMark.pixelPoint.y + layer.getMapOffsetY() - 4;
        touch(layer, x, y);
        host.settle();
        assertTrue(control.isBubblePop());
        // centre map (menu) on the open bubble moves the map to its pin
        shadowOf(host.top()).clickMenuItem(R.id.map_id_center_map);
        host.settle();
        assertEquals(pin.poiMark.m_latitude, control.getCenter().getLatitude(), 1e-9);

        host.click(map(host).getChildAt(1).findViewById(com.alvedor.ADR6300.R.id.rasterLayout));
        assertTrue(host.describe(), host.top() instanceof DetailViewActivity);
        assertTrue(host.describe(), host.describe().contains(pin.poiMark.strTitile));

        // the detail's Map (103) reopens the map on that one place
        host.clickText("Map");
        assertTrue(host.describe(), host.top() instanceof MapFeatureActivity);
        control = map(host).getController();
        assertEquals(1, control.getPlacemarkList().size());
        assertEquals(pin.poiMark.m_latitude, control.getCenter().getLatitude(), 1e-9);
        assertEquals(pin.poiMark.m_longitude, control.getCenter().getLongitude(), 1e-9);
        assertTrue(host.describe(), host.describe().contains(pin.poiMark.strTitile));
    }

    @Test
    public void followMeCentersOnTheFixAndMovesWithThePositionsFed() {
        AppHost host = openMap(33.61, -117.71);
        shadowOf(host.top()).clickMenuItem(R.id.map_id_follow_me);
        host.settle();
        assertTrue(host.describe(), host.top() instanceof FollowMeMapActivity);
        RasterMapControl control = map(host).getController();
        assertEquals(33.61, control.getCenter().getLatitude(), 1e-9);

        // a fix inside the map moves the marker only; one outside it recentres the map there
        feed(host, 33.6105, -117.7105);
        host.settle();
        assertEquals(33.6105, control.getMyLocationLayer().poiMark.m_latitude, 1e-9);
        assertEquals(33.61, control.getCenter().getLatitude(), 1e-9);
        feed(host, 33.70, -117.80);
        host.settle();
        assertEquals(33.70, control.getCenter().getLatitude(), 1e-9);
        assertEquals(-117.80, control.getCenter().getLongitude(), 1e-9);

        // leaving stops the tracking: later fixes no longer move the map
        host.top().finish();
        host.settle();
        assertTrue(host.top() instanceof MapFeatureActivity);
        feed(host, 33.80, -117.90);
        host.settle();
        assertEquals(33.70, control.getCenter().getLatitude(), 1e-9);
    }
}
