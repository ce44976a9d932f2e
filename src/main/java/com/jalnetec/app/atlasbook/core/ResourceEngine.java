/*
 * Lazily loads and caches category data, the airport list, map scales and other resources that it
 * fetches from the shared UiEngine's content engine. Category data is loaded on first demand by
 * most getters. fillCategoryTable indexes the root's direct subcategories by position and keeps
 * the last one as allCategory. Code lookups go through a string cache that falls back to a
 * depth-first search of the tree. clearLocalRelatedData drops the category fields so the next
 * getter reloads them. Only get1stLvCategoryTable and getAirportList take locks, and each uses its
 * own lock object.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnetec.app.atlasbook.fileset.CategoriesReader;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.atlasbook.fileset.MapConfigReader;
import com.jalnetec.app.atlasbook.fileset.VoiceConfigReader;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ResourceEngine {

	/**
	 * Public mutable counter used during static initialization to give the constants below
	 * consecutive values in declaration order, so inserting a constant shifts every later value;
	 * it holds 11 once the class is initialized.
	 */
	public static int INDEX = 0;
	public static final int INDEX_ALL_CATEGORIES = INDEX++;// 0
	public static final int INDEX_EAT_DRINK = INDEX++;// 1
	public static final int INDEX_GAS = INDEX++;// 2
	public static final int INDEX_ATM = INDEX++;// 3
	public static final int INDEX_MOVIE = INDEX++;// 4
	public static final int INDEX_HOTEL = INDEX++;// 5
	public static final int INDEX_EMERGENCY = INDEX++;// 6
	public static final int INDEX_TRAVLE = INDEX++;// 7
	public static final int INDEX_PARKING = INDEX++;// 8
	public static final int INDEX_VERIZON = INDEX++;// 9
	public static final int INDEX_MORE = INDEX++;// 10

	public static String CODE_EATDRINK;
	public static String CODE_GAS;
	public static String CODE_ATMS;
	public static String CODE_MOVIES;
	public static String CODE_EVENTS;
	public static String CODE_WEATHER;

	private Context mContent = null;
	/**
	 * Maps a category code to a category already found by getCategoryByCode or
	 * getEventCategoryByCode; it is recreated empty by each fillCategoryTable run that has a
	 * reader.
	 */
	private Hashtable<String, Category> mCache;
	/**
	 * Null until the first load and again after clearLocalRelatedData; most getters test this
	 * field to decide whether to load.
	 */
	private Hashtable<Integer, Category> m1stLevelCates;
	/**
	 * Last direct subcategory of the root; getCategoryByCode uses its nullness, not the table's,
	 * as its load trigger.
	 */
	private Category allCategory;
	private CategoriesReader categories;

	private float[] scales;

	ResourceEngine(Context context) {
		mContent = context;
	}

	/**
	 * Fetches the reader from the content engine, then rebuilds the tables; every lookup below
	 * depends on this having run.
	 */
	void initCategoryData() {
		categories = UiEngine.getInstance(mContent).getContentEngine()
				.getCategories();
		fillCategoryTable();
	}

	private void fillCategoryTable() {

		// With no reader, all fields keep their previous values.
		if (categories != null) {
			Hashtable<Integer, Category> table = new Hashtable<Integer, Category>();
			mCache = new Hashtable<String, Category>();
			Category allRoot = categories.getRootCategory();
			int amount = allRoot.getSubcategoryCount();
			for (int i = 0; i < amount; i++) {
				Category cate = allRoot.getSubcategory(i);
				// With 11 root subcategories, the one at position 10 becomes allCategory, while
				// getCategoryAll returns position 0.
				if (i == amount - 1) {
					allCategory = cate;
				}
				table.put(i, cate);
			}
			// The field is set only after the loop, so its non-null value is what the getters take
			// to mean "loaded".
			m1stLevelCates = table;
		}

	}

	/**
	 * Pre-order depth-first search that returns the first node whose code matches, or null when
	 * nothing matches or no reader is loaded.
	 */
	private Category searchCateByCode(Category root, String code) {
		Category cate = null;
		if (categories == null)
			return cate;

		if (root.getCode().equals(code)) {
			cate = root;
		} else {
			int amount = root.getSubcategoryCount();
			for (int i = 0; i < amount; i++) {
				// The search stops at the first subtree that contains the code, so with duplicate
				// codes an earlier sibling wins.
				cate = searchCateByCode(root.getSubcategory(i), code);
				if (cate != null) {
					break;
				}
			}
		}
		return cate;
	}

	/**
	 * Keys run from 0 to the subcategory count minus one; any other index yields null.
	 */
	public Category get1stLvCategoryByIndex(int index) {
		if (m1stLevelCates == null) {
			initCategoryData();
		}
		return m1stLevelCates.get(index);
	}

	/**
	 * Separate locks, so a slow category load does not block the airport list and the reverse.
	 */
	private Object cate_obj = new Object();
	private Object air_obj = new Object();

	public Hashtable<Integer, Category> get1stLvCategoryTable() {
		synchronized (cate_obj) {
			if (m1stLevelCates == null) {
				initCategoryData();
			}
			return m1stLevelCates;
		}
	}

	public Category getCategoryAll() {
		return get1stLvCategoryByIndex(0);
	}

	public CategoriesReader getCategories() {
		if (m1stLevelCates == null) {
			initCategoryData();
		}
		return categories;
	}

	public String getStringBy() {
		return null;
	}

	private ArrayList<Location> airportList;

	/**
	 * The list is cached once it is non-null; if the content engine returns null, the next call
	 * fetches it again.
	 */
	public ArrayList<Location> getAirportList() {
		synchronized (air_obj) {
			if (airportList == null) {
				airportList = UiEngine.getInstance(mContent)
						.getContentEngine().getAirportList();
			}
			return airportList;
		}
	}

	/**
	 * A null or empty code is logged and then gives null. Otherwise the cache is checked first and
	 * then the whole tree is searched; only hits are cached, so a missing code is searched again
	 * on every call.
	 */
	public Category getCategoryByCode(String code) {

		// If the root has no subcategories, allCategory stays null and every call reloads.
		if (allCategory == null) {
			initCategoryData();
		}
		Nimlog.i(this, "getCategoryByCode: " + code);
		Category c = null;
		if (code != null && !code.equals("")) {
			c = mCache.get(code);
		} else {
			return c;
		}

		if (c == null) {
			Category allRoot = categories.getRootCategory();
			c = searchCateByCode(allRoot, code);
			if (c != null) {
				mCache.put(code, c);
			}
		}
		return c;
	}

	public Bitmap getAllCategoryImage() {
		if (m1stLevelCates == null) {
			initCategoryData();
		}
		return m1stLevelCates.get(0).getIcon();
	}

	public Category getEventCategories() {

		if (categories == null) {
			initCategoryData();

		}
		return categories.getEventTypeCategory();
	}
	
	/**
	 * Query the first level of event categories
	 * @param fillInCodeBySubAll whether need to fill in the code by sub category
	 * @return the first level event categories, without the "All" category
	 */
	public Category[] get1stLvEventCategories( boolean fillInCodeBySubAll ){
		// Skips children whose code is exactly "All". For example, with children "All", "Music"
		// and "Sports", two categories are returned.
		Category eventRoot = getEventCategories();
		int amount = eventRoot.getSubcategoryCount();
		List< Category > firstLvCategories = new ArrayList< Category >();
		for (int i = 0; i < amount; i++) {
			Category cate = eventRoot.getSubcategory(i);
			if ( "All".equals(cate.getCode())) {
				continue;
			}	
			if( fillInCodeBySubAll ){
				// Mutates the shared category object, so the rewritten code stays visible to later
				// callers of the same reader.
				fillCateCodeWithSubCateAll(cate);
			}
			firstLvCategories.add( cate );
		}
		return firstLvCategories.toArray( new Category[]{} );
	}
	
	/**
	 * Copies the trimmed code of the first child whose trimmed caption is "All" onto cate; if no
	 * child matches, cate is returned unchanged.
	 */
	public Category fillCateCodeWithSubCateAll( Category cate ){
		
		int amount = cate.getSubcategoryCount();
		for (int i = 0; i < amount; i++) {
			Category c2 = cate.getSubcategory(i);
			if("All".equals(c2.getCaption().trim())){
				cate.setCode(c2.getCode().trim());
				break;
			}
		}
		return cate;
	}

	/**
	 * Searches each child of the event root in turn. Because mCache is shared with
	 * getCategoryByCode, a code cached by either method is returned by both, whichever tree it
	 * came from.
	 */
	public Category getEventCategoryByCode(String code) {

		if (categories == null) {
			initCategoryData();
		}

		Nimlog.i(this, "getEventCategoryByCode: " + code);
		Category c = null;
		if (code != null && !code.equals("")) {
			c = mCache.get(code);

			if (c == null) {
				for (int i = 0; i < categories.getEventTypeCategory()
						.getSubcategoryCount(); i++) {
					Category root = categories.getEventTypeCategory()
							.getSubcategory(i);
					c = root.getCategoryByCode(code);
					if (c != null) {
						mCache.put(code, c);
						break;
					}
				}

			}
		}
		return c;
	}

	public byte[] getRouteImage(String imgId)
			throws NimAppException {
		return UiEngine.getInstance(mContent).getContentEngine()
				.getRouteImage(imgId);
	}

	public byte[] getAudioData(String audioName) throws NimAppException {
		return UiEngine.getInstance(mContent).getContentEngine()
				.getAudioData(audioName);
	}

	/**
	 * The no-argument getInstance throws IllegalStateException unless the singleton already
	 * exists.
	 */
	public VoiceConfigReader.VoiceConfig getVoiceConfig() {
		String language = UiEngine.getInstance().getConfigEngine().getLocale();
		return UiEngine.getInstance(mContent).getContentEngine()
				.getVoiceConfig(language);
	}

	public String[] getProductTips() {
		List<String> list = UiEngine.getInstance(mContent).getContentEngine()
				.getProductTips();
		String[] result = new String[list.size()];
		return list.toArray(result);
	}
	
	/**
	 * String.split drops trailing empty strings, so "a;b;" yields two entries.
	 */
	public String[] getOutOfBoxAddress(){
		return UiEngine.getInstance( mContent ).getContentEngine().getOutOfBoxAddress().split( ";" );
	}
	
	public float[] getDefaultAddressGPS(){
		return UiEngine.getInstance( mContent).getContentEngine().getOutOfBoxGPSFix();
	}
	
	/**
	 * Values are taken in list order from each entry's mpp field; once filled, the array is not
	 * reset, even by clearLocalRelatedData.
	 */
	public float[] getMapScales(){
		if( scales == null ){
			List< MapConfigReader.MapScale > list = UiEngine.getInstance().getContentEngine().getMapScale();
			scales = new float[ list.size() ];
			for( int i = 0; i < list.size(); i++ ){
				scales[ i ] = list.get( i ).mpp;
			}
		}
		return scales;
	}
	
	public String[] getSupportLanguage(){
		List<String> languages = UiEngine.getInstance().getContentEngine().getSupportLanguages();
		return languages.toArray(new String[languages.size()]);
	}
	/**
	 * Clears the content and config engines first, then nulls the category fields; airportList and
	 * scales are kept.
	 */
	public void clearLocalRelatedData(){
		UiEngine.getInstance().getContentEngine().clearLocalRelatedData();
		UiEngine.getInstance().getConfigEngine().clearLocalRelatedData();
		
		m1stLevelCates = null;
		allCategory = null;
		categories = null;
	}
	
	public HashMap<String, String> getLanguageMapping(){
		HashMap<String, String> language_map = UiEngine.getInstance().getContentEngine().getLanguageMapping();
		return language_map;
	}
}
