/*
 * Shows a single-choice dialog of the candidate addresses a geocode produced and reports the
 * chosen index to the app-invocation controller's geocode-choose listener. The candidates are read
 * from the shared cache under the key passed in the launching intent. A missing key, the back key
 * or the Cancel button cancels the pending app-to-app request instead, and each of these paths
 * finishes the activity.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.Location;

public class GeocodeChooseActivity extends Activity{
	private int cacheKey;
	private String origin_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheKey = getIntent().getIntExtra("geocode_cachekey", -999);
		origin_address = getIntent().getStringExtra("geocode_address");
		// -999 is the default when the intent carries no "geocode_cachekey", so there is nothing
		// to offer and the request is cancelled.
		if(cacheKey == -999){
			UiEngine.getInstance().getAppInvocationController().cancelApp2AppRequest();
			finish();
		}else{
			showDialog(0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if(id == 0){
			// Item 0 is preselected, and tapping any item reports it at once; its index equals the
			// cache index because getLocationNames fills label i from result i.
			AlertDialog dialog = new AlertDialog.Builder(this).setSingleChoiceItems(
					getLocationNames(cacheKey), 0, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
							UiEngine.getInstance().getAppInvocationController().
							getGeocodeChooseListener().onGeocodeResultFinish(arg1);
							finish();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener(){
						public void onCancel(DialogInterface arg0) {
							UiEngine.getInstance().getAppInvocationController().cancelApp2AppRequest();
							finish();
						}
					})
					.setTitle(getString(R.string.IDS_DID_YOU_MEAN) + " \"" + origin_address + "\"")
					.setNegativeButton(R.string.IDS_CANCEL, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
							UiEngine.getInstance().getAppInvocationController().cancelApp2AppRequest();
							finish();
						}
					}).create();
			return dialog;
		}else {
			return super.onCreateDialog(id);
		}
	}
	
	/**
	 * Builds one label per cached Location by looking up Integer keys 0 to size-1 in order, so
	 * label i describes result i.
	 */
	private CharSequence[] getLocationNames(int cacheKey){
		CacheManager.ResultCacheInfo cache = UiEngine.getInstance().getCacheManager().readCache(cacheKey);
		CharSequence[] arrayLocation = new CharSequence[cache.getResultData().size()];
		for(int i = 0; i < arrayLocation.length; i ++){
			arrayLocation[i] = Utilities.parseAddressFromLocation((Location)cache.getResultData().get(i));
		}
		return arrayLocation;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
	}

	@Override
	public Resources getResources() {
		// Refreshes the locale before every resource lookup so strings follow the app's language
		// setting.
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}
	
}
