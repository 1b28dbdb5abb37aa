/*
 * Runs a counselor search off the main thread: it builds the feed URL and adds whichever optional
 * filters are set. It downloads the whole HTTPS response into memory, then parses it with SAX
 * through CounselorFeedParser. onPostExecute hands the list and statusCode to the listener on the
 * main thread. Set the filters before execute(), because doInBackground reads these fields.
 */
package com.talredex.Mirivex.Admissions.Counselor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.Parser.CounselorFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import timber.log.Timber;

public class RetreiveCounselorTask  extends AsyncTask<Void,Void,ArrayList<Counselor>>{

    private static final String TAG = "RetreiveCounselorTask";
    private OnCounselorRetreivedListener listener;
    private String strURL;
    /**
     * Starts true and is overwritten only after a successful parse, so it keeps its default when a
     * fetch fails.
     */
    private boolean isSearchBarAvailable = true;
    /**
     * Set to the number of parsed counselors on success, or -1 on any exception. A -1 is always
     * delivered together with a null list.
     */
    private int statusCode;
    private String searchQuery;
    private String zip, highSchool, state, country, longitude, latitude;

    public RetreiveCounselorTask(Context context,  OnCounselorRetreivedListener listener) {
        this.listener = listener;
        strURL = Utils.buildFeedUrl(context, R.string.findCounselorSubmit);
    }

    @Override
    protected ArrayList<Counselor> doInBackground(Void... params) {
        HttpsURLConnection c = null;
        InputStream streamIn = null;
        try {
            // Each filter is joined with "&", so strURL must already carry a query string: zip
            // "12345" adds "&zip=12345". Country, highschool and s are URL-encoded; lat, long,
            // state and zip are appended as given.
            StringBuilder url = new StringBuilder(strURL);

            if(latitude!=null) {
                url.append("&lat=").append(latitude);
            }
            if(longitude != null) {
                url.append("&long=").append(longitude);
            }

            if(country != null) {
                url.append("&country=").append(URLEncoder.encode(country, "UTF-8"));
            }

            if(state!=null) {
                url.append("&state=").append(state);
            }

            if(highSchool!=null) {
                url.append("&highschool=").append(URLEncoder.encode(highSchool, "UTF-8"));
            }

            if(zip != null) {
                url.append("&zip=").append(zip);
            }

            if (searchQuery != null) {
                url.append("&s=").append(URLEncoder.encode(searchQuery, "UTF-8"));
            }
            Timber.d("Fired " + url.toString());

            URL feedUrl = new URL(url.toString());
            // A URL that does not yield an HttpsURLConnection throws here, which the catch below
            // turns into statusCode -1.
            c = (HttpsURLConnection) feedUrl.openConnection();
            streamIn = c.getInputStream();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Do not resolve external entities from the downloaded feed.
            try {
                // Stops the parser from fetching external entities referenced by the downloaded
                // feed. Parsers without these features throw, which is ignored.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // Parser does not support these features.
            }
            CounselorFeedParser feedParser = new CounselorFeedParser();
            reader.setContentHandler(feedParser);

            // Reads the full body in 16 KB chunks before parsing. The loop ends when read returns
            // -1 at end of stream.
            ByteArrayOutputStream strBuilder = new ByteArrayOutputStream();
            int count;
            byte[] buffer = new byte[16384];
            while ((count = streamIn.read(buffer, 0, buffer.length)) > 0) {
                strBuilder.write(buffer, 0, count);
            }

            InputSource inputSource = new InputSource(new ByteArrayInputStream(strBuilder.toByteArray()));
            reader.parse(inputSource);

            // Holds the number of parsed counselors, so an empty feed gives 0, not -1.
            statusCode = feedParser.getCounselors().size();
            Timber.d("Fetched Counselors "+statusCode);
            isSearchBarAvailable = feedParser.isSearchEnabled();
            return feedParser.getCounselors();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, ":Error in getting the getParsedData data::" + e.toString());
            statusCode = -1;
        } finally {
            // Runs on every path, closing the stream and connection even after a parse or network
            // failure.
            if (streamIn != null) {
                try {
                    streamIn.close();
                } catch (IOException ignored) {
                }
            }
            if (c != null) {
                c.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Counselor> result) {
        // Runs on the main thread and passes null with -1 after a failure.
        listener.onCounselorsRetreived(result, statusCode);
    }
    public void setSearchQuery(String query) {
        searchQuery = query;
    }
    public String getSearchQuery() {
        return searchQuery;
    }
    public void setZip(String zip) {
        this.zip = zip;
    }
    public String getZip() {
        return zip;
    }
    public void setHighSchool(String highSchool) {
        this.highSchool = highSchool;
    }
    public String getHighSchool() {
        return highSchool;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getState() {
        return state;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public String getCountry() {
        return country;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLatitude() {
        return latitude;
    }
    public String getStrURL() {
        return strURL;
    }
    public void setStrURL(String strURL) {
        this.strURL = strURL;
    }

    /**
     * Meaningful only after the task has completed. Until then, and after a failure, it returns
     * true.
     */
    public boolean isSearchBarOn(){
        return isSearchBarAvailable;
    }

}
