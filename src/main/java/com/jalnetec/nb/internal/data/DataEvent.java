/*
 * Converts events in both directions between TPS elements and the Event, EventContent and
 * EventPerformance objects. Reading starts at getEvent, which parses the event-content child
 * through getEventContent and then each event-performance child. Writing starts at toEventElement,
 * which builds the same two kinds of child. Formatted text is written as a sequence of font, color
 * and text elements, and getFormattedText replays that sequence as pending state applied to the
 * next text element. Performance details are carried as pair elements through TPSUtil.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Event;
import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.EventPerformance;
import com.jalnetec.nb.data.FormattedText;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Rating;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

public class DataEvent {
	public static Event getEvent(TPSElement eventElement) {
		Event event = new Event(getEventContent(tpschild.getone(eventElement, "event-content")));
		
		//extract all performances from it
		Enumeration eps = eventElement.enumChildren("event-performance");
		// enumChildren may return null, so the null check covers an event that has no
		// performances; otherwise performances are added in document order.
		if (null != eps) {
		    	while (eps.hasMoreElements()) {
		    		TPSElement epd = (TPSElement) eps.nextElement();
		    		event.addEventPerformance(getEventPerformance(epd));
		    	}
		}
		return event;
	}
	
	/**
	 * Create an event element from <code>Event</code> object.
	 * 
	 * @param event The event object used to create the element.
	 * @return An TPS event element created from the event object.
	 */
	public static MutableTPSElement toEventElement(Event event) {
		// Content first, then performances by index, which is the layout getEvent reads.
		MutableTPSElement eventElement = new MutableTPSElement("event");
		
		//Add event content
		eventElement.attach(toEventContentElement(event));
		//Add event performance
		for (int i = 0, size = event.getEventPerformancesCount(); i < size; i++) {
			eventElement.attach(toEventPerformanceElement(event.getEventPerformance(i)));
		}
		
		return eventElement;
	}
	
    static MutableTPSElement toEventContentElement(Event event) {
    	MutableTPSElement eventContentElement = new MutableTPSElement("event-content");
    			
		//Name
		tpsstr.set(eventContentElement, "name", event.getName());

		//Add web address if any
		if (null != event.getUrl()) {
			// These child elements join the tree through the parent passed to the constructor;
			// they are not attached afterwards.
			MutableTPSElement ue = new MutableTPSElement("url", eventContentElement);
			tpsstr.set(ue, "value", event.getUrl());
		}
		
		//Add rating and MPAA if any
		if (event.hasRating()) {
			// Written only when hasRating is true; getEventContent sets a rating only when a
			// rating child exists.
			MutableTPSElement re = new MutableTPSElement("rating", eventContentElement);
			tpsuint.set(re, "star", event.getRatingStar());

			//MPAA rating is optional
			if (null != event.getMPAARating()) {
				tpsstr.set(re, "mpaa", event.getMPAARating());
			}
		}
		
		//Add formatted text block if any
		if (null != event.getFormattedTextBlock()) {
			eventContentElement.attach(toFormattedTextElement(event.getFormattedTextBlock()));
		}
		
		return eventContentElement;
	}
	
	static MutableTPSElement toFormattedTextElement(FormattedTextBlock ftb) {
		// Within each piece the order is font, then the optional color, then text. The reader
		// applies pending font and color to the next text element, so this order must stay.
		MutableTPSElement fe = new MutableTPSElement("formatted-text");
		for (int i = 0, size = ftb.getFormattedTextCount(); i < size; i++) {
			FormattedText ft = ftb.getFormattedText(i);
			if (ft.isNewLine()) {
				new MutableTPSElement("new-line", fe);
			} else {
				
				//font style 1 is bold
				if (ft.getFontStyle() == 1) {
					tpsstr.set(new MutableTPSElement("font", fe), "name", "bold");
				} else {
					tpsstr.set(new MutableTPSElement("font", fe), "name", "normal");
				}
				
				//get color for the text if possible
				if (0 != ft.getColor()) {
					MutableTPSElement ce = new MutableTPSElement("color", fe);
					// Splits a 0xRRGGBB value; for example, 0x336699 gives red 51, green 102 and
					// blue 153.
					tpsuint.set(ce, "red", (ft.getColor() >> 16) & 0x0ff);
					tpsuint.set(ce, "green", (ft.getColor() >> 8) & 0x0ff);
					tpsuint.set(ce, "blue", ft.getColor() & 0x0ff);
				}
				MutableTPSElement te = new MutableTPSElement("text", fe);
				tpsstr.set(te, "data", ft.getText());
			}
		}
		return fe;
	}
	
    static MutableTPSElement toEventPerformanceElement(EventPerformance ep) {
    	MutableTPSElement epd = new MutableTPSElement("event-performance");
    	
		//Set start and end time
		tpsuint.set(epd, "start-time", ep.getStartTime());
		tpsuint.set(epd, "end-time", ep.getEndTime());
		
		//UTC offset, utc-offset as string
		tpsstr.set(epd, "utc-offset", String.valueOf(ep.getUtcOffset()));
		
		//All day if any
		if (ep.isAllDay()) {
			// These flags are empty child elements; only their presence matters, which the reader
			// checks with tpschild.exists.
			new MutableTPSElement("all-day", epd);
		}
		
		//Indeterminate time if any
		if (ep.isIndeterminateTime()) {
			new MutableTPSElement("indeterminate-time", epd);
		}
		
		//Bargain performance if any
		if (ep.isBragainPerformance()) {
			new MutableTPSElement("bargain-price",epd);
		}
		
		//Add performance detail
		for (int i = 0, size = ep.getPerformanceDetailsCount(); i < size; i++) {
			// Each detail is written through TPSUtil.buildTPS; the reader collects the details
			// back from "pair" children with TPSUtil.getPair.
			epd.attach(TPSUtil.buildTPS(ep.getPerformanceDetail(i)));
		}
		
		return epd;
	}
	
	static EventPerformance getEventPerformance(TPSElement eventPerformanceElement) {
		EventPerformance eventPerformance = new EventPerformance();
		
		eventPerformance.setStartTime(tpsuint.get(eventPerformanceElement, "start-time"));
		eventPerformance.setEndTime(tpsuint.get(eventPerformanceElement, "end-time"));
		
		//Parse string as int
		eventPerformance.setUtcOffset(Integer.parseInt(tpsstr.get(eventPerformanceElement, "utc-offset")));
		
		//All day
		eventPerformance.setAllDay(tpschild.exists(eventPerformanceElement, "all-day"));
		
		//Indeterminate time
		eventPerformance.setIndeterminateTime(tpschild.exists(eventPerformanceElement, "indeterminate-time"));
		
		//Bargain performance
		eventPerformance.setBragainPerformance(tpschild.exists(eventPerformanceElement, "bargain-price"));
		
		//Performance details
		Enumeration es = eventPerformanceElement.enumChildren("pair");
		if (null != es) {
			while (es.hasMoreElements()) {
				eventPerformance.addPerformanceDetail(TPSUtil.getPair((TPSElement) es.nextElement()));
			}
		}
		return eventPerformance;
	}
	
	/**
	 * Create EventContent object from TPS element.
	 *  
	 * @param eventContentElement The TPS element.
	 * @return An EventContent object created from TPS element.
	 */
	public static EventContent getEventContent(TPSElement eventContentElement) {
		EventContent eventContent = new EventContent();
		
		//retrieve the name
		eventContent.setName(tpsstr.getsafe(eventContentElement, "name"));
		
		//Extract url, rating, formatted text and search filter
		Enumeration es = eventContentElement.enumChildren();
		if (null != es) {
			while (es.hasMoreElements()) {
				TPSElement te = (TPSElement) es.nextElement();
				String name = te.getName();

				if (name.equalsIgnoreCase("url")) {
					eventContent.setUrl(tpsstr.getsafe(te, "value"));
				} else if (name.equalsIgnoreCase("rating")) {
					eventContent.setRating(getRating(te));
				} else if (name.equalsIgnoreCase("formatted-text")) {
					eventContent.setFormattedTextBlock(getFormattedText(te));
				} else if (name.equalsIgnoreCase("search-filter")) {
					eventContent.setSearchFilter(new SimpleSearchFilter(te));
				}
			}
		}
		return eventContent;
	}
	
    static Rating getRating(TPSElement ratingElement) {
		Rating rating = new Rating();
		// The star value is read as an unsigned value and cast to int.
		rating.setStar((int)tpsuint.get(ratingElement, "star"));

		//If MPAA rating is present
		if (ratingElement.hasAttr("mpaa")) {
			rating.setMpaaRating(tpsstr.get(ratingElement, "mpaa"));
		}
		return rating;
	}
	
    public static FormattedTextBlock getFormattedText(TPSElement fTextElement) {
    	FormattedTextBlock fText;
    	// A null element gives a null block rather than an empty one.
    	if (null == fTextElement) {
    		fText = null;
    	} else {
    		fText = new FormattedTextBlock();
    		Enumeration le = fTextElement.enumChildren();
    		if (null != le) {
		    		// Pending state set by color and font elements. It applies to the next text
		    		// element and is then reset. For example, font bold, color 255,0,0, text "A",
		    		// text "B" gives a bold red "A" and a normal "B" in 0,0,0.
		    		int red = 0; 
		    		int green = 0;
		    		int blue = 0; 
		    		//font style 1 is bold, 2 is normal
		    		byte fontSize = 2;
		    		byte fontStyle = 2;
		    	
		    		while (le.hasMoreElements()) {
		    			TPSElement fe = (TPSElement) le.nextElement();
		    			String fName = fe.getName();

		    			if (fName.equalsIgnoreCase("text")) {
		    				FormattedText fblock = new FormattedText();
		    				fblock.setText(tpsstr.getsafe(fe, "data"));
		    				fblock.setFontSize(fontSize);
		    				fblock.setFontStyle(fontStyle);
		    		
		    				// After each text element the style returns to normal and the color to
		    				// 0,0,0, so neither carries on to later text.
		    				fontStyle = 2;
		    				fblock.setColor(red, green, blue);
		    				red = green = blue = 0;
		    			
		    				fText.addFormattedText(fblock);
		    			} else if (fName.equalsIgnoreCase("link")) {
		    				// Links take the text and href attributes and do not use or reset the
		    				// pending font or color.
		    				FormattedText fblock = new FormattedText();
		    				fblock.setText(tpsstr.getsafe(fe, "text"));
		    				fblock.setHref(tpsstr.getsafe(fe, "href"));
		    				fText.addFormattedText(fblock);
		    			} else if (fName.equalsIgnoreCase("color")) {
		    				red = (int) tpsuint.get(fe, "red");
		    				green = (int) tpsuint.get(fe, "green");
		    				blue = (int) tpsuint.get(fe, "blue");
		    			} else if (fName.equalsIgnoreCase("font")) { 
		    				// Any font name other than "bold", ignoring case, gives normal.
		    				if (tpsstr.getsafe(fe, "name").equalsIgnoreCase("bold")) {
		    					fontStyle = 1;
		    				} else {
		    					fontStyle = 2; 
		    				}
		    			} else if (fName.equalsIgnoreCase("newline") || fName.equalsIgnoreCase("new-line")) {
		    				FormattedText fblock = new FormattedText();
		    				fblock.setNewLine(true);
		    				fText.addFormattedText(fblock);
		    			}
		    		}
    		}
    	}
    	return fText;
    }
}
