/*
 * Holds four lists in one ViewFlipper: a main list of three filter rows and sub-lists for play
 * time, genre and sort. Tapping a main row, or pressing right on it, flips to the matching
 * sub-list with left-sliding animations. Pressing left in any sub-list, or picking a sort, flips
 * back with right-sliding animations. A chosen play time is written into the main list's first row
 * and read back by getPTText, but entry 3 goes to the play-time listener instead. Dates set
 * through getDateListener are stored in mYear, mMonth and mDay.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.UiUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class MovieWizardBoard extends ViewFlipper {
	/**
	 * These child indexes follow the addView order in the constructor and must keep matching it.
	 */
	public static final int LIST_INDEX_MAIN = 0;
	public static final int LIST_INDEX_PLAY_TIME = 1;
	public static final int LIST_INDEX_GENRE = 2;
	public static final int LIST_INDEX_SORT = 3;
	/**
	 * Row positions in the main list; handleLeftClick maps each one to a single sub-list.
	 */
	public static final int NOW_PLAY_ITEM_POS = 0;
	public static final int GENRE_ITEM_POS = 1;
	public static final int SORT_ITEM_POS = 2;
	private String[] mStrs;
	private String[] mPlayTime;
	private String[] mGenres;
	private String[] mSorts;
	private ListView mMainList;
	private ListView mPlayTimeList;
	private ListView mGenreList;
	private ListView mSortList;
	private static final String KEY_ICON = "row_icon";
	private static final String KEY_TEXT = "row_text";
	private static final String KEY_ARROW = "row_arrow";

	private Context context;
	/**
	 * One icon per main row; populateData reads the first three.
	 */
	private static int[] mIcons = { R.drawable.movies_icon,
			R.drawable.sync_icon, R.drawable.find_icon, };

	private OnWizardBoardSelectedListener mListener;
	private OnPlayTimeSelectedLitener ptListener;
	private int mYear;
	private int mMonth;
	private int mDay;
	private Animation slideInLeft;
	private Animation slideInRight;
	private Animation slideOutRight;
	private Animation slideOutLeft;
	/**
	 * Shared by all four lists: full width, with height wrapping the content.
	 */
	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Returns false, so the left key still reaches the list's default handling after the board
	 * flips back.
	 */
	private OnKeyListener backToMain = new OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				gotoMainList();
			}
			return false;
		}

	};

	public MovieWizardBoard(Context context) {
		super(context);
		this.context = context;

		mStrs = UiUtilities.getMovieFilterStringArr(context);
		mPlayTime = getResources().getStringArray(
				R.array.movie_wizard_playtimes);
		mGenres = getResources().getStringArray(R.array.movie_wizard_genres);
		mSorts = getResources().getStringArray(R.array.movie_wizard_sort);

		slideInLeft = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
		slideInRight = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
		slideOutLeft = AnimationUtils
				.loadAnimation(context, R.anim.slide_out_left);

		mMainList = new ListView(context);

		mPlayTimeList = new ListView(context);
		mGenreList = new ListView(context);
		mSortList = new ListView(context);

		populateData();
		mMainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener hears the position before the board flips.
				if (mListener != null) {
					mListener.onWizardBoardSelected(position);
				}
				handleLeftClick(position);

			}
		});
		mMainList.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// With no selection this is AdapterView.INVALID_POSITION, which matches no
					// case in handleLeftClick, so nothing happens.
					int position = mMainList.getSelectedItemPosition();
					handleLeftClick(position);
				}
				return false;
			}

		});
		mPlayTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 3 sets no text; it goes to ptListener, if one is set, and the board
				// stays on the play-time list.
				if (position != 3) {
					String text = mPlayTime[position];
					updatePTText(text);
				} else {
					if (ptListener != null) {
						ptListener.onPlayTimeSelected(position);
					}
				}

			}

		});
		mSortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any sort choice flips back to the main list; the list's single-choice mode keeps
				// the picked row checked.
				gotoMainList();

			}

		});
		mPlayTimeList.setOnKeyListener(backToMain);
		mGenreList.setOnKeyListener(backToMain);
		mSortList.setOnKeyListener(backToMain);

		addView(mMainList, params);
		addView(mPlayTimeList, params);
		addView(mGenreList, params);
		addView(mSortList, params);
	}

	private void gotoMainList() {
		// The animations are set before the flip because ViewFlipper applies whichever ones are
		// current when the child changes.
		setOutAnimation(slideOutRight);
		setInAnimation(slideInRight);
		setDisplayedChild(LIST_INDEX_MAIN);
	}

	/**
	 * Positions other than 0 to 2 are ignored.
	 */
	protected void handleLeftClick(int position) {
		switch (position) {
		case NOW_PLAY_ITEM_POS:
			gotoNowplayRightList();
			break;

		case GENRE_ITEM_POS:
			gotoGnereRightList();
			break;

		case SORT_ITEM_POS:
			gotoSortRightList();
			break;
		}
	}

	private void gotoSortRightList() {
		setInAnimation(slideInLeft);
		setOutAnimation(slideOutLeft);
		setDisplayedChild(LIST_INDEX_SORT);
	}

	private void gotoGnereRightList() {
		setInAnimation(slideInLeft);
		setOutAnimation(slideOutLeft);
		setDisplayedChild(LIST_INDEX_GENRE);
	}

	private void gotoNowplayRightList() {
		setInAnimation(slideInLeft);
		setOutAnimation(slideOutLeft);
		setDisplayedChild(LIST_INDEX_PLAY_TIME);
	}

	private void populateData() {
		ArrayList<Hashtable<String, Object>> mainSet = new ArrayList<Hashtable<String, Object>>();
		// Needs at least three entries in both mStrs and mIcons.
		for (int i = 0; i < 3; i++) {
			Hashtable<String, Object> row = new Hashtable<String, Object>();
			row.put(KEY_ICON, Integer.valueOf(mIcons[i]));
			row.put(KEY_TEXT, mStrs[i]);
			row.put(KEY_ARROW, R.drawable.map_bubble_arrow);
			mainSet.add(row);
		}
		// Only the text and arrow keys are bound to views of the row layout.
		SimpleAdapter adapter = new SimpleAdapter(context, mainSet,
				R.layout.find_cate_item, new String[] { KEY_TEXT, KEY_ARROW },
				new int[] { R.id.fc_text, R.id.fc_more });

		mMainList.setAdapter(adapter);

		ArrayAdapter<String> ptAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, mPlayTime);
		mPlayTimeList.setAdapter(ptAdapter);

		ArrayAdapter<String> gAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_multiple_choice, mGenres);
		// Rows do not take focus, so clicks reach the list, and the list tracks the checked rows
		// itself.
		mGenreList.setItemsCanFocus(false);
		mGenreList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mGenreList.setAdapter(gAdapter);

		ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, mSorts);
		mSortList.setItemsCanFocus(false);
		mSortList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSortList.setAdapter(sAdapter);

	}

	public void setOnWizardBoardSelectedListener(
			OnWizardBoardSelectedListener l) {
		mListener = l;
	}

	public void setOnPlayTimeSelectedListener(OnPlayTimeSelectedLitener l) {
		ptListener = l;
	}

	public static interface OnWizardBoardSelectedListener {
		public void onWizardBoardSelected(int position);
	}

	public static interface OnPlayTimeSelectedLitener {
		public void onPlayTimeSelected(int position);
	}

	protected void updateDisplay() {
	}

	private void updatePTText(String text) {
		// getChildAt counts rows on screen, so index 0 is the play-time row only while the main
		// list shows its first row.
		TextView textV = (TextView) mMainList.getChildAt(0).findViewById(
				R.id.fc_text);
		textV.setText(text);
		gotoMainList();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the picked date, then calls updateDisplay.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			updateDisplay();
		}
	};

	public DatePickerDialog.OnDateSetListener getDateListener() {
		return mDateSetListener;
	}

	public String getPTText() {
		TextView textV = (TextView) mMainList.getChildAt(0).findViewById(
				R.id.fc_text);
		// Returns whatever text the first visible main row shows, which is the last play time
		// written by updatePTText or its initial label.
		String text = (String) textV.getText();
		return text;
	}

}
