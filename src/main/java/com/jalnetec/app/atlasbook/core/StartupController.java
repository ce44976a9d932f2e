/*
 * Runs the app's first-launch sequence as a numbered state machine. Each step takes the shared
 * StartupScreen from the observable's data and does its work; when it is done, it increments
 * currentStatus and rebroadcasts, so update runs the next step. The steps run from reading the
 * default locale, through an auth query, a server message status check and message display, a GPS
 * check and privacy settings, to five fileset downloads and completion, where preferences are
 * saved and the main screen is prepared. SDK and download callbacks resume the chain from their
 * own threads, and the screen's dialog, button and resume callbacks come back in through the
 * IStartUpHandler methods. doStart must be called first, since it stores the command data that
 * every step reads.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;
import android.content.Intent;

import com.jalnetec.ab.auth.AuthInformation;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.license.License;
import com.jalnetec.ab.license.LicenseInformation;
import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.ab.servermessage.ServerMessageInformation;
import com.jalnetec.ab.servermessage.internal.MessageImpl;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.PrivacySettingCheckListener;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.AuthReply;
import com.jalnetec.app.atlasbook.core.sdk.AuthRequest;
import com.jalnetec.app.atlasbook.core.sdk.LicenseReply;
import com.jalnetec.app.atlasbook.core.sdk.LicenseRequest;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageRequest;
import com.jalnetec.app.atlasbook.core.sdk.ServerMsgStatusReply;
import com.jalnetec.app.atlasbook.fileset.FilesetDownloader;
import com.jalnetec.app.atlasbook.preference.PrivacySettingActivity;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.app.util.log.QALogUtility;
import com.jalnetec.nb.NBException;

import java.util.Observable;
import java.util.Observer;

/**
 * Observes its own private SimpleObservable, and broadcasting is how steps advance. Because
 * notifyObservers calls update synchronously, a step that finishes at once runs the next one on
 * the same thread and call stack.
 */
public class StartupController implements StartupScreen.IStartUpHandler, Observer {
	private static final boolean NEED_AUTH_QUERY = true;
	private static final boolean NEED_PRIVACY_QUERY = true;
	public static boolean NEED_LICENSE_QUERY = false;

	/**
	 * Step numbers are consecutive because doNextActionIfNecessary adds one to move on. The
	 * privacy step's jump back by 3 (6 to 3) and the status check's skip by 2 (3 to 5) also depend
	 * on this spacing, so inserting a step means adjusting those offsets too.
	 */
	private static final int STATUS_NULL = 0;
	private static final int STATUS_READDEFAULTLANGUAGE = 1;
	private static final int STATUS_CHECKAUTH = 2;
	private static final int STATUS_CHECKSERVERMSG = 3;
	private static final int STATUS_SERVERMESSAGE = 4;
	private static final int STATUS_CHEGPSSETTING = 5;
	private static final int STATUS_PRIVACYSETTING = 6;
	private static final int STATUS_DOWNLOADSUPPORTLANGUAGE = 7;
	private static final int STATUS_DOWNLOADDATAFILESET = 8;
	private static final int STATUS_DOWNLOADIMAGESFILESET = 9;
	private static final int STATUS_DOWNLOADVOICESFILESET = 10;
	private static final int STATUS_DOWNLOADWEATHERFILESET = 11;
	private static final int STATUS_COMPLETE = 12;

	/**
	 * Progress labels for the download steps, indexed by step minus 7:
	 * STATUS_DOWNLOADSUPPORTLANGUAGE (7) uses entry 0 and STATUS_DOWNLOADWEATHERFILESET (11) uses
	 * entry 4.
	 */
	public static final int []FILESET_TYPE_NAME = {
		R.string.IDS_DOWNLOADING_RESOURCES, R.string.IDS_DOWNLOADING_RESOURCES, R.string.IDS_DOWNLOADING_IMAGES,
		R.string.IDS_DOWNLOADING_VOICES, R.string.IDS_DOWNLOADING_RESOURCES
	};

	/**
	 * Static, so the purchase message captured from an auth query is shared by every controller
	 * instance; it is also written by the static setErrorCode_fromAuthQuery.
	 */
	private static PurchaseScreenDataElements purchaseScreenData =
			new PurchaseScreenDataElements();

	/**
	 * Created lazily by getObserver and set to null when the flow completes, is cancelled or is
	 * released; update does nothing while it is null.
	 */
	private SimpleObservable observabler;

	/**
	 * Current step, one of the STATUS_ constants; 0 means idle and is ignored by update.
	 */
	private int currentStatus;
	/**
	 * Position of the message being shown; showProperMessage reads infoArray first and then
	 * infoSubMsg at this index.
	 */
	private int index;
	/**
	 * Messages from the server message request; their timestamp is saved when display ends.
	 */
	private ServerMessageInformation infoArray;
	/**
	 * Messages from an auth reply that granted no features; cleared once the purchase is accepted
	 * in onConfirmMessage.
	 */
	private AuthInformation infoSubMsg;
	/**
	 * Set only by downloadFileset and read by the download callbacks, startupComplete and
	 * onCancel; destoryMemory clears it.
	 */
	private StartupScreen activity;

	/**
	 * String resource shown in the download dialog, set before each download step from
	 * FILESET_TYPE_NAME.
	 */
	private int progressStringID = 0;
	/**
	 * True while the user is in the system location settings; onResume uses it to continue the
	 * flow once.
	 */
	private boolean inPendingState;
	/**
	 * Voice fileset name picked during the voice download step and saved as the voice preference
	 * at completion.
	 */
	private String voiceFile;
	private UiEngine engine;
	private GPSEngine gpsEngine;


	public StartupController(UiEngine engine) {
		this.engine = engine;
		gpsEngine = engine.getGPSEngine();
	}

	/**
	 * Runs the step named by currentStatus. Steps that can finish at once call
	 * doNextActionIfNecessary themselves; the others wait for an SDK, dialog or download callback
	 * to advance.
	 */
	@Override
	public void update(Observable observable, Object data) {
		Nimlog.i(this, "currently status = " + currentStatus);
		if (observabler != null) {
			switch(currentStatus) {
				case STATUS_NULL: //ignore!
					break;
				case STATUS_READDEFAULTLANGUAGE:

						// Reads the default locale into the config engine, stores it as the
						// language preference and applies it to the screen before moving on.
						UiEngine.getInstance().getConfigEngine().ReadDefaultLocale();
						PreferenceEngine.getInstance(engine.getAppContenxt()).saveLanguagePreference(engine.getConfigEngine().getLocale());
						//Update locale info
						LanguageUtil.updateLocaleInfo((StartupScreen)observabler.getData()[0]);

						doNextActionIfNecessary();
					break;

				case STATUS_CHECKAUTH:
					// The screen is kept as a fallback for checkProfile, which finishes it when
					// the observable is already gone.
					setStartUpScreen((StartupScreen)observabler.getData()[0]);

					checkAuth((StartupScreen)observabler.getData()[0]);
					//Don't do next action in checkAuth
					//doNextAction should be done after AUTH successful
					break;

				case STATUS_CHECKSERVERMSG:
					//if current MDN is equal to the last MDN, no need to refresh the timestamp.
					String currentMDN = UiEngine.getInstance().getConfigEngine().getMdn();
					PreferenceEngine pEngine = PreferenceEngine.getInstance(engine.getAppContenxt());
					// Example: if the saved MDN differs, the timestamp becomes 0, and
					// startCheckServerMessageStatus then sends 0 as the last timestamp.
					if (!currentMDN.equalsIgnoreCase(pEngine.getLastMDN())) {
						pEngine.saveLastMDN(currentMDN);
						pEngine.saveLastTimestamp(0);
					}

					startCheckServerMessageStatus(observabler.getCmd(), observabler.getData(), observabler.getUiCallback());

					break;
				case STATUS_SERVERMESSAGE:
					startServerMessageReuqest(observabler.getCmd(), observabler.getData(), observabler.getUiCallback());
					break;

				case STATUS_CHEGPSSETTING:
					{
						StartupScreen startupScreen = (StartupScreen)(observabler.getData()[0]);
						checkGpsSetting(startupScreen);
					}
					break;

				case STATUS_PRIVACYSETTING:
					{
						StartupScreen startupScreen = (StartupScreen)(observabler.getData()[0]);
						checkProfile(startupScreen);
					}
					break;
				case STATUS_DOWNLOADSUPPORTLANGUAGE:
				{
					// Each download step sets its progress label before starting, because
					// onRequestProgress reads progressStringID on the UI thread.
					progressStringID = FILESET_TYPE_NAME[0];
					StartupScreen startupScreen = (StartupScreen)(observabler.getData()[0]);
					downloadFileset(startupScreen, getDownloadFileset(STATUS_DOWNLOADSUPPORTLANGUAGE));
				}
				break;
				case STATUS_DOWNLOADDATAFILESET:
				{
					progressStringID = FILESET_TYPE_NAME[1];
					StartupScreen startupScreen = (StartupScreen)(observabler.getData()[0]);
					downloadFileset(startupScreen, getDownloadFileset(STATUS_DOWNLOADDATAFILESET));
				}
				break;

				case STATUS_DOWNLOADIMAGESFILESET:
				{
					progressStringID = FILESET_TYPE_NAME[2];
					StartupScreen startupScreen = (StartupScreen)(observabler.getData()[0]);
					downloadFileset(startupScreen, getDownloadFileset(STATUS_DOWNLOADIMAGESFILESET));
				}
				break;
				case STATUS_DOWNLOADVOICESFILESET:
				{
					progressStringID = FILESET_TYPE_NAME[3];
					StartupScreen startupScreen = (StartupScreen)(observabler.getData()[0]);
					downloadFileset(startupScreen, getDownloadFileset(STATUS_DOWNLOADVOICESFILESET));
				}
				break;
				case STATUS_DOWNLOADWEATHERFILESET:
				{
					progressStringID = FILESET_TYPE_NAME[4];
					StartupScreen startupScreen = (StartupScreen)(observabler.getData()[0]);
					downloadFileset(startupScreen, getDownloadFileset(STATUS_DOWNLOADWEATHERFILESET));
				}
				break;
				// Saves the first-boot, language and voice preferences (voiceFile comes from the
				// voice step), then finishes the startup.
				case STATUS_COMPLETE:
					String language = engine.getConfigEngine().getLocale();
					PreferenceEngine.getInstance(engine.getAppContenxt()).setNotFirstBoot();
					PreferenceEngine.getInstance(engine.getAppContenxt()).saveLanguagePreference(language);
					PreferenceEngine.getInstance(engine.getAppContenxt()).saveVoicePreference(voiceFile);
					startupComplete();
					// startupComplete already releases the observable through destoryMemory;
					// clearing it here again keeps update inert.
					observabler = null;
					break;
				default:
					Nimlog.e(this, "Not implementation yet");
			}
		}
	}

	private void popWaitingDialog(final StartupScreen activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.showDialog(0);
			}
		});
	}

	/**
	 * Posts dialog 22 to the UI thread; onConfirmMessage calls it when the purchase offer is
	 * declined.
	 */
	private void popConfirmDialog(final StartupScreen activity) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.showDialog(22);
				}
			});
	}

	/**
	 * Posts dialog 23 after the caller has set an error message on the screen with
	 * setErrorMessage; used by the auth reply handlers.
	 */
	private void popErrorBillingDialog(final StartupScreen activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.showDialog(23);
			}
		});
	}


	/**
	 *
	 *  This is a part of Auth Query process.
	 *  If a license exists, its key is saved and the auth request is sent again.
	 */
	public void check_license(final StartupScreen activity) {
		// Runs after the purchase is accepted in onConfirmMessage and posts a LicenseRequest. A
		// status 6 reply is cast to LicenseReply; if it lists any license, the first license's key
		// is saved and an AuthRequest(2) follows. With an empty license list nothing further
		// happens, and the flow stays on its current step.
		UiEngine.getInstance(activity.getApplicationContext()).getSDKConnector().postRequest(new LicenseRequest(), new SdkRequestListener() {

			@Override
			public void requstStatusChanged(int status, int errorCode, ISdkReply reply) {
				if (status == 6) {
					LicenseReply lReply = (LicenseReply) reply;
					LicenseInformation linfo = lReply.getLicenseInfomation();

					if (linfo.getLicenses().size() > 0) {
						License lic = (License) linfo.getLicenses().get(0);

						// save the key to Settings
						PreferenceEngine.getInstance(activity.getApplicationContext()).saveLicenseKey(lic.getKey());

						// send the auth request
						UiEngine.getInstance(activity.getApplicationContext()).getSDKConnector().postRequest(
								new AuthRequest(2), new SdkRequestListener () {

							@Override
							public void requstStatusChanged(int status, int errorCode, ISdkReply reply) {
								if (status == 6) {
									AuthReply aReply = (AuthReply) reply;
									AuthInformation info = aReply.getAuthInfo();

									// A second auth reply with no features ends in the billing
									// error dialog with its first message; otherwise any first
									// message is set on the screen, and the flow continues after a
									// pause.
									if ((info.getFeatures() == null) || (info.getFeatures().size() == 0)) {
										MessageImpl msg = (MessageImpl) info.getMessages().get(0);
										activity.setErrorMessage(msg);
										popErrorBillingDialog(activity);
									}
									else {
										if (info.getMessages() != null && info.getMessages().size() > 0) {

											// display any messages
											MessageImpl msg = (MessageImpl) info.getMessages().get(0);
											activity.setErrorMessage(msg);
										}

										// sleep time to auth
										try {
											// Blocks the SDK callback thread for 3000 ms;
											// proceedBeyondSPGActivity then advances the step on
											// that same thread.
											Thread.sleep(3000);
										}
										catch (InterruptedException ex) {
											Nimlog.e(this, "not implementation yet" + ex.getMessage());
										}
										proceedBeyondSPGActivity();
									}
								} else if (status == 4) {
								} else if (status == 3) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											activity.showDialog(1);
										}
									});
								} else if (status == 5) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											activity.showDialog(1);
										}
									});
								} else if (status == 0) {
									// Status 0 closes the screen and releases the controller's
									// references and the fileset controller.
									if (activity != null) {
										activity.finish();
									}
									destoryMemory();
								}
							}
						});
					}
				}
				else if (status == 4) {
				} else if (status == 3) {
					// Statuses 3 and 5 of the license request show dialog 1, and status 4 is
					// ignored; none of them advance the step.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.showDialog(1);
						}
					});
				} else if (status == 5) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.showDialog(1);
						}
					});
				} else if (status == 0) {
					if (activity != null) {
						activity.finish();
					}
					destoryMemory();
				}
			}
		});
	}

	private void dismissWaitingDialog(final StartupScreen activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.dismissDialog(0);
			}
		});
	}

	/**
	 * Sends AuthRequest(1) and leaves currentStatus on STATUS_CHECKAUTH until the reply arrives;
	 * only this listener, or check_license after a purchase, moves the flow on.
	 */
	private void checkAuth(final StartupScreen activity) {
		Nimlog.v(this, "auth query start");

		engine.getSDKConnector().postRequest(new AuthRequest(1), new SdkRequestListener () {
			@Override
			public void requstStatusChanged(int status, int errorCode, ISdkReply reply) {
				UiEngine.getInstance().getConfigEngine().getMdn();

				if (status == 6) {
					AuthReply aReply = (AuthReply) reply;
					AuthInformation authInfo = aReply.getAuthInfo();

					Nimlog.v(this, "authInfo.getStatusCode() = " + authInfo.getStatusCode());

					// Auth codes 0 and 10 are handled alike. A reply without features saves the
					// message IDs, queues the messages for display on the UI thread and stores the
					// first one as purchase data; a reply with features continues at once.
					switch (authInfo.getStatusCode()) {
						case 0:
							if ((authInfo.getFeatures() == null) || (authInfo.getFeatures().size() == 0)) {
								saveServerMessageIds(authInfo);
								index = 0;
								popupMessage(authInfo, activity);
								setMsg_fromAuthQuery((MessageImpl)authInfo.getMessages().get(0));
							}
							else {
								doNextActionIfNecessary();
							}
							break;
						// Code 1 shows the first message in the billing error dialog when there is
						// one, and dialog 1 otherwise; the step does not advance.
						case 1:
							if (authInfo.getMessages() != null && authInfo.getMessages().size() > 0) {
								MessageImpl msg = (MessageImpl) authInfo.getMessages().get(0);
								activity.setErrorMessage(msg);
								popErrorBillingDialog(activity);
							}
							else {
								activity.showDialog(1);
							}
							break;
						// Codes 5 and 20 show the first message in the billing error dialog and do
						// not advance.
						case 5:
						case 20:
						{
							MessageImpl msg = (MessageImpl) authInfo.getMessages().get(0);
							activity.setErrorMessage(msg);
							popErrorBillingDialog(activity);
						}
							break;
						case 10:
							if ((authInfo.getFeatures() == null) || (authInfo.getFeatures().size() == 0)) {
								saveServerMessageIds(authInfo);
								index = 0;
								popupMessage(authInfo, activity);
								setMsg_fromAuthQuery((MessageImpl)authInfo.getMessages().get(0));
							}
							else {
								doNextActionIfNecessary();
							}
							break;
						default:
							Nimlog.e(this, "auth query status" + authInfo.getStatusCode());
					}
				} else if (status == 4) {
					//nothing follow!
				} else if (status == 3) {
					// Request statuses 3 and 5 move past the auth step instead of stopping
					// startup, while status 4 leaves the flow waiting.
					doNextActionIfNecessary();
				} else if (status == 5) {
					doNextActionIfNecessary();
				}
			}
		});
	}

	/**
	 * Stores the IDs of every auth message, in order, as the saved server message IDs;
	 * startCheckServerMessageStatus later sends them as the IDs to check.
	 */
	private void saveServerMessageIds(AuthInformation serverMsgs) {
		Nimlog.e(this, "Start saveServerMessageIds serverMsgs size = " + serverMsgs.getMessages().size());
		String []msgIds = new String[serverMsgs.getMessages().size()];
		for (int i = 0; i < serverMsgs.getMessages().size(); i++) {
			msgIds[i] = ((ServerMessage)serverMsgs.getMessages().elementAt(i)).getID();
		}
		PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveServerMessagesIds(msgIds);
		Nimlog.e(this, "END saveServerMessageIds ");
	}

	/**
	 * Advances exactly one step. Clearing inPendingState first keeps a later onResume from
	 * advancing a second time.
	 */
	private void doNextActionIfNecessary() {
		inPendingState = false;
		currentStatus ++;
		getObserver().broadcastToAll();
	}

	/**
	 * If the old observable was released, creates and registers a new one; it carries no data
	 * until setParam is called.
	 */
	private SimpleObservable getObserver() {
		if (observabler == null) {
			observabler = new SimpleObservable();
			observabler.addObserver(this);
		}
		return observabler;
	}

	/**
	 * Example: currentStatus goes from 0 to 1 and the broadcast runs the locale step, which
	 * advances to 2 and posts the auth request. Only then does doStart return and initialize the
	 * telephony manager.
	 */
	public void doStart(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		currentStatus = 0;

		StartupScreen startupScreen = (StartupScreen)data[0];
		// Registers this controller as the screen's handler, so dialog and button callbacks come
		// back here.
		startupScreen.setIServerMessage(this);

		// The device monitor is started here only when the roaming setting is "0".
		if (PreferenceEngine.getInstance(engine.getAppContenxt()).getRoamingSetting().equals("0")) {
			engine.getDeviceMonitorEngine().start();
		}

		getObserver().setParam(cmd, data, callback);
		doNextActionIfNecessary();

		engine.getDeviceMonitorEngine().initTelMgr();
	}

	private void exitApp() {
		System.exit(0);
	}

	/**
	 * If the provider is unavailable, the mandatory request is shown and the flow resumes through
	 * onButtonSelected; a failed performance check likewise waits on the user. The step advances
	 * directly only when both checks pass.
	 */
	private void checkGpsSetting(final StartupScreen startupScreen) {
		if (!gpsEngine.isProviderAvailable("vzw_lbs")) {
			startupScreen.runOnUiThread(new Runnable() {
				public void run() {
					startupScreen.showGpsRequestForMantory();
				}
			});
		}
		else {
			if (!checkPerformanceGpsSetting()) {
				startupScreen.runOnUiThread(new Runnable() {
					public void run() {
						startupScreen.showGpsRequestForPerformance();
					}
				});
			}
			else {
				doNextActionIfNecessary();
			}
		}
	}

	/**
	 * Treats the string as a comma-separated provider list and trims each name, returning false at
	 * the first unavailable provider. With the single name here, one provider is checked.
	 */
	private boolean checkPerformanceGpsSetting() {
		String [] setting = "vzw_lbs".split(",");
		for (int i = 0; i < setting.length; i++) {
			if (!engine.getGPSEngine().isProviderAvailable(setting[i].trim())) {
				return false;
			}
		}
		return true;
	}

    /**
     * Screen saved at the auth step; used only to finish it in checkProfile when the observable
     * has already been released.
     */
    private StartupScreen startUpScreen_obj;
    private void setStartUpScreen(StartupScreen s) { startUpScreen_obj = s; }
    private StartupScreen getStartUpScreen() { return startUpScreen_obj; }

	private void checkProfile(final StartupScreen startupScreen) {
		checkPrivacySetting(startupScreen, new UiEngine.PrivacySettingCheckCallBack() {
			@Override
			public void onStatusChanged(int status) {
				// Privacy result 1 advances. Result 2 moves back to the server message status
				// check (6 minus 3 gives 3) and reruns it. Result 3 closes the screen and hands
				// off to doExitWholeApp; other values are ignored.
				switch (status) {
					case 1:
						proceedBeyondPrivacyCheck();
						break;
					case 2:
						// step back to the server message status check
						inPendingState = false;
						currentStatus -= 3;
						getObserver().broadcastToAll();
						break;
					case 3:
						// The screen is finished through the observable's data while it still
						// exists, otherwise through the saved screen, before doExitWholeApp is
						// called with 4003 and a single false flag.
						Boolean[] b = new Boolean[1];
						b[0] = false;
						if (observabler != null) {
							((StartupScreen)observabler.getData()[0]).finish();
						}
						else if (getStartUpScreen() != null) {
							getStartUpScreen().finish();
						}
						engine.getMainviewController().doExitWholeApp(4003, b, null);
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Holds the command, data array and callback from doStart; every step takes the StartupScreen
	 * from data[0].
	 */
	private class SimpleObservable extends Observable {
		private int cmd;
		private Object []data;
		private UiEngine.UiCallBack callback;


		public Object[] getData() {
			return data;
		}

		public int getCmd() {
			return cmd;
		}

		public UiEngine.UiCallBack getUiCallback() {
			return callback;
		}

		/**
		 * setChanged is required because Observable.notifyObservers skips observers unless the
		 * changed flag is set.
		 */
		public void broadcastToAll() {
			setChanged();
			notifyObservers();
			clearChanged();
		}

		/**
		 * Replaces all three values together; doStart is the only caller.
		 */
		public void setParam(int cmd, Object []data, UiEngine.UiCallBack callback) {
			this.cmd = cmd;
			this.data = data;
			this.callback = callback;
		}
	}

	/**
	 * Public entry used by the privacy callback to advance past the privacy step.
	 */
	public void proceedBeyondPrivacyCheck() {
		doNextActionIfNecessary();
	}

	/**
	 * Wraps the UiEngine callback in a PrivacySettingCheckListener, so the privacy activity's
	 * status is passed through unchanged; the listener is registered before the screen is prepared
	 * for privacy.
	 */
	public void checkPrivacySetting(final StartupScreen startupScreen, final UiEngine.PrivacySettingCheckCallBack callback) {
		callPrivacyActivity(startupScreen, new PrivacySettingCheckListener() {
			@Override
			public void requstStatusChanged(int status) {
				callback.onStatusChanged(status);
			}
		});
	}

	public void callPrivacyActivity(final StartupScreen startupScreen, final PrivacySettingCheckListener listener) {
		PrivacySettingActivity.postRequest(listener);
		startupScreen.prepareToPrivacy();
	}

	/**
	 * Advances after the license-backed auth succeeds in check_license.
	 */
	public void proceedBeyondSPGActivity() {
		doNextActionIfNecessary();
	}

	/**
	 * Sends a type 1014 status request with the last saved timestamp and the saved message IDs. On
	 * status 6, a pending message advances to STATUS_SERVERMESSAGE; otherwise the flow jumps two
	 * steps, from 3 to 5, straight to the GPS check. Statuses 3 and 5 show dialogs 1 and 10 and
	 * leave the step unchanged, and status 0 closes the screen and releases state.
	 */
	private void startCheckServerMessageStatus(int cmd, Object []data, UiEngine.UiCallBack callback) {
		final StartupScreen startActivity =  (StartupScreen)data[0];
		long lastTimestamp = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLastTimestamp();
		ServerMessageRequest request = new ServerMessageRequest();
		request.setType(1014);
		request.setTimeStampe(lastTimestamp);
		request.setMsgIdsToCheck(PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getServerMessagesIds());
		engine.getSDKConnector().postRequest(request, new SdkRequestListener() {
			@Override
			public void requstStatusChanged(int status, int errorCode, ISdkReply reply) {
				switch (status) {
					case 6:
						ServerMsgStatusReply msgStatus = (ServerMsgStatusReply)reply;
						if (msgStatus.getStatusInfo().isMessageIsPending()) {
							doNextActionIfNecessary();
						}
						else {
							// no pending message: skip the server message request
							currentStatus = currentStatus + 2;
							getObserver().broadcastToAll();
						}
						break;
					case 4:
						break;
					case 3:
						startActivity.runOnUiThread(new Runnable() {
							public void run() {
								startActivity.showWantedDialog(1);
							}
						});
						break;
					case 5:
						startActivity.runOnUiThread(new Runnable() {
							public void run() {
								startActivity.showWantedDialog(10);
							}
						});
						break;
					case 0:
						if (startActivity != null) {
							startActivity.finish();
						}
						destoryMemory();
						break;
					default:
						Nimlog.e(this, "Not handled status " + status);
				}
			}
		});
	}
	/**
	 * Sends a server message request with the last timestamp and no type. A non-empty result saves
	 * its IDs and shows the messages one by one, advancing only after the last dialog; an empty
	 * result advances on the UI thread.
	 */
	private void startServerMessageReuqest(int cmd, Object []data, UiEngine.UiCallBack callback) {
		final StartupScreen startActivity =  (StartupScreen)data[0];

		startActivity.setIServerMessage(this);

		long lastTimestamp = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLastTimestamp();

		ServerMessageRequest request = new ServerMessageRequest();
		request.setTimeStampe(lastTimestamp);
		engine.getSDKConnector().postRequest(request, new SdkRequestListener() {
			@Override
			public void requstStatusChanged(int status, int errorCode, ISdkReply reply) {
				switch (status) {
					case 6:
						ServerMessageReply serverMsg = (ServerMessageReply)reply;
						if (serverMsg.getResult().size() > 0) {
							saveServerMessageIds(serverMsg.getResult());
							index = 0;
							popupMessage(serverMsg.getResult(), startActivity);
						}
						else {
							//no message need to descript
							startActivity.runOnUiThread(new Runnable() {
								public void run() {
									doNextActionIfNecessary();
								}
							});
						}
						break;
					case 4:
						break;
					case 3:
						startActivity.runOnUiThread(new Runnable() {
							public void run() {
								startActivity.showWantedDialog(1);
							}
						});
						break;
					case 5:
						startActivity.runOnUiThread(new Runnable() {
							public void run() {
								startActivity.showWantedDialog(1);
							}
						});
						break;
					case 0:
						if (startActivity != null) {
							startActivity.finish();
						}
						destoryMemory();
						break;
					default:
						Nimlog.e(this, "Not handled status " + status);

				}
			}
		});
	}

	/**
	 * Fills an array the same length as the message list, so an empty list saves an empty array.
	 */
	private void saveServerMessageIds(ServerMessageInformation serverMsgs) {

		String []msgIds = new String[serverMsgs.size()];
		for (int i = 0; i < serverMsgs.size(); i++) {
			msgIds[i] = serverMsgs.getMessage(i).getID();
		}
		PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveServerMessagesIds(msgIds);
	}

	/**
	 * Ends display once value is past both message sources, or both are empty: it saves the
	 * timestamp and advances. Example: with infoArray null and two auth messages, values 0 and 1
	 * show dialogs and value 2 completes.
	 */
	private void showProperMessage(int value, StartupScreen activity) {
		if ((infoArray == null || infoArray.size() == 0 || value >= infoArray.size())
				&& (infoSubMsg == null || infoSubMsg.getMessages().size() <= 0 || value >= infoSubMsg.getMessages().size())) {
			//all message display is over!
			serverMsgHandleComplete();
			doNextActionIfNecessary();
		}
		else{
			ServerMessage msg;

			// infoArray entries are shown first; infoSubMsg is used at the same index only when
			// infoArray has no entry there.
			if (infoArray != null && infoArray.size() != 0 && value < infoArray.size()) {
				msg = infoArray.getMessage(value);
			}
			else {
				msg = (ServerMessage)infoSubMsg.getMessages().elementAt(value);
			}

			String strAccept, strDecline, strMessage, strTitle;

			// for auth, if acceptText is not populated use centerText
			if ((infoSubMsg != null) && (msg.getType() == 4)
					&& ((msg.getAcceptText() == null) || (msg.getAcceptText().length() == 0))) {
				strAccept = msg.getCenterText();
			}
			else {
				strAccept = msg.getAcceptText();
			}

			strDecline = msg.getDeclineText();
			strTitle = msg.getTitle();
			// Each non-null formatted text is appended followed by "<br>", so two lines a and b
			// give "a<br>b<br>".
			StringBuilder strMessageSB = new StringBuilder("");
			for (int i = 0; i < msg.getFormattedTextBlock().getFormattedTextCount(); i++) {
				if (msg.getFormattedTextBlock().getFormattedText(i).getText() != null) {
					strMessageSB.append(msg.getFormattedTextBlock().getFormattedText(i).getText());
					strMessageSB.append("<br>");
				}
			}
			strMessage = strMessageSB.toString();

			boolean isExitOnDecine = msg.isExitOnDecine();

			// Types 1 to 4 choose the dialog kind and its ID (2, 3, 6, 21). Type 1 is skipped once
			// the EULA-hide preference is set, and unknown types are always skipped; both go
			// straight to the next message through onDialogDismiss.
			switch(msg.getType()) {
				case 1:
					if (!PreferenceEngine.getInstance(activity).isHideEulaMessage()){
						activity.showServerMessageDialog(strAccept, strDecline, strTitle, strMessage, isExitOnDecine,
								2, msg.isConfirmationRequired());
					}
					else {
						onDialogDismiss(activity);
					}
					break;
				case 2:
					activity.showServerMessageDialog(strAccept, strDecline, strTitle, strMessage, isExitOnDecine,
							3, msg.isConfirmationRequired());
					break;
				case 3:
					activity.showOTAMessageDialog(strAccept, strDecline, strTitle, strMessage, isExitOnDecine,
							6, msg.isConfirmationRequired(), msg.getUrl());
					break;
				case 4:
					activity.showBillingMessageDialog(strAccept, strDecline, strTitle, strMessage, isExitOnDecine,
							21, msg.isConfirmationRequired(), msg.getUrl());
					break;
				default:
					onDialogDismiss(activity);
			}
		}
	}

	/**
	 * Only server message display records a timestamp; auth messages alone leave the saved value
	 * unchanged.
	 */
	private void serverMsgHandleComplete() {
		if (infoArray != null) {
			PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveLastTimestamp(infoArray.getTimestamp());
		}
	}

	/**
	 * Sorting, storing and showing happen together on the UI thread, with index reset so display
	 * starts at the first sorted message.
	 */
	private void popupMessage(final ServerMessageInformation info, final StartupScreen startActivity) {
		startActivity.runOnUiThread(new Runnable() {
			public void run() {
				index = 0;
				info.sort(true);
				infoArray = info;
				showProperMessage(index, startActivity);
			}
		});
	}

	/**
	 * Stores the auth messages in infoSubMsg and shows the first entry from index 0 on the UI
	 * thread.
	 */
	private void popupMessage(final AuthInformation info, final StartupScreen startActivity) {
		startActivity.runOnUiThread(new Runnable() {
			public void run() {
				index = 0;
				infoSubMsg = info;
				showProperMessage(index, startActivity);
			}
		});
	}

	/**
	 * Starts downloading the given filesets and keeps the screen in the activity field for the
	 * callbacks. Completion advances the step; errors and timeouts show dialog 1 and leave the
	 * step unchanged; a cancel closes the screen and releases state.
	 */
	private void downloadFileset(final StartupScreen ac, FilesetProperty[] properties) {
		activity = ac;
		if (properties.length > 0) {
			Nimlog.i(this, "download start with " + properties[0].getName());
		}

		FilesetController filesetController = UiEngine.getInstance().getFilesetController();
		filesetController.downloadFilesets(properties, new FilesetDownloader.DownloadListener() {

			@Override
			public void FilesetsDownloadEnd() {
				doNextActionIfNecessary();
			}

			@Override
			public void onFilesetRequestError(NBException error) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.showWantedDialog(1);
					}
				});
			}

			@Override
			public void onFilesetRequestTimeout() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.showWantedDialog(1);
					}
				});
			}

			@Override
			public void onRequestCancel() {
				if (activity != null) {
					activity.finish();
				}
				destoryMemory();
			}

			@Override
			public void onRequestProgress(final int progress,
					final boolean downloading){

				if (activity != null) activity.runOnUiThread(new Runnable() {
					public void run() {
						StartupScreen activity = StartupController.this.activity;	// may be cleared meanwhile by the SDK's thread
						// Progress is shown only while downloading is true, with the label from
						// progressStringID set by the current step.
						if (downloading) {
							if(activity != null){
								activity.showProperDownloadDialog(activity.getResources().getString(progressStringID));
								activity.showDownloadProgress(progress);
							}
						}
					}});
			}
		});
	}


	/**
	 * Needs the activity field set by an earlier download step; destoryMemory at the end then
	 * clears it along with the observable.
	 */
	private void startupComplete() {
		beforeComplete();
		activity.prepareToStart();
		PreferenceEngine.getInstance(activity).saveServletsMapping(UiEngine.getInstance().getContentEngine().getServletsMappingFileset());

		UiEngine.getInstance().getConfigEngine().resetPal();

		// start qalog thread
		if (PreferenceEngine.getInstance(engine.getAppContenxt()).isQALogEnabled()) {
			QALogUtility.QALogStart();
		}

		destoryMemory();
	}

	/**
	 * The airport list and category table are loaded on two background threads, while the servlets
	 * mapping is read on the calling thread before prepareToStart.
	 */
	private void beforeComplete() {
		new Thread(new Runnable() {
			public void run() {
				//get airports list here in case needed
				UiEngine.getInstance().getResourceEngine().getAirportList();
			}
		}).start();

		new Thread(new Runnable() {
			public void run() {
				//get category table here, in case will use it.
				UiEngine.getInstance().getResourceEngine().get1stLvCategoryTable ();
			}
		}).start();

		UiEngine.getInstance().getConfigEngine().getServletsMapping();
	}

	/**
	 * Moves to the next message, so each dismissal chains to the next dialog until
	 * showProperMessage finds none left and advances the step.
	 */
	@Override
	public void onDialogDismiss(StartupScreen activity) {
		index ++;
		showProperMessage(index, activity);
	}

	private void onCancelDownloadFileset() {
		UiEngine.getInstance().getFilesetController().cancelDownloadFilesets();
	}

	/**
	 * Enables each provider in the same comma-separated list that checkPerformanceGpsSetting
	 * checks.
	 */
	private void enablePerformanceGpsSetting() {
		String [] setting = "vzw_lbs".split(",");
		for (int i = 0; i < setting.length; i++) {
			engine.getGPSEngine().enableProvider(setting[i].trim());
		}
	}

	/**
	 * Whenever infoArray is set, the reply first goes to the message at index through confirm, and
	 * a false result is returned as is. Otherwise, with auth messages held, declining shows the
	 * confirm dialog, while accepting starts check_license and clears them. In the remaining case,
	 * accepting a type 1 server message sets the EULA-hide preference, and declining resets the
	 * saved timestamp to 0 for the next status check.
	 */
	@Override
	public boolean onConfirmMessage(boolean ok) {

		String reply = "";

		if (ok) {
			reply = "accept";
		}
		else {
			reply = "decline";
		}

		boolean res = true;

		if (infoArray != null && !infoArray.getMessage(index).confirm(reply)) {
			Nimlog.i(this,"onConfirmMessage= false");
			return false;
		}
		else if(infoSubMsg != null) {
			//check if decline to purchase
			if(!ok)
				this.popConfirmDialog((StartupScreen)observabler.getData()[0]);
		    else {

				this.check_license((StartupScreen)observabler.getData()[0]);
				infoSubMsg = null;
		    }
		    res = true;

		}
		else {

			if (ok) {
				if(infoArray != null && infoArray.getMessage(index).getType() == 1 ) {
					PreferenceEngine.getInstance(engine.getAppContenxt()).saveHideEulaMessage(true);
				}
			}

			// add decine for EULA to reset Timestamp
			if (!ok)
				PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveLastTimestamp(0);

			res = true;
		}

		return res;
	}

	/**
	 * Acts only during the GPS step. Choosing yes with an activity opens the system location
	 * settings and marks the flow pending, so a later onResume call advances it; any other button,
	 * or a null activity, advances at once. Always returns false.
	 */
	@Override
	public boolean onButtonSelected(Activity activity, int dialogID, int buttonID) {
		switch (currentStatus) {
			case STATUS_CHEGPSSETTING:
				if (buttonID == R.id.yes_btn) {
					if (Boolean.valueOf("true")) {
						if (activity != null) {
							activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
							inPendingState = true;
						}
						else {
							doNextActionIfNecessary();
						}
					}
					else {
						if (dialogID == 7) {
							engine.getGPSEngine().enableProvider("vzw_lbs");
						}
						if (dialogID == 8) {
							enablePerformanceGpsSetting();
						}
						doNextActionIfNecessary();
					}
				}
				else {
					doNextActionIfNecessary();
				}
				break;
			default:
				break;
			}

			return false;
	}

	/**
	 * Advances only after a pending location-settings visit; doNextActionIfNecessary clears the
	 * flag, so a later resume does nothing.
	 */
	@Override
	public void onResume() {
		if (inPendingState) {
			doNextActionIfNecessary();
		}
	}
	/**
	 * Detaches and drops the observable, then cancels whatever the current step is running. Auth
	 * and server message steps post a request with type 3 and no listener, download steps cancel
	 * the fileset downloads, and any other step closes the screen and releases state.
	 */
	@Override
	public void onCancel() {
		if (observabler != null) {
			observabler.deleteObserver(this);
		}

		observabler = null;

		switch(currentStatus) {
			case STATUS_CHECKAUTH:
				AuthRequest aRequest = new AuthRequest(3);
				engine.getSDKConnector().postRequest(aRequest, null);
				break;

			case STATUS_CHECKSERVERMSG:
				ServerMessageRequest request = new ServerMessageRequest();
				request.setType(1014);
				request.setRequestType(3);
				engine.getSDKConnector().postRequest(request, null);
				break;

			case STATUS_SERVERMESSAGE:
				ServerMessageRequest sRequest = new ServerMessageRequest();
				sRequest.setRequestType(3);
				engine.getSDKConnector().postRequest(sRequest, null);
				break;

			case STATUS_DOWNLOADDATAFILESET:
			case STATUS_DOWNLOADIMAGESFILESET:
			case STATUS_DOWNLOADSUPPORTLANGUAGE:
			case STATUS_DOWNLOADVOICESFILESET:
			case STATUS_DOWNLOADWEATHERFILESET: {
				onCancelDownloadFileset();
			}
			break;

			default:
				if (activity != null) {
					activity.finish();
				}
				destoryMemory();
		}

		// Reset last because the switch above reads the step being cancelled.
		currentStatus = 0;//put it at last!
	}

	/**
	 * Maps a download step to fileset names taken by index from the config engine. The data step
	 * downloads five filesets together (indices 1, 6, 4, 8, 2); any other input logs an error and
	 * returns null.
	 */
	private FilesetProperty[] getDownloadFileset(int downloadType) {
		FilesetProperty[] filesets = null;

		switch (downloadType) {
			case STATUS_DOWNLOADSUPPORTLANGUAGE:
				filesets = new FilesetProperty[] { new FilesetProperty(
						UiEngine.getInstance().getConfigEngine().getFilesetName(0))};
				break;
			case STATUS_DOWNLOADDATAFILESET:
				filesets = new FilesetProperty[] {
						new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(1)),
						new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(6)),
						new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(4)),
						new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(8)),
						new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(2))};
				break;
			case STATUS_DOWNLOADIMAGESFILESET:
				filesets = new FilesetProperty[] {
						new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(3))};
				break;
			case STATUS_DOWNLOADVOICESFILESET:
			{
				filesets = new FilesetProperty[] {
					null};

				// Kept in voiceFile so the completion step can save it as the voice preference.
				voiceFile = UiEngine.getInstance().getConfigEngine().getFilesetName(5);
				filesets[0] = new FilesetProperty(voiceFile);
			}
				break;
			case STATUS_DOWNLOADWEATHERFILESET:
				filesets = new FilesetProperty[] {
						new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(7))};
				break;
			default:
				Nimlog.e(this, "getDownloadFileset Not implement yet");
		}

		return filesets;
	}

	/**
	 * Releases what the flow holds: the server messages, the screen, the observable (detached from
	 * this observer) and, through UiEngine, the fileset controller. Called on completion, cancel
	 * and status 0 replies.
	 */
	private void destoryMemory() {
		if (infoArray != null) {
			infoArray = null;
		}

		if (activity != null) {
			activity = null;
		}

		if (observabler != null) {
			observabler.deleteObserver(this);
			observabler = null;
		}

		UiEngine.getInstance().resetFilesetController();
	}

	/**
	 * Copies the message's center, accept, decline and title texts, its first formatted text and
	 * its two flags into the static purchase data shared by all instances.
	 */
	public void setMsg_fromAuthQuery(MessageImpl msg){

		this.purchaseScreenData.set_MsgStr(msg.getCenterText(), msg.getAcceptText(), msg.getDeclineText(), msg.getTitle(),
                msg.getFormattedTextBlock().getFormattedText(0).getText());
		this.purchaseScreenData.set_MsgBool(msg.isConfirmationRequired(), msg.isExitOnDecine());
	}

	/**
	 * Static, so it can be called without a controller instance; writes into the same shared
	 * purchase data.
	 */
	public static void setErrorCode_fromAuthQuery(int errorCode) {
		purchaseScreenData.set_ErrorCode(errorCode);
	}
}
