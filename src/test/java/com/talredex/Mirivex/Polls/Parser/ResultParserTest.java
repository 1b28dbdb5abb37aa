/*
 * Checks the poll SAX handler in three states. Before any parse it has no result poll. After a
 * two-poll document it keeps both polls and exposes the first as the result poll, with trimmed
 * text and no vote counts. A second document with votes attributes replaces that earlier state.
 */
package com.talredex.Mirivex.Polls.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talredex.Mirivex.Polls.Model.Poll;
import com.talredex.Mirivex.Polls.Parser.ResultParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {

    /**
     * Runs one whole document through the handler with the JDK SAX parser.
     */
    private static void parse(ResultParser parser, String xml) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
    }

    @Test
    public void readsQuestionsAndVotesAndStartsOverOnEachDocument() throws Exception {
        ResultParser parser = new ResultParser();
        assertNull(parser.getResultPoll());

        parse(parser, "<POLLS><POLL iservguid='q1'><TEXT> Day? </TEXT><OPTION>Fri</OPTION><OPTION>Sat</OPTION></POLL>"
                + "<POLL iservguid='q2'><TEXT>Time?</TEXT><OPTION>Noon</OPTION></POLL></POLLS>");
        assertEquals(2, parser.getPolls().size());
        assertEquals("q2", parser.getPolls().get(1).getIservGuid());
        // The spaces around the TEXT content are trimmed, and the first POLL becomes the result
        // poll.
        assertEquals("Day?", parser.getResultPoll().getText());
        assertEquals("Sat", parser.getResultPoll().getOptions().get(1).getValue());
        // Options without a votes attribute record no results.
        assertEquals(0, parser.getResultPoll().getResults().size());

        parse(parser, "<POLLS><POLL iservguid='q1'><TEXT>Day?</TEXT>"
                + "<OPTION votes='12'>Fri</OPTION><OPTION votes=' 30 '>Sat</OPTION></POLL></POLLS>");
        Poll result = parser.getResultPoll();
        // One poll, not three, shows that the handler starts over on each document.
        assertEquals(1, parser.getPolls().size());
        assertEquals(2, result.getOptions().size());
        assertEquals(12, result.getResults().get(0).getVoteCount());
        // Spaces around a votes value are tolerated: ' 30 ' reads as 30.
        assertEquals(30, result.getResults().get(1).getVoteCount());
    }
}
