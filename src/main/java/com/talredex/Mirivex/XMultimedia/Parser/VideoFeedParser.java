/*
 * Collects Video objects from the video list XML as SAX events arrive. VIDEO opens a new object,
 * each child's trimmed text is set on it when the child closes, and closing VIDEO appends it.
 * VideoList keeps one instance and reads getVideos once the download reports success.
 */
package com.talredex.Mirivex.XMultimedia.Parser;

import android.util.Log;

import com.talredex.Mirivex.XMultimedia.Model.Video;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the video list feeds: VIDEOS holds VIDEO elements with TITLE, DESCRIPTION,
 * THUMBNAIL, LARGETHUMBNAIL, RATING, URL, VIEWS, LIKES and DISLIKES. Empty or missing elements
 * keep the model's defaults.
 */
public class VideoFeedParser extends DefaultHandler {

    private static final String TAG = "VideoFeedParser";
    private final StringBuffer nodeData = new StringBuffer();
    private List<Video> videos = new ArrayList<>();
    private Video video;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh list for each document; a list returned earlier by getVideos keeps its contents.
        videos = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("VIDEO")) {
            video = new Video();
        }
        // Cleared at every start tag, so only the text inside the innermost open element is
        // collected.
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            String data = nodeData.toString().trim();
            // VIDEO is matched before the empty-text check, because its own text is only the
            // whitespace between its children.
            if (localName.equalsIgnoreCase("VIDEO")) {
                videos.add(video);
            } else if (!data.isEmpty()) {
                // Reached only with non-empty text, so empty elements keep the defaults, e.g. an
                // empty RATING keeps "NotThere" and a VIEWS holding only spaces keeps "0".
                if (localName.equalsIgnoreCase("TITLE")) {
                    video.setTitle(data);
                } else if (localName.equalsIgnoreCase("DESCRIPTION")) {
                    video.setDescription(data);
                } else if (localName.equalsIgnoreCase("THUMBNAIL")) {
                    video.setThumbnail(data);
                } else if (localName.equalsIgnoreCase("LARGETHUMBNAIL")) {
                    video.setLargeThumbnail(data);
                } else if (localName.equalsIgnoreCase("RATING")) {
                    video.setRating(data);
                } else if (localName.equalsIgnoreCase("URL")) {
                    video.setUrl(data);
                } else if (localName.equalsIgnoreCase("VIEWS")) {
                    video.setViews(data);
                } else if (localName.equalsIgnoreCase("LIKES")) {
                    video.setLikes(data);
                } else if (localName.equalsIgnoreCase("DISLIKES")) {
                    video.setDislikes(data);
                }
            }
            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(TAG, "Exception at endElement", e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        nodeData.append(ch, start, length);
    }

    public List<Video> getVideos() {
        return videos;
    }
}
