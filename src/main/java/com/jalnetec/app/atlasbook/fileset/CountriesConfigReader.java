/*
 * Parses a "country-config" element into three lookup tables: country code to country phone
 * number, country code to address layout, and country phone number to phone formatting strings.
 * The constructor creates the tables and feeds each country child to parseAddressFormats, which
 * fills all three. A ConfigException from any country is rethrown as NimAppException code 1.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;

import java.util.Hashtable;
import java.util.Vector;

public class CountriesConfigReader {
	
	/**
	 * Each value is a list of address lines; each line is an int array of part types in config
	 * order.
	 */
	private Hashtable<String, Vector<int[]>> formatsTable;
	/**
	 * Keyed by the country phone number, not the country code. Each array holds the country-code
	 * prefix, the country-code suffix and the area-code suffix, with an empty string for a missing
	 * attribute.
	 */
	private Hashtable<String, String[]> phoneNumberFormatTable;
	private Hashtable<String, String> countryCodeTable;
	
	public CountriesConfigReader(ConfigElement fileElement) throws NimAppException {
		
		if (!fileElement.getName().equals("country-config")) {
			throw new NimAppException(0, this);
		}
		
		formatsTable = new Hashtable<String, Vector<int[]>>();
		phoneNumberFormatTable = new Hashtable<String, String[]>();
		countryCodeTable = new Hashtable<String, String>();
		
	    try {
			for(int i = 0; i < fileElement.getElementCount(); i++) {
				ConfigElement country = fileElement.getElement(i);
				parseAddressFormats(country);
			}
		} catch (ConfigException e) {
			throw new NimAppException(1, this, e);
		}
	}
	
	public void parseAddressFormats(ConfigElement countryElement) throws ConfigException{
		
		int addressLine;
		int partType;
		ConfigElement addressFormatElement;
		ConfigElement addressPartElement;
		String countryCode = countryElement.getString("code");
		
		String countryPhoneNumber = countryElement.getString("country-phone-number");
		// A later country with the same code, or for the phone table the same phone number,
		// replaces the earlier entry.
		countryCodeTable.put(countryCode, countryPhoneNumber);
		
		for(int i = 0; i < countryElement.getElementCount(); i++) {
			ConfigElement country = countryElement.getElement(i);
			if (country.getName().equalsIgnoreCase("address-format")) {
				Vector<int[]> addressFormat = new Vector<int[]>();
				
				for(addressLine = 0; addressLine < country.getElementCount(); addressLine++) {
					addressFormatElement = country.getElement(addressLine);
					
					// For example, a line with two part children of types 3 and 5 becomes {3, 5};
					// a line with no parts becomes an empty array.
					int[] addressLineFormat = new int[addressFormatElement.getElementCount()];
					for(partType = 0; partType < addressFormatElement.getElementCount(); partType ++) {
						addressPartElement = addressFormatElement.getElement(partType);
						addressLineFormat[partType] = addressPartElement.getInt("type"); 
					}
					addressFormat.addElement(addressLineFormat);
				}
				
				formatsTable.put(countryCode, addressFormat);	
			} else if (country.getName().equalsIgnoreCase("phone-number-format")) {
				String[] phoneNumberFormat = new String[3];
				
				if (country.hasAttribute("country-code-prefix")) {
					phoneNumberFormat[0] = country.getString("country-code-prefix");
				} else {
					phoneNumberFormat[0] = "";
				}
				
				if (country.hasAttribute("country-code-suffix")) {
					phoneNumberFormat[1] = country.getString("country-code-suffix");
				} else {
					phoneNumberFormat[1] = "";
				}

				if (country.hasAttribute("area-code-suffix")) {
					phoneNumberFormat[2] = country.getString("area-code-suffix");
				} else {
					phoneNumberFormat[2] = "";
				}
				
				phoneNumberFormatTable.put(countryPhoneNumber,phoneNumberFormat); 
			}
		}
 
	}
	
	
	public Hashtable<String, Vector<int[]>> getFormatsTable() {
		return formatsTable;
	}
		
	public Hashtable<String, String[]> getPhoneNumberFormatTable() {
		return phoneNumberFormatTable;
	}
	
	public Hashtable<String, String> getCountryCodeTable() {
		return countryCodeTable;
	}
	

}
