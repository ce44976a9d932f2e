/*
 * setAngle stores the angle and invalidates the view, so onDraw runs again and draws the rose
 * rotated about the view's center, stretched to the view's full size.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalnetec.app.atlasbook.R;

/**
 * The compass rose (gps_compass) turned by the given angle, in degrees clockwise.
 */
public class CompassView extends View {
	private Drawable mRose;
	private float mAngle;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRose = context.getResources().getDrawable(R.drawable.gps_compass);
	}

	public void setAngle(float angle) {
		mAngle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Save and restore keep the rotation from affecting anything drawn on this canvas
		// afterwards.
		canvas.save();
		canvas.rotate(mAngle, getWidth() / 2f, getHeight() / 2f);
		// Bounds are set on every draw so that the rose follows any change in the view's size.
		mRose.setBounds(0, 0, getWidth(), getHeight());
		mRose.draw(canvas);
		canvas.restore();
	}
}
