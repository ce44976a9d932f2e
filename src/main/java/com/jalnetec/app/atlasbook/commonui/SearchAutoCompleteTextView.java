/*
 * Auto-complete field whose hint, taken from a string resource, is cut and ended with dots to fit
 * its width. Each measure pass clears the hint so it cannot affect the measured size, and each
 * layout pass sets it again from the current width. Only the two-argument constructor or
 * setHintRes sets the resource; while hintRes is 0 the hint stays empty after the first measure.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class SearchAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * Pixels kept free beside the text, subtracted along with the padding.
	 */
	private final int VIEW_MARGEN=10;
	
	private int hintRes;

	public SearchAutoCompleteTextView(Context context, int hintRes) {
		super(context);
		this.hintRes=hintRes;
	}
	
	public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.setHint("");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		setHintText();
		super.onLayout(changed, left, top, right, bottom);
	}

	private void setHintText(){
		if(hintRes!=0){
			String hint = (String) this.getContext().getResources().getText(hintRes);
			TextPaint tp = this.getPaint();
			
			// Space left for the hint, e.g. a 300 px view with 20 px padding on each side leaves
			// 300 - 40 - 10 = 250.
			int viewWith = this.getWidth()-this.getPaddingLeft()-this.getPaddingRight()-VIEW_MARGEN;
			
			int hintWith =(int)tp.measureText(hint);
			
			// Cut the hint and append dots when it doesn't fit the view
			if(hintWith>viewWith && viewWith > 0){
				StringBuffer hintBuf = new StringBuffer();
				String dots = "...";
				int i = 0;
				// Adds characters one at a time while prefix plus dots stays narrower than the
				// space; the dots are appended even if no character fits.
				while(i<hint.length() && tp.measureText(hintBuf.toString()+hint.charAt(i)+dots)<viewWith){
					hintBuf.append(hint.charAt(i++));
				}
				hintBuf.append(dots);		
					
				super.setHint(hintBuf.toString());
			} else {
				// Also taken before the first real layout, while the width is zero or less, so the
				// full hint is set then.
				super.setHint(hint);
			}
		}
	}
	
	public void setHintRes(int hintRes) {
		this.hintRes=hintRes;
	}
}
