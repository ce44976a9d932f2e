/*
 * Shows a three-level category picker as a ViewFlipper whose pages are one list per category
 * level. Tapping a category that has subcategories fills the next page's list and slides to it.
 * Tapping a category with none marks it checked, stores its code and passes the code to the
 * listener. The top-level table comes from the shared resource engine when the board is built, and
 * the two lower tables are rebuilt from the tapped parent's subcategories. The click handlers
 * share the selected code, the level whose list holds the check mark, and the last expanded parent
 * at each of the first two levels, which lets a repeated tap skip rebuilding a list.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;

import java.util.Hashtable;

/**
 * This class hold three listviews for category selection, one for each
 * category level.
 */
public class CategoryBoard extends ViewFlipper {
	/**
	 * Maps list positions straight to Hashtable keys, so the table it wraps must hold keys 0 to
	 * size-1 with no gaps. getItem and getItemId both return the position, and the handlers look
	 * the category up in the table themselves.
	 */
	class CateBoardAdapter extends BaseAdapter {

		private Hashtable<Integer, Category> mListData;

		public CateBoardAdapter(Hashtable<Integer, Category> listData) {
			super();
			this.mListData = listData;
		}

		public int getCount() {
			return mListData.size();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		/**
		 * Reuses convertView when the list supplies one and inflates a new row only otherwise. The
		 * "more" arrow appears only for categories that have subcategories.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.find_cate_item, null);
			} else {
				view = convertView;
			}

			ImageView more = (ImageView) view.findViewById(R.id.fc_more);
			ImageView check = (ImageView) view.findViewById(R.id.fc_check);
			ImageView type = (ImageView) view.findViewById(R.id.fc_icon);

			TextView text = (TextView) view.findViewById(R.id.fc_text);
			Category category = null;
			String str = null;

			category = mListData.get(position);
			str = category.getName();
			text.setText(str);

			int subCateCnt = category.getSubcategoryCount();
			more.setImageResource(subCateCnt > 0 ? R.drawable.more
					: R.drawable.blank);

			type.setImageBitmap(category.getIcon());

			// Visibility is set on both branches because a recycled row may still show the
			// previous row's check mark.
			if (categoryCode == category.getCode()) {
				check.setVisibility(View.VISIBLE);
			} else {
				check.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

	/**
	 * Level markers stored in groupCache so makeAllUnchecked knows which list currently shows the
	 * check mark. They equal the flipper's child index for each level.
	 */
	private static final int GROUP_1 = 0;
	private static final int GROUP_2 = 1;
	private static final int GROUP_3 = 2;

	private Context context;

	private OnCategorySelectedListener mListener;
	private ListView mLeftList;
	private ListView mRightList;
	private ListView mSubRightList;

	private Animation slideInRight;
	private Animation slideOutRight;
	private Animation slideInLeft;
	private Animation slideOutLeft;

	/**
	 * One layout parameter object, shared by all three lists.
	 */
	private LayoutParams itemParams = new LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.WRAP_CONTENT);
	private CateBoardAdapter mLeftAdapter;
	private CateBoardAdapter mRightAdapter;
	private CateBoardAdapter mSubRightAdapter;

	/**
	 * Parent whose children fill the second page. It is compared by reference so that tapping the
	 * same parent again keeps the existing adapter and its scroll position.
	 */
	private Category mPrev1stLvExpended;

	private Category mPrev2ndLvExpended;

	private Hashtable<Integer, Category> m1stLvCates;
	private Hashtable<Integer, Category> m2ndLvCates;
	private Hashtable<Integer, Category> m3rdLvCates;

	/**
	 * Code of the chosen category. reset() sets it to the first top-level entry until the user
	 * picks another.
	 */
	private String categoryCode;
	private int groupCache;

	public CategoryBoard(Context context) {
		super(context);
		this.context = context;

		mLeftList = new ListView(context);
		mRightList = new ListView(context);
		mSubRightList = new ListView(context);

		mLeftList.setVerticalScrollBarEnabled(false);
		mRightList.setVerticalScrollBarEnabled(false);
		mSubRightList.setVerticalScrollBarEnabled(false);

		addView(mLeftList, itemParams);
		addView(mRightList, itemParams);
		addView(mSubRightList, itemParams);

		slideInLeft = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_left);
		slideInRight = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_right);
		slideOutLeft = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_left);

		// Must be loaded before reset(), which reads entry 0 of this table. A null table means the
		// resource engine has not started, so the constructor throws.
		m1stLvCates = UiEngine.getInstance(context).getResourceEngine()
				.get1stLvCategoryTable();
		m2ndLvCates = new Hashtable<Integer, Category>();
		m3rdLvCates = new Hashtable<Integer, Category>();

		if (null == m1stLvCates) {
			throw new RuntimeException(
					"Resource engine not inited , use Category Board view after it started!");
		}
		reset();

		mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category c = null;
				c = m1stLvCates.get(position);
				handleLeftListClick(view, c, position);
			}

		});
		// Acts only on ACTION_DOWN so that one key press does not trigger twice. It returns false
		// so the list still handles the key normally. Pressing right on a row with subcategories
		// simulates a click, which opens the next page.
		mLeftList.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						int j = mLeftList.getSelectedItemPosition();
						if (j >= 0
								&& m1stLvCates.get(j).getSubcategoryCount() > 0) {
							mLeftList.performItemClick(v, j, 0);
						}
					}
				}
				return false;
			}
		});

		mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category c = null;
				c = m2ndLvCates.get(position);
				handleRightListClick(view, c, position);
			}

		});
		// Left goes back one page. Right opens the selected row's subcategories, in the same way
		// as on the left list.
		mRightList.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;

				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						backToPrev();
					}
				}

				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						int j = mRightList.getSelectedItemPosition();

						if (j >= 0
								&& m2ndLvCates.get(j).getSubcategoryCount() > 0) {
							mRightList.performItemClick(v, j, 0);
						}
					}
				}

				return res;
			}

		});

		// The third level opens no further page, so every tap here highlights the row and notifies
		// the listener.
		mSubRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category c = null;
				c = m3rdLvCates.get(position);
				highlightView(view, c, GROUP_3, position);
				if (mListener != null) {
					mListener.onCategorySelected(view, c.getCode());
				}
			}
		});
		mSubRightList.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;

				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						backToPrev();
					}
				}

				return res;
			}

		});

	}

	/**
	 * True whenever the second or third page is on screen.
	 */
	public boolean isShowingChildren() {
		return getDisplayedChild() > 0 ? true : false;
	}

	/**
	 * Steps back one page using right-sliding animations. On the first page moveTo is -1, so
	 * nothing happens.
	 */
	public void backToPrev() {
		int moveTo = getDisplayedChild() - 1;
		if (moveTo >= 0) {
			setOutAnimation(slideOutRight);
			setInAnimation(slideInRight);
			setDisplayedChild(moveTo);
		}
	}

	public void setOnCategorySelectedListener(OnCategorySelectedListener l) {
		mListener = l;
	}

	public String getCurrentSelectedCateCode() {
		return categoryCode;
	}

	/**
	 * Second-level counterpart of handleLeftListClick: a parent opens page 2, and a category
	 * without subcategories is selected.
	 */
	protected void handleRightListClick(View view, Category c, int position) {
		if (c.getSubcategoryCount() > 0) {
			if (mPrev2ndLvExpended != c) {
				populateSubRightData(c);
				mPrev2ndLvExpended = c;
			}
			setInAnimation(slideInLeft);
			setOutAnimation(slideOutLeft);
			setDisplayedChild(2);
		} else {
			highlightView(view, c, GROUP_2, position);
			if (mListener != null) {
				mListener.onCategorySelected(view, c.getCode());
			}
		}
	}

	/**
	 * The table is cleared before refilling so that entries from a larger earlier parent do not
	 * remain. For example, after a parent with 5 children, a parent with 3 children leaves keys 0
	 * to 2, and the clear removes keys 3 and 4. The list gets focus and row 0 is selected when
	 * nothing is selected, so the D-pad works on it at once.
	 */
	private void populateSubRightData(Category c) {
		int count = c.getSubcategoryCount();
		m3rdLvCates.clear();

		for (int i = 0; i < count; i++) {
			Category sub = c.getSubcategory(i);
			m3rdLvCates.put(i, sub);
		}

		mSubRightAdapter = new CateBoardAdapter(m3rdLvCates);
		this.mSubRightList.setAdapter(mSubRightAdapter);
		this.mSubRightList.requestFocus();
		if (this.mSubRightList.getSelectedItemPosition() == -1) {
			this.mSubRightList.setSelection(0);
		}
	}

	/**
	 * Rows with subcategories slide to page 1, and the second list is rebuilt only when a
	 * different parent is tapped. Rows without subcategories become the selection.
	 */
	protected void handleLeftListClick(View view, Category c, int position) {
		this.mLeftList.requestFocus();
		if (c.getSubcategoryCount() > 0) {
			if (mPrev1stLvExpended != c) {
				populateRightData(c);
				mPrev1stLvExpended = c;
			}
			setInAnimation(slideInLeft);
			setOutAnimation(slideOutLeft);
			setDisplayedChild(1);
		} else {
			highlightView(view, c, GROUP_1, position);
			if (mListener != null) {
				mListener.onCategorySelected(view, c.getCode());
			}
		}
	}

	/**
	 * Clears the check mark in the list named by groupCache before showing it on the tapped row.
	 * Then it records the row's code and level for the next call.
	 */
	private void highlightView(View view, Category category, int group,
			int pos) {

		makeAllUnchecked();
		ImageView mChecked = (ImageView) view.findViewById(R.id.fc_check);
		mChecked.setVisibility(View.VISIBLE);

		categoryCode = category.getCode();
		groupCache = group;
		view.requestFocus();

	}

	private void makeAllUnchecked() {
		if (groupCache == GROUP_1) {
			makeOneUnchecked(mLeftList);
		} else if (groupCache == GROUP_2) {
			makeOneUnchecked(mRightList);
		} else if (groupCache == GROUP_3) {
			makeOneUnchecked(mSubRightList);
		}

	}

	/**
	 * getChildCount covers only the row views that currently exist. Rows created later get their
	 * check state from getView.
	 */
	private void makeOneUnchecked(ListView listView) {
		ImageView mChecked;
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			mChecked = (ImageView) listView.getChildAt(i).findViewById(
					R.id.fc_check);
			if (mChecked != null) {
				mChecked.setVisibility(View.INVISIBLE);
				mChecked.invalidate();
			}

		}

	}

	private void populateRightData(Category c) {
		int count = c.getSubcategoryCount();
		m2ndLvCates.clear();

		for (int i = 0; i < count; i++) {
			Category sub = c.getSubcategory(i);
			m2ndLvCates.put(i, sub);
		}
		mRightAdapter = new CateBoardAdapter(m2ndLvCates);
		this.mRightList.setAdapter(mRightAdapter);
		this.mRightList.requestFocus();
		if (this.mRightList.getSelectedItemPosition() == -1) {
			this.mRightList.setSelection(0);
		}
	}

	/**
	 * Each backToPrev call lowers the displayed page by one, so the loop ends on the first page.
	 */
	public void backToRoot() {
		while (isShowingChildren()) {
			backToPrev();
		}
	}

	/**
	 * Clears the check marks in all three lists, shows the first page and makes the first
	 * top-level category the selection. The left adapter is rebuilt last so its rows are drawn
	 * with the new code.
	 */
	public void reset() {
		makeOneUnchecked(mSubRightList);
		makeOneUnchecked(mRightList);
		makeOneUnchecked(mLeftList);
		setDisplayedChild(0);
		this.categoryCode = m1stLvCates.get(0).getCode();
		groupCache = GROUP_1;
		populateLeftData();
	}

	private void populateLeftData() {
		mLeftAdapter = new CateBoardAdapter(m1stLvCates);
		this.mLeftList.setAdapter(mLeftAdapter);
		if (this.mLeftList.getSelectedItemPosition() == -1) {
			this.mLeftList.setSelection(0);
		}

	}

	/**
	 * Receives the tapped row view and the code of the chosen category.
	 */
	public interface OnCategorySelectedListener {
		void onCategorySelected(View view, String CategoryCode);
	}


}
