package com.jalnetec.app.util;

import android.content.SharedPreferences;

/**
 * A SharedPreferences editor that appends to a stored string instead of replacing it. Call edit
 * first, then appendString, then commit.
 */
public class AppendableEditor {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public AppendableEditor(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void edit() {
        editor = preferences.edit();
    }

    /**
     * A key with nothing stored starts from "".
     */
    public void appendString(String key, String value) {
        editor.putString(key, preferences.getString(key, "") + value);
    }

    public boolean commit() {
        return editor.commit();
    }
}
