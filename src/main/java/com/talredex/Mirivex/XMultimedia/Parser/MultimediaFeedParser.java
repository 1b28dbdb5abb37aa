/*
 * Turns the multimedia feed's XML into a MultimediaFeed as SAX events arrive. startElement opens
 * an entry, image, media or news object. endElement routes each closing tag first to an open news
 * item, then to an open media item, and only otherwise to the current image or entry, so the same
 * tag names (TITLE, URL, IMAGE) mean different things by context. Closing FEED adds the entry to
 * the result, which getFeed returns after the parse.
 */
package com.talredex.Mirivex.XMultimedia.Parser;

import android.util.Log;

import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the multimedia feed. MULTIMEDIA holds FEED elements (attributes id, defaultid,
 * type, mid, icon; children NAME and URL) with IMAGE (HIGHRES, LOWRES), MEDIA (TITLE, URL) and
 * NEWS (TITLE, DESCRIPTION, LINK, PUBDATE, IMAGE) children.
 */
public class MultimediaFeedParser extends DefaultHandler {

    private static final String TAG = "MultimediaFeedParser";
    private final StringBuffer nodeData = new StringBuffer();
    private MultimediaFeed feed = new MultimediaFeed();
    private MultimediaFeed.Feed entry;
    private MultimediaFeed.Image image;
    private MultimediaFeed.Media media;
    private NewsItem news;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh result for each document.
        feed = new MultimediaFeed();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("FEED")) {
            entry = new MultimediaFeed.Feed();
            entry.setID(value(attributes, "id"));
            entry.setDefaultID(value(attributes, "defaultid"));
            entry.setType(value(attributes, "type"));
            entry.setMid(value(attributes, "mid"));
            entry.setIcon(value(attributes, "icon"));
        } else if (localName.equalsIgnoreCase("IMAGE") && news == null) {
            image = new MultimediaFeed.Image();
        } else if (localName.equalsIgnoreCase("MEDIA")) {
            media = new MultimediaFeed.Media();
        } else if (localName.equalsIgnoreCase("NEWS")) {
            news = new NewsItem();
        }
        nodeData.setLength(0);
    }

    /**
     * A missing attribute becomes an empty string, which keeps the entry's fields non-null.
     */
    private static String value(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        return value == null ? "" : value;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            String data = nodeData.toString().trim();
            // News is tested before media and the entry tags, so a news item's TITLE, LINK or
            // IMAGE never reaches the media item, the gallery or the entry.
            if (news != null) {
                if (localName.equalsIgnoreCase("TITLE")) {
                    news.setTitle(data);
                } else if (localName.equalsIgnoreCase("DESCRIPTION")) {
                    news.setDescription(data);
                } else if (localName.equalsIgnoreCase("LINK")) {
                    news.setLink(data);
                } else if (localName.equalsIgnoreCase("PUBDATE")) {
                    news.setPubDate(data);
                } else if (localName.equalsIgnoreCase("IMAGE")) {
                    news.setImageURL(data);
                } else if (localName.equalsIgnoreCase("NEWS")) {
                    entry.getNews().add(news);
                    // Clearing news ends the news context; until then every closing tag goes to
                    // this branch.
                    news = null;
                }
            } else if (media != null) {
                if (localName.equalsIgnoreCase("TITLE")) {
                    media.setTitle(data);
                } else if (localName.equalsIgnoreCase("URL")) {
                    // This is the media file's URL and never the entry's, because this branch is
                    // tested before the entry-level URL case.
                    media.setUrl(data);
                } else if (localName.equalsIgnoreCase("MEDIA")) {
                    entry.getMedias().add(media);
                    media = null;
                }
            } else if (localName.equalsIgnoreCase("HIGHRES")) {
                image.setHighResURL(data);
            } else if (localName.equalsIgnoreCase("LOWRES")) {
                image.setLowResURL(data);
            } else if (localName.equalsIgnoreCase("IMAGE")) {
                // Only reached when no news item is open, since the news branch takes IMAGE first.
                entry.getImages().add(image);
            } else if (localName.equalsIgnoreCase("NAME")) {
                entry.setName(data);
            } else if (localName.equalsIgnoreCase("URL")) {
                entry.setURL(data);
            } else if (localName.equalsIgnoreCase("FEED")) {
                feed.getFeeds().add(entry);
            }
            nodeData.setLength(0);
        } catch (Exception e) {
            // A failure, such as a tag arriving with no open object, is logged rather than thrown,
            // so the parse goes on; nodeData is cleared again at the next start tag.
            Log.e(TAG, "Exception at endElement", e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        nodeData.append(ch, start, length);
    }

    public MultimediaFeed getFeed() {
        return feed;
    }
}
