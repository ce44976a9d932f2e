package testsupport;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric keeps one class loader for many tests, so the app's process-wide state (singletons
 * holding the last test's context, queued requests, one-shot flags) would carry over. Each host
 * starts as a freshly started process would: these fields get their initial values back.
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
		"com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper#INSTANCE",
		"com.jalnetec.app.atlasbook.preference.SpinnerGroupFactory#instance",
		"com.jalnetec.app.atlasbook.commonui.DialogActivityHelper#actionListener",
		"com.jalnetec.app.atlasbook.commonui.DialogActivityHelper#activity",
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

	static void reset() {
		AppHost.stopServices();
		for (String name : FIELDS) {
			try {
				Field f = Class.forName(name.substring(0, name.indexOf('#'))).getDeclaredField(name.substring(name.indexOf('#') + 1));
				f.setAccessible(true);
				if (f.getType() == boolean.class)
					f.setBoolean(null, false);
				else if (Collection.class.isAssignableFrom(f.getType()))
					((Collection<?>) f.get(null)).clear();
				else if (Map.class.isAssignableFrom(f.getType()))
					((Map<?, ?>) f.get(null)).clear();
				else
					f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(name, e);
			}
		}
	}
}
