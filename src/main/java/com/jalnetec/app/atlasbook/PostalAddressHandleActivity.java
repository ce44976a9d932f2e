/*
 * Shows a four-row action list (navigate, map, find, share) for a location carried in the
 * launching intent's data URI. On a tap it builds an app2app command string from that location and
 * broadcasts it within this package, then closes. onCreate classifies the URI by scheme as a
 * custom app2app URI, a geo URI, or otherwise a content URI. onListItemClick extracts the address
 * or coordinates by that classification and picks the command from the tapped row position, which
 * it matches against the KEY_ constants that the adapter also uses to lay out rows.
 */
package com.jalnetec.app.atlasbook;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;

public class PostalAddressHandleActivity extends ListActivity{
	
	private static final String DATA1 = "data1";
	/**
	 * Set once in onCreate, and at most one of the two flags is true; when both are false, the
	 * data is treated as a content URI and queried.
	 */
	private boolean startByCalendar;
	private boolean startByUri;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The intent must carry data with a scheme, which is matched by prefix.
        if ((getIntent().getData()).getScheme().startsWith("nim_atlasbooknavigator_app2app")) {
			startByUri = true;
		} else if (getIntent().getData().getScheme().startsWith("geo")) {
			startByCalendar = true;
		}
		
		setListAdapter(new CommandAdapter(this));
		getListView().setCacheColorHint(0x0);
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		String addressString = "";
		String lat = "";
		String lon = "";
		if (startByUri) {
			String uri = getIntent().getData().toString();
			// Drops the scheme and the one character after it, so
			// "nim_atlasbooknavigator_app2app:1 Main St" yields "1 Main St".
			addressString = uri.substring("nim_atlasbooknavigator_app2app".length() + 1);
		} else if (startByCalendar) {
			String uri = getIntent().getData().toString();
			// A q= query takes precedence, and everything after it becomes the free-form address:
			// "geo:0,0?q=1 Main St" yields "1 Main St" and no coordinates.
			if (uri.indexOf("q=") != -1) {
				String leftIn = uri.substring(uri.indexOf("q=") + 2);
				addressString = leftIn;
			} else if (uri.indexOf("?") != -1 && uri.indexOf(",") != -1) {
				// substring(4) skips "geo:", so "geo:37.4,-122.1?z=10" gives lat "37.4" and lon
				// "-122.1"; this relies on the "?" coming after the comma.
				lat = uri.substring(4, uri.indexOf(","));
				lon = uri.substring(uri.indexOf(",") + 1, uri.indexOf("?"));
			} else if (uri.indexOf(",") != -1) {
				// "geo:37.4,-122.1" gives lat "37.4" and lon "-122.1"; a geo URI without a comma
				// leaves both empty.
				lat = uri.substring(4, uri.indexOf(","));
				lon = uri.substring(uri.indexOf(",") + 1);
			}
			Nimlog.i(this, "address: " + addressString);
			Nimlog.i(this, "lat: " + lat);
			Nimlog.i(this, "lon: " + lon);
		} else {
			// May return null, which the check below rejects.
			addressString = getRelatedAddress();
		}
		// Proceeds only if the address is non-empty, or if both coordinates are non-empty.
		if (addressString != null && lat != null && lon != null && (!addressString.equals("") || (!lat.equals("") && !lon.equals("")))) {
			String context = null;
			// The command is a query string with parameters separated by "&", so an "&" inside the
			// address would otherwise split off a spurious parameter.
			addressString = addressString.replace("&", "[@]");
			lat = lat.replace("&", "[@]");
			lon = lon.replace("&", "[@]");
			// Rows 0 to 3 choose commands N, M, L or S, and only navigate is sent with
			// immediate=T; any other position leaves context null, but the adapter only ever
			// yields those four rows.
			switch (position) {
				case KEY_GO:
					context = "atlasbooknavigator:app2app?version=1.0&credential=1234567890123456789012345678901234567890&commands=N&immediate=T";
					break;
				case KEY_MAP:
					context = "atlasbooknavigator:app2app?version=1.0&credential=1234567890123456789012345678901234567890&commands=M&immediate=F";
					break;
				case KEY_FIND:
					context = "atlasbooknavigator:app2app?version=1.0&credential=1234567890123456789012345678901234567890&commands=L&immediate=F";
					break;
				case KEY_SHARE:
					context = "atlasbooknavigator:app2app?version=1.0&credential=1234567890123456789012345678901234567890&commands=S&immediate=F";
					break;

			}
			// When both are present, the address wins and the coordinates are not sent.
			if (!addressString.equals("")) {
				context = context + "&locfreeform1=" +addressString;
			}else if(!lat.equals("") && !lon.equals("")){
				context = context + "&lat=" + lat + "&lon=" + lon;			
			}
			sendApp2AppIntent(context);
		} else {
			Nimlog.e(this, "no address found");
		}
		// Runs on every path, including when no address is found, so the activity never stays open
		// after a tap.
		finish();
	}
	
	/**
	 * Fixed four-row adapter in which each item and its id are simply the row position.
	 */
	private static class CommandAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CommandAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need to reinflate it.
			// We only inflate a new View when the convertView supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

				// Creates a ViewHolder and store references to the two children views we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView)convertView.findViewById(R.id.text);
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView and the ImageView.
				holder = (ViewHolder)convertView.getTag();
			}
			// Row order must match the KEY_ constants, because onListItemClick maps the same
			// position to a command.
			switch (position) {
				case KEY_GO:
					holder.text.setText(R.string.IDS_NAVIGATE);
					holder.icon.setImageResource(R.drawable.mainview_go_button);
					break;
				case KEY_MAP:
					holder.text.setText(R.string.IDS_MAP);
					holder.icon.setImageResource(R.drawable.map);
					break;
				case KEY_FIND:
					holder.text.setText(R.string.IDS_FIND);
					holder.icon.setImageResource(R.drawable.mainview_find_button);
					break;
				case KEY_SHARE:
					holder.text.setText(R.string.IDS_SHARE);
					holder.icon.setImageResource(R.drawable.mainview_share_button);
					break;
				default:
					break;
			}

			return convertView;
		}
		static class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Queries the intent's data URI and reads the first row's "data" column, falling back to
	 * DATA1. Returns null when the cursor has no rows or neither column exists.
	 */
	private String getRelatedAddress() {
		String relatedAddress = null;
		Uri uri = Uri.parse(getIntent().getDataString());
		String strWhere = null;
		String sortOrder = null;
		Cursor cursor = managedQuery(uri, null, strWhere, null, sortOrder);
		int count = cursor.getCount();

		if (count > 0) {
			cursor.moveToFirst();

			int column = cursor.getColumnIndex("data");
			if (column == -1) {
				column = cursor.getColumnIndex(DATA1);
			}

			if (column >= 0) {
				relatedAddress = cursor.getString(column);
			}

		}

		return relatedAddress;
	}
    private void sendApp2AppIntent(String context) {
        // setPackage confines the broadcast to receivers in this app, and the command string
        // travels in the "context" extra.
        Intent in = new Intent("com.nim.AlveDor.app2app");
        in.setPackage(getPackageName());
        in.putExtra("context", context);
        sendBroadcast(in);
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
	}
	
	@Override
	public Resources getResources() {
		// Refreshes the locale before each resource lookup, so strings follow LanguageUtil's
		// current setting even after a locale change.
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}
	
	/**
	 * Shared by onListItemClick and CommandAdapter.getView; they are row positions, not view ids.
	 */
	final static int KEY_GO     = 0;
	final static int KEY_MAP    = 1;
	final static int KEY_FIND   = 2;
	final static int KEY_SHARE  = 3;


}
