/*
 * Checks that the news feed handler, driven by the JDK SAX parser, turns each item element into a
 * NewsItem with a trimmed link, a numeric autoscroll value and boolean flags. It also checks that
 * a second parse with the same handler replaces the earlier list instead of appending to it.
 * Channel-level title and link must not become items.
 */
package com.talredex.Mirivex.NewsFeedParser.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class NewsFeedParserTest {

    @Test
    public void readsItemsFlagsAndRssFieldsOnly() throws Exception {
        // Item A fills every field. Item B omits its link, description and one flag, and gives
        // non-numeric autoscroll and external values; the assertions expect these to fall back to
        // an empty link, 0 and false.
        String feed = "<rss><channel><title>Channel</title><link>https://x/</link>"
                + "<item><title>A</title><link> https://x/a </link><autoscroll>40</autoscroll>"
                + "<external>1</external><pkardSecurity>TRUE</pkardSecurity>"
                + "<description>About A</description><pubDate>Mon, 01 Jan 2024</pubDate>"
                + "<category>News</category><image>https://x/a.png</image></item>"
                + "<item><title>B</title><autoscroll>lots</autoscroll><external>no</external></item>"
                + "</channel></rss>";
        NewsFeedParser parser = new NewsFeedParser();

        // The handler is passed to the parser directly, so one instance sees both documents in
        // turn.
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)), parser);
        // A second document (a retry) replaces the first instead of adding to it.
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)), parser);

        // Two items, not four, shows the second parse reset the list before filling it again.
        List<NewsItem> news = parser.getNews();
        assertEquals(2, news.size());
        NewsItem a = news.get(0);
        assertEquals("A", a.getTitle());
        // The spaces around the link in the feed are expected to be trimmed away.
        assertEquals("https://x/a", a.getLink());
        assertEquals(40, a.getAutoscroll());
        // External is given as 1 here and as no in item B, so 1 reads as true and no as false.
        assertTrue(a.isExternal());
        // The flag is given in upper case, so TRUE is accepted as true.
        assertTrue(a.isPkardSecurity());
        assertEquals("About A", a.getDescription());
        assertEquals("Mon, 01 Jan 2024", a.getPubDate());
        assertEquals("News", a.getCategory());
        assertEquals("https://x/a.png", a.getImageURL());
        NewsItem b = news.get(1);
        assertEquals("", b.getLink());
        assertEquals(0, b.getAutoscroll());
        assertFalse(b.isExternal());
        assertFalse(b.isPkardSecurity());
        assertTrue(b.isDescriptionEmpty());
    }
}
