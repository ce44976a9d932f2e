/*
 * A screen where the user ticks kinds of history from a string array and clears them after
 * confirming a warning. The button copies the list's checked states into itemCheckedArray and
 * opens the warning only if at least one row is ticked. Yes calls deleteHistory and finishes; No
 * only closes the dialog. deleteHistory maps list positions 0 to 3 to two database tables and to
 * the inbox and sent box of the place message manager.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;

public class HistorySetting extends ListActivity {
    /**
     * The labels come from preference_history_array, and their order must match the position cases
     * in deleteHistory.
     */
    private String[] GENRES;
    /**
     * These are Boolean objects, one per label, and stay null until the button first fills them.
     */
    private Boolean[] itemCheckedArray;
    /**
     * This value is used as the dialog id for the confirmation warning.
     */
    private int showDialog = 0;
    private ListView listView; 
    /**
     * The title maker is built at field initialization so customizeTitle can run in onCreate
     * before setContentView.
     */
    private FakeTitleMaker titleMaker = new FakeTitleMaker(this,R.layout.pref_fake_title_with_separator);
  
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleMaker.customizeTitle();
        GENRES = getResources().getStringArray(R.array.preference_history_array);        
        itemCheckedArray = new Boolean[GENRES.length];
        
        setListAdapter(new ArrayAdapter<String>(this, 
        		   android.R.layout.simple_list_item_multiple_choice,
                   GENRES));
        
        setContentView(R.layout.history_settings);        
        listView = getListView();
        listView.setItemsCanFocus(false);
        // Multiple choice lets several rows stay checked, and isItemChecked reports each row by
        // position.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);       
      
        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               int len = GENRES.length;
               for(int i = 0; i < len; i++)	{
            	   if(listView.isItemChecked(i)){
            		   itemCheckedArray[i] = true;           		         	  
            	   }
            	   else{
            		   itemCheckedArray[i] = false;
            	   }
            	   
               }
               // If nothing is ticked, the click does nothing.
               if(isCheckedItems()){                	   
                   showDialog(showDialog);
               }                              
            }
        });  
        titleMaker.initFakeTitle(getResources().getString(R.string.IDS_HISTORY));   
    }
    
    private boolean isCheckedItems(){
	    for (boolean isChecked : itemCheckedArray)   {
	        if (isChecked) {
	            return true;
	        }
	    }
	    return false;
    }
    
    private void deleteHistory(){
    	// The app database is opened by name in mode 0 (private) and closed after all deletions.
    	SQLiteDatabase db = openOrCreateDatabase("ABV4",0,null);
    	
    	for(int i=0;i < itemCheckedArray.length;i++){
    		// A null entry takes the list's current check state instead.
    		if(itemCheckedArray[i] == null) itemCheckedArray[i] = listView.isItemChecked(i);
    		if(itemCheckedArray[i]){
    			switch(i){    			
    			case 0:
    				// A missing table raises SQLiteException. It is logged and skipped so the
    				// remaining entries are still cleared.
    				try{
    				   db.delete("Recents",null,null);
    				}catch(SQLiteException e){
    					Nimlog.d(this, "there is no the table in db");
    				}
    				break;
    			case 1:
    				try{
    					db.delete("Favorites",null,null);    			
    				}catch(SQLiteException e){
    					Nimlog.d(this, "there is no the table in db");
    				}
    				break;
    			case 2:
    				// Positions 2 and 3 go through the database engine's message manager, not
    				// through this database handle.
    				UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().deleteInbox();
    			    break;
    			case 3:
    				UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().deleteSentbox();
    			   break;
    			}    			   		    			
    		}       		
    	}    
    	db.close();
    }
    
    /**
     * Only the warning id produces a dialog; any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
    	
        Dialog dialog = null;
        if(id == showDialog){
        	dialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.IDS_WARNING)
                .setMessage(R.string.IDS_THIS_WILL_ERASE_YOUR_PRODNAME)
                .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      deleteHistory();  
                      HistorySetting.this.finish();                      
                    }
                })
                .setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /* User clicked Cancel */
                    }
                })
                .create();
        }
        return dialog;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }
    public Resources getResources() {
        // LanguageUtil.updateLocaleInfo runs on every resource lookup, including the string
        // lookups in onCreate.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
