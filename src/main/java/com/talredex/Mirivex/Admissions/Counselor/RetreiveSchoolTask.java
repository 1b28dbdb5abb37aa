/*
 * Fetches an XML list of schools on a background thread and hands it to a listener on the UI
 * thread. doInBackground opens the URL, streams the body through SchoolHandler into School
 * objects, and records a status code. onPostExecute passes that list and the status code to the
 * listener, so statusCode is written in the background phase and read in the UI phase. A failed
 * fetch or parse still delivers a list, an empty one, never null.
 */
package com.talredex.Mirivex.Admissions.Counselor;

import android.os.AsyncTask;
import android.util.Log;

import com.talredex.Mirivex.Admissions.Counselor.Model.School;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches the high schools of a state or zip code for the refine search. Its one argument is the
 * feed URL.
 */
public class RetreiveSchoolTask extends AsyncTask<String, Void, ArrayList<School>> {

    private static final String TAG = "RetreiveSchoolTask";
    private final OnSchoolRetrievedListener listener;
    /**
     * Written by doInBackground and read by onPostExecute: the number of schools parsed (0 for a
     * feed with no named schools), or -1 when opening or parsing threw.
     */
    private int statusCode;

    public RetreiveSchoolTask(OnSchoolRetrievedListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<School> doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // Only params[0] is read; executing with no argument throws
            // ArrayIndexOutOfBoundsException, which the catch below turns into status -1.
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            InputStream in = connection.getInputStream();
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            SchoolHandler handler = new SchoolHandler();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(in));
            // The status is the list size, so a feed with three named SCHOOL elements reports 3.
            statusCode = handler.schools.size();
            return handler.schools;
        } catch (Exception e) {
            Log.e(TAG, "Error getting the high schools: " + e);
            statusCode = -1;
        } finally {
            // Runs on success and on failure; on success the returned list is already chosen
            // before the connection is closed.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only when the try block threw, so the listener gets an empty list together with
        // status -1.
        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(ArrayList<School> schools) {
        listener.onSchoolRetreived(schools, statusCode);
    }

    /**
     * Reads SCHOOL elements, each with an ID and a NAME.
     */
    static class SchoolHandler extends DefaultHandler {
        final ArrayList<School> schools = new ArrayList<>();
        private final StringBuilder text = new StringBuilder();
        private School school;

        /**
         * A parser that is not namespace aware reports an empty localName and puts the tag in
         * qName, so this takes whichever is filled and matching works either way.
         */
        private static String tagName(String localName, String qName) {
            return localName == null || localName.isEmpty() ? qName : localName;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (tagName(localName, qName).equalsIgnoreCase("SCHOOL")) {
                school = new School();
            }
            // Cleared at every start tag so the buffer holds only text met since the latest tag.
            text.setLength(0);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String name = tagName(localName, qName);
            String value = text.toString().trim();
            if (name.equalsIgnoreCase("SCHOOL")) {
                // A SCHOOL is kept only if its name is non-empty; a SCHOOL without a NAME child is
                // dropped.
                if (school != null && !school.getName().isEmpty()) {
                    schools.add(school);
                }
                school = null;
            } else if (school != null && name.equalsIgnoreCase("ID")) {
                school.setId(value);
            } else if (school != null && name.equalsIgnoreCase("NAME")) {
                school.setName(value);
            }
            // Cleared after every end tag so a parent's text does not include the text of the
            // child that just closed.
            text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // A single text node can arrive in several calls, so the pieces are appended rather
            // than replaced.
            text.append(ch, start, length);
        }
    }
}
