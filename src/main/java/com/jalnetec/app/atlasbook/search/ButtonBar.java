package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetec.app.atlasbook.R;

import java.util.Hashtable;

/**
 * A row of buttons inflated from a layout (0 means R.layout.button_bar) whose root holds the
 * buttons as its children. Button i shows icon i and label i (a text button shows both, an image
 * button shows the icon and toasts the label on a long press); a click reports i. Buttons beyond
 * the icons given are hidden.
 */
public class ButtonBar extends LinearLayout {

	public interface ButtonBarEventListener {
		void OnButtonClick(int which);
	}

	private ButtonBarEventListener mListener;

	public ButtonBar(final Context context, Hashtable<Integer, Integer> icons, final String[] labels, int layout) {
		super(context);
		ViewGroup bar = (ViewGroup) View.inflate(context, layout == 0 ? R.layout.button_bar : layout, null);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		for (int i = 0; i < bar.getChildCount(); i++) {
			View button = bar.getChildAt(i);
			if (!icons.containsKey(i)) {
				button.setVisibility(View.GONE);
				continue;
			}
			final int which = i;
			if (button instanceof TextView) {
				((TextView) button).setText(labels[i]);
				((TextView) button).setCompoundDrawablesWithIntrinsicBounds(0, icons.get(i), 0, 0);
			} else if (button instanceof ImageView) {
				((ImageView) button).setImageResource(icons.get(i));
				button.setContentDescription(labels[i]);
				button.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						Toast.makeText(context, labels[which], Toast.LENGTH_SHORT).show();
						return true;
					}
				});
			}
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mListener != null) {
						mListener.OnButtonClick(which);
					}
				}
			});
		}
	}

	public void setButtonBarEventListener(ButtonBarEventListener listener) {
		mListener = listener;
	}
}
