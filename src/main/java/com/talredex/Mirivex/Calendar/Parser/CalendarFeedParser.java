/*
 * Turns a calendar XML feed into a list of CalendarEvent objects, one EventMetadata and a list of
 * Category objects, as a SAX handler. startElement creates a fresh model object when an EVENT,
 * METADATA, CATEGORIES or CATEGORY element opens. characters collects text into a shared buffer,
 * and endElement writes the trimmed buffer into whichever object is current, then empties the
 * buffer. Exceptions inside startElement and endElement are logged and parsing goes on. The
 * getters return the collected results once the parse is done.
 */
package com.talredex.Mirivex.Calendar.Parser;

import android.text.format.Time;
import android.util.Log;

import com.talredex.Mirivex.Calendar.Model.CalendarEvent;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;
import com.talredex.Mirivex.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CalendarFeedParser extends DefaultHandler {
private final static String TAG = "CalendarFeedParser";

// XML Node variables
private EventMetadata metaData;
/**
 * The category being filled. It is reset to null when an EVENT opens, so later CATEGORYNAME,
 * CATEGORYID and COUNT values stop reaching the last category.
 */
private Category category;
private CalendarEvent event;

/**
 * These formats split a converted instant into a date-only value and a 12-hour time string such as
 * "03:30 PM".
 */
SimpleDateFormat timezoneDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
SimpleDateFormat timezoneTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);

// Date formatter
SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
Time time = new Time();

// Temp variables
private final StringBuffer nodeData = new StringBuffer();
/**
 * Stays null until a CATEGORIES element opens, so getCategories returns null for a feed without
 * one.
 */
private ArrayList<Category> categories = null;
private List<CalendarEvent> events = new ArrayList<CalendarEvent>();

@Override
public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
	try 
	{
		if(localName.equalsIgnoreCase("EVENT")) {
			event = new CalendarEvent();
			events.add(event);
			category = null;
		}
		else if(localName.equalsIgnoreCase("METADATA")) {
			metaData = new EventMetadata();
		}
		else if(localName.equalsIgnoreCase("CATEGORIES")) {
			categories = new ArrayList<Category>();
		}
		else if(localName.equalsIgnoreCase("CATEGORY")) {
			category = new Category();
			// A CATEGORY that comes before any CATEGORIES element hits a null list here; the
			// exception is caught and logged below.
			categories.add(category);
		}
	} 
	catch (Exception e) 
	{
		Log.e(TAG, "startElement", e);
	}
}

@Override
public void endElement(String uri, String localName, String name) throws SAXException {
	try 
	{
		// SAX can deliver one element's text over several characters() calls, so the value is read
		// only at the closing tag. Trimming drops the whitespace that builds up between nested
		// tags.
		String val = nodeData.toString().trim();
		if(localName.equalsIgnoreCase("RECORDCOUNT")) {
			metaData.setRecordCount(Integer.parseInt(val));
		}
		else if(localName.equalsIgnoreCase("MINDATE")) {
			// Keeps only the text before the first 'T', so "yyyy-MM-ddThh:mm:ss" is reduced to its
			// date part before sdf parses it.
			String d = new StringTokenizer(val, "T").nextToken();
			metaData.setMinDate(sdf.parse(d));
		}
		else if(localName.equalsIgnoreCase("MAXDATE")) {
			String d = new StringTokenizer(val, "T").nextToken();
			metaData.setMaxDate(sdf.parse(d));
		}
		else if(localName.equalsIgnoreCase("SHOWTIME")) {
			metaData.setShowTime(val.equalsIgnoreCase("true"));
		}
		else if(localName.equalsIgnoreCase("CATEGORYNAME")) {
			if(category != null)
				category.setName(val);
		}
		else if(localName.equalsIgnoreCase("CATEGORYID")) {
			// CATEGORYID goes to the current category and also to the current event, so an event
			// learns its category id from its own child element.
			if(category != null)
				category.setId(val);
			
			if(event != null)
				event.setCategoryId(val);
		}
		else if(localName.equalsIgnoreCase("COUNT")) {
			if(category != null)
				category.setCount(Integer.parseInt(val));
		}
		else if(localName.equalsIgnoreCase("TITLE")) {
			// Event fields assume an EVENT has already opened; before that, event is null and the
			// exception is logged.
			event.setTitle(val);
		}
		else if(localName.equalsIgnoreCase("SCHOOLNAME")) {
			event.setSchoolName(val);
		}
		else if(localName.equalsIgnoreCase("DESCRIPTION")) {
			event.setDescription(val);
		}
		else if(localName.equalsIgnoreCase("LINK")) {
			event.setUrl(val);
		}
		else if(localName.equalsIgnoreCase("EVENTTIMEOVERRIDE")) {
			event.setEventTimeOverride(val);
		}
		else if(localName.equalsIgnoreCase("EVENTDATE")) {
            Date convertLocalTime = null;
            StringBuilder sb = new StringBuilder(val);
            // A trailing numeric offset is reshaped. For example, "10:00:00-0500" gets ".000"
            // before the sign and ":" before the last two digits, giving "10:00:00.000-05:00".
            if (val.matches(".*[+-]\\d{4}")) {
                sb.insert(sb.length() - 5, ".000");
                sb.insert(sb.length() - 2, ":");
            }
            // The reshaped string is stored as is, before any conversion.
            event.setUTCTime(sb.toString());
            convertLocalTime = Utils.getDeviceTimeZoneDate(sb.toString());
            try {
                // Formatting and then reparsing with the date-only format drops the time of day,
                // leaving midnight of that calendar day. The time of day is kept separately as
                // text.
                event.setDate(timezoneDateFormat.parse(timezoneDateFormat.format(convertLocalTime)));
                event.setEventTime(timezoneTimeFormat.format(convertLocalTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
		else if(localName.equalsIgnoreCase("EVENTENDDATE")) {
            // Same reshaping as EVENTDATE, but no UTC string is stored for the end.
            Date convertLocalTime = null;
            StringBuilder sb = new StringBuilder(val);
            if (val.matches(".*[+-]\\d{4}")) {
                sb.insert(sb.length() - 5, ".000");
                sb.insert(sb.length() - 2, ":");
            }
            convertLocalTime = Utils.getDeviceTimeZoneDate(sb.toString());
            try {
                event.setEndDate(timezoneDateFormat.parse(timezoneDateFormat.format(convertLocalTime)));
				event.setEventendTime(timezoneTimeFormat.format(convertLocalTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
		}
		else if (localName.equalsIgnoreCase("EVENTLOCATION")) {
			event.setLocation(val);
		}
		else if(localName.equalsIgnoreCase("PUBDATE")) {
			// The first token is the date and the second is the time text. Without a 'T', the
			// second nextToken throws after pubDate is already set.
			StringTokenizer strTokenizer = new StringTokenizer(val, "T");
			String d = strTokenizer.nextToken();
			event.setPubDate(sdf.parse(d));
			
			String pubTime = strTokenizer.nextToken();
			event.setPubTime(pubTime);
			
		}
		else if(localName.equalsIgnoreCase("ISERVGUID")) {
			event.setGuid(val);
		}
		else if (localName.equalsIgnoreCase("ALLDAY")){
			event.setAllday(val);

		}
	} 
	catch (Exception e) 
	{
		Log.e(TAG, "endElement", e);
	}
	finally
	{
		// Runs for every closing tag, even after an exception, so one element's text never leaks
		// into the next value.
		nodeData.setLength(0);
	}
}

@Override
public void characters(char[] ch, int start, int length) throws SAXException {
	try
    {
        nodeData.append(ch, start, length);
    }
    catch (Exception e)
    {
        e.printStackTrace(); 
    	Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
    	
    }
}

/**
 * Returns the live list the parser appends to, not a copy.
 */
public List<CalendarEvent> getData() {
	return events;
}

public EventMetadata getMetaData() {
	return metaData;
}

public ArrayList<Category> getCategories() {
	return categories;
}
}
