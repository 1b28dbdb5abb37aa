/*
 * Shows the terms of use as plain text in a single text view. On every resume the parser's data is
 * reused if it already holds any. Otherwise a DownloadOrRetrieveTask fetches the terms feed with
 * cache mode off and calls onFeedRetrevied when it is done. That callback shows the text through
 * setData, or a no-data or network dialog. Pressing OK on the no-data dialog starts the fetch
 * again.
 */
package com.talredex.Mirivex.Info.Activity;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Info.Parser.TermofUseHandeler;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class TermOfUse extends BaseFrameActivity implements OnFeedRetreivedListener {
    /**
     * Holds the parser's output in rows of strings and is replaced on each setData call.
     */
    ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
    TermofUseHandeler termsParser = new TermofUseHandeler();
    String data;
    private DownloadOrRetrieveTask downloadTask;
    private TextView term;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.info_termsofuse_main);
        setActivityTitle(R.string.currentterms);
        //set up layout references
        term = (TextView) findViewById(R.id.info_termsofuse_text);
        //set up accessibility
        if (ApplicationController.isAccessibilityEnabled()) {
            Utils.enableFocus(this, term);
            findViewById(R.id.common_topbar_leftarrow).setNextFocusRightId(R.id.info_termsofuse_text);
            term.setNextFocusLeftId(R.id.common_topbar_leftarrow);
            setFocusFlowRightToBB(term,R.id.info_termsofuse_text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        retreiveFeed();
    }

    private void retreiveFeed() {
        progressBar.setVisibility(ProgressBar.VISIBLE);
        boolean notRetrieved = true;
        // When parsed data is already present, no download is made and the callback runs directly
        // with status 200, which is the same value as HTTP_OK.
        if (termsParser.getParsedData() != null && termsParser.getParsedData().size() != 0)
            onFeedRetrevied(200);
        else {
            downloadTask = new DownloadOrRetrieveTask(
                    this,
                    "terms",
                    null,
                    Utils.buildFeedUrl(this, R.string.termsOfUseFeed),
                    termsParser,
                    notRetrieved,
                    this);
            // Turns cache mode off on the task before it runs.
            downloadTask.setCacheMode(false);
            downloadTask.execute();
        }
    }

    private void setData() {
        list = termsParser.getParsedData();
        data = list.toString().trim().replace("\r\n", "\n");
        // Keeps only the text between the first 16 and the last 5 characters of the joined list's
        // string form, which starts with the brackets of the nested lists. The string must be at
        // least 21 characters long, or substring throws.
        data = data.substring(16, data.length() - 5);
        term.setText(data.trim());
        progressBar.setVisibility(ProgressBar.GONE);
    }

    @Override
    public void onFeedRetrevied(int status) {
        // Any status other than 200 shows the network dialog. A status of 200 with no parsed rows
        // shows the no-data dialog.
        if (status == HttpURLConnection.HTTP_OK) {
            if (termsParser.getParsedData().size() == 0) {
                progressBar.setVisibility(ProgressBar.GONE);
                showDialog(DIALOG_NO_DATA);
            } else {
                setData();
            }
        } else {
            progressBar.setVisibility(ProgressBar.GONE);
            showDialog(DIALOG_NETWORK);
        }
    }

    @Override
    protected void onNoDataDialogOKClicked() {
        // Retries the fetch when OK is pressed on the no-data dialog. The parser is still empty at
        // that point, so a new download starts.
        retreiveFeed();
    }
}
