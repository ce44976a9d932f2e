/*
 * Base for dialog activities: holds the listener given by setListener; its progress and message
 * setters are empty unless overridden.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Activity;

public abstract class BaseDialogActivity extends Activity {

	protected DialogActivityHelper.IDialogAction listener;
	
	public void setDialogProgress(int progress){}
	public void setMessage(String content){}
	
	public void setListener(DialogActivityHelper.IDialogAction listener){
		this.listener = listener;
	}
	
}
