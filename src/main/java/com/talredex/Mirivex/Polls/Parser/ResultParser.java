package com.talredex.Mirivex.Polls.Parser;

import android.util.Log;

import com.talredex.Mirivex.Polls.Model.Option;
import com.talredex.Mirivex.Polls.Model.Poll;
import com.talredex.Mirivex.Polls.Model.Result;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the poll feeds: POLLS holds POLL elements (attribute iservguid) with a TEXT and
 * OPTION elements; in the results feed each OPTION carries its vote count in the votes attribute.
 */
public class ResultParser extends DefaultHandler {

    private static final String TAG = "ResultParser";
    private final StringBuffer nodeData = new StringBuffer();
    private List<Poll> polls = new ArrayList<>();
    private Poll poll;
    private Option option;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        polls = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            if (localName.equalsIgnoreCase("POLL")) {
                poll = new Poll();
                poll.setIservGuid(attributes.getValue("iservguid"));
            } else if (localName.equalsIgnoreCase("OPTION")) {
                option = new Option();
                String votes = attributes.getValue("votes");
                if (votes != null) {
                    Result result = new Result();
                    result.setVoteCount(Integer.parseInt(votes.trim()));
                    poll.getResults().add(result);
                }
            }
            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(TAG, "Exception at startElement", e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            String data = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("TEXT")) {
                poll.setText(data);
            } else if (localName.equalsIgnoreCase("OPTION")) {
                option.setValue(data);
                poll.getOptions().add(option);
            } else if (localName.equalsIgnoreCase("POLL")) {
                polls.add(poll);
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

    /**
     * The polls of the questions feed, in feed order.
     */
    public List<Poll> getPolls() {
        return polls;
    }

    /**
     * The poll of the results feed (its first POLL), or null before anything was parsed.
     */
    public Poll getResultPoll() {
        return polls.isEmpty() ? null : polls.get(0);
    }
}
