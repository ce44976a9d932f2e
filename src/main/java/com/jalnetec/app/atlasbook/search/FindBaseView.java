/*
 * Bare activity without a title bar that shows the shared find_base_view layout and defines int
 * constants for four kinds of find.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.jalnetec.app.atlasbook.R;

public class FindBaseView extends Activity {
    public static final int FIND_BUSINESS = 1;
    public static final int FIND_MOVIES = 2;
    public static final int FIND_EVENTS = 3;
    public static final int FIND_ADDRESS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_base_view);
    }
}
