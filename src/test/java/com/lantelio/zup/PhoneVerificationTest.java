/*
 * Drives the phone verification activity under Robolectric against the test server, which data()
 * seeds with one user, and signs that user in by token before each test. sendNumber submits a US
 * number and waits for the code field to appear. Each test then checks what the server recorded
 * (its SMS list and the user's phone field) and the verification flag in SBAppManager. The cases
 * are a correct pin, a wrong pin followed by back, skip button visibility, a rejected number and
 * skipping.
 */
package com.lantelio.zup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.models.CountryCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Phone verification: the number step, the SMS code, the code step, skip and back. */
public class PhoneVerificationTest extends AppTest {

    private PhoneVerificationActivity activity;

    @Override
    protected JSONObject data() throws Exception {
        // The token must equal the one set in signIn so that the activity acts for user 1;
        // org.json accepts the single quotes.
        return new JSONObject("{'users':[{'id':1,'firstName':'Ann','token':'ann-token','signature':'ann-sig'}]}");
    }

    @Before
    public void signIn() {
        // Set before the activity is built, because setup() runs the activity's creation and
        // resume.
        SBAppManager.sharedmanager(RuntimeEnvironment.getApplication()).setFbTokenID("ann-token");
        activity = Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get();
    }

    /**
     * The same submit button serves both the number step and the code step, so one helper fills
     * the given field and clicks it.
     */
    private void enter(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(R.id.submitButton).performClick();
    }

    /** Sends the number (US chosen first) and waits for the code step. */
    private void sendNumber() throws Exception {
        Spinner countries = (Spinner) activity.findViewById(R.id.countryNameAndCodeSpinner);
        // Asserts that the spinner defaults to US, so the expected stored number "16502530000" is
        // country code 1 followed by the ten digits with the brackets, space and dash removed.
        assertEquals("US", ((CountryCode) countries.getSelectedItem()).getCountryCode());
        enter(R.id.phoneNumbetEditText, "(650) 253-0000");
        // The code step is detected by its field being present in the view tree.
        waitFor(() -> activity.findViewById(R.id.verificationCodeTextView) != null);
    }

    @Test
    public void numberThenCodePostsPhoneAndEnds() throws Exception {
        sendNumber();
        // The first SMS the server recorded; its pin is the code the user would type.
        JSONObject sms = server.list("sms").getJSONObject(0);
        assertEquals("16502530000", sms.getString("to"));
        enter(R.id.verificationCodeTextView, sms.getString("pin"));
        // Finishing the activity marks success, and the server's stored phone is checked only
        // after that.
        waitFor(() -> activity.isFinishing());
        assertEquals("16502530000", server.find("users", "1").getString("phone"));
        assertTrue(SBAppManager.sharedmanager(null).isDidPhoneVerification());
    }

    @Test
    public void wrongCodeStopsAndBackReturnsToNumberStep() throws Exception {
        sendNumber();
        // Chooses a pin that cannot match the real one: "11111" when the real pin is "00000",
        // otherwise "00000".
        enter(R.id.verificationCodeTextView, "00000".equals(server.list("sms").getJSONObject(0).getString("pin")) ? "11111" : "00000");
        // The expected text must match the app's message character for character, including its
        // spelling.
        assertEquals("Invalid veirification code!", alertMessage());
        assertFalse(server.find("users", "1").has("phone"));
        activity.findViewById(R.id.backButton).performClick();
        waitFor(() -> activity.findViewById(R.id.phoneNumbetEditText) != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backToNumberStepShowsSkipAgain() throws Exception {
        sendNumber();
        assertEquals(View.GONE, activity.findViewById(R.id.skipButton).getVisibility());
        activity.findViewById(R.id.backButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skipButton).getVisibility());
    }

    @Test
    public void invalidNumberSendsNothing() throws Exception {
        enter(R.id.phoneNumbetEditText, "12345");
        assertEquals("Invalid phone number!", alertMessage());
        // Lets pending work run, so an SMS request that arrives late would be counted.
        waitFor(() -> true);
        assertEquals(0, server.list("sms").length());
    }

    @Test
    public void skipEndsVerification() throws Exception {
        activity.findViewById(R.id.skipButton).performClick();
        // No wait is needed here because skip finishes the activity during the click.
        assertTrue(activity.isFinishing());
        assertTrue(SBAppManager.sharedmanager(null).isDidPhoneVerification());
    }
}
