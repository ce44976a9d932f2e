package com.jalnetec.app.atlasbook.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnetec.app.atlasbook.R;

import java.util.List;

/**
 * Builds the privacy dialogs step by step for PrivacyDialogDirector: build...Dialog starts one,
 * its items, buttons and title calls fill it in, and get...Result creates it. The option dialog
 * lists the privacy options to choose from; the others show a message with two buttons (a third,
 * neutral listener is not used). Titles set by buildTitle go to the dialog being built.
 */
public class PrivacySettingDialogBuilder {
	private Context mContext;
	private AlertDialog.Builder mBuilder;
	private List<OptionListDialogBuilder.Option> mOptions;
	private AlertDialog mOptionDialog;

	private void start(Context context, int title) {
		mContext = context;
		mBuilder = new AlertDialog.Builder(context).setTitle(title);
	}

	private void message(int text) {
		mBuilder.setMessage(mContext.getString(text));
	}

	// the caution messages end by asking to confirm with OK
	private void caution(int text) {
		mBuilder.setMessage(mContext.getString(text) + " " + mContext.getString(R.string.IDS_SELECT_OK_TO_APPROVE));
	}

	private void buttons(int positive, DialogInterface.OnClickListener p, int negative,
			DialogInterface.OnClickListener n) {
		mBuilder.setPositiveButton(positive, p).setNegativeButton(negative, n);
	}

	public void buildTitle(String title) {
		mBuilder.setTitle(title);
	}

	// the option dialog: choosing an option makes it the activity's privacy setting option

	public void buildDialog(Context context) {
		start(context, R.string.IDS_PRIVACY);
	}

	public void buildItems(final List<OptionListDialogBuilder.Option> options, final Context context,
			PrivacyDialogDirector director) {
		mOptions = options;
		String[] names = new String[options.size()];
		int checked = -1;
		for (int i = 0; i < names.length; i++) {
			names[i] = options.get(i).getEntryName();
			if (options.get(i).isSelected()) {
				checked = i;
			}
		}
		mBuilder.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				select(which);
				((PrivacySettingActivity) context).setPrivacySettingOption(options.get(which).getEntryValue());
			}
		});
	}

	public void buildButtons(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
			DialogInterface.OnClickListener neutral) {
		buttons(R.string.IDS_OK, positive, R.string.IDS_CANCEL, negative);
	}

	public AlertDialog getResult() {
		mOptionDialog = mBuilder.create();
		return mOptionDialog;
	}

	private void select(int which) {
		for (int i = 0; i < mOptions.size(); i++) {
			mOptions.get(i).setSelected(i == which);
		}
	}

	/**
	 * Makes the option with this code the chosen one, in the option dialog too.
	 */
	public void process(String code) {
		for (int i = 0; i < mOptions.size(); i++) {
			if (mOptions.get(i).getEntryValue().equals(code)) {
				select(i);
				if (mOptionDialog != null) {
					mOptionDialog.getListView().setItemChecked(i, true);
				}
			}
		}
	}

	// caution before the ask setting is taken

	public void buildCautionAskDialog(Context context) {
		start(context, R.string.IDS_CAUTION);
	}

	public void buildCautionAskDialogItems(List<OptionListDialogBuilder.Option> options, Context context,
			PrivacyDialogDirector director) {
		caution(R.string.IDS_THIS_PRIVACY_SETTING_WILL_REQUIRE);
	}

	public void buildCautionAskDialogButtons(DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative, DialogInterface.OnClickListener neutral) {
		buttons(R.string.IDS_OK, positive, R.string.IDS_CANCEL, negative);
	}

	public void buildCautionAskTitle(String title) {
		buildTitle(title);
	}

	public AlertDialog getCautionAskDialogResult() {
		return mBuilder.create();
	}

	// caution before the deny setting is taken

	public void buildCautionDenyDialog(Context context) {
		start(context, R.string.IDS_CAUTION);
	}

	public void buildCautionDenyDialogItems(List<OptionListDialogBuilder.Option> options, Context context,
			PrivacyDialogDirector director) {
		caution(R.string.IDS_THIS_PRIVACY_SETTING_WILL_PREVENT);
	}

	public void buildCautionDenyDialogButtons(DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative, DialogInterface.OnClickListener neutral) {
		buttons(R.string.IDS_OK, positive, R.string.IDS_CANCEL, negative);
	}

	public AlertDialog getCautionDenyDialogResult() {
		return mBuilder.create();
	}

	// the stored setting is ask: modify it, or go on with it

	public void buildAskSettingDialog(Context context) {
		start(context, R.string.IDS_ASK_SETTING);
	}

	public void buildAskSettingDialogItems(List<OptionListDialogBuilder.Option> options, Context context,
			PrivacyDialogDirector director) {
		message(R.string.IDS_THE_CURRENT_PRIVACY_SETTING);
	}

	public void buildAskSettingDialogButtons(DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative, DialogInterface.OnClickListener neutral) {
		buttons(R.string.IDS_MODIFY, positive, R.string.IDS_OK, negative);
	}

	public AlertDialog getAskSettingDialogResult() {
		return mBuilder.create();
	}

	// ask setting left with back: modify it, or keep it and exit

	public void buildAskSetting2Dialog(Context context) {
		start(context, R.string.IDS_ASK_SETTING);
	}

	public void buildAskSetting2DialogItems(List<OptionListDialogBuilder.Option> options, Context context,
			PrivacyDialogDirector director) {
		message(R.string.IDS_TO_CHANGE_THE_PRIVACY_SETTINGS);
	}

	public void buildAskSetting2DialogButtons(DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative, DialogInterface.OnClickListener neutral) {
		buttons(R.string.IDS_MODIFY, positive, R.string.IDS_EXIT, negative);
	}

	public AlertDialog getAskSetting2DialogResult() {
		return mBuilder.create();
	}

	// the stored setting is deny: modify it, or go on

	public void buildDenySettingDialog(Context context) {
		start(context, R.string.IDS_DENY_SETTING);
	}

	public void buildDenySettingDialogItems(List<OptionListDialogBuilder.Option> options, Context context,
			PrivacyDialogDirector director) {
		message(R.string.IDS_YOUR_CURRENT_PRIVACY_SETTINGS_DO);
	}

	public void buildDenySettingDialogButtons(DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative, DialogInterface.OnClickListener neutral) {
		buttons(R.string.IDS_MODIFY, positive, R.string.IDS_OK, negative);
	}

	public AlertDialog getDenySettingDialogResult() {
		return mBuilder.create();
	}

	// deny kept: modify it, or keep it and exit

	public void buildDenySetting2Dialog(Context context) {
		start(context, R.string.IDS_DENY_SETTING);
	}

	public void buildDenySetting2DialogItems(List<OptionListDialogBuilder.Option> options, Context context,
			PrivacyDialogDirector director) {
		message(R.string.IDS_YOU_CHOOSE_TO_NOT_AUTHORIZE);
	}

	public void buildDenySetting2DialogButtons(DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative, DialogInterface.OnClickListener neutral) {
		buttons(R.string.IDS_MODIFY, positive, R.string.IDS_EXIT, negative);
	}

	public AlertDialog getDenySetting2DialogResult() {
		return mBuilder.create();
	}

	// after a master clear: modify the setting, or take the default

	public void buildPrivacySettingOnMasterClearDialog(Context context) {
		start(context, R.string.IDS_PRIVACY_SETTINGS);
	}

	public void buildPrivacySettingOnMasterClearDialogItems(List<OptionListDialogBuilder.Option> options,
			Context context, PrivacyDialogDirector director) {
		message(R.string.IDS_YOUR_PRIVACY_SETTINGS_ARE);
	}

	public void buildPrivacySettingOnMasterClearDialogButtons(DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative, DialogInterface.OnClickListener neutral) {
		buttons(R.string.IDS_MODIFY, positive, R.string.IDS_OK, negative);
	}

	public AlertDialog getPrivacySettingOnMasterClearDialogResult() {
		return mBuilder.create();
	}
}
