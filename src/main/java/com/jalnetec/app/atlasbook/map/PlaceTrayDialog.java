/*
 * Builds the category choices for a map place tray: parallel arrays of names and codes taken from
 * the first-level category table, plus a checked flag for each code found in the saved
 * map-category preference. A copy of the checked flags is kept in backupCheck.
 */
package com.jalnetec.app.atlasbook.map;

import android.content.Context;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *
 * Dialog for showing All categories.
 *
 */
public class PlaceTrayDialog {

    /**
     * Parallel with mEntryValues: the same index gives a category's display name and its code.
     */
    private String[] mEntries;

    private boolean[] checkItems;

    // back up
    private boolean[] backupCheck;

    private Context context;

    private String[] mEntryValues;

    public PlaceTrayDialog(Context ctx, onSaveListener callBack) {
        context = ctx;
        initValue(context);
    }

    private void initValue(Context context) {
        // Hashtable key iteration order is unspecified, so the list order does not follow the
        // keys.
        Hashtable<Integer, Category> cateTab = UiEngine.getInstance(context).getResourceEngine().get1stLvCategoryTable();
        Category cate;
        ArrayList<Category> list = new ArrayList<Category>();
        Iterator<Integer> iter = cateTab.keySet().iterator();
        while (iter.hasNext()) {
            int key = iter.next().intValue();
            cate = cateTab.get(key);

            // add more not display
            if (cate.getCaption().toUpperCase().contains("MORE")) {
                continue;
            }
            // some category's code is empty,contains sub first level category
            if (cate.getCode().trim().equals("")) {
                if(cate.getSubcategoryCount()>0)
                    list.add(cate.getSubcategory(0));
            } else {
                list.add(cate);
            }
        }
        // assign values
        mEntries = new String[list.size()];
        mEntryValues = new String[list.size()];

        int count = 0;
        // fill in reverse order
        for (int i = list.size() - 1; i >= 0; i--) {
            mEntries[count] = list.get(i).getName().trim();
            mEntryValues[count] = list.get(i).getCode().trim();
            count++;
        }

        backupCheck = new boolean[mEntries.length];

        checkItems = new boolean[mEntries.length];
        // Falls back to a one-element array when no preference is saved, so the matching loop
        // below still runs.
        String[] values = {""};
        if (PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getCategoryInMap() != null) {
            values = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getCategoryInMap();
        }
        for (int i = 0; i < mEntryValues.length; i++) {
            checkItems[i] = false;
            for (String value : values) {
                // The trimmed code is compared, ignoring case, with each saved value; the first
                // match marks it checked.
                if (mEntryValues[i].toString().trim().equalsIgnoreCase(value)) {
                    checkItems[i] = true;
                    break;
                }
            }
        }
        cloneValue(checkItems, backupCheck);
    }

    private void cloneValue(boolean[] src, boolean[] desc) {
        // Element-by-element copy; desc must be at least as long as src, and the boxed Boolean is
        // unboxed back to a plain boolean.
        for (int i = 0; i < src.length;) {
            // deep copy
            desc[i] = new Boolean(src[i]);
            i++;
        }
    }

    public interface onSaveListener {
        void onSave();
    }

}
