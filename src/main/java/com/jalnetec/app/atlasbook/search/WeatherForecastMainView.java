/*
 * Builds one forecast panel by inflating the shared weather layout and reusing its labeled slots
 * for forecast fields. The update-time row shows sunrise, the visibility row shows the chance of
 * rain, and the wind-chill row shows sunset. The current-temperature and precipitation views are
 * hidden. All values are set once in the constructor, and the view keeps no other state.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;

/**
 *         View for showing the forecast weather information
 */
public class WeatherForecastMainView extends RelativeLayout {

    private ImageView imgView;

    private TextView HighDegreeView;

    private TextView LowDegreeView;

    private TextView weekendView;

    private TextView windView;

    private TextView humidityView;

    private TextView sunsetView;

    private TextView sunriseView;

    private TextView cityNameView;

    public WeatherForecastMainView(Context context, String cityName,
            String strMessage, String weekend, String sunrise, String sunset,
            String wind, String humidity, float highDegree, float lowDegree,
            Bitmap img, String chanceOfRain) {

        super(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mMainWeatherView = mInflater.inflate(
                R.layout.weather_mainview, null);
        addView(mMainWeatherView);
        imgView = (ImageView) findViewById(R.id.weather_view);
        imgView.setImageBitmap(img);

        ((TextView) findViewById(R.id.update_sunset_text))
                .setText(R.string.IDS_SUNRISE);
        sunsetView = (TextView) findViewById(R.id.update_sunset_content_text);
        sunsetView.setText(sunrise);

        ((TextView) findViewById(R.id.vis_sunrise_text))
                .setText(R.string.IDS_CHANCE_OF_RAIN);
        sunriseView = (TextView) findViewById(R.id.vis_sunrise_content_text);
        sunriseView.setText(chanceOfRain);
        ((TextView) findViewById(R.id.current_degree)).setVisibility(INVISIBLE);
        cityNameView = (TextView) findViewById(R.id.city_name);
        cityNameView.setText(cityName);

        String strHighDegree = "";
        String strLowDegree = "";
        // Any value at or below -999 leaves the label empty, so the "Hi"/"Lo" prefix appears only
        // with a usable temperature.
        if (highDegree > -999)
            strHighDegree = context.getString(R.string.IDS_HI) + " " + 
                    Utilities.getFarenheitByPreference(context, highDegree, true);

        if (lowDegree > -999)
            strLowDegree = context.getString(R.string.IDS_LO) + " " + 
                    Utilities.getFarenheitByPreference(context, lowDegree, true);

        HighDegreeView = (TextView) findViewById(R.id.high_degree);
        HighDegreeView.setText(strHighDegree);
        HighDegreeView.setTextAppearance(context, R.style.TextStyleWeather);

        LowDegreeView = (TextView) findViewById(R.id.low_degree);
        LowDegreeView.setText(strLowDegree);
        LowDegreeView.setTextAppearance(context, R.style.TextStyleWeather);

        windView = (TextView) findViewById(R.id.wind_content_text);
        windView.setText(wind);

        humidityView = (TextView) findViewById(R.id.humidity_content_text);
        humidityView.setText(humidity);

        weekendView = (TextView) findViewById(R.id.weekend_text);
        weekendView.setText(weekend);

        // The wind-chill row is relabeled to show the sunset time.
        TextView windchillTitleView = (TextView) findViewById(R.id.windchill_title);
        windchillTitleView.setText(context.getString(R.string.IDS_SUNSET));

        TextView windchillTextView = (TextView) findViewById(R.id.windchill_text);
        windchillTextView.setText(sunset);

        ((TextView) findViewById(R.id.precipitation_title))
                .setVisibility(View.GONE);

        ((TextView) findViewById(R.id.precipitation_text))
                .setVisibility(View.GONE);
    }
}
