package com.jalnetec.ui.map.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.alvedor.ADR6300.R;

/**
 * A tray docked at one side of its parent: a handle view that opens and closes it and a content
 * view that slides in and out. Read from the Tray attributes: handle and content (view ids),
 * position (top 0, bottom 1, left 2, right 3: the side the content slides out to),
 * animationDuration (ms), openedHandle and closedHandle (handle backgrounds).
 */
public class TrayHandle extends LinearLayout {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	private int handleId;
	private int contentId;
	private int position;
	private int duration;
	private Drawable openedHandle;
	private Drawable closedHandle;
	private View handle;
	private View content;
	private boolean shrinking = false;

	public TrayHandle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Tray);
		duration = a.getInteger(R.styleable.Tray_animationDuration, 750);
		position = a.getInteger(R.styleable.Tray_position, LEFT);
		handleId = a.getResourceId(R.styleable.Tray_handle, 0);
		contentId = a.getResourceId(R.styleable.Tray_content, 0);
		openedHandle = a.getDrawable(R.styleable.Tray_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Tray_closedHandle);
		a.recycle();
		setOrientation(position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		handle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (content.getVisibility() == VISIBLE) {
					closeTrayHandle();
				} else {
					openTrayHandle();
				}
			}
		});
		if (content.getVisibility() == VISIBLE) {
			setHandleBackground(openedHandle);
		} else {
			setHandleBackground(closedHandle);
		}
	}

	public void openTrayHandle() {
		if (content.getVisibility() == VISIBLE) {
			return;
		}
		content.setVisibility(VISIBLE);
		setHandleBackground(openedHandle);
		content.startAnimation(slide(true));
	}

	/**
	 * Slides the content out and hides it when the slide ends; isShrinking() is true meanwhile.
	 */
	public void closeTrayHandle() {
		if (content.getVisibility() != VISIBLE || shrinking) {
			return;
		}
		shrinking = true;
		Animation animation = slide(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				content.setVisibility(GONE);
				setHandleBackground(closedHandle);
				shrinking = false;
			}
		});
		content.startAnimation(animation);
	}

	public boolean isShrinking() {
		return shrinking;
	}

	private void setHandleBackground(Drawable d) {
		if (d != null) {
			handle.setBackgroundDrawable(d);
		}
	}

	// the content's slide between its place and just beyond its side
	private Animation slide(boolean in) {
		int dx = 0, dy = 0;
		switch (position) {
		case TOP: dy = -content.getHeight(); break;
		case BOTTOM: dy = content.getHeight(); break;
		case LEFT: dx = -content.getWidth(); break;
		default: dx = content.getWidth(); break;
		}
		Animation animation = in ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(0, dx, 0, dy);
		animation.setDuration(duration);
		return animation;
	}
}
