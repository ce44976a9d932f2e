/*
 * Turns a list of key=value argument strings from another app into an action inside this app.
 * handleAppCommands resets all per-request fields, parses the strings into up to two points
 * (address parts, coordinates, phone, category, GPS fix), a command letter and route options, and
 * then either opens the startup or main screen or runs the request at once. Before a command runs,
 * each point that lacks a coordinate (-999) is geocoded through the SDK connector. A missing
 * country is taken from config, from a stored default or from a chooser screen, and several
 * matches open a picker. placeIndex and the listener fields tie the asynchronous replies back to
 * the right point before processCommands launches the matching screen or save.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.commonui.CountrySelectActivity;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.commonui.GeocodeChooseActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.map.MapFeatureActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.search.FindBusinessView;
import com.jalnetec.app.atlasbook.share.PlaceMsgNewActivity;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.RouteOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * One instance holds the state of one request at a time: each handleAppCommands call overwrites
 * every point and flag, and geocode replies write into whatever location1, location2 and
 * placeIndex hold when they arrive.
 */
public class AppInvocationController {
    // GPS epoch (1980-01-06) in milliseconds since the Unix epoch
    public static final long EPOCH_OFFSET = 315964800000l;

    /**
     * Starts true and is not reassigned anywhere in this class.
     */
    private boolean exitAfterEvent = true;

    /**
     * Set by parseUrl when any address, coordinate or mygpsloc key for point 1 is present;
     * together with location2Set it picks the one-point or two-point path in handleCommand and
     * isCommandsParse.
     */
    private boolean location1Set;
    /**
     * Same as location1Set, for the keys ending in 2.
     */
    private boolean location2Set;
    /**
     * True only while the two-point chain in handleCommand is still resolving location1; the
     * chain's listener clears it before moving on to location2.
     */
    private boolean isGeocodeFinish;
    /**
     * Parsed from immediate=T (any case); for N it picks turn-by-turn over trip planning, and for
     * L it runs the search straight away instead of opening the search screen.
     */
    private boolean immediate;
    /**
     * Set by a lowercase 'f' or 'r' in the commands value; such requests save the place without
     * waiting for the startup or main screen.
     */
    private boolean addFavorite;
    private boolean addRecent;
    /**
     * 0 or 1: which point a geocode reply is written into. doGeocode's listener reads it when the
     * reply arrives, so it has to be set before the request is posted.
     */
    private int placeIndex;

    /**
     * The last uppercase R, F, N, M, L or S in the commands value, or (char) 0 when there is none.
     */
    private char command;

    /**
     * The raw argument strings from the latest handleAppCommands call; parseUrl reads only this
     * array.
     */
    private String[] fields;

    /**
     * Point 1 is the destination for navigation and the only point for every other command; point
     * 2 is the start point for navigation.
     */
    private Place place1, place2;
    private Category category1, category2;
    /**
     * Filled from the timestamp, altitude, heading, speed and uncertainty keys (with suffix 2 for
     * the second).
     */
    private GPSPositionData position1, position2;
    private Location location1, location2;

    /**
     * Route options loaded from preferences for each request; the nav* keys change them, and
     * navigation hands them to PreferenceEngine.SetupRouteParameters.
     */
    private RouteOptions settings;

    /**
     * From the searchcatcode key; used only by an immediate local search.
     */
    private String searchCatCode;

    /**
     * From the searchwhat key; used as the search text or passed to the search screen.
     */
    private String searchWhat;
    private Context context;
    /**
     * Registered only when a geocode returns several matches; it maps the chosen index back to the
     * cached result.
     */
    private IGeocodeChoose geocodeChooseListener;
    /**
     * Non-null only on the two-point path where both points are resolved in turn; when set, a
     * finished geocode calls it instead of running processCommands directly.
     */
    private IGeocodeLocation geocodeListener;

    /**
     * The context is used to start activities, read resources and reach PreferenceEngine.
     */
    AppInvocationController(Context ctx) {
        context = ctx;
    }

    /**
     * Order matters: reset first, then parse, because parseUrl writes into the objects that
     * initializeVariables creates.
     */
    public final void handleAppCommands(String[] args) {
        fields = args;
        initializeVariables();
        parseUrl();
        // A cold start goes through the fileset check or the startup screen; a running app goes to
        // the main view or saves at once.
        if(UiUtilities.isAppRunning(context) == false){
            checkFilesetStatus();
        }
        else{
            returnMainView();
        }
    }
    
    /**
     * Requests that only save (r or f) run now; any other request starts the main view with the
     * app2app_start_startupscreen extra and leaves the parsed request in the fields.
     */
    private void returnMainView(){
        if(addFavorite || addRecent){
            handleCommand();
        }
        else{
            Intent i = new Intent(context,MainViewActivity.class);
            // The intent is started from the application context, which is not an Activity, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            i.putExtra("app2app_start_startupscreen", true);
            context.getApplicationContext().startActivity(i);
        }
    }

    /**
     * Resolves missing coordinates before running the command. If no point was set, nothing
     * happens. A point missing only one of its two coordinates does not match the middle branches
     * and takes the final branch.
     */
    public void handleCommand() {
        // One point only: geocode it if needed, and run the command once it has coordinates.
        if ((location1Set) && (location2Set == false)) {
            //Get the location1 geocode result if it isn't geocoded or it can't be geocoded.
            preGeocodeLocation(location1 , true);
        } else if ((location1Set) && (location2Set)) {
            // Only location1 lacks coordinates, so only it is geocoded; geocodeListener is still
            // null from initializeVariables, so the geocode callback runs processCommands itself.
            if (location1.getLatitude()== -999 &&
                    location1.getLongitude()== -999 &&
                   location2.getLatitude() != -999 &&
                    location2.getLongitude() != -999) {
                // Set before preGeocodeLocation because the reply handler in doGeocode reads
                // placeIndex to know which point to fill.
                placeIndex = 0;
                preGeocodeLocation(location1,true);
            } else if (location2.getLatitude() == -999 &&
                    location2.getLongitude()== -999 &&
                    location1.getLatitude() != -999 &&
                    location1.getLongitude() != -999) {
                
                    // Mirror case: location1 already has coordinates, so the geocoded result is
                    // written into location2.
                    placeIndex = 1;
                    preGeocodeLocation(location2,true);
            } else {
                // Both points have coordinates, or both lack them. Location1 is resolved first
                // without running the command. The listener then clears the flag and resolves
                // location2 without running the command, so the next finish call goes straight to
                // processCommands.
                isGeocodeFinish = true;
                geocodeListener = new IGeocodeLocation() {

                    @Override
                    public void onGeocodeFinish() {
                        // Example with both points already holding coordinates:
                        // preGeocodeLocation(location1, false) calls this at once with the flag
                        // true; that sets placeIndex 1, clears the flag and calls
                        // preGeocodeLocation(location2, false), which calls back here with the
                        // flag false, so processCommands runs exactly once.
                        if (isGeocodeFinish) {
                            placeIndex = 1;
                            isGeocodeFinish = false;
                            preGeocodeLocation(location2, false);
                        } else {
                            processCommands();
                        }
                    }
                };
                placeIndex = 0;
                preGeocodeLocation(location1, false);
            }
        }
    }
    
    /**
     * -999 in either coordinate means the point must be geocoded. That needs a country, taken in
     * order from the point itself, the only supported country, the stored default, or the user
     * through the chooser. With coordinates present, the command runs only when isExecute is true,
     * and the chain listener is told in either case.
     */
    private void preGeocodeLocation(Location loc , boolean isExecute){
        if (loc.getLatitude() == -999 || loc.getLongitude() == -999) {
            // A country is present, so the lookup is posted as is; the reply arrives through
            // doGeocode's listener.
            if (!loc.getCountry().equalsIgnoreCase("")) {
                GeocodeRequest gr = new GeocodeRequest();
                gr.setLocation(loc);
                doGeocode(gr);
            }
            else if(UiEngine.getInstance().getConfigEngine().getSupportedCountryTable().size() == 1){
                setCountryCode((String) UiEngine.getInstance().getConfigEngine().getSupportedCountryCodes().get(0));
            }
            else if(PreferenceEngine.getInstance(context).getApp2AppDefaultCountry() != null){
                setCountryCode(PreferenceEngine.getInstance(context).getApp2AppDefaultCountry());
            }
            else {
                popUpCountryChooseList();
            }
        } else {
            if (isExecute) {
                processCommands();
            }
            
            if (geocodeListener != null) {
                geocodeListener.onGeocodeFinish();
            }
        }
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, since starting an
     * activity from any other context needs it.
     */
    private void popUpCountryChooseList(){
        Intent intent = new Intent(context, CountrySelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * On a cold start a save-only request runs at once only if the fileset is valid; otherwise
     * this call does nothing. All other requests go through the startup screen.
     */
    private void checkFilesetStatus() {
        if(addFavorite || addRecent){
            if (UiEngine.getInstance(context).getFilesetController().isFilesetValid()) {
                handleCommand();
            }
        }
        else{
            runStartupScreenActivity();
        }
    }
    
    /**
     * Builds a launcher-style MAIN intent so the app starts as if opened from the home screen,
     * with the app2app_start_startupscreen extra set.
     */
    private void runStartupScreenActivity() {
        Intent i = new Intent(context, StartupScreen.class);
        i.putExtra("app2app_start_startupscreen", true);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setAction(Intent.ACTION_MAIN);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(i);
    }

    
    /**
     * Runs only when every set point has both coordinates (isCommandsParse). A save stage comes
     * first, for r or f, or for immediate R, F, L or M; then the command letter is dispatched. An
     * exception inside a save block is caught and ignored, and execution continues after it.
     */
    private final void processCommands() {
        if (isCommandsParse()) {
            if ((addRecent || addFavorite) || (immediate && ((command == 'R') || (command == 'F')
                    || (command == 'L') || (command == 'M')))) {
                if (place1.getLocation().getType() != 5 &&
                          place1.getLocation().getLatitude() != -999  &&
                         place1.getLocation().getLongitude()== -999) {
                }
                // Recent is handled before favorite. When the place has no name, a formatted
                // address is stored as its name.
                if ((addRecent) || (command == 'R')) {
                    Nimlog.i(this, "Add to recent");
                    try {
                        if (place1.getName().length() == 0) {
                            
                            place1.setName(Utilities.parseFormattedAddress(place1));
                        }
                        Utilities.addToRecentSearch(context, place1);
                        // Only an explicit R (not a silent r) shows the list: all recent entries
                        // are read ordered by clientModTime, indexed 0..n-1 in a Hashtable,
                        // cached, the first entry is highlighted, and the cache key is sent with
                        // UI command 8009.
                        if (!addRecent) {
                            ArrayList<Place> recentList = UiEngine.getInstance().getDBEngine().getRecentSearchMgr().fetchAllByOrder("clientModTime", false);

                            // Construct the CacheManager info
                            Hashtable<Integer, Object> hashTable = new Hashtable<Integer, Object>();
                            for (int i = 0; i < recentList.size(); i++) {
                                hashTable.put(i, recentList.get(i));
                            }

                            CacheManager cachMgr = UiEngine.getInstance().getCacheManager();
                            int key = cachMgr.saveCache((byte) 9, hashTable,
                                    (short) 1);
                            cachMgr.readCache(key).setCurrentHighLight( 0 );
                            UiEngine.getInstance().
                            handleUiCmd(8009, new Object[] {
                                    10, key }, null);
                        }
                        // Ends the method after a successful recent save. For example, commands=rN
                        // saves to recent and never starts navigation, and r with f never reaches
                        // the favorite save.
                        return;
                    } catch (Exception e) {
                    }
                }
                // A silent f only saves. An explicit F also saves, then caches the full favorites
                // list in the same way as recent and sends it with command 8009 and 9. When both
                // are given, the silent path wins.
                if ((addFavorite) || (command == 'F')) {
                    Nimlog.i(this, "Add to favorite");
                    try {
                        if (!addFavorite) {
                            FavoritePlace favoritePlace = new FavoritePlace(place1);
                            UiEngine.getInstance().getDBEngine().getFavoritePlaceManager()
                            .saveFavor(favoritePlace);
                            
                            // Get the favorites
                            ArrayList<FavoritePlace> favList = UiEngine.getInstance().getDBEngine().getFavoritePlaceManager()
                                    .fetchAllByOrder("clientModTime", false);

                            // Construct the CacheManager info
                            Hashtable<Integer, Object> hashTable = new Hashtable<Integer, Object>();
                            for (int i = 0; i < favList.size(); i++) {
                                hashTable.put(i, favList.get(i));
                            }

                            CacheManager cachMgr = UiEngine.getInstance().getCacheManager();
                            int key = cachMgr.saveCache((byte) 9, hashTable,
                                    (short) 1);
                            cachMgr.readCache(key).setCurrentHighLight( 0 );
                            UiEngine.getInstance().
                            handleUiCmd(8009, new Object[] {
                                    9, key }, null);
                        } else {
                            FavoritePlace favoritePlace = new FavoritePlace(place1);
                            UiEngine.getInstance().getDBEngine().getFavoritePlaceManager()
                            .saveFavor(favoritePlace);
                        
                        }
                    } catch (Exception e) {}
                }
                if (exitAfterEvent) {
                }
            }
            // Navigation: back up any results already held in wizard slots 4 and 3, reset both
            // slots, then fill slot 3 with the start point and slot 4 with the destination.
            if (command == 'N') {
                Nimlog.i(this, "Start navigation");
                if (LocWizardDropDownBtn.obtainResult((byte) 4) != null) {
                    LocWizardDropDownBtn.obtainResult((byte) 4)
                            .backUpResult();
                }
                if (LocWizardDropDownBtn.obtainResult((byte) 3) != null) {
                    LocWizardDropDownBtn.obtainResult((byte) 3)
                            .backUpResult();
                }
                restoreDestLocWizard();
                restoreStartLocWizard();
                // Turn-by-turn is kept only when location1 has both coordinates and, if point 2
                // was given, point 2 does too.
                immediate = immediate
                        && ((location1.getLatitude() != -999) && (location1.getLongitude() != -999) &&
                        (!location2Set || (location2.getLatitude() != -999) &&
                               (location2.getLongitude() != -999)));

                // start point
                LocWizardResultHelper mHelper;
                // Without a second point, the start slot keeps its reset first entry and
                // location2.setMyGPS() is called.
                if (location2Set == false) {
                    location2.setMyGPS();
                } else {
                    mHelper = LocWizardResultHelper.getInstance(context,
                            (byte) 3);
                    // The label is the place name when one is given, otherwise an address built
                    // from the place.
                    String name;
                    if (!place2.getName().equalsIgnoreCase("")) {
                        name = place2.getName();
                    } else {
                        name = Utilities.parseFormattedAddress(place2);
                    }

                    // A (0,0) point, which a failed geocode produces once its alert is
                    // acknowledged, keeps whatever label was built, even an empty one. Any other
                    // point with an empty label shows IDS_NOT_RECOGNIZED.
                    if ((location2.getLatitude() == 0) && (location2.getLongitude() == 0)) {
                        mHelper.storeLayout(R.drawable.start_up, name)
                        .storePlace(place2).storeSelectedPos(1);
                    } else {
                        if(name.length() == 0) {
                            mHelper.storeLayout(R.drawable.start_up, 
                                    context.getResources().getString(R.string.IDS_NOT_RECOGNIZED))
                                    .storePlace(place2).storeSelectedPos(1);
                        } else {
                            mHelper.storeLayout(R.drawable.start_up, name)
                                    .storePlace(place2).storeSelectedPos(1);
                        }
                    }

                }
                // navRoutePreferences - navroutetype="fastest" navroutetype="shortest" navroutetype="easiest"
                // navavoid="HTCF" navvehicletype="car" navvehicletype="truck"
                PreferenceEngine.getInstance(context).
                SetupRouteParameters(settings);

                // destination point
                mHelper = LocWizardResultHelper.getInstance(context,
                        (byte) 4);
                // The destination label is chosen by the same rules as the start label, using
                // place1 and the destination icon.
                String name;
                if (!place1.getName().equalsIgnoreCase("")) {
                    name = place1.getName();
                } else {
                    name = Utilities.parseFormattedAddress(place1);
                }

                if ((location1.getLatitude() == 0) && (location1.getLongitude() == 0)) {
                    mHelper.storeLayout(R.drawable.dt, name).storePlace(place1)
                    .storeSelectedPos(1);
                } else {
                    if(name.length() == 0) {
                        mHelper.storeLayout(R.drawable.dt, 
                                context.getResources().getString(R.string.IDS_NOT_RECOGNIZED)).storePlace(place1)
                                .storeSelectedPos(1);
                    } else {
                        mHelper.storeLayout(R.drawable.dt, name).storePlace(place1)
                                .storeSelectedPos(1);
                    }
                }
                
                // The action string tells the navigation screen whether to start guidance at once
                // (start_nav) or open trip planning (plan_trip).
                Intent i = new Intent(context, NavigationMainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                if (!(context instanceof Activity)) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (immediate) {
                    //Start Turn-by-turn.
                    i.setAction("start_nav");
                    
                } else {
                    //Start a new trip.
                    i.setAction("plan_trip"); 
                }
                context.startActivity(i);
            } else if (command == 'M') {
                Nimlog.i(this, "Map to a place");
                // A point at exactly (0,0) is not mapped, which skips results from an acknowledged
                // failed geocode.
                if ((location1.getLatitude() != 0) || (location1.getLongitude() != 0)) {
                    Intent i = new Intent(context, MapFeatureActivity.class);
                    android.location.Location location = new android.location.Location("temp");
                    location.setLatitude(location1.getLatitude());
                    location.setLongitude(location1.getLongitude());
                    i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    if (!(context instanceof Activity)) {
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    i.putExtra("location_intent", location);
                    i.putExtra("SEARCH_DETAIL_TYPE", 5);
                    i.putExtra("map_showpoi_single", true);

                    // location1 is also cached under a new key so the map screen can read it back
                    // through KEY_OF_CACHE, while location_intent carries the same coordinates as
                    // a platform Location.
                    Hashtable<Integer, Object> hashTable = new Hashtable<Integer, Object>();
                    hashTable.put(0, location1);
                    int key = UiEngine.getInstance().getCacheManager()
                            .saveCache((byte) 9, hashTable,
                                    (short) 1);
                    i.putExtra("KEY_OF_CACHE", key);
                    // The intent is handed to MenuHelper.openMap together with location1, not
                    // started here.
                    MenuHelper.openMap(i, location1);
                }
            } else if (command == 'L') {
                Nimlog.i(this, "Start local search");
                // An immediate search is centred on location1's coordinates (where value 2) with
                // the category code and text taken from the URL, and it is posted as UI command
                // 8004.
                if (immediate) {
                    // Run the search right away around location1
                    SearchCondition sc = new SearchCondition();
                    sc.setWhere(2);
                    sc.setLatitude(location1.getLatitude());
                    sc.setLongitude(location1.getLongitude());
                    sc.setCateCode(searchCatCode);
                    sc.setSearchText(searchWhat);
                    UiEngine.getInstance().handleUiCmd(8004, new Object[] {
                            sc }, new UiEngine.UiCallBack() {

                        @Override
                        public void onStatusChanged(int cmd, int status, Object[] result) {
                            // Status 4 shows a progress dialog whose buttons do nothing; status 6
                            // closes it and forwards the reply key from result[1] to UI command
                            // 8011.
                            if (status == 4) {
                                DialogActivityHelper.showProgressDialog(context.getResources()
                                        .getString(R.string.IDS_DOWNLOADING_RESULTS), 
                                        new DialogActivityHelper.IDialogAction() {
                                    
                                    @Override
                                    public void onYesClick() {
                                        
                                    }
                                    
                                    @Override
                                    public void onNoClick() {
                                        
                                    }
                                    
                                    @Override
                                    public void onCancel() {
                                        
                                    }
                                });
                            } else if (status == 6) {
                                DialogActivityHelper.dismissDialog();
                                ISdkReply.KeyReply reply = (ISdkReply.KeyReply) result[1];
                                UiEngine.getInstance().handleUiCmd(8011,
                                        new Object[] { reply.getKey() },
                                        null);
                            }
                        }

                    });
                } else {
                    // Otherwise search-wizard slot 1 is filled with location1's address and the
                    // search screen opens, given the search text when there is one.
                    LocWizardResultHelper.getInstance(context, (byte) 1)
                            .storeLayout(R.drawable.ls_find, Utilities.parseAddressFromLocation(location1)).storePlace(place1)
                            .storeSelectedPos(1);
                    Intent intent = new Intent(context, FindBusinessView.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    if (searchWhat != null) {
                        intent.putExtra("search_what", searchWhat);
                    }
                    context.startActivity(intent);
                }
            } else if (command == 'S') {
                // Sharing fills wizard slot 2 with place1; clean_wizard=false tells the message
                // screen to keep that slot rather than clear it.
                Nimlog.i(this, "Start share place");
                LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(context,
                        (byte) 2);
                mHelper.storeLayout(R.drawable.messages_icon, Utilities.parseFormattedAddress(place1)).storePlace(place1)
                        .storeSelectedPos(1);
                Intent i = new Intent(context, PlaceMsgNewActivity.class);
                i.putExtra("clean_wizard", false);
                i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                if (!(context instanceof Activity)) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(i);
            }
        }
    }

    /**
     * Puts the destination slot back to no selection (-1) with the enter-address prompt;
     * processCommands then writes place1 over it.
     */
    private void restoreDestLocWizard() {
        LocWizardResultHelper mHelper;
        mHelper = LocWizardResultHelper.getInstance(context, (byte) 4);
        String enterStreetStr = context.getString(R.string.IDS_ENTER_ADDRESS);
        mHelper.storeSelectedPos(-1);
        mHelper.storeLayout(android.R.drawable.ic_menu_edit, enterStreetStr);
    }
    
    /**
     * Restore the starting location wizard drop-down to its first entry.
     */
    private void restoreStartLocWizard() {
        LocWizardResultHelper mHelper;
        mHelper = LocWizardResultHelper.getInstance(context, (byte) 3);
        // Position 0 goes with icon 0 and label 0 of loc_wizard_items, so the slot's selection and
        // its appearance match.
        mHelper.storeSelectedPos(0);
        mHelper.storeLayout(LocWizardDropDownBtn.mWhereIcons[0] ,
                context.getResources().getStringArray(R.array.loc_wizard_items)[0]);
    }
    
    /**
     * cacheKey -999 means the lookup failed or timed out. When the alert is acknowledged, the main
     * view is re-enabled and a (0,0) location is passed on, so a two-point chain still continues.
     * One cached match is used at once; several open the picker; an empty result list calls
     * nothing back.
     */
    private void getGeocodeResult(final int cacheKey, final String address, final IGeocodeResultBack callback) {

        // Any progress dialog from doGeocode is closed first, whatever the outcome.
        DialogActivityHelper.dismissDialog();
        if (cacheKey == -999) {
            DialogActivityHelper.showAlertDialog(context
                    .getString(R.string.IDS_NO_RESULTS_FOUND), R.string.IDS_OK, 0,
                    new DialogActivityHelper.IDialogAction() {
                        @Override
                        public void onYesClick() {
                            enableMainview();
                            Location loc = new Location();
                            loc.setLatLon(0, 0);
                            callback.onGeocodeResult(loc);
                        }

                        @Override
                        public void onNoClick() {
                        }

                        @Override
                        public void onCancel() {
                        }

                    });
        } else {
            final CacheManager.ResultCacheInfo cache = UiEngine.getInstance().getCacheManager().readCache(cacheKey);
            if (cache.getResultData().size() > 0) {
                if (cache.getResultData().size() == 1) {
                    callback.onGeocodeResult((Location) cache.getResultData().get(0));
                } else {
                    // The picker reads the matches through the cache key, and the chosen index
                    // comes back through geocodeChooseListener, which the picker reads through
                    // getGeocodeChooseListener.
                    popUpGeoCodeList(cacheKey, address);
                    setGeocodeChooseListener(new IGeocodeChoose() {

                        @Override
                        public void onGeocodeResultFinish(int index) {
                            callback.onGeocodeResult((Location) cache.getResultData().get(index));
                        }
                    });
                }
            }
        }
    }
    
    private void setGeocodeChooseListener(IGeocodeChoose listener) {
        geocodeChooseListener = listener;
    }

    /**
     * Returns null until a lookup with several matches registers a listener, and again after
     * cancelApp2AppRequest.
     */
    public IGeocodeChoose getGeocodeChooseListener() {
        return geocodeChooseListener;
    }
    
    /**
     * Drops both pending listeners and brings the main view back. A later geocode callback then
     * has no chain to continue and takes the direct path in createGeocodeCallback.
     */
    public void cancelApp2AppRequest(){
        geocodeListener = null;
        geocodeChooseListener = null;
        enableMainview();
    }
    
    /**
     * Passes the cache key of the matches and the searched address to the picker screen.
     */
    private void popUpGeoCodeList(final int cacheKey, final String address) {
        Intent intent = new Intent(context, GeocodeChooseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("geocode_cachekey", cacheKey);
        intent.putExtra("geocode_address", address);
        context.startActivity(intent);
    }

    /**
     * Called at the start of every request so that no point, flag or command from the previous
     * request remains. Both points start as new type-1 locations inside unnamed places.
     */
    private final void initializeVariables() {
        placeIndex = 0;
        geocodeListener = null;
        command = (char) 0;
        immediate = false;
        addFavorite = false;
        addRecent = false;
        searchCatCode = null;
        searchWhat = null;
        
        if (!exitAfterEvent) {
            settings = null;
        }
        // Each request starts from the stored route options, which parseUrl then changes key by
        // key.
        settings = PreferenceEngine.getInstance(context).getRouteOptions();
        location1 = new Location();
        location1.setType(1);
        location1Set = false;
        place1 = new Place("", location1);
        category1 = new Category("", "");
        position1 = new GPSPositionData();
        location2 = new Location();
        location2.setType(1);
        location2Set = false;
        place2 = new Place("", location2);
        category2 = new Category("", "");
        position2 = new GPSPositionData();
    }

    /**
     * Lowercase r and f set the save flags wherever they appear, and the command is the last of R,
     * F, N, M, L, S found when scanning from the end. Example: "rNM" gives addRecent true and
     * command 'M'; "xq" gives command 0.
     */
    private final void parseCommands(String commands) {
        command = (char) 0;
        addRecent = (commands.indexOf('r') != -1);
        addFavorite = (commands.indexOf('f') != -1);
        for (int i = commands.length() - 1; i >= 0; i--) {
            if ((commands.charAt(i) == 'R') || (commands.charAt(i) == 'F')
                    || (commands.charAt(i) == 'N') || (commands.charAt(i) == 'M')
                    || (commands.charAt(i) == 'L') || (commands.charAt(i) == 'S')) {
                command = commands.charAt(i);
                break;
            }
        }
    }

    /**
     * Each field is split at its first '='. Keys match case-insensitively; a suffix 2 addresses
     * point 2, and unknown keys are ignored. A later duplicate key overwrites an earlier one. A
     * bad number in a numeric key throws NumberFormatException out of handleAppCommands.
     */
    private final void parseUrl() {
        String phone1 = null;
        String phone2 = null;
        String phone1Country = null;
        String phone2Country = null;
        int phone1Type = 0;
        int phone2Type = 0;
        boolean mygps1 = false;
        boolean mygps2 = false;
        
        String key, value;
        int eqIndex;
        for (int i = 0; i < fields.length; i++) {

            eqIndex = fields[i].indexOf('=');

            // Fields without '=' are skipped.
            if (eqIndex < 0) {
                continue;
            }

            if (eqIndex >= fields[i].length()) {
                return;
            }
            // "a=b=c" gives key "a" and value "b=c"; "=x" gives an empty key that matches nothing.
            key = fields[i].substring(0, eqIndex);
            value = Utilities.decodeUrl(fields[i].substring(eqIndex + 1));
            // "key=" and values that decode to empty are ignored, so they cannot clear a field set
            // earlier.
            if (value.equalsIgnoreCase("")) {
                continue;
            }

            if (key.equalsIgnoreCase("commands")) {
                parseCommands(value);
            } else if (key.equalsIgnoreCase("immediate")) { 
                immediate = value.equalsIgnoreCase("T");

                // point 1
            } else if (key.equalsIgnoreCase("name")) {
                place1.setName(value);
            } else if (key.equalsIgnoreCase("locname")) {
                location1.setAreaName(value);
                location1Set = true;
            } else if (key.equalsIgnoreCase("street")) {
                location1.setStreet(value);
                location1Set = true;
            } else if (key.equalsIgnoreCase("xstreet")) {
                // Cross street switches the point to type 2 and airport code to type 3; if both
                // are given, whichever comes later sets the type.
                location1.setType(2);
                location1.setCrossStreet(value);
                location1Set = true;
            } else if (key.equalsIgnoreCase("city")) {
                location1.setCity(value);
                location1Set = true;
            } else if (key.equalsIgnoreCase("county")) {
                location1.setCounty(value);
                location1Set = true;
            } else if (key.equalsIgnoreCase("state")) {
                location1.setState(value);
                location1Set = true;
            } else if (key.equalsIgnoreCase("postal")) {
                location1.setPostal(value);
                location1Set = true;
            } else if (key.equalsIgnoreCase("country")) {
                location1.setCountry(value);
                location1Set = true;
            } else if (key.equalsIgnoreCase("airportcode")) {
                location1.setType(3);
                location1.setAirport(value);
                location1Set = true;
            } else if (key.equalsIgnoreCase("catname")) {
                category1.setName(value);
            } else if (key.equalsIgnoreCase("catcode")) {
                category1.setCode(value);
            } else if (key.equalsIgnoreCase("phone")) {
                // The phone parts are only collected here and joined after the loop, so phone,
                // phonetype and phonecountry may come in any order.
                phone1 = value;
            } else if (key.equalsIgnoreCase("phonetype")) {
                phone1Type = getPhoneType(value);
            } else if (key.equalsIgnoreCase("phonecountry")) {
                phone1Country = value;
            } else if (key.equalsIgnoreCase("lat")) {
                // Coordinates are decimal degrees; -999 is the value the checks in this class
                // treat as missing.
                location1.setLatitude(Double.parseDouble(value));
                location1Set = true;
            } else if (key.equalsIgnoreCase("lon")) {
                location1.setLongitude(Double.parseDouble(value));
                location1Set = true;
            } else if (key.equalsIgnoreCase("locfreeform1")) {
                location1.setFreeform(value);
                location1Set = true;

                // point 2
            } else if (key.equalsIgnoreCase("name2")) {
                place2.setName(value);
            } else if (key.equalsIgnoreCase("locname2")) {
                location2.setAreaName(value);
                location2Set = true;
            } else if (key.equalsIgnoreCase("street2")) {
                location2.setStreet(value);
                location2Set = true;
            } else if (key.equalsIgnoreCase("xstreet2")) {
                location2.setType(2);
                location2.setCrossStreet(value);
                location2Set = true;
            } else if (key.equalsIgnoreCase("city2")) {
                location2.setCity(value);
                location2Set = true;
            } else if (key.equalsIgnoreCase("county2")) {
                location2.setCounty(value);
                location2Set = true;
            } else if (key.equalsIgnoreCase("state2")) {
                location2.setState(value);
                location2Set = true;
            } else if (key.equalsIgnoreCase("postal2")) {
                location2.setPostal(value);
                location2Set = true;
            } else if (key.equalsIgnoreCase("country2")) {
                location2.setCountry(value);
                location2Set = true;
            } else if (key.equalsIgnoreCase("airportcode2")) {
                location2.setType(3);
                location2.setAirport(value);
                location2Set = true;
            } else if (key.equalsIgnoreCase("locfreeform2")) {
                location2.setFreeform(value);
                location2Set = true;
            } else if (key.equalsIgnoreCase("catname2")) {
                category2.setName(value);
            } else if (key.equalsIgnoreCase("catcode2")) {
                category2.setCode(value);
            } else if (key.equalsIgnoreCase("phone2")) {
                phone2 = value;
            } else if (key.equalsIgnoreCase("phonetype2")) {
                phone2Type = getPhoneType(value);
            } else if (key.equalsIgnoreCase("phonecountry2")) {
                phone2Country = value;
            } else if (key.equalsIgnoreCase("lat2")) {
                location2.setLatitude(Double.parseDouble(value));
                location2Set = true;
            } else if (key.equalsIgnoreCase("lon2")) {
                location2.setLongitude(Double.parseDouble(value));
                location2Set = true;

                // GPS position 1
            } else if (key.equalsIgnoreCase("mygpsloc")) {
                // Only Y (any case) counts. setMyGPS is applied after the loop, so it runs after
                // any lat or lon keys, and it marks the point as set even with no other fields.
                if (value.equalsIgnoreCase("Y")) {
                    mygps1 = true;
                }
            } else if (key.equalsIgnoreCase("timestamp")) {
                // The timestamp is whole seconds counted from the GPS epoch; see
                // getDeviceTimeInMs.
                position1.setTime(getDeviceTimeInMs(Integer.parseInt(value)));
            } else if (key.equalsIgnoreCase("altitude")) {
                position1.setAltitude(Integer.parseInt(value));
            } else if (key.equalsIgnoreCase("heading")) {
                position1.setHeading(Double.parseDouble(value));
            } else if (key.equalsIgnoreCase("speed")) {
                position1.setSpeed(Double.parseDouble(value));
            } else if (key.equalsIgnoreCase("huncangle")) {
                position1.setUncertaintyAngle(Double.parseDouble(value));
            } else if (key.equalsIgnoreCase("hunc")) {
                position1.setUncertaintyAxis(Double.parseDouble(value));
            } else if (key.equalsIgnoreCase("huncperp")) {
                position1.setUncertaintyPerp(Double.parseDouble(value));

                // GPS position 2
            } else if (key.equalsIgnoreCase("mygpsloc2")) {
                if (value.equalsIgnoreCase("Y")) {
                    mygps2 = true;
                }
            } else if (key.equalsIgnoreCase("timestamp2")) {
                position2.setTime(getDeviceTimeInMs(Integer.parseInt(value)));
            } else if (key.equalsIgnoreCase("altitude2")) {
                position2.setAltitude(Integer.parseInt(value));
            } else if (key.equalsIgnoreCase("heading2")) {
                position2.setHeading(Double.parseDouble(value));
            } else if (key.equalsIgnoreCase("speed2")) {
                position2.setSpeed(Double.parseDouble(value));
            } else if (key.equalsIgnoreCase("huncangle2")) {
                position2.setUncertaintyAngle(Double.parseDouble(value));
            } else if (key.equalsIgnoreCase("hunc2")) {
                position2.setUncertaintyAxis(Double.parseDouble(value));
            } else if (key.equalsIgnoreCase("huncperp2")) {
                position2.setUncertaintyPerp(Double.parseDouble(value));

                // other
            } else if (key.equalsIgnoreCase("searchcatcode")) {
                searchCatCode = value;
            } else if (key.equalsIgnoreCase("searchwhat")) {
                searchWhat = value;
            }

            else if (key.equalsIgnoreCase("navroutetype")) {
                // fastest 0, shortest 1, easiest 2; any other value leaves the stored route type
                // unchanged.
                int routeType = -1;
                if (value.equalsIgnoreCase("fastest")) {
                    routeType = 0;
                } else if (value.equalsIgnoreCase("shortest")) {
                    routeType = 1;
                } else if (value.equalsIgnoreCase("easiest")) {
                    routeType = 2;
                }
                if ((routeType != -1) && (settings != null)) {
                    settings.setRouteType(routeType);
                }
            } else if (key.equalsIgnoreCase("navavoid")) {
                // Letters are ORed into a mask: H=1, T=2, C=4, F=0x10. Example "HTCF" gives
                // 1|2|4|16 = 23. Unknown letters are skipped, so "X" gives 0 and clears every
                // avoid flag.
                int routeAvoid = 0;
                for (int j = 0; j < value.length(); j++) {
                    if (value.charAt(j) == 'C') {
                        routeAvoid = routeAvoid | 4;
                    } else if (value.charAt(j) == 'H') {
                        routeAvoid = routeAvoid | 1;
                    } else if (value.charAt(j) == 'T') {
                        routeAvoid = routeAvoid | 2;
                    } else if (value.charAt(j) == 'F') {
                        routeAvoid = routeAvoid | 0x10;
                    }
                }
                if (settings != null) {
                    settings.setAvoidFeatures(routeAvoid);
                }
            }

            else if (key.equalsIgnoreCase("navvehicletype")) {
                // Starts from the stored vehicle type so an unknown value keeps it; car 0, truck
                // 1, bicycle 2, pedestrian 3.
                int vehicleType = 0;
                if (settings != null) {
                    vehicleType = settings.getVehicleType();
                }

                if (value.equalsIgnoreCase("car")) {
                    vehicleType = 0;
                } else if (value.equalsIgnoreCase("truck")) {
                    vehicleType = 1;
                } else if (value.equalsIgnoreCase("bicycle")) {
                    vehicleType = 2;
                } else if (value.equalsIgnoreCase("pedestrian")) {
                    vehicleType = 3;
                }
                if (settings != null) {
                    settings.setVehicleType(vehicleType);
                }
            }

        }

        // Applied after all keys are read, so the order of mygpsloc and lat or lon in the URL does
        // not matter.
        if (mygps1) {
            location1.setMyGPS();
            location1Set = true;
        }
        if (mygps2) {
            location2.setMyGPS();
            location2Set = true;
        }
        if (phone1 != null) {
            // Exactly ten characters are split into a three-digit area code and the rest:
            // "5551234567" becomes "555" and "1234567". Any other length is kept whole with an
            // empty area code.
            boolean hasAreaCode = (phone1.length() == 10);
            place1.addPhoneNumber(new PhoneNumber(phone1Type, phone1Country,
                    (hasAreaCode) ? phone1.substring(0, 3) : "", (hasAreaCode) ? phone1
                            .substring(3) : phone1));
        }
        if (phone2 != null) {
            boolean hasAreaCode = (phone2.length() == 10);
            place2.addPhoneNumber(new PhoneNumber(phone2Type, phone2Country,
                    (hasAreaCode) ? phone2.substring(0, 3) : "", (hasAreaCode) ? phone2
                            .substring(3) : phone2));
        }
    }

    /**
     * Converts seconds since the GPS epoch to milliseconds since the Unix epoch, then adds the
     * zone's raw offset, which excludes daylight saving. Example: fTime 1000 gives 1,000,000 +
     * offset + 315964800000. The multiply uses a long literal, so it cannot overflow int.
     */
    private final long getDeviceTimeInMs(int fTime) {
        Calendar calen = Calendar.getInstance();

        TimeZone pdt = calen.getTimeZone();

        int timezoneOffset = pdt.getRawOffset();
        return (fTime * 1000l) + timezoneOffset + EPOCH_OFFSET;

    }

    /**
     * Matching is exact and case-sensitive, so "Mobile" and unknown kinds both give 0.
     */
    private final static int getPhoneType(String kind) {
        return (kind.equals("secondary")) ? 1
                : (kind.equals("national")) ? 2
                        : (kind.equals("mobile")) ? 3
                                : (kind.equals("fax")) ? 4
                                        : 0;
    }
    
    /**
     * True only when point 1 is set with both coordinates and, if point 2 is set, it has both too.
     * Point 2 set alone gives false. A (0,0) point passes, since only -999 counts as missing.
     */
    private boolean isCommandsParse(){
        if((location1Set) && (location2Set == false)){
            if(location1.getLatitude() != -999 &&
                    location1.getLongitude() != -999){
                return true;
            }
        }
        else if((location1Set) && (location2Set)){
            if(location1.getLatitude() != -999 &&
                    location1.getLongitude() != -999 &&
                    location2.getLatitude() != -999 &&
                    location2.getLongitude() != -999){
                return true;
            }
        }
        
        return false;
    }

    /**
     * Receives the single location chosen for one point, or a (0,0) location after an acknowledged
     * failure.
     */
    interface IGeocodeResultBack {
        void onGeocodeResult(Location loc);
    }

    /**
     * index is fixed when the callback is built, so the result goes to the point that was pending
     * at reply time even if placeIndex changes before the user picks from the list.
     */
    private IGeocodeResultBack createGeocodeCallback(final int index) {
        return new IGeocodeResultBack() {

            @Override
            public void onGeocodeResult(Location loc) {
                // The chosen location is copied into a fresh object and the place is pointed at
                // it. A chain listener then takes over; without one, processCommands runs unless
                // the result is (0,0). A null location shows an error dialog instead.
                if (loc != null) {
                    if (index == 0) {
                        location1 = loc.copy();
                        place1.setLocation(location1);
                    } else if (index == 1) {
                        location2 = loc.copy();
                        place2.setLocation(location2);
                    }

                    if (geocodeListener != null) {
                        geocodeListener.onGeocodeFinish();
                    } else if ((loc.getLatitude() != 0) || (loc.getLongitude() != 0)) {
                        processCommands();
                    }
                } else {
                    DialogActivityHelper.showErrorDialog(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST, null);
                }

            }
        };
    }
    
    /**
     * Posts the lookup and maps each status to a next step. Types 3 and 5 are treated as no result
     * (key -999), type 4 shows a progress dialog, and type 6 lets the cache manager store the
     * reply before the matches are read. Other types are ignored. placeIndex and the point's
     * freeform text are read when the reply arrives, not when it is posted.
     */
    private void doGeocode(GeocodeRequest gr){
        UiEngine
        .getInstance()
        .getSDKConnector()
        .postRequest(gr,
                new SdkRequestListener() {

                    @Override
                    public void requstStatusChanged(
                            int type, int code,
                            ISdkReply reply) {

                        switch (type) {
                        case 3:
                            Nimlog.i(this, "status_error");

                            if (placeIndex == 0) {
                                getGeocodeResult(
                                        -999, location1.getFreeform(),
                                        createGeocodeCallback(placeIndex));
                            } else if (placeIndex == 1) {
                                getGeocodeResult(
                                        -999, location2.getFreeform(),
                                        createGeocodeCallback(placeIndex));
                            }

                            break;
                        case 4:
                            DialogActivityHelper.showProgressDialog(context
                                    .getResources()
                                    .getString(
                                            R.string.IDS_FINDING_ADDRESS)
                                    + context
                                            .getString(R.string.IDS_ELLIPSIS),
                                    new DialogActivityHelper.IDialogAction() {
                                        
                                        @Override
                                        public void onYesClick() {
                                            
                                        }
                                        
                                        @Override
                                        public void onNoClick() {
                                            
                                        }
                                        
                                        // Cancelling the progress dialog posts a second
                                        // GeocodeRequest with request type 3 and no listener, then
                                        // brings the main view back.
                                        @Override
                                        public void onCancel() {
                                            GeocodeRequest req = new GeocodeRequest();
                                            req.setRequestType(3);
                                            UiEngine.getInstance().getSDKConnector()
                                            .postRequest(req, null);
                                            enableMainview();
                                        }
                                    });
                            break;

                        case 5:
                            Nimlog.i(this, "time_out");

                            if (placeIndex == 0) {
                                getGeocodeResult(
                                        -999, location1.getFreeform(),
                                        createGeocodeCallback(placeIndex));
                            } else if (placeIndex == 1) {
                                getGeocodeResult(
                                        -999, location2.getFreeform(),
                                        createGeocodeCallback(placeIndex));
                            }

                            break;
                        case 6:
                            // The reply is stored through the cache manager under command 8003;
                            // once it reports status 6, result[1] carries the cache key that
                            // getGeocodeResult reads.
                            UiEngine.getInstance().getCacheManager().handleReply(
                                    8003,
                                    new UiEngine.UiCallBack() {
                                        @Override
                                        public void onStatusChanged(int cmd, int status, Object[] result) {
                                            if (status == 6) {
                                                ISdkReply.KeyReply keyReply = (ISdkReply.KeyReply) result[1];
                                                int key = keyReply.getKey();
                                                if (placeIndex == 0) {
                                              
                                                    getGeocodeResult(key, location1.getFreeform(),
                                                            createGeocodeCallback(placeIndex));
                                                } else if (placeIndex == 1) {
                                                    getGeocodeResult(key, location2.getFreeform(),
                                                            createGeocodeCallback(placeIndex));
                                                }
                                            }
                                        }
                                    }, (ISdkReply.BaseSearchReply) reply);
                            break;
                        }
                    }
                });
    }
    
    /**
     * Fills in the missing country and sends the lookup. Location1 is handled first when it lacks
     * coordinates, then location2 if it was set. An empty code abandons the request and re-enables the main view.
     */
    public void setCountryCode(String code){
        // code must not be null, since equalsIgnoreCase is called on it. An empty code ends the
        // request and shows the main view.
        if(code.equalsIgnoreCase("")){
            enableMainview();
        }
        else{
            GeocodeRequest gr = new GeocodeRequest();
            // location1 takes the code only when its country is empty and it lacks a coordinate.
            // Otherwise location2 takes it when set with an empty country. Example: location1 has
            // coordinates and location2 has no country, so location2 gets the code with placeIndex
            // 1. When neither point fits, no request is posted.
            if(location1.getCountry().equalsIgnoreCase("") &&
                    (location1.getLatitude() == -999 || location1.getLongitude() == -999)){
                location1.setCountry(code);
                placeIndex = 0;
                gr.setLocation(location1);
            }
            else if(location2Set){
                if(location2.getCountry().equalsIgnoreCase("")){
                    location2.setCountry(code);
                    placeIndex = 1;
                    gr.setLocation(location2);
                }
                else{
                    return;
                }
            }
            else{
                return;
            }
            doGeocode(gr);
            
        }
    }
    
    /**
     * REORDER_TO_FRONT brings an existing main screen forward instead of creating a new one. The
     * start goes through the application context, so NEW_TASK is needed, and the
     * app2pp_enable_mainview extra tells the screen to accept input again.
     */
    private void enableMainview(){
        Intent i = new Intent(context,MainViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("app2pp_enable_mainview", true);
        UiEngine.getInstance(context).getAppContenxt().startActivity(i);
    }
    
    /**
     * index is the position in the cached geocode results that the picker displayed.
     */
    public interface IGeocodeChoose {
        void onGeocodeResultFinish(int index);
    }
    
    /**
     * Used only by the two-point chain in handleCommand; called each time one point has its
     * coordinates.
     */
    interface IGeocodeLocation {
        void onGeocodeFinish();
    }
}
