package com.jalnetec.app.atlasbook.search;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.CustomerDatePickDialog;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.event.MovieSearchParameters;
import com.jalnetec.util.DateTimeUtil;

import java.util.Calendar;

/**
 * The movie filter list of the movie search screen, the movie counterpart of EventWizardList:
 * rows for play time, genre and sort, each opening a dialog of its choices. Each row starts on
 * its first choice. The last play time choice picks a day with a date picker.
 */
public class MovieWizardList extends ListView {
	public static final int PLAY_TIME_ITEM_POS = 0;
	public static final int GENRE_ITEM_POS = 1;
	public static final int SORT_ITEM_POS = 2;
	private static final int SPECIFY_DAY = 3;

	// the choices' codes, in the order of movie_wizard_playtimes, _genres and _sort
	private static final String[] SHOWINGS = { MovieSearchParameters.MOVIE_SHOWING_NOW_IN_THEATER,
			MovieSearchParameters.MOVIE_SHOWING_OPENING_THIS_WEEK,
			MovieSearchParameters.MOVIE_SHOWING_COMING_SOON };
	private static final String[] GENRES = { MovieSearchParameters.MOVIE_GENRE_ALL,
			MovieSearchParameters.MOVIE_GENRE_ACTION_ADVENTURE, MovieSearchParameters.MOVIE_GENRE_COMEDY,
			MovieSearchParameters.MOVIE_GENRE_DRAMA_ROMANCE,
			MovieSearchParameters.MOVIE_GENRE_FOREIGN_DOCUMENTARY, MovieSearchParameters.MOVIE_GENRE_FAMILY,
			MovieSearchParameters.MOVIE_GENRE_HORROR_SCIENCE_FICTION };
	private static final String[] SORTS = { MovieSearchParameters.MOVIE_SORT_ALPHABETICAL,
			MovieSearchParameters.MOVIE_SORT_MOST_RECENT, MovieSearchParameters.MOVIE_SORT_MOST_POPULAR };

	private Context context;
	private WizardListAdapter adapter;
	private String[][] mChoices;
	// chosen index per row
	private int[] mChosen = new int[3];
	private Calendar mCalendar;

	public MovieWizardList(Context context) {
		super(context);
		this.context = context;
		mChoices = new String[][] { getResources().getStringArray(R.array.movie_wizard_playtimes),
				getResources().getStringArray(R.array.movie_wizard_genres),
				getResources().getStringArray(R.array.movie_wizard_sort) };
		adapter = new WizardListAdapter(context, UiUtilities.getMovieFilterStringArr(context), new String[3]);
		reset();
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int row, long id) {
				new AlertDialog.Builder(MovieWizardList.this.context)
						.setSingleChoiceItems(mChoices[row], mChosen[row], new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (row == PLAY_TIME_ITEM_POS && which == SPECIFY_DAY) {
									new CustomerDatePickDialog(MovieWizardList.this.context, mDateSetListener,
											mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
											mCalendar.get(Calendar.DAY_OF_MONTH)).show();
								} else {
									choose(row, which, mChoices[row][which]);
								}
							}
						}).show();
			}
		});
	}

	// a past day is refused, as in the event wizard
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (!Utilities.checkDate(year, monthOfYear, dayOfMonth)) {
				DialogActivityHelper.showAlertDialog(R.string.IDS_SPECIFY_TODAY_OR_FUTURE_DATE);
			} else {
				mCalendar.set(year, monthOfYear, dayOfMonth);
				choose(PLAY_TIME_ITEM_POS, SPECIFY_DAY, Utilities.getDateByCalendar(mCalendar));
			}
		}
	};

	private void choose(int row, int which, String text) {
		mChosen[row] = which;
		adapter.setValue(row, text);
		// set again so the list redraws the changed row
		setAdapter(adapter);
	}

	/**
	 * Puts every row back on its first choice.
	 */
	public void reset() {
		mCalendar = Calendar.getInstance();
		for (int row = 0; row < mChoices.length; row++) {
			mChosen[row] = 0;
			adapter.setValue(row, mChoices[row][0]);
		}
		setAdapter(adapter);
	}

	/**
	 * The play time as the row shows it: a choice's name or the picked day.
	 */
	public String getTimeResult() {
		return adapter.getValue(PLAY_TIME_ITEM_POS);
	}

	/**
	 * The chosen showing (or the picked day, as a start time in the server's local time, like
	 * the event wizard sends it), genre and sort.
	 */
	public MovieSearchParameters createSearchFilter() {
		MovieSearchParameters sf = new MovieSearchParameters(new GPSPoint(0.0, 0.0));
		if (mChosen[PLAY_TIME_ITEM_POS] == SPECIFY_DAY) {
			long time = mCalendar.getTimeInMillis();
			sf.setStartTime(DateTimeUtil.getGpsServerTimeFromJavaTime(time
					+ Calendar.getInstance().getTimeZone().getOffset(time)));
		} else {
			sf.setShowingType(SHOWINGS[mChosen[PLAY_TIME_ITEM_POS]]);
		}
		if (mChosen[GENRE_ITEM_POS] != 0) {
			sf.addGenre(GENRES[mChosen[GENRE_ITEM_POS]]);
		}
		sf.setSorting(SORTS[mChosen[SORT_ITEM_POS]]);
		sf.setLanguage(PreferenceEngine.getInstance(context).getLanguagePreference());
		return sf;
	}
}
