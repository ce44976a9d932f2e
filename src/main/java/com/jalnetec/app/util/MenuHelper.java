/*
 * Static actions behind shared menu entries: going home or exiting, saving or sharing a place,
 * starting navigation, opening the map, searching nearby and showing weather. Place-based actions
 * first store the place and a display layout in the LocWizardResultHelper instance for a byte key,
 * then start the target activity, so that state is in place when the activity opens. Home and exit
 * first offer the request to the navigation controller and relaunch MainViewActivity only when
 * handleExit returns false. The map and weather actions also add the place to the recent-search
 * table through savePlaceToRecent.
 */
package com.jalnetec.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.search.FavoriteDetailActivity;
import com.jalnetec.app.atlasbook.search.FindMainView;
import com.jalnetec.app.atlasbook.share.PlaceMsgNewActivity;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.alvedor.ADR6300.R;

public class MenuHelper {
    /**
     * Home passes byte 1 and exit passes byte 2 to handleExit. A true result means the controller
     * handled the request and nothing more happens here.
     */
    public static void homeMenuPressed(Context ctx) {
        if (!UiEngine.getInstance(ctx).getNavigationController().handleExit(ctx, (byte) 1)) {
            backToHome(ctx);
        }
    }

    public static void backToHome(Context ctx) {
        Intent main = new Intent(ctx, MainViewActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainViewActivity in the task
        // are closed, so the user returns to that instance instead of a new copy stacked on top.
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(main);
    }

    public static void exitMenuPressed(Context ctx) {
        if (!UiEngine.getInstance(ctx).getNavigationController().handleExit(ctx, (byte) 2)) {
            exitApp(ctx);
        }
    }

    public static void exitApp(Context ctx) {
        Intent main = new Intent(ctx, MainViewActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This is the same relaunch as backToHome, plus the SHUTDOWN_APP extra for
        // MainViewActivity to read.
        main.putExtra("SHUTDOWN_APP", true);
        ctx.startActivity(main);
    }

    /**
     * Does nothing for a null place. Helper key 1 receives selected position 1, the nearme icon
     * with the address text, and the place before FavoriteDetailActivity starts.
     */
    public static void addToFavorite(Activity ctx, Place place, String address) {

        if (place != null) {
            LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(ctx, (byte) 1);
            mHelper.storeSelectedPos(1).storeLayout(R.drawable.nearme_icon, address).storePlace(place);
            Intent intent = new Intent(ctx, FavoriteDetailActivity.class);
            // An existing FavoritePlace opens in edit mode with its store id and phone number; any
            // other Place opens with edit set to false.
            if (place instanceof FavoritePlace) {
                intent.putExtra("favorite_place_store_id", ((FavoritePlace) place).getStoreID());
                intent.putExtra("favorite_place_edit", true);
                intent.putExtra("favorite_place_phonenumber", ((FavoritePlace) place).getPhoneNumber());
            } else {
                intent.putExtra("favorite_place_edit", false);
            }
            ctx.startActivity(intent);
        }

    }

    /**
     * The address text comes from Utilities.parseFormattedAddress before delegating, so that call
     * runs even when place is null.
     */
    public static void addToFavorite(Activity ctx, Place place) {
        addToFavorite(ctx, place, Utilities.parseFormattedAddress(place));
    }

    public static void sharePlace(Activity ctx, Place place) {
        if (place != null) {
            LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(ctx, (byte) 2);
            // Uses helper key 2, while the favorite and nearby paths use key 1. The layout text
            // includes the place name.
            mHelper.storeLayout(R.drawable.address_icon, Utilities.parseFormattedAddressWithPlacename(place)).storePlace(place).storeSelectedPos(1);

            Intent intent = new Intent(ctx, PlaceMsgNewActivity.class);
            intent.putExtra("clean_wizard", false);
            ctx.startActivity(intent);
        }
    }

    public static void openNavigation(Activity context, Place place) {
        Utilities.go(context, place);
    }

    public static void openMap(Activity ctx, Intent go2MapIntent, Place p) {
        // The callback body is empty, so the status reported for command 103 is not used.
        UiEngine.getInstance().handleUiCmd(103, new Object[] { go2MapIntent }, new UiEngine.UiCallBack() {
            public void onStatusChanged(int status, int userData, Object[] arrayObjectData) {
            }
        });
        // A null place skips only the recent-list entry; the map command has already been sent.
        if (p != null)
            MenuHelper.savePlaceToRecent(p);
    }

    public static void openMap(Intent go2MapIntent, Location l) {
        UiEngine.getInstance().handleUiCmd(103, new Object[] { go2MapIntent }, new UiEngine.UiCallBack() {
            public void onStatusChanged(int status, int userData, Object[] arrayObjectData) {
            }
        });
        if (l != null) {
            // A bare Location is wrapped in a new Place holding a copy of it, so it can go through
            // savePlaceToRecent.
            Place p = new Place();
            p.setLocation(l.copy());
            MenuHelper.savePlaceToRecent(p);
        }
    }

    public static void searchNearby(Activity ctx, Place place) {
        // The label defaults to the formatted address with the place name, computed before the
        // null check in the overload.
        searchNearby(ctx, place, Utilities.parseFormattedAddressWithPlacename(place));
    }

    public static void searchNearby(Activity context, Place place, String objName) {
        if (place != null) {
            Intent intent = new Intent();
            intent.setClass(context, FindMainView.class);
            intent.putExtra("FROM_NEARBY", true);
            // This path stores selected position -6, where favorites and sharing store 1.
            LocWizardResultHelper.getInstance(context, (byte) 1).storeLayout(R.drawable.address_icon, objName).storeSelectedPos(-6).storePlace(place);
            context.startActivity(intent);
        }
    }

    public static void showWeather(Activity context, Place place) {
        if (place != null) {
            // place.getLocation() is read without a check, so the place must carry a location.
            UiEngine.getInstance(context).handleUiCmd(8031, new Object[] { place.getLocation().getLatitude(), place.getLocation().getLongitude(), Integer.valueOf(2) }, null);
            MenuHelper.savePlaceToRecent(place);
        }
    }

    public static void savePlaceToRecent(Place p) {
        // A place at exactly 0,0 is skipped as having no position. A place with only one zero
        // coordinate is still saved. The location must be non-null.
        if (p != null && (p.getLocation().getLatitude() != 0 || p.getLocation().getLongitude() != 0)) {
            Place tmp = new Place();
            // The insert receives a new Place filled by copy(p), not the caller's object.
            tmp.copy(p);
            try {
                UiEngine.getInstance().getDBEngine().getRecentSearchMgr().insert(tmp);
            } catch (NimAppException nae) {
                Nimlog.e(MenuHelper.class, "Exception happend when insert place to DB");
            }
        }
    }
}
