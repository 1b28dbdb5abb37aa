/*
 * Covers three ways into the app. The first is an e-mail sign-up running through GroupWelcome,
 * GroupSignupActivity, RegisterUserActivity and AffiliationActivity. The second is an e-mail
 * sign-in, tried with a wrong and then the right password. The third is a sign-up from the dialog
 * behind iv_apple_join. The next helper waits for each screen's start-for-result request and
 * checks its class, and open builds the child screen from that request's intent. Results are
 * handed back by hand with receiveResult, innermost screen first.
 */
package com.mirivex.groupchat.ui.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/**
 * Job 2: sign up and sign in from GroupWelcome through GroupSignupActivity with an e-mail login.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSignupActivityTest {

    @Before
    public void setUp() {
        // Each test starts from a reset backend with Constants.GroupUID set to null.
        StandIn.reset();
        Constants.GroupUID = null;
    }

    private static ShadowActivity.IntentForResult next(Activity from, Class<?> expected) {
        // A one-element array lets the lambda keep the request it finds, since locals a lambda
        // captures must be effectively final. getNextStartedActivityForResult consumes the
        // request, so this returned copy is the one later passed to receiveResult.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        StandIn.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(expected.getName(), next[0].intent.getComponent().getClassName());
        return next[0];
    }

    /**
     * setup() brings the new screen to resumed with the caller's intent, so extras such as
     * user_data reach it.
     */
    private static <T extends Activity> T open(Class<T> type, ShadowActivity.IntentForResult request) {
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void emailSignUpStoresTheUserAndOpensTheGroupList() {
        GroupWelcome welcome = Robolectric.buildActivity(GroupWelcome.class).setup().get();
        welcome.findViewById(R.id.btn_welcome_sign_up).performClick();
        ShadowActivity.IntentForResult toSignup = next(welcome, GroupSignupActivity.class);
        GroupSignupActivity signup = open(GroupSignupActivity.class, toSignup);
        signup.findViewById(R.id.iv_email_join).performClick();
        ShadowActivity.IntentForResult toRegister = next(signup, RegisterUserActivity.class);

        RegisterUserActivity register = open(RegisterUserActivity.class, toRegister);
        type(register, R.id.et_first_name, "Ann");
        type(register, R.id.et_last_name, "Lee");
        type(register, R.id.et_email, "ann@example.org");
        type(register, R.id.et_password, "secret");
        register.findViewById(R.id.tv_register_save).performClick();
        ShadowActivity.IntentForResult toAffiliation = next(register, AffiliationActivity.class);
        // After the reset the backend holds only this user, so the first value is Ann, whose uid
        // must also be stored under key_uid.
        Backend.User ann = StandIn.backend().users.values().iterator().next();
        assertEquals("ann@example.org", ann.email);
        assertEquals(ann.uid, DataManager.getInstance().getString("key_uid"));

        AffiliationActivity affiliation = open(AffiliationActivity.class, toAffiliation);
        // Choosing the faculty radio must store the role "Faculty/Staff" on the backend user and
        // set key_active to true.
        affiliation.findViewById(R.id.rb_role_faculty).performClick();
        affiliation.findViewById(R.id.tv_affiliation_save).performClick();
        StandIn.waitFor(affiliation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(affiliation).getResultCode());
        assertEquals("Faculty/Staff", ann.role);
        assertTrue(DataManager.getInstance().getBoolean("key_active", false));

        // The results travel back the way the screens pass them.
        shadowOf(register).receiveResult(toAffiliation.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        shadowOf(signup).receiveResult(toRegister.intent, Activity.RESULT_OK, null);
        assertTrue(signup.isFinishing());
        shadowOf(welcome).receiveResult(toSignup.intent, Activity.RESULT_OK, null);
        assertEquals(GroupListActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailSignInNeedsTheRightPassword() {
        // Bob is seeded with the password "pw" and the role "Coach", and a successful sign-in must
        // copy that role into key_user_role.
        Backend.User bob = StandIn.backend().addUser("Bob", "Ray", "bob@example.org");
        bob.password = "pw";
        bob.role = "Coach";
        UserData emailLogin = new UserData();
        // A UserData with login type "0" goes in as user_data. RegisterUserActivity's sign-in link
        // then starts EmailSinginActivity for a result.
        emailLogin.setLoginType("0");
        Intent intent = new Intent().putExtra("user_data", emailLogin);
        RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class, intent).setup().get();
        register.findViewById(R.id.tv_email_signin).performClick();
        ShadowActivity.IntentForResult toSignin = next(register, EmailSinginActivity.class);
        EmailSinginActivity signin = open(EmailSinginActivity.class, toSignin);

        type(signin, R.id.et_email, "bob@example.org");
        type(signin, R.id.et_password, "wrong");
        signin.findViewById(R.id.tv_signin).performClick();
        // A wrong password must show this toast and leave key_uid unset.
        StandIn.waitFor(() -> "Wrong e-mail address or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DataManager.getInstance().getString("key_uid"));

        type(signin, R.id.et_password, "pw");
        signin.findViewById(R.id.tv_signin).performClick();
        // The right password must store Bob's uid and role before the sign-in screen finishes.
        StandIn.waitFor(signin::isFinishing);
        assertEquals(bob.uid, DataManager.getInstance().getString("key_uid"));
        assertEquals("Coach", DataManager.getInstance().getString("key_user_role"));
        shadowOf(register).receiveResult(toSignin.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    @Test
    public void appleSignInRegistersWithTheAppleIdentity() {
        GroupSignupActivity signup = Robolectric.buildActivity(GroupSignupActivity.class).setup().get();
        signup.findViewById(R.id.iv_apple_join).performClick();
        // Idling the main looper lets the dialog appear before ShadowDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        // The dialog's fields are gathered in layout order, and the first three are taken as first
        // name, last name and e-mail.
        collect(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText("Cy");
        fields.get(1).setText("Day");
        fields.get(2).setText("cy@example.org");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult toRegister = next(signup, RegisterUserActivity.class);
        // The request's user_data carries login type "3", and RegisterUserActivity must show the
        // first name typed in the dialog.
        UserData apple = toRegister.intent.getParcelableExtra("user_data");
        assertEquals("3", apple.getLoginType());

        RegisterUserActivity register = open(RegisterUserActivity.class, toRegister);
        assertEquals("Cy", ((EditText) register.findViewById(R.id.et_first_name)).getText().toString());
        register.findViewById(R.id.tv_register_save).performClick();
        // After saving, the backend user must keep login type "3", with the value of getAppleId
        // stored as its loginId.
        next(register, AffiliationActivity.class);
        Backend.User cy = StandIn.backend().users.values().iterator().next();
        assertEquals("3", cy.loginType);
        assertEquals(apple.getAppleId(), cy.loginId);
    }

    /**
     * Walks the view tree depth first, adding each EditText in child order and descending only
     * into ViewGroups. This makes the fields come out in the order they appear in the layout.
     */
    private static void collect(android.view.View view, java.util.List<EditText> into) {
        if (view instanceof EditText) {
            into.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
