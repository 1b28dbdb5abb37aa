/*
 * Builds one StaticPage from SAX parse events. A PAGE start tag creates a fresh StaticPage.
 * Character data piles up in nodeData, and the closing TITLE, MODULENAME, PAGETYPE or TEXT tag
 * stores the trimmed text in the matching field. Tag names match case-insensitively, and
 * exceptions are logged instead of thrown, so parsing goes on. Callers read the result through
 * getData once parsing ends.
 */
package com.talredex.Mirivex.WebView.Parser;

import android.util.Log;

import com.talredex.Mirivex.WebView.Model.StaticPage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StaticPageParser extends DefaultHandler{
	private static final String TAG = "StaticPageParser";
	// =============================================================================
	// Private members
	// =============================================================================

	// There is a lot of character data we need to process.
	// We use the nodeData StringBuffer to accumulate characters
	// between tags.
	private StaticPage data;
	/**
	 * Holds the text seen since the last closing tag. For "<PAGE>\n <TITLE>Hi</TITLE>" it holds
	 * "\n Hi" at the TITLE close, and trimming turns that into "Hi".
	 */
	private final StringBuffer nodeData = new StringBuffer();

	
	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {
		try{
			if((localName.equalsIgnoreCase("PAGE")))
				 data = new StaticPage();
				
			
		}catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :raised in startElement()..."+e);
		}

	}

	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		try{
			String s = nodeData.toString().trim();
			if((localName.equalsIgnoreCase("TITLE"))){
				data.setTitle(s);
			}
			else if((localName.equalsIgnoreCase("MODULENAME"))){
				data.setModuleName(s);
			}
			else if((localName.equalsIgnoreCase("PAGETYPE"))){
				data.setPageType(s);
			}
			else if((localName.equalsIgnoreCase("TEXT"))){
				data.setText(s);
			}

		// Clears the buffer after every closing tag, even ones no field matches, so their text
		// does not carry into the next field.
		nodeData.setLength(0);
		}catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..."+e.toString());
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		try{
			nodeData.append(ch, start, length);
		}catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..."+e.toString());
		}
	}
	
	/**
	 * Lets a caller supply the page to fill. A PAGE start tag seen later replaces it with a new
	 * object.
	 */
	public void setData(StaticPage data){
		this.data = data;
	}
	
	public StaticPage getData(){
		return data;
	}
	
}
