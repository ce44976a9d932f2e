package com.jalnetec.app.atlasbook.commonui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog whose bar is labelled with the percentage done only (no "x/max" count).
 */
public class PercentageProgressDialog extends ProgressDialog {

    public PercentageProgressDialog(Context context) {
        super(context);
        setProgressNumberFormat(null);
    }
}
