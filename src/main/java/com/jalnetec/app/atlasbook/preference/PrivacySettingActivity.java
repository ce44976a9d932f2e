/*
 * An Android screen that fetches the device's privacy setting from a server, walks the user
 * through privacy dialogs, and saves the chosen value back. communicate_from_server sends a
 * request on a worker thread, and PrivacyCallBack reposts each status onto the main-thread
 * handler. On a result, processResult stores the server value and handlePrivacyResult picks the
 * dialog to show. Dialog listeners fill serverRequest and call communicate_to_server, whose own
 * handler finishes the screen or runs the exit path. The static listener registered through
 * postRequest gets code 1 on completion, 2 on back and 3 on the deny/exit path.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.PrivacySettingCheckListener;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.PrivacySettingReply;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Pair;

public class PrivacySettingActivity extends Activity {
	public final static int GET_PRIVACYSETTING_FROM_SERVER = 1;
	
	public final static int SET_PRIVACYSETTING_TO_SERVER = 2;
	
	private static final int MSG_READY = 0;
	
	private static final int MSG_PROGRESSING = 1;
	
	/**
	 * Message codes for the save handler. MSG_FAILED also serves as a dialog id (2), the same
	 * value as DIALOG_SHOWERROR, and that id builds the error dialog.
	 */
	private static final int MSG_FAILED = 2;
	/**
	 * These are set from outside this class; handlePrivacyDialogs_withDenyButton finishes each one
	 * that is non-null.
	 */
	public static Activity store_MainViewActivity_activity = null;
	public static Activity store_AdvancedPreferenceScreen_activity = null;
	public static Activity store_AppPreferences_activity = null;
	private static boolean hasRequestedPrivacySetting = false;
	/**
	 * Base delay in milliseconds: the save handler waits twice this (2000 ms) before closing its
	 * dialog, and ProgressThread waits once (1000 ms).
	 */
	private static int sleep_time = 1000;
	/**
	 * Static, so it outlives any one instance and is shared by all of them; the completion paths
	 * call it without a null check, so postRequest must run first.
	 */
	static PrivacySettingCheckListener listener;
	public static void postRequest(PrivacySettingCheckListener l_listener) {
		listener = l_listener;
	}

	public void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The flag is static. Only the first onCreate starts a fetch, until onComplete or the
		// activity's destruction clears it.
		if(!hasRequestedPrivacySetting) {
			hasRequestedPrivacySetting = true;
			communicate_from_server();
		} 
	}
	
	/**
	 * The fetch runs on a new thread, so onCreate returns at once; all reply handling reaches the
	 * UI through callback, which reposts to the main-thread handler.
	 */
	public void communicate_from_server() {
		new Thread() {
			public void run() {
				// Slot 0 carries "1" for the fetch, whereas setSetRequest writes "2" for a save;
				// slot 1 stays null here.
				String[] request = { (new Integer(1)).toString(), null };
				UiEngine.getInstance(getApplicationContext()).handleUiCmd(
						50031, new Object[] { request }, callback);
			}
		}.start();
	}

	/**
	 * Holds the "check_privacy_setting" intent extra. "yes" means the listener expects a status,
	 * and each completion path resets it to "no" after notifying so the same run does not notify
	 * twice.
	 */
	private String checkPrivacyDuringAppStartup = "";
	/**
	 * Created while the activity is constructed on the main thread, so work posted here runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	private ProgressDialog mProgressDialog_set;
	private ProgressDialog mProgressDialog_get;
	/**
	 * Shared by the save path and the error dialog: it must be set before showDialog(MSG_FAILED),
	 * because the error text is read from it when that dialog is created.
	 */
	private NBException exception;
	/**
	 * Holds whichever dialog onPrepareDialog saw last, for any id, not necessarily the one being
	 * dismissed.
	 */
	private Dialog dlg = null;
	/**
	 * Field initializers run in declaration order, so handler is already assigned when this
	 * constructor passes it to the callback; moving this line above handler would hand the
	 * callback a null handler.
	 */
	private PrivacyCallBack callback = new PrivacyCallBack();
	/**
	 * Binds the shared callback logic to this activity: dialogs are shown and dismissed through
	 * the activity's id-based dialog calls, and cancel sends a separate engine command.
	 */
	class PrivacyCallBack extends PrivacyCallBackWithServer{
		PrivacyCallBack() {
			super(PrivacySettingActivity.this, PrivacySettingActivity.this.handler);
		}

		@Override
		protected void OnResult(int cmd, ISdkReply reply) {
			// not use
		}

		@Override
		protected void cancelRequest() {
			
			// Issues a separate UiEngine command carrying an EventSearchRequest, reporting back
			// through this same callback; the numeric codes are passed as they stand.
			EventSearchRequest req = new EventSearchRequest(1009);
			req.setRequestType(3);
			UiEngine.getInstance(PrivacySettingActivity.this).handleUiCmd(
					8024, new Object[] { req },
					callback);
			
		}

		@Override
		protected void showDemandDialog(int which) {
			showDialog(which);
		}

		@Override
		protected void dismissDemandDialog(int which) {
			// dlg is only set by onPrepareDialog. The dismiss happens only once a dialog has been
			// shown and is still showing.
			if (dlg != null && dlg.isShowing()){
				dismissDialog(which);
			}
		}
		/**
		 * Clearing the static flag lets a later onCreate start a new fetch once this one has
		 * finished.
		 */
		@Override
		protected void onComplete() {
			super.onComplete();
			hasRequestedPrivacySetting = false;
		}
	}

	/**
	 * Runs on every showDialog, including reuse of a cached dialog, so dlg tracks the most recent
	 * one.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		this.dlg = dialog;
	}

	public void setCheckPrivacyDuringAppStartup(String l_str) {
		checkPrivacyDuringAppStartup = l_str;
	}

	public String getCheckPrivacyDuringAppStartup() {
		return checkPrivacyDuringAppStartup;
	}

	private Handler handler_setPrivacySettingToServer;
	
	/**
	 * Every call builds a new Handler on the calling thread's looper, which is the main thread for
	 * every caller shown here. The engine call is posted to it, so it also starts on the main
	 * thread, and sends whatever serverRequest holds at that moment.
	 */
	public void communicate_to_server() {
		handler_setPrivacySettingToServer = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Save finished: close the saving dialog, or the exiting-app dialog if that was
				// shown instead, then either run the exit path or finish normally.
				if (msg.what == MSG_READY) {
					try {
						// Blocks the handler's thread for 2000 ms (sleep_time * 2) before the
						// dialog closes.
						Thread.sleep(sleep_time*2);
					} catch (InterruptedException e) {}
					if (mProgressDialog_set != null && mProgressDialog_set.isShowing()) {
						mProgressDialog_set.dismiss();
					} else {
						if(dialog_exitingApp != null && dialog_exitingApp.isShowing()) {
							dialog_exitingApp.dismiss();
						} 
					}
					// The flag is set by the ask-2 and deny-2 cancel listeners, so those choices
					// exit the app after saving; it is reset first so a later save finishes
					// normally.
					if (getDenySettingsExitApp()) {
						setDenySettingsExitApp(false);
						handlePrivacyDialogs_withDenyButton();
					} else {
						handlePrivacyResult_check_complete();
					}
				}
				// Which dialog shows during the save depends on the same flag: exiting-app for the
				// exit path, otherwise the saving progress dialog.
				if (msg.what == MSG_PROGRESSING) {
					if (getDenySettingsExitApp()) {
						showDialog_ExitingApp();
					} else {
						showDialog(DIALOG_PROGRESS_SET);
					}
				}
				if (msg.what == MSG_FAILED) {
					if (mProgressDialog_set != null) {
						mProgressDialog_set.dismiss();
					} 
					showDialog(MSG_FAILED);
				}
				super.handleMessage(msg);
			}
		};
	
		handler_setPrivacySettingToServer.post(new Runnable() {

			public void run() {
				UiEngine.getInstance(getApplicationContext()).handleUiCmd(
						50031,
						new Object[] { getSetRequest() }, new UiEngine.UiCallBack() {

							public void onStatusChanged(int cmd, int status,
									Object[] result) {
								// The engine reports status codes; this code treats 4 as started,
								// 6 as done, 3 as an error carrying a NimExceptionReply in
								// result[1], and 5 as a timeout.
								switch (status) {

								case 4:
									handler_setPrivacySettingToServer.sendEmptyMessage(MSG_PROGRESSING);
									break;
									
								case 6:
										// Clears slot 1 after a successful save, so a later
										// dismissal of the privacy dialog sees a null value and
										// does not send again.
										setSetRequest(0, null);
										handler_setPrivacySettingToServer.sendEmptyMessage(MSG_READY);
										break;

								// This callback may run off the UI thread, so the error dialog is
								// shown through runOnUiThread; the exception is stored first
								// because the dialog reads it when created.
								case 3:
									exception = ((NimExceptionReply) result[1])
											.getException();
									runOnUiThread(new Runnable() {
										public void run() {
											showDialog(MSG_FAILED);
										}
									});
									break;

								// On timeout the exception gets code 2002 and the saving dialog is
								// dismissed, but no dialog is shown here.
								case 5:
									exception = new NBException(2002);
									if (mProgressDialog_set != null) {
										mProgressDialog_set.dismiss();
									}
									break;
								}
							}
						});
			}
		});
	}

	/**
	 * Two-slot request shared by the dismiss listeners and communicate_to_server: slot 0 is the
	 * action and slot 1 the value.
	 */
	protected String[] serverRequest = new String[2];
	
	public String[] getSetRequest() {
		return serverRequest;
	}
	
	/**
	 * Sends code 1 only when launched for the startup check; the activity finishes either way.
	 */
	public void handlePrivacyResult_check_complete() {
		if (getCheckPrivacyDuringAppStartup() != null && getCheckPrivacyDuringAppStartup().equalsIgnoreCase("yes")) {
			setCheckPrivacyDuringAppStartup("no");
			listener.requstStatusChanged(1);
		}
		finish();
	}
	
	/**
	 * Same as completion but sends code 2, used when a dialog sees the back key.
	 */
	public void handlePrivacyDialogs_withBackButton() {
		if (getCheckPrivacyDuringAppStartup() != null && getCheckPrivacyDuringAppStartup().equalsIgnoreCase("yes")) {
			setCheckPrivacyDuringAppStartup("no");
			listener.requstStatusChanged(2);
		} 
		finish();
	}
	
	/**
	 * Finishes every registered screen and then this activity before sending code 3. The listener
	 * is null-checked here, unlike the other two paths.
	 */
	public void handlePrivacyDialogs_withDenyButton() {
		if (store_AdvancedPreferenceScreen_activity != null) {
			store_AdvancedPreferenceScreen_activity.finish();
		}
		if (store_AppPreferences_activity != null) {
			store_AppPreferences_activity.finish();
		}
		if (store_MainViewActivity_activity != null) {
			store_MainViewActivity_activity.finish();
		}

		if (store_AdvancedPreferenceScreen_activity != null) {
			store_AdvancedPreferenceScreen_activity.finish(); 
		}
		finish();
		if (listener != null) {
			listener.requstStatusChanged(3);
		} 
	}
	
	/**
	 * Slot 0 is always set to "2" and slot 1 to what_value, so setSetRequest(2,
	 * "PRIVACY_VALUE_DENY") yields {"2", "PRIVACY_VALUE_DENY"}.
	 */
	public void setSetRequest(int what_action, String what_value) {
		serverRequest[0] = (new Integer(2)).toString();
		serverRequest[1] = what_value;
	}
	
	/**
	 * Value taken from the first pair of the server reply; the ask/deny checks below search it as
	 * a substring.
	 */
	protected String resultFromServer;
	
	/**
	 * Runs on the main thread from processResult and rebuilds director and builder before any
	 * dialog that uses them is created.
	 */
	public void handlePrivacyResult() {
		startUp();
		
		// With "yes": a blank or absent device option shows the master-clear dialog; otherwise the
		// server value picks ask, then deny, then allow. For example "ask_deny" matches ask first.
		// The search here is case-sensitive. An empty or absent extra opens the full settings
		// dialog; any other value shows nothing.
		String value = getIntent().getStringExtra("check_privacy_setting");
		setCheckPrivacyDuringAppStartup(value);
		if (value != null && value.length() > 0	&& value.equals("yes")) {
			if (director.get_privacyOptionOnDevice() == null
					|| (director.get_privacyOptionOnDevice()[0].trim().length() == 0)) {
				// the setting on the device is cleaned by Master Clear
				showDialog(DIALOG_PRIVACY_SETTING_ON_MASTER_CLEAR);
			} else if (resultFromServer != null
					&& resultFromServer.indexOf("ask") != -1) {
				showDialog(DIALOG_ASK_SETTING_MODE);
			} else if (resultFromServer != null
					&& resultFromServer.indexOf("deny") != -1) {
				showDialog(DIALOG_DENY_SETTING_MODE);
			} else {
				// allow
				setCheckPrivacyDuringAppStartup("no");
				listener.requstStatusChanged(1);
				finish();
			}
		} else if (value == null || value.length() == 0) {
			showDialog(DIALOG_PRIVACYSETTING);
		}
	}
	PrivacySettingDialogBuilder builder;
	private PrivacyDialogDirector director;

	/**
	 * Blocks the calling thread for 1000 ms, then replaces director and builder, so every result
	 * builds fresh ones.
	 */
	private void startUp() {
		try {
			Thread.sleep(1000);
		} catch(Exception e) {}
		
		// The save listener passed here does nothing.
		director = new PrivacyDialogDirector(this, new PrivacyDialogDirector.OnSaveListener(){

			public void onSave() {
			}
		});
		builder = new PrivacySettingDialogBuilder();
	}

	/**
	 * Activity.showDialog caches dialogs by id, so each case runs only the first time its id is
	 * shown. Later shows reuse that dialog, and only onPrepareDialog runs again, so text read
	 * here, such as the error message, stays fixed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// This local shadows the field of the same name; only the DIALOG_PROGRESS_GET case writes
		// the field, through this., and processResult dismisses that field.
		Dialog mProgressDialog_get;
		switch (id) {
			// Pressing the error dialog's button takes the deny path, which finishes all
			// registered screens and this activity.
			case MSG_FAILED: {
				mProgressDialog_get = new ErrorDialog(
						PrivacySettingActivity.this,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								handlePrivacyDialogs_withDenyButton();
							}
						},
						
						ErrorController.getNBExceptionErrStringId(exception));
				break;
			}
				case DIALOG_PROGRESS_GET:
					this.mProgressDialog_get = new ProgressDialog(PrivacySettingActivity.this);
					this.mProgressDialog_get.setMessage(getText(R.string.IDS_GETTING_PRIVACY_MODE));
					this.mProgressDialog_get.setIndeterminate(true);
					this.mProgressDialog_get.setProgress(150000);
					
					// Closing the fetch progress dialog chains into the error dialog when an
					// exception was recorded.
					this.mProgressDialog_get.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface arg0) {
							if (exception != null) {
								showDialog(MSG_FAILED);
							}
						}
					});
					this.mProgressDialog_get.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							finish();
						}
					});
					mProgressDialog_get = this.mProgressDialog_get;
					break;
					
				// The key listener returns true for every key, so the dialog gets no default key
				// handling; back is handled by finishing with code 2.
				case DIALOG_PRIVACYSETTING:
					director.constructPrivacyDialog(builder);
					dialog_privacyOption = builder.getResult();
					dialog_privacyOption.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								setLastKeyPressedCode(keyCode);
								handlePrivacyDialogs_withBackButton();
							}
							return true;
						}
					});
					dialog_privacyOption
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									if (getLastKeyPressedCode() != KeyEvent.KEYCODE_BACK) {
										// Sends only when the dismissal was not caused by back,
										// both request slots are filled, and the deny caution
										// dialog is not open. Back only resets the key marker, so
										// the next dismissal is judged afresh.
										if(getSetRequest()[0] != null && getSetRequest()[1] != null) {
											if (isDenyCautionScreen == false) {
												communicate_to_server();
											}
										}
									} else if (getLastKeyPressedCode() == KeyEvent.KEYCODE_BACK) {
										setLastKeyPressedCode(0);
									}
								}
							});
					mProgressDialog_get = dialog_privacyOption;
					break;
					
				case DIALOG_CAUTION_ASK_MODE:
					director.constructCautionAskDialog(builder);
					dialog_cautionAsk = builder.getCautionAskDialogResult();
					dialog_cautionAsk.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								setLastKeyPressedCode(keyCode);
								handlePrivacyDialogs_withBackButton();
							} 
							return true;
						}
					});
					dialog_cautionAsk
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									if (getLastKeyPressedCode() != KeyEvent.KEYCODE_BACK) {
										// The caution-ask dismissal has three outcomes: its No
										// flag checks the lowercased server value, the ask-setting
										// No flag just resets, and anything else saves. The
										// lowercased check expects processResult to have set
										// resultFromServer.
										if (getCautionAskDialogNoButton() == true) {
											setCautionAskDialogNoButton(false);
											if (getResultStringFromServer()
													.toLowerCase()
													.indexOf("deny") != -1) {
												// Created inside a dismiss listener on the main
												// thread, so its message runs there after
												// ProgressThread's 1000 ms wait; it then closes the
												// exiting dialog and takes the deny path.
												Handler handler = new Handler() {
													@Override
													public void handleMessage(
															Message msg) {
														if (msg.what == MSG_PROGRESSING) {
															if (dialog_exitingApp != null) {
																dialog_exitingApp
																		.dismiss();
															}
															handlePrivacyDialogs_withDenyButton();
														}
													}
												};
												showDialog_ExitingApp();
												ProgressThread pThread = new ProgressThread(
														handler);
												pThread.start();
											} else {// allow
												handlePrivacyResult_check_complete();
											}
										} else if(getCautionAskSettingDialogNoButton() == true) {
											setCautionAskSettingDialogNoButton(false);
										} else {
											communicate_to_server();
										}
									} else if (getLastKeyPressedCode() == KeyEvent.KEYCODE_BACK) {
										setLastKeyPressedCode(0);
									}
								}
							});
					mProgressDialog_get = dialog_cautionAsk;
					break;
					
				case DIALOG_CAUTION_DENY_MODE:
					director.constructCautionDenyDialog(builder);
					dialog_cautionDeny = builder.getCautionDenyDialogResult();
					// Set only when this dialog is first created and cleared on each dismissal;
					// while it is true, dismissing the privacy dialog does not send.
					isDenyCautionScreen = true;
					dialog_cautionDeny.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								setLastKeyPressedCode(keyCode);
								handlePrivacyDialogs_withBackButton();
							} 
							return true;
						}
					});
					dialog_cautionDeny
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									isDenyCautionScreen = false;
									if (getLastKeyPressedCode() == KeyEvent.KEYCODE_BACK) {
										setLastKeyPressedCode(0);
									}
								}
							});
					mProgressDialog_get = dialog_cautionDeny;
					break;
					
				// Its dismiss listener has an empty body; cancelling finishes the activity.
				case DIALOG_PROGRESS_SET:
					mProgressDialog_set = new ProgressDialog(PrivacySettingActivity.this);
					mProgressDialog_set.setMessage(getText(R.string.IDS_SAVING_PRIVACY_SETTINGS));
					mProgressDialog_set.setIndeterminate(true);
					mProgressDialog_set.setProgress(150000);
					mProgressDialog_set.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface arg0) {
							if (exception != null) {
							}
						}
					});
					mProgressDialog_set.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							finish();
						}
					});
					mProgressDialog_get = mProgressDialog_set;
					break;
					
				// Cancelling the first ask or deny screen moves to its second screen. Cancelling
				// either second screen stores the chosen value, marks the exit path and saves.
				case DIALOG_ASK_SETTING_MODE:
					director.constructAskSettingDialog(builder);
					AlertDialog dialog4 = builder.getAskSettingDialogResult();
					dialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							showAskSetting2Screen();
						}
					});
					mProgressDialog_get = dialog4;
					break;
					
				case DIALOG_DENY_SETTING_MODE:
					director.constructDenySettingDialog(builder);
					dialog_denySettingScreen1 = builder.getDenySettingDialogResult();
					dialog_denySettingScreen1.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							showDenySetting2Screen();
						}
					});
					mProgressDialog_get = dialog_denySettingScreen1;
					break;
					
				case DIALOG_DENY_SETTING2_MODE:
					director.constructDenySetting2Dialog(builder);
					dialog_denySettingScreen2 = builder.getDenySetting2DialogResult();
					dialog_denySettingScreen2.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							setDenySettingsExitApp(true);
							setSetRequest(2, "PRIVACY_VALUE_DENY");
							communicate_to_server();
						}
					});
					mProgressDialog_get = dialog_denySettingScreen2;
					break;
					
				case DIALOG_PRIVACY_SETTING_ON_MASTER_CLEAR:
					director.constructPrivacySettingOnMasterClearDialog(builder);
					dialog_privacySettingOnMasterClear = builder.getPrivacySettingOnMasterClearDialogResult();
					dialog_privacySettingOnMasterClear.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Stores the first entry of privacy_option_code through the director,
							// then saves with the current serverRequest.
							String[] options = getResources().getStringArray(R.array.privacy_option_code);
							director.persistValue(options[0]);
							communicate_to_server();
						}
					});
					dialog_privacySettingOnMasterClear.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							if (getLastKeyPressedCode() == KeyEvent.KEYCODE_BACK) {
								setLastKeyPressedCode(0);
							}
						}
					});
					mProgressDialog_get = dialog_privacySettingOnMasterClear;
					break;
					
				case DIALOG_EXITING_APP:
					dialog_exitingApp = new ProgressDialog(PrivacySettingActivity.this);
					dialog_exitingApp.setMessage(getText(R.string.IDS_EXIT_PRODNAME));
					dialog_exitingApp.setIndeterminate(true);
					dialog_exitingApp.setProgress(150000);
					mProgressDialog_get = dialog_exitingApp;
					break;
					
				case DIALOG_ASK_SETTING2_MODE:
					director.constructAskSetting2Dialog(builder);
		
					dialog_askSettingScreen2 = builder.getAskSetting2DialogResult();
					dialog_askSettingScreen2.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							setDenySettingsExitApp(true);
							setSetRequest(2, "PRIVACY_VALUE_ASK");
							communicate_to_server();
						}
					});
					mProgressDialog_get = dialog_askSettingScreen2;
					break;
								
				// Ids shown by PrivacyCallBackWithServer.showSingleDialog; each case asks the
				// callback to build the dialog.
				case 3927451: 
					mProgressDialog_get = callback.getProgressDialog(); 
					break;

				// The callback's timeout and error dialog ids.
				case 3927452:
					mProgressDialog_get = callback.getTimeOutDialog();
					break;

				case 3927453:
					mProgressDialog_get = callback.getErrorDialog();
					break;
					
				default:
					mProgressDialog_get = super.onCreateDialog(id);
					break;
		}
		return mProgressDialog_get;
	}
	
	/**
	 * Dialog ids passed to showDialog; they must not collide with each other or with MSG_FAILED
	 * (2) or the callback's ids.
	 */
	public static final int DIALOG_PRIVACYSETTING = 3;
	public static final int DIALOG_CAUTION_ASK_MODE = 4;
	public static final int DIALOG_CAUTION_DENY_MODE = 5;
	public static final int DIALOG_ASK_SETTING_MODE = 7;
	public static final int DIALOG_DENY_SETTING_MODE = 8;
	public static final int DIALOG_DENY_SETTING2_MODE = 9;
	public static final int DIALOG_PRIVACY_SETTING_ON_MASTER_CLEAR = 10;
	public static final int DIALOG_EXITING_APP = 11;
	public static final int DIALOG_ASK_SETTING2_MODE = 12;
	
	/**
	 * DIALOG_PROGRESS_GET (1) has the same value as MSG_PROGRESSING, but they are used in
	 * different id spaces.
	 */
	private final int DIALOG_PROGRESS_GET = 1;
	private final int DIALOG_SHOWERROR = 2;
	private final int DIALOG_PROGRESS_SET = 6;
	
	private boolean isDenyCautionScreen = false;
	
	AlertDialog dialog_privacyOption = null;
	/**
	 * The show methods below go through showDialog on the first call so onCreateDialog attaches
	 * listeners, then call show() on the dialog already built.
	 */
	public void showPrivacySettingScreen() {
		if (dialog_privacyOption == null) {
			showDialog(DIALOG_PRIVACYSETTING); 
		} else {
			dialog_privacyOption.show();
		}
	}
	
	/**
	 * Set to KEYCODE_BACK by the key listeners and read by the dismiss listeners that follow, then
	 * reset to 0, so back closes a dialog without saving.
	 */
	private int lastKeyPressed = 0;
	
	public void setLastKeyPressedCode(int k_code) {
		lastKeyPressed = k_code;
	}
	
	public int getLastKeyPressedCode() {
		return lastKeyPressed;
	}
	
	AlertDialog dialog_cautionDeny, dialog_cautionAsk;
	public void showAskCautionScreen() {
		if (dialog_cautionAsk == null) {
			showDialog(DIALOG_CAUTION_ASK_MODE); 
		} else {
			dialog_cautionAsk.show();
		}
	}
	
	public void showDenyCautionScreen() {
		if (dialog_cautionDeny == null) {
			showDialog(DIALOG_CAUTION_DENY_MODE);
		} else {
			dialog_cautionDeny.show();
		}
	}
	
	AlertDialog dialog_denySettingScreen1, dialog_denySettingScreen2, dialog_askSettingScreen2;
	public void showDenySettingScreen(){
		if (dialog_denySettingScreen1 == null) {
			showDialog(DIALOG_DENY_SETTING_MODE); 
		} else {
			dialog_denySettingScreen1.show();
		}
	}
	
	public void showDenySetting2Screen() {
		if (dialog_denySettingScreen2 == null) {
			showDialog(DIALOG_DENY_SETTING2_MODE);
		} else {
			dialog_denySettingScreen2.show();
		}
	}

	public void showAskSetting2Screen() {
		if (dialog_askSettingScreen2 == null) {
			showDialog(DIALOG_ASK_SETTING2_MODE);
		} else {
			dialog_askSettingScreen2.show();
		}
	}
	
	private ProgressDialog dialog_exitingApp;
	
	private void showDialog_ExitingApp() {
		if (dialog_exitingApp == null) {
			showDialog(DIALOG_EXITING_APP);
		} else {
			dialog_exitingApp.show();
		}
	}

	AlertDialog dialog_privacySettingOnMasterClear;
	String privacySettingOption = "";
	
	protected void setPrivacySettingOption(String user_selected_option) {
		privacySettingOption = user_selected_option;
	}
	
	protected String getPrivacySettingOption() {
		return privacySettingOption;
	}
	
	protected PrivacySettingDialogBuilder getPrivacySettingDialogBuilder() {
		return builder;
	}

	/**
	 * Expects result[1] to be a PrivacySettingReply with at least one value pair; only the first
	 * pair's value is used.
	 */
	private void processResult(Object[] result) {
		PrivacySettingReply ps = (PrivacySettingReply) result[1];
		Pair pair = (Pair) ps.getResult().getGetValues().get(0);
		resultFromServer = pair.getValue();
		handlePrivacyResult();
		// This is the field, written only by the DIALOG_PROGRESS_GET case, so it is null unless
		// that dialog was created.
		if (mProgressDialog_get != null) {
			mProgressDialog_get.dismiss();
		}
	}
	
	boolean cautionAskDialogNoButton = false;
	boolean cautionDenyDialogNoButton = false;
	boolean cautionAskSettingDialogNoButton = false;
	protected boolean denySettingsExitApp = false;
	
	public String getResultStringFromServer() {
		return resultFromServer;
	} 

	public boolean getCautionAskDialogNoButton() {
		return cautionAskDialogNoButton;
	}
	
	public void setCautionAskDialogNoButton(boolean b) {
		cautionAskDialogNoButton = b;
	}
	
	public boolean getCautionDenyDialogNoButton() {
		return cautionDenyDialogNoButton;
	}
	
	public void setCautionDenyDialogNoButton(boolean b) {
		cautionDenyDialogNoButton = b;
	}
	
	public boolean getCautionAskSettingDialogNoButton() {
		return cautionAskSettingDialogNoButton;
	}
	
	public void setCautionAskSettingDialogNoButton(boolean b){
		cautionAskSettingDialogNoButton = b;
	}
	
	public void setDenySettingsExitApp(boolean what) {
		denySettingsExitApp = what;
	}
	
	public boolean getDenySettingsExitApp () {
		return denySettingsExitApp;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fetch that ended in error, timeout or cancel never completes, so the next instance
		// fetches again.
		hasRequestedPrivacySetting = false;
	}

	/**
	 * Applied on each resume; FLAG_ALT_FOCUSABLE_IM inverts how the window interacts with the
	 * input method.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
	            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
	}

	/**
	 * Turns the engine's status codes into dialog changes. The constructor's handler serializes
	 * every status onto one thread, and mCurrentShowing keeps at most one of its dialogs tracked
	 * as showing.
	 */
	abstract class PrivacyCallBackWithServer implements UiEngine.UiCallBack{
		
		/**
		 * Id of the dialog last shown through showSingleDialog, or 0 before any.
		 */
		private int mCurrentShowing = 0;

		protected ProgressDialog mProgressDialog;

		private ErrorDialog mErrorDialog;

		private AlertDialog mTimeOutDialog;

		private NBException mException;

		protected String mProgressText;

		protected Context context;
		
		private android.os.Handler handler;
		
		protected PrivacyCallBackWithServer(Context context,
				android.os.Handler handler) {
			this.context = context;
			this.handler = handler;
		}
		
		public ProgressDialog getProgressDialog() {
			// The field is cleared first, so each call builds a new dialog; under the showDialog
			// cache it is called only on the first show of the progress id.
			mProgressDialog = null;
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface arg0, int arg1,
							KeyEvent arg2) {
						// Action 0 is ACTION_DOWN, so cancel runs once per press; returning false
						// leaves the key to the dialog, which is not cancelable and stays open.
						if (arg1 == KeyEvent.KEYCODE_BACK && arg2.getAction() == 0) {
							prepareCancel();
						}
						return false;
					}
				});
			}
			Nimlog.i(this, "progress text : " + mProgressText);
			mProgressDialog.setMessage(mProgressText);
			return mProgressDialog;
		}

		/**
		 * Built afresh on each call, with its message taken from mException, which onError sets
		 * before showing this id.
		 */
		public ErrorDialog getErrorDialog() {
			mErrorDialog = null;
			if (mErrorDialog == null) {
				mErrorDialog = new ErrorDialog(context, null,
					R.string.IDS_ERROR_DOWNLOADING_RESULTS);
			}
			mErrorDialog.setMessage(ErrorController
					.getNBExceptionErrStringId(mException));
			return mErrorDialog;
		}

		/**
		 * The message is the error string for code 2002, replaced by another string resource while
		 * Utilities.isCalling() is true; the dialog is built once and reused.
		 */
		public Dialog getTimeOutDialog() {
			String msg = ErrorController.getNBExceptionErrStringId(
					new NBException(2002));
			if (Utilities.isCalling()){
				msg = context.getString(R.string.IDS_SERVICE_IS_NOT_AVAILABLE_DURING_A);
			}
			if (mTimeOutDialog == null) {
				mTimeOutDialog = new AlertDialog.Builder(context)
						.setPositiveButton(context.getString(R.string.IDS_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
			}
			mTimeOutDialog.setMessage(msg);
			return mTimeOutDialog;
		}

		/**
		 * Acts only while the progress dialog is showing, so a second press during canceling
		 * resends the cancel.
		 */
		protected void prepareCancel() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressText = context
						.getString(R.string.IDS_CANCELING_REQUEST)
						+ context.getString(R.string.IDS_ELLIPSIS);
				mProgressDialog.setMessage(mProgressText);
				cancelRequest();
			}
		}

		/**
		 * The text is downloading + ellipsis + the number + "%", so 40 ends in "40%".
		 */
		protected void changeProgressMessage(int precentage) {
			if (mProgressDialog != null) {
				mProgressText = context
						.getString(R.string.IDS_DOWNLOADING_RESULTS)
						+ context.getString(R.string.IDS_ELLIPSIS) + precentage
						+ "%";
				mProgressDialog.setMessage(mProgressText);
			}
		}

		protected void dismissProgressDialog() {
			dismissDemandDialog(3927451);
		}

		protected void onComplete() {
			dismissProgressDialog();
		}

		/**
		 * mProgressText is set before the show because getProgressDialog copies it into the dialog
		 * when it is first created.
		 */
		protected void onStart() {
			mProgressText = context
					.getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ context.getString(R.string.IDS_ELLIPSIS);
			if (mProgressDialog != null) {
				mProgressDialog.setMessage(mProgressText);
			}
			showSingleDialog(3927451);
		}

		protected abstract void OnResult(final int cmd, final ISdkReply reply);

		/**
		 * May be called from any thread; the work is posted so every branch runs on the handler's
		 * thread. Status 2 only logs its percentage.
		 */
		public void onStatusChanged(final int cmd, final int status,
				final Object[] result) {
			try {
				handler.post(new Runnable() {
					public void run() {
						switch (status) {
						case 0:
							Nimlog.i(this, "cancle ");
							onCancel();
							break;
						case 1:
							Nimlog.i(this, "complete");
							onComplete();
							break;
						case 2:
							Nimlog.i(this, "progress " + (Integer) result[0]);
							break;
						case 3:
							Nimlog.i(this, "error");
							onError(result);
							break;
						// Sets the fetch text before showing progress, for the same reason as
						// onStart.
						case 4:
							mProgressText = context
									.getString(R.string.IDS_GETTING_PRIVACY_MODE)
									+ context.getString(R.string.IDS_ELLIPSIS);
							showSingleDialog(3927451);
							break;
						case 5:
							Nimlog.i(this, "time out");
							onTimeout();
							break;
						case 6:
							Nimlog.i(this, "result");
							processResult(result);
							break;
						default:
							Nimlog.e(this,"Undefined switch case.");
							break;
						}
					}
				});
			} catch (Exception e) {
				Nimlog.e(this, e.toString());
			}
		}

		/**
		 * Dismisses the previously tracked dialog before showing the new one, so progress gives
		 * way to error or timeout.
		 */
		protected void showSingleDialog(int which) {
			if (mCurrentShowing != 0) {
				dismissDemandDialog(mCurrentShowing);
			}
			mCurrentShowing = which;
			showDemandDialog(which);
		}

		/**
		 * False when no progress dialog has been built yet.
		 */
		public boolean isProcessingRequest() {
			return mProgressDialog == null ? false : mProgressDialog.isShowing();
		}

		protected void onCancel() {
			dismissProgressDialog();
			Utilities.showToast(context, context.getString(
				R.string.IDS_REQUEST_CANCELED));
		}

		/**
		 * Expects result[1] to be a NimExceptionReply.
		 */
		protected void onError(Object[] result) {
			mException = ((NimExceptionReply) result[1]).getException();
			showSingleDialog(3927453);
		}

		protected void onTimeout() {
			showSingleDialog(3927452);
		}
		
		protected abstract void cancelRequest(); 
		
		protected abstract void showDemandDialog(int which);

		protected abstract void dismissDemandDialog(int which);
	}

	/**
	 * Sleeps sleep_time (1000 ms) on its own thread and then sends MSG_PROGRESSING to the handler
	 * it was given.
	 */
	class ProgressThread extends Thread {
		Handler mHandler;

		public ProgressThread(Handler handler) {
			mHandler = handler;
		}

		public void run() {
			try {
				sleep(PrivacySettingActivity.sleep_time * 1);
			} catch (InterruptedException e) {
			}
			mHandler.sendEmptyMessage(PrivacySettingActivity.MSG_PROGRESSING);
		}
	}
}
