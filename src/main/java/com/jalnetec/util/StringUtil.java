package com.jalnetec.util;

import com.jalnetec.nb.internal.NBInternal;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Static helpers for text, byte-array pattern matching, and distance and time display strings.
 */
public class StringUtil {
	/**
	 * Callers test "> MATCH_NONE" for any kind of match, so MATCH_NONE must stay the smallest
	 * value.
	 */
	public static final int MATCH_NONE = 0;
	public static final int MATCH_WILDCARD = 1;
	public static final int MATCH_CHOICE = 2;
	public static final int MATCH_NEGATIVE = 2;
	public static final int MATCH_EXACT = 3;	

	/**
	 * Uses the encoding set on NBInternal when there is one, else the platform default; null gives
	 * an empty array.
	 */
	public static byte[] getBytes(String str) {
		byte[] retVal;
		
		if (str == null)
			retVal = "".getBytes();
		else {
			if (NBInternal.getNBInternal().getEncoding() != null) {
				try {
					retVal = str.getBytes(NBInternal.getNBInternal().getEncoding());
				} catch (UnsupportedEncodingException e) {
					retVal = str.getBytes();
				}
			} else
				retVal = str.getBytes();
		}
		
		return retVal;
	}
	
	public static String safeString(String str) {
		return str == null ? "" : str;
	}
	
	/**
	 * Unlike safeString, null becomes the literal text "null" so it shows up in messages.
	 */
	public static String checkNullString(String str) {
		return str==null?"null":str;
	}
	
	/**
	  <p> Convert a heading that is in degrees [0.0,360.0) to an 8-point
	  compass direction.
	  
	@param 		heading The heading in degrees [0.0,360.0)
	@return		Returns the heading in an 8-point compass direction
	*/	
	public static String formatHeading(double heading) {
		final String[] HEADING_STRINGS  = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" } ;
		// Each bound is the upper edge of the 45-degree sector of the same index, e.g. 100.0 is
		// below 112.5 so it gives "E".
		final double[] HEADING_DEGREES = { 22.5, 67.5, 112.5, 157.5, 202.5, 247.5, 292.5, 337.5 };
		for (int i=0; i<HEADING_DEGREES.length; ++i)
			if (heading < HEADING_DEGREES[i]) return HEADING_STRINGS[i];
		return HEADING_STRINGS[0]; // Default return is 'N', a case would be heading >= HEADING_DEGREES[last] (337.5)
	}
	
	/**
	 * Java bytes are signed, so 0x80..0xFF sort before 0x00..0x7F. Null sorts before any array,
	 * and a prefix sorts before the longer array. Returns only -1, 0 or 1.
	 */
	public static int compare(byte[] str1, byte[] str2) {
		int retVal;
		
		if (str1 == str2) 
			retVal = 0;
		else {
			if (str1 == null) {
				retVal = -1;
			} else if (str2 == null) {
				retVal = 1;
			} else {
				int len = str1.length < str2.length ? str1.length : str2.length;
			
				for (int i = 0; i < len; i++) {
					if (str1[i] < str2[i])
						return -1;
					else if (str1[i] > str2[i]) 
						return 1;
				}
			
				retVal = str1.length == str2.length ? 0 : str1.length < str2.length ? -1 : 1;
			}
		}
		
		return retVal;
	}
		
	/**
	 * A lone "*" matches anything, a leading "!" negates the rest, and "|" separates alternatives.
	 * A null pattern matches only null or empty text.
	 */
	public static int matchSimplePattern(String ptext, String str) {		
		return matchSimplePatternImpl(ptext, 0, ptext == null ? 0 : ptext.length(), str, 0, str == null ? 0 : str.length());
	}
	
	public static int matchSimplePattern(byte[] ptext, byte[] str) {		
		return matchSimplePatternImpl(ptext, 0, ptext == null ? 0 : ptext.length, str, 0, str == null ? 0 : str.length);
	}
	
	/**
	 * Works on the pattern window [poffset, poffset+plen), so alternatives recurse without copying
	 * substrings.
	 */
	private static int matchSimplePatternImpl(String ptext, int poffset, int plen, String str, int soffset, int slen) {
		int r;
		
		if (ptext == null) {
			r = str == null || slen == 0 ? MATCH_EXACT : MATCH_NONE;
		} else {
			if (plen == 1 && ptext.regionMatches(false, poffset, "*", 0, 1)) {
				return MATCH_WILDCARD;
			} else {
				int e = ptext.indexOf('|', poffset);
				// An '|' past the window belongs to an outer alternative and is ignored here.
				e = e == -1 || e >= poffset + plen ? -1 : e;
				
				if (ptext.regionMatches(false, poffset, "!", 0, 1)) {
					r = plen > 0 && matchSimplePatternImpl(ptext, poffset + 1, plen - 1, str, soffset, slen) == MATCH_NONE ? MATCH_NEGATIVE : MATCH_NONE;
				} else if (e != -1) {
					// The first alternative is tried alone, and the rest only if it fails; success
					// there reports MATCH_CHOICE. E.g. "a|b" gives MATCH_EXACT for "a" and
					// MATCH_CHOICE for "b".
					r = matchSimplePatternImpl(ptext, poffset, e - poffset, str, soffset, slen);
					if (r == MATCH_NONE)
						r = matchSimplePatternImpl(ptext, e + 1, plen - (e - poffset) - 1, str, soffset, slen) > MATCH_NONE ? MATCH_CHOICE : MATCH_NONE;
				} else {
					// An empty alternative, as on the right of "a|", matches null or empty text as
					// MATCH_WILDCARD.
					if (plen == 0 && (str == null || slen == 0)) {
						return MATCH_WILDCARD;
					} else if (str == null) {
						r = MATCH_NONE;
					} else if (plen == slen) {
						// With equal lengths the whole window is compared, case-sensitively.
						r = str.regionMatches(false, soffset, ptext, poffset, plen) ? MATCH_EXACT : MATCH_NONE;
					} else {
						r = plen + poffset > slen + soffset && ptext.charAt(slen + soffset) == '|' && str.regionMatches(false, soffset, ptext, poffset, plen) ? MATCH_CHOICE : MATCH_NONE;
					}
				}
			}	
		}
		
		return r;
	}
	
	/**
	 * Byte twin of the String version, so keep both in step. '|', '*' and '!' must be single bytes
	 * in the pattern's encoding.
	 */
	private static int matchSimplePatternImpl(byte[] ptext, int poffset, int plen, byte[] str, int soffset, int slen) {		
		int r;
		
		if (ptext == null) {
			r = str == null || slen == 0 ? MATCH_EXACT : MATCH_NONE;
		} else {
			if (plen == 1 && regionMatches(ptext, poffset, PATTERN_MATCH_ANY, 0, 1)) {
				return MATCH_WILDCARD;
			} else {
				int e = indexOf(ptext, '|', poffset);
				e = e == -1 || e >= poffset + plen ? -1 : e;
				
				if (regionMatches(ptext, poffset, PATTERN_MATCH_NONE, 0, 1)) {
					r = plen > 0 && matchSimplePatternImpl(ptext, poffset + 1, plen - 1, str, soffset, slen) == MATCH_NONE ? MATCH_NEGATIVE : MATCH_NONE;
				} else if (e != -1) {
					r = matchSimplePatternImpl(ptext, poffset, e - poffset, str, soffset, slen);
					if (r == MATCH_NONE)
						r = matchSimplePatternImpl(ptext, e + 1, plen - (e - poffset) - 1, str, soffset, slen) > MATCH_NONE ? MATCH_CHOICE : MATCH_NONE;
				} else {
					if (plen == 0 && (str == null || slen == 0)) {
						return MATCH_WILDCARD;
					} else if (str == null) {
						r = MATCH_NONE;
					} else if (plen == slen) {
						r = regionMatches(str, soffset, ptext, poffset, plen) ? MATCH_EXACT : MATCH_NONE;
					} else {
						r = plen + poffset > slen + soffset && ptext[slen + soffset] == '|' && regionMatches(str, soffset, ptext, poffset, plen) ? MATCH_CHOICE : MATCH_NONE;
					}
				}
			}	
		}
		
		return r;
	}
	
	/**
	 * Out-of-range offsets or lengths give false rather than throwing; a zero len within bounds
	 * gives true.
	 */
	public static boolean regionMatches(byte[] str1, int soffset, byte[] str2, int toffset, int len) {		
		boolean retVal = false;
		
		if (toffset >= 0 && soffset >= 0
				&& soffset <= (str1.length - len)
				&& toffset <= (str2.length - len)) {
			retVal = true;
			while (len-- > 0) {
				if (str1[soffset++] != str2[toffset++]) {
					retVal = false;
					break;
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * ch is narrowed to a byte, so only its low eight bits are compared. Returns -1 when absent or
	 * when startPos is past the end.
	 */
	public static int indexOf(byte[] str, char ch, int startPos) {
		int retVal = -1;
		
		for (int i = startPos; i < str.length; i++) {
			if (str[i] == (byte) ch) {
				retVal = i;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Byte forms of the "*" and "!" markers, in the platform default encoding.
	 */
	private final static byte[] PATTERN_MATCH_ANY = "*".getBytes();
	private final static byte[] PATTERN_MATCH_NONE = "!".getBytes();
	
		/**
		 * Formats a numeric value representing a distance in meters to a string in
		 * miles (feet for short distances) or kilometers (meters for short distances).
		 * Values below decLimit are shown with one decimal place, larger ones as integers.
		 *
		 * @param dist the distance to be formatted in meters.
		 * @param showUnits if 'true' a textual representation of the units for the display of the
		 * distance (km, mi, etc.) will be appended to the generated string.
		 * @param decLimit values (in miles or kilometers) below this limit are shown with one decimal place.
		 * @param floatingPointDelimeter the character that replaces '.' in the result.
		 */
		public static String formatDistance(double dist, boolean showUnits, double decLimit,boolean round,
								boolean metric, boolean shortUnitNames, char floatingPointDelimeter) {
	
			StringBuffer buffer = new StringBuffer();
			double tempDist = dist;
			double distUnits;
			boolean smallUnits = false;
	
			if (metric) {
				distUnits = tempDist / 1000;
			} else {
				// Meters per mile, rounded to 1609.
				distUnits = tempDist / 1609;
			}
	
			// Feet below about 1000 feet, meters below 1 kilometer
			if( ((distUnits < 0.189204545) && showUnits && !metric) || 
			    ((distUnits < 1.0) && showUnits && metric))  {
				// Small units are used only when units are shown. The mile bound 0.189204545 times
				// 5280 is 999 feet.
				smallUnits = true;
				double r = 5.0;
	               		if (metric) {
					if (round) {
					   	// Nearest 10 m: 734 becomes 739/10, then 73, so 730; 736 becomes 740.
					   	tempDist = (int)(((tempDist + r)/10.0))*10;
					}
				} else {
	                		// 3.2808 feet per meter.
	                		tempDist = 3.2808 * tempDist;
					if (round) {
						r = 25;
						// Nearest 50 ft: 620 becomes 645/50, then 12, so 600; 630 becomes 650.
						tempDist = (int)(((tempDist + r)/50.0))*50;
					}
				}
	
				buffer.append((int)tempDist);
	
			} else if (distUnits < decLimit) {
				// formatFloat truncates to one decimal place rather than rounding.
				buffer.append(StringUtil.formatFloat(distUnits, 1));
			} else {
				// The cast truncates toward zero, so 12.9 shows as 12.
				buffer.append((int)distUnits);
			}
	
			if (showUnits) {
				if (shortUnitNames) {
					if (metric) {
	                    buffer.append(smallUnits?" m":" km");
					} else {
						buffer.append(smallUnits?" ft":" mi");
					}
	
				} else {
					if (metric) {
						buffer.append(smallUnits?" meters":" kilometers");
					} else {
						buffer.append(smallUnits?" feet":" miles");
					}
				}
			}
	
			// Done after the units are appended; none of the unit texts contain '.'.
			return buffer.toString().replace('.', floatingPointDelimeter);
		}
	
	/**
	 * Cuts Double's string form to precision digits after the point without rounding, e.g. 2.789
	 * at precision 1 gives "2.7". Precision 0 drops the point too.
	 */
	public static String formatFloat(double value, int precision) {
		StringBuffer buffer = new StringBuffer();
		int i;
	
		buffer.append(value);
	
		for (i = 0; i < buffer.length(); ++i) {
			if (buffer.charAt(i) == '.' && buffer.length() - i - 1 > precision) {
				// Keeps the point plus precision digits; the extra minus one for precision 0
				// removes the point.
				buffer.setLength(i + precision + 1 - (precision == 0 ? 1 : 0));
				break;
			}
		}
	
		return buffer.toString();
	}
	
	
		/**
		 * When tapeDistVal is exactly 1500, feet are used up to 0.284090909 mi (1500 ft) and
		 * meters below 1.5 km. No delimiter replacement is done.
		 */
		public static String formatDistance(double dist, boolean showUnits, double decLimit,boolean round,
								boolean metric, boolean shortUnitNames, double tapeDistVal) {
	
			StringBuffer buffer = new StringBuffer();
			double tempDist = dist;
			double distUnits;
			boolean smallUnits = false;
	
			if (metric) {
				distUnits = tempDist / 1000;
			} else {
				distUnits = tempDist / 1609;
			}
	
			// with a tape distance of 1500, non-metric distances up to
			// about 1500 feet are shown in feet as opposed to miles.
			if( ((distUnits < 0.189204545) ||
				(tapeDistVal == 1500.0 && (distUnits < 0.284090909))) && showUnits && !metric) 
			{
				smallUnits = true;
				double r = 5.0;
	               		if (metric) {
					if (round) {
						tempDist = (int)(((tempDist + r)/10.0))*10;
					}
				} else {
	                		tempDist = 3.2808 * tempDist;
					if (round) {
						r = 25;
						tempDist = (int)(((tempDist + r)/50.0))*50;
					}
				}
	
				buffer.append((int)tempDist);
	
			// with a tape distance of 1500, metric distances below
			// 1.5 km are shown in meters as opposed to kilometers.
			} else if (((distUnits < 1.0) ||
				 (tapeDistVal == 1500.0 && (distUnits < 1.5))) && showUnits && metric) 
			{
	
				smallUnits = true;
				double r = 5.0;
	               		if (metric) {
					if (round) {
					   	tempDist = (int)(((tempDist + r)/10.0))*10;
					}
				} else {
	                		tempDist = 3.2808 * tempDist;
					if (round) {
						r = 25;
						tempDist = (int)(((tempDist + r)/50.0))*50;
					}
				}
	
				buffer.append((int)tempDist);
	
			} else if (distUnits < decLimit) {
				buffer.append(StringUtil.formatFloat(distUnits, 1));
			} else {
				buffer.append((int)distUnits);
			}
	
			if (showUnits) {
				if (shortUnitNames) {
					if (metric) {
	                    buffer.append(smallUnits?" m":" km");
					} else {
						buffer.append(smallUnits?" ft":" mi");
					}
	
				} else {
					if (metric) {
						buffer.append(smallUnits?" meters":" kilometers");
					} else {
						buffer.append(smallUnits?" feet":" miles");
					}
				}
			}
	
			return buffer.toString();
		}
	
		/**
			 * Formats a numeric value representing a distance in meters to a string in
			 * miles (feet for short distances) or kilometers (meters for short distances).
			 * Values below decLimit are shown with one decimal place, larger ones as integers.
			 *
			 * @param dist the distance to be formatted in meters.
			 * @param showUnits if 'true' a textual representation of the units for the display of the
			 * distance (km, mi, etc.) will be appended to the generated string.
			 * @param decLimit values (in miles or kilometers) below this limit are shown with one decimal place.
			 */
			public static String formatDistance(double dist, boolean showUnits, double decLimit,boolean round,
									boolean metric, boolean shortUnitNames) {
		
				// Same rules as the delimiter overload, but '.' is left as is.
				StringBuffer buffer = new StringBuffer();
				double tempDist = dist;
				double distUnits;
				boolean smallUnits = false;
		
				if (metric) {
					distUnits = tempDist / 1000;
				} else {
					distUnits = tempDist / 1609;
				}
		
		
				if( ((distUnits < 0.189204545) && showUnits && !metric) ||
						((distUnits < 1.0) && showUnits && metric))  {
					smallUnits = true;
					double r = 5.0;
					if (metric) {
						if (round) {
							tempDist = (int)(((tempDist + r)/10.0))*10;
						}
					} else {
						tempDist = 3.2808 * tempDist;
						if (round) {
							r = 25;
							tempDist = (int)(((tempDist + r)/50.0))*50;
						}
					}
		
					buffer.append((int)tempDist);
		
				} else if (distUnits < decLimit) {
					buffer.append(StringUtil.formatFloat(distUnits, 1));
				} else {
					buffer.append((int)distUnits);
				}
		
				if (showUnits) {
					if (shortUnitNames) {
						if (metric) {
							buffer.append(smallUnits?" m":" km");
						} else {
							buffer.append(smallUnits?" ft":" mi");
						}
			
					} else {
						if (metric) {
							buffer.append(smallUnits?" meters":" kilometers");
						} else {
							buffer.append(smallUnits?" feet":" miles");
						}
					}
				}
		
				return buffer.toString();
			}
		
		
		/**
		   Break a string with a delimitor into substrings. For example, for string "a,b,cd" with a delimitor ',', "a", "b", "cd" is returned.
		
		@param		source The source string to be segmented.
		@param		delimitor The delimitor character.
		@param		avoidEmptyWords Whether an empty string is avoided in the segmentation
		@return		Returns an array of the substrings; empty if the trimmed source is empty.
		*/
		public static String[] split(String source, char delimitor, boolean avoidEmptyWords) {
			// The whole source is trimmed first, then every piece except the last. Blank input
			// returns an empty array even when empty words are allowed. E.g. " a, ,b " with ','
			// and false gives "a", "", "b".
			final String str = source.trim();
			if (str.length() == 0) return new String[0];
	
			Vector tmp = new Vector();
	
			for (int i=0, length=str.length(); i<length; ) {
				int j = str.indexOf(delimitor, i);
				if (j != -1) {
					String item = str.substring(i, j).trim();
					if (!avoidEmptyWords || item.length() != 0) tmp.addElement(item);
					i = j+1;
				} else {
					String item = str.substring(i);
					if (!avoidEmptyWords || item.length() != 0) tmp.addElement(item);
					break;
				}
			}
	
			String[] rst = new String[tmp.size()];
	
			for (int i=0; i<rst.length; ++i)
				rst[i] = (String)tmp.elementAt(i);
	
			return rst;
		}
	
		/**
		 * Replaces all occurrences of one string in another string.
		 * 
		 * @param original
		 *            The string to modify
		 * @param toReplace
		 *            The string to search for and replace
		 * @param replacement
		 *            The replacement string
		 */
		public static String replace(String original, String toReplace,
				String replacement) {
			
			// Replaces non-overlapping matches left to right, e.g. "aa" in "aaa" with "b" gives
			// "ba".
			StringBuffer replacedString = new StringBuffer();
			
			int matchLength = toReplace.length();
			int index = original.indexOf(toReplace);
			int lastIndex = 0;
			
			while(index != -1 )
			{
				replacedString.append(original.substring(lastIndex, index));
				replacedString.append(replacement);
				
				index = index + matchLength;
				lastIndex = index;
				index = original.indexOf(toReplace, index);
			}
			
			if(lastIndex != original.length())
				{
					replacedString.append(original.substring(lastIndex));
				}
		   return replacedString.toString();
	
		
		}
	
		/**
		 * Formats a numeric value (measured in seconds) to a string representation that can be readily
		 * interpreted by the user in terms of hours and minutes (seconds only for times under a minute).
		 * Minutes are rounded up when more than 30 seconds remain.
		 *
		 * @param time the time to be formatted measured in seconds.
		 * @param showUnits the parameter should be 'true' if textual indications of the units (hr, min, sec)
		 * are to be included in the resulting string, otherwise a clock-like "hh:mm" form is used.
		 * @param showSeconds with showUnits, a time under a minute is shown in seconds (e.g. '35 sec')
		 * instead of '< 1 min'.
		 * @param showMinutes without showUnits, whether the minutes field is included.
		 * @param showHours without showUnits, whether the hours field is included.
		 * @param showHourIfZero without showUnits, whether a zero hours field is included.
		 */
		public static String formatTime(long time, boolean showUnits, boolean showSeconds,
			boolean showMinutes, boolean showHours, boolean showHourIfZero) {
	
			StringBuffer buffer = new StringBuffer();
			long hours, minutes;
	
			// E.g. 3725 s gives 1 hour and 62 - 60 = 2 minutes; the 5 s left over cause no
			// round-up.
			if (time < 3600) {
				hours = 0;
				minutes = time / 60;
			} else {
				hours = time / 3600;
				minutes = (time / 60) - (60 * hours);
			}
	
			// 95 s is 1 min with 35 s left over, so it shows 2 min. Under a minute, minutes is 0
			// and is never rounded up.
			if ((time % 60) > 30 && minutes > 0) minutes++;
	
			if (time < 60) {
				if (showUnits) {
					if (showSeconds) {
						buffer.append(time);
						buffer.append(" sec");
					} else {
						buffer.append("< 1 min");
					}
				} else {
					if (showHours && showHourIfZero) {
						buffer.append("0:");
					}
					if (showMinutes) {
						buffer.append("0");
					}
				}
			} else {
				if (hours == 0) {
					if (showUnits) {
						buffer.append(minutes);
						buffer.append(" min");
					} else {
						if (showHours && showHourIfZero) {
							buffer.append("00:");
						}
						if (showMinutes) {
							String mn = String.valueOf(minutes);
							// Zero-pads to two digits for the clock form.
							if (mn.length() < 2) { mn = "0" + mn; }
							buffer.append(mn);
						}
					}
				} else {
					if (showUnits) {
						buffer.append(hours);
						// Only hours of 1 or more reach here, so "hr" is the singular.
						if (hours <= 1) {
							buffer.append(" hr, ");
						} else {
							buffer.append(" hrs, ");
						}
						buffer.append(minutes);
						buffer.append(" min");
					} else {
						if (showHours) {
							String hr = String.valueOf(hours);
							if (hr.length() < 2) { hr = "0" + hr; }
							buffer.append(hr);
							buffer.append(":");
						}
						if (showMinutes) {
							String mn = String.valueOf(minutes);
							if (mn.length() < 2) { mn = "0" + mn; }
							buffer.append(mn);
						}
					}
				}
			}
	
			return buffer.toString();
		}
	
	/**
		 * Util method to determine if a String is empty or not.
		 * 
		 * @param in_str the string to check
		 */
		public static boolean stringEmpty(String in_str) {
			return in_str == null || in_str.length() == 0;
		}
}
