/*
 * Builds the option list for the carousel dialog and saves the user's picks to the carousel
 * preference. The constructor does all the setup in `initValues`. It adds the resource-array
 * options, then the first-level event categories. It marks every option whose value appears in the
 * stored preference, then forces the local-weather entry on. `mOptionList` is the state shared
 * between that setup and `persistValue`. `persistValue` reads each option's selected flag, saves
 * the values of the selected ones and then notifies the optional listener.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.Context;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the option list for the carousel setting dialog and persists the chosen entries.
 */
public class CarouselDialogDirector
{   
    public interface OnSaveListener 
    {
        void onSave();
    }
    
    /**
     * Holds the resource-array options first and then the event categories, in that order. Entries
     * with equal values are not merged.
     */
    List<OptionListDialogBuilder.Option> mOptionList =  new ArrayList<OptionListDialogBuilder.Option>();

    private Context mContext;
    
    private OnSaveListener mCallback;
    
    public static final String ALL_EVENTS = "All Events";
    
    public static final int MAX_CHOSEN = 6;

    /**
     * @param context
     * @param callback
     */
    public CarouselDialogDirector(Context context, OnSaveListener callback)
    {
        mContext = context;
        mCallback = callback;
        // Needs `mContext` to be assigned first, because every step reads resources or engines
        // through it.
        initValues();
    }
    
    private void getAllEvents()
    {   
        Category[] events = UiEngine.getInstance(mContext).getResourceEngine().get1stLvEventCategories(true);
        for (Category cate: events)
        {
            // Name and code are trimmed, and a null name or code throws a `NullPointerException`
            // here.
            OptionListDialogBuilder.Option opt =  new OptionListDialogBuilder.Option(cate.getName().trim(), cate.getCode().trim(), false);
            mOptionList.add(opt);
        }
    }
    
    private void appendOptions()
    {
        String[] text = mContext.getResources().getStringArray(R.array.carousel_option_text);
        String[] code = mContext.getResources().getStringArray(R.array.carousel_option_code);
        // The loop runs over the `text` array. A shorter `code` array throws
        // `ArrayIndexOutOfBoundsException`, and extra `code` entries are ignored.
        for (int i = 0; i < text.length; i++)
        {
            OptionListDialogBuilder.Option opt =  new OptionListDialogBuilder.Option(text[i].trim(), code[i].trim(), false);
            mOptionList.add(opt);
        }
    }

    private void initValues()
    {
        appendOptions();
        getAllEvents();
        
        // Marking must follow list building. Weather is marked last, so it ends up selected
        // whether or not it was stored.
        setPrefer();
        makeWeatherSelected();
    }
    
    private void makeWeatherSelected()
    {
        String weather = mContext.getString(R.string.IDS_LOCAL_WEATHER);
        for(OptionListDialogBuilder.Option opt : mOptionList)
        {
            // Matches on the trimmed display name rather than the value, and stops at the first
            // match.
            if(weather.trim().equals(opt.getEntryName().trim()))
            {
                opt.setSelected(true);
                break;
            }
        }
    }
    
    private void setPrefer()
    {
        // Reads through the app context kept by `UiEngine`, not through `mContext`.
        String[] prefers = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getCarouselPreference();
        for(OptionListDialogBuilder.Option opt : mOptionList)
        {
            for(String prefer : prefers)
            {
                // Values are compared after trimming. The inner break means a value stored twice
                // still marks the option only once.
                if(prefer.trim().equals(opt.getEntryValue().trim()))
                {
                    opt.setSelected(true);
                    // Only options matched from storage get the backup flag, so a weather entry
                    // selected solely by `makeWeatherSelected` has selected set but not backup.
                    opt.setBackup(true);
                    break;
                }
            }
        }
    }
    
    protected void persistValue()
    {
        List<String> prefers = new ArrayList<String>();
        // Collects values in list order and applies no cap. With nothing selected, an empty array
        // is saved.
        for(int i=0; i<mOptionList.size();i++)
        {
            if(mOptionList.get(i).isSelected())
            {
                prefers.add(mOptionList.get(i).getEntryValue());
            }
        }
        PreferenceEngine.getInstance(UiEngine.getInstance()
                .getAppContenxt()).saveCarouselPreference(prefers.toArray(new String[0]));
        // A null listener is allowed; saving still happens.
        if (mCallback != null)
        {
            mCallback.onSave();
        }
    }
    
}
