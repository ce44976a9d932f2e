/*
 * Edit field that fits a hint from a string resource to its width by dropping whole trailing words
 * and adding an ellipsis string. As in SearchAutoCompleteTextView, onMeasure clears the hint and
 * onLayout sets a fitted one, so the hint is recomputed for the width at each layout. onMeasure
 * also logs the IME action id and label.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.log.Nimlog;

public class SearchEditTextView extends EditText {

	/**
	 * Margin in pixels taken from the full view width; padding is not subtracted here.
	 */
	private int VIEW_MARGEN = 50;

	private int hintRes;

	public SearchEditTextView(Context context, int hintRes) {
		super(context);
		this.hintRes = hintRes;
	}

	public SearchEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Nimlog.i(this, "getImeActionId===" + getImeActionId() + "getImeActionLabel" + getImeActionLabel());
		super.setHint("");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		setHintText();
		super.onLayout(changed, left, top, right, bottom);
	}

	private void setHintText() {
		if (hintRes != 0) {
			String hint = (String) this.getContext().getResources().getText(hintRes);
			super.setHint(truncateTxt(hint));
		}
	}

	// Drops trailing words and appends an ellipsis until the hint fits the view
	private CharSequence truncateTxt(String hint) {
		TextPaint tp = this.getPaint();
		// Trimmed first so an outer space is not taken as a word break.
		String s = hint.trim();
		Rect rect = new Rect();
		tp.getTextBounds(s, 0, s.length(), rect);

		// Each pass cuts at the last space; e.g. "Search nearby places" becomes "Search nearby"
		// plus the ellipsis, then "Search" plus it, provided the ellipsis string holds no space.
		while (rect.width() > (this.getWidth()-VIEW_MARGEN)) {
			// A single word that still overflows is returned as it stands, so the hint may be
			// wider than the view.
			if (s.lastIndexOf(" ") < 0) {
				break;
			}
			s = (String)s.subSequence(0, s.lastIndexOf(" "));
			s = s + getContext().getResources().getText(R.string.IDS_ELLIPSIS);
			tp.getTextBounds(s, 0, s.length(), rect);
		}

		return s;
	}

	/**
	 * Takes effect at the next layout pass, when setHintText reads it.
	 */
	public void setHintRes(int hintRes) {
		this.hintRes = hintRes;
	}
}
