/*
 * Shows the result of one poll question. onResume either reuses results already parsed or
 * downloads them into a ResultParser, using the module id and iserv id from the intent.
 * onFeedRetrevied then draws one row per option with a label, the option text, a rounded
 * percentage and a bar sized by that option's share of all votes. Top-voted options get a red bar
 * and white text; the others get a gray bar when their share rounds above zero. Back returns
 * result 1 with action "finish", and forward returns RESULT_OK with action "next".
 */
package com.talredex.Mirivex.Polls.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Polls.Model.Option;
import com.talredex.Mirivex.Polls.Model.Result;
import com.talredex.Mirivex.Polls.Parser.ResultParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 
 * @description: shows the Result of a poll
 */
public class AnswerWindow extends BaseFrameActivity implements OnFeedRetreivedListener {
	private TextView tvPollNumber;
	private TextView tvPollQuestion;
	/**
	 * Kept so onDestroy can cancel a download that is still running when the screen closes.
	 */
	private DownloadOrRetrieveTask downloadTask;
	private TextView tvVotes;
	private int maxVoteCount;
	private int totalVotes;
	
	/**
	 * Letters label options by index. Options beyond the sixth are labelled by their number.
	 */
	private static final String[] optionLetters = {"A", "B", "C", "D", "E", "F"}; 
	private ResultParser resultParser;

	private LinearLayout optionsLayout;
	private View optionLayout;
	private String iservID;
	
	private int questionNumber;
	private boolean isShowResults;
	private String title;
    private int mId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.polls_resultwindow_main);
        // Defaults to 9 when the intent has no "ModuleID". The id is sent as "mid" and also forms
        // part of the download key.
        mId = getIntent().getIntExtra("ModuleID", 9);
		resultParser = new ResultParser();

		title = getIntent().getStringExtra("Title");
		if(title==null) {
			title = getResources().getString(R.string.poll);
		}
		setActivityTitle(title);

		progressBar.setVisibility(View.VISIBLE);
		forwardButton.setVisibility(View.VISIBLE);
		forwardTextView.setText(R.string.next);
		forwardTextView.setVisibility(View.VISIBLE);
		
		Bundle extras = getIntent().getExtras();
		// Zero-based: setPollResult shows it plus one, so question 0 is labelled #1.
		questionNumber = extras.getInt("question");
		iservID = extras.getString("iserve");
		isShowResults = extras.getBoolean("results");
		
		//initializing view for ID's
		tvPollNumber = (TextView) findViewById(R.id.polls_result_question);
		tvPollNumber.setTextColor(Color.GRAY);
		tvPollNumber.setTextAppearance(context, R.style.fontStyleForTextView);
		tvPollQuestion = (TextView) findViewById(R.id.polls_result_ques1);
		tvPollQuestion.setTextColor(Color.WHITE);
		tvPollQuestion.setTextAppearance(context, R.style.fontStyleForTextView);
		tvVotes = (TextView) findViewById(R.id.polls_result_votes);//Votes
		tvVotes.setTextSize(16);
		tvVotes.setTextColor(Color.GRAY);
		tvVotes.setTextAppearance(context, R.style.fontStyleForTextView);

		getFocusFlowToContent(new int[] {R.id.common_topbar_righttext, R.id.polls_result_question,
				R.id.polls_result_votes, R.id.polls_result_ques1});
		
		optionsLayout = (LinearLayout)findViewById(R.id.polls_result_optionsLayout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//if Results are displayed - Just show them
		if (resultParser.getResultPoll() != null && !resultParser.getResultPoll().getResults().isEmpty()) {
			// Replays the success path with the results already in the parser, so returning to the
			// screen redraws without a new request.
			onFeedRetrevied(200);
		}
		else {
			
			retreiveFeed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadTask != null)
			downloadTask.cancel(true);
	}
	
	void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
		parameterList.add(new BasicNameValuePair("mid",""+mId));
		parameterList.add(new BasicNameValuePair("iservguid",iservID));
		String url = Utils.buildFeedUrl(this, R.string.pollResultsFeed, parameterList);
		// The parser is handed to the task, so parsed results end up in resultParser, which
		// onFeedRetrevied reads. The cache key is "PollResult_" plus the module id.
		downloadTask = new DownloadOrRetrieveTask(this, "PollResult_"+mId, null, url, resultParser, false, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	@Override
	public void onFeedRetrevied(int httpStatusCode) {
		// A non-200 status shows the network dialog, while a 200 with no results shows the no-data
		// dialog instead of drawing rows.
		if (httpStatusCode == HttpURLConnection.HTTP_OK){
			if (resultParser.getResultPoll() != null && resultParser.getResultPoll().getResults().size() > 0) {
				progressBar.setVisibility(View.GONE);
				setPollResult();
			}
			else{
				showDialog(DIALOG_NO_DATA);
			}
		}
		else {
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NETWORK);
		}
	}
	
	/**
	 * To calculate the maximum votes cast and total votes
	 * @param options
	 */
	private void calcMaxVotes(ArrayList<Result> options) {
		// Both totals are reset first because this runs again on every redraw. For example, votes
		// of 2, 1 and 0 give totalVotes 3 and maxVoteCount 2.
		totalVotes = 0;
		maxVoteCount = 0;
		for (Result option:options) {
			int optionVoteCount = option.getVoteCount();
			totalVotes += optionVoteCount;
			if (maxVoteCount < optionVoteCount)
				maxVoteCount = optionVoteCount;
		}
	}
	
	/**
	 * Set Poll Result Layout
	 */
	@SuppressWarnings("deprecation")
	private void setPollResult() {
		//calculating total vote count and maximum vote value
		calcMaxVotes(resultParser.getResultPoll().getResults());
		if (isShowResults)
			tvPollNumber.setText("Question #"+(questionNumber+1));
		else
			tvPollNumber.setText("Answer #"+(questionNumber+1));
		tvPollQuestion.setText(resultParser.getResultPoll().getText().trim());//setting question to component
		tvVotes.setText(totalVotes+" votes");//setting votes to component
		
		int actualWidth = getWindowManager().getDefaultDisplay().getWidth();
		int actualHeight = 0;
		
		// Rows from an earlier draw are removed so that a redraw on resume does not duplicate
		// them.
		optionsLayout.removeAllViews();
		for (int i=0; i < resultParser.getResultPoll().getOptions().size(); i++)
		{
			Option option = resultParser.getResultPoll().getOptions().get(i);
			optionLayout = (RelativeLayout)(LayoutInflater.from(this).inflate(R.layout.polls_option_row, null));
			LinearLayout backLayout = (LinearLayout)optionLayout.findViewById(R.id.polls_option_background);
			RelativeLayout mainLayout = (RelativeLayout)optionLayout.findViewById(R.id.polls_option_mainlayout);
			Utils.enableFocusToLayout(context, mainLayout);
			// Results are read by the same index as options, so the i-th result must belong to the
			// i-th option.
			int votesForThisOption = resultParser.getResultPoll().getResults().get(i).getVoteCount();
			// Width is the option's share of totalVotes times 90% of the display width. With votes
			// 2 and 1 on a 1080-pixel display, the bars are 648 and 324 pixels before the 8 added
			// below. With totalVotes 0, the float division gives NaN, which the int cast turns
			// into 0.
			int widthEachOptionBar =  (int) (((float)votesForThisOption/(float)totalVotes) * actualWidth * 0.90);
			// The share is rounded half up by adding 0.5 before truncating. So 2 of 3 votes is
			// 66.67 + 0.5, shown as 67%, and 1 of 3 is 33.83, shown as 33%.
			int voteCountPercent = (int) ( ((float)votesForThisOption / (float)totalVotes * 100) + 0.5f);
			
			backLayout.setBackground(null);
			// Every option tied with the maximum is highlighted. When all counts are 0 they all
			// tie, but none gets the red bar, only white text.
			if (votesForThisOption == maxVoteCount) {
				if(votesForThisOption != 0) {
					backLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_red));
				}
				
				((TextView)optionLayout.findViewById(R.id.polls_option_optionText)).setTextColor(Color.WHITE);
			}
			else{
				// Shares under 0.5% round to 0 here, so those options get no gray bar.
				if (voteCountPercent > 0) {
					backLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_gray));
				}
				((TextView)optionLayout.findViewById(R.id.polls_option_optionText)).setTextColor(Color.GRAY);
			}
			
			((TextView)optionLayout.findViewById(R.id.polls_option_optionNo)).setText(""+(i < optionLetters.length ? optionLetters[i] : String.valueOf(i + 1))+". ");
			((TextView)optionLayout.findViewById(R.id.polls_option_optionNo)).setTextAppearance(context, R.style.fontStyleForTextView);
			((TextView)optionLayout.findViewById(R.id.polls_option_optionText)).setText(option.getValue());
			((TextView)optionLayout.findViewById(R.id.polls_option_optionText)).setTextAppearance(context, R.style.fontStyleForTextView);
			((TextView)optionLayout.findViewById(R.id.polls_option_optionVoteCount)).setText(voteCountPercent+"%");//percentage
			((TextView)optionLayout.findViewById(R.id.polls_option_optionVoteCount)).setTextAppearance(context, R.style.fontStyleForTextView);
			((TextView)optionLayout.findViewById(R.id.polls_option_optionVoteCount)).setTextColor(Color.WHITE);
			((TextView)optionLayout.findViewById(R.id.polls_option_optionVoteCount)).setTextAppearance(context, R.style.fontStyleForTextView);
			// Bar height is the option text size in pixels plus 10.
			actualHeight = (int)(((TextView)optionLayout.findViewById(R.id.polls_option_optionText)).getTextSize() + 10);
			// The extra 8 pixels give every bar layout a minimum width, so even a 0% option gets
			// an 8-pixel layout.
			widthEachOptionBar += 8;
			//setting width for the background bar
			backLayout.setLayoutParams(new RelativeLayout.LayoutParams(widthEachOptionBar, actualHeight));
			
			optionsLayout.addView(optionLayout);
			// Each row's id is its index, and the last row's id is what the focus setup after the
			// loop passes along.
			optionsLayout.getChildAt(i).setId(i);
		}
		
		int index = resultParser.getResultPoll().getOptions().size()-1;
		setFocusFlowToBB(optionsLayout.getChildAt(index), optionsLayout.getChildAt(index).getId());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key closes the screen with result 1 and action
		// "finish". super still receives the event afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0){
			setResult(1, new Intent().setAction("finish"));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onNoDataDialogOKClicked() {
		Intent intent = new Intent(AnswerWindow.this, QuestionsWindow.class);
		intent.putExtra("Title", title);
		// The no-animation flag, together with overridePendingTransition(0, 0) after both
		// startActivity and finish, suppresses the open and close transitions, so the switch to
		// QuestionsWindow is instant.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
	}
	
	protected void onBackButtonPressed(View backButton) {
		setResult(1, new Intent().setAction("finish"));
		finish();
	}
	
	@Override
	protected void onForwardButtonPressed(View forwardButton) {
		//go to next question
		setResult(RESULT_OK, new Intent().setAction("next"));
		finish();
		overridePendingTransition(0, 0);
	}
}
