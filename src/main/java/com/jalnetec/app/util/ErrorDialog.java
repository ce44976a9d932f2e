/*
 * Builds an alert dialog with a notice icon, a message and one OK button that calls the caller's
 * listener. The int constructor looks up the message text from a string resource and delegates.
 */
package com.jalnetec.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alvedor.ADR6300.R;

public class ErrorDialog extends AlertDialog {

    public ErrorDialog(Context context,
                       DialogInterface.OnClickListener clickListener,
                       String msg) {
        super(context, true, null);
        setIcon(R.drawable.notice);
        setMessage(msg);
        setButton(context.getString(R.string.IDS_OK), clickListener);
        // This overrides the cancelable true passed to super, so the back key does not dismiss the
        // dialog.
        setCancelable(false);
    }

    public ErrorDialog(Context context,
                       DialogInterface.OnClickListener clickListener,
                       int stringRid) {
        this(context, clickListener, context.getString(stringRid));
    }
}
