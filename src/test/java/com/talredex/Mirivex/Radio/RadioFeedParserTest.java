/*
 * Unit tests for the radio parsers. The feed handler, driven through an XMLReader, turns each
 * RADIO element into RadioDetails and moves the default station to the front. M3uParser and
 * PlsParser read stream URLs from playlist files written to temporary files.
 */
package com.talredex.Mirivex.Radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talredex.Mirivex.Radio.Model.RadioDetails;
import com.talredex.Mirivex.Radio.Parser.M3uParser;
import com.talredex.Mirivex.Radio.Parser.PlsParser;
import com.talredex.Mirivex.Radio.Parser.RadioFeedParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class RadioFeedParserTest {

    @Test
    public void readsEachStationOfTheFeed() throws Exception {
        // The first title has spaces around it that are expected to be trimmed, and the second
        // station has no IMAGENAME.
        String feed = "<RADIOS>"
                + "<RADIO iservguid='g1' default='0'><TITLE> Campus FM </TITLE><LINK>http://h/a.m3u</LINK>"
                + "<IMAGENAME>a.png</IMAGENAME></RADIO>"
                + "<RADIO iservguid='g2' default='0'><TITLE>Sports</TITLE><LINK>http://h/b.pls</LINK></RADIO>"
                + "</RADIOS>";
        RadioFeedParser parser = new RadioFeedParser();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader(feed)));

        List<RadioDetails> radios = parser.getParsedData();
        assertEquals(2, radios.size());
        assertEquals("Campus FM", radios.get(0).getTitle());
        assertEquals("http://h/a.m3u", radios.get(0).getUrl());
        assertEquals("a.png", radios.get(0).getImageName());
        assertEquals("Sports", radios.get(1).getTitle());
    }

    @Test
    public void defaultStationComesFirstWhereverTheFeedListsIt() throws Exception {
        // The feed holds the same two stations in both orders. B is the default each time and must
        // come first either way.
        for (String feed : new String[]{
                "<RADIOS><RADIO iservguid='a' default='0'><TITLE>A</TITLE></RADIO>"
                        + "<RADIO iservguid='b' default='1'><TITLE>B</TITLE></RADIO></RADIOS>",
                "<RADIOS><RADIO iservguid='b' default='1'><TITLE>B</TITLE></RADIO>"
                        + "<RADIO iservguid='a' default='0'><TITLE>A</TITLE></RADIO></RADIOS>"}) {
            // A new handler for each document keeps the two runs from sharing state.
            RadioFeedParser parser = new RadioFeedParser();
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(parser);
            reader.parse(new InputSource(new StringReader(feed)));
            assertEquals("B", parser.getParsedData().get(0).getTitle());
            assertTrue(parser.getParsedData().get(0).isDefault());
        }
    }

    @Test
    public void playlistsNameTheirStreams() throws Exception {
        // Temporary files are used because the playlist parsers take a File.
        File m3u = File.createTempFile("playlist", ".m3u");
        // Lines starting with # and blank lines are skipped. Every other line is kept as a URL as
        // written, including a relative one like chunk.m3u8.
        Files.write(m3u.toPath(), "#EXTM3U\n\n#EXTINF:-1,Campus FM\nhttp://h/live.mp3\nchunk.m3u8\n"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("http://h/live.mp3", "chunk.m3u8"), new M3uParser(m3u).getUrls());

        File pls = File.createTempFile("playlist", ".pls");
        // Only FileN entries yield URLs, in order. As file2 shows, the key match ignores case and
        // spaces around the equals sign, while the Title, NumberOfEntries and Version lines are
        // skipped.
        Files.write(pls.toPath(), "[playlist]\nNumberOfEntries=2\nFile1=http://h/a\nTitle1=A\nfile2 = http://h/b\nVersion=2\n"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("http://h/a", "http://h/b"), new PlsParser(pls).getUrls());
    }
}
