/*
 * Spinner showing a "none" placeholder at position 0, then category items, with the item whose
 * code matches the default code preselected. Linked spinners exchange selections through an
 * internal `Observable`. Choosing a real item broadcasts its position, and any observer showing
 * that same position resets itself to the placeholder. Because positions, not codes, are compared,
 * linked spinners only exclude each other correctly when their item lists line up index by index.
 * Items are built once in the constructor and can be rebound later with `reInitSpinner`.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.HtmlArrayAdapter;
import com.jalnetec.app.util.log.Nimlog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class CategorySpinner extends Spinner implements Observer {
    protected static int MAX_SELECTED_COUNT = 4;

    protected List<Item> items = new ArrayList<Item>();

    /**
     * Kept so `reInitSpinner` can resolve the same default after `items` changes.
     */
    private String defaultCode = "";

    private int prompt = 0;

    // Only notifies observers when a real item (not the placeholder at 0) is chosen
    protected Observable observable = new Observable() {
        public void notifyObservers(Object data) 
        {
            // Position 0 is the placeholder and is never broadcast. Without `setChanged`,
            // `java.util.Observable` would skip notifying anyone.
            if((Integer)data != 0)
            {
                setChanged();
                super.notifyObservers(data);
            }
        }
    }; 
    
    public CategorySpinner(Context context, int promptID, String dftCode) {
        super(context);
        ctx = context;
        this.defaultCode = dftCode;
        prompt = promptID; 
        
        // Items must exist before the default code can be turned into a position.
        initItems();
        
        int defaultPosition = translateToPosition(defaultCode);
        initSpinner(defaultPosition); 
    } 
    
    public void setEnabled (final boolean enable)
    {
        super.setEnabled(enable);
        // For either value of `enable`, the view is also made unclickable and unfocusable, and its
        // background is dimmed to alpha 120 of 255.
        this.setClickable(false);
        this.getBackground().setAlpha(120);
        this.setFocusable(false);
    }

    public void update(Observable observable, Object data) 
    {       
        int newPosition = (Integer)data;
        // Example: another spinner selects position 3. This one, showing 3, resets to 0, while one
        // showing 0 or 5 is left alone.
        if(this.getSelectedItemPosition() == newPosition && this.getSelectedItemPosition() != 0)
        {
            // The resulting selection of 0 is broadcast through this spinner's own observable,
            // which drops it, so no reset chain follows.
            this.setSelection(0);
        }
    }
    
    public void addObserver(Observer ob) {
        this.observable.addObserver(ob);
    }
    
    public void removeObserver(Observer ob) {
        this.observable.deleteObserver(ob);
    } 

    public void removeAllObs() {
            this.observable.deleteObservers();
    } 
    
    public void reInitSpinner()
    {
        int defaultPosition = translateToPosition(defaultCode);
        initSpinner(defaultPosition); 
            
    }

    /**
     * Each call creates a new adapter and a new selection listener over the current `items`.
     */
    private void initSpinner(int defaultPosition) 
    {
        setPrompt(ctx.getString(prompt));
        HtmlArrayAdapter<Item> adapter = new HtmlArrayAdapter<Item>(ctx,
                android.R.layout.simple_spinner_item, items);
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(defaultPosition);

        setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView< ? > parent, View view, int position, long id) 
            {
                observable.notifyObservers(position);
            }

            public void onNothingSelected(AdapterView< ? > parent) 
            {
                
            }

        });
    }

    Context ctx = null;

    /**
     * Compares each trimmed item code with the argument as given, and the first match wins. A null
     * code, or one not found (which is logged), yields 0, the placeholder.
     */
    protected int translateToPosition(String selectedItemCode) 
    {
        if (selectedItemCode != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCode().trim().equals(selectedItemCode)) {
                    return i;
                }
            }
            Nimlog.e(this, "should not have been here!");
            return 0;
        } else {
            return 0;
        }
    }
    
    protected abstract Collection<Category> constructCategoryCollecion();

    private void initItems()
    {
        // Position 0 is reserved for this entry, and both the observable and `update` treat it as
        // "no choice".
        items.add(new Item(ctx.getString(R.string.IDS_NONE), "PLACE_HOLDER"));
        List<Category> list = constructList(constructCategoryCollecion());
        for (Category c : list) 
        {
            // Categories with a null or blank code are dropped; names and codes are trimmed.
            if (c.getCode() != null && !c.getCode().trim().equals("")) 
            {
                items.add(new Item(c.getName().trim(), c.getCode().trim()));
            }
        }         
    }

    /**
     * Skips categories whose caption contains the `IDS_MORE` text, compared upper-cased. A
     * blank-coded category is replaced by its first subcategory, or dropped if it has none. A null
     * caption or code throws here.
     */
    public List<Category> constructList(Collection<Category> collection) 
    {
        ArrayList<Category> categoryList;
        String more;

        categoryList = new ArrayList<Category>();
        
        more = ctx.getString(R.string.IDS_MORE).toUpperCase();
        for (Category cate : collection) 
        {
            if (!cate.getCaption().toUpperCase().contains(more)) 
            {
                if (cate.getCode().trim().equals("")) 
                {
                    if (cate.getSubcategoryCount() > 0) 
                    {
                        categoryList.add(cate.getSubcategory(0));
                    }
                } else 
                {
                    categoryList.add(cate);
                }
            }
        }

        return categoryList;
    }

    public static class Item {
        private String name, code;

        public String toString() {
            return name;
        }

        /**
         * Hash and equality use only `code`, so two items with the same code and different names
         * are equal.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((code == null) ? 0 : code.hashCode());

            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Item other = (Item) obj;

            if (code == null) {
                if (other.code != null)
                    return false;
            } else if (!code.equals(other.code))
                return false;

            return true;
        }

        public Item(String name, String code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

}
