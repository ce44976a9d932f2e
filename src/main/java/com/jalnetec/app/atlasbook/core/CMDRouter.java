/*
 * Dispatches integer command codes from the UiEngine to the controller that carries them out,
 * picking a handler first by numeric range in routeCMD and then by exact code inside that handler.
 * Each handler fetches its controller from the shared UiEngine on every call and passes on the
 * command code, the untyped argument array and the callback, so the controller can report back.
 * Code -1 skips the controllers: it posts an SDK request straight to SDKService and reports back
 * only one status. A code that matches no range, or an unlisted code inside a range, calls no
 * controller.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.service.SDKService;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.preference.AdvancedPreferenceScreen;
import com.jalnetec.app.util.log.Nimlog;

/**
 * CMDRouter is responsible to route business CMDs and fire to controllers.
 * 
 */
public class CMDRouter {
    /**
     * Engine that owns the controllers; it is only read here, so the router keeps no state of its
     * own between commands.
     */
    private UiEngine engine;

    /**
     * Package-private, so only classes in this package, such as UiEngine, can create a router.
     */
    CMDRouter(UiEngine engine) {
        this.engine = engine;
    }

    /**
     * Ranges are tested in order and none overlap, so each code reaches at most one handler; for
     * example 8004 fails the 0-999 and 7000-7999 tests and goes to HandleSearchCMD. Codes in
     * 1000-3999 and 6000-6999 match a range but are dropped, and codes in no range, such as 5000
     * or 10021, are ignored without a log entry.
     */
    void routeCMD(final int cmd, Object[] args, final UiEngine.UiCallBack callback) {
        if ((cmd >= 0) && (cmd <= 999)) {
            HandleMapCMD(cmd, args, callback);
        } else if ((cmd >= 7000) && (cmd <= 7999)) {
            HandleNavCMD(cmd, args, callback);
        } else if ((cmd >= 8000) && (cmd <= 8999)) {
            HandleSearchCMD(cmd, args, callback);
        } else if ((cmd >= 1000) && (cmd <= 1999)) {
            // no handler for this range
        } else if ((cmd >= 2000) && (cmd <= 2999)) {
            // no handler for this range
        } else if ((cmd >= 3000) && (cmd <= 3999)) {
            // no handler for this range
        } else if ((cmd >= 4000) && (cmd <= 4999)) {
            // The 4000-4999 range goes to the main view handler, which passes the callback for
            // some of its codes only.
            HandleMainViewCMD(cmd, args, callback);
        } else if ((cmd >= 6000) && (cmd <= 6999)) {
            // no handler for this range
        } else if ((cmd >= 10000) && (cmd <= 10020)) {
            HandlePlaceMessageCMD(cmd, args, callback);
        } else if ((cmd >= 20021) && (cmd <= 20030)) {
            HandleSyncPlaceMessageCMD(cmd, args, callback);
        } else if ((cmd >= 30031) && (cmd <= 30040)) {
            HanldStartupApp(cmd, args, callback);
        } else if (cmd == -1) {
            handleServiceControl(cmd, args, callback);
        } else if ((cmd >= 50031) && (cmd <= 50040)) {
            HandlePrivacyCMD(cmd, args, callback);
        }
    }

    /**
     * Expects args[0] to be an ISdkRequest; an empty array or another type throws before anything
     * is posted.
     */
    private void handleServiceControl(final int cmd, Object[] args, final UiEngine.UiCallBack callback) {
        ISdkRequest request = (ISdkRequest) args[0];
        // The listener runs whenever SDKService reports a status change for this request.
        SDKService.postRequest(request, new SdkRequestListener() {
            @Override
            public void requstStatusChanged(int status, int info, ISdkReply reply) {
                // Only status 1 is forwarded, with the original cmd and a null payload; the info
                // and reply values are discarded, and any other status produces no callback.
                if (status == 1) {
                    callback.onStatusChanged(cmd, status, null);
                }
            }
        });

    }

    /**
     * Only 30031 is handled; the other codes in 30031-30040 reach this switch and do nothing,
     * without the log entry the other handlers write.
     */
    private void HanldStartupApp(int cmd, Object[] args, UiEngine.UiCallBack callback) {
        switch (cmd) {
        case 30031:
            engine.getStartupController().doStart(cmd, args, callback);
            break;
        }
    }

    /**
     * Codes 20021-20025 go to the sync controller; 20026-20030 are routed here by range but only
     * logged as unhandled.
     */
    private void HandleSyncPlaceMessageCMD(int cmd, Object[] args, UiEngine.UiCallBack callback) {
        switch (cmd) {
        case 20021:
            engine.getSyncMsgController().addNewPlaceMsg(cmd, args, callback);
            break;
        case 20022:
            engine.getSyncMsgController().syncPlaceInbox(cmd, args, callback);
            break;
        case 20023:
            engine.getSyncMsgController().syncPlaceInboxCancel(cmd, args, callback);
            break;
        case 20024:
            engine.getSyncMsgController().syncFavouriteAndRecent(cmd, args, callback);
            break;
        case 20025:
            engine.getSyncMsgController().cancelsyncFavouriteAndRecent(cmd, args, callback);
            break;
        default:
            Nimlog.e(this, "Unhandled CMD");
        }
    }

    /**
     * Codes 10000-10015 other than 10011 reach the message controller; 10011 and 10016-10020 are
     * logged as unhandled.
     */
    private void HandlePlaceMessageCMD(int cmd, Object[] args, UiEngine.UiCallBack callback) {
        switch (cmd) {
        case 10000:
            engine.getMessageController().sendPlaceMsg(cmd, args, callback);
            break;
        case 10001:
            engine.getMessageController().sendCurrentLocationPlaceMsg(cmd, args, callback);
            break;
        case 10002:
            engine.getMessageController().getTotalReceiveMsgCount(cmd, args, callback);
            break;
        case 10003:
            engine.getMessageController().clearInbox(cmd, args, callback);
            break;
        case 10004:
            engine.getMessageController().clearSentbox(cmd, args, callback);
            break;
        case 10005:
            engine.getMessageController().getUnreadMsgCount(cmd, args, callback);
            break;
        case 10006:
            engine.getMessageController().getSendMsgCount(cmd, args, callback);
            break;
        case 10007:
            engine.getMessageController().getInboxPlaceMsg(cmd, args, callback);
            break;
        case 10008:
            engine.getMessageController().getSentPlaceMsg(cmd, args, callback);
            break;
        case 10009:
            engine.getMessageController().openMsgDetailActivity(cmd, args, callback);
            break;
        case 10010:
            engine.getMessageController().DeletePlaceMessage(cmd, args, callback);
            break;
        case 10012:
            engine.getMessageController().showMessagePOIOnMap(cmd, args, callback);
            break;
        case 10013:
            engine.getMessageController().handleCancelRequest(cmd, args, callback);
            break;
        case 10014:
            engine.getMessageController().OpenMessageBox(cmd, args, callback);
            break;
        case 10015:
            engine.getMessageController().clearAllMsg(cmd, args, callback);
            break;
        default:
            Nimlog.e(this, "Unhandled CMD");
        }
    }

    /**
     * Several codes here break the cmd/args/callback pattern: 4013, 4016 and 4021 pass nothing,
     * 4014 passes only the callback, and 4019, 4020 and 4022 cast args[0] to a specific Activity
     * type, so the caller must put that exact type in the first slot or a ClassCastException
     * follows. Codes such as 4000, 4004-4012, 4017 and 4018 are logged as unhandled.
     */
    private void HandleMainViewCMD(int cmd, Object[] args, UiEngine.UiCallBack callback) {
        switch (cmd) {
        case 4001:
            engine.getMainviewController().doStart(cmd, callback);
            break;
        case 4002:
            engine.getMainviewController().doCancel(cmd, callback);
            break;
        case 4003:
            engine.getMainviewController().doExitWholeApp(cmd, args, callback);
            break;
        case 4013:
            engine.getMainviewController().unregisterObserver();
            break;
        case 4014:
            engine.getMainviewController().registerObserver(callback);
            break;
        case 4015:
            engine.getMainviewController().showDetail(cmd, args, callback);
            break;
        case 4016:
            engine.getMainviewController().newSearch();
            break;
        case 4019:
            engine.getMainviewController().showMapActivity((Activity) args[0]);
            break;
        case 4020:
            engine.getMainviewController().startOTArequest((MainViewActivity) args[0]);
            break;
        case 4021:
            engine.getMainviewController().cancelOTArequest();
            break;
        case 4022:
            engine.getMainviewController().startEularequest((AdvancedPreferenceScreen) args[0]);
            break;
        default:
            Nimlog.e(this, "Unhandled CMD");
        }
    }

    /**
     * Cases are not in numeric order, but each label is distinct, so the order has no effect;
     * 7002, 7004, 7008, 7009 and 7017-7999 are logged as unhandled, and 7011 passes no arguments.
     */
    private void HandleNavCMD(int cmd, Object[] args, UiEngine.UiCallBack callback) {
        switch (cmd) {
        case 7000:
            engine.getNavigationController().queryForNavigationSummary(cmd, args, callback);
            break;
        case 7001:
            engine.getNavigationController().beginNavigation(cmd, args, callback);
            break;
        case 7003:
            engine.getNavigationController().resumeNavigation(cmd, args, callback);
            break;
        case 7010:
            engine.getNavigationController().startTracking(cmd, args, callback);
            break;
        case 7011:
            engine.getNavigationController().stopGPSListening();
            break;
        case 7007:
            engine.getNavigationController().cancelSummaryRequest(cmd, args, callback);
            break;
        case 7005:
            engine.getNavigationController().cancelBeginNav(cmd, args, callback);
            break;
        case 7006:
            engine.getNavigationController().doDetour(cmd, args, callback);
            break;
        case 7015:
            engine.getNavigationController().stopAndClear(cmd, args, callback);
            break;
        case 7012:
            engine.getNavigationController().playAnnounce(cmd, args, callback);
            break;
        case 7013:
            engine.getNavigationController().cancelDetour(cmd, args, callback);
            break;
        case 7014:
            engine.getNavigationController().startDetour(cmd, args, callback);
            break;
        case 7016:
            engine.getNavigationController().triggerRecalculate(cmd, args, callback);
            break;
        default:
            Nimlog.e(this, "Unhandled CMD");
        }

    }

    /**
     * Uses an if-chain instead of a switch: codes in 0-999 other than 101 and 103-109 call nothing
     * and are not logged. Codes 107-109 pass only the code and the callback.
     */
    private void HandleMapCMD(int cmd, Object[] args, UiEngine.UiCallBack callback) {
        if (cmd == 101) {
            engine.getMapController().requestMap(cmd, args, callback);
        } else if (cmd == 103) {
            engine.getMapController().requestShowPOI(cmd, args, callback);
        } else if (cmd == 104) {
            engine.getMapController().cancelMapRequest(cmd, args, callback);
        } else if (cmd == 105) {
            engine.getMapController().getCurrentLocationMap(cmd, args, callback);
        } else if (cmd == 106) {
            engine.getMapController().getConstantLocation(cmd, args, callback);
        } else if (cmd == 107) {
            engine.getMapController().stopConstantGPSListener(cmd, callback);
        } else if (cmd == 108) {
            engine.getMapController().getCurrentAddressLocation(cmd, callback);
        } else if (cmd == 109) {
            engine.getMapController().cancelCurrentAddressLocation(cmd, callback);
        }

    }

    /**
     * Most codes go to the search controller, but 8001 and 8037 go to the controller returned by
     * getRevGeoController. Codes in the range with no case, such as 8007, 8008, 8026 and 8030, are
     * logged as unhandled.
     */
    private void HandleSearchCMD(int cmd, Object[] args, UiEngine.UiCallBack callback) {
        switch (cmd) {
        case 8003:
            engine.getSearchController().handleGeocode(cmd, args, callback);
            break;
        case 8004:
            engine.getSearchController().handleLocalSearch(cmd, args, callback);
            break;
        case 8002:
            engine.getSearchController().handleFuelSearch(cmd, args, callback);
            break;
        case 8005:
            engine.getSearchController().handleWeatherSearch(cmd, args, callback);
            break;
        case 8006:
            engine.getSearchController().handleEventSearch(cmd, args, callback);
            break;
        case 8001:
            engine.getRevGeoController().requestRevGeocode(cmd, args, callback);
            break;
        case 8009:
            engine.getSearchController().handleOpenDetailView(cmd, args, callback);
            break;
        case 8010:
            engine.getSearchController().readDataCache(cmd, args, callback);
            break;
        case 8011:
            engine.getSearchController().handleOpenBusinessList(cmd, args, callback);
            break;
        case 8012:
            engine.getSearchController().handleSearchNext(cmd, args, callback);
            break;
        case 8013:
            engine.getSearchController().handleSearchPrev(cmd, args, callback);
            break;
        case 8014:
            engine.getSearchController().handleOpenGasList(cmd, args, callback);
            break;
        case 8015:
            engine.getSearchController().handleFuelNext(cmd, args, callback);
            break;
        case 8016:
            engine.getSearchController().handleFuelPrev(cmd, args, callback);
            break;
        case 8017:
            engine.getSearchController().handleOpenMovieList(cmd, args, callback);
            break;
        case 8018:
            engine.getSearchController().handleMovieNext(cmd, args, callback);
            break;
        case 8019:
            engine.getSearchController().handleMoviePrev(cmd, args, callback);
            break;
        case 8020:
            engine.getSearchController().handleOpenTheaterList(cmd, args, callback);
            break;
        case 8021:
            engine.getSearchController().handleEventNext(cmd, args, callback);
            break;
        case 8022:
            engine.getSearchController().handleEventPrev(cmd, args, callback);
            break;
        case 8023:
            engine.getSearchController().handleOpenEventList(cmd, args, callback);
            break;
        case 8024:
            engine.getSearchController().handleCancelRequest(cmd, args, callback);
            break;
        case 8025:
            engine.getSearchController().handleOpenAddressList(cmd, args, callback);
            break;
        case 8027:
            engine.getSearchController().handleOpenDetailViewFromMap(cmd, args, callback);
            break;
        case 8028:
            engine.getSearchController().handleAddressSearchNext(cmd, args, callback);
            break;
        case 8029:
            engine.getSearchController().handleAddressSearchPrev(cmd, args, callback);
            break;
        case 8031:
            engine.getSearchController().openWeatherResult(cmd, args, callback);
            break;
        case 8032:
            engine.getSearchController().handleTheaterSearch(cmd, args, callback);
            break;
        case 8033:
            engine.getSearchController().handleTheaterNext(cmd, args, callback);
            break;
        case 8034:
            engine.getSearchController().handleTheaterPrev(cmd, args, callback);
            break;
        case 8035:
            engine.getSearchController().handleMovieSearch(cmd, args, callback);
            break;
        case 8036:
            engine.getSearchController().handleGetLanLat(cmd, args, callback);
            break;
        case 8037:
            engine.getRevGeoController().cancelRevGeoRequest(cmd, args, callback);
            break;
        case 8038:
            engine.getSearchController().openWeatherResultByKey(cmd, args, callback);
            break;
        default:
            Nimlog.e(this, "Unhandled CMD");
        }
    }

    /**
     * Only 50031 has a case; 50032-50040 are routed here by range and logged as unhandled.
     */
    private void HandlePrivacyCMD(int cmd, Object[] args, UiEngine.UiCallBack callback) {
        switch (cmd) {
        case 50031:
            engine.getPrivacyController().handlePrivacySetting(cmd, args, callback);
            break;
        default:
            Nimlog.e(this, "Unhandled CMD");
        }

    }

}
