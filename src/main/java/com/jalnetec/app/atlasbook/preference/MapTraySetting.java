/*
 * Lets the user pick up to SPINNER_COUNT categories, in ranked order, for the map tray and stores
 * them through PreferenceEngine. onCreate builds the spinners from the stored preferences before
 * laying them out in numbered rows, because initView reads the spinners field. The Done button and
 * the Yes answer of the exit dialog both save the string from getSelectedCodes and close. Back
 * compares that string with the stored one and asks before leaving only when they differ.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.ArrayUtil;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.Utilities;

public class MapTraySetting extends Activity
{
    /**
     * Number of ranked slots: getPrefs sizes its array from it and initView builds this many rows,
     * so the spinner group must hold at least this many entries.
     */
    protected int SPINNER_COUNT = 4;

    /**
     * Fully qualified class name handed to SpinnerGroupFactory to build the spinner group.
     */
    protected String SPINNER_CLASS_NAME = "com.jalnetec.app.atlasbook.preference.PlaceTraySpinner";

    protected CategorySpinner spinners[] = null;

    protected int constructTitleTxt()
    {
        return R.string.IDS_PLACES_ON_MAP; 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.map_tray_setting);
       
        initTitle(R.id.MAP_TRAY_TITLE);
        
        initSpinnerGroup();
        initView();
        initButton();
    }
    
    /**
     * Returns one starting code per slot: stored codes fill slots from index 0 and the remaining
     * slots stay null. For example, two stored codes give [a, b, null, null] when SPINNER_COUNT is
     * 4, and with nothing stored every slot is null.
     */
    protected String[] getPrefs()
    {
        String[] prefs = new String[SPINNER_COUNT];
        for(int i=0;i<SPINNER_COUNT;i++)
        {
            prefs[i] = null;
        }
        if(PreferenceEngine.getInstance(this).getCategoryInMap()!=null)
        {
            String[] tmp = PreferenceEngine.getInstance(this).getCategoryInMap();
            for(int i=0;i<tmp.length;i++)
            {
                prefs[i] = tmp[i];
            }
        }
        return prefs;
    }
    
    protected void initSpinnerGroup()
    {
        // getPrefs() supplies the starting codes, one per slot.
        CategorySpinner[] group = SpinnerGroupFactory.getInstance().construct(SPINNER_CLASS_NAME, this, getPrefs());
        
        spinners = group;
    }
    
    protected void initView()
    {
        LinearLayout container = (LinearLayout)findViewById(R.id.SPINER_CONTAINER);
        for(int i=0;i<SPINNER_COUNT;i++)
        {
            // Inflating with a null parent means the row takes the layout params passed to addView
            // below; each row is numbered from 1 and hosts spinners[i].
            View v = (View)LayoutInflater.from(this).inflate(R.layout.map_tray_setting_item, null);
            
            TextView tv = (TextView)v.findViewById(R.id.SEQUENCE_NUM);
            tv.setText(String.valueOf(i+1) + ".");
            
            
            LinearLayout layout = (LinearLayout)v.findViewById(R.id.MAP_TRAY_ITEM);
            layout.addView(spinners[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            
            container.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    
    protected void savePrefs(String codes)
    {
        PreferenceEngine.getInstance(this).saveCategoryInMap(codes);
    }
    
    protected void initButton()
    {
        Button done = (Button)findViewById(R.id.BTN_DONE);
        done.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v)
            {
                savePrefs(getSelectedCodes());                
                finish();
            }
            
        });
    }
    /**
     * Reads each spinner's selected code in slot order, drops empty codes and joins the rest into
     * one string. For example, selections a, "", b, "" give the composition of [a, b], so empty
     * slots leave no gap in the saved value.
     */
    protected String getSelectedCodes()
    {
        String[] codes = new String[spinners.length];
        for(int i=0;i<spinners.length;i++)
        {
            CategorySpinner.Item item = (CategorySpinner.Item) spinners[i].getSelectedItem();
            codes[i] = item.getCode();
        }
        ArrayUtil<String> util = new ArrayUtil<String>();
        String[] filtered = util.filterValue(codes, "", new String[0]);
        return Utilities.composeString(filtered);
    }
    
    protected void initTitle(int titleId)
    {
        TextView title = (TextView)findViewById(titleId);
        title.setText(constructTitleTxt());
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            String newCodes = getSelectedCodes();
            
            // The stored side has the null padding from getPrefs removed, then goes through the
            // same empty-code filtering and composition as getSelectedCodes. An unchanged
            // selection therefore yields an equal string.
            String[] codes = getPrefs();
            ArrayUtil<String> util = new ArrayUtil<String>();
            String[] nonNullCodes = util.filterNullValue(codes, new String[0]);
      
            String[] filteredCodes = util.filterValue(nonNullCodes, "", new String[0]);
            String oldCodes = Utilities.composeString(filteredCodes);
            
            // Ask whether to save only when the selection differs from the stored one
            if(newCodes != null && !newCodes.equalsIgnoreCase(oldCodes))
            {
                // Returning true consumes Back, so the activity stays open until the dialog is
                // answered; otherwise the default Back handling runs.
                showDialog(DIALOG_EXIT_WITHOUT_SAVE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    private static final int DIALOG_EXIT_WITHOUT_SAVE = 1000;
    /**
     * Builds the save prompt for DIALOG_EXIT_WITHOUT_SAVE. Yes saves the current selection and
     * closes, No closes without saving, and cancelling only dismisses the prompt, keeping the
     * screen open.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch(id)
        {
            case DIALOG_EXIT_WITHOUT_SAVE:
            {
                
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(R.string.IDS_DO_YOU_WANT_TO_SAVE_CHANGES);

                dialogBuilder.setPositiveButton(R.string.IDS_YES,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            savePrefs(getSelectedCodes());
                            finish();
                        }
                });
                
                
                dialogBuilder.setNegativeButton(R.string.IDS_NO,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                });
                
                dialogBuilder.setCancelable(true);
                dialog = dialogBuilder.create();
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
            
        }
        return dialog;
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    /**
     * Runs LanguageUtil.updateLocaleInfo before every resource lookup, including the title and
     * dialog strings, not only after configuration changes.
     */
    public Resources getResources()
    {
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

}
