package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text view that scrolls (marquee) text too long for it, focused or not.
 */
public class TextViewWithScroll extends TextView {

	public TextViewWithScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	// the marquee only runs in a focused view
	@Override
	public boolean isFocused() {
		return true;
	}
}
