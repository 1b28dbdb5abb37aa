/*
 * Robolectric tests for the polls screens. The first test opens module 9 through ActivityPicker
 * and waits for QuestionsWindow to show the first question's two options. It votes for the second
 * option, follows the started AnswerWindow and checks its result rows, then hands AnswerWindow's
 * OK result back so QuestionsWindow moves on to the next question. The second test opens
 * AnswerWindow directly in results mode for a seven-option poll and checks that every option gets
 * a row.
 */
package com.talredex.Mirivex.Polls.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: the poll's questions from its feed, a vote sent for the chosen answer, and the results in
 * AnswerWindow, whose Next leads to the next question.
 */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    @Test
    public void questionVoteAndResults() {
        StandIn.reset();
        // There are two polls: q1 has two options and q2 has one. q2's single option is what the
        // question screen must show after Next.
        StandIn.feed("polls.php", "9", "<POLLS><POLL iservguid='q1'><TEXT>Which day?</TEXT>"
                + "<OPTION>Friday</OPTION><OPTION>Saturday</OPTION></POLL>"
                + "<POLL iservguid='q2'><TEXT>Which time?</TEXT><OPTION>Noon</OPTION></POLL></POLLS>");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The test takes the intent ActivityPicker builds for module 9 instead of naming the
        // question screen class itself.
        Intent open = ActivityPicker.pickActivity(home, 9, ActivityPicker.NO_SUBMODULE, "Polls", null, null);
        QuestionsWindow questions = Robolectric.buildActivity(QuestionsWindow.class, open).setup().get();
        RadioGroup options = questions.findViewById(R.id.polls_question_options);
        // The options arrive after the feed loads, so the test waits for both radio buttons.
        StandIn.waitFor(() -> options.getChildCount() == 2);
        assertEquals("Which day?", ((TextView) questions.findViewById(R.id.polls_question_text)).getText().toString());

        // Checks the second option, Saturday, through the id of its radio button.
        options.check(options.getChildAt(1).getId());
        questions.findViewById(R.id.polls_question_vote).performClick();
        // AnswerWindow is started for a result only after the vote completes, so the test waits
        // for it.
        StandIn.waitFor(() -> shadowOf(questions).peekNextStartedActivityForResult() != null);
        Intent answerIntent = shadowOf(questions).getNextStartedActivityForResult().intent;
        assertEquals(AnswerWindow.class.getName(), answerIntent.getComponent().getClassName());
        // The fallback here is true, so reading false shows the intent set results to false: the
        // window follows a vote rather than opening as a plain results view.
        assertFalse(answerIntent.getBooleanExtra("results", true));

        AnswerWindow answer = Robolectric.buildActivity(AnswerWindow.class, answerIntent).setup().get();
        LinearLayout rows = answer.findViewById(R.id.polls_result_optionsLayout);
        StandIn.waitFor(() -> rows.getChildCount() == 2);
        // The header counts from 1, so question index 0 reads as Answer #1.
        assertEquals("Answer #1", text(answer.findViewById(R.id.polls_result_question)));
        // the server's results show the vote just cast
        assertEquals("1 votes", text(answer.findViewById(R.id.polls_result_votes)));
        // Options are labelled with letters, so index 1 gives B.
        assertEquals("B. ", text(rows.getChildAt(1).findViewById(R.id.polls_option_optionNo)));
        assertEquals("Saturday", text(rows.getChildAt(1).findViewById(R.id.polls_option_optionText)));
        // One vote out of one total gives 100%.
        assertEquals("100%", text(rows.getChildAt(1).findViewById(R.id.polls_option_optionVoteCount)));

        // The top bar's right text acts as Next; it must finish with RESULT_OK.
        answer.findViewById(R.id.common_topbar_righttext).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        // Passing that result to QuestionsWindow through its shadow is what makes it show q2.
        shadowOf(questions).receiveResult(answerIntent, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
        assertEquals("Which time?", ((TextView) questions.findViewById(R.id.polls_question_text)).getText().toString());
        assertEquals(1, options.getChildCount());
    }

    @Test
    public void resultsOfAPollWithSevenOptions() {
        StandIn.reset();
        StandIn.feed("polls.php", "9", "<POLLS><POLL iservguid='q7'><TEXT>Which grade?</TEXT>"
                + "<OPTION>6</OPTION><OPTION>7</OPTION><OPTION>8</OPTION><OPTION>9</OPTION>"
                + "<OPTION>10</OPTION><OPTION>11</OPTION><OPTION>12</OPTION></POLL></POLLS>");
        // Question 0 and iserve q7 pick the poll, and results set to true opens the window in
        // results mode without a vote.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AnswerWindow.class)
                .putExtra("ModuleID", 9).putExtra("question", 0).putExtra("iserve", "q7").putExtra("results", true);

        AnswerWindow answer = Robolectric.buildActivity(AnswerWindow.class, open).setup().get();
        LinearLayout rows = answer.findViewById(R.id.polls_result_optionsLayout);
        // All seven options must get a row; the last one, at index 6, holds 12.
        StandIn.waitFor(() -> rows.getChildCount() == 7);
        assertEquals("12", text(rows.getChildAt(6).findViewById(R.id.polls_option_optionText)));
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
