/*
 * Draws one map placemark onto a raster map canvas and handles taps on it by opening an info
 * bubble view. draw picks one of three renderings by the mark's runtime type: a follow-me marker
 * driven by the GPS position, a traffic incident icon chosen by severity, or the mark's own
 * bitmap. Touched marks switch to pressed art and, while isFirstDraw is set, build the bubble
 * once. Touch methods hit-test against the drawn bitmap bounds and flag the mark as touched after
 * calling clearIsTouch on the raster layer. The bubble replaces child 1 of the layer's parent
 * view, and its click listener dispatches UI engine commands chosen by an intent extra.
 */
package com.jalnetec.ui.map.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.pal.gps.GPSPosition;
import com.alvedor.ADR6300.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class PlacemarkLayer {

    /**
     * Every draw and hit test reads this mark's pixelPoint, bitmap, _pressed bitmap, isTouch flag,
     * title and description.
     */
    public BitmapPlacemark poiMark = null;

    /**
     * Static, so all PlacemarkLayer instances share the slow follow-me image alternation, not each
     * mark separately.
     */
    private static boolean isFreshGps = false;

    /**
     * Copy of the last GPS fix seen by drawDirection. An equal fix on a later draw flips
     * isFreshGps.
     */
    private GPSPosition tempGps;

    private IOverlayCallback callBack;

    /**
     * Passed to the callback and to showTrafficIncidents, and returned by getSelectedPosition.
     */
    private int index;

    /**
     * Fixed pixel height of the bubble's layout params. Its width wraps content.
     */
    private final int overlayHeight = 85;

    /**
     * Set on each setTextViewContent call and read at click time, so the listener uses the value
     * from the latest bubble this instance built.
     */
    private int type;

    private Intent intent;

    /**
     * Decoded once by createTrafficBitmap and reused afterward, so a later change to the mark's
     * severity does not change the icon.
     */
    private Bitmap trafficIncident;

    private Context ctx;

    /**
     * When true, the next draw of a touched mark builds the bubble and resets this to false, so
     * the bubble is not rebuilt on every frame.
     */
    boolean isFirstDraw;

    public interface IOverlayCallback {
        void onClickItem(int index);
    }

    /**
     * The context is used to decode resources and inflate the bubble. A null intent makes the
     * bubble's click type -1.
     */
    public PlacemarkLayer(Context ct, BitmapPlacemark placemark, int indexid, Intent i) {
        poiMark = placemark;
        index = indexid;
        intent = i;
        ctx = ct;
    }

    public void setIOverlayCallback(IOverlayCallback listener) {
        callBack = listener;
    }

    /**
     * Draws nothing while pixelPoint is null. The offsets are added to pixelPoint to turn map
     * pixels into canvas coordinates.
     */
    public void draw(Canvas canvas, RasterLayer mapImageView, int offset_x, int offset_y) {
        if (poiMark.pixelPoint != null) {
            Paint p = new Paint();
            p.setTextSize(18);
            p.setTextAlign(Paint.Align.CENTER);
            // The heading is drawn whether or not the mark is touched. Touch only adds the
            // one-time bubble.
            if (poiMark instanceof FollowMeMark) {
                if (!poiMark.isTouch) {
                    drawDirection(mapImageView.getGPSPosition(), canvas, p, offset_x, offset_y);
                } else {
                    drawDirection(mapImageView.getGPSPosition(), canvas, p, offset_x, offset_y);
                    if (isFirstDraw) {
                        setTextViewContent(poiMark.pixelPoint.x + offset_x, poiMark.pixelPoint.y + offset_y,
                                poiMark.strTitile, poiMark.strDescription, this.intent, mapImageView);
                        isFirstDraw = false;
                    }

                }
            } else if (poiMark instanceof TrafficIncident) {
                drawTrafficIncident(canvas, mapImageView, offset_x, offset_y, p);
            } else {
                if (!poiMark.isTouch) {
                    // Bottom-center anchoring puts the pin tip on the point. For example, point
                    // (100,200) with a 32x40 bitmap draws at top-left (84,160).
                    canvas.drawBitmap(poiMark.bitmap, poiMark.pixelPoint.x + offset_x - poiMark.bitmap.getWidth() / 2,
                            poiMark.pixelPoint.y + offset_y - poiMark.bitmap.getHeight(), p);

                } else {
                    // clearIsTouch runs before isTouch is set to true, so this mark stays touched
                    // even if that call resets it.
                    mapImageView.clearIsTouch();
                    poiMark.isTouch = true;
                    canvas.drawBitmap(poiMark._pressed, poiMark.pixelPoint.x
                            + offset_x - poiMark._pressed.getWidth() / 2,
                            poiMark.pixelPoint.y + offset_y
                                    - poiMark._pressed.getHeight(), p);
                    if (isFirstDraw) {
                        setTextViewContent(poiMark.pixelPoint.x + offset_x, poiMark.pixelPoint.y + offset_y,
                                poiMark.strTitile, poiMark.strDescription, this.intent, mapImageView);
                        isFirstDraw = false;
                    }

                }
            }
        }
    }

    /**
     * Uses the same bottom-center anchoring as a plain mark, but with the severity icon and no
     * pressed variant.
     */
    private void drawTrafficIncident(Canvas canvas, RasterLayer mapImageView, int offset_x, int offset_y, Paint p) {
        if (!poiMark.isTouch) {
            canvas.drawBitmap(createTrafficBitmap(), poiMark.pixelPoint.x + offset_x - createTrafficBitmap().getWidth() / 2,
                    poiMark.pixelPoint.y + offset_y - createTrafficBitmap().getHeight(), p);
        } else {
            mapImageView.clearIsTouch();
            poiMark.isTouch = true;
            canvas.drawBitmap(createTrafficBitmap(), poiMark.pixelPoint.x + offset_x - createTrafficBitmap().getWidth() / 2,
                    poiMark.pixelPoint.y + offset_y - createTrafficBitmap().getHeight(), p);
            if (isFirstDraw) {
                setTextViewContent(poiMark.pixelPoint.x + offset_x, poiMark.pixelPoint.y + offset_y, poiMark.strTitile,
                        poiMark.strDescription, this.intent, mapImageView);
                isFirstDraw = false;
            }

        }
    }

    /**
     * Maps severity 0 to red, 1 to orange, 2 to amber, and anything else to the blank drawable.
     * The cast requires poiMark to be a TrafficIncident, and callers reach this only on that type.
     */
    private Bitmap createTrafficBitmap() {
        if (trafficIncident != null) {
            return trafficIncident;
        }

        int resId = R.drawable.blank;
        int sv = ((TrafficIncident) poiMark).iSeverity;

        if (sv == 1) {
            resId = R.drawable.orange_traffic;
        } else if (sv == 2) {
            resId = R.drawable.gps_amber;
        } else if (sv == 0) {
            resId = R.drawable.red_traffic;
        }
        trafficIncident = BitmapFactory.decodeResource(ctx.getResources(), resId);
        return trafficIncident;
    }

    /**
     * A null fix is logged and nothing is drawn.
     */
    private void drawDirection(GPSPosition gps, Canvas c, Paint p, int offset_x, int offset_y) {
        if (gps == null) {
            Nimlog.e(this, "unexpected null pointer");
        } else {
            if (gps.getSpeed() < UiEngine.getInstance().getConfigEngine().getNavMsvh()) {
                // below the minimum speed the marker alternates between two static images
                if (tempGps != null && gps.equals(tempGps)) {
                    isFreshGps = !isFreshGps;
                } else {
                    tempGps = gps.copy();
                }
                if (isFreshGps) {
                    Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gps_static);
                    // The static images are centered on the point, unlike the bottom-anchored
                    // pins.
                    int _x = poiMark.pixelPoint.x + offset_x - bm.getWidth() / 2;
                    int _y = poiMark.pixelPoint.y + offset_y - bm.getHeight() / 2;
                    c.drawBitmap(bm, _x, _y, p);
                    isFreshGps = false;
                } else {
                    Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(),
                            R.drawable.gps_static_2);
                    int _x = poiMark.pixelPoint.x + offset_x - bm.getWidth() / 2;
                    int _y = poiMark.pixelPoint.y + offset_y - bm.getHeight() / 2;
                    c.drawBitmap(bm, _x, _y, p);
                    isFreshGps = true;
                }
                return;
            }
            // the heading bitmap holds 16 frames side by side, one per 22.5 degrees
            int w = poiMark.bitmap.getWidth() / 16;
            int h = poiMark.bitmap.getHeight();
            // Headings outside 0..360 draw nothing. For example, 100 degrees gives 100/22.5 =
            // 4.44, so frame 4. Exactly 360 gives 16, and the modulo wraps it to frame 0.
            double angle = gps.getHeading();
            if (!(angle < 0 || angle > 360)) {
                // This local index shadows the field of the same name.
                int index = (int) (angle / 22.5d) % 16;
                // The source rectangle selects one frame: columns index*w up to index*w+w, over
                // the full height.
                Rect rect = new Rect(index * w, 0, index * w + w, h);
                if (poiMark.pixelPoint != null) {
                    // The destination is one frame in size and centered on the point, matching the
                    // hit box in validateTouch.
                    Rect rect1 = new Rect(poiMark.pixelPoint.x + offset_x - w / 2, poiMark.pixelPoint.y + offset_y - h / 2,
                            poiMark.pixelPoint.x + offset_x - w / 2 + w, poiMark.pixelPoint.y + offset_y - h / 2 + h);
                    c.drawBitmap(poiMark.bitmap, rect, rect1, p);
                }
            }
        }
    }

    /**
     * On a hit on any non-follow-me mark, builds the bubble at once, flags the mark touched and
     * returns true. Follow-me marks always return false here.
     */
    public boolean onPressEvent(MotionEvent e, RasterLayer mapImageView, int offset_x, int offset_y) {
        boolean rst = false;
        if (validateTouch(e.getX(), e.getY(), poiMark.pixelPoint.x + offset_x, poiMark.pixelPoint.y + offset_y)) {
            if (!(poiMark instanceof FollowMeMark)) {
                setTextViewContent(poiMark.pixelPoint.x + offset_x, poiMark.pixelPoint.y + offset_y, poiMark.strTitile,
                        poiMark.strDescription, this.intent, mapImageView);
                mapImageView.clearIsTouch();
                poiMark.isTouch = true;
                rst = true;
            }
        }
        return rst;
    }

    /**
     * Only ACTION_DOWN is handled, so other actions return false. A hit only flags the mark and
     * leaves building the bubble to other paths. A miss, or a follow-me mark, invalidates the map
     * so it redraws.
     */
    public boolean onTouchEvent(MotionEvent e, RasterLayer mapImageView, int offset_x, int offset_y) {
        boolean rst = false;
        if (poiMark.pixelPoint == null) {
            rst = false;
        } else {
            // A switch with the single ACTION_DOWN case, so any other action leaves rst false.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (validateTouch(e.getX(), e.getY(), poiMark.pixelPoint.x + offset_x, poiMark.pixelPoint.y + offset_y)
                            && !(poiMark instanceof FollowMeMark)) {
                        mapImageView.clearIsTouch();
                        poiMark.isTouch = true;
                        rst = true;
                    } else {
                        mapImageView.invalidate();
                    }
                    break;
            }
        }
        return rst;
    }

    /**
     * Uses strict inequalities, so touches exactly on an edge miss.
     */
    private boolean validateTouch(float touchX, float touchY, int PoiX, int PoiY) {
        if (poiMark instanceof FollowMeMark) {
            // Width/32 is half of one of the 16 heading frames. The vertical range is centered,
            // matching the centered heading draw.
            if (PoiX - poiMark.bitmap.getWidth() / 32 < touchX && touchX < PoiX + poiMark.bitmap.getWidth() / 32
                    && touchY < PoiY + poiMark.bitmap.getHeight() / 2 && touchY > PoiY - poiMark.bitmap.getHeight() / 2) {
                return true;
            }
        } else if (poiMark instanceof TrafficIncident) {
            if (PoiX - createTrafficBitmap().getWidth() / 2 < touchX && touchX < PoiX + createTrafficBitmap().getWidth() / 2
                    && touchY < PoiY && touchY > PoiY - createTrafficBitmap().getHeight()) {
                return true;
            }
        } else {
            // The hit box sits above the point to match bottom-center anchoring. With a 32x40
            // bitmap at (100,200), x must lie in (84,116) and y in (160,200).
            if (PoiX - poiMark.bitmap.getWidth() / 2 < touchX && touchX < PoiX + poiMark.bitmap.getWidth() / 2
                    && touchY < PoiY && touchY > PoiY - poiMark.bitmap.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-blank title is rendered as HTML. Otherwise the address is shown as plain text.
     */
    private void setTextViewContent(int rawX, int rawY, String strName, String strAddress, final Intent contentIntent,
            final RasterLayer mapimageView) {
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, overlayHeight);
        LinearLayout linearView = (LinearLayout) LayoutInflater.from(ctx).inflate(
                R.layout.rastermapview_textview, null);
        if (strName != null && strName.trim().length() > 0) {
            ((TextView) linearView.findViewById(R.id.name)).setText(Html.fromHtml(strName));
        } else {
            ((TextView) linearView.findViewById(R.id.name)).setText(strAddress);
        }
        type = 0;
        // With no intent the type becomes -1, so every click falls to the default branch.
        if (contentIntent != null) {
            type = contentIntent.getIntExtra("map_poi_handle_type", 0);
        } else {
            type = -1;
        }
        LinearLayout focusLayout = (LinearLayout) linearView.findViewById(R.id.rasterLayout);
        focusLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (type) {
                    case 0:
                        // Cases 0 and 1 read contentIntent without a null check; a null intent
                        // gives type -1, so they only run with a non-null one. Here, when a raw
                        // index is present, the highlight is stored in the cache and
                        // SEARCH_DETAIL_FIRST is set before the intent goes to command 8027.
                        if (contentIntent.getIntExtra("map_list_raw_index", -1) != -1) {
                            int ccKey = contentIntent.getIntExtra("KEY_OF_CACHE", -1);
                            int raw = contentIntent
                                    .getIntExtra("map_list_raw_index", -1);
                            UiEngine.getInstance().getCacheManager().storeCurrentHighlight(ccKey, raw);
                            contentIntent.putExtra("SEARCH_DETAIL_FIRST", 1);
                        }
                        UiEngine.getInstance().handleUiCmd(
                                8027, new Object[] {
                                    contentIntent }, null);
                        break;
                    case 1:
                        // Sends nothing when the intent carries no raw index.
                        if (contentIntent.getIntExtra("map_list_raw_index", -1) != -1) {
                            UiEngine.getInstance().handleUiCmd(
                                    10009,
                                    new Object[] {
                                            contentIntent.getIntExtra("type", 0),
                                            contentIntent.getIntExtra(
                                                    "map_list_raw_index", -1)
                                    }, null);
                        }
                        break;
                    case 2:
                        // Caches the current GPS location as a single-entry data set and
                        // highlights entry 0. It then passes the new cache id to command 8009.
                        Hashtable<Integer, Object> mDataSet = new Hashtable<Integer, Object>();
                        Location loc = mapimageView.getParentView().getController().getMyGPSLocation();
                        mDataSet.put(0, loc);
                        int i = UiEngine.getInstance().getCacheManager()
                                .saveCache((byte) 11, mDataSet, (short) 1);
                        UiEngine.getInstance().getCacheManager().readCache(i)
                                .setCurrentHighLight(0);
                        UiEngine.getInstance(ctx)
                                .handleUiCmd(
                                        8009,
                                        new Object[] {
                                            5, i
                                        }, null);

                        break;
                    case 3:
                        // Shows the parent controller's incident list around the center location,
                        // with this layer's index.
                        ArrayList<TrafficIncidentPlace> trafficIncidentList = mapimageView.getParentView()
                                .getController().getTrafficIncidentList();
                        UiEngine.getInstance(ctx).getNavigationController()
                                .showTrafficIncidents(ctx, trafficIncidentList,
                                        mapimageView.getParentView().getController().getCenterLocation(), (byte) 0,
                                        index);
                        break;
                    // Also reached for type -1, from a null intent.
                    default:
                        Nimlog.i(this, "setTextViewContent(), wrong type: " + type);
                        break;
                }
            }
        });
        // The parent receives the anchor point before the swap. removeViewAt(1) needs the parent
        // to already hold at least two children.
        mapimageView.getParentView().setRawX(rawX);
        mapimageView.getParentView().setRawY(rawY);
        mapimageView.getParentView().removeViewAt(1);
        mapimageView.getParentView().addView(linearView, 1, para);
        // The callback fires only after the new bubble is attached.
        if (callBack != null) {
            callBack.onClickItem(index);
        }
    }

    public int getSelectedPosition() {
        return index;
    }

    /**
     * Rebuilds the bubble at the mark's position with new offsets. pixelPoint must be non-null.
     */
    void reDrawTextViewContent(int offset_x, int offset_y, RasterLayer mapImageView) {
        setTextViewContent(poiMark.pixelPoint.x + offset_x, poiMark.pixelPoint.y + offset_y, poiMark.strTitile,
                poiMark.strDescription, this.intent, mapImageView);
    }

}
