/*
 * Shows either a single located position or a cached set of search results as pins on a map, pages
 * through those results ten at a time, and starts category searches from a slide-out tray.
 * onCreate wires the zoom, traffic, locate-me and list buttons, builds one Handler, then branches
 * on the "map_feature_type" extra: 0 centres on a passed location, 1 turns a cached result set
 * into placemark layers through readPOI. Most UiEngine callbacks and map events do not change
 * views themselves; they post HANDLE_* codes to the handler, which updates pins, buttons and
 * dialogs. The base-class hook downloadComplete finishes deferred work by reading shared flags
 * (bFirst, isLocateMe, bLocalRequest, isTrafficPressed, isShowNext, isShowPrev), so these must be
 * set before the map load they depend on.
 */
package com.jalnetec.app.atlasbook.map;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.atlasbook.preference.MapTraySetting;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.ui.map.android.BitmapPlacemark;
import com.jalnetec.ui.map.android.MapBaseActivity;
import com.jalnetec.ui.map.android.MapLayer;
import com.jalnetec.ui.map.android.PlacemarkLayer;
import com.jalnetec.ui.map.android.RasterMapControl;
import com.jalnetec.ui.map.android.SearchResult;
import com.jalnetec.ui.map.android.TrayHandle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MapFeatureActivity extends MapBaseActivity {
    /**
     * Message codes for the handler built in onCreate; handleMessage matches on msg.what alone, so
     * every value here must stay distinct.
     */
    private final int HANDLE_SEARCHRESULT = 0;
    private final int HANDLE_CATEGORY = 1;
    private final int HANDLE_ZOOMIN_ENABLE = 2;
    private final int HANDLE_ZOOMIN_DISABLE = 3;
    private final int HANDLE_ZOOMOUT_ENABLE = 4;
    private final int HANDLE_ZOOMOUT_DISABLE = 5;
    private final int HANDLE_TRAFFIC_ON = 6;
    private final int HANDLE_TRAFFIC_OFF = 7;
    private final int HANDLE_MYLOCATION = 8;
    private final int HANDLE_REQUEST_MORE_RESULT = 9;
    private final int HANDLE_DRAW_MYLOCATION = 10;
    private final int HANDLE_DIALOG = 11;
    private final int HANDLE_NEXT_PREV_RESULT = 12;
    private final int HANDLE_MAP_CANCEL = 13;
    private final int HANDLE_TRAFFIC_ZOOM_CHECK = 14;

    /**
     * Dialog id for the progress dialog built in onCreateDialog; it is the only id this class both
     * shows and dismisses through dismissProperDialog.
     */
    private final int SEARCH_DIALOG = 3;
    
    private MapLayer map;
    private ImageButton zoomIn;
    private ImageButton zoomOut;
    private ImageButton btnTraffic;
    /**
     * Stays true until the first downloadComplete; while it is true, initSearchTitle keeps the
     * result title bar hidden whatever the result count.
     */
    private boolean bFirst = true;
    /**
     * Read once from the intent in onCreate; 0 makes the handler draw the my-location marker at
     * the map centre on the first load.
     */
    private int typeId;
    /**
     * Raw cache index of the last pin tapped, written by the tap callback in initLayer; the next
     * and previous buttons step from it.
     */
    private int pinIndex;
    private Handler handler;
    private Context ctx;
    /**
     * Page size: pins are shown in pages whose raw indices start at multiples of 10 (0–9, 10–19,
     * ...).
     */
    private final int defaultSize = 10;
    /**
     * First raw index of the page readPOI shows, computed there as floor(highlight / 10) * 10; for
     * example highlight 23 gives 20, so only indices 20–29 become pins.
     */
    private int countIndex;
    /**
     * Set when locate-me had to recentre the map; the next downloadComplete then posts
     * HANDLE_MYLOCATION to draw the marker at the new centre.
     */
    private boolean isLocateMe = false;
    /**
     * Set by the traffic button so only the load that follows a tap updates the traffic icon and
     * overlay.
     */
    private boolean isTrafficPressed;
    
    /**
     * POIs currently pinned; null until the first read, rebuilt by readPOI and
     * parseSearchResultReply, and read by the title bar, list button and clear-pins menu item.
     */
    private ArrayList<POI> poiList;
    private ImageButton next_btn;
    private ImageButton last_btn;
    /**
     * Paging direction flags, set by the request methods before the map reloads and cleared by
     * HANDLE_NEXT_PREV_RESULT or HANDLE_MAP_CANCEL.
     */
    private boolean isShowNext;
    private boolean isShowPrev;
    /**
     * Copy of the placemark list taken at the start of readPOI, before new pins are added;
     * HANDLE_MAP_CANCEL puts it back.
     */
    private ArrayList<PlacemarkLayer> poiOverlayList;
    /**
     * Visible-area offsets passed to isOutBoundary, calcZoomSearchMap, getTopLeft and
     * getBottomRight; onCreate and onConfigurationChanged pick the portrait or landscape pair.
     */
    private final int PORT_OFFSETX_VIS = 80;
    private final int PORT_OFFSETY_VIS = 0;
    private final int LAND_OFFSETX_VIS = 0;
    private final int LAND_OFFSETY_VIS = 140;
    private int visOffsetX = 0;
    private int visOffsetY = 0;
    /**
     * Key of the result set in the cache manager; -1 means none, and onResume skips its refresh
     * check in that case.
     */
    private int key_val = -1;
    /**
     * These three flags choose which request type the back key in the progress dialog sends to
     * cancel a running search.
     */
    private boolean isSearchPOI;
    private boolean isFuleSearch;
    private boolean isTheaterSearch;
    /**
     * Result kind taken from the SEARCH_DETAIL_TYPE extra or set by the paging and search methods;
     * it selects the readPOI branch, the list command and the paging request.
     */
    private int poiStyle;
    /**
     * One-based result range from calculateRange; the read loops walk raw indices first-1 up to
     * last-1.
     */
    private int last = -1;
    private int first = -1;
    /**
     * Used only for style 8: the place count and "type" extra saved by readPOI, which onResume
     * compares with current counts to decide whether the pins are stale.
     */
    private int iPlaceMsgCount = -1;
    private int placeMsgType = -1;
    /**
     * Set when a location was passed in, so the first downloadComplete draws the my-location
     * marker once.
     */
    private boolean bLocalRequest = false;
    private ImageButton listBtn;
    /**
     * True when only the highlighted result is pinned; readPOI then keeps one pin and
     * initSearchTitle hides the paging bar.
     */
    private boolean isSinglePOI = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ctx = this;
        setContentView(R.layout.mapfeature_activity);

        WindowManager localWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        // A display exactly as tall as it is wide falls into the landscape branch.
        if (localWindowManager.getDefaultDisplay().getHeight() > localWindowManager.getDefaultDisplay().getWidth()) {
            visOffsetX = PORT_OFFSETX_VIS;
            visOffsetY = PORT_OFFSETY_VIS;
        } else {
            visOffsetX = LAND_OFFSETX_VIS;
            visOffsetY = LAND_OFFSETY_VIS;
        }

        
        map = (MapLayer) findViewById(R.id.mapviewid);
        map.setIMapActivity(this);
        // The map controller is configured before any listener that relies on it is attached.
        map.getController().setWantAddress(true);
        map.getController().setNeedCache(true);
        // The hint is forwarded through the handler so checkTrafficZoom updates the hint TextView
        // from the handler's thread; the callback reads the handler field when it fires, after
        // onCreate has assigned it.
        map.getController().setTrafficHintView(
                new RasterMapControl.IMapTrafficHint() {
                    @Override public void onTrafficHintInfo(String strHint) {
                        Message msg = Message.obtain(handler);
                        msg.what = HANDLE_TRAFFIC_ZOOM_CHECK;
                        msg.obj = strHint;
                        handler.sendMessage(msg);
                        Nimlog.v(this, "onTrafficHintInfo:"+strHint);
                    }
                });

        // A map cancel is routed to HANDLE_MAP_CANCEL, which restores the pins saved in
        // poiOverlayList if a page change was pending.
        map.setMapCancelListener(new MapLayer.IMapCancelListener() {
            @Override
            public void onMapCancel() {
                handler.sendEmptyMessage(HANDLE_MAP_CANCEL);
            }
        });

        btnTraffic = (ImageButton) findViewById(R.id.btn_traffic);
        // The click only flips the want-traffic flag; the icon and the overlay change later, when
        // downloadComplete sees isTrafficPressed.
        btnTraffic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoCloseTray();

                isTrafficPressed = true;
                if (!map.getController().getWantTrafficView()) {
                    map.getController().setWantTrafficView(true);
                } else {
                    map.getController().setWantTrafficView(false);
                }
            }
        });

        ImageButton locateMeBtn = (ImageButton) findViewById(R.id.btn_locate);
        // Sends UI command 108 and acts on the statuses it reports: 4 shows the progress dialog, 3
        // and 5 store an exception and post HANDLE_DIALOG, and 0 closes the dialog.
        locateMeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoCloseTray();
                UiEngine.getInstance().handleUiCmd(108, null, new UiEngine.UiCallBack() {
                    public void onStatusChanged(int cmd, int status, Object[] result) {
                        // The position comes from result[0] if it is an Android Location,
                        // otherwise from a reverse-geocode reply in result[1]; a reply without a
                        // location ends the callback with nothing drawn.
                        if (status == 6) {
                            dismissProperDialog(SEARCH_DIALOG);
                            Location loc = new Location();
                            if (result[0] instanceof android.location.Location) {
                                android.location.Location location = (android.location.Location) result[0];
                                loc.setLatLon(location.getLatitude(), location.getLongitude());
                            } else if (result[1] instanceof RevGeocodeReply) {
                                RevGeocodeReply reply = (RevGeocodeReply) result[1];
                                if (reply.getLocation() == null) {
                                    return;
                                }
                                loc = reply.getLocation().copy();
                            }
                            // If the point lies outside the visible area, the map is recentred at
                            // the current zoom and the marker waits for downloadComplete through
                            // isLocateMe; otherwise it is drawn at once.
                            if (map.getController().isOutBoundary(loc, visOffsetX, visOffsetY)) {
                                map.getController().setCenter(loc.getLatitude(), loc.getLongitude(),
                                        map.getController().getZoom());
                                isLocateMe = true;
                            } else {
                                map.getController().addCurrentLocation(loc, RasterMapControl.MYLOCATIONSTYLE);
                                map.getController().drawMyLocation(true);
                            }
                        } else if (status == 4) {
                            showDialog(SEARCH_DIALOG);
                        } else if (status == 3) {
                            dismissProperDialog(SEARCH_DIALOG);
                            NimExceptionReply reply = (NimExceptionReply) result[1];
                            // exception is a field of the base class; HANDLE_DIALOG shows dialog
                            // 2, which onCreateDialog leaves to the base class.
                            exception = reply.getException();
                            handler.sendEmptyMessage(HANDLE_DIALOG);
                        } else if (status == 5) {
                            dismissProperDialog(SEARCH_DIALOG);
                            exception = new NBException(2002);
                            handler.sendEmptyMessage(HANDLE_DIALOG);
                        } else if (status == 0) {
                            dismissProperDialog(SEARCH_DIALOG);
                        }
                    }
                });
            }
        });
        
        
        zoomIn = (ImageButton)findViewById(R.id.btn_zoomin);
        // The enabled state of both zoom buttons is kept in step with the controller by
        // checkZoomWidget.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                autoCloseTray();
                map.getController().zoomIn();
            }
        });
        zoomOut = (ImageButton)findViewById(R.id.btn_zoomout);
        zoomOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                autoCloseTray();
                map.getController().zoomOut();
            }
        });

        listBtn = (ImageButton) findViewById(R.id.show_list_btn);

        // Disabled until handleListButton finds results of a style that has a list screen.
        listBtn.setEnabled(false);
        listBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                autoCloseTray();
                // Styles 0 to 3 each store getCacheRange() as the cache's current highlight before
                // sending their list command with the cache key; any other style makes the button
                // do nothing.
                if (poiStyle == 2) {

                    CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);
                    rCacheInfo.setCurrentHighLight(getCacheRange());
                    UiEngine.getInstance().handleUiCmd(8020, new Object[] { key_val }, null);

                } else if (poiStyle == 3) {
                    CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);
                    rCacheInfo.setCurrentHighLight(getCacheRange());
                    UiEngine.getInstance().handleUiCmd(8023, new Object[] { key_val }, null);
                } else if (poiStyle == 1) {
                    CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);
                    rCacheInfo.setCurrentHighLight(getCacheRange());
                    UiEngine.getInstance().handleUiCmd(8014, new Object[] { key_val }, null);
                } else if (poiStyle == 0) {
                    CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);
                    rCacheInfo.setCurrentHighLight(getCacheRange());
                    UiEngine.getInstance().handleUiCmd(8011, new Object[] { key_val }, null);
                }
            }
        });

        // Created before the typeId branch and initPanelContent, so any message posted from then
        // on finds it; listeners set up above read this field only when they fire.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HANDLE_SEARCHRESULT) {
                    // msg.obj holds the Integer cache key taken from the search reply.
                    parseSearchResultReply((Integer) msg.obj);
                } else if (msg.what == HANDLE_CATEGORY) {
                    // Sent once, by the first downloadComplete: a locate map (type 0) gets its
                    // marker at the centre, and a visible tray is opened.
                    if (typeId == 0) {
                        map.getController().addCurrentLocation(map.getController().getCenterLocation(), RasterMapControl.MYLOCATIONSTYLE);
                        map.getController().drawMyLocation(true);
                    }
                    if(findViewById(R.id.leftPanel1).getVisibility()==View.VISIBLE){
                        ((TrayHandle) findViewById(R.id.leftPanel1)).openTrayHandle();
                    }
                } else if (msg.what == HANDLE_ZOOMIN_ENABLE) {
                    zoomIn.setEnabled(true);
                } else if (msg.what == HANDLE_ZOOMIN_DISABLE) {
                    zoomIn.setEnabled(false);
                } else if (msg.what == HANDLE_ZOOMOUT_ENABLE) {
                    zoomOut.setEnabled(true);
                } else if (msg.what == HANDLE_ZOOMOUT_DISABLE) {
                    zoomOut.setEnabled(false);
                } else if (msg.what == HANDLE_TRAFFIC_ON) {
                    btnTraffic.setImageResource(R.drawable.traffic_on);
                    map.getController().hiddenTraffic();
                } else if (msg.what == HANDLE_TRAFFIC_OFF) {
                    map.getController().drawTraffic();
                    btnTraffic.setImageResource(R.drawable.traffic_off);
                } else if (msg.what == HANDLE_MYLOCATION) {
                    // The map was recentred on the located point, so the centre is the position to
                    // mark.
                    map.getController().addCurrentLocation(map.getController().getCenterLocation(), RasterMapControl.MYLOCATIONSTYLE);
                    map.getController().drawMyLocation(true);
                    initSearchTitle();
                    isLocateMe = false;
                } else if (msg.what == HANDLE_DRAW_MYLOCATION) {
                    map.getController().drawMyLocation(true);
                } else if (msg.what == HANDLE_DIALOG) {
                    dismissProperDialog(SEARCH_DIALOG);
                    showDialog(2);
                } else if (msg.what == HANDLE_REQUEST_MORE_RESULT) {
                    // Switches to multi-pin mode and moves the highlight one past the tapped pin
                    // before readPOI rebuilds the pins from the cache.
                    dismissProperDialog(SEARCH_DIALOG);
                    isSinglePOI = false;
                    CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);
                    rCacheInfo.setCurrentHighLight(pinIndex + 1);
                    readPOI(rCacheInfo, poiStyle);
                } else if (msg.what == HANDLE_NEXT_PREV_RESULT) {
                    // readPOI appends the new page's pins without clearing the old ones; this
                    // keeps only the pins from the one whose position is first-1 onward, searching
                    // from the end of the list.
                    int overlayIndex = 0;
                    List<PlacemarkLayer> itemList = map.getController().getPlacemarkList();

                    // For example, with pins for positions 0–19 in the list and first = 11, the
                    // search stops at position 10 and pins 0–9 are dropped; if no pin matches,
                    // overlayIndex stays 0 and every pin is kept.
                    for (int i = itemList.size() - 1; i >= 0; i--) {
                        if ((first - 1) == itemList.get(i).getSelectedPosition()) {
                            overlayIndex = i;
                            break;
                        }
                    }
                    List<PlacemarkLayer> tempList = new ArrayList<PlacemarkLayer>();
                    for (int i = overlayIndex; i < itemList.size(); i++) {

                        // Going forward marks the page's first pin as touched; going back marks
                        // its last pin.
                        if (i == overlayIndex && isShowNext) {
                            itemList.get(i).poiMark.isTouch = true;
                        } else if (isShowPrev && i == itemList.size() - 1) {
                            itemList.get(i).poiMark.isTouch = true;
                        }
                        tempList.add(itemList.get(i));
                    }
                    itemList.clear();
                    itemList.addAll(tempList);
                    map.getController().drawPOIs();
                    if (isShowNext) {
                        isShowNext = false;
                    } else if (isShowPrev) {
                        isShowPrev = false;
                    }
                } else if (msg.what == HANDLE_MAP_CANCEL) {
                    // Only a pending page change is undone: the list taken before readPOI comes
                    // back and the map redraws.
                    if (isShowNext || isShowPrev) {
                        if (poiOverlayList != null) {
                            map.getController().getPlacemarkList().clear();
                            map.getController().getPlacemarkList().addAll(poiOverlayList);
                        }
                        map.getController().drawPOIs();
                        if (isShowNext) {
                            isShowNext = false;
                        } else if (isShowPrev) {
                            isShowPrev = false;
                        }
                    }
                } else if (msg.what == HANDLE_TRAFFIC_ZOOM_CHECK) {
                    // downloadComplete posts this code with no object, so a null hint is checked
                    // as an empty string.
                    if (msg.obj != null) {
                        checkTrafficZoom((String) msg.obj);
                    } else {
                        checkTrafficZoom("");
                    }
                }
                super.handleMessage(msg);
            }
        };

        // Values other than 0 and 1 start neither a locate nor a result display.
        typeId = getIntent().getIntExtra("map_feature_type", 0);
        switch (typeId) {
        case 0:
            handleLocateRequest();
            break;
        case 1:
            handleLocalSearchRequest();
            break;
        }
        
        // Also run again in onResume, so the tray reflects the category preferences current at
        // that time.
        initPanelContent();
    }
    
    /**
     * Returns the position to highlight when the list opens: the first pin's selected position
     * when more than one pin is shown, otherwise the highlight already stored in the cache.
     */
    private int getCacheRange(){
        if (map.getController().getPlacemarkList().size() > 1) {
            return map.getController().getPlacemarkList().get(0).getSelectedPosition();
        } else {
            return UiEngine.getInstance().getCacheManager().readCache(key_val).getCurrentHighLight();
        }
    }
    
    
    /**
     * Styles 4, 5, 8, 9 and 10 never enable the list button; other styles enable it only when
     * poiList has at least one entry.
     */
    private void handleListButton() {

        if (poiStyle != 8
                && poiStyle != 4
                && poiStyle != 9
                && poiStyle != 10
                && poiStyle != 5) {
            if (poiList == null || (poiList != null && poiList.size() == 0)) {
                listBtn.setEnabled(false);
            } else {
                listBtn.setEnabled(true);
            }
        } else {
            listBtn.setEnabled(false);
        }
    }

    /**
     * Decides whether the paging bar shows and re-registers the next and previous listeners each
     * call, replacing those set earlier.
     */
    private void initSearchTitle() {
        final LinearLayout searchTitle = (LinearLayout) findViewById(R.id.search_title_linear);

        if (bFirst) {
            searchTitle.setVisibility(View.INVISIBLE);
        }   else {
            // An empty or missing list or single-pin mode hides the bar, but isShowTitle can show
            // it again, since it returns true whenever isSinglePOI is false.
            if (poiList == null || (poiList != null && poiList.size() == 0) || isSinglePOI) {
                searchTitle.setVisibility(View.INVISIBLE);
            } else {
                searchTitle.setVisibility(View.VISIBLE);
            }

            if (isShowTitle()) {
                searchTitle.setVisibility(View.VISIBLE);
            }
        }
        handleListButton();
        next_btn = (ImageButton) searchTitle.findViewById(R.id.next_pin_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoCloseTray();
                // When pinIndex + 1 is a multiple of 10 (for example pinIndex 9 gives 10), the
                // next pin is on another page, so a style-specific request loads it; otherwise the
                // next pin is touched and the map recentred if needed.
                if ((pinIndex + 1) % defaultSize == 0) {
                    if (poiStyle == 1) {
                        requestMoreGasSearch(pinIndex + 1);
                    } else if(poiStyle == 2) {
                        requestMoreTheaterSearch(pinIndex + 1);
                    } else if (poiStyle == 3) {
                        requestMoreEventSearch(pinIndex + 1);
                    } else {
                        requestMoreBusinessSearch(pinIndex + 1);
                    }
                } else {
                    PlacemarkLayer poi = map.getController().setIsTouch(pinIndex+1);
                    if(poi != null) {
                        setPOIonMap(poi);
                    }
                }
            }
        });
        last_btn = (ImageButton) searchTitle.findViewById(R.id.last_pin_btn);
        last_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoCloseTray();
                // When pinIndex itself starts a page (for example 10), the previous pin (9) lies
                // on the page before, so the style-specific Pre request reloads from the cache;
                // otherwise the previous pin is touched in place.
                if ((pinIndex % defaultSize) == 0) {
                    if (poiStyle == 1) {
                        requestPreGasSearch(pinIndex - 1);
                    } else if(poiStyle == 2) {
                        requestPreTheaterSearch(pinIndex - 1);
                    } else if (poiStyle == 3) {
                        requestPreEventSearch(pinIndex - 1);
                    } else {
                        requestPreBusinessSearch(pinIndex - 1);
                    }
                } else {
                    PlacemarkLayer poi = map.getController().setIsTouch(pinIndex-1);
                    if(poi != null) {
                        setPOIonMap(poi);
                    }
                }
            }
        });
    }

    /**
     * Recentres on the pin at the current zoom only when it falls outside the visible area defined
     * by the orientation offsets.
     */
    private void setPOIonMap(PlacemarkLayer poi) {
        Location loc = new Location();

        loc.setLatLon(poi.poiMark.m_latitude, poi.poiMark.m_longitude);
        if (map.getController().isOutBoundary(loc, visOffsetX, visOffsetY)) {
            map.getController().setCenter(loc.getLatitude(), loc.getLongitude(), map.getController().getZoom());
        }
    }

    /**
     * Acts only when a "location_intent" extra is present; it sets the map's default centre and
     * the zoom of the "postal" level, and bLocalRequest makes the first downloadComplete draw the
     * marker.
     */
    private void handleLocateRequest() {
        if (getIntent().getParcelableExtra("location_intent") != null) {
            android.location.Location androidlocation = (android.location.Location) getIntent().getParcelableExtra("location_intent");

            map.getController().setWantAddress(true);
            map.setDefaultLat(androidlocation.getLatitude());
            map.setDefaultLon(androidlocation.getLongitude());
            
            map.setDefaultZoom(UiEngine.getInstance(this).getConfigEngine().getZoomByLevel("postal"));
            bLocalRequest = true;
        }
    }

    /**
     * Style, cache key and single flag come from the intent; -1 is used when the extras are
     * absent.
     */
    private void handleLocalSearchRequest() {
        poiStyle = getIntent().getIntExtra("SEARCH_DETAIL_TYPE", -1);
        key_val = getIntent().getIntExtra("KEY_OF_CACHE", -1);
        isSinglePOI = getIntent().getBooleanExtra("map_showpoi_single", true);
        CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance(this).getCacheManager().readCache(key_val);
        readPOI(rCacheInfo, poiStyle);

        // Single-pin mode is forced when both the shown list and the whole cached set hold fewer
        // than two entries, whatever the intent asked for.
        if (poiList != null && poiList.size() < 2) {
            if (rCacheInfo.getResultData().size() < 2) {
                isSinglePOI = true;
            }
        }

        // bFirst is still true here, so the title bar stays hidden until the first map load.
        initSearchTitle();
    }

    /**
     * Fits the map to the pinned POIs: with two or more it zooms to their bounding box, with one
     * it centres on it at the zoom for its place scale, and with none it leaves the map unchanged.
     */
    private void calcMapSetting() {
        if (poiList != null && poiList.size() > 1) {
            double[] lats = new double[poiList.size()];
            double[] lons = new double[poiList.size()];

            for (int i = 0; i < poiList.size(); i++) {
                lats[i] = poiList.get(i).getPlace().getLocation().getLatitude();
                lons[i] = poiList.get(i).getPlace().getLocation().getLongitude();
            }

            // Latitudes and longitudes are sorted separately, so lats[0] and lats[n-1] are the
            // smallest and largest latitude and likewise for longitudes; the box corners need not
            // be actual POIs.
            for (int i = 0; i < poiList.size(); i++) {
                for (int j = i + 1; j < poiList.size(); j++) {
                    if (lats[i] > lats[j]) {
                        double temp = lats[j];
                        lats[j] = lats[i];
                        lats[i] = temp;
                    }
                    if (lons[i] > lons[j]) {
                        double temp = lons[j];
                        lons[j] = lons[i];
                        lons[i] = temp;
                    }
                }
            }

            // calcZoomSearchMap fills four-element output arrays; only the first centre and scale
            // are used.
            double[] cLat = new double[4];
            double[] cLon = new double[4];
            float[] scale = new float[4];

            map.getController().calcZoomSearchMap(lats[0], lons[0], lats[poiList.size() - 1], lons[poiList.size() - 1], cLat, cLon, scale, visOffsetX, visOffsetY);
            map.getController().setCenter(cLat[0], cLon[0], Utilities.getZoomByScale(scale[0]));
        } else if (poiList != null && poiList.size() == 1) {
            map.getController().setCenter(poiList.get(0).getPlace().getLocation().getLatitude(), poiList.get(0).getPlace().getLocation().getLongitude(),
                    Utilities.getZoomByScale(Utilities.getPlaceScale(poiList.get(0).getPlace())));
        }
    }

    /**
     * Rebuilds poiList and adds pins for the cached page that holds the current highlight, then
     * fits the map with calcMapSetting.
     */
    private void readPOI(CacheManager.ResultCacheInfo resultSet, int type) {
        last = resultSet.calculateRange()[1];
        first = resultSet.calculateRange()[0];
        if (!isSinglePOI) {
            // In multi-pin mode the highlight is first moved to the start of the range before the
            // page is chosen.
            resultSet.setCurrentHighLight(first - 1);
        }
        // The division is integer division, so Math.floor sees a whole number: highlight 17 gives
        // 1 and countIndex 10; highlight -1 gives 0 and countIndex 0.
        int floor = (int) Math.floor(resultSet.getCurrentHighLight() / defaultSize);

        countIndex = floor * defaultSize;
        Hashtable<Integer, Object> poiTable = resultSet.getResultData();

        if (poiList != null) {
            poiList.clear();
        } else {
            poiList = new ArrayList<POI>();
        }
        if (poiOverlayList != null) {
            poiOverlayList.clear();
        } else {
            poiOverlayList = new ArrayList<PlacemarkLayer>();
        }
        // The placemark list itself is not cleared here, so new pins are appended to the existing
        // ones unless single-pin mode replaces them.
        poiOverlayList.addAll(map.getController().getPlacemarkList());
        switch (type) {
        case 0:

            for (int i = first - 1; i < last; i++) {
                // Indices outside countIndex to countIndex+9 are skipped; for example with
                // countIndex 10 only raw indices 10–19 are drawn.
                if (i < countIndex || i > countIndex + defaultSize - 1) {
                    continue;
                }
                // Each style casts its cache entries to its own type, so a style that does not
                // match the cached data throws ClassCastException.
                POI val = (POI) poiTable.get(i);
                poiList.add(val);

                SearchResult item = new SearchResult(this, val.getPlace().getName(), Utilities.parseAddressFromLocation(val.getPlace().getLocation()), new GPSPoint(val
                        .getPlace().getLocation().getLatitude(), val.getPlace().getLocation().getLongitude()), null);
                // Each pin's intent copies the activity's extras and adds the style and raw index;
                // styles 0 and 1 also add the cache key.
                Intent tempIntent = new Intent();
                tempIntent.putExtras(getIntent());
                tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
                tempIntent.putExtra("KEY_OF_CACHE", key_val);
                tempIntent.putExtra("map_list_raw_index", i);
                map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, i, tempIntent)));
                // In single-pin mode, reaching the highlighted index replaces every pin and
                // poiList entry with that one result at position 0 and stops the loop.
                if (resultSet.getCurrentHighLight() == i) {
                    item.isTouch = true;
                    if (isSinglePOI) {
                        poiList.clear();
                        poiList.add(val);
                        map.getController().getPlacemarkList().clear();
                        map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, 0, tempIntent)));
                        break;
                    }
                }
            }
            break;
        case 1:

            for (int i = first - 1; i < last; i++) {
                if (i < countIndex || i > countIndex + defaultSize - 1) {
                    continue;
                }
                FuelPOI val = (FuelPOI) poiTable.get(i);
                poiList.add(val);
                SearchResult item = new SearchResult(this, val.getFuelPlace().getName(), Utilities.parseAddressFromLocation(val.getFuelPlace().getLocation()), new GPSPoint(val
                        .getFuelPlace().getLocation().getLatitude(), val.getFuelPlace().getLocation().getLongitude()), null);
                Intent tempIntent = new Intent();
                tempIntent.putExtras(getIntent());
                tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
                tempIntent.putExtra("KEY_OF_CACHE", key_val);
                tempIntent.putExtra("map_list_raw_index", i);
                map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, i, tempIntent)));
                if (resultSet.getCurrentHighLight() == i) {
                    item.isTouch = true;
                    if (isSinglePOI) {
                        poiList.clear();
                        poiList.add(val);
                        map.getController().getPlacemarkList().clear();
                        map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, 0, tempIntent)));
                        break;
                    }
                }
            }
            break;
        case 2:

            for (int i = first - 1; i < last; i++) {
                if (i < countIndex || i > countIndex + defaultSize - 1) {
                    continue;
                }
                EventPOI val = (EventPOI) poiTable.get(i);
                poiList.add(val);

                SearchResult item = new SearchResult(this, val.getEventPlace().getName(), Utilities.parseAddressFromLocation(val.getEventPlace().getLocation()), new GPSPoint(val
                        .getEventPlace().getLocation().getLatitude(), val.getEventPlace().getLocation().getLongitude()), null);
                Intent tempIntent = new Intent();
                tempIntent.putExtras(getIntent());
                tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
                tempIntent.putExtra("map_list_raw_index", i);
                map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, i, tempIntent)));
                if (resultSet.getCurrentHighLight() == i) {
                    item.isTouch = true;
                    if (isSinglePOI) {
                        poiList.clear();
                        poiList.add(val);
                        map.getController().getPlacemarkList().clear();
                        map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, 0, tempIntent)));
                        break;
                    }
                }
            }
            break;
        case 3:
            for (int i = first - 1; i < last; i++) {
                if (i < countIndex || i > countIndex + defaultSize - 1) {
                    continue;
                }
                ExtendedEvent event = (ExtendedEvent) poiTable.get(i);
                // ExtendedEvent entries are wrapped as EventPOI so poiList holds a single element
                // type.
                EventPOI val = new EventPOI(event.mEventPlace, event.mDistance);
                poiList.add(val);

                SearchResult item = new SearchResult(this, val.getEventPlace().getName(), Utilities.parseAddressFromLocation(val.getEventPlace().getLocation()), new GPSPoint(val
                        .getEventPlace().getLocation().getLatitude(), val.getEventPlace().getLocation().getLongitude()), null);

                Intent tempIntent = new Intent();
                tempIntent.putExtras(getIntent());
                tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
                tempIntent.putExtra("map_list_raw_index", i);
                map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, i, tempIntent)));
                if (resultSet.getCurrentHighLight() == i) {
                    item.isTouch = true;
                    if (isSinglePOI) {
                        poiList.clear();
                        poiList.add(val);
                        // clear event pin from map
                        map.getController().getPlacemarkList().clear();
                        map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, 0, tempIntent)));
                        break;
                    }
                }
            }
            break;
        case 4:

            for (int i = first - 1; i < last; i++) {
                if (i < countIndex || i > countIndex + defaultSize - 1) {
                    continue;
                }
                Location val = (Location) poiTable.get(i);
                // Bare locations are wrapped as a POI around a Place with an empty name and a
                // distance of 0.
                poiList.add(new POI(new Place("", val), 0));

                SearchResult item = new SearchResult(this, Utilities.parseAirportFromLocation(val), Utilities
                        .parseAirportFromLocation(val), new GPSPoint(val.getLatitude(), val.getLongitude()), null);

                Intent tempIntent = new Intent();
                tempIntent.putExtras(getIntent());
                tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
                tempIntent.putExtra("map_list_raw_index", i);

                map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, i, tempIntent)));
                if (resultSet.getCurrentHighLight() == i) {
                    item.isTouch = true;
                    if (isSinglePOI) {
                        poiList.clear();
                        poiList.add(new POI(new Place("", val), 0));
                        map.getController().getPlacemarkList().clear();
                        map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, 0, tempIntent)));
                        break;
                    }
                }
            }
            break;

        case 5:

            for (int i = first - 1; i < last; i++) {
                if (i < countIndex || i > countIndex + defaultSize - 1) {
                    continue;
                }
                Location val = (Location) poiTable.get(i);
                poiList.add(new POI(new Place("", val), 0));

                SearchResult item = new SearchResult(this, Utilities
                        .parseAddressFromLocation(val), "", new GPSPoint(val.getLatitude(), val.getLongitude()),
                        null);

                Intent tempIntent = new Intent();
                tempIntent.putExtras(getIntent());
                tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
                tempIntent.putExtra("map_list_raw_index", i);

                map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, i, tempIntent)));
                if (resultSet.getCurrentHighLight() == i) {
                    item.isTouch = true;
                    if (isSinglePOI) {
                        poiList.clear();
                        poiList.add(new POI(new Place("", val), 0));
                        map.getController().getPlacemarkList().clear();
                        map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, 0, tempIntent)));
                        break;
                    }
                }
            }
            break;

        case 8:
            // The counts saved here are compared in onResume to decide whether place messages
            // changed while away.
            iPlaceMsgCount = resultSet.getResultData().size();
            placeMsgType = getIntent().getIntExtra("type", 0);
            for (int i = first - 1; i < last; i++) {
                if (i < countIndex || i > countIndex + defaultSize - 1) {
                    continue;
                }
                Place val = (Place) poiTable.get(i);

                // pad the address of duplicate locations so each pin stays distinct
                int temp = 0;
                // temp is j + 1 at each step, so a match with the entry at position 1 appends two
                // spaces; this changes the Place object held in the cache.
                for (int j = 0; j < poiList.size(); j++) {
                    temp++;
                    if (poiList.get(j).getPlace().getLocation().equals(val.getLocation())) {
                        for (int k = 0; k < temp; k++) {
                            val.getLocation().setAddress(val.getLocation().getAddress() + " ");
                        }
                    }

                }
                poiList.add(new POI(val, 0));
                String title;
                // A null or empty name falls back to the formatted address as the pin title.
                if (val.getName() == null) {
                    title = Utilities.parseAddressFromLocation(val.getLocation());
                } else {
                    title = val.getName();
                }

                SearchResult item = new SearchResult(this, title.length() == 0 ?
                        Utilities.parseAddressFromLocation(val.getLocation()) : title,
                        Utilities.parseAddressFromLocation(val.getLocation()),
                        new GPSPoint(val.getLocation().getLatitude(), val.getLocation().getLongitude()), null);
                Intent tempIntent = new Intent();
                tempIntent.putExtras(getIntent());
                tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
                tempIntent.putExtra("map_list_raw_index", i);
                // Only place-message pins carry map_poi_handle_type 1; parseSearchResultReply sets
                // 0.
                tempIntent.putExtra("map_poi_handle_type", 1);
                map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, i, tempIntent)));
                if (resultSet.getCurrentHighLight() == i) {
                    item.isTouch = true;
                    if (isSinglePOI) {
                        poiList.clear();
                        poiList.add(new POI(val, 0));
                        map.getController().getPlacemarkList().clear();
                        map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, 0, tempIntent)));
                        break;
                    }
                }
            }
            break;
        case 9:
        // Styles 9 and 10 share this branch and reach default, which only breaks.
        case 10:

            for (int i = first - 1; i < last; i++) {
                if (i < countIndex || i > countIndex + defaultSize - 1) {
                    continue;
                }
                Place val = (Place) poiTable.get(i);
                poiList.add(new POI(val, 0));

                SearchResult item = new SearchResult(this, val.getName(), Utilities.parseAddressFromLocation(val.getLocation()), new GPSPoint(val.getLocation().getLatitude(), val
                        .getLocation().getLongitude()), null);
                Intent tempIntent = new Intent();
                tempIntent.putExtras(getIntent());
                tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
                tempIntent.putExtra("map_list_raw_index", i);
                map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, i, tempIntent)));
                if (resultSet.getCurrentHighLight() == i) {
                    item.isTouch = true;
                    if (isSinglePOI) {
                        poiList.clear();
                        poiList.add(new POI(val, 0));
                        map.getController().getPlacemarkList().clear();
                        map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(this, item, 0, tempIntent)));
                        break;
                    }
                }
            }
        default:
            break;
        }

        calcMapSetting();
    }

    /**
     * Attaches the tap callback that records pinIndex and sets the paging buttons for it.
     */
    private PlacemarkLayer initLayer(PlacemarkLayer layer) {
        layer.setIOverlayCallback(new PlacemarkLayer.IOverlayCallback() {
            @Override
            public void onClickItem(int index) {
                pinIndex = index;

                int maxSize = 999;
                // Tapping a pin below countIndex resets countIndex to 0.
                if (index < countIndex) {
                    countIndex = 0;
                }
                // maxSize is 999 while the cache reports more results, otherwise the last cached
                // index; for example 7 cached results and none pending give 6, so tapping pin 6
                // disables next.
                if (UiEngine.getInstance().getCacheManager().readCache(key_val).hasMore()) {
                    maxSize = 999;
                } else {
                    maxSize = UiEngine.getInstance().getCacheManager().readCache(key_val).getResultData().size() - 1;
                }
                // Index 0 disables previous; the last index disables next; any other index enables
                // both.
                if (index == 0) {
                    last_btn.setEnabled(false);
                    next_btn.setEnabled(true);
                } else if (index == maxSize) {
                    next_btn.setEnabled(false);
                    last_btn.setEnabled(true);
                } else {
                    next_btn.setEnabled(true);
                    last_btn.setEnabled(true);
                }
            }
        });

        return layer;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog resultDialog;

        // The progress dialog cannot be dismissed by touch; the back key, on its down event,
        // closes it and sends a cancel.
        if (id == SEARCH_DIALOG) {
            ProgressDialog search_progress = new ProgressDialog(this);

            search_progress.setCancelable(false);
            search_progress.setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS) + getString(R.string.IDS_ELLIPSIS));
            search_progress.setIndeterminate(true);

            search_progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismissProperDialog(SEARCH_DIALOG);

                        // During a POI search, command 8024 is sent with a request of type 3 of
                        // the class matching the running search (fuel, theater or local); status 0
                        // from it clears isShowNext.
                        if (isSearchPOI) {
                            if (isFuleSearch) {
                                FuelSearchRequest req = new FuelSearchRequest();
                                req.setRequestType(3);
                                UiEngine.getInstance().handleUiCmd(8024, new Object[] { req }, new UiEngine.UiCallBack() {
                                    @Override
                                    public void onStatusChanged(int cmd, int status, Object[] result) {
                                        if (status == 0) {
                                            isShowNext = false;
                                        }
                                    }
                                });
                                isFuleSearch = false;
                            } else if (isTheaterSearch) {
                                EventSearchRequest req = new EventSearchRequest(1008);
                                req.setRequestType(3);
                                UiEngine.getInstance().handleUiCmd(8024, new Object[] { req }, new UiEngine.UiCallBack() {
                                    @Override
                                    public void onStatusChanged(int cmd, int status, Object[] result) {
                                        if (status == 0) {
                                            isShowNext = false;
                                        }
                                    }
                                });
                                isTheaterSearch = false;
                            } else {
                                LocalSearchRequest req = new LocalSearchRequest();
                                req.setRequestType(3);
                                UiEngine.getInstance().handleUiCmd(8024, new Object[] { req }, new UiEngine.UiCallBack() {
                                    @Override
                                    public void onStatusChanged(int cmd, int status, Object[] result) {
                                        if (status == 0) {
                                            isShowNext = false;
                                        }
                                    }
                                });
                            }
                            isSearchPOI = false;
                        } else if (map.getController().isIdModeMap()) {
                            UiEngine.getInstance().handleUiCmd(8037, null, new UiEngine.UiCallBack() {
                                @Override
                                public void onStatusChanged(int cmd, int status, Object[] result) {
                                    if (status == 0) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                map.getController().reDrawTextView();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            UiEngine.getInstance().handleUiCmd(109, null, new UiEngine.UiCallBack() {
                                @Override
                                public void onStatusChanged(int cmd, int status, Object[] result) {
                                }
                            });
                        }
                    }
                    // Returning false leaves the key event unconsumed.
                    return false;
                }
            });

            resultDialog = search_progress;
        } else if (id == 3927450) {
            resultDialog = UiUtilities.getExitConfirmDialog(this);
        } else {
            resultDialog = super.onCreateDialog(id);
        }

        return resultDialog;
    }

    /**
     * Turns a new search reply into pins: it adopts the key, switches to multi-pin mode and
     * replaces every placemark with one per cached result.
     */
    private void parseSearchResultReply(int keyVal) {
        key_val = keyVal;
        CacheManager.ResultCacheInfo cacheInfo = UiEngine.getInstance().getCacheManager().readCache(keyVal);
        isSinglePOI = false;
        // A missing cache entry skips the rebuild but still closes the progress dialog and
        // refreshes the title bar.
        if (cacheInfo != null) {
            last = cacheInfo.calculateRange()[1];
            first = cacheInfo.calculateRange()[0];
            Hashtable<Integer, Object> resultTable = cacheInfo.getResultData();

            if (poiList != null) {
                poiList.clear();
            } else {
                poiList = new ArrayList<POI>();
            }

            // Entries are read by keys 0 to size-1, and each must be a POI or the cast throws.
            for (int i = 0; i < resultTable.size(); i++) {
                poiList.add((POI)resultTable.get(i));
            }

            map.getController().getPlacemarkList().clear();
            int count = 0;
            for (POI p : poiList) {
                BitmapPlacemark mark = new SearchResult(ctx, p.getPlace().getName(), Utilities.parseAddressFromLocation(p.getPlace().getLocation()), new GPSPoint(p.getPlace()
                        .getLocation().getLatitude(), p.getPlace().getLocation().getLongitude()), null);
                Intent i = new Intent();

                i.putExtra("map_poi_handle_type", 0);
                // The raw index shifts the list position by the range start; for example position
                // 2 with first = 11 gives 12.
                i.putExtra("map_list_raw_index", poiList.indexOf(p) + first - 1);
                i.putExtra("KEY_OF_CACHE", key_val);
                // Fuel results get style 1 so their pin opens the fuel details; other results
                // carry no style extra.
                if (p instanceof FuelPOI) {
                    i.putExtra("SEARCH_DETAIL_TYPE", 1);
                }
                // The first pin is marked as touched.
                if (count == 0) {
                    mark.isTouch = true;
                }
                map.getController().AddPlacemarkToMap(initLayer(new PlacemarkLayer(ctx, mark, count, i)));
                count++;
            }
            map.getController().drawPOIs();
        }
        dismissProperDialog(SEARCH_DIALOG);
        initSearchTitle();
    }

    /**
     * Closes the tray only when it is visible and not already closing.
     */
    private void autoCloseTray() {
        TrayHandle tray = (TrayHandle) findViewById(R.id.leftPanel1);
        if(tray.getVisibility()==View.VISIBLE){
            if(!tray.isShrinking()){
                tray.closeTrayHandle();
            }
        }
    }

    private void initPanelContent() {
        final TrayHandle tray = (TrayHandle)findViewById(R.id.leftPanel1);
        // Panning removes the id-mode layer and a map click closes the tray.
        map.getController().setMapTouchListener(new RasterMapControl.IMapTouchEvent() {
            @Override
            public void onMapPanEvent() {
                if (map.getController().isIdModeMap())
                    map.getController().removeIdModeLayer();
            }

            @Override
            public void onMapClickEvent() {
                autoCloseTray();
            }
        });
        LinearLayout content = (LinearLayout)tray.findViewById(R.id.panelLayout);
        // Old buttons are removed first because this runs from both onCreate and onResume.
        content.removeAllViews();
        tray.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The tray consumes every touch on itself so none reaches the map below it.
                return true;
            }
        });

        PreferenceEngine pre = PreferenceEngine.getInstance(this);
        final boolean filterPlaceHolder = true;
        String[] cate = pre.getCategoryInMap(filterPlaceHolder);
        // With no categories set, the tray is hidden completely.
        if (cate.length == 0) {
            tray.setVisibility(View.GONE);
        } else {
            tray.setVisibility(View.VISIBLE);
            for (String str : cate) {
                View v = View.inflate(this, R.layout.tray_content_item, null);
                ImageButton ib = (ImageButton)v.findViewById(R.id.item_button);
                ib.setTag(str);
                Category category = UiEngine.getInstance().getResourceEngine().getCategoryByCode(str);
                // A code that has no category is logged and gets no button.
                if (category == null) {
                    Nimlog.e(this, "Can't get category");
                } else {
                    ib.setImageBitmap(category.getIcon());
                    ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each button searches around the current map centre within the
                            // visible-area corners, using the category code stored in the button's
                            // tag.
                            SearchCondition sc = new SearchCondition();
                            sc.setWhere(2);
                            sc.setLatitude(map.getController().getCenter().getLatitude());
                            sc.setLongitude(map.getController().getCenter().getLongitude());
                            sc.setCateCode((String)v.getTag());
                            sc.setSearchText("");
                            sc.setTopLeft(map.getController().getTopLeft(visOffsetX, visOffsetY));
                            sc.setBottomRight(map.getController().getBottomRight(visOffsetX, visOffsetY));
                            isSearchPOI = true;
                            // Code "XCF" goes to the fuel search with cache type 1; every other
                            // code goes to the common search with cache type 0.
                            if (sc.getCateCode().equalsIgnoreCase("XCF")) {
                                sc.setCacheType((byte) 1);
                                requestGasSearch(sc);
                            } else {
                                sc.setCacheType((byte) 0);
                                requestCommonSearch(sc);
                            }
                            tray.closeTrayHandle();
                        }
                    });
                    content.addView(v);
                }
            }
        }
    }

    /**
     * isShowNext is set first so the downloadComplete after the reload trims the old page's pins.
     */
    private void requestMoreBusinessSearch(int index) {
        isShowNext = true;
        CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);

        // When the index is already cached, the next page is built from the cache; otherwise
        // command 8012 asks for more results with the cache key.
        if (index < rCacheInfo.getResultData().size()) {
            Message msg = new Message();
            msg.what = HANDLE_REQUEST_MORE_RESULT;
            // sendMessage only queues the message, so when this runs on the handler's thread the
            // poiStyle set below is already in place when the handler calls readPOI.
            handler.sendMessage(msg);
            isSearchPOI = false;
            poiStyle = 0;
        } else {
            isSearchPOI = true;
            UiEngine.getInstance(this).handleUiCmd(8012, new Object[] { key_val }, new UiEngine.UiCallBack() {
                @Override
                public void onStatusChanged(int cmd, int status, Object[] result) {

                    // Status 4 shows the progress dialog on the UI thread, 6 posts the same page
                    // message as the cached path, 3 and 5 store an exception and post
                    // HANDLE_DIALOG, and 1 is ignored.
                    if (status == 4) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showDialog(SEARCH_DIALOG);
                            }
                        });
                    } else if (status == 1) {
                    } else if (status == 6) {
                        Message msg = new Message();
                        msg.what = HANDLE_REQUEST_MORE_RESULT;
                        handler.sendMessage(msg);
                        isSearchPOI = false;
                        poiStyle = 0;
                    } else if (status == 3) {
                        NimExceptionReply reply = (NimExceptionReply) result[1];
                        exception = reply.getException();
                        handler.sendEmptyMessage(HANDLE_DIALOG);
                    } else if (status == 5) {
                        exception = new NBException(2002);
                        handler.sendEmptyMessage(HANDLE_DIALOG);
                    }
                }
            });
        }
    }

    /**
     * Works from the cache only: it moves the highlight to the index and rebuilds the pins; an
     * index past the cached size changes nothing, though isShowPrev stays set.
     */
    private void requestPreBusinessSearch(int index) {
        isShowPrev = true;
        CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);

        if (index < rCacheInfo.getResultData().size()) {
            isSearchPOI = false;
            poiStyle = 0;
            rCacheInfo.setCurrentHighLight(index);
            readPOI(rCacheInfo, poiStyle);
        }
    }

    /**
     * Same flow as the business request, but sends command 8033 and sets isTheaterSearch so a
     * back-key cancel sends an event request.
     */
    private void requestMoreTheaterSearch(int index) {
        isShowNext = true;
        CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);

        if (index < rCacheInfo.getResultData().size()) {
            Message msg = new Message();
            msg.what = HANDLE_REQUEST_MORE_RESULT;
            handler.sendMessage(msg);
            isSearchPOI = false;
            poiStyle = 2;
        } else {
            isSearchPOI = true;
            isTheaterSearch = true;
            UiEngine.getInstance(this).handleUiCmd(8033, new Object[] { key_val }, new UiEngine.UiCallBack() {
                @Override
                public void onStatusChanged(int cmd, int status, Object[] result) {
                    if (status == 4) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showDialog(SEARCH_DIALOG);
                            }
                        });
                    } else if (status == 1) {
                    } else if (status == 6) {
                        Message msg = new Message();
                        msg.what = HANDLE_REQUEST_MORE_RESULT;
                        handler.sendMessage(msg);
                        isSearchPOI = false;
                        poiStyle = 2;
                    } else if (status == 3) {
                        NimExceptionReply reply = (NimExceptionReply) result[1];
                        exception = reply.getException();
                        handler.sendEmptyMessage(HANDLE_DIALOG);
                    } else if (status == 5) {
                        exception = new NBException(2002);
                        handler.sendEmptyMessage(HANDLE_DIALOG);
                    }
                }
            });
        }
    }

    /**
     * Cache-only previous page for style 2, following the same steps as requestPreBusinessSearch.
     */
    private void requestPreTheaterSearch(int index) {
        isShowPrev = true;
        CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);

        if (index < rCacheInfo.getResultData().size()) {
            isSearchPOI = false;
            poiStyle = 2;
            rCacheInfo.setCurrentHighLight(index);
            readPOI(rCacheInfo, poiStyle);
        }
    }

    /**
     * Same flow with command 8015; isFuleSearch makes a back-key cancel send a fuel request.
     */
    private void requestMoreGasSearch(int index) {
        isShowNext = true;
        CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);

        if (index < rCacheInfo.getResultData().size()) {
            Message msg = new Message();
            msg.what = HANDLE_REQUEST_MORE_RESULT;
            handler.sendMessage(msg);
            isSearchPOI = false;
            poiStyle = 1;
        } else {
            isSearchPOI = true;
            isFuleSearch = true;
            UiEngine.getInstance(this).handleUiCmd(8015, new Object[] { key_val }, new UiEngine.UiCallBack() {
                @Override
                public void onStatusChanged(int cmd, int status, Object[] result) {
                    if (status == 4) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showDialog(SEARCH_DIALOG);
                            }
                        });

                    } else if (status == 1) {
                    } else if (status == 6) {
                        Message msg = new Message();
                        msg.what = HANDLE_REQUEST_MORE_RESULT;
                        handler.sendMessage(msg);
                        isSearchPOI = false;
                        poiStyle = 1;
                    } else if (status == 3) {
                        NimExceptionReply reply = (NimExceptionReply) result[1];
                        exception = reply.getException();
                        handler.sendEmptyMessage(HANDLE_DIALOG);
                    } else if (status == 5) {
                        exception = new NBException(2002);
                        handler.sendEmptyMessage(HANDLE_DIALOG);
                    }
                }
            });
        }
    }

    /**
     * Cache-only previous page for style 1.
     */
    private void requestPreGasSearch(int index) {
        isShowPrev = true;
        CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);

        if (index < rCacheInfo.getResultData().size()) {
            isSearchPOI = false;
            poiStyle = 1;
            rCacheInfo.setCurrentHighLight(index);
            readPOI(rCacheInfo, poiStyle);
        }
    }

    /**
     * Style 3 pages forward only inside the cache; an index past the cached size sends no request
     * and only leaves isShowNext set.
     */
    private void requestMoreEventSearch(int index) {
        isShowNext = true;
        CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);

        if (index < rCacheInfo.getResultData().size()) {
            Message msg = new Message();
            msg.what = HANDLE_REQUEST_MORE_RESULT;
            handler.sendMessage(msg);
            isSearchPOI = false;
            poiStyle = 3;
        }
    }

    /**
     * Cache-only previous page for style 3.
     */
    private void requestPreEventSearch(int index) {
        isShowPrev = true;
        CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(key_val);

        if (index < rCacheInfo.getResultData().size()) {
            isSearchPOI = false;
            poiStyle = 3;
            rCacheInfo.setCurrentHighLight(index);
            readPOI(rCacheInfo, poiStyle);
        }
    }
    
    private void requestCommonSearch(SearchCondition sc) {
        // Both flags are cleared so a back-key cancel during this search sends a local search
        // request.
        isFuleSearch = false;
        isTheaterSearch = false;
        UiEngine.getInstance(this).handleUiCmd(8004, new Object[] { sc }, new UiEngine.UiCallBack() {
            @Override
            public void onStatusChanged(int cmd, int status, Object[] result) {
                if (status == 4) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(SEARCH_DIALOG);
                        }
                    });

                } else if (status == 1) {
                } else if (status == 6) {
                    // result[1] must be a KeyReply; its key is what HANDLE_SEARCHRESULT loads from
                    // the cache.
                    ISdkReply reply = (ISdkReply) result[1];
                    Message msg = new Message();
                    msg.what = HANDLE_SEARCHRESULT;
                    msg.obj = ((ISdkReply.KeyReply) reply).getKey();
                    // An empty result set shows a no-results error dialog instead of replacing the
                    // pins.
                    if (!isResultSetEmpty((Integer) msg.obj)) {
                        handler.sendMessage(msg);
                        isSearchPOI = false;
                        poiStyle = 0;
                    } else {
                        exception = new NBException(4, getString(R.string.IDS_NO_RESULTS_FOUND),
                                getString(R.string.IDS_NO_RESULTS_FOUND));
                        handler.sendEmptyMessage(HANDLE_DIALOG);
                    }
                } else if (status == 3) {
                    NimExceptionReply reply = (NimExceptionReply) result[1];
                    exception = reply.getException();
                    handler.sendEmptyMessage(HANDLE_DIALOG);
                } else if (status == 5) {
                    exception = new NBException(2002);
                    handler.sendEmptyMessage(HANDLE_DIALOG);
                }
            }
        });
    }
    private void requestGasSearch(SearchCondition sc) {
        // The cache type is set here again, so the search uses type 1 whatever the caller passed.
        sc.setCacheType((byte) 1);
        isFuleSearch = true;
        UiEngine.getInstance(this).handleUiCmd(8002, new Object[] { sc }, new UiEngine.UiCallBack() {
            @Override
            public void onStatusChanged(int cmd, int status, Object[] result) {
                if (status == 4) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(SEARCH_DIALOG);
                        }
                    });

                } else if (status == 1) {
                } else if (status == 6) {
                    ISdkReply reply = (ISdkReply) result[1];
                    Message msg = new Message();
                    msg.what = HANDLE_SEARCHRESULT;
                    msg.obj = ((ISdkReply.KeyReply) reply).getKey();
                    if (!isResultSetEmpty((Integer) msg.obj)) {
                        handler.sendMessage(msg);
                        isSearchPOI = false;
                        poiStyle = 1;
                    } else {
                        exception = new NBException(4, getString(R.string.IDS_NO_RESULTS_FOUND), getString(R.string.IDS_NO_RESULTS_FOUND));
                        handler.sendEmptyMessage(HANDLE_DIALOG);
                    }
                } else if (status == 3) {
                    NimExceptionReply reply = (NimExceptionReply) result[1];
                    exception = reply.getException();
                    handler.sendEmptyMessage(HANDLE_DIALOG);
                } else if (status == 5) {
                    exception = new NBException(2002);
                    handler.sendEmptyMessage(HANDLE_DIALOG);
                }
            }
        });
    }
    
    /**
     * Key -999 counts as empty without reading the cache; any other key is looked up and counts as
     * empty when it has no entries.
     */
    private boolean isResultSetEmpty(int keyVal) {
        boolean empty;
        if (keyVal == -999) {
            empty = true;
        } else {
            CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager().readCache(keyVal);
            empty = rCacheInfo.getResultData().size() == 0 ? true : false;
        }
        return empty;
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
        // Only explicit landscape or portrait changes the offsets; any other orientation keeps the
        // previous pair.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            visOffsetX = LAND_OFFSETX_VIS;
            visOffsetY = LAND_OFFSETY_VIS;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            visOffsetX = PORT_OFFSETX_VIS;
            visOffsetY = PORT_OFFSETY_VIS;
        }
        super.onConfigurationChanged(config);
        
        map.getController().setOrientation(config.orientation);
        // The locale is reapplied after the change so resource lookups use the app's language.
        LanguageUtil.updateLocaleInfo(this);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup reapplies the app's locale first.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

    @Override
    protected void onDestroy() {
        // Map resources are released before the base class tears the activity down.
        map.releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_activity, menu);

        // Share, find, favourite and call are never shown on this map.
        menu.findItem(R.id.map_id_share).setVisible(false);
        menu.findItem(R.id.map_id_find).setVisible(false);
        menu.findItem(R.id.map_id_add_favorite).setVisible(false);
        menu.findItem(R.id.map_id_call).setVisible(false);
        // The incident item's final visibility is set by onPrepareOptionsMenu each time the menu
        // opens.
        if (map.getController().getWantTrafficView() && hasIncidents()) {
            menu.findItem(R.id.map_id_incident).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Treats a null incident list as having no incidents.
     */
    private boolean hasIncidents() {
        return map.getController().getTrafficIncidentList() != null
            && map.getController().getTrafficIncidentList().size() > 0;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Incidents are offered only while traffic is on and at least one incident exists.
        menu.findItem(R.id.map_id_incident).setVisible(false);
        if (map.getController().getWantTrafficView() && hasIncidents()) {
            menu.findItem(R.id.map_id_incident).setVisible(true);
        }

        // In id mode the id-mode item is disabled; otherwise follow-me is enabled unless roaming,
        // and the id-mode item is enabled.
        if (map.getController().isIdModeMap()) {

            menu.findItem(R.id.map_idmode).setEnabled(false);
        } else {
            if (!Utilities.isRoaming()) {
                menu.findItem(R.id.map_id_follow_me).setEnabled(true);
            } else {
                menu.findItem(R.id.map_id_follow_me).setEnabled(false);
            }
            menu.findItem(R.id.map_idmode).setEnabled(true);
        }

        if (map.getController().isBubblePop()) {
            menu.findItem(R.id.map_id_center_map).setEnabled(true);
        } else {
            menu.findItem(R.id.map_id_center_map).setEnabled(false);
        }

        // Clear-pins is enabled when there are pins to clear or an id-mode layer to remove.
        if ((poiList != null && poiList.size() > 0) || map.getController().isIdModeMap()) {
            menu.findItem(R.id.map_id_clear_pins).setEnabled(true);
        } else {
            menu.findItem(R.id.map_id_clear_pins).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Recentres at the current zoom on the first touched item in this order: a search pin, a
     * traffic pin, the my-location marker, then the id-mode pin, and only while a bubble is
     * showing.
     */
    private void handleCenterOnMap() {
        if (map.getController().isBubblePop()) {
            ArrayList<PlacemarkLayer> poiList = map.getController().getPlacemarkList();
            for (PlacemarkLayer layer : poiList) {
                if (layer.poiMark.isTouch) {
                    // The map moves only when both the latitude and the longitude differ from the
                    // current centre.
                    if (map.getController().getCenter().getLatitude() != layer.poiMark.m_latitude
                            && map.getController().getCenter().getLongitude() != layer.poiMark.m_longitude) {
                        map.getController().setCenter(layer.poiMark.m_latitude, layer.poiMark.m_longitude, map.getController().getZoom());
                    }
                    return;
                }
            }

            ArrayList<PlacemarkLayer> trafficList = map.getController().getTrafficList();

            for (PlacemarkLayer layer : trafficList) {
                if (layer.poiMark.isTouch) {
                    if (map.getController().getCenter().getLatitude() != layer.poiMark.m_latitude
                            && map.getController().getCenter().getLongitude() != layer.poiMark.m_longitude) {
                        map.getController().setCenter(layer.poiMark.m_latitude, layer.poiMark.m_longitude, map.getController().getZoom());
                    }

                    return;
                }
            }

            if (map.getController().getMyLocationLayer() != null && map.getController().getMyLocationLayer().poiMark.isTouch) {

                double lat = map.getController().getMyLocationLayer().poiMark.m_latitude;
                double lon = map.getController().getMyLocationLayer().poiMark.m_longitude;

                if (map.getController().getCenter().getLatitude() != lat && map.getController().getCenter().getLongitude() != lon) {
                    map.getController().setCenter(lat, lon, map.getController().getZoom());
                }
                return;
            }

            if (map.getController().isIdModeMap()) {
                double lat = map.getController().getPinLocation().getLatitude();
                double lon = map.getController().getPinLocation().getLongitude();

                if (map.getController().getCenter().getLatitude() != lat && map.getController().getCenter().getLongitude() != lon) {
                    map.getController().setCenter(lat, lon, map.getController().getZoom());
                }
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.map_idmode:
            if (!map.getController().isIdModeMap())
                map.getController().addIdModeLayer();
            break;
        case R.id.map_id_center_map:
            handleCenterOnMap();
            break;
        case R.id.map_id_share:
            break;
        case R.id.map_id_find:
            break;
        case R.id.map_id_add_favorite:
            break;
        case R.id.map_id_call:
            break;
        case R.id.map_id_clear_pins:
            // Clearing empties the placemarks and poiList, removes any id-mode layer and returns
            // to single-pin mode, so initSearchTitle then hides the bar.
            map.getController().getPlacemarkList().clear();
            runOnUiThread(new Runnable() {
                public void run() {
                    map.getController().reDrawTextView();
                }
            });

            if (poiList != null) {
                poiList.clear();
            }

            if (map.getController().isIdModeMap()) {
                map.getController().removeIdModeLayer();
            }
            isSinglePOI = true;
            initSearchTitle();
            break;
        case R.id.map_id_follow_me:
            Intent i = new Intent();
            i.setClass(this, FollowMeMapActivity.class);
            startActivity(i);
            break;
        case R.id.map_id_place_tray:
            i = new Intent();
            i.setClass(this, MapTraySetting.class);
            startActivity(i);
            break;
        case R.id.map_id_incident:
            showIncidents();
            break;
        case R.id.map_id_home:
            MenuHelper.homeMenuPressed(this);
            break;
        case R.id.map_id_exit:
            showDialog(3927450);
            break;
        // Any item not listed above shows the demo toast.
        default:
            UiUtilities.showDemoToast(this);
            break;
        }
        // The tray is closed after every menu choice.
        autoCloseTray();
        return super.onOptionsItemSelected(item);
    }
    
    private void showIncidents() {
        UiEngine.getInstance(this).getNavigationController()
                .showTrafficIncidents(this, map.getController().getTrafficIncidentList(),
                        map.getController().getCenterLocation(), (byte) 1);
    }

    @Override
    public void downloadComplete() {
        super.downloadComplete();
        // The first load posts HANDLE_CATEGORY and clears bFirst, after which initSearchTitle can
        // show the paging bar.
        if (bFirst) {
            handler.sendEmptyMessage(HANDLE_CATEGORY);
            bFirst = false;
        }

        if (map.getController().isIdModeMap())
            map.getController().moveIdModeLayerCenter();
        if (isLocateMe)
            handler.sendEmptyMessage(HANDLE_MYLOCATION);

        if(bLocalRequest){
            handler.sendEmptyMessage(HANDLE_DRAW_MYLOCATION);
            bLocalRequest = false;
        }

        // When the flag is now off, HANDLE_TRAFFIC_ON is posted, and when it is on,
        // HANDLE_TRAFFIC_OFF is posted.
        if (isTrafficPressed) {
            isTrafficPressed = false;
            if (!map.getController().getWantTrafficView()) {
                handler.sendEmptyMessage(HANDLE_TRAFFIC_ON);
            } else {
                handler.sendEmptyMessage(HANDLE_TRAFFIC_OFF);
            }
        }

        // A pending page change is finished now that the map has loaded with the new pins.
        if (isShowNext || isShowPrev) {
            handler.sendEmptyMessage(HANDLE_NEXT_PREV_RESULT);
        }
        
        // Queued last, so the traffic hint is checked after the messages above.
        handler.sendEmptyMessage(HANDLE_TRAFFIC_ZOOM_CHECK);
    }

    @Override
    public void showProgressDialog(int progressType) {
        super.showProgressDialog(progressType);
        // Progress type 1 also shows this activity's search dialog on the UI thread.
        if (progressType == 1) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showDialog(SEARCH_DIALOG);
                }
            });
        }
    }

    @Override
    public void dismissProgress() {
        super.dismissProgress();
        dismissProperDialog(SEARCH_DIALOG);
    }

    /**
     * Android's dismissDialog throws IllegalArgumentException for an id that was never shown;
     * swallowing it lets callers dismiss whether or not the dialog is up.
     */
    private void dismissProperDialog(int id) {
        try {
            dismissDialog(id);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void checkZoomWidget(boolean[] btnState) {
        // Does nothing until onCreate has found both zoom buttons; otherwise btnState[0] drives
        // zoom in and btnState[1] zoom out through the handler.
        if (zoomIn != null && zoomOut != null) {
            if (btnState[0]) {
                handler.sendEmptyMessage(HANDLE_ZOOMIN_ENABLE);
            } else {
                handler.sendEmptyMessage(HANDLE_ZOOMIN_DISABLE);
            }
            if (btnState[1]) {
                handler.sendEmptyMessage(HANDLE_ZOOMOUT_ENABLE);
            } else {
                handler.sendEmptyMessage(HANDLE_ZOOMOUT_DISABLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPanelContent();
        boolean refreshFlag = false;

        // For style 8 the pins are stale when the received (type 0) or sent (type 1) message count
        // differs from the count saved in readPOI; otherwise they are stale when the cache entry
        // is gone.
        if (key_val != -1) {
            if (poiStyle == 8 && placeMsgType == 0
                    && iPlaceMsgCount != UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getTotalReceivePlaceMsg()) {
                refreshFlag = true;
            } else if (poiStyle == 8 && placeMsgType == 1
                    && iPlaceMsgCount != UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getSentMessageCount()) {
                refreshFlag = true;
            } else if (UiEngine.getInstance().getCacheManager().readCache(key_val) == null) {
                refreshFlag = true;
            }

            if (refreshFlag) {

                // Stale pins are removed, the title bar hidden and the list button updated; the
                // cache key is kept.
                map.getController().getPlacemarkList().clear();
                runOnUiThread(new Runnable() {
                    public void run() {
                        map.getController().reDrawTextView();
                    }
                });

                if (poiList != null) {
                    poiList.clear();
                }

                findViewById(R.id.search_title_linear).setVisibility(View.INVISIBLE);
                handleListButton();
            }
        }

        // Dragging is turned off while roaming and back on otherwise.
        if (Utilities.isRoaming()) {
            map.setMapDraggable(false);

        } else {
            map.setMapDraggable(true);
        }
    }

    @Override
    public void disableMap() {
        // isMapEnable is a base-class field; disabling also blocks the tray and its buttons and
        // swaps the button row for the progress layout.
        isMapEnable = false;
        findViewById(R.id.leftPanel1).setClickable(false);
        map.setMapDraggable(false);
        map.setMapFlag(1);
        ((LinearLayout) findViewById(R.id.search_title_linear)).setVisibility(View.INVISIBLE);
        setTrayButtonEnable(false);
        findViewById(R.id.button_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.progress_linearlayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void enableMap() {
        isMapEnable = true;
        findViewById(R.id.leftPanel1).setClickable(true);
        map.setMapDraggable(true);
        map.setMapFlag(0);
        setTrayButtonEnable(true);
        // The title bar returns only when there are results, multi-pin mode allows it and
        // initSearchTitle has already created the paging buttons.
        if (poiList != null && isShowTitle() && (next_btn != null && last_btn != null)) {
            ((LinearLayout) findViewById(R.id.search_title_linear)).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.progress_linearlayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Changes clickability of the item_button inside each LinearLayout child of the tray's panel.
     */
    private void setTrayButtonEnable(boolean enable) {
        TrayHandle tray = (TrayHandle)findViewById(R.id.leftPanel1);
        LinearLayout content = (LinearLayout)tray.findViewById(R.id.panelLayout);
        int count = content.getChildCount();
        for (int i = 0; i < count; i++) {
            if (content.getChildAt(i) instanceof LinearLayout) {
                ((ImageButton) content.getChildAt(i).findViewById(R.id.item_button)).setClickable(enable);
            }
        }
    }

    /**
     * Returns true exactly when isSinglePOI is false, whatever the list size.
     */
    private boolean isShowTitle() {
        if (poiList != null && poiList.size() == 1) {
            return isSinglePOI ? false : true;
        } else {
            return isSinglePOI ? false : true;
        }

    }
    
    /**
     * Returns true only when the hint is hidden: traffic off, or zoom 2–6 with a blank hint; zoom
     * below 2 shows IDS_ZOOM_OUT_FOR_TRAFFIC, and above 6 (for example 7) shows
     * IDS_ZOOM_IN_FOR_TRAFFIC.
     */
    private boolean checkTrafficZoom(String strHint) {
        boolean result = false;
        if (!map.getController().getWantTrafficView()) {
            setTrafficHintView(false, "");
            result = true;
        } else if (2 > map.getController().getZoom()) {
            Nimlog.v(this, "current zoom < 2");
            setTrafficHintView(true, getString(R.string.IDS_ZOOM_OUT_FOR_TRAFFIC));
        } else if (6 < map.getController().getZoom()) {
            Nimlog.v(this, "current zoom > 6");
            setTrafficHintView(true, getString(R.string.IDS_ZOOM_IN_FOR_TRAFFIC));
        } else if (strHint.trim().length() > 0) {
            setTrafficHintView(true, strHint);
        } else {
            setTrafficHintView(false, "");
            result = true;
        }
        return result;
    }

    private void setTrafficHintView(boolean isShow, final String hint) {
        TextView tv = (TextView) findViewById(R.id.traffic_hint_text);
        if (!isShow) {
            // Hiding keeps the old text in the view; only showing sets it.
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setText(hint);
            tv.setVisibility(View.VISIBLE);
        }

        Nimlog.v(this, "setTrafficHintView:" + hint);
    }
}
