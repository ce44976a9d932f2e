/*
 * A language picker that switches the app's language by downloading filesets in three stages:
 * data, then voice, then weather. A list click saves the new language and starts the first stage.
 * Each successful end calls downloadFinished, which advances state and calls
 * downloadFileSetIfNeeded again. After the weather stage, downloadCompleted deletes the old
 * language's filesets, saves the voice and country preferences and goes home. handleCancel rolls
 * back the language and voice preferences and removes what was fetched, and finish calls it if the
 * process has not completed.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.log.Nimlog;

public class LanguageSetting extends DownloadFilesetPreferenceActivity
{
	/**
	 * state selects which filesets getDownloadFileset returns and which text the progress dialog
	 * shows.
	 */
	private final static int state_download_data = 0;
	private final static int state_download_voice = 1;
	private final static int state_download_weather = 2;
	private int state = state_download_data;
	/**
	 * mLanguage is the code chosen from mStrings, and mOldLanguage is the language saved at click
	 * time.
	 */
	private String mLanguage;
	private String mOldLanguage;
	/**
	 * voicefileName is set only when the voice fileset list is built, so it is null until the
	 * voice stage starts. mOldVoicefileName is the voice saved at click time.
	 */
	private String voicefileName;
	private String mOldVoicefileName;
	/**
	 * downloadCompleted and handleCancel set this flag so that finish does not roll back again.
	 */
	private boolean downloadComplete = false;
	private String[] mStrings;
	private FakeTitleMaker titleMaker = new FakeTitleMaker(this,R.layout.pref_fake_title_with_separator);

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		titleMaker.customizeTitle();
		// These are language codes from the resource engine; their positions match the display
		// list built from them.
		mStrings = UiEngine.getInstance().getResourceEngine().getSupportLanguage();
        String [] displayLanguageList = getDisplayLanguageList(mStrings);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, displayLanguageList));
		titleMaker.initFakeTitle(getResources().getString(R.string.IDS_LANGUAGE));		
	}

	private String[] getDisplayLanguageList(String [] languagCodeList)
	{
		return LanguageUtil.getLanguageArray(languagCodeList);
	}

	protected boolean downloadFinished()
	{
		boolean ret = false;
		switch (state)
		{
		// After the data stage the language is saved and local data is cleared. The next stage
		// starts from inside the end callback, and returning false keeps the progress dialog open.
		case state_download_data:
			PreferenceEngine.getInstance(this).saveLanguagePreference(
					mLanguage);
			UiEngine.getInstance().getResourceEngine()
					.clearLocalRelatedData();
			state = state_download_voice;
			downloadFileSetIfNeeded();
			break;
		case state_download_voice:
			state = state_download_weather;
			downloadFileSetIfNeeded();
			break;
		case state_download_weather:
		{
			// Only the last stage returns true, which lets the base class dismiss the progress
			// dialog.
			downloadCompleted();
			ret = true;
			break;
		}
		default:
			break;
		}
		return ret;
	}

	private void downloadCompleted()
	{
		downloadComplete = true;
		// The old filesets are deleted only after every stage has succeeded. The stored voice is
		// compared before the new one is saved, so the old voice is deleted when it differs.
		deleteFileset(getDataFileset(mOldLanguage));
    	if(!voicefileName.equals(PreferenceEngine.getInstance(this).getVoicePreference()))
    	{
    		deleteFileset(PreferenceEngine.getInstance(this).getVoicePreference());
    	}
    	deleteFileset(getWeatherFileset(mOldLanguage));
		LocWizardDropDownBtn.resetAllResult();
		PreferenceEngine.getInstance(this).saveVoicePreference(
				voicefileName);
		PreferenceEngine.getInstance(this).savePreferenceCountryCode(
				UiEngine.getInstance().getConfigEngine().getDefaultCountryCode());

        MenuHelper.homeMenuPressed(LanguageSetting.this);
		finish();
	}

	public void finish()
	{
		if (!downloadComplete)
		{
			Nimlog.e(this, "Download unfinished");
			// handleCancel sets downloadComplete itself, so after an error or cancel callback has
			// already rolled back, leaving does not repeat it.
			handleCancel();
		}
		super.finish();
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
	}
	
    public Resources getResources()
    {
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		mLanguage = mStrings[position];
		state = state_download_data;
		mOldLanguage = PreferenceEngine.getInstance(this).getLanguagePreference();
		// Choosing the language that is already saved leaves without downloading anything.
		if (mOldLanguage.equals(mLanguage))
		{
	        MenuHelper.homeMenuPressed(LanguageSetting.this);
			finish();
		}
		else
		{
			// The new language is saved and applied before the download starts. handleCancel
			// restores mOldLanguage if the process fails.
			PreferenceEngine.getInstance(this).saveLanguagePreference(
					mLanguage);
			LanguageUtil.updateLocaleInfo(LanguageSetting.this);
			mOldVoicefileName = PreferenceEngine.getInstance(this).getVoicePreference();
			downloadFileSetIfNeeded();
		}
	}

	@Override
	protected FilesetProperty[] getDownloadFileset()
	{
		FilesetProperty[] filesets = null;
		switch (state)
		{
		case state_download_data:
			filesets = getDataFileset(mLanguage);
			break;
		case state_download_voice:
			filesets = getVoiceFileset(mLanguage);
			break;
		case state_download_weather:
			filesets = getWeatherFileset(mLanguage);
			break;
        default:
			break;
		}
		return filesets;
	}
	
	private FilesetProperty[] getWeatherFileset(String language){
		FilesetProperty filesets[] =new FilesetProperty[1];
		// For a code xx this produces weather-xx. The data set follows the same pattern with
		// admin-, poi-categories- and directions- prefixes.
		filesets[0] = new FilesetProperty("weather-" + language);
		return filesets;
	}
	
	private FilesetProperty[] getVoiceFileset(String language){
		FilesetProperty filesets[] =new FilesetProperty[1];
		// As a side effect this records the new voice name, which downloadCompleted and
		// handleCancel use later.
		voicefileName = UiEngine.getInstance().getConfigEngine().getVoiceFilesetName(language,
					false);
		System.out.println("new voice file name is:"+voicefileName);	
		filesets[0] = new FilesetProperty(voicefileName);
		return filesets;
	}
	
	private FilesetProperty[] getDataFileset(String language){ 
		FilesetProperty filesets[] = new FilesetProperty[3];
		filesets[0] = new FilesetProperty("admin-" + language);
		filesets[1] = new FilesetProperty("poi-categories-" + language);
		filesets[2] = new FilesetProperty("directions-" + language);
		return filesets;
	}

	@Override
	protected int downloadDialogTextId()
	{
		int ret = R.string.IDS_DOWNLOADING_RESOURCES;
		switch (state)
		{
		case state_download_data:
			ret = R.string.IDS_DOWNLOADING_RESOURCES;
			break;
		case state_download_voice:
			ret = R.string.IDS_DOWNLOADING_VOICES;
			break;
		case state_download_weather:
			ret = R.string.IDS_DOWNLOADING_RESOURCES;
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	protected void handleCancel()
	{
		// This marks the process as handled so a later finish does not call handleCancel again.
		downloadComplete = true;
		// The null check covers a call to finish before any list click. A failed switch restores
		// the old language and deletes the new language's data filesets.
		if (mOldLanguage != null && !mOldLanguage.equals(mLanguage))
		{
			PreferenceEngine.getInstance(this).saveLanguagePreference(
					mOldLanguage);
			LanguageUtil.updateLocaleInfo(LanguageSetting.this);
			UiEngine.getInstance().getResourceEngine().clearLocalRelatedData();
			deleteFileset(getDataFileset(mLanguage));
		}

		// Only a voice fetched for the new language that differs from the previous voice is
		// deleted, and the previous voice is then restored.
		if (voicefileName != null && !voicefileName.equals(mOldVoicefileName))
		{
			deleteFileset(voicefileName);			
			PreferenceEngine.getInstance(this).saveVoicePreference(mOldVoicefileName);
		}
	
	}
}
