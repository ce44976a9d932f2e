/*
 * Reads the map zoom settings from the map-config section of an admin configuration tree into
 * three structures: a list of named scales, a map from place type to zoom level, and an ordered
 * list of speed and mpp pairs for follow-me zoom. The constructor finds the section and runs the
 * parser, and each getter returns whatever the parser built. Any configuration read error stops
 * the whole parse.
 */
package com.jalnetec.app.atlasbook.fileset;

import android.util.Log;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapConfigReader {
    private List<MapScale> mapScaleList;

    private List<ZoomLevel> zoomLevelList;

    /**
     * Holds one map-scales child, with its level, mpp and name copied straight from the attributes
     * of the same names.
     */
    public class MapScale {
        public int level;

        public float mpp;

        public String name;

        MapScale(int level, float mpp, String name) {
            this.level = level;
            this.mpp = mpp;
            this.name = name;
        }
    }

    /**
     * Holds one follow-me-zoom child: a speed value paired with its mpp value, kept in document
     * order.
     */
    public class ZoomLevel {
        public float speed;

        public float mpp;

        ZoomLevel(float speed, float mpp) {
            this.speed = speed;
            this.mpp = mpp;
        }
    }

    public MapConfigReader(ConfigElement admin) throws NimAppException {
        if (!admin.getName().equals("admin")) {
            throw new NimAppException(0,
                    this);
        }

        // A missing attribute anywhere in the section raises a ConfigException, which is rethrown
        // as NimAppException code 1 with the cause attached; only the first map-config child is
        // parsed.
        try {
            for (int i = 0; i < admin.getElementCount(); i++) {
                ConfigElement e = admin.getElement(i);
                if (e == null) {
                    continue;
                }

                if (e.getName().trim().equalsIgnoreCase("map-config")) {
                    parseMapConfig(e);
                    return;
                }
            }
        } catch (ConfigException e) {
            throw new NimAppException(1,
                    this, e);
        }
    }

    public List<MapScale> getMapScaleList() {
        return mapScaleList;
    }

    public List<ZoomLevel> getZoomLevelList() {
        return zoomLevelList;
    }

    /**
     * The two list getters return null when their section is missing, but this one throws
     * NimAppException code 1 if no zoom-to-levels section was read.
     */
    public HashMap<String, Integer> getZoom2LevelMap()
            throws NimAppException {
        if (zoomLevelMap == null) {
            throw new NimAppException(1,
                    this);
        } else {
            return zoomLevelMap;
        }
    }

    private void parseMapConfig(ConfigElement mapConfig) throws ConfigException {
        for (int i = 0; i < mapConfig.getElementCount(); i++) {
            ConfigElement parent = mapConfig.getElement(i);
            Log.v("AdminConfig", parent.getName());
            if (parent.getName().trim().equalsIgnoreCase("map-scales")) {
                ConfigElement parentArea = parent;
                // A new list is created for each map-scales section, so a repeated section
                // replaces the earlier one instead of adding to it.
                mapScaleList = new ArrayList<MapScale>();
                int nCount = parentArea.getElementCount();
                for (int j = 0; j < nCount; j++) {
                    ConfigElement child = parentArea.getElement(j);
                    // Each child must have level, mpp and name; a single missing attribute throws
                    // and abandons the rest of the parse.
                    int level = child.getInt("level");
                    Float mpp = child.getFloat("mpp");
                    String name = child.getString("name");
                    mapScaleList.add(new MapScale(level, mpp.floatValue(),
                            name));
                }
            } else if (parent.getName().trim()
                    .equalsIgnoreCase("zoom-to-levels")) {
                ConfigElement parentArea = parent;
                // The keys are the attribute names themselves, read from the zoom-to-levels
                // element rather than from its children, and all five must be present.
                zoomLevelMap = new HashMap<String, Integer>();
                zoomLevelMap.put("addr", parentArea.getInt("addr"));
                zoomLevelMap.put("city", parentArea.getInt("city"));
                zoomLevelMap.put("state", parentArea.getInt("state"));
                zoomLevelMap.put("postal", parentArea.getInt("postal"));
                zoomLevelMap.put("default", parentArea.getInt("default"));
            } else if (parent.getName().trim()
                    .equalsIgnoreCase("follow-me-zoom")) {
                ConfigElement parentArea = parent;
                zoomLevelList = new ArrayList<ZoomLevel>();
                int nCount = parentArea.getElementCount();
                for (int j = 0; j < nCount; j++) {
                    ConfigElement child = parentArea.getElement(j);
                    float speed = child.getFloat("speed");
                    float mpp = child.getFloat("mpp");
                    zoomLevelList.add(new ZoomLevel(speed, mpp));
                    Log.v("AdminConfig", speed + ","
                            + mpp + ",");
                }
            }
        }
    }

    private HashMap<String, Integer> zoomLevelMap;
}
