package com.jalnetec.app.atlasbook.commonui;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker the event wizard opens on its stored date.
 */
public class CustomerDatePickDialog extends DatePickerDialog {

    public CustomerDatePickDialog(Context context, OnDateSetListener callBack, int year,
            int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }
}
