/*
 * Drives the contact module under Robolectric from login to a sent message. Credentials already in
 * the u360prefs preferences let ContactFormLogin start ContactFormActivity during its own setup,
 * passing the stored username along. The form is then submitted twice. The first time the address
 * is malformed, so it must show the bad-email toast and stay open. The second time it must show
 * the sent toast, finish, and leave a record at StandIn's backend that carries both the message
 * and the username.
 */
package com.talredex.Mirivex.Contact.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: the contact form's login opens the form, which refuses a bad e-mail and sends a good one.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFormTest {

    @Test
    public void loginThenTheFormIsSent() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing StandIn first means contactForms.get(0) below can only be this test's
        // submission.
        StandIn.reset();
        // commit rather than apply, so both keys are written before the login activity reads them
        // in setup().
        context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit()
                .putString("contactform_username", "parent").putString("contactform_password", "secret").commit();

        ContactFormLogin login = Robolectric.buildActivity(ContactFormLogin.class, new Intent(context, ContactFormLogin.class)
                .putExtra("ModuleID", 1008).putExtra("Title", "Contact Us").putExtra("fromBottom", true)).setup().get();
        // No button is pressed, so the form must already have been started by setup() because the
        // credentials are stored.
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(ContactFormActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("parent", opened.getStringExtra("username"));

        ContactFormActivity form = Robolectric.buildActivity(ContactFormActivity.class, opened).setup().get();
        ((EditText) form.findViewById(R.id.contact_form_name)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.contact_form_email)).setText("ann@");
        ((EditText) form.findViewById(R.id.contact_form_message)).setText("When is the open day?");
        // The address has nothing after the at sign, so validation has to reject this submit.
        form.findViewById(R.id.contact_form_submit).performClick();
        assertEquals(context.getString(R.string.contactFormBadEmail), ShadowToast.getTextOfLatestToast());
        // A rejected submit leaves the form open so the user can correct the address.
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.contact_form_email)).setText("ann@example.org");
        form.findViewById(R.id.contact_form_submit).performClick();
        // Sending happens off the main flow, so the test waits for the activity to finish before
        // it reads the last toast.
        StandIn.waitFor(form::isFinishing);
        assertEquals(context.getString(R.string.contactFormSent), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The stored record keeps the message text unchanged and adds the username that came from
        // the login intent.
        assertEquals("When is the open day?", StandIn.backend().contactForms.get(0).get("message"));
        assertEquals("parent", StandIn.backend().contactForms.get(0).get("username"));
    }
}
