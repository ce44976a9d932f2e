/*
 * Spinner whose entries are the carousel config options followed by the first-level event
 * categories, prompted with `IDS_CONTENT_OPTIONS`. The base class adds the "none" placeholder and
 * filters the combined list.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.Context;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * @see CarouselSetting
 */
public class CarouselSpinner extends CategorySpinner {

    public CarouselSpinner(Context context, String code) {
        super(context, R.string.IDS_CONTENT_OPTIONS, code);
    }

    @Override
    protected Collection<Category> constructCategoryCollecion() {
        // Config entries come first, so they take the lowest positions after the placeholder.
        List<Category> list = new ArrayList<Category>();
        list.addAll(Arrays.asList(getCateFromConfig()));
        list.addAll(Arrays.asList(UiEngine.getInstance(ctx)
                .getResourceEngine().get1stLvEventCategories(true)));
        return list;
    }
    
    private Category[] getCateFromConfig()
    {
        String[] text = ctx.getResources().getStringArray(R.array.carousel_option_text);
        String[] code = ctx.getResources().getStringArray(R.array.carousel_option_code);
        // The two config arrays pair by index. Unequal lengths abort with a `RuntimeException`
        // instead of building a partial list.
        if(text.length != code.length)
        {
            throw new RuntimeException("Config File Error!");
        }
        Category[] cates = new Category[text.length];
        for (int i = 0 ; i < cates.length; i++)
        {
            cates[i] = new Category();
            cates[i].setName(text[i]);
            cates[i].setCode(code[i]);
        }
        return cates;
    }

}
