/*
 * Lets the user pick a location from one of four sources, chosen by mPosition from the launching
 * intent: 1 recent searches, 2 favorites, 3 postal addresses from device contacts, 4 airports.
 * populateView sends each mode to a builder that sets a list adapter and a click listener, plus an
 * AutoCompleteAdapterFactory. The factory swaps in a filtered adapter as the user types into
 * mEditor and stores mOriginalIndexes, which every click handler uses to map rows back to the
 * source list. In normal mode a chosen item is written into LocWizardResultHelper and the activity
 * finishes with RESULT_OK. In find-address mode the list is saved to the CacheManager and handed
 * to UiEngine instead. Contact addresses are first geocoded through SearchCallBack and parseReply,
 * which may open AddressResultList.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.ResourceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.atlasbook.search.AddressResultList;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.app.atlasbook.search.FavoriteDetailActivity;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.LocationFilter;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.lang.annotation.Annotation;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Keeps mPosition, type, findAddressMode and countryCode from the launching intent for its whole
 * life. mOriginalIndexes is shared by every list mode, so it must be replaced or cleared whenever
 * a different adapter is installed, because the click handlers read it to find the source index.
 */
public class LocWizardChooseListActivity extends Activity {
	/**
	 * Options menu item ids, handled in onOptionsItemSelected.
	 */
	private static final int EXIT = 5;
	private static final int HOME = 2;
	private static final int MOSTRECENT = 3;
	private static final int SHOWALL = 4;

	/**
	 * Context menu ids, used only for the favorites list. They share values 0 and 1 with
	 * SORTBYRECENT and SORTBYNAME, but context items go to onContextItemSelected, so the two sets
	 * never meet.
	 */
	private static final int ITEM_ID_DELETE = 1;
	private static final int ITEM_ID_EDIT = 0;

	/**
	 * Keys of each row map in the place lists. populatePlaceList binds them to views, and the
	 * auto-complete filter searches by KEY_NAME and KEY_ADD.
	 */
	private static final String KEY_ADD = "key_add";
	private static final String KEY_ICON = "key_icon";
	private static final String KEY_NAME = "key_name";
	private static final String KEY_PHONE = "key_phone";

	private static final int SORTBYNAME = 1;
	private static final int SORTBYRECENT = 0;
	/**
	 * Request code for AddressResultList. When it returns RESULT_OK, onActivityResult finishes
	 * this activity with RESULT_OK as well.
	 */
	public static final int requsstContact = 1001;
	/**
	 * Read once when the class is initialized and used by filterAirports. A null value disables
	 * the country filter.
	 */
	private static String SelectedCountryCode = UiEngine.getInstance().getConfigEngine().getDefaultCountryCode();
	/**
	 * Counts live instances across the class: onCreate adds one and onDestroy removes one. The
	 * favorites context menu gets items only while the count is exactly 1.
	 */
	private static int theActivityShowTimes = 0;

	/**
	 * Orders by locale collation of the trimmed names rather than by raw char codes. For example,
	 * "apple" sorts before "Banana" here, while String.compareTo would put "Banana" first because
	 * 'B' is 66 and 'a' is 97.
	 */
	private static final Comparator<Place> sDisplayNameComparator = new Comparator<Place>() {
		private final Collator collator = Collator.getInstance();

		public int compare(Place place1, Place place2) {
			return collator.compare(place1.getName().trim(), place2.getName().trim());
		}
	};

	/**
	 * Full airport list from the resource engine; the filters and the airport search read from
	 * this list.
	 */
	private ArrayList<Location> mAirports;
	private SearchEditTextView mEditor;
	/**
	 * Source selector: 1 recent, 2 favorites, 3 contacts, 4 airports. It also indexes the
	 * loc_wizard_items string array and LocWizardDropDownBtn.mWhereIcons, so it must be a valid
	 * index into both.
	 */
	private int mPosition;
	private ListView mList;
	private ArrayList<Location> mRecentAirports;
	private LocWizardResultHelper mHelper;
	/**
	 * Passed to LocWizardResultHelper.getInstance and forwarded to AddressResultList.
	 */
	private byte type;
	private ArrayList<FavoritePlace> favoritePlaceDataList;
	private ArrayList<Place> recentList;
	/**
	 * List currently behind the place adapter; onContextItemSelected reads the tapped favorite
	 * from it.
	 */
	private ArrayList<? extends Place> mShownPlaces;
	/**
	 * Null while an unfiltered adapter is shown; otherwise it maps each filtered row position to
	 * its index in the source list.
	 */
	private Integer[] mOriginalIndexes;
	/**
	 * True while all airports of the selected country are shown, false while only recent ones are
	 * shown.
	 */
	private boolean SEEMORE = true;
	/**
	 * When true, a selection is passed to the cache and UiEngine instead of being returned as this
	 * activity's result.
	 */
	private boolean findAddressMode = false;
	/**
	 * Number that the call key dials. It is updated when an item is selected in a place list and
	 * cleared when nothing is selected.
	 */
	private String curNumber = "";
	private String countryCode;
	/**
	 * contactAddresses and contactTypes run parallel to the contact rows, appended in the same
	 * order. addressToPerson maps the address text to a contact id; if two contacts share an
	 * address text, the id stored last wins.
	 */
	private ArrayList<String> contactAddresses = new ArrayList<String>();
	private ArrayList<String> contactTypes = new ArrayList<String>();
	private String contact_name = "CONTACT_NAME";
	private String contact_postal = "CONTACT_POSTAL";
	/**
	 * Set when a contact row is clicked. -1 means no contact has been chosen. parseReply forwards
	 * both values.
	 */
	private int persionId = -1;
	private int addressType = -1;
	private HashMap<String, Integer> addressToPerson = new HashMap<String, Integer>();
	/**
	 * Handed to BaseCallback in the SearchCallBack constructor.
	 */
	private Handler handler = new Handler();
	private SearchCallBack callback = new SearchCallBack();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.loc_wizard_choose_list_activity);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing position key defaults to 1, the recent list, which is also the default
			// when there are no extras.
			mPosition = bundle.getInt("LOC_WIZARD_SELECTED_POSITION", 1);
			findAddressMode = bundle.getBoolean("SEARCH_ADDRESS_PLACE_MODE");
			type = bundle.getByte("LOC_WIZARD_TYPE");
			countryCode = bundle.getString("country_code");
		} else {
			mPosition = 1;
			findAddressMode = false;
			type = 0;
		}

		String name = getResources().getStringArray(R.array.loc_wizard_items)[mPosition];
		int icon = LocWizardDropDownBtn.mWhereIcons[mPosition];

		TextView textLabel = (TextView) findViewById(R.id.loc_wizard_list_name);
		ImageView imgLabel = (ImageView) findViewById(R.id.loc_wizard_list_img);
		textLabel.setText(name);
		imgLabel.setImageResource(icon);

		mEditor = (SearchEditTextView) findViewById(R.id.loc_wizard_list_text);
		mList = (ListView) findViewById(R.id.loc_wizard_list);
		// Shown in place of the list while the adapter has no rows.
		mList.setEmptyView(findViewById(R.id.loc_wizard_list_empty_text));

		Nimlog.i(this, "type is " + type);

		// Counted before populateView, so the favorites menu check sees this instance.
		theActivityShowTimes++;

		populateView();

	}

	/**
	 * Only airport mode shows the search button. Hiding it also removes its listener.
	 */
	private void setupSearchButton(boolean visible) {
		ImageButton btnSearch = (ImageButton) findViewById(R.id.air_port_search);
		if (btnSearch != null) {
			if (visible) {
				btnSearch.setVisibility(View.VISIBLE);
				btnSearch.setOnClickListener(new OnAirportSearch());
			} else {
				btnSearch.setVisibility(View.GONE);
				btnSearch.setOnClickListener(null);
			}
		}
	}

	/**
	 * After onCreate, the first onResume rebuilds the recent or favorites list a second time.
	 * Contacts and airports are built only from onCreate, or from the search button.
	 */
	protected void onResume() {
		super.onResume();
		// recent and favorite lists are reloaded each time the screen is shown
		if ((mPosition == 2) || (mPosition == 1)) {
			populateView();
		}
		if (mPosition == 4) {
			setupSearchButton(true);
		} else {
			setupSearchButton(false);
		}
	}

	private void populateView() {
		// Any other position leaves the list with no adapter, so only the empty view shows.
		switch (mPosition) {

		case 1:

			polulateRecentList();
			break;

		case 2:
			polulateFavoriteList();
			break;

		case 3:
			polulateContactsList();
			break;
		case 4:
			polulateAirportList();
			break;

		}

	}

	private void polulateContactsList() {
		// the legacy contacts API is used only while it is not marked deprecated
		boolean isOldVersion = true;
		try {
			// The class is looked up by name, so if it is absent the ClassNotFoundException path
			// picks the newer API instead of failing.
			Class<?> temp = Class.forName("android.provider.Contacts");
			Annotation[] ans = temp.getAnnotations();
			for (Annotation annotation : ans) {
				Class<? extends Annotation> anType = annotation.annotationType();

				String anTypeName = anType.getCanonicalName();
				// Any Deprecated annotation on the class switches the import to importContacts.
				if (anTypeName.equals("java.lang.Deprecated")) {
					isOldVersion = false;
				}

			}
		} catch (ClassNotFoundException e) {
			isOldVersion = false;
		}

		ArrayList<Hashtable<String, Object>> mAlphaArray;

		if (isOldVersion) {
			mAlphaArray = importLegacyContacts();
		} else {
			mAlphaArray = importContacts();
		}

		SimpleAdapter adapter = new SimpleAdapter(this, mAlphaArray, R.layout.contacts_postal_item, new String[] { contact_name, contact_postal }, new int[] { R.id.contact_text, R.id.contact_address });

		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int index;
				// After filtering, row positions no longer match the source. For example, if the
				// filter leaves source rows 3 and 7, tapping row 1 gives index 7, which then
				// indexes contactTypes and contactAddresses.
				if (mOriginalIndexes != null) {
					index = mOriginalIndexes[arg2];
				} else {
					index = arg2;
				}
				// Types are stored as strings, so they are parsed back to an int here.
				addressType = Integer.valueOf(contactTypes.get(index));
				persionId = addressToPerson.get(contactAddresses.get(index));
				handleContactSelected(contactAddresses, index);
			}
		});

		// The filter matches typed text against both the name label and the postal text.
		AutoCompleteAdapterFactory adapterFactory = new AutoCompleteAdapterFactory(this, mEditor, R.layout.contacts_postal_item, new String[] { contact_name, contact_postal }, new int[] { R.id.contact_text, R.id.contact_address }, mAlphaArray, new String[] { contact_name, contact_postal });

		adapterFactory.setOnAdapterCreatedListener(new AutoCompleteAdapterFactory.onAdapterCreatedListener() {
			public void onAdatperCreated(BaseAdapter adapter, Integer[] originalIndex) {
				mList.setAdapter(adapter);
				mOriginalIndexes = originalIndex;
			}
		});

	}

	/**
	 * Queries every contact, then queries that contact's postal rows separately. Each postal
	 * address becomes one row: a contact with two addresses yields two rows, and a contact with
	 * none yields no rows.
	 */
	private ArrayList<Hashtable<String, Object>> importContacts() {

		ContentResolver cr = getContentResolver();
		// All ContactsContract URIs, column names and MIME types are read by reflection through
		// getReflexiveContactInfo, by class and field name.
		Cursor cur = cr.query((Uri) getReflexiveContactInfo("android.provider.ContactsContract$Contacts", "CONTENT_URI"), null, null, null, null);
		ArrayList<Hashtable<String, Object>> mAlphaArray = new ArrayList<Hashtable<String, Object>>();

		try {
		// An empty contacts cursor skips the loop, giving an empty list that still reaches the
		// finally block.
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {

				String strId = cur.getString(cur.getColumnIndex((String) getReflexiveContactInfo("android.provider.ContactsContract$Contacts", "_ID")));
				String strName = cur.getString(cur.getColumnIndex((String) getReflexiveContactInfo("android.provider.ContactsContract$Contacts", "DISPLAY_NAME")));
				// Two placeholders, filled in order by the contact id and the postal MIME type.
				String addrWhere = getReflexiveContactInfo("android.provider.ContactsContract$Data", "CONTACT_ID") + " = ? AND " + getReflexiveContactInfo("android.provider.ContactsContract$Data", "MIMETYPE") + " = ?";
				String[] addrWhereParams = new String[] { strId, (String) getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal", "CONTENT_ITEM_TYPE") };
				Cursor addrCur = cr.query((Uri) getReflexiveContactInfo("android.provider.ContactsContract$Data", "CONTENT_URI"), null, addrWhere, addrWhereParams, null);
				// The inner try/finally closes each address cursor even if reading a row throws.
				try {

				while (addrCur.moveToNext()) {

					Hashtable<String, Object> table = new Hashtable<String, Object>();

					String strStreet = addrCur.getString(addrCur.getColumnIndex((String) getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal", "STREET")));
					String strCity = addrCur.getString(addrCur.getColumnIndex((String) getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal", "CITY")));
					String strState = addrCur.getString(addrCur.getColumnIndex((String) getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal", "REGION")));
					String strPostalCode = addrCur.getString(addrCur.getColumnIndex((String) getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal", "POSTCODE")));
					String strCountry = addrCur.getString(addrCur.getColumnIndex((String) getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal", "COUNTRY")));
					String strType = addrCur.getString(addrCur.getColumnIndex((String) getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal", "TYPE")));

					// The type selects the label string, and the id becomes the value stored in
					// addressToPerson.
					int intType = Integer.parseInt(strType);
					int intId = Integer.parseInt(strId);

					Location loc = new Location();
					// Street is set only when it is non-empty; the other fields are set as read,
					// even when null.
					if (strStreet != null && strStreet.length() > 0) {
						loc.setStreet(strStreet);
					}

					loc.setCity(strCity);
					loc.setState(strState);
					loc.setPostal(strPostalCode);
					loc.setCountry(strCountry);

					String strAddress = Utilities.formatLocation(loc);
					// The label is the contact name, a dash, and the string whose id
					// Utilities.getPostalTypeStringId returns for the type.
					table.put(contact_name, strName + " - " + getString(Utilities.getPostalTypeStringId(intType)));
					table.put(contact_postal, strAddress);
					mAlphaArray.add(table);

					// Appended in the same order as mAlphaArray, so a row index into the adapter
					// data is also the index into these lists.
					contactTypes.add(String.valueOf(strType));
					contactAddresses.add(strAddress);
					addressToPerson.put(strAddress, intId);
				}
				} finally {
					addrCur.close();
				}
			}
	
		}
		} finally {
			cur.close();
		}
		return mAlphaArray;
	}

	/**
	 * Returns the value of a public static field looked up by class and field name. Any failure,
	 * such as a missing class or field, yields null.
	 */
	private Object getReflexiveContactInfo(String classNameStr, String fieldNameString) {
		Object object = null;
		try {
			Class<?> test = Class.forName(classNameStr);
			object = test.getField(fieldNameString).get(null);
		} catch (Exception e) {
			// Do nothing.
		}
		return object;
	}

	private ArrayList<Hashtable<String, Object>> importLegacyContacts() {
		Cursor managedCursor = null;
		ArrayList<Hashtable<String, Object>> mAlphaArray = new ArrayList<Hashtable<String, Object>>();
		try {
			// Selects contact-method rows whose kind column equals 2, sorted by name ascending.
			managedCursor = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI, null, "kind=?", new String[] { "2" }, "name ASC");

			int count = managedCursor.getCount();
			if (managedCursor.moveToFirst()) {

				String[] strArr = new String[count];
				int i = 0;
				// moveToFirst followed by moveToNext until it returns false visits each row
				// exactly once.
				for (;;) {
					Hashtable<String, Object> table = new Hashtable<String, Object>();
					String strName = managedCursor.getString(managedCursor.getColumnIndex("name"));
					// A contact without a name is labelled with the IDS_NA string.
					if (strName == null)
						strName = getString(R.string.IDS_NA);
					String strAddress = managedCursor.getString(managedCursor.getColumnIndex("data"));
					int personId = managedCursor.getInt(managedCursor.getColumnIndex("person"));
					int type = managedCursor.getInt(managedCursor.getColumnIndex("type"));
					table.put(contact_name, strName + " - " + getString(Utilities.getPostalTypeStringId(type)));
					table.put(contact_postal, strAddress);
					mAlphaArray.add(table);

					String strData = strName + "-" + strAddress;

					contactTypes.add(String.valueOf(type));
					contactAddresses.add(strAddress);
					addressToPerson.put(strAddress, personId);
					strArr[i++] = strData;
					if (!managedCursor.moveToNext())
						break;
				}

			}
		} finally {
			if (managedCursor != null) {
				managedCursor.close();
			}
		}
		return mAlphaArray;
	}

	/**
	 * Builds a freeform location from the chosen address text. The country comes from the intent's
	 * country_code when it is non-empty, otherwise from the saved preference. The location is sent
	 * to UiEngine as command 8003 with callback, and the reply arrives in SearchCallBack.OnResult,
	 * which calls parseReply.
	 */
	protected void handleContactSelected(ArrayList<String> arrayListLocation, int selectItem) {
		Location location = new Location();
		location.setType(9);
		location.setFreeform(arrayListLocation.get(selectItem));
		if (countryCode != null && countryCode.length() > 0) {
			location.setCountry(countryCode);
		} else {
			location.setCountry(PreferenceEngine.getInstance(this).getPreferenceCountryCode());
		}
		UiEngine.getInstance(this).handleUiCmd(8003, new Object[] { location }, callback);
	}

	/**
	 * Geocoding callback. It updates the progress message inherited from BaseCallback, routes
	 * replies to parseReply, and shows or dismisses dialogs through this activity.
	 */
	class SearchCallBack extends BaseCallback {

		SearchCallBack() {
			super(LocWizardChooseListActivity.this, handler);
		}

		@Override
		protected void onStart(int requestType) {
			// The text is stored before the dialog is shown; an existing dialog gets the message
			// directly.
			mProgressText = context.getString(R.string.IDS_FINDING_ADDRESS) + context.getString(R.string.IDS_ELLIPSIS);
			if (mProgressDialog != null)
				mProgressDialog.setMessage(mProgressText);
			showSingleDialog(PROGRESS_DIALOG_ID);
		}

		protected void changeProgressMessage(int percentage) {
			if (mProgressDialog != null) {
				// Appends the percentage, so at 40 the message ends with the ellipsis string
				// followed by "40%".
				mProgressText = context.getString(R.string.IDS_FINDING_ADDRESS) + context.getString(R.string.IDS_ELLIPSIS) + percentage + "%";
				mProgressDialog.setMessage(mProgressText);
			}
		}

		@Override
		public void OnResult(int requestType, ISdkReply reply) {
			// Every reply is cast to KeyReply, whose key is used to read the result cache.
			parseReply((ISdkReply.KeyReply) reply);
		}

		@Override
		public void cancelRequest() {
			// Cancelling sends a GeocodeRequest with request type 3 through UiEngine command 8024.
			GeocodeRequest req = new GeocodeRequest();
			req.setRequestType(3);
			UiEngine.getInstance(LocWizardChooseListActivity.this).handleUiCmd(8024, new Object[] { req }, callback);
		}

		@Override
		public void showDemandDialog(int type) {
			LocWizardChooseListActivity.this.showDialog(type);
		}

		@Override
		public void dismissDemandDialog(int type) {
			LocWizardChooseListActivity.this.dismissDialog(type);
		}

	}

	/**
	 * Chooses one of three outcomes by the number of cached results: none shows an alert; one is
	 * used directly; more than one opens AddressResultList.
	 */
	private void parseReply(ISdkReply.KeyReply reply) {

		// A key of -999 is handled as no results, without reading the cache.
		if (reply.getKey() == -999) {
			UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
		} else {
			Hashtable<Integer, Object> dataSet = UiEngine.getInstance().getCacheManager().readCache(reply.getKey()).getResultData();
			int count = dataSet.size();
			if (count == 0) {

				UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
			} else if (count == 1) {

				if (!findAddressMode) {
					// The table holds exactly one entry here, so the first enumerated element is
					// the result.
					Location location = (Location) dataSet.elements().nextElement();
					String formattedResult = Utilities.parseAddressFromLocation(location);
					Place place = new Place();
					place.setLocation(location);
					mHelper = LocWizardResultHelper.getInstance(this, type);
					mHelper.storeSelectedPos(mPosition).storeLocation(location.getLatitude(), location.getLongitude()).storeLayout(LocWizardDropDownBtn.mWhereIcons[mPosition], formattedResult).storePlace(place);

					setResult(RESULT_OK);
					finish();
				} else {
					// Highlights entry 0. The contact id and address type are added to the command
					// only when a contact was chosen.
					UiEngine.getInstance().getCacheManager().readCache(reply.getKey()).setCurrentHighLight(0);
					if (persionId == -1) {
						UiEngine.getInstance(this).handleUiCmd(8009, new Object[] { 5, reply.getKey() }, null);
					} else {
						UiEngine.getInstance(this).handleUiCmd(8009, new Object[] { 5, reply.getKey(), persionId, addressType }, null);
					}
				}
			} else {
				// For several results, LOC_WIZARD_TYPE is first set to 5. In normal mode it is
				// then replaced by type, because putExtra overwrites the same key, so only
				// find-address mode keeps 5.
				Intent intent = new Intent(this, AddressResultList.class);
				intent.putExtra("KEY_OF_CACHE", reply.getKey());
				intent.putExtra("LOC_WIZARD_TYPE", 5);
				if (findAddressMode) {
					intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
				} else {
					intent.putExtra("LOC_WIZARD_TYPE", type);
					intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", false);
				}
				// The chosen contact id and address type travel under these keys whatever the
				// mode.
				intent.putExtra("contact_phone_number", persionId);
				intent.putExtra("contact_address_type", addressType);
				intent.putExtra("location_from_contact", true);
				startActivityForResult(intent, requsstContact);

			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Maps dialog ids: error, progress and timeout come from callback, 3927450 is the exit
		// confirmation, and any other id gives null.
		return (id == BaseCallback.ERROR_DIALOG_ID) ? callback.getErrorDialog() : ((id == BaseCallback.PROGRESS_DIALOG_ID) ? callback.getProgressDialog() : ((id == BaseCallback.TIMEOUT_DIALOG_ID) ? callback.getTimeOutDialog() : (id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null)));		
	}

	/**
	 * SEEMORE starts true, so the first build shows every airport that passes the country filter.
	 */
	private void polulateAirportList() {
		mEditor.setHintRes(R.string.IDS_CODE_OR_NAME_OR_CITY);

		LinearLayout spinnerParent = (LinearLayout) findViewById(R.id.loc_wizard_list_spinner_parent);

		mAirports = UiEngine.getInstance(this).getResourceEngine().getAirportList();
		mRecentAirports = getRecentAirportList();

		if (SEEMORE) {
			showAllAirPorts();
		} else {
			showPartOfAirPort();
		}

	}

	/**
	 * Keeps only recent places whose location type is 3. Duplicates, as the HashMap judges
	 * Location keys, are dropped; the first occurrence stays, and order is kept.
	 */
	private ArrayList<Location> getRecentAirportList() {
		recentList = UiEngine.getInstance(this).getDBEngine().getRecentSearchMgr().fetchAllByOrder("clientModTime", false);
		HashMap<Location, Boolean> placeIDMap = new HashMap<Location, Boolean>();
		ArrayList<Location> result = new ArrayList<Location>();
		for (Place place : recentList) {
			if (place.getLocation().getType() == 3) {
				if (!placeIDMap.containsKey(place.getLocation())) {
					result.add(place.getLocation());
					placeIDMap.put(place.getLocation(), Boolean.TRUE);
				}
			}
		}
		return result;
	}

	private void showPartOfAirPort() {
		SEEMORE = false;
		ArrayList<Location> filteredList = filterAirports(mRecentAirports);
		fillAirportList(-1, filteredList);
	}

	/**
	 * Keeps every location when SelectedCountryCode is null; otherwise it keeps only locations
	 * whose country equals it exactly, including case.
	 */
	private ArrayList<Location> filterAirports(ArrayList<Location> locList) {
		ArrayList<Location> result = new ArrayList<Location>();
		for (Location l : locList) {
			if (SelectedCountryCode == null) {
				result.add(l);
			} else {
				if (l.getCountry().equals(SelectedCountryCode)) {
					result.add(l);
				}
			}
		}
		return result;
	}

	protected void showAllAirPorts() {
		SEEMORE = true;
		ArrayList<Location> filteredList = filterAirports(mAirports);
		// Cleared because the new adapter is unfiltered; a stale mapping would send taps to the
		// wrong airport.
		mOriginalIndexes = null;
		fillAirportList(-1, filteredList);
	}

	/**
	 * A length of -1 means the whole list, and a larger length is clamped. For example, length 10
	 * with 4 airports gives 4 rows.
	 */
	private void fillAirportList(int length, final List<Location> airports) {

		if (length == -1) {
			length = airports.size();
		}

		if (length > airports.size()) {
			length = airports.size();
		}

		String[] strs = new String[length];
		for (int i = 0; i < length; i++) {

			Location l = airports.get(i);

			String code = l.getAirport();
			String name = l.getAreaName();
			String city = l.getCity();

			// Each row reads "code - name , city".
			strs[i] = code + " - " + name + " , " + city;
		}

		// The listener captures this airports list, so index refers to the list that was rendered,
		// not to mAirports.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int index;
				if (mOriginalIndexes != null) {
					index = mOriginalIndexes[arg2];
				} else {
					index = arg2;
				}
				handleLocationSelected(airports, index);
			}
		});

		mList.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, strs));

		// This factory filters the plain row strings.
		AutoCompleteAdapterFactory adapterFactory = new AutoCompleteAdapterFactory(this, mEditor, R.layout.simple_list_item, strs);

		adapterFactory.setOnAdapterCreatedListener(new AutoCompleteAdapterFactory.onAdapterCreatedListener() {
			public void onAdatperCreated(BaseAdapter adapter, Integer[] originalIndex) {
				mList.setAdapter(adapter);
				mOriginalIndexes = originalIndex;
			}
		});

	}

	/**
	 * In normal mode it returns the airport as a Place with category code XLB and the airports
	 * label, then finishes. In find-address mode it caches the whole list under keys 0 to n-1,
	 * highlights the chosen index, and issues command 8009 with 4 and the cache key.
	 */
	protected void handleLocationSelected(List<Location> arrayListLocation, int selectItem) {
		if (!findAddressMode) {
			Location location = (Location) arrayListLocation.get(selectItem);
			String formattedResult = Utilities.parseAddressFromLocation(location);
			Place p = new Place();
			p.addCategory(new Category("XLB", getString(R.string.IDS_AIRPORTS)));
			p.setLocation(location);

			mHelper = LocWizardResultHelper.getInstance(this, type);
			mHelper.storeSelectedPos(mPosition).storeLocation(location.getLatitude(), location.getLongitude()).storeLayout(LocWizardDropDownBtn.mWhereIcons[mPosition], formattedResult).storePlace(p);

			setResult(RESULT_OK);
			finish();
		} else {
			Hashtable<Integer, Object> hashTable = new Hashtable<Integer, Object>();
			// Keys follow list positions, so setCurrentHighLight(selectItem) points at the tapped
			// item.
			for (int i = 0; i < arrayListLocation.size(); i++) {
				hashTable.put(i, arrayListLocation.get(i));
			}
			CacheManager cachMgr = UiEngine.getInstance().getCacheManager();
			int key = cachMgr.saveCache((byte) 8, hashTable, (short) 1);
			cachMgr.readCache(key).setCurrentHighLight(selectItem);
			UiEngine.getInstance(this).handleUiCmd(8009, new Object[] { 4, key }, null);
		}
	}

	private void polulateFavoriteList() {
		favoritePlaceDataList = UiEngine.getInstance(this).getDBEngine().getFavoritePlaceManager().fetchAllByOrder("clientModTime", false);
		populatePlaceList(favoritePlaceDataList, true);
	}

	private void polulateRecentList() {
		recentList = UiEngine.getInstance(this).getDBEngine().getRecentSearchMgr().fetchAllByOrder("clientModTime", false);
		populatePlaceList(recentList, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from AddressResultList finishes this screen; other results leave it
		// open.
		if (requestCode == requsstContact && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns places into row maps for the result-item layout and records dataList as mShownPlaces.
	 * Click, selection and context handlers all index into dataList, through mOriginalIndexes when
	 * a filter is active.
	 */
	private void populatePlaceList(final ArrayList<? extends Place> dataList, boolean isFavoriteList) {
		ArrayList<Hashtable<String, Object>> dataSet = new ArrayList<Hashtable<String, Object>>();
		String address;
		String name;
		int phoneIcon;
		ResourceEngine re = UiEngine.getInstance(this).getResourceEngine();
		mShownPlaces = dataList;

		for (Place p : dataList) {
			name = p.getName();
			// A blank name falls back to the area name, or to "" when that is null. The value is
			// written back into the Place, so a later sort by name sees it and never gets a null
			// name.
			if (name == null || name.trim().length() == 0) {
				name = p.getLocation().getAreaName();
				if (name != null) {
					p.setName(name);
				} else {
					name = "";
					p.setName("");
				}
			}
			address = Utilities.parseAddressFromLocation(p.getLocation());
			// Favorites carry a single phone string, while other places carry a phone list; a call
			// icon shows only when a number exists.
			if (isFavoriteList) {
				FavoritePlace favoritePlace = (FavoritePlace) p;
				String phoneNumber = favoritePlace.getPhoneNumber();
				if (phoneNumber != null && phoneNumber.length() > 0) {
					phoneIcon = R.drawable.call;
				} else {
					phoneIcon = R.drawable.blank;
				}
			} else {
				if (p.getPhoneNumberCount() > 0) {
					phoneIcon = R.drawable.call;
				} else {
					phoneIcon = R.drawable.blank;
				}
			}

			Hashtable<String, Object> row = new Hashtable<String, Object>();
			// The icon comes from the first category's code. A code the resource engine doesn't
			// know, or a place with no category, uses the all-category image.
			if (p.getCategoriesCount() > 0) {
				String code = p.getCategory(0).getCode();
				com.jalnetec.app.atlasbook.fileset.Category cate = re.getCategoryByCode(code);
				if (cate == null)
					row.put(KEY_ICON, re.getAllCategoryImage());
				else
					row.put(KEY_ICON, cate.getIcon());
			} else {
				row.put(KEY_ICON, re.getAllCategoryImage());
			}
			row.put(KEY_NAME, name);
			row.put(KEY_ADD, address);
			row.put(KEY_PHONE, phoneIcon);
			dataSet.add(row);

		}
		SimpleAdapter myDataAdapter = new SimpleAdapter(this, dataSet, R.layout.search_result_item_no_info, new String[] { KEY_ICON, KEY_NAME, KEY_ADD, KEY_PHONE }, new int[] { R.id.search_res_item_icon, R.id.search_res_item_text, R.id.search_res_item_add_text, R.id.search_res_phone });

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int index;
				if (mOriginalIndexes != null) {
					index = mOriginalIndexes[arg2];
				} else {
					index = arg2;
				}
				handlePlaceSelected(dataList, index);
			}
		});

		mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keypad or trackball selection sets curNumber from the same source index a click
				// would use, so the call key dials the highlighted entry.
				Place place = dataList.get(mOriginalIndexes != null ? mOriginalIndexes[position] : position);
				if (place != null) {
					if (place instanceof FavoritePlace) {
						curNumber = ((FavoritePlace) place).getPhoneNumber();
					} else {
						if (place.getPhoneNumberCount() > 0) {
							curNumber = place.getPhoneNumber(0).toString();
						} else {
							curNumber = "";
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				curNumber = "";
			}
		});
		CustomViewBinder binder = new CustomViewBinder();
		myDataAdapter.setViewBinder(binder);
		mList.setAdapter(myDataAdapter);

		AutoCompleteAdapterFactory adapterFactory = new AutoCompleteAdapterFactory(this, mEditor, R.layout.search_result_item_no_info, new String[] { KEY_ICON, KEY_NAME, KEY_ADD, KEY_PHONE }, new int[] { R.id.search_res_item_icon, R.id.search_res_item_text, R.id.search_res_item_add_text, R.id.search_res_phone }, dataSet, new String[] { KEY_NAME, KEY_ADD });
		adapterFactory.setOnAdapterCreatedListener(new AutoCompleteAdapterFactory.onAdapterCreatedListener() {
			public void onAdatperCreated(BaseAdapter adapter, Integer[] originalIndex) {
				mList.setAdapter(adapter);
				mOriginalIndexes = originalIndex;
			}
		});
		
		// Edit and delete are offered only for favorites, and only while one instance of this
		// activity is alive.
		if (isFavoriteList) {
			mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo arg2) {
					if (theActivityShowTimes == 1) {
						menu.add(Menu.NONE, ITEM_ID_EDIT, 0, R.string.IDS_EDIT);
						menu.add(Menu.NONE, ITEM_ID_DELETE, 1, R.string.IDS_DELETE);
					}
				}
			});
		}
		
		// When the editor already holds text, for example after onResume rebuilds the list, the
		// factory is refreshed so the filtered view matches that text.
		if (mEditor != null && mEditor.getText().toString().length() > 0) {
			adapterFactory.refresh();
		}	
	}

	/**
	 * Edit stores the favorite in LocWizardResultHelper as type 1 at position 1, then opens
	 * FavoriteDetailActivity. Delete removes the favorite by store id and rebuilds the list.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Uses the same filtered-to-source mapping as clicks; the cast holds because the menu
		// exists only for favorites.
		int index = (mOriginalIndexes != null) ? mOriginalIndexes[info.position] : info.position;
		FavoritePlace place = (FavoritePlace) mShownPlaces.get(index);
		switch (id) {
		case ITEM_ID_EDIT:
			LocWizardResultHelper helper = LocWizardResultHelper.getInstance(this, (byte) 1);
			helper.storeSelectedPos(1).storeLayout(R.drawable.nearme_icon, Utilities.parseFormattedAddress(place)).storeLocation(place.getLocation().getLatitude(), place.getLocation().getLongitude()).storePlace(place);
			Intent intent = new Intent(this, FavoriteDetailActivity.class);
			intent.putExtra("favorite_place_edit", true);
			intent.putExtra("favorite_place_store_id", place.getStoreID());
			intent.putExtra("favorite_place_phonenumber", place.getPhoneNumber());
			startActivity(intent);
			break;
		case ITEM_ID_DELETE:
			int currentItemID = place.getStoreID();
			UiEngine.getInstance(this).getDBEngine().getFavoritePlaceManager().delete(currentItemID);
			populateView();
			break;
		default:
			Nimlog.e(this, "onContextItemSelected(MenuItem item):Undefined switch case.");
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * In normal mode a favorite whose formatted address is empty falls back to its name for the
	 * layout text. In find-address mode the list is cached with type 9, and favorites send command
	 * 8009 with 9 while recent places send it with 10.
	 */
	protected void handlePlaceSelected(ArrayList<? extends Place> dataList, int selectItem) {
		if (!findAddressMode) {
			Place place = dataList.get(selectItem);
			String formattedResult = Utilities.parseFormattedAddressWithPlacename(place);
			if (mPosition == 2 && formattedResult != null) {
				if (formattedResult.length() == 0) {
					if (place instanceof FavoritePlace) {
						FavoritePlace favoritePlace = (FavoritePlace) place;
						formattedResult = favoritePlace.getName();
					}
				}
			}
			mHelper = LocWizardResultHelper.getInstance(this, type);
			mHelper.storeSelectedPos(mPosition).storeLocation(place.getLocation().getLatitude(), place.getLocation().getLongitude()).storeLayout(LocWizardDropDownBtn.mWhereIcons[mPosition], formattedResult).storePlace(place);

			setResult(RESULT_OK);
			finish();
		} else {
			Hashtable<Integer, Object> hashTable = new Hashtable<Integer, Object>();
			for (int i = 0; i < dataList.size(); i++) {
				hashTable.put(i, dataList.get(i));
			}
			CacheManager cachMgr = UiEngine.getInstance().getCacheManager();
			int key = cachMgr.saveCache((byte) 9, hashTable, (short) 1);
			cachMgr.readCache(key).setCurrentHighLight(selectItem);
			if (mPosition == 2) {
				UiEngine.getInstance(this).handleUiCmd(8009, new Object[] { 9, key }, null);
			} else if (mPosition == 1) {
				UiEngine.getInstance(this).handleUiCmd(8009, new Object[] { 10, key }, null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the increment in onCreate.
		theActivityShowTimes--;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Recent and favorites get sort items, plus home and exit; contacts and airports get only
		// home and exit.
		switch (mPosition) {
		case 2:
			menu.add(Menu.NONE, SORTBYRECENT, Menu.NONE, R.string.IDS_SORT_BY_RECENT).setIcon(R.drawable.menu_sort_recent);
			menu.add(Menu.NONE, SORTBYNAME, Menu.NONE, R.string.IDS_SORT_BY_NAME).setIcon(R.drawable.menu_sort_name);
			menu.add(Menu.NONE, HOME, Menu.NONE, R.string.IDS_HOME).setIcon(R.drawable.menu_home);
			menu.add(Menu.NONE, EXIT, Menu.NONE, R.string.IDS_EXIT).setIcon(R.drawable.menu_exit);
			break;

		case 1:
			menu.add(Menu.NONE, SORTBYRECENT, Menu.NONE, R.string.IDS_SORT_BY_RECENT).setIcon(R.drawable.menu_sort_recent);
			menu.add(Menu.NONE, SORTBYNAME, Menu.NONE, R.string.IDS_SORT_BY_NAME).setIcon(R.drawable.menu_sort_name);
			menu.add(Menu.NONE, HOME, Menu.NONE, R.string.IDS_HOME).setIcon(R.drawable.menu_home);
			menu.add(Menu.NONE, EXIT, Menu.NONE, R.string.IDS_EXIT).setIcon(R.drawable.menu_exit);
			break;

		case 3:
			menu.add(Menu.NONE, HOME, Menu.NONE, R.string.IDS_HOME).setIcon(R.drawable.menu_home);
			menu.add(Menu.NONE, EXIT, Menu.NONE, R.string.IDS_EXIT).setIcon(R.drawable.menu_exit);
			break;

		case 4:
			menu.add(Menu.NONE, HOME, Menu.NONE, R.string.IDS_HOME).setIcon(R.drawable.menu_home);

			menu.add(Menu.NONE, EXIT, Menu.NONE, R.string.IDS_EXIT).setIcon(R.drawable.menu_exit);
			break;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case SORTBYNAME:
			switch (mPosition) {
			case 1:
				// Sorts a copy, so recentList keeps its fetched order for sort by recent.
				ArrayList<Place> sortRecentList = new ArrayList<Place>(recentList);
				Collections.sort(sortRecentList, sDisplayNameComparator);
				populatePlaceList(sortRecentList, false);

				break;

			case 2:
				ArrayList<Place> sortRecentListFav = new ArrayList<Place>(favoritePlaceDataList);
				Collections.sort(sortRecentListFav, sDisplayNameComparator);
				populatePlaceList(sortRecentListFav, true);
				break;
			}
			return true;

		case HOME:
			MenuHelper.homeMenuPressed(this);
			return true;

		case EXIT:
			showDialog(3927450);
			return true;
		case SHOWALL:
			showAllAirPorts();

			return true;
		case MOSTRECENT:
			showPartOfAirPort();
			return true;

		case SORTBYRECENT:

			switch (mPosition) {
			case 1:
				// Sort by recent rebuilds from the stored lists in the order they were fetched.
				populatePlaceList(recentList, false);

				break;

			case 2:
				populatePlaceList(favoritePlaceDataList, true);
				break;
			}

			return true;

		}
		// Unknown ids are logged, and false reports them as not handled.
		Nimlog.e("LocWizardChooseListActivity", "Invalid menu item id:" + item.getItemId());
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key dials the current number only when one is set; otherwise the key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_CALL && curNumber != null && curNumber.length() > 0) {

			Utilities.makeCall(this, curNumber);
			return false;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Searches the full mAirports list, not the country-filtered one, and shows every airport
	 * whose country, code, area name or address contains the typed text, ignoring case and
	 * surrounding spaces.
	 */
	private class OnAirportSearch implements android.view.View.OnClickListener {
		public void onClick(View v) {
			// Cleared because fillAirportList installs an unfiltered adapter whose rows match
			// subsequence directly.
			mOriginalIndexes = null;
			final String condition = mEditor.getText().toString();
			LocationFilter criteria = new LocationFilter(mAirports);
			List<Location> subsequence = criteria.query(new LocationFilter.MatchRule() {
				public boolean isMatched(Location l) {
					// An empty condition matches every airport, since any string contains "".
					boolean countryFlag = l.getCountry().trim().toUpperCase().contains(condition.trim().toUpperCase());
					boolean airPortCodeFlag = l.getAirport().trim().toUpperCase().contains(condition.trim().toUpperCase());
					boolean airPortNameFlag = l.getAreaName().trim().toUpperCase().contains(condition.trim().toUpperCase());
					boolean addressFlag = l.getAddress().trim().toUpperCase().contains(condition.trim().toUpperCase());
					
					// The non-short-circuit OR evaluates all four checks. For example, "lon"
					// matches an airport whose area name contains "LON" even when its code does
					// not.
					return countryFlag | airPortCodeFlag | airPortNameFlag | addressFlag;
				}
			});
			fillAirportList(-1, subsequence);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
	}

	/**
	 * Updates locale info before every resource lookup, so strings follow the current language
	 * setting.
	 */
	@Override
	public Resources getResources() {
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}

}
