/*
 * Process-wide singleton that creates each engine and controller lazily on the first call to its
 * getter. Members held strongly live as long as the singleton. Those held through SoftReference
 * are rebuilt as new instances once the garbage collector clears them, so state kept on such a
 * controller can vanish between calls. getInstance(Context) must succeed once before the
 * no-argument getInstance works, and handleUiCmd forwards commands to the CMDRouter built in the
 * constructor.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.SoftReference;

public class UiEngine {

	private static UiEngine Instance = null;
	/**
	 * Passed to engines when they are built and may later be swapped for an Activity by
	 * getInstance.
	 */
	private Context context;

	private DeviceMonitorEngine mDeviceMonitorEngine;
	private DBEngine mDBEngine;
	private CacheManager mCacheManager;
	private ResourceEngine mResourceEngine;
	private GPSEngine mGPSEngine;
	private ConfigEngine mConfigEngine;
	private SDKConnector mSDKConnector;
	private AppInvocationController mAppInvocationController;

	/**
	 * Each soft reference is replaced with a fresh instance when it is unset or has been cleared.
	 */
	private SoftReference<MapController> mMapController;
	private SoftReference<ContentEngine> mContentEngine;
	private SoftReference<SearchController> mSearchController;
	private SoftReference<PrivacyController> mPrivacyController;
	private SoftReference<PlaceMessageController> mMessageController;
	private SoftReference<NavigationController> mNavigationController;
	private SoftReference<SyncMessageController> mSyncMsgController;
	private MainviewController mMainviewController;
	private SoftReference<StartupController> mStartupController;
	private SoftReference<ReverseGeocodeController> mRevGeoController;
	private SoftReference<FilesetController> mFilesetController;

	private CMDRouter mCmdRouter;

	private UiEngine(Context context) {
		this.context = context;
		mCmdRouter = new CMDRouter(this);
	}

	public Context getAppContenxt() {
		return this.context;
	}

	/**
	 * Engines already built keep the context they were given; only members created afterwards see
	 * the new one.
	 */
	public void setAppContenxt(Context context) {
		this.context = context;
	}

	public CacheManager getCacheManager() {
		if (mCacheManager == null) {
			mCacheManager = new CacheManager();
		}
		return mCacheManager;
	}

	public DeviceMonitorEngine getDeviceMonitorEngine() {
		if (mDeviceMonitorEngine == null) {
			mDeviceMonitorEngine = new DeviceMonitorEngine(context);
		}
		return mDeviceMonitorEngine;
	}

	/**
	 * Callers such as ResourceEngine call this getter repeatedly, so they may receive a different
	 * ContentEngine after a collection.
	 */
	ContentEngine getContentEngine() {
		if (mContentEngine == null || mContentEngine.get() == null) {
			mContentEngine = new SoftReference<ContentEngine>(
					new ContentEngine(context));
		}
		return mContentEngine.get();
	}

	public DBEngine getDBEngine() {
		if (mDBEngine == null) {
			mDBEngine = new DBEngine(context);
		}
		return mDBEngine;
	}

	public ResourceEngine getResourceEngine() {
		if (mResourceEngine == null) {
			mResourceEngine = new ResourceEngine(context);
		}
		return mResourceEngine;
	}

	GPSEngine getGPSEngine() {
		if (mGPSEngine == null) {
			mGPSEngine = new GPSEngine(context);
		}
		return mGPSEngine;
	}

	public ConfigEngine getConfigEngine() {
		if (mConfigEngine == null) {
			mConfigEngine = new ConfigEngine(context);
		}
		return mConfigEngine;
	}

	SearchController getSearchController() {
		if (mSearchController == null || mSearchController.get() == null) {
			mSearchController = new SoftReference<SearchController>(
					new SearchController(this));
		}
		return mSearchController.get();
	}

	PrivacyController getPrivacyController() {
		if (mPrivacyController == null || mPrivacyController.get() == null) {
			mPrivacyController = new SoftReference<PrivacyController>(
					new PrivacyController(this));
		}
		return mPrivacyController.get();
	}

	/**
	 * Held strongly, unlike the other controllers, so the same instance persists for the
	 * singleton's lifetime.
	 */
	MainviewController getMainviewController() {

		if (mMainviewController == null) {
			mMainviewController = new MainviewController(this);
		}
		return mMainviewController;
	}

	StartupController getStartupController() {

		if (mStartupController == null || mStartupController.get() == null) {
			mStartupController = new SoftReference<StartupController>(
					new StartupController(this));
		}
		return mStartupController.get();
	}

	/**
	 * Built with the application context, so starting and stopping the service does not depend on
	 * whichever Activity is stored.
	 */
	SDKConnector getSDKConnector() {
		if (mSDKConnector == null) {
			mSDKConnector = new SDKConnector(context.getApplicationContext());
		}
		return mSDKConnector;
	}

	public MapController getMapController() {
		if (mMapController == null || mMapController.get() == null) {
			mMapController = new SoftReference<MapController>(new MapController(
					this));
		}
		return mMapController.get();
	}

	ReverseGeocodeController getRevGeoController() {

		if (mRevGeoController == null || mRevGeoController.get() == null) {
			mRevGeoController = new SoftReference<ReverseGeocodeController>(
					new ReverseGeocodeController(this));
		}
		return mRevGeoController.get();
	}

	PlaceMessageController getMessageController() {
		if (mMessageController == null || mMessageController.get() == null) {
			mMessageController = new SoftReference<PlaceMessageController>(
					new PlaceMessageController(this));
		}
		return mMessageController.get();
	}

	SyncMessageController getSyncMsgController() {
		if (mSyncMsgController == null || mSyncMsgController.get() == null) {
			mSyncMsgController = new SoftReference<SyncMessageController>(
					new SyncMessageController(this));
		}
		return mSyncMsgController.get();
	}

	public NavigationController getNavigationController() {
		if (mNavigationController == null || mNavigationController.get() == null) {
			mNavigationController = new SoftReference<NavigationController>(
					new NavigationController(this));
		}
		return mNavigationController.get();
	}

	public FilesetController getFilesetController() {
		if (mFilesetController == null || mFilesetController.get() == null) {
			mFilesetController = new SoftReference<FilesetController>(
					new FilesetController(this.context));
		}
		return mFilesetController.get();
	}

	/**
	 * Dropping the reference makes the next getFilesetController call build a new instance.
	 */
	public void resetFilesetController() {
		mFilesetController = null;
	}

	public AppInvocationController getAppInvocationController() {
		if (mAppInvocationController == null) {
			mAppInvocationController = new AppInvocationController(this.context);
		}
		return mAppInvocationController;
	}

	/**
	 * The first call needs a non-null context. Later calls ignore their argument unless the stored
	 * context is not an Activity and the new one is. For example, an engine created with the
	 * application context takes the first Activity passed later, and a second Activity does not
	 * replace it.
	 */
	public static synchronized UiEngine getInstance(Context context) {
		if (Instance == null) {
			if (context == null) {
				throw new IllegalStateException("Context can't be NULL!");
			}
			Instance = new UiEngine(context);
		} else {
			if (!(Instance.getAppContenxt() instanceof Activity)
					&& context instanceof Activity) {
				Instance.setAppContenxt(context);
			}
		}
		return Instance;
	}

	/**
	 * Throws IllegalStateException until getInstance(Context) has created the singleton.
	 */
	public static synchronized UiEngine getInstance() {
		if (Instance == null) {
			throw new IllegalStateException("UiEngine not start right yet");
		}
		return Instance;
	}

	/**
	 * Method to handle commands being issued to the application
	 * 
	 * @param cmd
	 *            - The Command being issued
	 * @param data
	 *            - Bundled Data associated with the Command
	 * @param callback
	 *            - Callback method to be executed when the command request has
	 *            been finished
	 */
	public void handleUiCmd(int cmd, Object[] data, UiCallBack callback) {
		mCmdRouter.routeCMD(cmd, data, callback);
	}

	public interface PrivacySettingCheckCallBack {
		public static final int STATUS_PRIVACY_CHECK_COMPLETE = 1;
		public static final int STATUS_PRIVACY_CHECK_BACK_BUTTON = 2;
		public static final int STATUS_PRIVACY_CHECK_EXIT_APP = 3;

		void onStatusChanged(int status);
	}

	public interface SPGCallBack {
		public static final int STATUS_SPGACTIVITY_COMPLETE = 1;

		void onStatusChanged(int status);

	}

	/**
	 * ReverseGeocodeController compares SDK listener statuses directly against these values, so
	 * the two use the same numbering.
	 */
	public interface UiCallBack {
		static final int STATUS_CANCELED = 0;

		static final int STATUS_COMPLETE = 1;

		static final int STATUS_IN_PROGRESS = 2;

		static final int STATUS_ERROR = 3;

		static final int STATUS_START = 4;

		static final int STATUS_TIME_OUT = 5;

		static final int STATUS_GET_RESULT = 6;

		/**
		 * This method is used to notify of relative change of UiEngine's state.
		 * 
		 * @param callbackType
		 *            The Call back type
		 * @param currState
		 *            The Current State
		 * @param data
		 *            ActionData used for the callback
		 */
		void onStatusChanged(int callbackType, int currState, Object[] data);
	}

}
