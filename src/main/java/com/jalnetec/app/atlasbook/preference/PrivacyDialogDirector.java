/*
 * Builds the privacy dialogs and decides what each of their buttons does. The constructor reads
 * the option labels and codes from resources into mOptionList and marks the option that matches
 * the current setting. Each construct method then passes that list and two click listeners to a
 * PrivacySettingDialogBuilder. The listeners drive the flow by calling back into the
 * PrivacySettingActivity, which mContext must be: they open the next screen, set flags and send a
 * request to the server. Every stored choice goes through persistValue, which saves the
 * preference, records it as request 2 and notifies the OnSaveListener.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;

import java.util.ArrayList;
import java.util.List;

/*
 * This class in general performs the task of specifying which dialog to construct. the construction of the dialog is
 * done by the PrivacySettingDialogBuilder which is a Builder Design Pattern.
 */
public class PrivacyDialogDirector {
    private static final int MSG_READY = 0;

    private static final int MSG_PROGRESSING = 1;

    private static final int MSG_FAILED = 2;

    /**
     * The constructor fills this list once, with one Option per resource entry. Every construct
     * method hands this same list to the builder, and setOptionList can replace it.
     */
    List<OptionListDialogBuilder.Option> mOptionList = new ArrayList<OptionListDialogBuilder.Option>(); // this will contain the Privacy options
    private Handler handler;

    private ProgressDialog mProgressDialog;
    private final int DIALOG_PROGRESS = 1;
    private final int DIALOG_SHOWERROR = 2;

    private Context mContext;
    private OnSaveListener mListener;
    /**
     * Holds the current setting as a "PRIVACY_VALUE_" string, set in setPrefer.
     * constructPrivacyDialog copies it into the activity when the activity has no option yet.
     */
    private String prefer1;
    /**
     * Holds exactly what getPrivacyPreference returned at construction, null included.
     * persistValue does not update it, so it can fall behind after a save.
     */
    private String[] privacyOptionOnDevice;

    /**
     * mContext is cast to PrivacySettingActivity in setPrefer and in every listener, so it must be
     * that activity. The options and the stored preference are read here once, before any dialog
     * is built.
     */
    public PrivacyDialogDirector(Context ctx, OnSaveListener l) {

        mContext = ctx;
        mListener = l;
        this.initValues();
    }

    /**
     * The options must be appended before setPrefer runs, because setPrefer marks the selection by
     * walking mOptionList. In the other order no option would be marked.
     */
    private void initValues() {
        this.appendOptions(); // if there are Privacy options, this will append such options into the list.
        this.setPrefer();
    }

    private void appendOptions() {
        // the privacy options are defined as string arrays in the resources; read them into Option objects
        String[] privacyOptiontText = mContext.getResources().getStringArray(R.array.privacy_option_text);
        String[] privacyOptionCode = mContext.getResources().getStringArray(R.array.privacy_option_code);
        // The text and code arrays are parallel: entry x of one pairs with entry x of the other.
        // The loop is bounded by the text array, so the code array must be at least as long. Every
        // option starts unselected.
        for (int x = 0; x < privacyOptiontText.length; x++) {
            OptionListDialogBuilder.Option opt = new OptionListDialogBuilder.Option(privacyOptiontText[x].trim(), privacyOptionCode[x].trim(), false);
            mOptionList.add(opt);
        }
    }

    private void setPrefer() {
        // keeps the current setting in the member variable prefer1 and marks the matching option as selected
        String[] prefer;

        prefer = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getPrivacyPreference();

        // A stored array whose first entry is blank means nothing is saved on the device yet, and
        // it counts as ALLOW. Otherwise, including when prefer is null, the server result is used:
        // for example "ask" becomes "PRIVACY_VALUE_ASK".
        if (prefer != null && prefer[0].trim().length() == 0) {
            prefer1 = "PRIVACY_VALUE_" + "ALLOW";
        }
        else {
            prefer1 = "PRIVACY_VALUE_" + ((PrivacySettingActivity) mContext).getResultStringFromServer().toUpperCase();
        }

        set_privacyOptionOnDevice(prefer); // remember the preference on device

        // An option is marked selected, and its backup flag is set, when its trimmed entry value
        // equals prefer1. The test ignores element. The inner loop only lets the test run when
        // prefer holds at least one entry, so a null or empty stored array leaves every option
        // unselected.
        for (OptionListDialogBuilder.Option opt : mOptionList) { // iterating through the Option object each time to find an element event
            // matched
            for (String element : (prefer != null ? prefer : new String[0])) {
                if (prefer1.trim().equals(opt.getEntryValue().trim())) {
                    opt.setSelected(true);
                    opt.setBackup(true);
                    break;
                }
            }
        }
    }

    /**
     * Calls the builder in this order: dialog, items, buttons, title. The items call receives this
     * director along with the shared option list.
     */
    public void constructPrivacyDialog(final PrivacySettingDialogBuilder builder) {
        // dialog displaying the list of Privacy options to be selected by user
        builder.buildDialog(mContext);
        builder.buildItems(mOptionList, mContext, this);

        // If the activity has no chosen option, it is seeded with prefer1, so the positive button
        // below always has a non-null string to compare.
        if (((PrivacySettingActivity) mContext).getPrivacySettingOption() == null || ((PrivacySettingActivity) mContext).getPrivacySettingOption().length() == 0) {
            ((PrivacySettingActivity) mContext).setPrivacySettingOption(prefer1);

        }
        // This listener does not check the button id and acts on every click it receives.
        builder.buildButtons(new DialogInterface.OnClickListener() { // positive button
            public void onClick(DialogInterface d, int w) {
                String[] privacyCode = mContext.getResources().getStringArray(R.array.privacy_option_code);

                // The activity's choice is compared, ignoring case, against the resource codes.
                // Index 1 opens the ask caution dialog and index 2 the deny caution dialog, so
                // both are confirmed before they are stored. Index 0 is stored at once through
                // persistValue. A value that matches none of the three codes only completes the
                // check.
                if (((PrivacySettingActivity) mContext).getPrivacySettingOption().equalsIgnoreCase(privacyCode[1])) {
                    ((PrivacySettingActivity) mContext).showAskCautionScreen();
                }
                else if (((PrivacySettingActivity) mContext).getPrivacySettingOption().equalsIgnoreCase(privacyCode[0])) {
                    persistValue(privacyCode[0]);
                }
                else if (((PrivacySettingActivity) mContext).getPrivacySettingOption().equalsIgnoreCase(privacyCode[2])) {
                    ((PrivacySettingActivity) mContext).showDenyCautionScreen();
                }
                else {
                    ((PrivacySettingActivity) mContext).handlePrivacyResult_check_complete();
                }
            }
        }, new DialogInterface.OnClickListener() { // negative button
            public void onClick(DialogInterface d, int w) {

                // Only BUTTON_NEGATIVE acts here; any other button id falls to default and does
                // nothing.
                switch (w) {

                    case DialogInterface.BUTTON_NEGATIVE:

                        // The server result is lower-cased first, so "DENY" or "Deny" both contain
                        // "deny" and open the deny settings screen.
                        String resultString = ((PrivacySettingActivity) mContext).getResultStringFromServer().toLowerCase();
                        int index = resultString.indexOf("deny");
                        if (index != -1) { // we are referring to the result string from server, NOT ON DEVICE.
                            ((PrivacySettingActivity) mContext).showDenySettingScreen();
                            break;
                        }
                        else { // ALLOW
                            String[] prefer;
                            prefer = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getPrivacyPreference();

                            String[] privacyCode = mContext.getResources().getStringArray(R.array.privacy_option_code);
                            // In the ALLOW case, code 0 is stored only when the device has nothing
                            // saved yet. An existing stored choice is left alone, and the check
                            // completes either way.
                            if (prefer != null && prefer[0].trim().length() == 0) {
                                persistValue(privacyCode[0]);
                            }

                            ((PrivacySettingActivity) mContext).handlePrivacyResult_check_complete();
                            break;
                        }

                    default:
                        break;
                }
            }
        }, null);
        builder.buildTitle(getTitle());
    }

    /**
     * Confirmation dialog for the ask option. Its buttons check the startup flag, the server
     * result and the stored preference to decide whether to store code 1, store code 0 or only
     * raise the no-button flag.
     */
    public void constructCautionAskDialog(final PrivacySettingDialogBuilder builder) {

        builder.buildCautionAskDialog(mContext);
        builder.buildCautionAskDialogItems(mOptionList, mContext, this);
        builder.buildCautionAskDialogButtons(new DialogInterface.OnClickListener() { // positive button
            public void onClick(DialogInterface d, int w) {
                String[] privacyCode = mContext.getResources().getStringArray(R.array.privacy_option_code);

                switch (w) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // All four conditions must hold, and each string is null-checked before a
                        // case-insensitive compare. For example, startup "YES" with server "Ask"
                        // takes this branch.
                        if (((PrivacySettingActivity) mContext).getCheckPrivacyDuringAppStartup() != null && ((PrivacySettingActivity) mContext).getCheckPrivacyDuringAppStartup().equalsIgnoreCase(
                                "yes")
                                && ((PrivacySettingActivity) mContext).getResultStringFromServer() != null && ((PrivacySettingActivity) mContext).getResultStringFromServer().equalsIgnoreCase(
                                        "ask")) {
                            // app is starting up and the result from server is "ask"

                            String[] prefer;
                            prefer = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getPrivacyPreference();

                            // Saves code 1 only if the device has no stored choice. Otherwise it
                            // raises the no-button flag that the dialog's dismiss listener reads.
                            if (prefer != null && prefer[0].trim().length() == 0) {
                                persistValue(privacyCode[1]);
                            }
                            else {
                                ((PrivacySettingActivity) mContext).setCautionAskDialogNoButton(true);
                            }
                        }

                        else {

                            // result is not ask: process and persist the new setting
                            ((PrivacySettingActivity) mContext).getPrivacySettingDialogBuilder().process(privacyCode[1]);
                            // process runs on the activity's builder before the save; persistValue
                            // then stores code 1 and fires the listener.
                            persistValue(privacyCode[1]);
                        }
                        break;

                    default:
                        break;
                }
            }
        }, new DialogInterface.OnClickListener() { // negative button
            public void onClick(DialogInterface d, int w) {

                switch (w) {

                    case DialogInterface.BUTTON_NEGATIVE:
                        String[] prefer;
                        // The stored preference and the codes are read at click time, so they
                        // reflect any save made after the dialog was built.
                        prefer = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getPrivacyPreference();
                        String[] privacyCode = mContext.getResources().getStringArray(R.array.privacy_option_code);

                        // The ask-setting dialog's No sets the flag before it opens this dialog;
                        // then this button returns to the settings screen. Otherwise the else
                        // branch raises the no-button flag that the dismiss listener reads.
                        if (((PrivacySettingActivity) mContext).getCautionAskSettingDialogNoButton()) {
                            ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        }
                        else if (((PrivacySettingActivity) mContext).getCheckPrivacyDuringAppStartup() != null && ((PrivacySettingActivity) mContext).getCheckPrivacyDuringAppStartup().equalsIgnoreCase(
                                "yes") && prefer != null && prefer[0].trim().length() == 0) {
                            // app is on start up and nothing is stored on the device yet

                            persistValue(privacyCode[0]);
                        }
                        else {
                            ((PrivacySettingActivity) mContext).setCautionAskDialogNoButton(true);
                        }

                        break;

                    default:
                        break;
                }
            }
        }, null);
        builder.buildCautionAskTitle(getCautionAskTitle());

    }

    /**
     * Confirmation dialog for the deny option. It uses the general privacy title, not the caution
     * title used by the ask confirmation.
     */
    public void constructCautionDenyDialog(final PrivacySettingDialogBuilder builder) {
        builder.buildCautionDenyDialog(mContext);
        builder.buildCautionDenyDialogItems(mOptionList, mContext, this);
        builder.buildCautionDenyDialogButtons(new DialogInterface.OnClickListener() { // positive button
            public void onClick(DialogInterface d, int w) {
                String[] privacyCode = mContext.getResources().getStringArray(R.array.privacy_option_code);

                switch (w) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // user clicks Deny, we go there to persist value and communicate to server

                        ((PrivacySettingActivity) mContext).setDenySettingsExitApp(true);

                        ((PrivacySettingActivity) mContext).setSetRequest(2, "PRIVACY_VALUE_DENY");

                        // The exit flag and request 2 are set before the save. persistValue then
                        // sets request 2 again, this time to privacyCode[2], and that value
                        // replaces "PRIVACY_VALUE_DENY" before communicate_to_server runs.
                        persistValue(privacyCode[2]);
                        ((PrivacySettingActivity) mContext).communicate_to_server();
                        break;

                    default:
                        break;
                }
            }
        }, new DialogInterface.OnClickListener() { // negative button
            public void onClick(DialogInterface d, int w) {

                switch (w) {

                    case DialogInterface.BUTTON_NEGATIVE:

                        // This is the same server-result test as in the main dialog's negative
                        // button. Here, though, a deny result returns to the privacy settings
                        // screen instead of the deny settings screen.
                        String resultString = ((PrivacySettingActivity) mContext).getResultStringFromServer().toLowerCase();
                        int index = resultString.indexOf("deny");
                        if (index != -1) { // we are referring to the result string from server, NOT ON DEVICE.
                            ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                            break;
                        }
                        else { // ALLOW
                            ((PrivacySettingActivity) mContext).handlePrivacyResult_check_complete();
                            break;
                        }

                    default:
                        break;
                }
            }
        }, null);
        builder.buildTitle(getTitle());
    }

    /**
     * The positive button returns to the privacy settings. The negative button stores code 1 and
     * moves on to the ask caution dialog.
     */
    public void constructAskSettingDialog(final PrivacySettingDialogBuilder builder) {

        builder.buildAskSettingDialog(mContext);
        builder.buildAskSettingDialogItems(mOptionList, mContext, this);
        builder.buildAskSettingDialogButtons(new DialogInterface.OnClickListener() { // positive button
            public void onClick(DialogInterface d, int w) {

                switch (w) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;

                    default:
                        break;
                }
            }
        }, new DialogInterface.OnClickListener() { // negative button
            public void onClick(DialogInterface d, int w) {

                String[] privacyCode = mContext.getResources().getStringArray(R.array.privacy_option_code);

                switch (w) {

                    case DialogInterface.BUTTON_NEGATIVE:

                        // user needs to ensure that the Allow option is truly the option he or she wants to use
                        ((PrivacySettingActivity) mContext).setCautionAskSettingDialogNoButton(true);
                        // The no-button flag must be set before showAskCautionScreen, because that
                        // dialog's negative button checks it to decide whether to return to the
                        // settings screen. Code 1 is already stored before the caution dialog
                        // opens.
                        persistValue(privacyCode[1]);
                        ((PrivacySettingActivity) mContext).showAskCautionScreen();
                        break;

                    default:
                        break;
                }
            }
        }, null);

    }

    /**
     * These buttons only navigate: positive returns to the privacy settings and negative opens the
     * second deny dialog, where the deny is actually stored.
     */
    public void constructDenySettingDialog(final PrivacySettingDialogBuilder builder) {

        builder.buildDenySettingDialog(mContext);
        builder.buildDenySettingDialogItems(mOptionList, mContext, this);
        builder.buildDenySettingDialogButtons(new DialogInterface.OnClickListener() { // positive button
            public void onClick(DialogInterface d, int w) {
                switch (w) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;

                    default:
                        break;
                }
            }
        }, new DialogInterface.OnClickListener() { // negative button
            public void onClick(DialogInterface d, int w) {

                switch (w) {

                    case DialogInterface.BUTTON_NEGATIVE:

                        ((PrivacySettingActivity) mContext).showDenySetting2Screen();
                        break;
                    default:
                        break;
                }
            }
        }, null);
    }

    public void constructDenySetting2Dialog(final PrivacySettingDialogBuilder builder) {
        builder.buildDenySetting2Dialog(mContext);
        builder.buildDenySetting2DialogItems(mOptionList, mContext, this);
        builder.buildDenySetting2DialogButtons(new DialogInterface.OnClickListener() { // positive button
            public void onClick(DialogInterface d, int w) {
                switch (w) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;

                    default:
                        break;
                }
            }
        }, new DialogInterface.OnClickListener() { // negative button
            // This field initializer runs when the listener object is created, that is, when
            // constructDenySetting2Dialog is called. The codes are read once at that point, not on
            // each click.
            String[] privacyCode = mContext.getResources().getStringArray(R.array.privacy_option_code);

            public void onClick(DialogInterface d, int w) {

                switch (w) {

                    case DialogInterface.BUTTON_NEGATIVE:

                        ((PrivacySettingActivity) mContext).setDenySettingsExitApp(true);

                        ((PrivacySettingActivity) mContext).setSetRequest(2, "PRIVACY_VALUE_DENY");

                        // As in the caution deny dialog, persistValue resets request 2 to
                        // privacyCode[2] before communicate_to_server runs.
                        persistValue(privacyCode[2]);
                        ((PrivacySettingActivity) mContext).communicate_to_server();

                        break;
                    default:
                        break;
                }
            }
        }, null);
    }

    public void constructAskSetting2Dialog(final PrivacySettingDialogBuilder builder) {
        builder.buildAskSetting2Dialog(mContext);
        builder.buildAskSetting2DialogItems(mOptionList, mContext, this);
        builder.buildAskSetting2DialogButtons(new DialogInterface.OnClickListener() { // positive button
            public void onClick(DialogInterface d, int w) {
                switch (w) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;

                    default:
                        break;
                }
            }
        }, new DialogInterface.OnClickListener() { // negative button
            // Read once when the listener is created, as in the second deny dialog.
            String[] privacyCode = mContext.getResources().getStringArray(R.array.privacy_option_code);

            public void onClick(DialogInterface d, int w) {
                switch (w) {

                    case DialogInterface.BUTTON_NEGATIVE:

                        ((PrivacySettingActivity) mContext).setDenySettingsExitApp(true);

                        ((PrivacySettingActivity) mContext).setSetRequest(2, "PRIVACY_VALUE_ASK");

                        // Stores code 1 and ends with the same exit flag and server call as the
                        // deny path. The "PRIVACY_VALUE_ASK" request set above is then replaced by
                        // privacyCode[1] inside persistValue.
                        persistValue(privacyCode[1]);
                        ((PrivacySettingActivity) mContext).communicate_to_server();

                        break;
                    default:
                        break;
                }
            }
        }, null);
    }

    public void constructPrivacySettingOnMasterClearDialog(final PrivacySettingDialogBuilder builder) {
        builder.buildPrivacySettingOnMasterClearDialog(mContext);
        builder.buildPrivacySettingOnMasterClearDialogItems(mOptionList, mContext, this);
        builder.buildPrivacySettingOnMasterClearDialogButtons(new DialogInterface.OnClickListener() { // positive button
            public void onClick(DialogInterface d, int w) {
                switch (w) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;

                    default:
                        break;
                }
            }
        }, new DialogInterface.OnClickListener() { // negative button
            String[] privacyCode = mContext.getResources().getStringArray(R.array.privacy_option_code);

            public void onClick(DialogInterface d, int w) {
                switch (w) {

                    case DialogInterface.BUTTON_NEGATIVE:

                        // Stores code 0 and contacts the server without setting the exit flag.
                        // Request 2 is set only through persistValue, to privacyCode[0].
                        persistValue(privacyCode[0]);
                        ((PrivacySettingActivity) mContext).communicate_to_server();

                        break;
                    default:
                        break;
                }
            }
        }, null);
    }

    /**
     * Title for the main dialog and the caution deny dialog.
     */
    private String getTitle() {
        String title = mContext.getString(R.string.IDS_PRIVACY);

        return title;
    }

    /**
     * Title used only by the caution ask dialog.
     */
    private String getCautionAskTitle() {
        String title = mContext.getString(R.string.IDS_CAUTION);

        return title;
    }

    /**
     * Replaces the list that later construct calls use. setPrefer does not run on the new list, so
     * any selected marks must already be set by the caller.
     */
    public void setOptionList(List l_optionList) {
        this.mOptionList = l_optionList;
    }

    /**
     * Wraps the single code in a one-element array for savePrivacySettingPreference. Index 0 is
     * the slot the blank checks elsewhere in this file read. It then records the same code as
     * request 2 and calls onSave last, after the save call has returned.
     */
    protected void persistValue(String privacySelected) {
        String selection;

        List<String> prefers = new ArrayList<String>();
        prefers.add(privacySelected);
        PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).savePrivacySettingPreference(prefers.toArray(new String[0]));
        selection = privacySelected;
        ((PrivacySettingActivity) mContext).setSetRequest(2, selection);
        mListener.onSave();
    }

    /**
     * persistValue calls this once per stored choice, on the listener passed to the constructor.
     */
    public interface OnSaveListener {
        void onSave();
    }

    public void set_privacyOptionOnDevice(String[] privacyOptionOnDevice) {
        this.privacyOptionOnDevice = privacyOptionOnDevice;
    }

    public String[] get_privacyOptionOnDevice() {
        return privacyOptionOnDevice;
    }

}
