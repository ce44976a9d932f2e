package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the countries the app offers from the first "supported-countries" child of "admin":
 * its "default" attribute is the default country code, and each child gives a "code" and a display
 * "name". Table and code list keep the config's order.
 */
public class CountryConfigReader {

	private Map<String, String> supportCountryTable = new LinkedHashMap<String, String>();
	private List<String> supportCodeList = new ArrayList<String>();
	private String defaultCountryCode;

	public CountryConfigReader(ConfigElement admin) throws NimAppException {
		if (!admin.getName().equals("admin")) {
			throw new NimAppException(0, this);
		}
		try {
			for (int i = 0; i < admin.getElementCount(); i++) {
				ConfigElement e = admin.getElement(i);
				if (e != null && e.getName().trim().equalsIgnoreCase("supported-countries")) {
					defaultCountryCode = e.getString("default");
					for (int j = 0; j < e.getElementCount(); j++) {
						String code = e.getElement(j).getString("code");
						supportCountryTable.put(code, e.getElement(j).getString("name"));
						supportCodeList.add(code);
					}
					return;
				}
			}
		} catch (ConfigException e) {
			throw new NimAppException(1, this, e);
		}
	}

	public Map<String, String> getSupportCountryTable() {
		return supportCountryTable;
	}

	public List<String> getSupportCodeList() {
		return supportCodeList;
	}

	public String getDefaultCountryCode() {
		return defaultCountryCode;
	}
}
