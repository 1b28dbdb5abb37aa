/*
 * Drives the message composer through a full send. It opens NewMessageActivity with two of Ann's
 * groups, fills in a schedule and a multiple-choice question through two child screens, ticks one
 * group and sends. The answer helper handles each child screen: it builds the child from the
 * intent the composer started, lets a lambda fill it in, then hands the child's result code and
 * intent back to the composer. The assertions read the one message the backend received and the
 * sent-message counter in DataManager.
 */
package com.mirivex.groupchat.ui.activities.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import stubserver.Backend;

/**
 * Job 5: composing a message to chosen groups, with a schedule and a question.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageActivityTest {

    /**
     * The signed-in user and her two groups, built again before each test.
     */
    private Backend.User ann;
    private Backend.Group chess, art;

    @Before
    public void setUp() {
        // The reset comes first, so after it Ann and the two groups created below are the only
        // user and groups the backend holds.
        StandIn.reset();
        ann = StandIn.backend().addUser("Ann", "Lee", "ann@example.org");
        chess = StandIn.backend().addGroup("Chess", "CHESS", ann);
        art = StandIn.backend().addGroup("Art", "ART", ann);
        DataManager.getInstance().setString("key_uid", ann.uid);
        Constants.GroupUID = ann.uid;
    }

    /**
     * Gson fills in only groupId, name and roleLabel, which are the fields the composer's list
     * item is given here.
     */
    private static GroupMember group(Backend.Group g) {
        return new Gson().fromJson("{\"groupId\":\"" + g.gid + "\",\"name\":\"" + g.name + "\",\"roleLabel\":\"Leader\"}", GroupMember.class);
    }

    /** Opens the child screen the composer started, lets it act and hands its result back. */
    private static <T extends Activity> void answer(NewMessageActivity compose, Class<T> type, java.util.function.Consumer<T> act) {
        // This must follow the click that starts the child. The shadow hands back the next pending
        // start-for-result request, and the class check fails at once if the click opened some
        // other screen.
        ShadowActivity.IntentForResult request = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // setup() takes the child through create, start and resume with the composer's own intent,
        // so the child sees the extras the composer sent.
        T child = Robolectric.buildActivity(type, request.intent).setup().get();
        act.accept(child);
        // The lambda must end with the child finishing, since only then are its result code and
        // intent settled. receiveResult then passes them to the composer against the original
        // request.
        assertTrue(child.isFinishing());
        shadowOf(compose).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void sendsToTheChosenGroupWithScheduleAndQuestion() {
        ArrayList<GroupMember> groups = new ArrayList<>();
        groups.add(group(chess));
        groups.add(group(art));
        Intent intent = new Intent().putExtra("key_new_msg_from", true).putParcelableArrayListExtra("key_group", groups);
        NewMessageActivity compose = Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();

        // Order matters: each click starts its child before answer reads the pending request, and
        // the schedule is fully answered before the question screen starts.
        compose.findViewById(R.id.tv_add_schedule).performClick();
        // DatePicker months count from zero, so updateDate(2030, 0, 31) is 31 January 2030.
        // Together with 9:05 on the time picker, this gives the schedule string "2030-01-31 09:05"
        // checked below.
        answer(compose, AddScheduleActivity.class, schedule -> {
            ((android.widget.DatePicker) schedule.findViewById(R.id.dp_schedule_date)).updateDate(2030, 0, 31);
            ((android.widget.TimePicker) schedule.findViewById(R.id.tp_schedule_time)).setHour(9);
            ((android.widget.TimePicker) schedule.findViewById(R.id.tp_schedule_time)).setMinute(5);
            schedule.findViewById(R.id.tv_schedule_done).performClick();
        });
        compose.findViewById(R.id.tv_add_question).performClick();
        answer(compose, AddQuestionActivity.class, question -> {
            ((EditText) question.findViewById(R.id.et_question)).setText("Which day?");
            // The question screen must already hold at least two option fields as the first
            // children of layout_options; the test fills in those two.
            LinearLayout options = question.findViewById(R.id.layout_options);
            ((EditText) options.getChildAt(0)).setText("Monday");
            ((EditText) options.getChildAt(1)).setText("Friday");
            question.findViewById(R.id.tv_question_done).performClick();
        });

        // Child 2 of the choices layout is the box the assertions tie to art, the second group
        // passed in. Only that box is ticked.
        LinearLayout choices = compose.findViewById(R.id.layout_group_choices);
        ((CheckBox) choices.getChildAt(2)).setChecked(true);
        ((EditText) compose.findViewById(R.id.et_message)).setText("Vote");
        compose.findViewById(R.id.tv_send).performClick();
        // The composer finishes after sending, and its results are read only once it is finishing.
        StandIn.waitFor(compose::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        // Exactly one message must exist, so one ticked box means one message, not one per group
        // passed in.
        assertEquals(1, StandIn.backend().messages.size());
        Backend.Message sent = StandIn.backend().messages.values().iterator().next();
        assertEquals(art.gid, sent.gid);
        assertEquals("2030-01-31 09:05", sent.schedule);
        // Adding a question makes the message type "mcq", with the options kept in the order they
        // were typed.
        assertEquals("mcq", sent.type);
        assertEquals(java.util.Arrays.asList("Monday", "Friday"), sent.options);
        assertEquals(1, DataManager.getInstance().getInt("key_messages_sent", 0));
    }
}
