/*
 * Reads the main-menu settings from an admin configuration tree: the constructor finds the
 * main-menu child and hands it to the parser, which fills in the out-of-box location and the
 * product tips. All the work happens in the constructor, so the getters only return what was found
 * there.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;

import java.util.ArrayList;

public class MainViewReader {
    private float mLongitute;
    private float mLatitude;
    private String mOutOfBoxAddr;
    private ArrayList<String> mProductTips = new ArrayList<String>();

    public MainViewReader(ConfigElement admin) throws NimAppException {
        // The root name must match exactly, including case and spacing, while child names below
        // are trimmed and compared ignoring case.
        if (!admin.getName().equals("admin")) {
            throw new NimAppException(0, this);
        }
        for (int i = 0; i < admin.getElementCount(); i++) {
            ConfigElement e = admin.getElement(i);
            if (e == null) {
                continue;
            }

            if (e.getName().trim().equalsIgnoreCase("main-menu")) {
                parseMainViewConfig(e);
                // Only the first main-menu child is read; if there is none, the coordinates stay
                // 0, the address stays null and the tip list stays empty.
                return;
            }
        }
    }

    private void parseMainViewConfig(ConfigElement mainmenu) {
        for (int i = 0; i < mainmenu.getElementCount(); i++) {
            ConfigElement e = mainmenu.getElement(i);
            if (e == null) {
                continue;
            }
            // A ConfigException from one child is logged and skipped, so fields assigned before
            // the failing read keep their new values and later children are still parsed.
            try {
                if (e.getName().trim().equalsIgnoreCase("outofboxaddress")) {
                    mLongitute = e.getFloat("lon");
                    mLatitude = e.getFloat("lat");
                    mOutOfBoxAddr = e.getString("name");
                } else if (e.getName().trim()
                        .equalsIgnoreCase("product-tips")) {
                    mProductTips.add(e.getString("content"));
                }
            } catch (ConfigException ex) {
                Nimlog.e(this, ex.getMessage());
            }
        }
    }

    public float getLongitute() {
        return mLongitute;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public String getOutOfBoxAddr() {
        return mOutOfBoxAddr;
    }

    public ArrayList<String> getProductTips() {
        return mProductTips;
    }
}
