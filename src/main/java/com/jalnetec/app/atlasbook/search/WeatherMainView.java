/*
 * Builds the current-conditions weather panel by inflating the same layout as the forecast panel
 * and filling every slot from constructor arguments. A temperature of -999 is rendered as "--".
 * The current temperature also gets a degree sign and a 36-size font, and the high and low values
 * get "Hi"/"Lo" prefixes and the weather text style. Its rows show update time, visibility, wind
 * chill and precipitation. Only the full constructor inflates content, and nothing changes after
 * construction.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;

public class WeatherMainView extends RelativeLayout {

    private ImageView imgView;

    private TextView updatInfoView;

    private TextView HighDegreeView;

    private TextView LowDegreeView;

    private TextView currentDegreeView;

    private TextView weekendView;

    private TextView windView;

    private TextView humidityView;

    private TextView visibilityView;

    private TextView cityNameView;

    /**
     * Layout-inflation constructors only call super, so a view made this way has no inflated
     * content and its view fields stay null.
     */
    public WeatherMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WeatherMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherMainView(Context context, String cityName,
            String strMessage, String updateTime, String date,
            float currentDegree, float highDegree, float lowDegree,
            String wind, String humidity, String visibility, Bitmap img,
            String windchill, String precipitation) {
        super(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mMainWeatherView = mInflater
                .inflate(R.layout.weather_mainview, null);
        addView(mMainWeatherView);
        imgView = (ImageView) findViewById(R.id.weather_view);
        imgView.setImageBitmap(img);

        // -999 marks a missing temperature
        String strCurDegree;
        if (currentDegree == -999) {
            strCurDegree = "--";

        } else {
            // The current temperature is formatted with false as the final flag, unlike high and
            // low, which pass true, and then gets a degree sign appended.
            strCurDegree = Utilities.getFarenheitByPreference(context,
                    currentDegree, false)
                    + "\u00b0";
        }
        String strHighDegree;
        if (highDegree == -999) {
            strHighDegree = "--";

        } else {
            strHighDegree = Utilities.getFarenheitByPreference(context,
                    highDegree, true);
        }
        // The prefix is added in both cases, so a missing high is shown as "Hi --" rather than an
        // empty label.
        strHighDegree = context.getString(R.string.IDS_HI) + " " + strHighDegree;

        String strLowDegree;
        if (lowDegree == -999) {
            strLowDegree = "--";

        } else {
            strLowDegree = Utilities.getFarenheitByPreference(context,
                    lowDegree, true);
        }
        strLowDegree = context.getString(R.string.IDS_LO) + " " + strLowDegree;

        currentDegreeView = (TextView) findViewById(R.id.current_degree);
        currentDegreeView.setText(strCurDegree);
        // The size is set in code, so it overrides whatever size the layout gives this view.
        currentDegreeView.setTextSize(36.0f);
        cityNameView = (TextView) findViewById(R.id.city_name);
        cityNameView.setText(cityName);

        HighDegreeView = (TextView) findViewById(R.id.high_degree);
        HighDegreeView.setText(strHighDegree);
        // setTextAppearance is applied after setText, so the style changes how the existing text
        // looks without replacing it.
        HighDegreeView.setTextAppearance(context, R.style.TextStyleWeather);
        LowDegreeView = (TextView) findViewById(R.id.low_degree);
        LowDegreeView.setText(strLowDegree);
        LowDegreeView.setTextAppearance(context, R.style.TextStyleWeather);

        windView = (TextView) findViewById(R.id.wind_content_text);
        windView.setText(wind);
        humidityView = (TextView) findViewById(R.id.humidity_content_text);
        humidityView.setText(humidity);
        weekendView = (TextView) findViewById(R.id.weekend_text);
        weekendView.setText(date);

        ((TextView) findViewById(R.id.vis_sunrise_text))
                .setText(R.string.IDS_VISIBILITY);
        visibilityView = (TextView) findViewById(R.id.vis_sunrise_content_text);
        visibilityView.setText(visibility);
        ((TextView) findViewById(R.id.update_sunset_text))
                .setText(R.string.IDS_UPDATE_TIME);
        updatInfoView = (TextView) findViewById(R.id.update_sunset_content_text);
        updatInfoView.setText(updateTime);
        // Here the wind-chill row keeps its own meaning, while the forecast panel reuses it for
        // sunset.
        TextView windchillTitleView = (TextView) findViewById(R.id.windchill_title);
        windchillTitleView.setText(context.getString(R.string.IDS_WIND_CHILL));

        TextView windchillTextView = (TextView) findViewById(R.id.windchill_text);
        windchillTextView.setText(windchill);

        // Precipitation stays visible here, while the forecast panel hides it.
        TextView precipitationTitleView = (TextView) findViewById(R.id.precipitation_title);
        precipitationTitleView.setText(context
                .getString(R.string.IDS_PRECIPITATION));

        TextView precipitationTextView = (TextView) findViewById(R.id.precipitation_text);
        precipitationTextView.setText(precipitation);

    }
}
