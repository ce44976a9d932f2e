/*
 * Builds a per-language table of voice choices from the voice-config section of an admin
 * configuration tree. The constructor finds the section, and each lang child becomes a VoiceConfig
 * that holds its default style index and its list of VoiceStyle entries. Each finished VoiceConfig
 * is stored under its language name in the table that getVoiceStyleTable returns. A configuration
 * read error anywhere is rethrown from the constructor as NimAppException code 1.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoiceConfigReader {
    public VoiceConfigReader(ConfigElement admin) throws NimAppException {
        if (!admin.getName().equals("admin")) {
            throw new NimAppException(0,
                    this);
        }

        try {
            for (int i = 0; i < admin.getElementCount(); i++) {
                ConfigElement e = admin.getElement(i);
                if (e == null) {
                    continue;
                }

                if (e.getName().trim().equalsIgnoreCase("voice-config")) {
                    parseVoiceConfig(e);
                    return;
                }
            }
        } catch (ConfigException e) {
            throw new NimAppException(1,
                    this, e);
        }
    }

    /**
     * Pairs a name for display with the file-set name built by fillVoiceStyleInfo; because it is
     * an inner class, an enclosing reader is needed to create one.
     */
    public class VoiceStyle {
        private String displayName;
        private String fileSetName;

        public VoiceStyle(String disName, String fsName) {
            displayName = disName;
            fileSetName = fsName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getFileSetName() {
            return fileSetName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setFileSetName(String fileSetName) {
            this.fileSetName = fileSetName;
        }

    }

    /**
     * Holds one language's voice settings; the style list starts empty and is filled in place
     * through getVoiceStyleList.
     */
    public class VoiceConfig {
        private String language;

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setVoiceStyleList(ArrayList<VoiceStyle> voiceStyleList) {
            this.voiceStyleList = voiceStyleList;
        }

        public int getDefaultStyleIndex() {
            return defaultStyleIndex;
        }

        public void setDefaultStyleIndex(int defaultStyleIndex) {
            this.defaultStyleIndex = defaultStyleIndex;
        }

        private int defaultStyleIndex;
        private ArrayList<VoiceStyle> voiceStyleList = new ArrayList<VoiceStyle>();

        public ArrayList<VoiceStyle> getVoiceStyleList() {
            return voiceStyleList;
        }

    }

    private void parseVoiceConfig(ConfigElement voiceConfig)
            throws ConfigException {
        for (int i = 0; i < voiceConfig.getElementCount(); i++) {
            ConfigElement parent = voiceConfig.getElement(i);
            if (parent.getName().trim().equalsIgnoreCase("lang")) {
                parseLanguageVoice(parent);
            }
        }
    }

    private void parseLanguageVoice(ConfigElement languageConfig)
            throws ConfigException {
        VoiceConfig voicecfg = new VoiceConfig();

        String lang = languageConfig.getString("name");
        voicecfg.setLanguage(lang);

        for (int i = 0; i < languageConfig.getElementCount(); i++) {
            ConfigElement child = languageConfig.getElement(i);
            if (child.getName().trim().equalsIgnoreCase("voice-styles")) {
                // If a lang has several voice-styles children, their styles collect in one list
                // while the default index from the last one wins; the index is stored as read and
                // is not compared with the list size.
                voicecfg.setDefaultStyleIndex(child.getInt("default"));
                fillVoiceStyleInfo(voicecfg, child, lang);
            }
        }
        // The key is the name attribute, so a later lang with the same name replaces the earlier
        // entry.
        voiceStyleTable.put(voicecfg.getLanguage(), voicecfg);
    }

    private void fillVoiceStyleInfo(VoiceConfig voicecfg,
            ConfigElement voiceStyles, String lang) throws ConfigException {
        for (int k = 0; k < voiceStyles.getElementCount(); k++) {
            ConfigElement style = voiceStyles.getElement(k);
            // The file-set name is the language with all hyphens removed, then a hyphen, then the
            // fileset-name attribute; for example, language en-US with fileset-name f1 gives
            // enUS-f1.
            voicecfg.getVoiceStyleList().add(
                    new VoiceStyle(
                            style.getString("display-name"), lang
                                    .replace("-", "")
                                    + "-"
                                    + style.getString("fileset-name")));
        }
    }

    private Map<String, VoiceConfig> voiceStyleTable = new HashMap<String, VoiceConfig>();

    public Map<String, VoiceConfig> getVoiceStyleTable() {
        return voiceStyleTable;
    }

}
