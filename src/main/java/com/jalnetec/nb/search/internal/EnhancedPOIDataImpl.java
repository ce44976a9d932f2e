/*
 * Holds the enhanced and premium details of one POI, filled in through its setters and read
 * through the EnhancedPOIData getters. Extra key/value details are kept as Pair entries in an
 * ordered list, in the order addDataPair received them. They can be read by index or looked up by
 * key.
 */
package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.EnhancedPOIData;

import java.util.Vector;

public class EnhancedPOIDataImpl implements EnhancedPOIData
{
	/**
	 * Defaults to 0 and is independent of hasRating; setting a rating does not mark the POI as
	 * rated.
	 */
	private float averageRating;
	private Object cookie;	
	private FormattedTextBlock formattedText;
	private String poiID;	
	private boolean hasRating;
	private boolean premium;
	private boolean enhanced;
	private int ratingCount;
	private String tagLine;
	/**
	 * Initial capacity 1; the Vector grows as pairs are added.
	 */
	private Vector dataPairs = new Vector(1);

	public String getID()
	{
		return poiID;
	}

	public void setID(String poiID)
	{
		this.poiID = poiID;
	}

	public float getAverageRating()
	{
		return averageRating;
	}

	public Object getCookie()
	{
		return cookie;
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
	 * getDataPairCount() - 1.
	 */
	public Pair getDataPair(int index) throws IndexOutOfBoundsException
	{
		return (Pair) dataPairs.elementAt(index);

	}

	public int getDataPairCount()
	{
		return dataPairs.size();
	}

	/**
	 * Linear scan that ignores case. With duplicate keys the earliest added pair wins, so "Phone"
	 * finds a pair stored as "PHONE". It returns null when no key matches.
	 */
	public String getDataValue(String key)
	{
		for (int i = 0, size = dataPairs.size(); i < size ; i++)
		{
			Pair pair = (Pair) dataPairs.elementAt(i);
			if (pair.getKey().equalsIgnoreCase(key))
				return pair.getValue();
		}
		return null; 
	}

	public FormattedTextBlock getFormattedContent()
	{
		return formattedText;
	}

	public int getRatingsCount()
	{
		return ratingCount;
	}

	public String getTagline()
	{
		return tagLine;
	}

	public boolean hasRating()
	{
		return hasRating;
	}

	public boolean isEnhancedPOI()
	{
		return enhanced;
	}

	public boolean isPremiumPOI()
	{
		return premium;
	}

	public void setAverageRating(float averageRating)
	{
		this.averageRating = averageRating;
	}
	
	public void setRatingCount(int ratingCount)
	{
		this.ratingCount = ratingCount;
	}

	public void setHasRating(boolean hasRating)
	{
		this.hasRating = hasRating;
	}

	public void setCookie(Object cookie)
	{
		this.cookie = cookie;
	}

	public void setFormattedText(FormattedTextBlock formattedText)
	{
		this.formattedText = formattedText;
	}

	public void setTagLine(String tagLine)
	{
		this.tagLine = tagLine;
	}

	public void setEnhanced(boolean enhanced)
	{
		this.enhanced = enhanced;
	}

	public void setPremium(boolean premium)
	{
		this.premium = premium;
	}
	
	/**
	 * Duplicates are not checked; a later pair with the same key is unreachable through
	 * getDataValue.
	 */
	public void addDataPair(Pair dataPair)
	{
		dataPairs.addElement(dataPair);
	}
	
}
