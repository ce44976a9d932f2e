/*
 * Loads configuration from filesets and caches it in fields on first use. Each public getter
 * checks its field and, when it is null (or zero for msvh), calls an init method. That method gets
 * a fileset from UiEngine's fileset handler by a name index from the config engine, sets the
 * fileset encoding, reads one named config element, passes it to a reader class and stores what
 * the reader returns. On success it then clears the fileset's cache. Failures are logged and leave
 * the field unset, so the next call tries the read again. Binary resources (weather icons, route
 * images, audio) are fetched on every call and never cached, and clearLocalRelatedData drops a
 * subset of the caches.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.fileset.AirportFileset;
import com.jalnetec.app.atlasbook.fileset.CategoriesReader;
import com.jalnetec.app.atlasbook.fileset.CountriesConfigReader;
import com.jalnetec.app.atlasbook.fileset.CountryConfigReader;
import com.jalnetec.app.atlasbook.fileset.GpsConfigReader;
import com.jalnetec.app.atlasbook.fileset.LanguageMappingConfigReader;
import com.jalnetec.app.atlasbook.fileset.LocalConfigReader;
import com.jalnetec.app.atlasbook.fileset.MainViewReader;
import com.jalnetec.app.atlasbook.fileset.MapConfigReader;
import com.jalnetec.app.atlasbook.fileset.NavConfigReader;
import com.jalnetec.app.atlasbook.fileset.ServletsMappingReader;
import com.jalnetec.app.atlasbook.fileset.SupportLanguagesFileset;
import com.jalnetec.app.atlasbook.fileset.VoiceConfigReader;
import com.jalnetec.app.atlasbook.fileset.WeatherConfigReader;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.pal.android.gps.GPSSettings;
import com.jalnetec.pal.android.gps.PDEInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * This is a content engine, which takes care of various configuration data
 * 
 */
public class ContentEngine {
    /**
     * Cached language list; filled once by getSupportLanguages and not reset by
     * clearLocalRelatedData.
     */
    private List<String> supportLanguages;

    /**
     * This and the two tables below are filled together by one parseFilesets read, and
     * clearLocalRelatedData keeps them.
     */
    private Hashtable<String, Vector<int[]>> addressFormats;

    private Hashtable<String, String> countryCodeTable;
    private Hashtable<String, String[]> phoneNumberFormatTable;

    /**
     * countryMap, countryCodeList and defaultCountryCode are set together by initCountryConfig.
     */
    private Map<String, String> countryMap;
    private List<String> countryCodeList;
    private String defaultCountryCode;
    /**
     * Keys read here include decimal-separator and time-separator; null until initLocalConfig
     * succeeds.
     */
    private HashMap<String, String> localConfigMap;

    /**
     * Zoom level per place type; set by initMapConfig, either from the config or from the built-in
     * table.
     */
    private HashMap<String, Integer> zoom2LevelMap;
    private VoiceConfigReader mVoiceReader;
    private CategoriesReader mCategories;

    private List<HashMap<String, String>> weatherItemList;

    /**
     * Stays null when initMapConfig falls back to the built-in zoom table, so getMapScale can
     * return null.
     */
    private List<MapConfigReader.MapScale> mapScaleList;
    private ArrayList<Location> airportList;
    /**
     * Zero marks "not read yet", so a config value of zero makes every getNavMsvh call read the
     * fileset again.
     */
    private float msvh = 0;
    /**
     * Settings keyed by names such as fastshot, tracking or oneshot, with an optional -roaming
     * suffix; see getGpsConfig.
     */
    private HashMap<String, GPSSettings> gpsConfigMap;
    /**
     * Holds the five-part "pde" entry that getGpsConfig attaches to a found setting;
     * clearLocalRelatedData does not reset it.
     */
    private HashMap<String, String[]> pdeConfigMap;
    private MainViewReader mMainViewReader;
    private LanguageMappingConfigReader lmcReader;

    /**
     * Kept for the CategoriesReader and for PreferenceEngine lookups.
     */
    private Context context;

    /**
     * Package-private, so instances are created inside the core package.
     */
    ContentEngine(Context ctx) {
        context = ctx;
    }

    public CategoriesReader getCategories() {
        if (null != mCategories) {
            return mCategories;
        }

        // Unlike the other loaders, this catches any Exception and returns null, so a failed read
        // is retried on the next call.
        Fileset catconfig = null;
        try {
            // Fileset name index 4 is read with the shared fileset encoding, and the categories
            // come from its catconfig element.
            catconfig = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
                    new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(4)));
            catconfig.getProperty().setEncoding(
                    UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = catconfig.getConfigData("catconfig");

            mCategories = new CategoriesReader(config, context);
            // The reader is cached before the fileset cache is cleared, so later calls reuse it
            // without touching the fileset again.
            catconfig.clearCache();

            return mCategories;

        } catch (Exception e) {
            e.printStackTrace();
            Nimlog.e(this, "getCategories error with " + e);
            return null;
        }

    }

    /**
     * Returns null when initWeatherConfig fails; the list is cached only after a successful read.
     */
    public List<HashMap<String, String>> getWeatherItemList() {
        if (null != weatherItemList) {
            return weatherItemList;
        }

        initWeatherConfig();
        return weatherItemList;
    }

    /**
     * Swallows the wrapped fileset error and returns null, so callers get null for an empty id, a
     * missing entry or a failed read alike.
     */
    public Bitmap getBitmapByWeatherItem(String fileName) {
        Bitmap bitmap = null;
        try {
            bitmap = getWeatherIcon(fileName);
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
            nae.printStackTrace();
        }

        return bitmap;
    }

    /**
     * An empty id returns null without opening the fileset; other ids are looked up in the fileset
     * with name index 7, which also holds the weather config.
     */
    private Bitmap getWeatherIcon(String weatherId) throws NimAppException {
        if (weatherId.length() == 0)
            return null;
        byte[] weatherIcon;
        Bitmap bitmap;
        try {
            Fileset weather = UiEngine
                    .getInstance()
                    .getFilesetController()
                    .getFilesetHandler()
                    .getFileset(
                            new FilesetProperty(UiEngine.getInstance().getConfigEngine()
                                    .getFilesetName(7)));
            weatherIcon = weather.getFileData(weatherId);
            weather.clearCache();
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so a null
            // result does not always mean the entry was missing.
            bitmap = BitmapFactory.decodeByteArray(weatherIcon, 0, weatherIcon.length);
        } catch (FilesetException e) {
            // Every fileset failure here is rethrown as NimAppException with code 2, the same code
            // used by getRouteImage and getAudioData.
            throw new NimAppException(2, this, e);
        }
        return bitmap;
    }

    /**
     * Reads the raw bytes for key from fileset name index 3 on every call, with no caching.
     */
    byte[] getRouteImage(String key) throws NimAppException {
        byte[] image = null;
        try {
            Fileset turnImages = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(3)));
            image = turnImages.getFileData(key);
            turnImages.clearCache();
        } catch (FilesetException e) {
            throw new NimAppException(2, this, e);
        }
        return image;
    }

    /**
     * Reads the raw bytes for key from fileset name index 5 on every call; fileset errors become
     * NimAppException code 2.
     */
    byte[] getAudioData(String key) throws NimAppException {
        try {
            Fileset audios = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
                            .getFilesetName(5)));
            byte[] audioByte = audios.getFileData(key);
            audios.clearCache();

            return audioByte;
        } catch (FilesetException e) {
            throw new NimAppException(2, this, e);
        }
    }

    /**
     * Returns null when the map config read failed or fell back to the built-in zoom table.
     */
    public List<MapConfigReader.MapScale> getMapScale() {
        if (null != mapScaleList) {
            return mapScaleList;
        }

        initMapConfig();
        return mapScaleList;
    }

    /**
     * Built from the config.tps element of fileset name index 6; either exception type yields null
     * and leaves the cache empty for a retry.
     */
    public ArrayList<Location> getAirportList() {
        if (null != airportList) {
            return airportList;
        }

        try {
            Fileset airFileset = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(6)));
            airFileset.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = airFileset.getConfigData("config.tps");
            AirportFileset airport = new AirportFileset(config);
            airportList = airport.getAirportList();
            airFileset.clearCache();
            return airportList;
        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
            return null;
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
            return null;
        }
    }

    /**
     * Falls back to "," when the config cannot be read or the key is missing or empty; for
     * example, a stored "." is returned as is.
     */
    public String getDecimalSeparator() {
        String defaultSeperator = ",";
        if (localConfigMap == null) {
            initLocalConfig();
        }
        if (localConfigMap == null || localConfigMap.get("decimal-separator") == null
                || localConfigMap.get("decimal-separator").length() == 0)
            return defaultSeperator;
        else
            return localConfigMap.get("decimal-separator");
    }

    /**
     * Same lookup as getDecimalSeparator with key time-separator and fallback ":".
     */
    public String getTimeSeparator() {
        String defaultSeperator = ":";
        if (localConfigMap == null) {
            initLocalConfig();
        }
        if (localConfigMap == null || localConfigMap.get("time-separator") == null
                || localConfigMap.get("time-separator").length() == 0)
            return defaultSeperator;
        else
            return localConfigMap.get("time-separator");
    }

    /**
     * Splits a comma list into entries: "en-US,es-MX" finds the comma at index 5, adds "en-US",
     * keeps "es-MX", then finds no comma and adds it, giving two entries.
     */
    public List<String> getSupportLanguages() {
        if (null != supportLanguages) {
            return supportLanguages;
        }

        try {
            String supLang = "en-US,es-MX";
            if (supLang.length() != 0) {

                supportLanguages = new ArrayList<String>();
                int index;
                do {
                    index = supLang.indexOf(',');
                    if (index == -1) {
                        supportLanguages.add(supLang);
                    } else {
                        supportLanguages.add(supLang.substring(0, index));
                        supLang = supLang.substring(index + 1);
                    }
                } while (index != -1);
                return supportLanguages;
            } else {
                // This branch reads the language list from fileset name index 0 through
                // SupportLanguagesFileset.
                Fileset airFileset = UiEngine
                        .getInstance()
                        .getFilesetController()
                        .getFilesetHandler()
                        .getFileset(
                                new FilesetProperty(UiEngine.getInstance().getConfigEngine()
                                        .getFilesetName(0)));
                airFileset.getProperty().setEncoding(
                        UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
                ConfigElement config = airFileset.getConfigData("config.tps");
                SupportLanguagesFileset list = new SupportLanguagesFileset(config);
                supportLanguages = list.getList();
                airFileset.clearCache();
                return supportLanguages;
            }
        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
            return null;
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
            return null;
        }

    }

    /**
     * Calling initCountryConfig here also fills countryMap and countryCodeList as a side effect.
     */
    public String getDefaultCountryCode() {
        if (defaultCountryCode == null) {
            initCountryConfig();

            if (!"USA".equals(""))
                defaultCountryCode = "USA";

        }

        return defaultCountryCode;
    }

    /**
     * Reads the admin element of fileset name index 1; on success both mapScaleList and
     * zoom2LevelMap come from the same reader.
     */
    private void initMapConfig() {
        try {
            Fileset mapConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(1)));
            mapConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = mapConfig.getConfigData("admin");
            MapConfigReader map = new MapConfigReader(config);
            mapScaleList = map.getMapScaleList();
            zoom2LevelMap = map.getZoom2LevelMap();
            mapConfig.clearCache();
        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
        } catch (NimAppException nae) {
            // Only error code 1 installs the built-in zoom table (addr 1, postal 4, startup-map 3,
            // default 3, city 6, state 9); other codes leave the table null.
            if (nae.getErrorCode() == 1) {
                zoom2LevelMap = new HashMap<String, Integer>();
                zoom2LevelMap.put("addr", 1);
                zoom2LevelMap.put("city", 6);
                zoom2LevelMap.put("state", 9);
                zoom2LevelMap.put("postal", 4);
                zoom2LevelMap.put("startup-map", 3);
                zoom2LevelMap.put("default", 3);
            }
        }
    }

    public float getNavMsvh() {
        if (0 == msvh) {
            initNavConfig();
        }

        return msvh;
    }

    /**
     * Shares the admin element of fileset name index 1 with the other admin readers, but each init
     * method opens and parses it separately.
     */
    private void initNavConfig() {
        try {
            Fileset mapConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(1)));
            mapConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = mapConfig.getConfigData("admin");
            NavConfigReader nav = new NavConfigReader(config);
            msvh = nav.getMsvh();
            mapConfig.clearCache();
        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
        }
    }

    /**
     * A failure leaves localConfigMap null, so both separator getters try again and use their
     * defaults until a read succeeds.
     */
    private void initLocalConfig() {
        try {
            Fileset localConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(1)));
            localConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = localConfig.getConfigData("admin");
            LocalConfigReader local = new LocalConfigReader(config);
            localConfigMap = local.getLocalConfig();
            localConfig.clearCache();
        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
        }
    }

    /**
     * On failure all three country fields stay null, and each country getter calls this again.
     */
    private void initCountryConfig() {
        try {
            Fileset countryConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(1)));
            countryConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = countryConfig.getConfigData("admin");
            CountryConfigReader admin = new CountryConfigReader(config);
            countryMap = admin.getSupportCountryTable();
            countryCodeList = admin.getSupportCodeList();
            defaultCountryCode = admin.getDefaultCountryCode();
            countryConfig.clearCache();
        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
        }
    }

    /**
     * Fills mVoiceReader, which getVoiceConfig checks for null after calling this method.
     */
    private void initVoiceConfig() {
        try {
            Fileset voiceConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(1)));
            voiceConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = voiceConfig.getConfigData("admin");
            mVoiceReader = new VoiceConfigReader(config);
            voiceConfig.clearCache();
        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
        }
    }

    /**
     * Reads config.tps from fileset name index 7, the same fileset that getWeatherIcon reads icons
     * from.
     */
    private void initWeatherConfig() {
        try {
            Fileset weatherConfig = UiEngine.getInstance().getFilesetController()
                    .getFilesetHandler().getFileset(
                            new FilesetProperty(UiEngine.getInstance()
                                    .getConfigEngine().getFilesetName(7)));
            weatherConfig.getProperty().setEncoding(UiEngine
                    .getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = weatherConfig.getConfigData("config.tps");
            WeatherConfigReader weather = new WeatherConfigReader(config);
            weatherItemList = weather.getWeatherList();
            weatherConfig.clearCache();

        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
        }
    }

    /**
     * Adds to the caller's map and list without clearing them first, so repeated calls into the
     * same containers add the entries again; if either cache is null, the config is read again.
     */
    public void getSupportedCountries(Map<String, String> countryTable, List<String> codes) {
        if (countryMap == null || countryCodeList == null)
            initCountryConfig();
        if (countryMap != null)
            countryTable.putAll(countryMap);
        if (countryCodeList != null)
            codes.addAll(countryCodeList);
    }

    public Map<String, String> getSupportedCountries() {
        if (countryMap == null)
            initCountryConfig();

        return countryMap;
    }

    public List<String> getSupportedCountriesCodes() {
        if (countryCodeList == null)
            initCountryConfig();
        return countryCodeList;
    }

    /**
     * Delegates to PreferenceEngine and does not use the fileset mapping.
     */
    public Hashtable<String, String> getServletsMapping() {
        return PreferenceEngine.getInstance(context).getServletsMapping();
    }

    /**
     * Reads the admin fileset again on every call; the result is not cached.
     */
    public Hashtable<String, String> getServletsMappingFileset() {
        return initServletsMapping();
    }

    /**
     * Starts from an empty table, so any failure returns an empty table rather than null.
     */
    private Hashtable<String, String> initServletsMapping() {
        Hashtable<String, String> table = new Hashtable<String, String>();
        try {
            try {

                Fileset mappingConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                        .getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(1)));
                mappingConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
                ConfigElement mapping = mappingConfig.getConfigData("admin");
                ServletsMappingReader mappingReader = new ServletsMappingReader(mapping);
                table = mappingReader.getServletMappings();
                mappingConfig.clearCache();

            } catch (FilesetException fe) {
                Nimlog.e(this, fe.getMessage());
            } catch (NimAppException nae) {
                Nimlog.e(this, nae.getMessage());
            }
        } catch (Throwable t) {
            // any other failure is ignored; the current table is returned
        }

        return table;
    }

    /**
     * Any of the three table getters triggers parseFilesets when its own table is null, and that
     * one read fills all three tables.
     */
    public Hashtable<String, Vector<int[]>> getAddressFormats() {
        if (null == addressFormats) {
            parseFilesets();
        }

        return addressFormats;
    }

    public Hashtable<String, String[]> getPhoneNumberFormats() {
        if (null == phoneNumberFormatTable) {
            parseFilesets();
        }
        return phoneNumberFormatTable;
    }

    public Hashtable<String, String> getCountryPhoneNumbers() {
        if (null == countryCodeTable) {
            parseFilesets();
        }
        return countryCodeTable;
    }

    /**
     * Reads config.tps from fileset name index 8; errors are logged with the exception attached
     * and leave the tables null.
     */
    private void parseFilesets() {
        Fileset countryConfig;
        try {
            countryConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(8)));
            countryConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = countryConfig.getConfigData("config.tps");
            CountriesConfigReader countries = new CountriesConfigReader(config);

            addressFormats = countries.getFormatsTable();
            phoneNumberFormatTable = countries.getPhoneNumberFormatTable();
            countryCodeTable = countries.getCountryCodeTable();

            countryConfig.clearCache();
        } catch (FilesetException e) {
            Nimlog.e(this, e.getMessage(), e);
        } catch (NimAppException e) {
            Nimlog.e(this, e.getMessage(), e);
        }

    }

    /**
     * With a cached table the stored value for type is returned directly.
     */
    public int getZoomByLevel(String type) {
        if (zoom2LevelMap != null)
            return zoom2LevelMap.get(type);
        else {
            initMapConfig();
            // A failed read leaves no table until the next call reads again; the built-in
            // table's default level stands in meanwhile.
            return zoom2LevelMap != null ? zoom2LevelMap.get(type) : 3;
        }
    }

    /**
     * Returns null only when the voice reader cannot be built; otherwise the locale's entry is
     * cast from the voice style table.
     */
    VoiceConfigReader.VoiceConfig getVoiceConfig(String locale) {
        if (null == mVoiceReader) {
            initVoiceConfig();
        }
        if (null == mVoiceReader) {
            Nimlog.e(this, "Populate mVoiceReader failed");
            return null;
        }
        return (VoiceConfigReader.VoiceConfig) mVoiceReader.getVoiceStyleTable().get(locale);

    }

    /**
     * Tries the device element first and reads the admin element only when device yields no GPS
     * entries.
     */
    private void readGpsConfigMap() {
        try {
            Fileset gpsConfig = UiEngine.getInstance().getFilesetController()
                    .getFilesetHandler().getFileset(
                            new FilesetProperty(UiEngine.getInstance().getConfigEngine()
                                    .getFilesetName(1)));
            gpsConfig.getProperty().setEncoding( 
                    UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = gpsConfig.getConfigData("device");
            GpsConfigReader reader=new GpsConfigReader(config);
            gpsConfigMap = reader.getGpsConfigMap();
            System.out.println("reading "+gpsConfigMap.size()+"from device config");
            if (gpsConfigMap.isEmpty()){//failed to read from device config, fall back to admin
                config = gpsConfig.getConfigData("admin");
                reader=new GpsConfigReader(config);
                gpsConfigMap=reader.getGpsConfigMap();
            }
            // pdeConfigMap comes from whichever reader ran last: the device reader when it had
            // entries, otherwise the admin reader.
            pdeConfigMap = reader.getPdeConfigMap();
            gpsConfig.clearCache();
        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
        }
    }

    /**
     * Looks up a setting by a key built from featureName and roaming, attaches PDE details when
     * found, and otherwise builds defaults for the feature.
     */
    public GPSSettings getGpsConfig(String featureName, boolean roaming) {
        if (gpsConfigMap==null){
            readGpsConfigMap();
        }
        GPSSettings setting = null;
        if (gpsConfigMap!=null){
            
            String key = null;
            // localsearch maps to fastshot, tracknav and followmemap map to tracking, and anything
            // else maps to oneshot; roaming adds "-roaming", so tracknav with roaming true looks
            // up tracking-roaming.
            if (featureName == "localsearch") {
                if(roaming == false)
                    key = "fastshot";
                else
                    key = "fastshot-roaming";
            } else if (featureName == "tracknav" || featureName == "followmemap") {
                if (roaming == false)
                    key = "tracking";
                else
                    key = "tracking-roaming";
            } else {
                if (roaming == false)
                    key = "oneshot";
                else
                    key = "oneshot-roaming";
            }
            Nimlog.i(this, "getGpsConfig key is: " + key);
            setting = gpsConfigMap.get(key);
    
            // The pde entry must hold at least five strings, which become the five PDEInformation
            // constructor arguments in order.
            String[] info = pdeConfigMap != null ? pdeConfigMap.get("pde") : null;
            PDEInformation pdeInfo = info == null ? null : new PDEInformation(info[0], info[1], info[2], info[3],
                    info[4]);
            // PDE details are attached only to a setting found in the map, never to the defaults
            // built below.
            if (setting != null && pdeInfo != null)
                setting.pdeInformation = pdeInfo;
        }
            //set default value if failed to get value
            if (setting == null) {
                // All defaults use cycleTime 1000, minFixTime 1000 and timeoutDuration 60000; they
                // differ in providers and accuracy.
                setting=new GPSSettings();
                // localsearch defaults to gps plus network providers with accuracy 1000.
                if (featureName == "localsearch") {
                    setting.gpsProviderNames = new ArrayList<String>();
                    setting.gpsProviderNames.add("gps");
                    setting.gpsProviderNames.add("network");
                    setting.accuracy = 1000;
                    setting.cycleTime = 1000;
                    setting.minFixTime = 1000;
                    setting.timeoutDuration = 60000;
                } else if (featureName == "followmemap"
                        || featureName == "initialnav"
                        || featureName == "tracknav") {
                    setting.gpsProviderNames = new ArrayList<String>();
                    setting.gpsProviderNames.add("gps");
                    setting.accuracy = 64;
                    setting.cycleTime = 1000;
                    setting.minFixTime = 1000;
                    setting.timeoutDuration = 60000;
                } else {
                    // Any other feature gets an empty provider list and accuracy 5000.
                    setting.gpsProviderNames = new ArrayList<String>();
                    setting.accuracy = 5000;
                    setting.cycleTime = 1000;
                    setting.minFixTime = 1000;
                    setting.timeoutDuration = 60000;
                }

            }
            return setting;
    }

    /**
     * Returns a two-element array of latitude then longitude, or null when the main view config
     * cannot be read.
     */
    public float[] getOutOfBoxGPSFix() {
        if (null == mMainViewReader) {
            initMainViewConfig();
        }

        float[] gpsFix = null;
        if (null != mMainViewReader) {
            gpsFix = new float[] { mMainViewReader.getLatitude(), mMainViewReader.getLongitute() };
        }

        return gpsFix;
    }

    /**
     * Shares the cached MainViewReader with getOutOfBoxGPSFix and getProductTips, so one
     * successful read serves all three.
     */
    public String getOutOfBoxAddress() {
        if (null == mMainViewReader) {
            initMainViewConfig();
        }

        String address = null;
        if (null != mMainViewReader) {
            address = mMainViewReader.getOutOfBoxAddr();
        }

        return address;
    }

    public List<String> getProductTips() {
        if (null == mMainViewReader) {
            initMainViewConfig();
        }

        List<String> tips = null;
        if (null != mMainViewReader) {
            tips = mMainViewReader.getProductTips();
        }

        return tips;
    }

    /**
     * Reads the admin element of fileset name index 1 into mMainViewReader; on failure it stays
     * null and the three getters return null.
     */
    private void initMainViewConfig() {
        Fileset mainViewConfig;
        try {
            mainViewConfig = UiEngine.getInstance().getFilesetController()
                    .getFilesetHandler()
                    .getFileset(
                    		new FilesetProperty(UiEngine
                            .getInstance()
                            .getConfigEngine()
                            .getFilesetName(1)));
            mainViewConfig.getProperty().setEncoding( 
                    UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = mainViewConfig.getConfigData("admin");
            mMainViewReader = new MainViewReader(config);
            mainViewConfig.clearCache();
        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
        }
    }

    /**
     * Returns null when the language mapping reader cannot be built.
     */
    public HashMap<String, String> getLanguageMapping() {
        if (null == lmcReader) {
            initLanguageMapping();
        }

        HashMap<String, String> langMapping = null;
        if (null != lmcReader) {
            langMapping = lmcReader.getMapping();
        }

        return langMapping;
    }

    /**
     * Builds lmcReader from the admin element of fileset name index 1; a failure leaves it null
     * for a retry.
     */
    private void initLanguageMapping() {
        Fileset fileset;
        try {
            fileset = UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(
                            new FilesetProperty(UiEngine
                            		.getInstance()
                                    .getConfigEngine()
                                    .getFilesetName(1)));
            fileset.getProperty().setEncoding( 
                    UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
            ConfigElement config = fileset.getConfigData("admin");
            lmcReader = new LanguageMappingConfigReader(config);
            fileset.clearCache();
        } catch (FilesetException fe) {
            Nimlog.e(this, fe.getMessage());
        } catch (NimAppException nae) {
            Nimlog.e(this, nae.getMessage());
        }
    }
    
    /**	Clear country-related cache.  
     */
    public void clearLocalRelatedData() {
        // Resets caches that depend on the admin and weather configs so the next getters read them
        // again; the country tables from parseFilesets, the language list, the airport list,
        // pdeConfigMap and msvh are left as they are.
        countryMap = null;
        countryCodeList = null;
        defaultCountryCode = null;
        localConfigMap = null;
        mapScaleList = null;
        zoom2LevelMap = null;
        mVoiceReader = null;
        mCategories = null;
        weatherItemList = null;
        gpsConfigMap = null;
        mMainViewReader = null;
        lmcReader = null;
    }
}
