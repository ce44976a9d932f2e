/*
 * Reads the single msvh value from the first nav-config child of an admin configuration tree and
 * returns it through a getter.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

public class NavConfigReader {
    public NavConfigReader(ConfigElement admin) throws NimAppException {
        if (!admin.getName().equals("admin")) {
            throw new NimAppException(0,
                    this);
        }
        for (int i = 0; i < admin.getElementCount(); i++) {
            ConfigElement e = admin.getElement(i);
            if (e == null) {
                continue;
            }
            if (e.getName().trim().equalsIgnoreCase("nav-config")) {
                // A read error is only printed and the loop still returns, so msvh stays 0 when
                // the attribute is missing or unreadable; it is also 0 when there is no nav-config
                // child.
                try {
                    msvh = e.getFloat("msvh");
                } catch (ConfigException e1) {
                    e1.printStackTrace();
                }
                return;
            }
        }
    }

    public float getMsvh() {
        return msvh;
    }

    private float msvh;
}
