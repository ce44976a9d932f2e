/*
 * Gives an activity a custom title bar layout and sets its text. customizeTitle requests the
 * window feature, so it must run before the content view is set. initFakeTitle installs the layout
 * and looks up the title view, so it runs after.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.Activity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;

public class FakeTitleMaker {
	private Activity agent = null;
	private int layout = 0;
	public FakeTitleMaker(Activity agent, int layout){
		this.agent = agent;
		this.layout = layout;
	}
	public void customizeTitle(){
		agent.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	public void initFakeTitle(String titleTxt){
 		agent.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layout);
		// The layout must contain a TextView with id pref_fake_title, or the lookup fails.
		TextView tv = (TextView) agent.findViewById(R.id.pref_fake_title);
		tv.setText(titleTxt);
		// stretch the title container to the full window width
        FrameLayout pFrameLayout = (FrameLayout) tv.getParent().getParent();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pFrameLayout.setLayoutParams(params);
        pFrameLayout.setPadding(0, 0, 0, 0);
	}
}
