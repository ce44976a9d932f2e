/*
 * Shows a yes/no prompt for stopping navigation as an activity without a title bar. Yes starts
 * NavigationMainActivity with CLEAR_TOP and the action "finish", and that activity acts on it. No
 * returns RESULT_CANCELED and closes this activity. The prompt also closes itself when restarted,
 * and it refreshes the locale on configuration changes and before every resource lookup.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.LanguageUtil;

public class ConfirmStopNavigationDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nav_confirm_stop_dialog);
		TextView text = (TextView) findViewById(R.id.nav_confirm_stop_message);
		Button b1 = (Button) findViewById(R.id.nav_confirm_stop_button1);
		Button b2 = (Button) findViewById(R.id.nav_confirm_stop_button2);
		
		findViewById(R.id.topPanel).setVisibility(View.GONE);
		text.setText(R.string.IDS_STOP_NAVIGATION);
		b1.setText(R.string.IDS_YES);
		b2.setText(R.string.IDS_NO);
		
		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent(ConfirmStopNavigationDialog.this,
						NavigationMainActivity.class);
				// If a NavigationMainActivity already exists in the task, CLEAR_TOP finishes the
				// activities stacked above it and hands the intent to that instance instead of
				// creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction("finish");
				startActivity(intent);
			}

		});
		
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	/**
	 * Closes the dialog when the activity is brought back.
	 */
	@Override
	protected void onRestart() {
		finish();
		super.onRestart();
	}

	/**
	 * Refreshes the locale after a configuration change.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
	}

	/**
	 * Refreshes the locale before handing out the resources.
	 */
	public Resources getResources() {
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}
	
}
