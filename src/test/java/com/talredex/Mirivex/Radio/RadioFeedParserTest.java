package com.talredex.Mirivex.Radio;

import static org.junit.Assert.assertEquals;

import com.talredex.Mirivex.Radio.Model.RadioDetails;
import com.talredex.Mirivex.Radio.Parser.RadioFeedParser;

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
}
