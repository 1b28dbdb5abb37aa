/*
 * Builds a list of Tweet objects from a timeline XML stream as a SAX handler. characters()
 * collects text into a shared buffer, and endElement() reads it, routes it to a field and then
 * empties it. The flags isInUser and isRetweet, set on element start and cleared on element end,
 * decide whether a value goes to the tweet, its retweet or nowhere. A tweet is created on each
 * status start and added to the list on its end; read the result through getParsedData() after
 * parsing.
 */
package com.talredex.Mirivex.Twitter.Parser;

import android.util.Log;

import com.talredex.Mirivex.Twitter.Model.Tweet;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TweetParser extends DefaultHandler
{
	private StringBuffer		nodeData;
	private Tweet				tweet				= null;
	private List<Tweet>			list				= null;
	private boolean				isInUser, isRetweet	= false;

	/**
	 * Static, so every parser shares one formatter; the English locale lets day and month names
	 * parse on any device locale.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.ENGLISH);

	public TweetParser()
	{
		nodeData = new StringBuffer();
	}

	public List<Tweet> getParsedData()
	{
		return list;
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		list = new ArrayList<Tweet>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		try
		{
			// Covers parsing that reaches an element without startDocument() having run.
			if (list == null) list = new ArrayList<Tweet>();
			if (localName.equalsIgnoreCase("status"))
			{
				tweet = new Tweet();
			    isRetweet = false;
			    
			} else if (localName.equalsIgnoreCase("retweeted_status") || localName.equalsIgnoreCase("retweet"))
			{
				isRetweet = true;
			} else if (localName.equalsIgnoreCase("user")) 
			{
				isInUser = true;
			    // Entering user keeps isRetweet, so name and profile_image_url inside a retweet's
			    // user fill the retweet's fields.
			}
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..."+e.toString());
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
			try 
			{
				// created_at and id inside a user or a retweet are skipped, so only the status's
				// own values land on the tweet.
				if (!isInUser && !isRetweet && localName.equalsIgnoreCase("created_at"))
				{
					tweet.setCreatedAt(nodeData.toString().trim());
					tweet.setDiffTime(Utils.getTweetDiffTime(tweet.getCreatedAt(), sdf));			    
			    
				} else if (!isInUser && !isRetweet && localName.equalsIgnoreCase("id"))
				{
					tweet.setUserId(nodeData.toString().trim());
				} else  if (localName.equalsIgnoreCase("text") && isRetweet) {
					tweet.getRetweet().setText(nodeData.toString().trim());
			    } else  if (localName.equalsIgnoreCase("profile_image_url") && isRetweet ) 
				{
					tweet.getRetweet().setProfile_image_url(nodeData.toString().trim());
				} else  if (localName.equalsIgnoreCase("name") && isRetweet) {
					tweet.getRetweet().setName(nodeData.toString().trim());
			    } else  if (localName.equalsIgnoreCase("text")) {
					// Only non-retweet text has the escaped ampersand entity turned back into "&".
					tweet.setText(nodeData.toString().trim().replaceAll("&amp;", "&"));
			    } else  if (localName.equalsIgnoreCase("profile_image_url")) 
				{
					tweet.setProfileURL(nodeData.toString().trim());
			    } else  if (localName.equalsIgnoreCase("name")) 
				{
					tweet.setUserName(nodeData.toString().trim());
			    } else  if (localName.equalsIgnoreCase("screen_name")) 
			    {
			    	// Inside a retweet, the screen name read so far moves to the retweet name
			    	// before the new one overwrites it.
			    	if (isRetweet)
			    		tweet.setRetweetName(tweet.getScreenName());
			    	tweet.setScreenName(nodeData.toString().trim());
			    } 
		    	else  if (localName.equalsIgnoreCase("status")) 
				{
                    // The tweet is added only when its status element closes, after all its fields
                    // are filled.
                    list.add(tweet);
			    } else  if (localName.equalsIgnoreCase("retweeted_status")) 
			    {
					isRetweet = false;
			    } 
			    else  if (localName.equals("user")) 
				{
			    	isInUser = false;
			    }
			}
			catch (Exception e) 
			{
				Log.e(this.getClass().getSimpleName(), " :rasied in endElement()..."+e.toString());
			} 
			finally
			{
				// Runs even after a logged exception, so the next element never sees stale text;
				// whitespace collected between elements is dropped by trim().
				nodeData.setLength(0);
			}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
	    try
	    {
			nodeData.append(ch, start, length);
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..."+e.toString());
		}
		
	}
}
