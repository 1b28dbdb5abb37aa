/*
 * Runs small inline XML documents through three SAX handlers and checks the models they build.
 * MultimediaFeedParser splits one document into typed feed entries. FlickrFeedParser folds an RSS
 * channel into a single entry. PhotoStreamParser collects feeds that are then looked up by id,
 * name and type. Each test makes a fresh handler, passes it to the shared parse helper, and reads
 * the results only after parse returns, because the handlers fill their models as SAX events
 * arrive.
 */
package com.talredex.Mirivex.XMultimedia.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Model.PhotoStream;
import com.talredex.Mirivex.XMultimedia.Parser.FlickrFeedParser;
import com.talredex.Mirivex.XMultimedia.Parser.MultimediaFeedParser;
import com.talredex.Mirivex.XMultimedia.Parser.PhotoStreamParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class MultimediaParsersTest {

    /**
     * Encodes the XML as UTF-8 bytes and gives them to a new JDK SAX parser with the handler as
     * callback, so the whole document has been streamed when this returns; malformed XML surfaces
     * as the declared Exception and fails the test.
     */
    private static void parse(DefaultHandler parser, String xml) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
    }

    @Test
    public void multimediaEntriesKeepTheirImagesMediaAndNewsApart() throws Exception {
        MultimediaFeedParser parser = new MultimediaFeedParser();
        // The three FEED elements cover the images, Media and News types, and only the first
        // carries defaultid; the News entry nests an IMAGE inside NEWS, which must land on the
        // news item and not in the feed's image list.
        parse(parser, "<MULTIMEDIA>"
                + "<FEED id='1' defaultid='1' type='images'><NAME>Photos</NAME>"
                + "<IMAGE><HIGHRES>h1</HIGHRES><LOWRES>l1</LOWRES></IMAGE><IMAGE><HIGHRES>h2</HIGHRES><LOWRES>l2</LOWRES></IMAGE></FEED>"
                + "<FEED id='3' type='Media'><NAME>Pods</NAME><URL>u</URL><MEDIA><TITLE>Ep 1</TITLE><URL>m1.mp3</URL></MEDIA></FEED>"
                + "<FEED id='4' type='News' mid='12'><NAME>News</NAME><NEWS><TITLE>T</TITLE><LINK>l</LINK><IMAGE>i.png</IMAGE></NEWS></FEED>"
                + "</MULTIMEDIA>");

        // Entries come back in document order, so indexes 0, 1 and 2 are the images, Media and
        // News feeds.
        MultimediaFeed.Feed images = parser.getFeed().getFeeds().get(0);
        assertEquals(3, parser.getFeed().getFeeds().size());
        assertEquals("1", images.getDefaultID());
        assertEquals(2, images.getImages().size());
        // Reading the second IMAGE's LOWRES shows that the two image items were kept apart and
        // neither overwrote the other.
        assertEquals("l2", images.getImages().get(1).getLowResURL());
        MultimediaFeed.Feed media = parser.getFeed().getFeeds().get(1);
        assertEquals("u", media.getURL());
        assertEquals("m1.mp3", media.getMedias().get(0).getUrl());
        MultimediaFeed.Feed news = parser.getFeed().getFeeds().get(2);
        assertEquals("News", news.getName());
        assertEquals("12", news.getMid());
        // The IMAGE nested in NEWS is not counted as a feed image, so the count is zero while
        // getImageURL below still reads i.png.
        assertEquals(0, news.getImages().size());
        assertEquals("i.png", news.getNews().get(0).getImageURL());
        assertEquals("", news.getIcon());
    }

    @Test
    public void flickrRssBecomesOneDefaultFlickrEntry() throws Exception {
        // The RSS declares the media namespace prefix; the second item has media:content but no
        // media:thumbnail.
        FlickrFeedParser parser = new FlickrFeedParser();
        parse(parser, "<rss xmlns:media='http://search.yahoo.com/mrss/'><channel><title>Uploads</title>"
                + "<item><title>One</title><media:content url='big1.jpg'/><media:thumbnail url='small1.jpg'/></item>"
                + "<item><title>Two</title><media:content url='big2.jpg'/></item></channel></rss>");

        // Both items collapse into one entry, named from the channel title, typed flickr and given
        // default id 1.
        assertEquals(1, parser.getFeeds().size());
        MultimediaFeed.Feed feed = parser.getFeeds().get(0);
        assertEquals("Uploads", feed.getName());
        assertEquals("flickr", feed.getType());
        assertEquals("1", feed.getDefaultID());
        assertEquals(2, feed.getImages().size());
        // The low-res URL comes from the thumbnail when there is one and from the content URL
        // otherwise: item one gives small1.jpg and item two gives big2.jpg.
        assertEquals("small1.jpg", feed.getImages().get(0).getLowResURL());
        assertEquals("big2.jpg", feed.getImages().get(1).getLowResURL());
    }

    @Test
    public void photostreamFindsItsCategories() throws Exception {
        PhotoStreamParser parser = new PhotoStreamParser();
        // Each feed gives its name and type as attributes; the second feed's only image has just a
        // HIGHRES.
        parse(parser, "<PHOTOSTREAM><FEED id='5' name='Insta' type='instagram'>"
                + "<IMAGE><HIGHRES>h</HIGHRES><LOWRES>l</LOWRES><CAPTION>Go</CAPTION><LINK>p</LINK></IMAGE></FEED>"
                + "<FEED id='6' name='Album' type='Images'><IMAGE><HIGHRES>h2</HIGHRES></IMAGE></FEED></PHOTOSTREAM>");

        PhotoStream data = parser.getData();
        // The stream's image list spans all feeds, so one image in each of the two feeds makes
        // two.
        assertEquals(2, data.getImages().size());
        assertEquals("Go", data.getFeedById("5").getImages().get(0).getCaption());
        // getImageFeed returns the same object held in the feed list, here the feed typed Images.
        assertSame(data.getFeeds().get(1), data.getImageFeed());
        // Name and type lookups ignore case: insta and Instagram both find the feed declared as
        // Insta with type instagram.
        assertSame(data.getFeeds().get(0), data.getFeedByName("insta"));
        assertSame(data.getFeeds().get(0), data.getFeedByType("Instagram"));
        // No feed has the flickr type and none has id 7, so both lookups return null instead of
        // throwing.
        assertNull(data.getFlickrFeed());
        assertNull(data.getFeedById("7"));
    }
}
