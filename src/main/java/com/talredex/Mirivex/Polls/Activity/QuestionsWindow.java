/*
 * Loads the poll questions feed for a module, then shows one question at a time as a radio group
 * built from that poll's options. pollParser holds the parsed polls, and current is the index into
 * them that showQuestion, vote and openAnswer all read. A vote is sent as its own request, and
 * AnswerWindow opens only when that request returns HTTP 200; the forward button opens
 * AnswerWindow without voting. AnswerWindow reports back through onActivityResult: its "next"
 * action advances current, or finishes after the last question, and its "finish" action closes the
 * screen.
 */
package com.talredex.Mirivex.Polls.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Polls.Model.Option;
import com.talredex.Mirivex.Polls.Model.Poll;
import com.talredex.Mirivex.Polls.Parser.ResultParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import org.xml.sax.helpers.DefaultHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Shows the poll's questions one at a time. Vote sends the chosen option and opens AnswerWindow
 * with the results; Results opens them without voting. AnswerWindow's Next moves on to the next
 * question, its back button closes the poll.
 */
public class QuestionsWindow extends BaseFrameActivity implements OnFeedRetreivedListener {

    /**
     * Tags the AnswerWindow launch, so onActivityResult ignores results of any other request.
     */
    private static final int REQUEST_ANSWER = 1;

    private final ResultParser pollParser = new ResultParser();
    private DownloadOrRetrieveTask downloadTask;
    private int mId;
    private String title;
    /**
     * Index of the shown poll, starting at 0; only onActivityResult moves it, one step per Next.
     */
    private int current;

    private TextView tvNumber;
    private TextView tvQuestion;
    private RadioGroup optionsGroup;
    private Button voteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.polls_questionwindow_main);
        // Without the extra the module id is 9; it goes into every feed URL and cache key on this
        // screen.
        mId = getIntent().getIntExtra("ModuleID", 9);
        title = getIntent().getStringExtra("Title");
        if (title == null) {
            title = getResources().getString(R.string.poll);
        }
        setActivityTitle(title);

        tvNumber = (TextView) findViewById(R.id.polls_question_number);
        tvQuestion = (TextView) findViewById(R.id.polls_question_text);
        optionsGroup = (RadioGroup) findViewById(R.id.polls_question_options);
        voteButton = (Button) findViewById(R.id.polls_question_vote);
        voteButton.setOnClickListener(v -> vote());
        // The frame's forward button is relabelled as Results; showQuestion makes it and its label
        // visible once a question is on screen.
        forwardTextView.setText(R.string.poll_results);

        retreiveFeed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // vote replaces downloadTask, so only the newest request is cancelled here.
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    private void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
        parameterList.add(new BasicNameValuePair("mid", "" + mId));
        String url = Utils.buildFeedUrl(this, R.string.pollQuestionsFeed, parameterList);
        // The cache key "Polls_" plus the module id, for example Polls_9, keeps each module's
        // questions apart; this screen is the listener, so the result arrives in onFeedRetrevied.
        downloadTask = new DownloadOrRetrieveTask(this, "Polls_" + mId, null, url, pollParser, true, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int httpStatusCode) {
        progressBar.setVisibility(View.GONE);
        // A 200 with at least one poll shows the question at current, 0 at first. A 200 with no
        // polls shows the no-data dialog, whose OK closes the screen. Any other status shows the
        // network dialog.
        if (httpStatusCode == HttpURLConnection.HTTP_OK && !pollParser.getPolls().isEmpty()) {
            showQuestion();
        } else if (httpStatusCode == HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NO_DATA);
        } else {
            showDialog(DIALOG_NETWORK);
        }
    }

    @Override
    protected void onNoDataDialogOKClicked() {
        finish();
    }

    private void showQuestion() {
        Poll poll = pollParser.getPolls().get(current);
        // Numbering is 1-based for display: current 0 of 3 polls reads "Question #1 of 3".
        tvNumber.setText("Question #" + (current + 1) + " of " + pollParser.getPolls().size());
        tvQuestion.setText(poll.getText());
        // The previous question's buttons are removed and the check is cleared, so no earlier
        // choice carries over.
        optionsGroup.removeAllViews();
        optionsGroup.clearCheck();
        for (int i = 0; i < poll.getOptions().size(); i++) {
            Option option = poll.getOptions().get(i);
            RadioButton button = new RadioButton(this);
            // Ids start at 1, so none equals -1, which RadioGroup reports when nothing is checked.
            // The checked id is then the option's position plus one; the third option sends 3.
            button.setId(i + 1);
            button.setText(option.getValue());
            optionsGroup.addView(button);
        }
        forwardButton.setVisibility(View.VISIBLE);
        forwardTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the checked option (1 for the first) to the vote feed, then shows the results.
     */
    private void vote() {
        final int checked = optionsGroup.getCheckedRadioButtonId();
        if (checked == -1) {
            Toast.makeText(this, R.string.poll_choose_option, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Disabled while the vote request runs, so a second tap cannot send it twice; the callback
        // enables it again on any status.
        voteButton.setEnabled(false);
        final Poll poll = pollParser.getPolls().get(current);
        ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
        parameterList.add(new BasicNameValuePair("mid", "" + mId));
        parameterList.add(new BasicNameValuePair("iservguid", poll.getIservGuid()));
        parameterList.add(new BasicNameValuePair("option", "" + checked));
        String url = Utils.buildFeedUrl(this, R.string.pollVoteFeed, parameterList);
        // The answer body goes to a plain DefaultHandler, so nothing is kept from it; only the
        // status code decides between the results screen and the network dialog.
        downloadTask = new DownloadOrRetrieveTask(this, "PollVote_" + mId, null, url, new DefaultHandler(), true,
                statusCode -> {
                    progressBar.setVisibility(View.GONE);
                    voteButton.setEnabled(true);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        openAnswer(false);
                    } else {
                        showDialog(DIALOG_NETWORK);
                    }
                });
        downloadTask.execute();
    }

    /**
     * results is true when the results are shown without a vote.
     */
    private void openAnswer(boolean results) {
        Intent intent = new Intent(this, AnswerWindow.class);
        intent.putExtra("ModuleID", mId);
        intent.putExtra("Title", title);
        intent.putExtra("question", current);
        intent.putExtra("iserve", pollParser.getPolls().get(current).getIservGuid());
        // AnswerWindow gets the module id, the question index and the poll's guid, and results
        // tells it whether a vote came first.
        intent.putExtra("results", results);
        startActivityForResult(intent, REQUEST_ANSWER);
    }

    @Override
    protected void onForwardButtonPressed(View forwardButton) {
        openAnswer(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ANSWER) {
            return;
        }
        // Only an OK result carrying the "next" action advances. A "finish" action closes the
        // screen whatever the result code, and any other return, such as one with no data, leaves
        // the same question shown.
        if (resultCode == RESULT_OK && data != null && "next".equals(data.getAction())) {
            // The last question's Next closes the poll.
            if (current + 1 < pollParser.getPolls().size()) {
                current++;
                showQuestion();
            } else {
                finish();
            }
        } else if (data != null && "finish".equals(data.getAction())) {
            finish();
        }
    }
}
