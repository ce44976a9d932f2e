package testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

import com.jalnetec.app.atlasbook.core.UiEngine;

/**
 * Robolectric keeps one class loader for many tests, so the app's process-wide state (singletons
 * holding the last test's context, queued requests, one-shot flags, the trip's status) would
 * carry over. Each host starts as a freshly started process would: these fields get their
 * initial values back (values as first seen, collections emptied, other objects dropped).
 */
final class StaticState {
	private static final String[] FIELDS = {
		"com.jalnetec.app.atlasbook.core.UiEngine#Instance",
		"com.jalnetec.app.atlasbook.core.PreferenceEngine#instance",
		"com.jalnetec.app.atlasbook.core.StartupController#NEED_LICENSE_QUERY",
		"com.jalnetec.app.atlasbook.core.service.SDKService#requestArray",
		"com.jalnetec.app.atlasbook.core.service.SDKService#listenerArray",
		"com.jalnetec.app.atlasbook.preference.PrivacySettingActivity#hasRequestedPrivacySetting",
		"com.jalnetec.app.atlasbook.preference.PrivacySettingActivity#listener",
		"com.jalnetec.app.atlasbook.preference.PrivacySettingActivity#store_MainViewActivity_activity",
		"com.jalnetec.app.atlasbook.preference.PrivacySettingActivity#store_AdvancedPreferenceScreen_activity",
		"com.jalnetec.app.atlasbook.preference.PrivacySettingActivity#store_AppPreferences_activity",
		"com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper#INSTANCE",
		"com.jalnetec.app.atlasbook.preference.SpinnerGroupFactory#instance",
		"com.jalnetec.app.atlasbook.commonui.DialogActivityHelper#actionListener",
		"com.jalnetec.app.atlasbook.commonui.DialogActivityHelper#activity",
		"com.jalnetec.app.atlasbook.commonui.LocWizardActivity#mSelectListener",
		"com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn#CURRENT_NAV_STATUS",
		"com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn#mNavStartResult",
		"com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn#mNavDestinationResult",
		"com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn#mSearchResult",
		"com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn#mMessageResult",
		"com.jalnetec.app.atlasbook.search.FindAddressView#mSelectedPlace",
		"com.jalnetec.app.atlasbook.core.SearchController#mLastUsedLantitude",
		"com.jalnetec.app.atlasbook.core.SearchController#mLastUsedLongitude",
		"com.jalnetec.app.atlasbook.core.NavigationController#mOutStateKey",
		"com.jalnetec.app.atlasbook.navigation.NavStateObserver#mTripStatus",
		"com.jalnetec.app.atlasbook.navigation.NavStateObserver#mTripErrorStatus",
		"com.jalnetec.app.atlasbook.navigation.NavStateObserver#mTripRetryStatus",
		"com.jalnetec.app.atlasbook.navigation.NavStateObserver#mRetryTimes",
		"com.jalnetec.app.atlasbook.navigation.NavStateObserver#mCountDown",
		"com.jalnetec.app.atlasbook.navigation.NavigationMainActivity#isFromApp2App",
		"com.jalnetec.app.atlasbook.navigation.NavigationMainActivity#mExitTo",
		"com.jalnetec.app.atlasbook.navigation.NavigatorView#mNavigatorLeaveView",
		"com.jalnetec.app.atlasbook.navigation.TripUtils#mGi",
		"com.jalnetec.app.atlasbook.navigation.TripUtils#mTurnImgs",
		"com.jalnetec.app.atlasbook.preference.AppPreferences#num",
		"com.jalnetec.app.util.Utilities#mToast",
		"com.jalnetec.ui.map.android.PlacemarkLayer#isFreshGps",
		"com.jalnetec.pal.android.PALImpl#Instance",
		"com.jalnetec.pal.android.gps.GpsFactory#instance",
		"com.jalnetec.pal.android.store.SqliteStoreFactory#instance",
		"com.jalnetec.nb.NBContext#nbContext",
		"com.jalnetec.nb.internal.NBInternal#nbInternalInstance",
		"com.jalnetec.nb.internal.dispatch.Dispatcher#instance",
		"com.jalnetec.nb.sms.internal.SMSHandlerImpl#smsHandlerInstance",
		"com.jalnetec.nb.navigation.VoiceFileHandler#handler",
		"com.jalnetec.nb.internal.NimStore#storeFactory",
		"com.jalnetec.nb.internal.NimStore#initialized",
		"com.jalnetec.ab.fileset.internal.FilesetHandlerImpl#filesets",
		"com.jalnetec.app.atlasbook.StartupScreen#msg_billingCost",
	};

	/** Each field's value when first seen (before any host ran the app). */
	private static final Map<Field, Object> initial = new HashMap<Field, Object>();

	static void reset() {
		AppHost.stopServices();
		// The last process's GPS time-outs (java.util.Timer threads) end with it, not 60 s later
		// in the next one.
		Object ui = ReflectionHelpers.getStaticField(UiEngine.class, "Instance");
		Object gps = ui == null ? null : ReflectionHelpers.getField(ui, "mGPSEngine");
		if (gps != null)
			for (String requests : new String[] { "gpsListenerOnceArray", "gpsListenerAllwaysArray" })
				for (Object request : new ArrayList<Object>(ReflectionHelpers.<List<?>> getField(gps, requests)))
					ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(request, "mInternalObserver"), "Stop");
		for (String name : FIELDS) {
			try {
				Field f = Class.forName(name.substring(0, name.indexOf('#'))).getDeclaredField(name.substring(name.indexOf('#') + 1));
				f.setAccessible(true);
				if (!initial.containsKey(f))
					initial.put(f, f.get(null));
				Object now = f.get(null);
				if (now instanceof Collection && initial.get(f) != null)
					((Collection<?>) now).clear();
				else if (now instanceof Map && initial.get(f) != null)
					((Map<?, ?>) now).clear();
				else if (f.getType().isPrimitive() || f.getType() == String.class)
					f.set(null, initial.get(f));
				else if (!Modifier.isFinal(f.getModifiers()))
					f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(name, e);
			}
		}
	}
}
