package com.jalnetec.app.atlasbook.commonui;

import android.app.Activity;
import android.content.Intent;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;

/**
 * Activity helper provides functions to show dialogs for different purpose.
 * 
 * <p>This helper provides functions to show progress, error, common dialogs and
 * others.</p>
 * 
 * <p>To use these dialogs, you can simplely call the specific static methods. But note,
 * if a dialog is showing before calling the specific dialog, the old dialog will be dismmissed. 
 * </p>
 */
public class DialogActivityHelper {

	/**
	 * Callbacks from the dialog activities back to whoever opened them.
	 */
	public interface IDialogAction {
		void onCancel();
		void onYesClick();
		void onNoClick();
	}

	/**
	 * Only one dialog is tracked at a time: the listener waits here until the started activity
	 * registers itself through setActivity.
	 */
	private static IDialogAction actionListener;
	private static BaseDialogActivity activity;

	/**
	 * Is there any dialog showing ?
	 * @return True if a dialog is showing, otherwise false.
	 */
	public static boolean isShowing(){
		// Stays false between starting a dialog activity and its onCreate calling setActivity.
		return activity != null;
	}
	
	/**
	 * Show progress dialog with specified content.
	 * Show a spinner progress with text.
	 * 
	 * @param content the progress content
	 * @param listener the progress dialog event listener
	 */
	public static void showProgressDialog(String content, IDialogAction listener) {
		// Stored statically because the intent cannot carry it; setActivity passes it to the
		// activity once that activity is created.
		actionListener = listener;
		Intent i =  new Intent(UiEngine.getInstance().getAppContenxt(), ProgressDialogActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(UiEngine.getInstance().getAppContenxt() instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		i.putExtra ("content_text", content); 
		UiEngine.getInstance().getAppContenxt().startActivity(i);
	}

	/**
	 * Show error dialog
	 * 
	 * @param contentId
	 *            The id of error content string.
	 * @param listener
	 *            The dialog click listener.
	 */
	public static void showErrorDialog(int contentId, IDialogAction listener) {
		actionListener = listener;
		Intent errIntent =  new Intent(UiEngine.getInstance().getAppContenxt(), ErrorDialogActivity.class);
		errIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (!(UiEngine.getInstance().getAppContenxt() instanceof Activity)) {
			errIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		errIntent.putExtra("content_resid", contentId);
		UiEngine.getInstance().getAppContenxt().startActivity(errIntent);
	}

	/**
	 * Show error dialog
	 * 
	 * @param contentId
	 *            The id of error content string.
	 */
	public static void showAlertDialog(int contentId) {
		// actionListener is left as last set, so the registered activity receives whichever
		// listener is still pending.
		Intent errIntent = new Intent(UiEngine.getInstance().getAppContenxt(),ErrorDialogActivity.class);
		errIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (!(UiEngine.getInstance().getAppContenxt() instanceof Activity)) {
			errIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		errIntent.putExtra("content_resid", contentId);
		UiEngine.getInstance().getAppContenxt().startActivity(errIntent);
	}

	/**
	 * Show progress dialog with specified content.
	 * Show a progress bar with text.
	 * 
	 * @param content
	 *            The initial content of the progress dialog.
	 * @param listener
	 *            The dialog click listener.
	 */
	public static void showProgressBarDialog(String content, IDialogAction listener) {
		actionListener = listener;
		Intent i =  new Intent(UiEngine.getInstance().getAppContenxt(), ProgressBarDialogActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (!(UiEngine.getInstance().getAppContenxt() instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		i.putExtra ("content_text", content); 
		// Runs before the new activity exists, so it reaches only a dialog activity that is
		// already registered.
		setMessage(content);
		UiEngine.getInstance().getAppContenxt().startActivity(i);
	}

	public static void showAlertDialog(String content, int yesBtn, int noBtn, IDialogAction listener) {
		actionListener = listener;
		// Button values travel as int extras "btn1" and "btn2".
		Intent alertIntent = new Intent(UiEngine.getInstance().getAppContenxt(), AlertDialogActivity.class);
		alertIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (!(UiEngine.getInstance().getAppContenxt() instanceof Activity)) {
			alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		alertIntent.putExtra("message", content);
		alertIntent.putExtra("btn1", yesBtn);
		alertIntent.putExtra("btn2", noBtn);
		UiEngine.getInstance().getAppContenxt().startActivity(alertIntent);
	}

	/**
	 * Dismiss currently showing dialog.
	 */
	public static void dismissDialog() {
		// Finishing also clears the stored listener; this does nothing when no dialog activity is
		// registered.
		if (activity != null) {
			activity.finish();
			activity = null;
			actionListener = null;
		}
	}

	public static void setMessage(String string) {
		if (activity != null) {
			activity.setMessage(string);
		}
	}

	public static void setProgress(int progress) {
		// Requires a registered activity; activity is not null-checked here.
		activity.setDialogProgress(progress);
	}

	public static void setActivity(BaseDialogActivity act) {
		// Finishes any previously registered dialog activity before tracking the new one.
		IDialogAction pending = actionListener;
		dismissDialog();
		actionListener = pending;
		activity = act;
		activity.setListener(actionListener);
	}
}
