package com.jalnetec.app.util;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A SharedPreferences editor that appends to a stored string instead of replacing it. Call edit
 * first, then appendString, then commit.
 */
public class AppendableEditor {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Map<String, String> pending = new HashMap<>();

    public AppendableEditor(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void edit() {
        editor = preferences.edit();
        pending = new HashMap<>();
    }

    /**
     * A key with nothing stored starts from "".
     */
    public void appendString(String key, String value) {
        String base = pending.containsKey(key) ? pending.get(key) : preferences.getString(key, "");
        pending.put(key, base + value);
        editor.putString(key, base + value);
    }

    public boolean commit() {
        return editor.commit();
    }
}
