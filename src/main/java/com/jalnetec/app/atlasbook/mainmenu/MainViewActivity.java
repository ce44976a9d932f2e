/*
 * Runs the home screen: a swipeable carousel of cards (address, roaming text, weather, movies,
 * fuel prices, tips and event lists), three navigation buttons, a map button, and dialogs for
 * sync, about, exit, update offers and QA-log upload. Card data reaches onStatusChanged as
 * UiEngine command results. It is cached in hashMapAllData and allCmdList under one lock, so
 * initScreen can rebuild every card after the layout is recreated. Each insert method builds its
 * view on the UI thread, drops any older card with the same tag through checkSameViewInsert, and
 * places the new one with addToViewFlipper in carousel-preference order. While the screen is
 * resumed, a Timer flips the carousel every five seconds; touches and arrow clicks stop and
 * restart it. Syncing recents and favorites goes through mHandler and the inner callback, which
 * turn engine statuses into progress, completion and error dialogs.
 */
package com.jalnetec.app.atlasbook.mainmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SyncFavAndRecentReply;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.preference.AppPreferences;
import com.jalnetec.app.atlasbook.preference.PrivacySettingActivity;
import com.jalnetec.app.atlasbook.search.FindMainView;
import com.jalnetec.app.atlasbook.share.MsgBoxActivity;
import com.jalnetec.app.atlasbook.share.PlaceMsgShareActivity;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.app.util.log.QALogUtility;
import com.jalnetec.debug.QALogHandler;
import com.jalnetec.debug.QALogUploadListener;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.Price;
import com.jalnetec.nb.data.WeatherCondition;
import com.jalnetec.nb.data.WeatherForecast;
import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.data.WeatherPlace;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements UiCallBack so the activity can pass itself to handleUiCmd and receive carousel,
 * address and roaming results in onStatusChanged.
 */
public class MainViewActivity extends Activity implements UiCallBack {

	/**
	 * Public dialog ids that callers can pass to showDialog. START_OTA_RESULT builds its dialog
	 * from the strings given to setStrTitle, setStrMessage and setUrl, so those setters must run
	 * first.
	 */
	public static final int START_OTA_RESULT = 12;

	public static final int START_OTA_NO_RESULT = 11;

	public static final int PROGRESS_CONNECT_WAIT = 10;
	
	public static final int DIALOG_ERROR = 13;
	
	/**
	 * In milliseconds, and used as both the first delay and the repeat period of the carousel
	 * timer.
	 */
	private final int FLIP_INTERVAL = 5000;
	
	/**
	 * Filled from each sync reply. getSyncCompletedNotification checks it for the values 1 and 0
	 * to choose the completion text.
	 */
	private Set<Integer> fullFlag = new HashSet<Integer>();

	/**
	 * Horizontal distance, in MotionEvent x units, that a touch must travel to count as a swipe.
	 * Example: down at x=100 and up at x=115 gives 15 > 10, so the previous card is shown; up at
	 * x=105 counts as a tap.
	 */
	private static final float X_THRESHOLD = 10f;
	
	/**
	 * Row limits for the movie, fuel and event list cards; getMaxSize picks one by orientation.
	 */
	private static final int MAX_ITEM_IN_LANDSCAPE = 3;
	
	private static final int MAX_ITEM_IN_PORTRAIT = 5;

	/**
	 * Set by the sync callback as text, so they can be joined straight into the completion
	 * message.
	 */
	private String recentCount;
	
	private String favoriteCount;
	
	/**
	 * Created lazily in onCreateDialog and kept so the back-key handler and
	 * dismissProgressingDialog can reach the same instance.
	 */
	private ProgressDialog progressingDiaglog = null;
	
	private ProgressDialog qaLogUploadingProgressDlg = null;
	
	private AlertDialog completedDialog = null;

	/**
	 * Sync and QA-log dialog ids start at 1000, apart from ABOUT_DIALOG, EXIT_CONFIRM_DIALOG and
	 * the public ids. Any id none of the cases matches falls to the nested switch in
	 * onCreateDialog.
	 */
	private static final int DIALOG_PROGRESSING_SYNC = 1000;

	private static final int DIALOG_COMPLETE_SYNC = 1001;

	private static final int DIALOG_ERROR_SYNC = 1002;

	private static final int DIALOG_UPLOAD_QALOG_CONFIRM = 1003;
	
	private static final int DIALOG_PROGRESSING_UPLOADING_QALOG = 1004;

	private static final int DIALOG_DO_YOU_WANT_TO_SYNC = 1005;

	private static final int ABOUT_DIALOG = 0;

	private static final int EXIT_CONFIRM_DIALOG = 1;

	private ImageView imageViewLeft;

	private ImageView imageViewRight;

	private LinearLayout indicatorContainer;

	private ViewFlipper viewFlipper;

	private RelativeLayout imageViewFind;

	private RelativeLayout imageViewShare;

	private RelativeLayout imageViewGo;
	
	private ImageButton mapBtn;

	/**
	 * Read only when onCreateDialog builds START_OTA_RESULT. Both buttons of that dialog call
	 * removeDialog, so the next showing is rebuilt with whatever values are set at that time.
	 */
	private String strTitle;

	private String strMessage;

	private String strAccept;

	private String strDecline;

	private String url;

	/**
	 * Holds the callback created by the most recent carousel tap. onCreateDialog returns that
	 * callback's progress, timeout and error dialogs when it asks for them through
	 * showDemandDialog.
	 */
	private BaseCallback searchCallBack;

	private LayoutInflater inflater;

	/**
	 * Message codes for mHandler. The sync callback only posts these codes, so every dialog change
	 * happens inside handleMessage.
	 */
	private static final int HANDLE_BEGIN_SYNC = 100;

	private static final int HANDLE_CANCEL_SYNC = 101;

	private static final int HANDLE_COMPLETE_SYNC = 103;

	private static final int HANDLE_EXCEPTION_SYNC = 104;

	/**
	 * Passed both to the sync start command (20024) and to the cancel command (20025). Every
	 * outcome is turned into a handler message rather than touching dialogs here.
	 */
	private UiCallBack callback = new UiCallBack() {

		@Override
		public void onStatusChanged(int cmd, int status, Object[] result) {

			// 0: cancelled, 3 and 5: failed, 6: sync finished with a reply
			switch (status) {
			case 0:
				mHandler.sendEmptyMessage(HANDLE_CANCEL_SYNC);
				break;
			case 3:
			case 5:
				mHandler.sendEmptyMessage(HANDLE_EXCEPTION_SYNC);
				break;
			case 6:
			    // result[1] carries the sync reply; the counts are stored before the completion
			    // message is posted, so the dialog built for it reads the new values.
			    SyncFavAndRecentReply reply = (SyncFavAndRecentReply)result[1];
			    recentCount = String.valueOf(reply.getRecentCount());
			    favoriteCount = String.valueOf(reply.getFavoriteCount());
			    // fullFlag is cleared and refilled here, so only the flags of this sync are kept.
			    fullFlag.clear();
			    fullFlag.addAll(Arrays.asList(reply.getFullFlag()));
				mHandler.sendEmptyMessage(HANDLE_COMPLETE_SYNC);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * tips is replaced by insertTips. tipsIndex advances each time checkViewOfTips finds the tips
	 * card displayed, and wraps to 0 at the end of the array.
	 */
	private String[] tips;

	private int tipsIndex;

	/**
	 * The null check covers a cancel or error that arrives before DIALOG_PROGRESSING_SYNC was ever
	 * shown; in that case nothing happens.
	 */
	private void dismissProgressingDialog() {
		if (progressingDiaglog != null) {
			if (progressingDiaglog.isShowing()) {
				progressingDiaglog.dismiss();
			}
		}
	}
	
	/**
	 * Processes the sync steps one message at a time, so the progress dialog is always shown
	 * before the completion or error message that follows it is handled.
	 */
	private final Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_BEGIN_SYNC:
				// The dialog is shown before the command is sent, so the completion message that
				// the callback later posts finds a dialog to dismiss.
				showDialog(DIALOG_PROGRESSING_SYNC);
				UiEngine.getInstance(MainViewActivity.this).handleUiCmd(
						20024, new Object[] {},
						callback);
				break;
			case HANDLE_CANCEL_SYNC:
				dismissProgressingDialog();
				break;
			case HANDLE_COMPLETE_SYNC:
				dismissProgressingDialog();
				showDialog(DIALOG_COMPLETE_SYNC);
				break;
			case HANDLE_EXCEPTION_SYNC:
				dismissProgressingDialog();
				showDialog(DIALOG_ERROR_SYNC);
				break;
			default:
				// Any message code other than the four sync codes throws.
				throw new IllegalArgumentException("not implemented yet");
			}
		}

	};

	/**
	 * Runs after onCreate, so the view fields are already set. When the screen was started by
	 * another app, all controls stay disabled until onNewIntent brings the enable extra.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        if(isStartFromAPP2App){
        	imageViewFind.setEnabled(false);
			imageViewShare.setEnabled(false);
			imageViewGo.setEnabled(false);
			viewFlipper.setEnabled(false);
			mapBtn.setEnabled(false);
			imageViewLeft.setEnabled(false);
			imageViewRight.setEnabled(false);
			
        }else{
        	enableAll();
        }
    }

    /**
     * Re-enables the same seven controls that onStart disables.
     */
    private void enableAll(){
    	imageViewFind.setEnabled(true);
		imageViewShare.setEnabled(true);
		imageViewGo.setEnabled(true);
		viewFlipper.setEnabled(true);
		mapBtn.setEnabled(true);
		imageViewLeft.setEnabled(true);
		imageViewRight.setEnabled(true);
    }

	/**
	 * Set from the launch intent in onCreate. The one-shot timer in onResume clears it after
	 * handing control to the app invocation controller, so a later resume does not repeat the
	 * handoff.
	 */
	private boolean isStartFromAPP2App = false;
	
	/**
	 * Read from the intent in onResume and sent with every 4003 command issued on the way out.
	 */
	private boolean misNeedShutdownForMasterClear = false;

	private boolean isStartFromSMS = false;

    /**
     * setIntent is not called, so getIntent() still returns the launching intent and onResume
     * keeps reading its extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	if(intent.getBooleanExtra("app2pp_enable_mainview", false)){
    		enableAll();
    	}
    	super.onNewIntent(intent);
    }

    /**
     * The window feature request must come before initScreen calls setContentView; Android rejects
     * feature requests after content has been added.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		initScreen();
		// Static reference to this screen; onDestroy clears it only while it still points at this
		// instance.
		PrivacySettingActivity.store_MainViewActivity_activity = MainViewActivity.this;
		UiEngine.getInstance(this).setAppContenxt(this);
		isStartFromAPP2App = getIntent().getBooleanExtra(
				"app2app_start_startupscreen", false);
		isStartFromSMS = getIntent().getBooleanExtra(
				"sms_start_startupscreen", false);
		NavigationMainActivity.isFromApp2App = isStartFromAPP2App; 
		
		// Command 4001 is sent only on a normal launch, not when another app or an SMS started the
		// screen.
		if (!isStartFromAPP2App  && !isStartFromSMS) {
			UiEngine.getInstance(this).handleUiCmd(
					4001, null, this);
		}
		
		// The sync prompt is skipped for shutdown intents and shown only when the sync
		// notification preference is on.
		if (getIntent().getExtras() == null || (getIntent().getExtras().getBoolean("SHUTDOWN_APP", false) == false)) {
		    boolean needShowDialog = PreferenceEngine.getInstance(this).getSyncNotification();
		    if (needShowDialog){
			showDialog(DIALOG_DO_YOU_WANT_TO_SYNC);
		    }
		}
	}

	/**
	 * A shutdown intent goes straight to quitApp and returns, so the badge refresh, carousel timer
	 * and 4014 command are skipped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (getIntent().getExtras() != null) {
			Boolean isNeedShutdown = getIntent().getExtras().getBoolean(
					"SHUTDOWN_APP", Boolean.FALSE);
			this.misNeedShutdownForMasterClear = getIntent().getExtras().getBoolean(
					"SHUTDOWN_APP_FROM_MASTERCLEAR", Boolean.FALSE);
			// getBoolean returns a primitive that autoboxes to the cached Boolean.TRUE, so this
			// reference comparison matches a true extra.
			if (isNeedShutdown == Boolean.TRUE) {

				quitApp();
				return;
			}
		}
		// The badge, the flipping timer and command 4014 are started here and undone in onPause,
		// which stops the timer and sends 4013.
		fillUnreadPlaceMsgNumber();
		startFlipperTimer();
		UiEngine.getInstance(this).handleUiCmd(
				4014, null, this);

		// One-shot delay of 1000 ms. The task cancels its own Timer on first run so the thread
		// ends, and it runs on that timer thread rather than the UI thread. Each branch clears its
		// flag so the handoff happens once.
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				t.cancel();
				if (isStartFromAPP2App) {
					UiEngine.getInstance().getAppInvocationController()
							.handleCommand();
					isStartFromAPP2App = false;
				} else if (isStartFromSMS) {
					startActivity(goShare(getIntent().getIntExtra(
							"sms_count_startupscreen", 0)));
					isStartFromSMS = false;
				}
			}
		}, 1000);
	}

	/**
	 * Chooses the share screen from the unread count. Example: 120 opens MsgBoxActivity as the
	 * inbox with type 0; 5, or the default 0 when the extra is missing, opens
	 * PlaceMsgShareActivity asking it to sync new messages.
	 */
	private Intent goShare(int count) {
		Intent intent = new Intent();
		if (count >= 100) {
			intent.setClass(this, MsgBoxActivity.class);
			intent.putExtra("box_title",
					getString(R.string.IDS_INBOX));
			intent.putExtra("type", 0);
		} else {
			intent.setClass(this, PlaceMsgShareActivity.class);
			intent.putExtra("sync_new_message", true);
		}
		return intent;
	}

	
	
	/**
	 * With QA logging on, exit waits for the upload-or-clear choice; each button of that dialog
	 * ends with the same 4003 command and finish. Otherwise the app exits at once, passing the
	 * master-clear flag.
	 */
	private void quitApp() {
		if(PreferenceEngine.getInstance(this).isQALogEnabled()){
			showDialog(DIALOG_UPLOAD_QALOG_CONFIRM);
		} else {
			UiEngine.getInstance(this).handleUiCmd(4003, new Object[]{this.misNeedShutdownForMasterClear}, null);
			finish();
		}
	}
	
	/**
	 * Every start builds a new Timer; callers pair it with stopFlipperTimer (onPause, touch-down,
	 * arrow clicks) so one timer runs at a time.
	 */
	private Timer flipperTimer;
	private void startFlipperTimer(){
		flipperTimer = new Timer();
		flipperTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				// Timer tasks run off the UI thread, so the flip is posted. The child-count check
				// skips flipping while the flipper is empty.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if (viewFlipper.getChildCount() >= 1) {
							viewFlipper.showNext();
							checkViewOfTips();
							adjustIndicator();
						}
					}
					
				});
				
			}
			
		}, FLIP_INTERVAL,FLIP_INTERVAL);
	}
	
	/**
	 * Command 10005 returns the unread message count in result[0] on status 6. A count of 0 hides
	 * the badge; any other count shows it as text. Called from onResume and from initScreen after
	 * a layout rebuild.
	 */
	private void fillUnreadPlaceMsgNumber(){
		UiEngine.getInstance(this).handleUiCmd(10005, null, new UiCallBack() {
			
			@Override
			public void onStatusChanged(int command, int status, final Object[] result) {
				if(status == 6){
					final int number =  (Integer)result[0];
					
					runOnUiThread(new Runnable(){
						public void run(){
							TextView tv = (TextView) findViewById(R.id.msgNumber);
							if(number == 0){
								tv.setVisibility(View.GONE);
							} else {
								String num = String.valueOf(number);
								tv.setVisibility(View.VISIBLE);
								tv.setText(num);
							}
						}
					});
				}
				
			}
		});
	}
	
	/**
	 * The timer is stopped before the activity pauses so no flip is posted to a paused screen.
	 */
	@Override
    protected void onPause() {
		stopFlipperTimer();
		UiEngine.getInstance(this).handleUiCmd(
				4013, null, this);
		super.onPause();
    }

	@Override
	protected void onDestroy() {
		if (PrivacySettingActivity.store_MainViewActivity_activity == this) {
			PrivacySettingActivity.store_MainViewActivity_activity = null;
		}
		super.onDestroy();
	}

	private void stopFlipperTimer() {
	    if(flipperTimer != null){
			flipperTimer.cancel();
			flipperTimer = null;
		}
    }

	/**
	 * Rebuilds the whole layout in place, using the locale that LanguageUtil refreshes here.
	 * initScreen then repopulates the new views from the cached data.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);

		initScreen();
	}

	/**
	 * Refreshes the locale through LanguageUtil before every resource lookup, so strings and
	 * layouts resolve against the updated locale.
	 */
	@Override
	public Resources getResources() {
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}

	/**
	 * setContentView replaces every view, so all view fields and listeners are looked up and
	 * attached again here. Cards are then rebuilt only from the cache, not from new commands.
	 */
	private void initScreen() {
		setContentView(R.layout.mainview_main_layout);
		fillUnreadPlaceMsgNumber();
		textViewStreet = (TextView) findViewById(R.id.mainview_address_street);
		textViewState = (TextView) findViewById(R.id.mainview_address_state);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// Returns true for every event, which keeps the MOVE, UP and CANCEL events coming to this
		// listener after DOWN.
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			private float mStartX;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mStartX = event.getX();
					// The timer is stopped on touch-down so the card cannot auto-flip in the
					// middle of a gesture. A swipe, a tap or a cancelled touch restarts it.
					stopFlipperTimer();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					// Positive movX means a swipe to the right, which shows the previous card;
					// negative shows the next; anything within plus or minus X_THRESHOLD is a tap.
					float movX = event.getX() - mStartX;
					if (movX > X_THRESHOLD) {
						stopFlipperTimer();
						viewFlipper.showPrevious();
						checkViewOfTips();
						adjustIndicator();
						startFlipperTimer();
					} else if (movX < -X_THRESHOLD) {
						stopFlipperTimer();
						viewFlipper.showNext();
						checkViewOfTips();
						adjustIndicator();
						startFlipperTimer();
					} else {
						// a tap opens the details of the shown carousel item
						Object obj = viewFlipper.getCurrentView().getTag();
						if (obj != null) {
							Object[] objs = (Object[]) obj;
							String cmd = (String) objs[0];
							if(!cmd.equals("CAROUSEL_VALUE_TIPS") && !cmd.equals("ROAMING")){
								// Stored before the command is sent so onCreateDialog can find
								// this callback's dialogs.
								searchCallBack = getCallBack(cmd); 
								UiEngine.getInstance(MainViewActivity.this)
								.handleUiCmd(4015,
										new Object[] { cmd }, searchCallBack);
							}
						}
						// The timer is restarted here because touch-down stopped it, whether or
						// not the tap opened anything.
						startFlipperTimer();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					Nimlog.i(MainViewActivity.this, "event : cancle");
					startFlipperTimer();
					break;
				default:
					break;
				}
				return true;
			}
		});
		indicatorContainer = (LinearLayout) findViewById(R.id.mainview_indicator_container);
		imageViewLeft = (ImageView) findViewById(R.id.left_arrow);
		imageViewRight = (ImageView) findViewById(R.id.right_arrow);
		imageViewFind = (RelativeLayout) findViewById(R.id.btn1);
		imageViewShare = (RelativeLayout) findViewById(R.id.btn2);
		imageViewGo = (RelativeLayout) findViewById(R.id.btn3);
		
		imageViewFind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainViewActivity.this, FindMainView.class);
				startActivity(intent);
			}
		});
		
		imageViewShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainViewActivity.this, PlaceMsgShareActivity.class);
				startActivity(intent);
			}
		});
		
		imageViewGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainViewActivity.this, NavigationMainActivity.class);
				intent.setAction("resume_if_any");
				startActivity(intent);
			}
		});
		
		// The map command receives the activity itself as its only argument.
		mapBtn = (ImageButton) findViewById(R.id.mainview_btnGotoMap);
		mapBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				UiEngine.getInstance().handleUiCmd(
						4019,
						new Object[]{ MainViewActivity.this },
						null);
			}
			});

		// The cache is copied inside the lock and populated outside it, so onStatusChanged can
		// keep writing while the cards are built from a stable snapshot.
		if (hashMapAllData != null && hashMapAllData.size() > 0) {
			HashMap<String, Object> hashMap;
			ArrayList<String> cmdList;
			synchronized (hashMapAllData) {
				hashMap = new HashMap<String, Object>(
						hashMapAllData);
				cmdList = new ArrayList<String>(allCmdList);
			}
			populateAllData(hashMap, cmdList);
		}
	}

	/**
	 * Builds the callback for a tapped card. Fuel, movie and the default (event) variants differ
	 * only in the result command (8014, 8017, 8023) and the request used to cancel. Weather
	 * returns null.
	 */
	protected BaseCallback getCallBack(String cmd) {
		BaseCallback callBack = null;
		if (cmd.equals("CAROUSEL_VALUE_FUEL")) {
			callBack = new BaseCallback(this, mHandler) {

				@Override
				protected void OnResult(int cmd, ISdkReply reply) {
					int mResultKey = ((ISdkReply.KeyReply) reply).getKey();
					// A key of -999 shows the no-results alert; any other key is forwarded with
					// the fuel result command.
					if (mResultKey == -999) {
						UiUtilities.showAlertDialog(
								MainViewActivity.this,
								R.string.IDS_NO_RESULTS_FOUND,
								Toast.LENGTH_SHORT, R.string.IDS_OK);
					} else {
						UiEngine.getInstance(MainViewActivity.this).handleUiCmd(
								8014,
								new Object[] { mResultKey }, null);
					}
				}

				@Override
				protected void cancelRequest() {
					// Cancelling sends a fuel request of type 3 through command 8024, with this
					// callback receiving the outcome.
					FuelSearchRequest req = new FuelSearchRequest();
					req.setRequestType(3);
					UiEngine.getInstance(MainViewActivity.this).handleUiCmd(
							8024,
							new Object[] { req }, this);
				}

				@Override
				protected void onFinishCancel() {
				}

				@Override
				protected void showDemandDialog(int which) {
					showDialog(which);
				}

				// removeDialog drops the activity's cached dialog, so the next showDialog for that
				// id calls onCreateDialog again and gets the dialog of the current searchCallBack.
				@Override
				protected void dismissDemandDialog(int which) {
					dismissDialog(which);
					removeDialog(which);
				}
			};
		} else if (cmd.equals("CAROUSEL_VALUE_MOVIE")) {
			callBack = new BaseCallback(this, mHandler) {

				@Override
				protected void OnResult(int cmd, ISdkReply reply) {
					int key = ((ISdkReply.KeyReply) reply).getKey();
					// Same -999 no-results rule as the fuel card, forwarding other keys with
					// command 8017.
					if (key == -999) {
						UiUtilities.showAlertDialog(
								MainViewActivity.this,
								R.string.IDS_NO_RESULTS_FOUND,
								Toast.LENGTH_SHORT, R.string.IDS_OK);
					} else {
						UiEngine.getInstance(MainViewActivity.this).handleUiCmd(
								8017,
								new Object[] { key }, null);
					}
				}

				@Override
				protected void onFinishCancel() {
				}

				@Override
				protected void cancelRequest() {
					// The movie cancel uses an event request built with 1009; the default branch
					// uses 1005. Both are sent as type 3 through 8024.
					EventSearchRequest req = new EventSearchRequest(
							1009);
					req.setRequestType(3);
					UiEngine.getInstance(MainViewActivity.this).handleUiCmd(
							8024,
							new Object[] { req }, this);
				}

				@Override
				protected void showDemandDialog(int which) {
					showDialog(which);
				}

				@Override
				protected void dismissDemandDialog(int which) {
					dismissDialog(which);
					removeDialog(which);
				}

			};
		} else if (cmd.equals("CAROUSEL_VALUE_WEATHER")) {
			callBack = null;
		} else {
			// Any code not matched above is treated as an event category card and forwards its key
			// with command 8023.
			callBack = new BaseCallback(this, mHandler) {

				@Override
				protected void OnResult(int cmd, ISdkReply reply) {
					int key = ((ISdkReply.KeyReply) reply).getKey();
					if (key == -999) {
						UiUtilities.showAlertDialog(
								MainViewActivity.this,
								R.string.IDS_NO_RESULTS_FOUND,
								Toast.LENGTH_SHORT, R.string.IDS_OK);
					} else {
						UiEngine.getInstance(MainViewActivity.this).handleUiCmd(
								8023,
								new Object[] { key }, null);
					}
				}

				@Override
				protected void onFinishCancel() {
				}

				@Override
				protected void cancelRequest() {
					EventSearchRequest req = new EventSearchRequest(
							1005);
					req.setRequestType(3);
					UiEngine.getInstance(MainViewActivity.this).handleUiCmd(
							8024,
							new Object[] { req }, this);
				}

				@Override
				protected void showDemandDialog(int which) {
					showDialog(which);
				}

				@Override
				protected void dismissDemandDialog(int which) {
					dismissDialog(which);
					removeDialog(which);
				}

			};
		}
		return callBack;
	}

	/**
	 * The arrow's view identity decides the direction; any other view only refreshes tips and
	 * indicators. The timer is restarted so the next auto-flip waits a full interval.
	 */
	private void pageTurn(View view) {
		stopFlipperTimer();
		if (view.equals(imageViewLeft)) {
			viewFlipper.showPrevious();
		} else if (view.equals(imageViewRight)) {
			viewFlipper.showNext();
		}

		checkViewOfTips();
		adjustIndicator();
		startFlipperTimer();
	}

	/**
	 * Recolors one dot per card by index: white for the displayed card, grey for the rest. The
	 * null check covers fewer dots than cards. Example: 3 cards with index 1 shown gives grey,
	 * white, grey.
	 */
	private void adjustIndicator() {
		if (indicatorContainer != null) {
			int count = viewFlipper.getChildCount();
			int index = viewFlipper.getDisplayedChild();
			View view;
			for (int i = 0; i < count; i++) {
				view = indicatorContainer.getChildAt(i);
				if (view != null) {
					if (i == index) {
						view.setBackgroundColor(Color.WHITE);
					} else {
						view.setBackgroundColor(0xff777777);
					}
				}
			}
		}
	}

	/**
	 * Advances to the next tip each time the tips card becomes the displayed one. Example: 3 tips
	 * at index 2 goes to 3, wraps to 0, and shows the first tip. insertTips sets tips before the
	 * card exists, so the array is present here.
	 */
	private void checkViewOfTips() {
		View disView = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
		if(disView != null) {
			Object obj = disView.getTag();
			if(obj != null){
				Object[] tagArr = (Object[])obj;
				if("CAROUSEL_VALUE_TIPS".equals(tagArr[0])) {
					TextView textView = (TextView)disView.findViewById(R.id.mainview_product_tips_content);
					tipsIndex ++;
					if(tipsIndex >= tips.length) {
						tipsIndex = 0;
					}
					textView.setText(tips[tipsIndex]);
				}
			}
		}

	}

	/**
	 * All four branches change the shared cache inside the lock; the view work is posted by the
	 * helpers through runOnUiThread.
	 */
	@SuppressWarnings("unchecked")
    public void onStatusChanged(int cmd, int status, Object[] result) {
		Nimlog.i(this,"onStatusChanged cmd: "+cmd);
		synchronized (hashMapAllData) {
		switch (cmd) {
		// Replaces the whole cache with the engine's data and rebuilds every card in the order of
		// cmdList.
		case 4005: // all cached carousel data
			if (status == 6) {
				HashMap<String, Object> allData = (HashMap<String, Object>) result[0];
				ArrayList<String> cmdList = (ArrayList<String>) result[1];
				hashMapAllData.clear();
				hashMapAllData.putAll(allData);
				allCmdList.clear();
				allCmdList.addAll(cmdList);
				populateAllData(allData, cmdList);
			}
			break;
		// Ignored until initScreen has found the address views. The code is added once, so
		// allCmdList holds no duplicates.
		case 4007: // current address
			if (status == 6
					&& textViewStreet != null) {
				if (!allCmdList.contains("ADDRESS")) {
					allCmdList.add("ADDRESS");
				}
				String[] address = (String[]) result[0];
				hashMapAllData.put("ADDRESS", address);
				updateAddress(address);
			}
			break;
		// result[0] is the card code and result[1] its data. updateView replaces any card already
		// shown for that code.
		case 4008: // one carousel item
			if (status == 6) {
				String code = (String) result[0];
				if (!allCmdList.contains(code)) {
					allCmdList.add(code);
				}
				hashMapAllData.put(code, result[1]);
				updateView(hashMapAllData, code);
			}
			break;
		// Ignored until the flipper exists; stored under the fixed "ROAMING" code like any other
		// card.
		case 4012: // roaming text
			if (status == 6
					&& viewFlipper != null) {
				String roaming = (String) result[0];
				if (!allCmdList.contains("ROAMING")) {
					allCmdList.add("ROAMING");
				}
				hashMapAllData.put("ROAMING", roaming);
				updateRomingMode("ROAMING", roaming);
			}
			break;
		default:
			Nimlog.e(this, "Bad command in onStatusChanged(int cmd, int status, Object[] result)");
			break;
		}
		}
		
		// Runs after every result, outside the lock, so an empty carousel shows a placeholder
		// until a card arrives.
		addPlaceHolderViewIfNeed();
	}

	private void addPlaceHolderViewIfNeed() {
		// The child count is read on the calling thread and read again on the UI thread, where
		// the placeholder is added.
		if(viewFlipper.getChildCount() == 0){
			final TextView tv = new TextView(this);
			tv.setText("Loading...");
			tv.setGravity(Gravity.CENTER);
			
			runOnUiThread(new Runnable(){
				@Override
                public void run() {
					// Checked again because a card posted earlier may already be in place.
					// addToViewFlipper removes this placeholder later when it is the only child
					// and a TextView.
					if (viewFlipper.getChildCount() == 0) {
						viewFlipper.addView(tv, viewFlipperLayoutParams);
					}
                }
			});
			
		}
    }

	/**
	 * With two or more parts, [0] is the street and [1] the state. The value "outofbox", in any
	 * case, disables the map button and hides the near label, leaving the state text untouched.
	 * One part sets only the street; an empty array changes nothing.
	 */
	private void updateAddress(final String[] address) {
		runOnUiThread(new Runnable() {
			public void run() {
				TextView tv = (TextView) findViewById(R.id.mainview_near);
				ImageButton mapButton = (ImageButton) findViewById(R.id.mainview_btnGotoMap);
				if (address.length >= 2) {
					textViewStreet.setText(address[0]);
					if (address[1].equalsIgnoreCase("outofbox")) {
						mapButton.setEnabled(false);
						tv.setVisibility(View.GONE);
					} else {
						textViewState.setText(address[1]);
						tv.setVisibility(View.VISIBLE);
						mapButton.setEnabled(true);
					}

				} else if (address.length == 1) {
					textViewStreet.setText(address[0]);
					mapButton.setEnabled(true);
				}

			}
		});

	}

	/**
	 * Reuses the tips layout for the roaming text. The tag makes taps ignore this card and lets
	 * checkSameViewInsert replace it.
	 */
	private void updateRomingMode(final String cmd, final String roaming) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (inflater != null) {
					View view = inflater.inflate(
							R.layout.mainview_product_tips_layout, null);
					view.setTag(new Object[] {cmd });
					TextView textView = (TextView) view
							.findViewById(R.id.mainview_product_tips_content);
					textView.setText(roaming);
					checkSameViewInsert(cmd, viewFlipper);
					addToViewFlipper(cmd, view);
				}
			}
		});

	}

	/**
	 * Formats the update time with Utilities.formatDate style 8 and parses it as an int, so that
	 * style must yield a bare number; getWeatherBitmap then compares it against 4 and 18.
	 */
	private int getHourFromWeatherCondition(WeatherCondition wc) {
		return Integer.parseInt(Utilities.formatDate(DateTimeUtil
				.getJavaTimeFromGPSTime(wc.updateTime, wc.utcOffset),
				8));
	}

	/**
	 * Hours from 4 up to 17 pick the day icon set, and anything else the night set. Example: 17
	 * gives "day_icon" + "_big"; 18 or 3 gives "night_icon_big".
	 */
	private Bitmap getWeatherBitmap(String code, String keyword, int hour) {
		String condition = "";
		if ((hour < 18) && (hour >= 4)) {
			condition = "day_icon";
		} else {
			condition = "night_icon";
		}

		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setToDefaults();
		// The scale factor is capped at 1, so the icon is never enlarged. A value below 1 shrinks
		// it in proportion, e.g. 0.75 turns 100x100 into 75x75.
		float density = (metrics.scaledDensity > 1) ? 1 : metrics.scaledDensity;
		Bitmap weatherIcon = null;
		Bitmap filesetIcon = UiEngine.getInstance().getConfigEngine()
				.getBitmapByWeatherItem(code, condition + keyword);

		weatherIcon = Bitmap.createScaledBitmap(filesetIcon, (int) (filesetIcon.getWidth()* density), (int) (filesetIcon.getHeight()* density), true);
		return weatherIcon;
	}

	/**
	 * Adds three strings per forecast day: the formatted weekday with a colon, the high and the
	 * low, with "--" passed as the fallback text. At most three days are read, so the list has at
	 * most 9 entries.
	 */
	private ArrayList<String> parseWeatherForecast(WeatherPlace wp) {
		ArrayList<String> forecastList = new ArrayList<String>();
		String strWeek;
		String strHighTemp;
		String strLowTemp;
		for (int i = 0; i < wp.getWeatherForecastCount(); i++) {
			WeatherForecast wf = wp.getWeatherForecastFor(i);
			long time = DateTimeUtil.getJavaTimeFromGPSTime(wf.date,
					((WeatherCondition) wp.getWeatherCondition()).utcOffset);
			strWeek = Utilities.formatDate(time, 5)
					+ ":";
			forecastList.add(strWeek);

			strHighTemp = Utilities.formatTemperatureWithDegree(
					wf.highTemperature, this, "--");
			strLowTemp = Utilities.formatTemperatureWithDegree(
					wf.lowTemperature, this, "--");

			forecastList.add(strHighTemp);
			forecastList.add(strLowTemp);

			// The check comes after the day's entries are added, so days 0, 1 and 2 are included
			// before the loop stops.
			if (i >= 2) {
				break;
			}
		}
		return forecastList;
	}

	/**
	 * Null data, or a missing POI, place or condition, removes any old weather card and adds
	 * nothing, so no outdated card stays shown.
	 */
	private void insertWeather(final String cmd, final Object result) {
		runOnUiThread(new Runnable() {

			public void run() {
				if (result == null) {
					Nimlog.e(this, "cache for weather is null");
					checkSameViewInsert(cmd, viewFlipper);
				} else {
					CacheManager.ResultCacheInfo resultCacheInfo = (CacheManager.ResultCacheInfo) result;
					Hashtable<Integer, Object> data = resultCacheInfo.getResultData();
					// The weather search result is read from key 0 of the cached result data.
					WeatherSearchInformation weatherResult = (WeatherSearchInformation) data.get(0);

					WeatherPOI weatherPOI = weatherResult.getWeatherPOI();
					if (weatherPOI == null) {
						checkSameViewInsert(cmd, viewFlipper);
						return;
					}

					WeatherPlace weatherPlace = weatherPOI.getWeatherPlace();
					if (weatherPlace == null) {
						checkSameViewInsert(cmd, viewFlipper);
						return;
					}
					WeatherCondition wc = weatherPlace.getWeatherCondition();
					if (wc == null) {
						checkSameViewInsert(cmd, viewFlipper);
						return;
					}

					RelativeLayout relativeLayout = null;
					relativeLayout= (RelativeLayout) inflater.inflate(R.layout.mainview_weather_layout, null);
					TextView weatherTitle = (TextView)relativeLayout.findViewById(R.id.mainview_weather_title);
					weatherTitle.setText(getText(R.string.IDS_LOCAL_WEATHER)+":");
					relativeLayout.setTag(new Object[] { cmd });
					TextView textViewTempNow = (TextView) relativeLayout
							.findViewById(R.id.mainview_weather_temperature_now);
					String currentTemp = Utilities.formatTemperatureWithDegree(
							wc.temperature, MainViewActivity.this, "--");
					textViewTempNow.setText(currentTemp);

					TextView textViewTempHi = (TextView) relativeLayout
							.findViewById(R.id.temperature_hi);
					TextView textViewTempLow = (TextView) relativeLayout
							.findViewById(R.id.temperature_low);

					String currentTempMax = Utilities
							.formatTemperatureWithUnit(wc.maxTempIn24Hours,
									MainViewActivity.this, "--");
					String currentTempMin = Utilities
							.formatTemperatureWithUnit(wc.minTempIn24Hours,
									MainViewActivity.this, "--");
					textViewTempHi.setText(" " + currentTempMax + " ");
					textViewTempLow.setText(" " + currentTempMin);
					
					// the forecast is only filled in portrait
					WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
					// The forecast row is filled only in portrait (display taller than wide), and
					// only when the list has at least one entry per row child. Example: 9 children
					// and 3 days fill all nine; 2 days give 6 entries, so the row keeps its
					// inflated text.
					if (wm.getDefaultDisplay().getHeight()>wm.getDefaultDisplay().getWidth()) {
						ArrayList<String> arrayList = parseWeatherForecast(weatherPlace);
						LinearLayout linearLayout = (LinearLayout) relativeLayout.findViewById(R.id.mainview_weather_broadcast);
						int count = linearLayout.getChildCount();
						if (arrayList.size() >= count) {
							for (int i=0;i<count;i++) {
								TextView textView = (TextView)linearLayout.getChildAt(i);
								textView.setText(arrayList.get(i) + " ");
							}
						}

						
					}
					

					ImageView imageView = (ImageView) relativeLayout
							.findViewById(R.id.weather_today_image);

					int hour = getHourFromWeatherCondition(wc);
					String conditionCode = String.valueOf(wc.conditionCode);
					Bitmap img = MainViewActivity.this.getWeatherBitmap(
							conditionCode, "_big", hour);
					imageView.setImageBitmap(img);
					if(viewFlipper.getChildCount() > 0){
                		viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild());
                	}
					checkSameViewInsert(cmd, viewFlipper);
					addToViewFlipper(cmd, relativeLayout);

				}
			}

		});

	}

	/**
	 * Null data only removes the old movie card. Otherwise the cached result data holds
	 * EventContent items keyed from 0.
	 */
	private void insertMovie(final String cmd, final Object result) {
		runOnUiThread(new Runnable() {

			public void run() {
				if (result == null) {
					Nimlog.e(this, "cache for weather is null");
					checkSameViewInsert(cmd, viewFlipper);
				} else {
					CacheManager.ResultCacheInfo resultCacheInfo = (CacheManager.ResultCacheInfo) result;
					
					Hashtable<Integer, Object> mDataSet = resultCacheInfo.getResultData();
					LinearLayout linearLayout = (LinearLayout) inflater.inflate(
							R.layout.mainview_movie_layout, null);
					linearLayout.setTag(new Object[] { cmd });
					LinearLayout listLinearLayout = (LinearLayout) linearLayout
							.findViewById(R.id.movie_list);
					populateMovieList(listLinearLayout, mDataSet);
					if (viewFlipper.getChildCount() > 0) {
						viewFlipper.setDisplayedChild(viewFlipper
								.getDisplayedChild());
					}
					checkSameViewInsert(cmd, viewFlipper);
					addToViewFlipper(cmd, linearLayout);
				}
			}
		});
	}

	/**
	 * Reads keys 0 to maxSize-1 and puts a divider before every row but the first. Example: 7
	 * movies in portrait show 5 rows with 4 dividers.
	 */
	private void populateMovieList(LinearLayout listLinearLayout,
			Hashtable<Integer, Object> mDataSet) {
		int maxSize = getMaxSize(mDataSet.size());
		for (int i = 0; i < maxSize; i++) {
			View view = getMovieListItemView((EventContent) mDataSet.get(i));
			if (i != 0) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.divider);
				imageView.setScaleType(ScaleType.FIT_XY);
				listLinearLayout.addView(imageView, dividerLinearLayoutParams);
			}

			listLinearLayout.addView(view, itemLinearLayoutParams);

		}
	}

	private View getMovieListItemView(EventContent eventContent) {
		View convertView = inflater.inflate(
				R.layout.mainview_movie_item_layout, null);
		TextView tvMovieName = (TextView) convertView
				.findViewById(R.id.movie_name);
		TextView tvMovieL = (TextView) convertView
				.findViewById(R.id.movie_level);
		RatingBar ratingBar = (RatingBar) convertView
				.findViewById(R.id.movie_rating);

		String movieName = eventContent.getName();
		String mpaaRating = eventContent.getMPAARating();
		float rating = Utilities.getRating(eventContent.getRatingStar());

		tvMovieName.setText(movieName);
		tvMovieL.setText(mpaaRating);
		ratingBar.setRating(rating);

		return convertView;
	}
	
    /**
     * get max list items size for the current orientation
     */
    private int getMaxSize(int size) {
	int maxSize;
	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    maxSize = MAX_ITEM_IN_LANDSCAPE;
	} else {
        maxSize = MAX_ITEM_IN_PORTRAIT;
	}

	// Example: 10 items in landscape gives 3; 2 items gives 2 in either orientation.
	return size > maxSize ? maxSize : size;
    }

    /**
     * The low and average extras are both required. If either is missing the method returns before
     * checkSameViewInsert, so any card already shown for this code stays. A missing currency
     * becomes an empty prefix.
     */
    private void insertGas(final String cmd, final Object result) {
		runOnUiThread(new Runnable() {

			public void run() {
				if (result == null) {
					Nimlog.e(this, "cache for weather is null");
					checkSameViewInsert(cmd, viewFlipper);
				} else {
					CacheManager.ResultCacheInfo resultCacheInfo = (CacheManager.ResultCacheInfo) result;
					Object extra = resultCacheInfo.getExtra("FULE_SEARCH_LOW");
					if (extra == null) {
						return;
					}
					double low = (Double)extra;
					extra = resultCacheInfo.getExtra("FULE_SEARCH_AVG");
					if (extra == null) {
						return;
					}
					double avg = (Double)extra;
					extra = resultCacheInfo.getExtra("FULE_SEARCH_CURRENCY");
					String currency;
					if (extra == null) {
						currency = "";
					} else {
						currency = (String)extra;
					}
					
					// Example shape: IDS_LOW, a space, the currency and formatPrice(low), then ",
					// " and the same for IDS_AVG and the average.
					String lowAndAvg =  getString(R.string.IDS_LOW) + " " + currency +   Utilities.formatPrice(low) + ", " + getString(R.string.IDS_AVG) + " " + currency + Utilities.formatPrice(avg);
					
					Hashtable<Integer, Object> mDataSet = resultCacheInfo.getResultData();
					LinearLayout linearLayout = (LinearLayout) inflater.inflate(
							R.layout.mainview_gas_layout, null);
					linearLayout.setTag(new Object[] { cmd });
					TextView textView = (TextView) linearLayout
							.findViewById(R.id.mainview_gas_layout_title);
					CharSequence gasTitle = getString(R.string.IDS_GAS_PRICES)
							+ getString(R.string.IDS_COLON) + " "
							+ lowAndAvg;
					textView.setText(gasTitle);
					LinearLayout listLinearLayout = (LinearLayout) linearLayout
							.findViewById(R.id.gas_list);
					populateGasList(listLinearLayout, mDataSet);
					if (viewFlipper.getChildCount() > 0) {
						viewFlipper.setDisplayedChild(viewFlipper
								.getDisplayedChild());
					}
					checkSameViewInsert(cmd, viewFlipper);
					addToViewFlipper(cmd, linearLayout);
				}
			}
		});
	}

	private void populateGasList(LinearLayout listLinearLayout,
			Hashtable<Integer, Object> mDataSet) {
		int maxSize = getMaxSize(mDataSet.size());
		for (int i = 0; i < maxSize; i++) {
			// Rows come from keys 0 upward, capped by getMaxSize, with a divider before every row
			// after the first.
			View view = getGasListItemView((FuelPOI) mDataSet.get(i));
			if (i != 0) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.divider);
				imageView.setScaleType(ScaleType.FIT_XY);
				listLinearLayout.addView(imageView, dividerLinearLayoutParams);
			}
			listLinearLayout.addView(view, itemLinearLayoutParams);
		}
	}

	/**
	 * The price comes from the first fuel entry only, with its currency code turned into a symbol.
	 * A place with no fuel entries shows IDS_EMPTY_DISTANCE_NAV instead.
	 */
	private View getGasListItemView(FuelPOI poi) {
		View convertView = inflater.inflate(
				R.layout.mainview_gas_item_layout, null);

		TextView tvDistance = (TextView) convertView
				.findViewById(R.id.gas_address_distance);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.gas_price);
		TextView tvAddress = (TextView) convertView
				.findViewById(R.id.gas_address);

		String strDistance = Utilities.getDistanceByPreference(this,
				poi.getDistance());
		String address = Utilities.parseAddressFromLocation(poi.getFuelPlace()
				.getLocation());

		String price = "";
		if (poi.getFuelPlace().getFuelCount() > 0) {
			Price pri = poi.getFuelPlace().getFuel(0).getFuelPrice();
			double value = pri.getValue();
			String currency = Utilities.getCurrencySymbolByCode(pri
					.getCurrency());
			price = currency + Utilities.formatPrice(value);
		} else {
			price = getString(R.string.IDS_EMPTY_DISTANCE_NAV);
		}

		tvDistance.setText(strDistance);
		tvPrice.setText(price);
		tvAddress.setText(address);

		return convertView;
	}

	/**
	 * The category name is looked up on the calling thread before posting. The map must be
	 * non-null; an empty map removes the old card and adds none.
	 */
	private void insertEvent(final String cmd,
			final HashMap<Integer, ExtendedEvent> eventList) {
	    final String eventName = UiEngine.getInstance(this).getResourceEngine().getEventCategoryByCode(cmd).getName();
		runOnUiThread(new Runnable() {
			public void run() {
				checkSameViewInsert(cmd, viewFlipper);
                if(eventList.size() == 0){
                    Nimlog.i(MainViewActivity.this,"event search error");
                } else {
                    	if(viewFlipper.getChildCount() > 0){
                    		viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild());
                    	}
                    populateEventView(cmd, 0, eventName, eventList);
                }
			}

		});

	}

	private void populateEventView(String cmd, int key, String eventName,
			HashMap<Integer, ExtendedEvent> eventPOIList) {
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(
				R.layout.mainview_event_layout, null);
		// The tag holds the code and a key of 0; the tap handler reads only the code.
		linearLayout.setTag(new Object[] { cmd, key });
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.mainview_event_layout_title);
		CharSequence eventTitle = getString(R.string.IDS_EVENTS)
				+ getString(R.string.IDS_COLON) + " " + eventName;
		textView.setText(eventTitle);
		LinearLayout listLinearLayout = (LinearLayout) linearLayout
				.findViewById(R.id.event_list);
		populateEventList(listLinearLayout, eventPOIList);
		addToViewFlipper(cmd, linearLayout);
	}

	/**
	 * Reads keys 0 to maxSize-1 from the map, with the same divider rule as the movie and fuel
	 * lists.
	 */
	private void populateEventList(LinearLayout listLinearLayout,
			HashMap<Integer, ExtendedEvent> summaryTable) {
		int maxSize = getMaxSize(summaryTable.size());
		for (int i = 0; i < maxSize; i++) {
			View view = getEventListItemView(summaryTable.get(i));
			if (i != 0) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.divider);
				imageView.setScaleType(ScaleType.FIT_XY);
				listLinearLayout.addView(imageView, dividerLinearLayoutParams);
			}
			listLinearLayout.addView(view, itemLinearLayoutParams);
		}
	}

	private View getEventListItemView(ExtendedEvent eventInfo) {
		View convertView = inflater.inflate(
				R.layout.mainview_event_item_layout, null);
		TextView eventDistance = (TextView) convertView
				.findViewById(R.id.event_distance);
		TextView eventAddress = (TextView) convertView
				.findViewById(R.id.event_address);

		String distance = Utilities.getDistanceByPreference(this,
				eventInfo.mDistance);
		eventDistance.setText(distance);
		eventAddress.setText(eventInfo.mEvent.getName());
		return convertView;
	}

	/**
	 * The array and index are set before the view is posted, so checkViewOfTips and the first text
	 * both use the new array. The array must hold at least one tip because index 0 is shown first.
	 */
	private void insertTips(final String cmd, String[] tips) {
		this.tips = tips;
		tipsIndex = 0;
		runOnUiThread(new Runnable() {
			public void run() {
				if (inflater != null) {
					View view = inflater.inflate(
							R.layout.mainview_product_tips_layout, null);
					view.setTag(new Object[] {cmd});
					TextView textView = (TextView) view
							.findViewById(R.id.mainview_product_tips_content);
					textView.setText(MainViewActivity.this.tips[MainViewActivity.this.tipsIndex]);
					if(viewFlipper.getChildCount() > 0){
                		viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild());
                	}
					checkSameViewInsert(cmd, viewFlipper);
					addToViewFlipper(cmd, view);
				}
			}
		});

	}

	/**
	 * Removes every card and dot and blanks and detaches both arrows; addToViewFlipper restores
	 * the arrows once two cards exist. runOnUiThread runs this immediately on the UI thread or
	 * posts it in order, so it precedes the inserts that populateAllData issues next.
	 */
	private void clearAll() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (viewFlipper != null) {
					viewFlipper.removeAllViews();
				}
				if (indicatorContainer != null) {
					indicatorContainer.removeAllViews();
				}
				imageViewLeft.setImageResource(0);
				imageViewRight.setImageResource(0);
				imageViewLeft.setOnClickListener(null);
				imageViewLeft.setOnTouchListener(null);
				imageViewRight.setOnClickListener(null);
				imageViewRight.setOnTouchListener(null);
			}
		});

	}

	/**
	 * Cards are inserted in cmdList order; addToViewFlipper then moves each one to its preference
	 * position when possible.
	 */
	private void populateAllData(HashMap<String, Object> hashMap,
			ArrayList<String> cmdList) {
		clearAll();
		for (String code : cmdList) {
			updateView(hashMap, code);
		}
	}

	/**
	 * Dispatches by code. Every code not listed is treated as an event category whose value is a
	 * HashMap of events.
	 */
	@SuppressWarnings("unchecked")
	private void updateView(HashMap<String, Object> hashMap, String code) {
		if (code.equals("ADDRESS")) {
			if (textViewStreet != null)
				updateAddress((String[]) hashMap.get(code));
		} else if (code.equals("ROAMING")) {
			updateRomingMode(code, (String) hashMap.get(code));
		} else if (code.equals("CAROUSEL_VALUE_WEATHER")) {
			insertWeather(code, hashMap.get(code));
		} else if (code.equals("CAROUSEL_VALUE_MOVIE")) {
			insertMovie(code, hashMap.get(code));
		} else if (code.equals("CAROUSEL_VALUE_FUEL")) {
			insertGas(code, hashMap.get(code));
		} else if (code.equals("CAROUSEL_VALUE_TIPS")) {
			insertTips(code, (String[]) hashMap.get(code));
		} else {
			insertEvent(code, (HashMap<Integer, ExtendedEvent>) hashMap
					.get(code));
		}
	}

	/**
	 * The placeholder is recognized as the single child that is a bare TextView; it is removed
	 * before the real card goes in.
	 */
	private void addToViewFlipper(String cmd, View view) {
	    if (viewFlipper != null) {
	    	// drop the "Loading..." placeholder
    		int count = viewFlipper.getChildCount();
    		if(count == 1){
    			View v = viewFlipper.getChildAt(0);
    			if(v instanceof TextView){
    				viewFlipper.removeView(v);
    			}
    		}
    		
			
			// keep the order chosen in the carousel preference
			int carouselIndex = -1;
			// The card's index in the carousel preference decides its position. Example:
			// preference [WEATHER, FUEL, TIPS] with one card present puts FUEL at index 1? No, 1
			// is not below 1, so it is appended; with two cards present it is inserted at 1.
			String[] stateCode = PreferenceEngine.getInstance(this)
					.getCarouselPreference(true);
			for (int i = 0; i < stateCode.length; i++) {
				if (stateCode[i].equals(cmd)) {
					carouselIndex = i;
					break;
				}
			}
			// A code missing from the preference (-1), or an index past the current end, appends
			// the card.
			if (carouselIndex < viewFlipper.getChildCount() && carouselIndex != -1) {
				viewFlipper.addView(view, carouselIndex, viewFlipperLayoutParams);
			} else {
				viewFlipper.addView(view, viewFlipperLayoutParams);
			}
			// The arrows get their images and click listener only once two or more cards exist.
			if(viewFlipper.getChildCount()> 1){
    			imageViewLeft.setImageResource(R.drawable.left_arrow_on);
    	        imageViewRight.setImageResource(R.drawable.right_arrow_on);
    	        imageViewLeft.setOnClickListener(arrowOnClickListener);
    	        imageViewRight.setOnClickListener(arrowOnClickListener);
    		}
			// One dot is added per card added, keeping dot count in step with card count.
			addIndicator();

	    }
	}

	/**
	 * Shared by both arrows; pageTurn tells them apart by view identity.
	 */
	private View.OnClickListener arrowOnClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			pageTurn(view);
		}
	};

	/**
	 * Removes every card whose tag code matches cmd; the placeholder has no tag and is skipped.
	 * Example: [A, B, A] with cmd A leaves [B]; after each removal i and count step back so the
	 * next child is not skipped.
	 */
	private void checkSameViewInsert(String cmd, ViewFlipper viewFlipper) {
		if (viewFlipper != null) {
			int count = viewFlipper.getChildCount();
			for (int i = 0; i < count; i++) {
				View disView = viewFlipper.getChildAt(i);
				if (disView != null) {
					Object obj = disView.getTag();
					if (obj != null) {
						Object[] tagArr = (Object[]) obj;

						if (cmd.equals(tagArr[0])) {
							viewFlipper.removeView(disView);
							i--;
							count--;

							// One dot is removed per removed card. Dots are identical apart from
							// color, so removing the first and recoloring keeps the indicator
							// correct.
							indicatorContainer.removeView(indicatorContainer
									.getChildAt(0));
							adjustIndicator();
						}
					}
				}

			}
		}

	}

	/**
	 * Dots are 8 by 8 pixels with small margins. The initial color is overwritten by
	 * adjustIndicator, which recolors all dots by the displayed index.
	 */
	private void addIndicator() {
		if (indicatorContainer != null) {
			int count = viewFlipper.getChildCount();
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8,8);
			params.setMargins(4, 2, 4, 2);

			if (count == 0) {
				view.setBackgroundColor(Color.WHITE);
			} else {
				view.setBackgroundColor(0xff777777);
			}
			indicatorContainer.addView(view, params);
			adjustIndicator();

		}

	}

	/**
	 * Back always opens the exit confirmation and is consumed; other keys get the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			showDialog(EXIT_CONFIRM_DIALOG);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Also the lock object for allCmdList. onStatusChanged writes both under it, and initScreen
	 * copies both under it.
	 */
	private HashMap<String, Object> hashMapAllData = new HashMap<String, Object>();

	private TextView textViewStreet;

	private TextView textViewState;

	/**
	 * Card codes in order of arrival, each held once.
	 */
	private ArrayList<String> allCmdList = new ArrayList<String>();

	/**
	 * Dividers fill the width and are 2 pixels high.
	 */
	LinearLayout.LayoutParams dividerLinearLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, 2);

	LinearLayout.LayoutParams itemLinearLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

	FrameLayout.LayoutParams viewFlipperLayoutParams = new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER_HORIZONTAL);

	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.general_grid_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.grid_preference:
			Intent i = new Intent(this, AppPreferences.class);
			startActivity(i);
			break;
		case R.id.grid_about:
			showDialog(ABOUT_DIALOG);
			break;
		// Posts the same message as the Yes button of the sync prompt.
		case R.id.grid_sync:
			mHandler.sendEmptyMessage(HANDLE_BEGIN_SYNC);
			break;
		default:
			break;
		}

		return true;
	}
	
	/**
	 * Example: favorites "3" and recents "7" give "3 <favorites synced>.\n7 <recents synced>."
	 * with both resource strings lowercased. The could-not-be-saved line is prefixed only when
	 * flag 1 is present without flag 0; the other branches leave the text as built.
	 */
	private String getSyncCompletedNotification(){
		
	    String syncCompleted = favoriteCount + " "+getString(R.string.IDS_FAVORITES_SYNCED_D).toLowerCase()+ ".\n";    
	    syncCompleted += recentCount + " "+getString(R.string.IDS_RECENTS_SYNCED_D).toLowerCase()+ ".";
	    
	    // flag 1: favorites full, flag 0: recents full
	    if(fullFlag.contains(1) && fullFlag.contains(0)){
	    } else if(fullFlag.contains(1)){
	        syncCompleted = getString(R.string.IDS_FAVORITE_COULD_NOT_BE_SAVED)+"\n"+syncCompleted;
	    } else if(fullFlag.contains(0)){
	        
	    }
	    
	    return syncCompleted;
	}
	
	/**
	 * Runs on every showDialog, while onCreateDialog runs once per id. This is where the about
	 * text, the sync progress text and the completion counts are refreshed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id){
		case ABOUT_DIALOG:
			AlertDialog alert = (AlertDialog) dialog;
			alert.setMessage(constructAboutString());
			break;
		case DIALOG_PROGRESSING_SYNC:
			progressingDiaglog.setMessage(getResources().getString(R.string.IDS_SYNCING_WITH_WEB)+getResources().getString(R.string.IDS_ELLIPSIS));
			break;
		case DIALOG_COMPLETE_SYNC:
			completedDialog.setMessage(getSyncCompletedNotification());
			break;
			default:
				break;
		}
		
		super.onPrepareDialog(id, dialog);
	}
	/**
	 * The GPS line shows the default label when the provider preference equals the REAL_GPS
	 * string, and the simulated label otherwise.
	 */
	private String constructAboutString() {
		String gpsProvider = PreferenceEngine.getInstance(this).getGpsProvider();
		if(gpsProvider.equals(getString(R.string.REAL_GPS))) {
		    gpsProvider = getString(R.string.GPS_DEFAULT);	
		} else {
		    gpsProvider = getString(R.string.GPS_SIMULATED);
		}
		StringBuffer sb = new StringBuffer();
		String version = "4.7.0.267";
		
		sb.append(getText(R.string.IDS_PRODNAME)).append("\n")
			.append(getString(R.string.IDS_VERSION)).append(" ").append(version).append("\n")
			.append(getString(R.string.IDS_MODEL_NUMBER)).append(" ")
			.append(UiEngine.getInstance().getConfigEngine().getDevice()).append("\n")
			.append(getString(R.string.IDS_SERVER))
			.append("prod").append("\n")
			.append(getString(R.string.IDS_GPS_CAPTION)).append(": ")
			.append(gpsProvider).append("\n");
		sb.append("\n")
		.append( getString(R.string.IDS_POWERED_BY_NETWORKS_IN_MOTION)).append("\n");
		
		return sb.toString();
	
	}
	
	/**
	 * Activity caches each dialog by id, so a case here runs again only after removeDialog for
	 * that id.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESSING_SYNC:
			progressingDiaglog = new ProgressDialog(this);
			progressingDiaglog.setMessage(getResources().getString(R.string.IDS_SYNCING_WITH_WEB)+getResources().getString(R.string.IDS_ELLIPSIS));
			progressingDiaglog.setIndeterminate(true);
			// Back during a sync is consumed so the dialog stays up. It switches the message to
			// the cancelling text and sends 20025 with the sync callback, whose cancel status then
			// dismisses the dialog.
			progressingDiaglog.setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean flag = false;
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
						
						flag = true;
						progressingDiaglog.setMessage(getString(R.string.IDS_CANCELING_REQUEST)+getString(R.string.IDS_ELLIPSIS));
						UiEngine.getInstance(MainViewActivity.this).handleUiCmd(
								20025, null,
								callback);
					}
					return flag;
				}
				
			});
			dialog = progressingDiaglog;
			break;
		case DIALOG_COMPLETE_SYNC:
			AlertDialog.Builder completeSync = new AlertDialog.Builder(this);
			completeSync.setMessage(getSyncCompletedNotification()).setPositiveButton(
					R.string.IDS_OK, null);
			completedDialog = completeSync.create();
			dialog = completedDialog;
			break;
			
		case DIALOG_ERROR_SYNC:
		    dialog = new ErrorDialog(this, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            return;
		        }
		    }, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
		    break;
		case ABOUT_DIALOG:
			AlertDialog.Builder about = new AlertDialog.Builder(this);
			about.setMessage(constructAboutString()).setCancelable(true);
			dialog = about.create();
			break;
		// Yes runs the same exit path as a shutdown intent; No only closes the dialog.
		case EXIT_CONFIRM_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage(R.string.IDS_EXIT_PRODNAME)
					.setPositiveButton(R.string.IDS_YES,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									quitApp();
								}
							})
					.setNegativeButton(R.string.IDS_NO,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case PROGRESS_CONNECT_WAIT:
			ProgressDialog wait_progress = new ProgressDialog(this);
			wait_progress.setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ getString(R.string.IDS_ELLIPSIS));
			// Cancelling the download wait dialog dismisses it and sends command 4021.
			wait_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					UiEngine.getInstance().handleUiCmd(
							4021, null, null);
				}
			});
			dialog = wait_progress;
			break;
		case START_OTA_NO_RESULT:
			AlertDialog.Builder ota_progress = new AlertDialog.Builder(this);
			ota_progress
					.setMessage(
							getString(R.string.IDS_THIS_VERSION_OF_PRODNAME_IS_UP))
					.setCancelable(false).setPositiveButton(
							R.string.IDS_YES,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dialog = ota_progress.create();
			break;

		// Accept with a URL opens it in a viewer, sends 4003 and finishes; with a null URL it only
		// removes the dialog. The message view is built from strMessage as HTML.
		case START_OTA_RESULT:
			dialog = new AlertDialog.Builder(this).setTitle(strTitle).setIcon(0)
					.setPositiveButton(strAccept,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(START_OTA_RESULT);
									if (url != null) {
										Uri uri = Uri.parse(url);
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
										UiEngine.getInstance(MainViewActivity.this).handleUiCmd(
												4003, new Object[]{misNeedShutdownForMasterClear}, null);
										MainViewActivity.this.finish();
									}
								}
							}).setNegativeButton(strDecline,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(START_OTA_RESULT);
								}
							}).setView(getLinkTextView()).create();

			break;
		// Unlike DIALOG_ERROR_SYNC, this error dialog finishes the activity when clicked.
		case DIALOG_ERROR:
			dialog = new ErrorDialog(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
			break;
		// Not cancelable, so the user must choose. OK starts the upload and shows the upload
		// progress dialog, and the listener finishes the exit. No clears the QA log and exits at
		// once.
		case DIALOG_UPLOAD_QALOG_CONFIRM:
			AlertDialog.Builder uploadQmDialog = new AlertDialog.Builder(this);
			uploadQmDialog
					.setMessage("QA log will be cleared. Do you want to upload QA log?")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int  which) {
									QALogUtility.uploadQALog(MainViewActivity.this, getLogUploadListener());
									dialog.dismiss();
									showDialog(DIALOG_PROGRESSING_UPLOADING_QALOG);
								}
							})
					.setNegativeButton(R.string.IDS_NO,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									QALogger.clear();
									UiEngine.getInstance(MainViewActivity.this)
											.handleUiCmd(
													4003,
													new Object[]{misNeedShutdownForMasterClear},
													null);
									MainViewActivity.this.finish();
								}
							}).setCancelable(false);
			dialog = uploadQmDialog.create();
			break;
		// Not cancelable; the upload listener dismisses it on completion, cancellation, error and
		// timeout.
		case DIALOG_PROGRESSING_UPLOADING_QALOG:
			qaLogUploadingProgressDlg = new ProgressDialog(this);
			qaLogUploadingProgressDlg.setMessage("Uploading QA log");
			qaLogUploadingProgressDlg.setCancelable(false);
			dialog = qaLogUploadingProgressDlg;
			break;
		case DIALOG_DO_YOU_WANT_TO_SYNC:
		    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		    dialogBuilder.setMessage(getString(R.string.IDS_SYNC_RECENTS_FAVORITES_WITH) + "?");
		    dialogBuilder.setNegativeButton(R.string.IDS_NO, null);
		    dialogBuilder.setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes starts the same sync flow as the menu item.
					mHandler.sendEmptyMessage(HANDLE_BEGIN_SYNC);
				}
		    });
		    dialog = dialogBuilder.create();
		    break;
		// Ids raised by a search callback. These rely on searchCallBack holding the callback that
		// asked for the dialog.
		default:
			// dialogs requested by the search callback
			switch (id) {
			case BaseCallback.PROGRESS_DIALOG_ID:
				dialog = searchCallBack.getProgressDialog();
				break;
			case BaseCallback.TIMEOUT_DIALOG_ID:
				dialog = searchCallBack.getTimeOutDialog();
				break;
			case BaseCallback.ERROR_DIALOG_ID:
				dialog = searchCallBack.getErrorDialog();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * strMessage is parsed as HTML, so it must be set before START_OTA_RESULT is first shown.
	 */
	private TextView getLinkTextView() {
		TextView tv = new TextView(this);
		tv.setText(Html.fromHtml(strMessage));
		return tv;
	}

	/**
	 * Every end state of the upload runs on the UI thread: it dismisses the progress dialog and
	 * shows a non-cancelable result dialog whose OK exits through getDoneOkClickListener. Start
	 * and complete need no UI work here.
	 */
	private QALogUploadListener getLogUploadListener() {
		return new QALogUploadListener() {

			@Override
			public void uploadComplete(String logId, final int bytesSent,
					QALogHandler handler) {
				final StringBuffer msg = new StringBuffer();
				// Example message: "QA Log ID: <id>\nTotal Length: 2048bytes" for 2048 bytes sent.
				msg.append("QA Log ID: ").append(logId)
						.append("\nTotal Length: ").append(bytesSent)
						.append("bytes");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						qaLogUploadingProgressDlg.dismiss();
						new AlertDialog.Builder(MainViewActivity.this)
								.setTitle("Upload Complete")
								.setMessage(msg)
								.setPositiveButton("OK",
										getDoneOkClickListener())
								.setCancelable(false).create().show();
					}

				});
			}

			@Override
			public void onRequestCancelled(NBHandler handler) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						qaLogUploadingProgressDlg.dismiss();
						new AlertDialog.Builder(MainViewActivity.this)
						.setTitle("Upload Error")
						.setMessage("Request Canceled")
						.setPositiveButton("OK",
								getDoneOkClickListener())
						.setCancelable(false).create().show();
					}

				});
			}

			@Override
			public void onRequestComplete(NBHandler handler) {
			}

			@Override
			public void onRequestError(NBException ex, NBHandler handler) {
				final String msg = ex.getMessage();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						qaLogUploadingProgressDlg.dismiss();
						new AlertDialog.Builder(MainViewActivity.this)
						.setTitle("Upload Error")
								.setMessage(msg)
								.setPositiveButton("OK",
										getDoneOkClickListener())
								.setCancelable(false).create().show();
					}

				});
			}

			@Override
			public void onRequestProgress(int progress, NBHandler handler) {
				// The progress value is copied into a final local so the posted runnable can read
				// it.
				final int progressPercent = progress;
				runOnUiThread(new Runnable() {

							@Override
							public void run() {
								qaLogUploadingProgressDlg
										.setProgress(progressPercent);
							}

				});
			}

			@Override
			public void onRequestStart(NBHandler handler) {
			}

			@Override
			public void onRequestTimedOut(NBHandler handler) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						qaLogUploadingProgressDlg.dismiss();
						new AlertDialog.Builder(MainViewActivity.this)
						.setTitle("Upload Error")
								.setMessage("Request Timeout")
								.setPositiveButton("OK",
										getDoneOkClickListener())
								.setCancelable(false).create().show();
					}

				});
			}
		};
	}

	/**
	 * Read by the START_OTA_RESULT accept button; with no URL set, that button only closes the
	 * dialog.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public void setStrMessage(String strMessage, String strAccept,
			String strDecline) {
		this.strMessage = strMessage;
		this.strAccept = strAccept;
		this.strDecline = strDecline;
	}

	/**
	 * Sends the same shutdown command, with the master-clear flag, and finishes, so every upload
	 * outcome ends the app the same way.
	 */
	private DialogInterface.OnClickListener getDoneOkClickListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UiEngine.getInstance(MainViewActivity.this).handleUiCmd(
						4003, new Object[]{misNeedShutdownForMasterClear}, null);
				MainViewActivity.this.finish();
			}
		};
	}

}
