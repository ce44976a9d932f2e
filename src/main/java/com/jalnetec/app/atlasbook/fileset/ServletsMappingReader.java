package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.Hashtable;

/**
 * Reads the server targets of the request types from the first "servlets-mapping" child of
 * "admin": each child maps its "name" (a request type such as "nav") to its "target" (such as
 * "nav,global").
 */
public class ServletsMappingReader {

	private Hashtable<String, String> servletMappings = new Hashtable<String, String>();

	public ServletsMappingReader(ConfigElement admin) throws NimAppException {
		if (!admin.getName().equals("admin")) {
			throw new NimAppException(0, this);
		}
		try {
			for (int i = 0; i < admin.getElementCount(); i++) {
				ConfigElement e = admin.getElement(i);
				if (e != null && e.getName().trim().equalsIgnoreCase("servlets-mapping")) {
					for (int j = 0; j < e.getElementCount(); j++) {
						servletMappings.put(e.getElement(j).getString("name"),
								e.getElement(j).getString("target"));
					}
					return;
				}
			}
		} catch (ConfigException e) {
			throw new NimAppException(1, this, e);
		}
	}

	public Hashtable<String, String> getServletMappings() {
		return servletMappings;
	}
}
