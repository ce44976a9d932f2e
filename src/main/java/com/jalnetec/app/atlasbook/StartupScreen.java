/*
 * Runs the startup screen as an Android activity that shows server-driven dialogs (license,
 * message of the day, update link, billing), download and confirmation progress, location and
 * roaming prompts and errors, then hands off to the main view. Callers pass dialog content through
 * the show methods, which store title, message, button texts and flags in fields before calling
 * showDialog, and onCreateDialog builds each dialog from those fields. User choices come back
 * through a Handler that calls the registered IStartUpHandler listener and then dismisses the
 * confirm spinner, shows an error or finishes. isFinish, set by finish and onDestroy, makes most
 * show methods refuse new dialogs once the screen is closing.
 */
package com.jalnetec.app.atlasbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetec.ab.servermessage.internal.MessageImpl;
import com.jalnetec.app.atlasbook.commonui.PercentageProgressDialog;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.preference.PrivacySettingActivity;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

/**
 * The listener must be registered through setIServerMessage before any dialog button or handler
 * message reaches it, since the handler and the GPS dialogs call it without a null check.
 */
public class StartupScreen extends Activity {
	/**
	 * Dialog and progress ids share one key space for showDialog, so each value must stay
	 * distinct; the Activity caches one built dialog per id until removeDialog is called for it.
	 */
	public static final int											DIALOG_ERROR							= 1;

	public static final int											DIALOG_EULA								= 2;

	public static final int											DIALOG_MOTD								= 3;

	public static final int											DIALOG_DOWNLOADING_ANNOUNCEMENTS		= 11;

	public static final int											DIALOG_GPSREQUESTFORMATORY				= 7;

	public static final int											DIALOG_GPSREQUESTFORPERFORMANCE			= 8;

	public static final int											DIALOG_TIMEOUT_ERROR					= 10;

	public static final int											PROGRESS_CONNECT_WAIT					= 0;

	public static final int											PROGRESS_DOWNLOAD						= 4;

	public static final int											PROGRESS_CONFIRM						= 5;

	public static final int											DIALOG_OTA								= 6;

	private static final int										DIALOG_ROAMING_PROMPTION				= 9;

	/**
	 * Full scale of the download bar; showDownloadProgress treats reaching it as the end of the
	 * download, and onKeyDown checks the same value as the literal 100.
	 */
	private static final int										MAX_PROGRESS							= 100;

	public static final int											DIALOG_BILLING							= 21;

	public static final int											DIALOG_BILLING_CONFIRM					= 22;

	public static final int											DIALOG_BILLING_ERROR					= 23;

	/**
	 * Message codes for the handler built in onCreate; they only need to differ from one another,
	 * as they never reach showDialog.
	 */
	private final int												HANDLE_SHOW_DIALOG						= 1000;

	private final int												HANDLE_CONFIRM_TRUE						= 2000;

	private final int												HANDLE_CONFIRM_FALSE					= 3000;

	private final int												HANDLE_CONFIRM_END						= 4000;

	private final int												HANDLE_CONFIRM_BUY						= 5000;

	private final int												HANDLE_CONFIRM_LICENSE					= 6000;

	/**
	 * Last ProgressDialog built for PROGRESS_CONNECT_WAIT or DIALOG_DOWNLOADING_ANNOUNCEMENTS;
	 * onCreateDialog declares a local of the same name, so there the field is only reached through
	 * this.
	 */
	private ProgressDialog											wait_progress;

	/**
	 * Kept so closeDialog, showDownloadProgress and onKeyDown can check whether the download bar
	 * is showing and read its progress.
	 */
	private PercentageProgressDialog								download_progress;

	/**
	 * Texts for the next server message dialog, stored by the show methods and read when
	 * onCreateDialog builds that dialog.
	 */
	private String													strTitle;

	private String													strMessage;

	private String													strAccept;

	private String													strDecline;

	/**
	 * Static, so the cost cut out while building DIALOG_BILLING is still there when
	 * DIALOG_BILLING_CONFIRM is built later.
	 */
	public static String											msg_billingCost;

	public boolean													CODE									= false;

	/**
	 * When true, declining or cancelling a message dialog ends the screen instead of continuing to
	 * the listener's next step.
	 */
	private boolean													isExitOnDel;

	private Handler													handler;

	private IStartUpHandler											listener;

	private String													fileSetName;

	/**
	 * When true, a choice in a message dialog is first sent to listener.onConfirmMessage behind
	 * the PROGRESS_CONFIRM spinner.
	 */
	private boolean													isConfirmRequire;

	/**
	 * Launch source read from the intent extras; prepareToStart forwards it to the main view.
	 */
	private boolean													isStartFromAPP							= false;

	private boolean													isStartFromSMS							= false;

	private int														smsCount								= 0;

	/**
	 * Non-empty only while an update dialog with a link is pending; its accept button opens the
	 * link and resets this to empty.
	 */
	private String													otaUrl									= "";

	private Button													accBtn;

	private Button													decBtn;

	/**
	 * Set once finish or onDestroy runs; most show methods check it and return false instead of
	 * showing a dialog.
	 */
	private boolean													isFinish;

	/**
	 * Error behind a failed step; DIALOG_ERROR turns it into its message, falling back to a
	 * generic text when null.
	 */
	private NBException												exception;

	/**
	 * Server reply shown by DIALOG_BILLING_ERROR; it must be set through setErrorMessage before
	 * that dialog is shown.
	 */
	private MessageImpl												errorMessageFromServer;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, or the window call
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Update the language locale infomation
		LanguageUtil.updateLocaleInfo(this);

		setContentView(R.layout.startupscreen_layout);
		
		// Hands this screen and the listener field to UiEngine through command 30031, the same
		// command the roaming dialog's OK button issues again.
		UiEngine.getInstance(getApplicationContext()).handleUiCmd(30031, new Object[] {this, listener }, null);		

		// Runs dialog choices on the main thread: each message code maps to a listener call, and
		// the confirm spinner is dismissed before the next step or the error dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == HANDLE_SHOW_DIALOG) {
					listener.onDialogDismiss(StartupScreen.this);
				} else if (msg.what == HANDLE_CONFIRM_TRUE) {
					// onConfirmMessage returning true means the choice was accepted, so the flow
					// continues through onDialogDismiss; false shows DIALOG_ERROR, whose text
					// comes from the exception field.
					if (listener.onConfirmMessage(true)) {
						dismissDialog(PROGRESS_CONFIRM);
						listener.onDialogDismiss(StartupScreen.this);
					} else {
						dismissDialog(PROGRESS_CONFIRM);
						showDialog(DIALOG_ERROR);
					}
				} else if (msg.what == HANDLE_CONFIRM_FALSE) {
					if (listener.onConfirmMessage(false)) {
						dismissDialog(PROGRESS_CONFIRM);
						listener.onDialogDismiss(StartupScreen.this);
					} else {
						dismissDialog(PROGRESS_CONFIRM);
						showDialog(DIALOG_ERROR);
					}
				} else if (msg.what == HANDLE_CONFIRM_END) {
					// Used when a decline must close the screen: finish only after the listener
					// accepts the decline, otherwise the error dialog is shown and its button
					// finishes instead.
					if (listener.onConfirmMessage(false)) {
						dismissDialog(PROGRESS_CONFIRM);
						StartupScreen.this.finish();
					} else {
						dismissDialog(PROGRESS_CONFIRM);
						showDialog(DIALOG_ERROR);
					}
				} else if (msg.what == HANDLE_CONFIRM_BUY) {
					// Buy and license confirmations only forward the choice; no dialog is
					// dismissed or shown here in either outcome.
					if (listener.onConfirmMessage(false)) {

					}
				} else if (msg.what == HANDLE_CONFIRM_LICENSE) {
					if (listener.onConfirmMessage(true)) {

					}
				}

			}
		};
		// getBooleanExtra and getIntExtra return the defaults false and 0 when a key is absent.
		Intent i = getIntent();
		if (i.getExtras() != null) {
			isStartFromAPP = i.getBooleanExtra("app2app_start_startupscreen", false);
			isStartFromSMS = i.getBooleanExtra("sms_start_startupscreen", false);
			smsCount = i.getIntExtra("sms_count_startupscreen", 0);

			// A screen launched from another app or an SMS gets its accept and decline buttons
			// disabled, each button checked for null first.
			if (!isFinish) {
				if ((isStartFromAPP) || (isStartFromSMS)) {

					if (accBtn != null) {
						accBtn.setEnabled(false);
					}
					if (accBtn != null) {
						accBtn.setClickable(false);
					}
					if (decBtn != null) {
						decBtn.setEnabled(false);
					}
					if (decBtn != null) {
						decBtn.setClickable(false);
					}
				}

			}

		}
	}

	@Override
	protected void onDestroy() {
		// Marks the screen closed before teardown, so show methods called during or after it
		// return false.
		isFinish = true;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume to the listener only once one is registered.
		if (listener != null) {
			listener.onResume();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Refreshes the launch source when a new intent reaches this running instance, so
		// prepareToStart forwards the latest values.
		isStartFromAPP = intent.getBooleanExtra("app2app_start_startupscreen", false);
		isStartFromSMS = intent.getBooleanExtra("sms_start_startupscreen", false);
		smsCount = intent.getIntExtra("sms_count_startupscreen", 0);
		super.onNewIntent(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog returned at the end; it shadows the field of the same name, which is set
		// through this only for the two wait spinners.
		Dialog wait_progress;
		// Each cancellable progress dialog reports a cancel to the listener, guarded by a null
		// check.
		if (id == PROGRESS_CONNECT_WAIT) {
			this.wait_progress = new ProgressDialog(this);
			this.wait_progress.setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ getString(R.string.IDS_ELLIPSIS));
			this.wait_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
			wait_progress = this.wait_progress;
		} else if (id == DIALOG_DOWNLOADING_ANNOUNCEMENTS) {
			this.wait_progress = new ProgressDialog(this);
			this.wait_progress.setMessage(getResources().getString(R.string.IDS_DOWNLOADING_MESSAGES));
			this.wait_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
			wait_progress = this.wait_progress;
		} else if (id == PROGRESS_DOWNLOAD) {
			// Built once per id; onPrepareDialog resets progress, message and cancellable on every
			// later show.
			download_progress = new PercentageProgressDialog(this);
			download_progress.setProgress(0);
			download_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			download_progress.setMessage(fileSetName);
			download_progress.setMax(MAX_PROGRESS);
			download_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
			wait_progress = download_progress;
		} else if (id == DIALOG_EULA) {
			// Accept goes to HANDLE_CONFIRM_TRUE when confirmation is required, otherwise straight
			// to HANDLE_SHOW_DIALOG. Decline and cancel act alike: with isExitOnDel they end the
			// screen, through HANDLE_CONFIRM_END if confirmation is required; without it they go
			// to HANDLE_CONFIRM_FALSE or HANDLE_SHOW_DIALOG.
			wait_progress = new AlertDialog.Builder(this).setTitle(strTitle).setIcon(0)
					.setPositiveButton(strAccept, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removing the dialog drops the cached instance, so the next
							// showDialog with this id rebuilds it from the current strTitle and
							// strMessage.
							removeDialog(DIALOG_EULA);
							if (isConfirmRequire) {
								showDialog(PROGRESS_CONFIRM);
								// The spinner is shown first and the listener call is delayed, so
								// it runs in a later pass of the main loop after this click
								// callback has returned.
								handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_TRUE, 100);
							} else {
								handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
							}
						}
					}).setNegativeButton(strDecline, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_EULA);
							if (isExitOnDel) {
								if (isConfirmRequire) {
									showDialog(PROGRESS_CONFIRM);
									handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_END, 100);
								} else {
									StartupScreen.this.finish();
								}
							} else {
								if (isConfirmRequire) {
									showDialog(PROGRESS_CONFIRM);
									handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_FALSE, 100);
								} else {
									handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
								}
							}
						}
					}).setMessage(Html.fromHtml(strMessage)).setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									removeDialog(DIALOG_EULA);
									if (isExitOnDel) {
										if (isConfirmRequire) {
											showDialog(PROGRESS_CONFIRM);
											handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_END, 100);
										} else {
											StartupScreen.this.finish();
										}
									} else {
										if (isConfirmRequire) {
											showDialog(PROGRESS_CONFIRM);
											handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_FALSE, 100);
										} else {
											handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
										}
									}
								}
							}).create();
		} else if (id == DIALOG_BILLING) {
			// Strips only the first <br>, then, if both <OT> and </OT> are present, turns the
			// tagged part into the cost.
			int index = -1;
			int indexend = -1;

			StringBuilder sbl = new StringBuilder(strMessage);

			String new_string = "";

			if (sbl.indexOf("<br>") != -1) {
				sbl.delete(sbl.indexOf("<br>"), sbl.indexOf("<br>") + 4);

				new_string = sbl.toString();

			} else {

				new_string = strMessage;
			}

			index = new_string.indexOf("<OT>");
			indexend = new_string.indexOf("</OT>");

			EditText tt = new EditText(getApplicationContext());

			if (index != -1 && indexend != -1) {
				StringBuffer sb = new StringBuffer(new_string);

				// Replacing the 4-char <OT> with one newline moves later text back 3, so </OT> now
				// starts at indexend - 3. For "Cost <OT>1.99</OT> now", index is 5 and indexend
				// 13; after both edits the text is "Cost \n1.99 now" and the stored cost is
				// "\n1.99".
				sb.replace(index, index + 4, "\n");

				sb.replace(indexend - 3, indexend + 2, "");

				// The cost keeps its leading newline; DIALOG_BILLING_CONFIRM trims it away.
				setMessage_billingCost(sb.substring(index, indexend - 3));

				tt.setText(sb);

				// An EditText's text is an Editable, which extends Spannable, so the cast lets a
				// bold span be set on it.
				Spannable spannableStr = (Spannable) tt.getText();

				spannableStr.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, indexend,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			// Accept sends HANDLE_CONFIRM_BUY; decline and cancel finish the screen. Without an
			// <OT> pair the message is rendered as HTML instead of the bolded text.
			wait_progress = new AlertDialog.Builder(this).setTitle(strTitle).setIcon(0).setPositiveButton(strAccept,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Nimlog.e(this, "HANDLE_CONFIRM_BUY = handler" + handler);
							handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_BUY, 100);
						}
					})
					.setNegativeButton(strDecline, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StartupScreen.this.finish();

						}
					}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							StartupScreen.this.finish();
						}
					}).setMessage(
							(index != -1 && indexend != -1) ? tt.getText() : Html.fromHtml(new_string)).create();
		} else if (id == DIALOG_BILLING_CONFIRM) {
			// Expects msg_billingCost set by an earlier DIALOG_BILLING with an <OT> pair, since
			// trim is called on it. The text is the purchase prompt, a blank line and the cost,
			// bold from index 0 to the end.
			String msg_title = getString(R.string.IDS_SENDING_REQUEST);
			String msg_str = getResources().getString(R.string.IDS_PLEASE_CONFIRM_PURCHASE_OF) + "\n\n"
					+ getMessage_billingCost().trim();
			int indexForBold = 0;

			EditText tt = new EditText(getApplicationContext());

			tt.setText(msg_str);

			Spannable spannableStr = (Spannable) tt.getText();

			spannableStr.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), indexForBold, msg_str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Only an accept button, which sends HANDLE_CONFIRM_LICENSE; cancelling finishes the
			// screen.
			wait_progress = new AlertDialog.Builder(this).setTitle(msg_title).setIcon(0).setPositiveButton(strAccept,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_LICENSE, 100);
						}
					}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					StartupScreen.this.finish();
				}
			}).setMessage(tt.getText()).create();
		} else if (id == DIALOG_BILLING_ERROR) {
			String strButton = null;

			// The button label falls back from accept to center to decline text whenever the
			// previous one is null or empty.
			MessageImpl errormsg = getErrorMessage();

			strButton = errormsg.getAcceptText();

			if (strButton == null || strButton.length() == 0)
				strButton = errormsg.getCenterText();

			if (strButton == null || strButton.length() == 0)
				strButton = errormsg.getDeclineText();

			StringBuilder strMessage = new StringBuilder("");

			// Joins every formatted text entry that is not null, each followed by <br>, so
			// Html.fromHtml shows one entry per line.
			for (int i = 0; i < errormsg.getFormattedTextBlock().getFormattedTextCount(); i++) {
				if (errormsg.getFormattedTextBlock().getFormattedText(i).getText() != null) {
					strMessage.append(errormsg.getFormattedTextBlock().getFormattedText(i).getText());
					strMessage.append("<br>");
				}
			}

			wait_progress = new AlertDialog.Builder(this).setTitle(errormsg.getTitle()).setIcon(0).setPositiveButton(
					strButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StartupScreen.this.finish();
						}
					}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					StartupScreen.this.finish();
				}
			}).setMessage(Html.fromHtml(strMessage.toString())).create();
		} else if (id == DIALOG_MOTD) {
			// Same choice routing as DIALOG_EULA, with removeDialog on the MOTD id.
			wait_progress = new AlertDialog.Builder(this).setTitle(strTitle).setIcon(0)
					.setPositiveButton(strAccept, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_MOTD);
							if (isConfirmRequire) {
								showDialog(PROGRESS_CONFIRM);
								handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_TRUE, 100);
							} else {
								handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
							}
						}
					}).setNegativeButton(strDecline, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_MOTD);
							if (isExitOnDel) {
								if (isConfirmRequire) {
									showDialog(PROGRESS_CONFIRM);
									handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_END, 100);
								} else {
									StartupScreen.this.finish();
								}
							} else {
								if (isConfirmRequire) {
									showDialog(PROGRESS_CONFIRM);
									handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_FALSE, 100);
								} else {
									handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
								}
							}
						}
					}).setMessage(Html.fromHtml(strMessage)).setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									removeDialog(DIALOG_MOTD);
									if (isExitOnDel) {
										if (isConfirmRequire) {
											showDialog(PROGRESS_CONFIRM);
											handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_END, 100);
										} else {
											StartupScreen.this.finish();
										}
									} else {
										if (isConfirmRequire) {
											showDialog(PROGRESS_CONFIRM);
											handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_FALSE, 100);
										} else {
											handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
										}
									}
								}
							}).create();
		} else if (id == DIALOG_ERROR) {
			// Any click on the error dialog finishes the screen.
			wait_progress = new ErrorDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					StartupScreen.this.finish();
				}
			}, exception == null ? getString(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST)
					: ErrorController.getNBExceptionErrStringId(exception));
		} else if (id == DIALOG_TIMEOUT_ERROR) {
			// Uses a fixed NBException code instead of the exception field, so its text does not
			// depend on earlier errors.
			wait_progress = new ErrorDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					StartupScreen.this.finish();
				}
			}, ErrorController.getNBExceptionErrStringId(new NBException(2002)));
		} else if (id == PROGRESS_CONFIRM) {
			// Indeterminate and not cancellable, so it stays up until the handler dismisses it
			// after listener.onConfirmMessage returns.
			ProgressDialog confirmProgress = new ProgressDialog(this);
			confirmProgress.setMessage(getString(R.string.IDS_CONFIRM) + getString(R.string.IDS_ELLIPSIS));
			confirmProgress.setIndeterminate(true);
			confirmProgress.setCancelable(false);
			wait_progress = confirmProgress;
		} else if (id == DIALOG_OTA) {
			// The message goes into a TextView set as the view rather than through setMessage, and
			// the dialog cannot be cancelled, so one of its two buttons must be pressed.
			wait_progress = new AlertDialog.Builder(this).setTitle(strTitle).setIcon(0).setPositiveButton(strAccept,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_OTA);
							// With a non-empty otaUrl, accept opens it through ACTION_VIEW, clears
							// it and finishes; otherwise accept follows the same flow as the other
							// message dialogs.
							if (otaUrl.length() > 0) {
								Uri uri = Uri.parse(otaUrl);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
								otaUrl = "";
								finish();
							} else if (isConfirmRequire) {
								showDialog(PROGRESS_CONFIRM);
								handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_TRUE, 100);
							} else {
								handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
							}
						}
					}).setNegativeButton(strDecline, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_OTA);
							if (isExitOnDel) {
								if (isConfirmRequire) {
									showDialog(PROGRESS_CONFIRM);
									handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_END, 100);
								} else {
									StartupScreen.this.finish();
								}
							} else {
								if (isConfirmRequire) {
									showDialog(PROGRESS_CONFIRM);
									handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_FALSE, 100);
								} else {
									handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
								}
							}
						}
					}).setView(getLinkTextView()).setCancelable(false).create();
		} else if (id == DIALOG_GPSREQUESTFORMATORY) {
			// Not cancellable; each button reports this dialog id and R.id.yes_btn or R.id.no_btn
			// to listener.onButtonSelected, which decides the next step.
			String gpsMsg = getString(R.string.IDS_PRODNAME_REQUIRES_LOCATION);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(gpsMsg).setCancelable(false).setPositiveButton(R.string.IDS_YES,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onButtonSelected(StartupScreen.this, DIALOG_GPSREQUESTFORMATORY,
									R.id.yes_btn);
						}
					}).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					listener.onButtonSelected(StartupScreen.this, DIALOG_GPSREQUESTFORMATORY,
							R.id.no_btn);
				}
			});
			wait_progress = builder.create();
		} else if (id == DIALOG_GPSREQUESTFORPERFORMANCE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.IDS_ENABLE_GPS_FOR_OPTIMAL_PERFORMANCE).setCancelable(false)
					.setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onButtonSelected(StartupScreen.this, DIALOG_GPSREQUESTFORPERFORMANCE,
									R.id.yes_btn);
						}
					}).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					listener.onButtonSelected(StartupScreen.this, DIALOG_GPSREQUESTFORPERFORMANCE,
							R.id.no_btn);
				}
			});
			wait_progress = builder.create();
		} else if (id == DIALOG_ROAMING_PROMPTION) {
			// OK reissues UiEngine command 30031 with this screen and listener, as onCreate does,
			// and disables the accept and decline buttons where they are set.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.IDS_IN_ROAMING_AREA_ROAMING_SETTINGS).setPositiveButton(R.string.IDS_OK,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							UiEngine.getInstance(getApplicationContext()).handleUiCmd(
									30031,
									new Object[] { StartupScreen.this, listener }, null);

							if (accBtn != null) {
								accBtn.setEnabled(false);
								accBtn.setClickable(false);
							}
							if (decBtn != null) {
								decBtn.setEnabled(false);
								decBtn.setClickable(false);
							}
						}
					}).setCancelable(false);
			wait_progress = builder.create();
		} else
			wait_progress = super.onCreateDialog(id);
		return wait_progress;
	}

	/**
	 * Writes the static field, so the value is shared by every instance.
	 */
	public void setMessage_billingCost(String msg) {
		msg_billingCost = msg;
	}

	public String getMessage_billingCost() {
		return msg_billingCost;
	}

	/**
	 * Renders strMessage as HTML inside a plain TextView, used as the update dialog's body.
	 */
	private TextView getLinkTextView() {
		TextView tv = new TextView(this);
		tv.setText(Html.fromHtml(strMessage));
		return tv;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Cached dialogs are reused, so the download bar is made cancellable again, reset to 0 and
		// given the current fileSetName before each show; showDownloadProgress turns cancelling
		// off at 100.
		if (id == PROGRESS_CONNECT_WAIT) {
			((ProgressDialog) dialog).setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ getString(R.string.IDS_ELLIPSIS));
		} else if (id == PROGRESS_DOWNLOAD) {
			((ProgressDialog) dialog).setCancelable(true);
			((ProgressDialog) dialog).setProgress(0);
			((ProgressDialog) dialog).setMessage(fileSetName);
		} else if (id == DIALOG_DOWNLOADING_ANNOUNCEMENTS) {
			((ProgressDialog) dialog).setMessage(getResources().getString(R.string.IDS_DOWNLOADING_MESSAGES));
		}
		super.onPrepareDialog(id, dialog);
	}

	public void showProperDownloadDialog(String fileName) {
		if (!isFinishing()) {
			// fileSetName must be set before showDialog, since onCreateDialog and onPrepareDialog
			// both read it as the bar's message.
			fileSetName = fileName;
			Nimlog.i(this, "showProperDownloadDialog  " + fileSetName);
			showDialog(PROGRESS_DOWNLOAD);

		}
	}

	/**
	 * Only PROGRESS_DOWNLOAD is handled; any other id is logged and nothing is dismissed. The bar
	 * is dismissed only while it is showing and the screen is not finishing.
	 */
	public void closeDialog(int id) {
		boolean needClose = false;
		if (!isFinishing()) {
			switch (id) {
			case PROGRESS_DOWNLOAD:
				if ((download_progress != null) && download_progress.isShowing()) {
					needClose = true;
				}
				break;
			default:
				Nimlog.e(this, "not implementation yet" + id);
				break;
			}
		}
		if (needClose) {
			dismissDialog(id);
		}
	}

	public void showDownloadProgress(int progress) {
		// Ignored unless the bar exists and is showing. At 100 the bar is made not cancellable on
		// the UI thread and onKeyDown also swallows Back, so a finished download cannot be
		// aborted.
		if (!isFinishing() && (download_progress != null) && download_progress.isShowing()) {
			download_progress.setProgress(progress);
			if (progress == MAX_PROGRESS) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						download_progress.setCancelable(false);
					}
				});
			}
		}
	}

	/**
	 * Starts the main view and finishes this screen, copying the launch source: the app flag wins
	 * over the SMS flag, and only the SMS case carries the count.
	 */
	public void prepareToStart() {
		if (!isFinishing()) {
			Intent intent = new Intent(this, MainViewActivity.class);
			if (isStartFromAPP) {
				intent.putExtra("app2app_start_startupscreen", true);
			} else if (isStartFromSMS) {
				intent.putExtra("sms_start_startupscreen", true);
				intent.putExtra("sms_count_startupscreen", smsCount);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Opens privacy settings with check_privacy_setting set to yes; this screen stays open.
	 */
	public void prepareToPrivacy() {
		Intent intent = new Intent(this, PrivacySettingActivity.class);
		intent.putExtra("check_privacy_setting", "yes");
		startActivity(intent);
	}

	public void setCode(boolean bLabel) {
		CODE = bLabel;
	}

	public boolean getCode() {
		return CODE;
	}

	/**
	 * accept and decline must be non-null; an empty string falls back to the default label. Fields
	 * are stored even while closing, but the dialog is shown only when isFinish is false, and the
	 * return value tells the caller which happened.
	 */
	public boolean showServerMessageDialog(String accept, String decline, String title, String message,
			boolean isExitOnDecline, int id, boolean confirm) {
		strAccept = accept.equals("") ? getString(R.string.IDS_ACCEPT) : accept;
		strDecline = decline.equals("") ? getString(R.string.IDS_DECLINE) : decline;
		strTitle = title;
		strMessage = message;
		isExitOnDel = isExitOnDecline;
		isConfirmRequire = confirm;
		if (isFinish)
			return false;

		else {
			showDialog(id);
			return true;
		}
	}

	/**
	 * Same as showServerMessageDialog, plus the link the update dialog's accept button opens.
	 */
	public boolean showOTAMessageDialog(String accept, String decline, String title, String message,
			boolean isExitOnDecline, int id, boolean confirm, String url) {
		strAccept = accept.equals("") ? getString(R.string.IDS_ACCEPT) : accept;
		strDecline = decline.equals("") ? getString(R.string.IDS_DECLINE) : decline;
		strTitle = title;
		strMessage = message;
		isExitOnDel = isExitOnDecline;
		isConfirmRequire = confirm;
		otaUrl = url;

		if (isFinish)
			return false;

		else {
			showDialog(id);
			return true;
		}
	}

	public boolean showGpsRequestForMantory() {
		if (isFinish)
			return false;

		else {
			showDialog(DIALOG_GPSREQUESTFORMATORY);
			return true;
		}
	}

	/**
	 * Unlike the other show methods it does not check isFinish and returns nothing.
	 */
	public void showBillingMessageDialog(String accept, String decline, String title, String message,
			boolean isExitOnDecline, int id, boolean confirm, String url) {
		strAccept = accept.equals("") ? getString(R.string.IDS_ACCEPT) : accept;
		strDecline = decline.equals("") ? getString(R.string.IDS_DECLINE) : decline;
		strTitle = title;
		strMessage = message;
		isExitOnDel = isExitOnDecline;
		isConfirmRequire = confirm;

		showDialog(id);

	}

	public boolean showGpsRequestForPerformance() {
		if (isFinish)
			return false;
		else {
			showDialog(DIALOG_GPSREQUESTFORPERFORMANCE);
			return true;
		}
	}

	@Override
	public void finish() {
		// Set before super.finish so show methods called afterwards return false.
		isFinish = true;
		Nimlog.v(this, "call finish()");
		super.finish();
	}

	public void setErrorMessage(MessageImpl msg) {
		errorMessageFromServer = msg;
	}

	public MessageImpl getErrorMessage() {
		return errorMessageFromServer;
	}

	/**
	 * Shows any dialog id without setting message fields, so message dialogs use whatever the last
	 * show call stored.
	 */
	public boolean showWantedDialog(int dialogid) {
		if (isFinish)
			return false;
		else {
			showDialog(dialogid);
			return true;
		}
	}

	/**
	 * The listener that every dialog button and the handler report to.
	 */
	public void setIServerMessage(IStartUpHandler Ilistener) {
		listener = Ilistener;
	}

	/**
	 * onDialogDismiss moves past a dialog, onConfirmMessage returns whether a choice was accepted,
	 * onButtonSelected receives GPS dialog buttons, and onCancel and onResume mirror cancels and
	 * activity resume.
	 */
	public interface IStartUpHandler {
		void onDialogDismiss(StartupScreen a);

		boolean onButtonSelected(Activity a, int dialogId, int buttonId);

		boolean onConfirmMessage(boolean isAccept);

		void onCancel();

		void onResume();
	}

	public NBException getException() {
		return exception;
	}

	public void setException(NBException exception) {
		this.exception = exception;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Update the language locale infomation
		LanguageUtil.updateLocaleInfo(this);
	}

	@Override
	public Resources getResources() {
		// Update the language locale infomation
		LanguageUtil.updateLocaleInfo(this);
		// Locale info is refreshed through LanguageUtil on every resource lookup, so strings
		// fetched by the dialogs follow it.
		return super.getResources();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while a finished download bar is showing; otherwise the listener hears
		// a cancel and the normal Back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((download_progress != null) && download_progress.isShowing()
					&& (download_progress.getProgress() == 100)) {
				return true;
			} else {
				if (listener != null) {
					listener.onCancel();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
