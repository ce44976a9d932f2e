/*
 * Static helpers that turn location, place, phone, weather and time values into display strings,
 * and wrap a few Android services: dialing, toasts, bitmaps, contacts queries and launching
 * navigation. Unit choices come from PreferenceEngine; address and phone layouts come from the
 * ConfigEngine reached through UiEngine. Many methods take no Context and use
 * UiEngine.getInstance() to get the application context and engines. The class shares mutable
 * static state: one reused Toast, and localized day and month name arrays that formatDate builds
 * lazily and rebuilds when the language preference changes. Address formatting falls back from
 * formatLocation to parseAddressFromLocation, which handles airports through
 * parseAirportFromLocation.
 */
package com.jalnetec.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.ConfigEngine;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageDAOItem;
import com.jalnetec.app.atlasbook.core.persistence.SearchHistoryQueryModel;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.util.StringUtil;
import com.alvedor.ADR6300.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides max Utility function and those with little business
 * relationship, data accessing related service adapter can be provided by
 * ResourceEngine, UI Resource object reference can be provided by
 * UI.ResourceEngine.
 */
@SuppressWarnings("deprecation")
public class Utilities {

    /**
     * Meters in one statute mile. formatDistance divides by it to get miles, and
     * getWindspeedByPreference uses it to turn meters per second into miles per hour.
     */
    public static float MILE2METER = (float) 1609.344;

    /**
     * Whole-number pattern used by getVisibilityByPreference. DecimalFormat rounds half-even by
     * default, so 0.9998 is shown as "1".
     */
    private static DecimalFormat format2 = new DecimalFormat("#0");

    /**
     * The single Toast that both showToast overloads reuse. It is created on the first call with
     * the first caller's Context.
     */
    private static Toast mToast;

    /**
     * Layout selectors for formatDate. Values this switch does not know fall through to
     * Date.toString().
     */
    public static final int FORMAT_1 = 0x00;

    public static final int FORMAT_2 = 0x01;

    public static final int FORMAT_MONTH_DAY = 0x02;

    public static final int FORMAT_EEE_MMM_D_YYYY = 0x03;

    public static final int FORMAT_EEE = 0x04;

    public static final int FORMAT_EE = 0x05;

    public static final int FORMAT_H_MM_A = 0x06;

    public static final int FORMAT_E_MMM_DD_HH_MM_A = 0x07;

    public static final int FORMAT_HH_24_HOUR = 0x08;

    public static final int FORMAT_MM_DD_YY_HH_MM_A = 0x09;

    /**
     * The name, type and number columns come first, in the same order as the name, type and data
     * columns of EMAIL_PROJECTION. Rows from either query in a MergeCursor can then be read by the
     * same indexes 0 to 2 in ContactListAdapter.
     */
    public static final String PHONE_PROJECTION[] = {
            Contacts.Phones.NAME, Contacts.Phones.TYPE,
            Contacts.Phones.NUMBER, Contacts.Phones._ID,
            Contacts.Phones.PERSON_ID };

    /**
     * Mirrors the leading column order of PHONE_PROJECTION, so column 2 holds the e-mail address
     * where a phone row holds the number.
     */
    public static final String EMAIL_PROJECTION[] = { Contacts.PeopleColumns.NAME,
        Contacts.ContactMethodsColumns.TYPE, Contacts.ContactMethodsColumns.DATA,
        Contacts.ContactMethods.PERSON_ID,
        Contacts.ContactMethodsColumns.KIND,
        Contacts.ContactMethods._ID };

    /**
     * Lookup table indexed by the raw rating 0 to 10. Adjacent entries repeat: indexes 4 and 5
     * both give 2, and indexes 9 and 10 both give 4.
     */
    private static float[] RATING_ARRAY = { 0, 0.5F, 1, 1.5F, 2, 2.0F,
            2.5F, 3, 3.5F, 4, 4 };

    /**
     * Maps ISO currency codes to display symbols. Several codes share a symbol: USD, CAD, AUD and
     * MXN all map to "$", and NOK, DKK and SEK all map to "kr".
     */
    private static HashMap<String, String> currencyMap = new HashMap<String, String>();

    /**
     * Language the date name arrays were last built for. It starts empty, and the arrays start
     * null, until initDateArrays runs.
     */
    private static String dateLanguage = "";

    static {
        currencyMap.put("USD", "$");
        currencyMap.put("CAD", "$");
        currencyMap.put("EUR", "\u20AC");
        currencyMap.put("GBP", "\u00A3");
        currencyMap.put("BRL", "R$");
        currencyMap.put("NOK", "kr");
        currencyMap.put("DKK", "kr");
        currencyMap.put("SEK", "kr");
        currencyMap.put("TRY", "YTL");
        currencyMap.put("TRL", "\u20A4");
        currencyMap.put("AUD", "$");
        currencyMap.put("CHF", "CHF");
        currencyMap.put("MXN", "$");
        currencyMap.put("CZK", "K\u010D");
        currencyMap.put("LVL", "Ls");
        currencyMap.put("LTL", "Lt");
        currencyMap.put("PLN", "z\u0142");
    }

    /**
     * The function to make some amount to string value
     * 
     * @param double value
     * @return String a String format of "#0.0" of incoming double value, return will be
     *         as same as incoming.
     */
    public static String formatDouble(double value) {
        // A new DecimalFormat is built on each call and uses default-locale symbols, so the
        // decimal mark can be a comma. Rounding is half-even, so 2.25 becomes "2.2".
        DecimalFormat myformat = new DecimalFormat("#0.0");
        return myformat.format(value);
    }

    /**
     * The function to make some amount to string value
     * 
     * @param double value
     * @return String a String format of "#0.00" of incoming double value, return will be
     *         as same as incoming.
     */
    public static String formatPrice(double value) {
        // Same pattern as formatDouble with two decimals. 3.125 becomes "3.12" under half-even
        // rounding, and 5 becomes "5.00".
        DecimalFormat myformat = new DecimalFormat("#0.00");
        return myformat.format(value);
    }

    /**
     * This method should move to Address helper, parseAddressFromLocation,
     * this method try to provide address string from a Location object
     * 
     * @param loc :
     *            a Location Object
     * @return String : a new String
     */
    public static String parseAddressFromLocation(Location loc, Locale locale) {

        // A null locale is replaced by Locale.US. The rest of the method never reads the locale.
        if (null == locale) {

            locale = Locale.US;
        }
        if (null == loc)
            return "";
        // location type 3 is an airport
        if (loc.getType() == 3) {
            return parseAirportFromLocation(loc);
        } else {
            // Builds "address street\ncity, state postal" with null parts left blank. The regex
            // below then cuts off a leading separator when fields are missing.
            StringBuffer strRet = new StringBuffer();

            strRet.append(loc.getAddress() == null ? "" : loc.getAddress());
            strRet.append(" ").append(loc.getStreet() == null ? "" : loc.getStreet());
            strRet.append("\n");
            strRet.append(loc.getCity() == null ? "" : loc.getCity());

            // The area name is appended only when address, street and city are all empty. It then
            // takes the city's place before the state.
            if (strRet.toString().trim().equals("")) {
                strRet.append(loc.getAreaName() == null ? "" : loc.getAreaName().trim());

            }
            strRet.append(", ").append(loc.getState() == null ? "" : loc.getState());
            strRet.append(" ").append(loc.getPostalCode() == null ? "" : loc.getPostalCode());

            String targetString = strRet.toString().trim();
            // The match must start at a character that is neither a newline nor a comma and be at
            // least three characters long. For example, when only state and postal are set, the
            // trimmed text ", IL 62701" yields " IL 62701". If nothing matches, the area name is
            // returned instead, and that may be null.
            String patternStr = "[^\n,]{1}.+\n?.+";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(targetString);
            // if find, will return the first string that matched, else
            // return the AreaName.
            targetString = matcher.find() ? matcher.group() : loc.getAreaName();
            return targetString;
        }

    }

    /**
     * Convenience overload. Passing null makes the main overload use Locale.US.
     */
    public static String parseAddressFromLocation(Location loc) {
        return parseAddressFromLocation(loc, null);
    }

    /**
     * Display address in two lines in near_me_mainview high accurate
     * sub address
     * 
     * @param Location loc
     *            a Location Object
     * @return String[] : a String Array
     */
    public static String[] getMainViewAddressOfHighAccurate(Location loc) {

        // Builds two lines: "number street" and "city,state". Missing parts are skipped, but the
        // comma before the state is always added. For example, an empty city with state "IL" gives
        // ",IL". Neither element is ever null.
        String strCode = loc.getAddress();
        String street = loc.getStreet();

        String[] value = new String[2];

        value[0] = "";
        if (strCode != null && strCode.length() > 0) {
            value[0] = value[0] + strCode + " ";
        }
        if (street != null && street.length() > 0) {
            value[0] = value[0] + street;
        }

        value[1] = "";
        String strCity = loc.getCity();
        if (strCity != null && strCity.length() > 0) {
            value[1] = value[1] + strCity;
        }

        String state = loc.getState();
        if (state != null && state.length() > 0) {
            value[1] = value[1] + "," + state;
        }
        return value;
    }

    /**
     * Display address in two lines in near_me_mainview low accurate
     * sub address
     * 
     * @param Location loc
     *            a Location Object
     * @return String[] : a String Array
     */
    public static String[] getMainViewAddressOfLowAccurate(Location loc) {

        // Only the first element carries text, as "city,state". The second element is always the
        // empty string, so callers can treat both address helpers alike.
        String[] value = new String[2];

        value[0] = "";
        String strCity = loc.getCity();
        if (strCity != null && strCity.length() > 0) {
            value[0] = value[0] + strCity;
        }

        String state = loc.getState();
        if (state != null && state.length() > 0) {
            value[0] = value[0] + "," + state;
        }

        value[1] = "";

        return value;
    }

    /**
     * This method is for getting a formatted address for Airport location
     * 
     * @param Location
     *            loc
     * @return String : StrRet
     */

    public static String parseAirportFromLocation(Location loc) {

        // Produces "Area (CODE)\nCity, State, Country". Each comma is added only when something
        // already precedes it.
        StringBuilder strRet = new StringBuilder();
        String strAeraName = loc.getAreaName();
        String StrAirport = loc.getAirport();
        String strCity = loc.getCity();
        String strState = loc.getState();
        String strCountry = loc.getCountry();

        if (strAeraName != null) {
            strRet.append(strAeraName);
        }

        // The airport code, and the line break after it, appear only when a non-empty area name
        // precedes them. With no area name, the code is dropped entirely.
        if (StrAirport != null && StrAirport.length() > 0 && strAeraName != null && !strAeraName.equals("")) {
            strRet.append(" (").append(StrAirport).append(")").append("\n");
        }

        if (strCity != null && strCity.length() > 0) {
            strRet.append(strCity);
        }

        if (strState != null && strState.length() > 0) {
            if(strRet.length() > 0) strRet.append(", ");
            strRet.append(strState);
        }

        if (strCountry != null && strCountry.length() > 0) {
            if(strRet.length() > 0) strRet.append(", ");
            strRet.append(strCountry);
        }

        return strRet.toString();
    }

    /**
     * The method is aimed to get the formatted Place address, place name is not included.
     * 
     * @param place
     *            the Place object that used for address parsing
     * @return the formatted address of Place.
     */
    public static String parseFormattedAddress(Place place) {

        StringBuffer sb = new StringBuffer();
        // The result is whatever parseAddressFromLocation returns. A null or empty address gives
        // "".
        String add = Utilities.parseAddressFromLocation(place.getLocation());
        if (null != add && add.length() > 0) {
            sb.append(add);
        }
        return sb.toString();
    }

    /**
     * The method is aimed to get the formatted place name and address, place name is included.
     * 
     * @param place
     *            the Place object that used for address parsing
     * @return the formatted address of Place with place name.
     */
    public static String parseFormattedAddressWithPlacename(Place place) {

        StringBuffer sb = new StringBuffer();
        String name = place.getName();
        // The place name is prefixed only when the location's area name is exactly the empty
        // string. An empty name adds nothing, not even the separator.
        if (name != null && place.getLocation().getAreaName().equals("")) {
            sb.append(name).append(name.length() == 0 ? "" : ", ");
        }
        String add = Utilities.parseAddressFromLocation(place.getLocation());
        if (null != add && add.length() > 0) {
            sb.append(add);
        }
        return sb.toString();
    }

    /**
     * The function to shake the view contained if error occurred
     * 
     * @param Context context
     * @param View view that that need to shake
     */
    public static void shakeView(Context context, View view) {
        // R.anim.shake is loaded on every call. Focus then moves to the shaken view so the user
        // lands on the field that failed.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
        view.requestFocus();
    }

    /**
     * The function that make call to phone number;
     * 
     * @param Context context
     * @param String phone number
     */
    public static void makeCall(Context context, String phoneNumber) {
        // ACTION_DIAL opens the dialer prefilled with the number and does not place the call. No
        // FLAG_ACTIVITY_NEW_TASK is set, so the Context must be able to start an activity
        // directly.
        Intent it = new Intent();
        it.setAction("android.intent.action.DIAL");
        it.setData(Uri.parse("tel://" + phoneNumber));
        context.startActivity(it);
    }

    public synchronized static void showToast(Context context, String msg) {
        // The call returns the shared Toast. Cancelling it before setting the new text makes the
        // new message replace the visible one rather than queue behind it.
        getToast(context, msg);
        mToast.cancel();
        mToast.setText(msg);
        mToast.show();
    }

    public synchronized static void showToast(Context context, int strRes) {
        // A null Context is ignored silently. Otherwise the resource string goes through the
        // String overload, which holds the same class lock since both methods are synchronized
        // static.
        if (context != null) {
            String str = context.getString(strRes);
            showToast(context, str);
        }
    }

    private static Toast getToast(Context context, String msg) {
        // Lazily creates the shared Toast. Later calls ignore both arguments and return the
        // existing instance, whose text showToast overwrites.
        if (null == mToast) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        return mToast;
    }

    public static void addToRecentSearch(Context ctx, Place place)
            throws NimAppException {

        // Delegates to the recent-search manager reached through the Context-taking UiEngine
        // singleton. Failures surface as NimAppException.
        UiEngine.getInstance(ctx).getDBEngine().getRecentSearchMgr().insert(place);
    }

    public static long addToHistory(Context ctx, int type, String search_str)
            throws NimAppException {
        // Stores the query text with its type as a SearchHistoryQueryModel whose first argument is
        // 0. It returns whatever the history manager's insert returns.
        return UiEngine.getInstance(ctx).getDBEngine().getSearchHistoryMgr().insert(
                new SearchHistoryQueryModel(0, type, search_str));
    }

    public static String getDateByCalendar(Calendar calendar) {

        // Only the calendar's instant is used, formatted through FORMAT_EEE_MMM_D_YYYY like
        // getDateByTime.
        return getDateByTime(calendar.getTimeInMillis());
    }

    public static String getDateByTime(long time) {

        Date d = new Date();
        d.setTime(time);

        return Utilities.formatDate(d, Utilities.FORMAT_EEE_MMM_D_YYYY);
    }

    public static String getDateByCalendar(int year, int month, int day) {

        // The day is set to 1 before the year and month so that moving to a shorter month cannot
        // roll over. For example, from the 31st to month index 1 would otherwise land in March.
        // The deprecated Date setters take the year as years since 1900 and a 0-based month.
        Date d = new Date();
        d.setDate(1);
        d.setYear(year);
        d.setMonth(month);
        d.setDate(day);
        return Utilities.formatDate(d, Utilities.FORMAT_EEE_MMM_D_YYYY);
    }

    public static String getTimeFormatByMillis(long milis) {
        // Uses the same 12- or 24-hour choice as FORMAT_H_MM_A, based on the device setting.
        return Utilities.formatDate(new Date(milis), FORMAT_H_MM_A);
    }

    public static String getFarenheitByPreference(Context context, float farenheit, boolean isShowUnit) {

        String strFaren = "";
        String strUnit = "";
        // With the preference "1", the value is shown truncated and labelled with IDS_C. Otherwise
        // it goes through value * 9 / 5 + 32, rounded half up with floor(x + 0.5). For example, 20
        // becomes 68 and 21.5 becomes 71 (70.7 rounded). A unit label is appended, after a space,
        // only when isShowUnit is true.
        if (PreferenceEngine.getInstance(context).getTemperatureUnit().equals("1")) {
            strFaren = String.valueOf((int) farenheit);
            if (isShowUnit) {
                strUnit = context.getString(R.string.IDS_C);
                strFaren += " " + strUnit;
            }
        } else {
            double temp = (farenheit * 9.0 / 5.0) + 32;
            temp = Math.floor(0.5 + temp);
            strFaren = String.valueOf((int) temp);
            if (isShowUnit) {
                strUnit = context.getString(R.string.IDS_FAHRENHEIT);
                strFaren += " " + strUnit;
            }
        }

        return strFaren;
    }

    public static String getFarenheitWithoutUnitByPreference(Context context, float farenheit) {
        String strFaren = "";
        // Same two branches as getFarenheitByPreference without a unit label.
        // formatTemperatureWithDegree appends the degree sign to this result.
        if (PreferenceEngine.getInstance(context).getTemperatureUnit().equals("1")) {
            strFaren = String.valueOf((int) farenheit);
        } else {
            double temp = (farenheit * 9.0 / 5.0) + 32;
            temp = Math.floor(0.5 + temp);
            strFaren = String.valueOf((int) temp);
        }
        return strFaren;
    }

    public static String getDistanceByPreference(Context context, double distance) {

        String strDistance = "";

        boolean isMetric = false;
        // The distance preference "1" selects metric. Values shown in kilometers switch to whole
        // numbers at 80 km, and values shown in miles switch at 100 miles.
        if (PreferenceEngine.getInstance(context).getDistanceUnit().equals("1")) {
            isMetric = true;
        } else {
            isMetric = false;
        }
        strDistance = Utilities.formatDistance(context, distance, true, isMetric ? 80 : 100,
                true, isMetric, true);

        return strDistance;
    }

    public static String getVisibilityByPreference(Context context, double distance) {
        String strRetDistance = "";
        if (PreferenceEngine.getInstance(context).getDistanceUnit().equals("1")) {
            // Metric shows whole kilometers. Otherwise meters go to feet (×3.281), then yards
            // (÷3), then miles (÷1760). For example, 1609 m gives 0.9998, formatted as "1"
            // followed by IDS_MI.
            double kilometer = distance / 1000;
            strRetDistance = format2.format(kilometer) + " " + context.getString(R.string.IDS_KM);
        } else {
            double milesPerHour = distance * 3.281 / 3.0 / 1760;
            strRetDistance = format2.format(milesPerHour) + " "
                    + context.getString(R.string.IDS_MI);
        }

        return strRetDistance;
    }

    public static String getWindspeedByPreference(Context context, double distance) {
        String strWindspeed = "";
        // The check here is for "0", the opposite of the other unit helpers. Meters per second
        // times 3600, divided by meters per mile, gives miles per hour truncated to an int. For
        // example, 10 gives 22. No space separates the number from the unit string.
        if (PreferenceEngine.getInstance(context).getDistanceUnit().equals("0")) {
            strWindspeed = String.valueOf((int) ((distance * 3600) / MILE2METER))
                    + context.getString(R.string.IDS_MPH);
        } else {
            strWindspeed = String.valueOf((int) (distance)) + context.getString(R.string.IDS_MS);
        }

        return strWindspeed;
    }

    public static String getPrecipitationByPreference(Context context, float inch) {

        String strRet = "";
        // Metric converts inches to centimeters and truncates. For example, 1.5 in becomes 3.81,
        // shown as "3" followed by IDS_CM. Inches are also truncated, so 0.9 in shows as "0".
        if (PreferenceEngine.getInstance(context).getDistanceUnit().equals("1")) {
            double cm = (double) inch * 2.54;
            strRet = String.valueOf((int) cm) + " " + context.getString(R.string.IDS_CM);
        } else {
            strRet = String.valueOf((int) (inch)) + " " + context.getString(R.string.IDS_IN);
        }

        return strRet;
    }

    public static Bitmap loadBitmap(Context context, int id) {

        Bitmap map = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A null Context returns null without touching resources. BitmapFactory also returns null
        // when the resource cannot be decoded. The stream is closed in finally either way, and a
        // close failure is ignored.
        if (null != context) {

            InputStream is = context.getResources().openRawResource(id);
            try {
                map = BitmapFactory.decodeStream(is, null, opts);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return map;
    }

    public static GPSPositionData converToPosition(android.location.Location location) {

        GPSPositionData pos = new GPSPositionData();
        // Altitude is truncated to whole meters. Bearing, position, speed and fix time are copied
        // across unchanged.
        pos.setAltitude((int) location.getAltitude());
        pos.setHeading(location.getBearing());
        pos.setLatitude(location.getLatitude());
        pos.setLongitude(location.getLongitude());
        pos.setSpeed(location.getSpeed());
        pos.setTime(location.getTime());
        return pos;
    }

    /**
     * Formats a time interval given in seconds as hours and minutes.
     */
    public static String getTimeIntervalFromSecond(Context context, long interval) {

        // Minutes are the remainder after whole hours, and leftover seconds are dropped. For
        // example, 3725 s gives "1:02" plus IDS_H, 150 s gives "2" plus IDS_MIN, and anything
        // under 60 s gives "< 1" plus IDS_MIN.
        String timeStr;
        long hours = interval / 60 / 60;
        long minutes = interval / 60 % 60;
        if (hours > 0) {
            if (minutes < 10) {
                timeStr = hours + ":0" + minutes + " " + context.getString(R.string.IDS_H);
            } else {
                timeStr = hours + ":" + minutes + " " + context.getString(R.string.IDS_H);
            }
        } else if (minutes > 0) {
            timeStr = minutes + " " + context.getString(R.string.IDS_MIN);
        } else {
            timeStr = "< 1 " + context.getString(R.string.IDS_MIN);
        }
        return timeStr;
    }

    public static String formatString(Context context, int id, Object... o) {
        // MessageFormat fills {0}, {1}, … in order from the arguments. Single quotes in the
        // resource text act as escape characters and must be doubled to show literally.
        return MessageFormat.format(context.getString(id), o);
    }

    public static String getTimeByMillis(long time) {
        // Same output as getTimeFormatByMillis. Both go through formatDate with FORMAT_H_MM_A.
        return formatDate(time, FORMAT_H_MM_A);
    }

    public static String formatPhoneNumber(PhoneNumber phoneNumber) {

        String phoneNumberString = "";

        if (phoneNumber != null && phoneNumber.getNumber() != null) {
            phoneNumberString = phoneNumber.getNumber();
        } else {
            return "";
        }

        // An empty number or the literal "none" in any case yields "". Country code, area code and
        // number are then formatted separately.
        if (phoneNumberString.length() == 0
                || phoneNumberString.compareToIgnoreCase("none") == 0) {
            return "";
        } else {
            ConfigEngine config = UiEngine.getInstance().getConfigEngine();
            String code = phoneNumber.getCountryCode();
            String area = phoneNumber.getAreaCode();
            String numbStr = phoneNumber.getNumber();
            // Get default country code
            String defaultCountryCode = config.getCountryPhoneNumber(config
                    .getDefaultCountryCode());
            // Get phone number format for current country code.
            String[] phoneNumberFormat = config.getPhoneNumberFormat(code);

            // For local phone number format.
            if (code != null && code.equals(defaultCountryCode)) {
                // A number whose country code equals the default country's dialing code is
                // formatted locally. Android's PhoneNumberUtils is given the area code and number
                // joined without the country code.
                return PhoneNumberUtils.formatNumber(area + numbStr);
            }

            // For international phone number format.
            else {
                // With no configured pattern for this country code, the PhoneNumber's own toString
                // is used.
                if (phoneNumberFormat == null) {
                    return phoneNumber.toString();
                }

                // The format entries are used as separators: [0] before the country code, [1]
                // after it, and [2] after the area code. Any empty part is skipped along with its
                // separators. For example, a format {"+", " ", "-"} with 44, 20 and 1234 gives
                // "+44 20-1234".
                StringBuffer phoneNumBuf = new StringBuffer();
                if (code != null && code.length() > 0) {
                    phoneNumBuf.append(phoneNumberFormat[0]);
                    phoneNumBuf.append(phoneNumber.getCountryCode());
                    phoneNumBuf.append(phoneNumberFormat[1]);
                }
                if (area != null && area.length() > 0) {
                    phoneNumBuf.append(area);
                    phoneNumBuf.append(phoneNumberFormat[2]);
                }
                if (numbStr != null && numbStr.length() > 0) {
                    phoneNumBuf.append(numbStr);
                }

                return phoneNumBuf.toString();
            }
        }

    }

    /**
     * Token codes found in ConfigEngine address formats. Codes 0 to 7 each append one Location
     * field, and COMMA and SPACE insert separators.
     */
    private static final int POSTAL = 6;

    private static final int CITY = 3;

    private static final int AREANAME = 2;

    private static final int STATE = 5;

    private static final int COMMA = 8;

    private static final int COUNTRY = 7;

    private static final int COUNTY = 4;
    
    private static final int STREET_NAME = 1;
    
    private static final int STREET_NUMBER = 0;
    
    private static final int SPACE = 9;

    public static String formatLocation(Location location) {

        // The country code is taken from the user preference, falling back to the configured
        // default. It selects which line layout the config returns.
        String countryCode = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt())
                .getPreferenceCountryCode();

        if (null == countryCode || countryCode.length() == 0) {
            countryCode = UiEngine.getInstance().getConfigEngine().getDefaultCountryCode();
        }

        if (location == null) {
            return "";
        } else {
            Vector<int[]> formats = UiEngine.getInstance().getConfigEngine().getAddressFormat(
                    countryCode);
            // Countries without a configured layout use the fixed layout of
            // parseAddressFromLocation.
            if (null == formats) {
                return parseAddressFromLocation(location);
            }

            StringBuilder sbRet = new StringBuilder();
            int lineSize = formats.size();
            for (int i = 0; i < lineSize; i++) {
                int[] format = (int[]) formats.get(i);
                StringBuilder sbLine = new StringBuilder();
                for (int j = 0; j < format.length; j++) {
                    switch (format[j]) {
                        case STREET_NUMBER:
                            sbLine.append(StringUtil.safeString(location.getAddress()));
                            break;
                        case STREET_NAME:
                            sbLine.append(StringUtil.safeString(location.getStreet()));
                            break;
                        case AREANAME:
                            sbLine.append(StringUtil.safeString(location.getAreaName()));
                            break;
                        case COUNTY:
                            sbLine.append(StringUtil.safeString(location.getCounty()));
                            break;
                        case CITY:
                            sbLine.append(StringUtil.safeString(location.getCity()));
                            break;
                        case STATE:
                            sbLine.append(StringUtil.safeString(location.getState()));
                            break;
                        case POSTAL:
                            sbLine.append(StringUtil.safeString(location.getPostalCode()));
                            break;
                        case COUNTRY:
                            sbLine.append(StringUtil.safeString(location.getCountry()));
                            break;
                        case COMMA:
                            // Separators are added only after text already on the line, so a line
                            // never begins with one. Trailing separators remain when the following
                            // fields are empty.
                            if (sbLine.length() > 0) {
                                sbLine.append(", ");
                            }
                            break; 
                        case SPACE:
                            if (sbLine.length() > 0) {
                                // concat with most recent append space element.
                                sbLine.append(" ");

                            }
                            break;
                        // Unknown token codes are logged and skipped, and the rest of the line is
                        // still built.
                        default:
                            Nimlog.e(Utilities.class.getSimpleName(),
                                    "formatLocation(String countryCode, Location location) wrong format: "
                                            + format[j]);
                            break;
                    }

                }
                // Only non-empty lines get a newline, and the last line never does, so empty lines
                // vanish from the middle of the result.
                if (sbLine.length() > 0 && i != lineSize - 1) {
                    sbLine.append("\n");
                }
                sbRet.append(sbLine);

            }
            // Trimming removes trailing spaces and newlines, and then one trailing comma is cut.
            // For example, {CITY, COMMA, STATE, SPACE, POSTAL} with only a city "Springfield"
            // builds "Springfield,  ", which ends as "Springfield".
            String trimmed = sbRet.toString().trim();
            if(trimmed.endsWith(",")) return trimmed.substring(0, trimmed.length()-1);
            return trimmed;
        }
    }

    public static float getRating(int nimRating) {

        // Inputs below 0 return 0 and inputs above 10 return 4. Within range, for example, 3 gives
        // 1.5 and 7 gives 3.
        if (nimRating < 0) {
            return 0;
        } else if (nimRating > 10) {
            return 4;
        }

        return RATING_ARRAY[nimRating];
    }

    /**
     * The purpose of this method is to replace the identifiers that exist on the target string template
     * with a specified on the replacements array that suits those indentifiers.
     * sample: 
     *          target has this form:
     *          "/path/resource/item_{1}/helloworld/_{2}photo.png"
     *          replacements has an array of string [something, another]
     * the result is:
     *          "/path/resource/item_something/helloworld/_anotherphoto.png"
     * @param target   a string with identifiers to be replaced, if an identifier doesn't exists in the target an IllegalArgumentException
     *                 will be thrown (undefined behavior)
     * @param replacements the array that contains strings that will be used to replace the indentifiers found on the target string
     * @return the replaced target string.
     */
    public static String replaceString(String target, String[] replacements) {
        // Placeholders are 1-based: element k replaces every "{k+1}". Replacements are applied in
        // order, so a replacement containing "{2}" is itself replaced in the next step. A step
        // that leaves the string unchanged throws, including when the replacement equals its own
        // placeholder. Placeholders beyond the array length are left as they are.
        String tMatch;
        String result;
        
        if(target == null || replacements == null){
            throw new IllegalArgumentException("parameters target or replacements can't be null!");
        }
        int i = 1;
        for(String r : replacements){
            tMatch = "{" + i++ + "}";
            result = target; 
            target = target.replace(tMatch,r);
            if(target.equals(result)){
                throw new IllegalArgumentException("the amount of replacemtns and ${i} identifier do not match");
            }
        }
        return target;
    }

    public static String composeString(String[] strings)
    {
        // Joins with ";" and has no escaping, so an element containing ";" splits into extra parts
        // in decomposeString. An empty array gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; i++)
        {
            if (strings[i] == null || "".equals(strings[i]))
            {
                throw new IllegalArgumentException("The arguments can't be null or empty");
            }

            sb.append(strings[i]);
            if (i != strings.length - 1)
                sb.append(";");
        }
        return sb.toString();
    }

    public static String[] decomposeString(String composedString)
    {
        // String.split drops trailing empty strings, and an input of "" yields a one-element array
        // holding "". The split is the inverse of composeString only when no element contains ";".
        return composedString.split(";");
    }

    public static int getPostalTypeStringId(int type)
    {
        // Code 1 maps to home and 2 to work. Every other value, including 0 and negatives, maps to
        // the "other" label.
        switch (type)
        {
        case 1:
            return R.string.IDS_HOME;
        case 2:
            return R.string.IDS_WORK;

        default:
            return R.string.IDS_OTHER;

        }
    }
    
    public static String formatTemperatureWithDegree(float temperature, final Context ctx, final String noopValue) {
        // Any temperature of -999 or lower returns noopValue unchanged. Otherwise the
        // preference-converted number is followed by the degree sign with no space.
        return temperature > -999 ? getFarenheitWithoutUnitByPreference(ctx, temperature) + "\u00B0" : noopValue;        
    }
    
    /**
     * Uses the same -999 threshold but appends the unit label through getFarenheitByPreference.
     */
    public static String formatTemperatureWithUnit(float temperature, final Context ctx, final String noopValue) {
        return temperature > -999 ? getFarenheitByPreference(ctx, temperature, true) : noopValue;        
    }
    

    /**
     * Formats a distance.
     *
     * @param dist
     *          distance, in meters
     * @param showUnits
     *          whether to append unit designator ("mi" or "km")
     */
    private static String formatDistance(final Context context, double dist, boolean showUnits, double decLimit,
        final boolean round, final boolean metric, final boolean shortUnitNames) {

        StringBuffer buf = new StringBuffer();
        double d = dist;

        // conversion factors
        double d_m;
        // d_m is the distance in the large unit, kilometers or miles. Small units are used below
        // 0.8 km or 0.1 mi, and only when showUnits is set.
        if (metric) {
            d_m = d / 1000.0;
        }
        else {
            d_m = d / MILE2METER;
        }

        // check if small units needed
        boolean smallUnits = false;
        if ((d_m < 0.1 && showUnits && !metric) || (d_m < 0.8 && showUnits && metric)) { // showUnits is controlling for now, though
                                                                                         // plural case could be implemented
            smallUnits = true;

            double done;
            if (metric) {
                done = d;
                if (round) {
                    // Metric rounds meters to the nearest 10, for example 543 → 540. Imperial
                    // converts to feet and rounds to the nearest 50, for example 100 m = 328 ft →
                    // 350. The (int) casts round toward zero, so this assumes a non-negative
                    // distance.
                    done = (((int) ((done) + 5.0)) / 10) * 10;
                }
            }
            else {
                done = d * 3.2808;
                if (round) {
                    done = (((int) ((done) + 25)) / 50) * 50;
                }
            }
            buf.append((int) done);
        }
        else {
            // Below decLimit one decimal is kept by truncation rather than rounding: 12.345 km
            // shows "12.3". At or above the limit, the whole-number part is shown.
            if (d_m < decLimit) {
                buf.append(formatFloat(d_m, 1));
            }
            else {
                buf.append((int) d_m);
            }
        }

        if (showUnits) {
            if (metric) {
                buf.append(smallUnits
                    ? " " + context.getString(R.string.IDS_METER_SMALL)
                    : " " + context.getString(R.string.IDS_KM));
            }
            else {
                buf.append(smallUnits
                    ? " " + context.getString(R.string.IDS_FT)
                    : " " + context.getString(R.string.IDS_MI));
            }
        }

        return buf.toString();
    }

    private static String formatFloat(double value, int places) {
        StringBuffer sb = new StringBuffer();
        // Works on Double.toString text and cuts digits after the decimal point without rounding.
        // For example, (12.345, 1): '.' is at index 2 and three digits follow, so the length
        // becomes 4, giving "12.3". With places 0 the point is dropped as well.
        sb.append(value);
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == '.' && sb.length() - i - 1 > places) {
                sb.setLength(i + places + 1 - (places == 0 ? 1 : 0));
                break;
            }
        }

        return sb.toString();
    }

    public static CharSequence getCategory(Context mContext, Place mPlace) {
        Location location = mPlace.getLocation();
        StringBuilder sbuilder;
        String strRet;
        CharSequence text = "";

        // A place with no categories shows the name of the "all" category as plain text. The other
        // paths return Spanned HTML.
        if (mPlace.getCategoriesCount() <= 0) {
            Category item = UiEngine.getInstance(mContext).getResourceEngine().getCategoryAll();
            text = item.getName();
        } else {
            sbuilder = new StringBuilder();

            // location type 3 is an airport
            if (location.getType() == 3) {
                sbuilder.append(
                        mContext.getString(R.string.IDS_CATEGORY) + " ").append(
                        mContext.getString(R.string.IDS_AIRPORTS));
            } else {
                // Codes that do not resolve to a category are skipped, and duplicate labels
                // collapse in the HashSet. HashSet iteration order is unspecified, so the lines
                // may not follow the place's category order. Each entry ends with <br>, which
                // Html.fromHtml turns into a line break.
                Set<String> catArray = new HashSet<String>();

                for (int i = 0; i < mPlace.getCategoriesCount(); i++) {
                    Category category = UiEngine.getInstance(mContext).getResourceEngine()
                            .getCategoryByCode(mPlace.getCategory(i).getCode());
                    if (category != null) {
                        catArray.add(mContext.getString(R.string.IDS_CATEGORY) + " "
                                + category.getName().trim() + "<br>");
                    }

                }
                for (Iterator<String> iterator = catArray.iterator(); iterator.hasNext();) {
                    String strCate = (String) iterator.next();
                    sbuilder.append(strCate);
                }
            }
            strRet = sbuilder.toString();
            text = Html.fromHtml(strRet);
        }

        return text;
    }

    public static boolean isValidateEmail(String email) {
        Pattern p = Pattern
                .compile("^[_a-zA-Z0-9]+(\\.[_a-zA-Z0-9]+)*@[a-zA-Z0-9_-]+(\\.[a-z0-9A-Z-_]+)+$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean isValidatePhone(String inputPhone) {
        boolean isValid = true;

        // Every character must be accepted by PhoneNumberUtils.isNonSeparator or be '(', ')' or
        // '-', so a space fails. An empty string has nothing to check and returns true.
        for (int i = 0; i < inputPhone.length(); i++) {
            if (!(PhoneNumberUtils.isNonSeparator(inputPhone.charAt(i))
                    || inputPhone.charAt(i) == '(' || inputPhone.charAt(i) == ')' || inputPhone
                    .charAt(i) == '-')) {
                isValid = false;
                break;
            }
        }

        return isValid;
    }
    
    public static boolean isRoaming() {
        Context ctx = UiEngine.getInstance().getAppContenxt();
        // True only when the device monitor reports roaming and the stored roaming setting is
        // exactly "0".
        return UiEngine.getInstance().getDeviceMonitorEngine().isRoamingState() &&
            PreferenceEngine.getInstance(ctx).getRoamingSetting().equals("0");
    }

    public static boolean isCalling() {
        return UiEngine.getInstance().getDeviceMonitorEngine().isCallTriggered();
    }

    public static String getCurrencySymbolByCode(String currencyCode) {

        String curSym = "";

        if (null != currencyMap) {

            // Unknown or null codes yield "" rather than null, so callers can always concatenate
            // the result.
            curSym = currencyMap.get(currencyCode);

            if (null == curSym) {
                curSym = "";
            }
        }

        return curSym;
    }

    private static String[] daysFull;

    private static String[] daysTruncated;

    private static String[] daysUltraTruncated;

    private static String[] monthsTruncated;

    private static final String FT_MI = "0";

    @SuppressWarnings("unused")
    private static final void initDateArrays() {
        // Index 0 is a placeholder so that Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for
        // Saturday, indexes the day arrays directly. Month names have no placeholder because
        // Calendar.MONTH is 0-based.
        daysFull = new String[] { "",
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SUNDAY),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_MONDAY),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_TUESDAY),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_WEDNESDAY),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_THURSDAY),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_FRIDAY),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SATURDAY) };

        daysTruncated = new String[] { "",
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SUN),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_MON),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_TUE),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_WED),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_THUR),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_FRI),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SAT) };

        daysUltraTruncated = new String[] {
                "",
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SU),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_M),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_TU),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_WED_SMALL),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_TH),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_F),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SA) };

        monthsTruncated = new String[] { UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_JAN), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_FEB), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_MAR),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_APR), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_MAY), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_JUN), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_JUL),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_AUG), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SEPT), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_OCT),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_NOV), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_DEC) };
        // The language the arrays were built for is recorded so formatDate can tell when to
        // rebuild them.
        dateLanguage = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLanguagePreference();
    }

    public static final String formatDate(long dateParam, int format) {

        // Wraps the epoch milliseconds in a Date and applies the same format selection.
        Date date = new Date(dateParam);

        return formatDate(date, format);
    }

    public static final String formatDate(Date date, int format) {

        String currentLanguage = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLanguagePreference();
        // The language check compares references with != and, when it differs, rebuilds all four
        // name arrays through initDateArrays before any are read below.
        if (currentLanguage != dateLanguage) {
            initDateArrays();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String theFormattedDate = null;

        switch (format) {

            case FORMAT_1: {

                // Full day name then an unpadded 1-based month/day/year. For example, month index
                // 2 and day 7 give "3/7/" followed by the four-digit year.
                theFormattedDate = new StringBuffer().append(daysFull[cal.get(Calendar.DAY_OF_WEEK)])
                        .append(" ").append((cal.get(Calendar.MONTH) + 1)).append("/").append(cal.get(Calendar.DAY_OF_MONTH)).append("/").append(cal.get(Calendar.YEAR))
                        .toString();
            }
                break;

            case FORMAT_2: {

                // Keeps only the last two digits of a year longer than two digits. The separator
                // after the day name is " - " instead of a space.
                String yearStr = String.valueOf(cal.get(Calendar.YEAR));
                if (yearStr.length() > 2) {
                    yearStr = yearStr.substring(yearStr.length() - 2);
                }
                theFormattedDate = new StringBuffer().append(daysFull[cal.get(Calendar.DAY_OF_WEEK)])
                        .append(" - ").append((cal.get(Calendar.MONTH) + 1)).append("/").append(cal.get(Calendar.DAY_OF_MONTH)).append("/").append(yearStr).toString();
            }
                break;
            case FORMAT_MONTH_DAY:

                // Short month name and unpadded day of month, for example the short March name
                // followed by "7".
                theFormattedDate = new StringBuffer().append(monthsTruncated[cal.get(Calendar.MONTH)]).append(
                        " ").append(cal.get(Calendar.DAY_OF_MONTH)).toString();

                break;

            case FORMAT_EEE_MMM_D_YYYY:

                theFormattedDate = new StringBuffer().append(
                        daysTruncated[cal.get(Calendar.DAY_OF_WEEK)]).append(", ").append(
                        monthsTruncated[cal.get(Calendar.MONTH)]).append(" ").append(
                        cal.get(Calendar.DAY_OF_MONTH)).append(", ").append(cal.get(Calendar.YEAR))
                        .toString();

                break;

            case FORMAT_EEE:
                theFormattedDate = daysTruncated[cal.get(Calendar.DAY_OF_WEEK)];

                break;
            case FORMAT_EE:

                theFormattedDate = daysUltraTruncated[cal.get(Calendar.DAY_OF_WEEK)];
                break;

            case FORMAT_H_MM_A:

                SimpleDateFormat sdf;

                // Follows the device's 24-hour setting: "HH:mm" gives 09:05 or 21:05, while "h:mm
                // a" gives 9:05 with the default locale's AM or PM marker.
                if (DateFormat.is24HourFormat(UiEngine.getInstance().getAppContenxt())) {

                    sdf = new SimpleDateFormat("HH:mm");
                } else {

                    sdf = new SimpleDateFormat("h:mm a");
                }

                sdf.setCalendar(cal);
                theFormattedDate = sdf.format(date);

                break;

            case FORMAT_E_MMM_DD_HH_MM_A:

                // Ultra-short day name, short month and day, then the time through a recursive
                // FORMAT_H_MM_A call.
                theFormattedDate = new StringBuffer().append(
                        daysUltraTruncated[cal.get(Calendar.DAY_OF_WEEK)]).append(", ").append(
                        monthsTruncated[cal.get(Calendar.MONTH)]).append(" ").append(
                        cal.get(Calendar.DAY_OF_MONTH)).append(", ").append(
                        formatDate(date, FORMAT_H_MM_A)).toString();

                break;

            case FORMAT_HH_24_HOUR:

                // Hour of day from 0 to 23 with no zero padding, so 9 o'clock yields "9".
                theFormattedDate = new StringBuffer().append(cal.get(Calendar.HOUR_OF_DAY))
                        .toString();
                break;

            case FORMAT_MM_DD_YY_HH_MM_A:

                // The two-digit year is zero-padded by hand, so a year ending in 05 shows as "05".
                // Month and day stay unpadded, and the time follows through FORMAT_H_MM_A.
                theFormattedDate = new StringBuffer().append(cal.get(Calendar.MONTH) + 1).append("/")
                        .append(cal.get(Calendar.DAY_OF_MONTH)).append("/").append(
                                cal.get(Calendar.YEAR) % 100 < 10 ? "0" : "").append(
                                cal.get(Calendar.YEAR) % 100).append(" ").append(
                                formatDate(date, FORMAT_H_MM_A)).toString();
                break;

            default:

                theFormattedDate = date.toString();

                break;
        }

        return theFormattedDate;
    }

    /**
     * By given year, month, day, check whether the day is passed depend on the system current day.
     * 
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     * @return false if the day is before the current day
     */
    public static boolean checkDate(int year, int monthOfYear, int dayOfMonth) {

        // currentDay is created first and pickDay keeps its own later time-of-day, so picking
        // today never counts as before and returns true. The month is 0-based as in Calendar, and
        // any earlier day returns false.
        Calendar currentDay = Calendar.getInstance();
        Calendar pickDay = Calendar.getInstance();
        pickDay.set(year, monthOfYear, dayOfMonth);
        if (pickDay.before(currentDay)) {

            return false;
        }
        return true;
    }

    public static boolean isAirplanMode() {
        Context ctx = UiEngine.getInstance().getAppContenxt();
        // A missing setting counts as 0, so the device is reported as not in airplane mode.
        return Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Suggests contacts from a merged cursor of phone rows and e-mail rows. Column 0 is the name,
     * 1 the type and 2 the number or address, and the chosen suggestion inserts column 2.
     */
    public static class ContactListAdapter extends CursorAdapter implements Filterable {

        private Context context;

        public ContactListAdapter(Context context, Cursor c) {
            super(context, c);
            // The ContentResolver is kept for the queries in runQueryOnBackgroundThread, and the
            // Context for getType's labels.
            mContent = context.getContentResolver();
            this.context = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final TextView view = (TextView) inflater.inflate(
                    android.R.layout.simple_dropdown_item_1line, parent, false);
            // Shows "name-type-<number>" with the name as read from the cursor. bindView sets the
            // same text again, substituting IDS_NA for a null name.
            view.setText(cursor.getString(0) + "-" + getType(cursor.getInt(1)) + "-<"
                    + cursor.getString(2) + ">");
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String name = null;
            if (cursor.getString(0) == null) {
                name = context.getString(R.string.IDS_NA);
            } else {
                name = cursor.getString(0);
            }
            ((TextView) view).setText(name + "-" + getType(cursor.getInt(1)) + "-<"
                    + cursor.getString(2) + ">");
        }

        @Override
        public String convertToString(Cursor cursor) {
            // The raw value placed in the text field when a suggestion is picked: a phone number
            // or an e-mail address.
            return cursor.getString(2);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor phonesCursor = null;
            Cursor emailsCursor = null;
            StringBuilder buffer = null;
            String[] args = null;
            Cursor cursor = null;

            // A FilterQueryProvider installed on the adapter takes over the query entirely.
            if (getFilterQueryProvider() != null) {
                cursor = getFilterQueryProvider().runQuery(constraint);
            } else {

                // A null constraint leaves the args null and applies no name or number filter, so
                // every phone row and every e-mail row is returned.
                if (constraint != null) {
                    buffer = new StringBuilder();
                    buffer.append("UPPER(");
                    buffer.append(Contacts.Phones.NAME);
                    buffer.append(") GLOB ?");
                    buffer.append(" OR UPPER(");
                    buffer.append(Contacts.Phones.NUMBER);
                    buffer.append(") GLOB ?");
                    // GLOB is case-sensitive, so both sides are uppercased. The trailing '*' makes
                    // this a prefix match. For example, "jo" matches names or numbers starting
                    // with "JO".
                    args = new String[] { constraint.toString().toUpperCase() + "*",
                            constraint.toString().toUpperCase() + "*" };
                }
                String pSort = Contacts.PeopleColumns.NAME + " ASC";

                phonesCursor = mContent.query(Contacts.Phones.CONTENT_URI, Utilities.PHONE_PROJECTION,
                        buffer == null ? null : buffer.toString(), args, pSort);

                buffer = null;
                args = null;

                if (constraint != null) {
                    buffer = new StringBuilder();
                    // The e-mail query always keeps KIND=1 rows, with or without a constraint.
                    // With a constraint, the name or address prefix test is added inside
                    // parentheses.
                    buffer.append(Contacts.ContactMethodsColumns.KIND).append("=1").append(
                            " AND ");
                    buffer.append(" ( ");
                    buffer.append(" UPPER(");
                    buffer.append(Contacts.ContactMethods.NAME);
                    buffer.append(") GLOB ?");
                    buffer.append(" OR UPPER(");
                    buffer.append(Contacts.ContactMethods.DATA);
                    buffer.append(") GLOB ?");
                    buffer.append(" ) ");
                    args = new String[] { constraint.toString().toUpperCase() + "*",
                            constraint.toString().toUpperCase() + "*" };
                }

                String eSortOrder = Contacts.ContactMethods.NAME + " ASC";

                emailsCursor = mContent.query(Contacts.ContactMethods.CONTENT_URI,
                        Utilities.EMAIL_PROJECTION, buffer == null ? Contacts.ContactMethodsColumns.KIND + "=1" : buffer.toString(), args, eSortOrder);

                // Phone rows come first, then e-mail rows, each sorted by name. Closing the
                // MergeCursor closes both.
                cursor = new android.database.MergeCursor(new Cursor[] { phonesCursor, emailsCursor });
            }

            return cursor;

        }

        /**
         * Types 1 to 3 have their own labels, and every other type value shows the "other" label.
         */
        private String getType(int type) {
            String label;

            switch (type) {
                case 1: // home
                    label = context.getString(R.string.IDS_HOME);
                    break;
                case 2: // mobile
                    label = context.getString(R.string.IDS_MOBILE);
                    break;
                case 3: // work
                    label = context.getString(R.string.IDS_WORK);
                    break;
                default:
                    label = context.getString(R.string.IDS_OTHER);
            }
            return label;
        }

        private ContentResolver mContent;
    }

    /**
     * Return the Cursor of contacts information returned by the query.
     * 
     * @param context
     * @return merged cursor of phone numbers and e-mail addresses
     */
    public static Cursor getContactsCursor(Context context) {
        // The same merged phone and e-mail cursor that ContactListAdapter builds, here without any
        // name filter.
        ContentResolver content = context.getContentResolver();
        // Filter phone number.
        Cursor phonesCursor = content.query(Contacts.Phones.CONTENT_URI,
                Utilities.PHONE_PROJECTION, null, null, Contacts.Phones.NAME + " ASC");
        // Filter Email.
        Cursor emailsCursor = content.query(Contacts.ContactMethods.CONTENT_URI,
                Utilities.EMAIL_PROJECTION, Contacts.ContactMethodsColumns.KIND + "=1", null,
                Contacts.People.NAME + " ASC");

        return new MergeCursor(new Cursor[] { phonesCursor, emailsCursor });
    }

    public static int getTotalPlaceMessageCount() {
        // Each place message helper delegates to the place message manager reached through the
        // no-argument UiEngine singleton.
        return UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getTotalReceivePlaceMsg();
    }

    public static int getUnreadPlaceMessageCount() {
        return UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getUnReadPlaceMsg();
    }

    public static int getSentPlaceMessageCount() {
        return UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getSentMessageCount();
    }

    public static void setMessageUnreadAsRead(PlaceMessageDAOItem pm) {
        UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().setPlaceMessageRead(pm);
    }

    public static boolean getMessageIsUnRead(PlaceMessageDAOItem pm) {
        return UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getIsUnreadPlaceMsg(pm);
    }

    /**
     * Opens the navigation screen, filling in the given place as the new destination.
     */
    public static void go(Context context, Place place) {
        Intent it = new Intent(context, NavigationMainActivity.class);
        if (place != null) {
            // Before overwriting wizard slot 4, the results in slots 4 and 3 are backed up when
            // present. The slot is then filled with selection 1, the nearby icon, the
            // name-and-address label and the place.
            if (LocWizardDropDownBtn.obtainResult((byte) 4) != null) {
                LocWizardDropDownBtn.obtainResult((byte) 4).backUpResult();
            }
            if (LocWizardDropDownBtn.obtainResult((byte) 3) != null) {
                LocWizardDropDownBtn.obtainResult((byte) 3).backUpResult();
            }
            LocWizardResultHelper.getInstance(context, (byte) 4).storeSelectedPos(1)
                    .storeLayout(R.drawable.nearme_icon, parseFormattedAddressWithPlacename(place))
                    .storePlace(place);
            // The "fill_new_dest" action is set only when a place was given. Otherwise the screen
            // opens without it.
            it.setAction("fill_new_dest");
        }
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing NavigationMainActivity forward and clears the
        // activities above it rather than stacking a second copy.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(it);
    }

    /**
     * get the place scale from location precision
     * @return scale of place map
     */
    public static float getPlaceScale(Place place) {
        String precision = "default";
        // The precision key is taken from the first non-empty field: street, then city, then
        // postal code, then state, else "default". For example, a place with only a city uses
        // "city". The config maps the key to a zoom and the zoom to a scale.
        if (place.getLocation().getStreet().length() > 0) {
            precision = "addr";
        } else if (place.getLocation().getCity().length() > 0) {
            precision = "city";
        } else if (place.getLocation().getPostalCode().length() > 0) {
            precision = "postal";
        } else if (place.getLocation().getState().length() > 0) {
            precision = "state";
        }

        int zoom = UiEngine.getInstance().getConfigEngine().getZoomByLevel(precision.trim());
        return UiEngine.getInstance().getConfigEngine().getScaleByZoom(zoom);
    }

    /**
     * get the map zoom value by scale
     * @process the correspond map zoom value will be get, basing on the map scale to zoom look up table
     * @param scale current map scale
     * 
     * @return zoom value
     */
    public static int getZoomByScale(float scale) {

        float[] scales = (float[])UiEngine.getInstance().getResourceEngine().getMapScales();
        
        // Returns a 1-based zoom from an ascending table. With scales {10, 20, 40, 80}: 5 gives 1,
        // 20 gives 2, 30 gives 3, and 80 or 100 give 4. A one-entry table always gives 1, and an
        // empty table gives 0.
        for (int i = 0; i < (scales.length-1); i++) {

            if(scales[0] > scale){
                return 1;
            }
            if (scales[i] == scale) {

                return i + 1;
            } else if (scales[i] < scale && scales[i + 1] > scale) {

                return i + 2;
            }
        }
        return scales.length;
    }
    
    /**
     * Decodes percent-encoded characters ("%" followed by two hex digits) in an url.
     * @param url the url to decode
     * @return the decoded url
     */
    public static final String decodeUrl(String url) {
        // A "%" followed by two characters is decoded, reading both as hex digits in either case;
        // a "%" too near the end is kept as is. For example, "%2F" gives 16*2 + 15
        // = 47, which is '/'.
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < url.length(); i++) {
            if(url.charAt(i) == '%' && i + 2 < url.length()) {
                int char_code = 16 * Character.digit(url.charAt(i + 1), 16);

                if(url.charAt(i + 2) >= '0' && url.charAt(i + 2) <= '9')     
                    char_code += url.charAt(i + 2) - '0';
                else
                    char_code += Character.digit(url.charAt(i + 2), 16);
                sb.append((char)char_code);
                // Together with the loop's own increment, this steps past the '%' and both hex
                // characters.
                i += 2;
            } else {
                sb.append(url.charAt(i));
            }
        }
        return sb.toString();
    }
}
