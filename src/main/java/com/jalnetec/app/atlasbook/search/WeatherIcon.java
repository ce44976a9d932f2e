package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.jalnetec.app.util.Utilities;

/**
 * One day's weather picture with its day name above and the high and low temperatures below
 * (-999 is a missing temperature and shows as "--"). Icons not selected are dimmed.
 */
public class WeatherIcon extends ImageView {
	private static final int DIMMED = 100;

	private String mDay;
	private String mTemperatures;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WeatherIcon(Context context, Bitmap bitmap, String day, float high, float low) {
		super(context);
		mDay = day;
		mTemperatures = temperature(context, high) + "/" + temperature(context, low);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
		int textHeight = (int) Math.ceil(mPaint.getFontSpacing());
		setPadding(0, textHeight, 0, textHeight);
		setImageBitmap(bitmap);
	}

	private static String temperature(Context context, float degree) {
		return degree == -999 ? "--" : Utilities.getFarenheitByPreference(context, degree, true);
	}

	/**
	 * Dims the icon (true) or shows it fully (false).
	 */
	public void setImageAlpha(boolean dim) {
		setImageAlpha(dim ? DIMMED : 255);
		mPaint.setAlpha(dim ? DIMMED : 255);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getWidth() / 2f;
		canvas.drawText(mDay, x, -mPaint.ascent(), mPaint);
		canvas.drawText(mTemperatures, x, getHeight() - mPaint.descent(), mPaint);
	}
}
