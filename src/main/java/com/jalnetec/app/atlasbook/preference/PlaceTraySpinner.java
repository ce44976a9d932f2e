/*
 * A category spinner for the map tray whose choices are the values of the resource engine's
 * first-level category table, listed in the reverse of the order the base class produces.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.Context;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

public class PlaceTraySpinner extends CategorySpinner
{
    public PlaceTraySpinner(Context ctx, String prefCode)
    {
        super(ctx, R.string.IDS_MAP_TRAY_OPTIONS, prefCode);
    }

    protected Collection<Category> constructCategoryCollecion()
    {
        return UiEngine.getInstance(ctx).getResourceEngine().get1stLvCategoryTable().values();
    }
    
    /**
     * Pushes the base list onto a stack and pops it into a new list to reverse it, so [A, B, C]
     * becomes [C, B, A].
     */
    public List<Category> constructList(Collection<Category> c)
    {
        List<Category> tmp = super.constructList(c);
        // Reverse the order of the base list
        Stack<Category> stack = new Stack<Category>();
        for (Category cat : tmp)
        {
            stack.push(cat);
        }
        List<Category> list = new ArrayList<Category>();
        while (!stack.empty())
        {
            list.add(stack.pop());
        }
        return list;
    }

}
