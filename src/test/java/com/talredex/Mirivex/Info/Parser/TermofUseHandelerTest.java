package com.talredex.Mirivex.Info.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

public class TermofUseHandelerTest {

    /**
     * TermOfUse shows the parsed list's text form less 16 leading and 5 trailing characters, so
     * the handler's output form is the contract: one list per record, its elements' untrimmed text
     * in order, the record's own trailing line break last.
     */
    @Test
    public void keepsTheFormTermOfUseCuts() throws Exception {
        TermofUseHandeler handler = parse(new TermofUseHandeler(),
                "<terms>\n  <term>\n    <title>Terms of Use</title>\n    <text> Be kind,\nalways. </text>\n</term>\n</terms>");
        String form = handler.getParsedData().toString();
        assertEquals("[[Terms of Use,  Be kind,\nalways. , \n]]", form);
        assertEquals(" Be kind,\nalways. ", form.substring(16, form.length() - 5));

        parse(handler, "<terms></terms>");
        assertTrue(handler.getParsedData().isEmpty());
    }

    private static TermofUseHandeler parse(TermofUseHandeler handler, String xml) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler;
    }
}
