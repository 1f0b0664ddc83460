/*
 * Drives the launcher activity against the test server, seeded with two users and with guest login
 * enabled. The tests cover the server's guest-login check, sign-in through the sign-in button,
 * guest login and registration by email, and the contacts prompt shown once a user is signed in
 * and verified. start() builds the activity and waits until the guest check finishes or a "Server
 * Error" dialog appears; next() waits for the activity started after it. Results are read from the
 * server's stored users, the shared SBAppManager and the latest alert dialog, and the nested
 * Contacts provider supplies fixed device contacts for the upload.
 */
package com.lantelio.zup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.lantelio.zup.app.SBAppManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher screen: the server check, the sign-in button, guest sign-in and the contacts prompt. */
public class SignInTest extends AppTest {

    @Override
    protected JSONObject data() throws Exception {
        // Each user has its own token and signature; 'guestLogin' is the flag the server check
        // reports, and tests change it through server.data before calling start.
        return new JSONObject("{'guestLogin':true,'users':["
                + "{'id':1,'firstName':'Ann','email':'ann@example.com','token':'ann-token','signature':'ann-sig'},"
                + "{'id':2,'firstName':'Bob','email':'bob@example.com','token':'bob-token','signature':'bob-sig'}]}");
    }

    private LoginActivity start() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Either outcome ends the wait: the activity's checked flag when the server answered, or
        // the error dialog's title when it did not, so the silent-server test can use start too.
        waitFor(() -> activity.isGuestLoginChecked || "Server Error".equals(title()));
        return activity;
    }

    private Intent next(final LoginActivity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it polled, because a lambda can
        // capture only effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored in the
        // same call that tests it.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private void tap(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        // Lets the work triggered by the click run before the caller checks results.
        waitFor(() -> true);
    }

    private static String title() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog exists, which keeps the "literal".equals(title()) checks in
        // wait conditions free of null errors.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /**
     * Fills the email field and clicks the given button, either the email login button or the
     * register button.
     */
    private void guest(LoginActivity activity, String email, int button) {
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
        activity.findViewById(button).performClick();
    }

    @Test
    public void openServerShowsSignInAndGuestForm() throws Exception {
        LoginActivity activity = start();
        assertEquals(View.VISIBLE, activity.layoutGuestLoginForm.getVisibility());
    }

    @Test
    public void leavingDuringServerCheckIsNoCrash() throws Exception {
        // The server answers once the screen is gone; the next screen's check is answered after.
        synchronized (server) {
            Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        }
        // No assertion: the test passes if the late answer to the destroyed screen throws nothing
        // and the new screen's check still completes.
        start();
    }

    @Test
    public void closedServerShowsOnlySignIn() throws Exception {
        // Changed before start so that the server check reads false.
        server.data.put("guestLogin", false);
        LoginActivity activity = start();
        assertEquals(View.VISIBLE, activity.btnFacebook.getVisibility());
        // The hidden form is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.layoutGuestLoginForm.getVisibility());
    }

    @Test
    public void silentServerGivesServerErrorThatCloses() throws Exception {
        // With the server stopped the check fails, and start returns once the error dialog's title
        // appears.
        server.stop();
        LoginActivity activity = start();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server Error", shadowOf(alert).getTitle().toString());
        // The error dialog's positive button finishes the activity.
        tap(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** Bob signs in on a device where Ann signed in as a guest before. */
    @Test
    public void signInFetchesUserAndOpensPhoneVerification() throws Exception {
        // An earlier guest session of user 1 (id and signature) that the sign-in has to replace.
        SBAppManager appManager = SBAppManager.sharedmanager(RuntimeEnvironment.getApplication());
        appManager.setUserID(1);
        appManager.setUserSignature("ann-sig");
        // Sets the facebook.token property to the second user's token only for the sign-in;
        // finally clears it so later tests in the same JVM don't see it.
        System.setProperty("facebook.token", "bob-token");
        try {
            LoginActivity activity = start();
            activity.btnFacebook.performClick();
            // The sign-in shows a dialog: its positive button completes sign-in, and its negative
            // button cancels it, as cancelledSignInIsLoginFailure shows.
            tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
            assertEquals(PhoneVerificationActivity.class.getName(), next(activity).getComponent().getClassName());
        } finally {
            System.clearProperty("facebook.token");
        }
        // Checked after the property is cleared, because the login type and the fetched user's
        // first name were already stored by the sign-in.
        assertEquals(SBAppManager.LoginType.LoginTypeFacebook, appManager.getLoginType());
        assertEquals("Bob", appManager.getMyInformation().getFirstName());
    }

    @Test
    public void cancelledSignInIsLoginFailure() throws Exception {
        LoginActivity activity = start();
        activity.btnFacebook.performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(alertMessage().startsWith("Login Failure"));
        // A failed login starts no further activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void guestLoginSignsInThatGuest() throws Exception {
        LoginActivity activity = start();
        guest(activity, "bob@example.com", R.id.loginWithEmailButton);
        assertEquals(PhoneVerificationActivity.class.getName(), next(activity).getComponent().getClassName());
        SBAppManager appManager = SBAppManager.sharedmanager(null);
        assertEquals(SBAppManager.LoginType.LoginTypeGeneral, appManager.getLoginType());
        // The stored id and signature come from the second user's server record.
        assertEquals(2, (int) appManager.getUserID());
        assertEquals("bob-sig", appManager.getUserSignature());
    }

    /** On a device where Ann signed in with the sign-in button before. */
    @Test
    public void guestRegisterMakesAccountWithEmailAndLocation() throws Exception {
        // A token from an earlier sign-in is present, yet registration must still create a new
        // account of the general login type.
        SBAppManager.sharedmanager(RuntimeEnvironment.getApplication()).setFbTokenID("ann-token");
        LoginActivity activity = start();
        guest(activity, "new@example.com", R.id.registerButton);
        assertEquals(PhoneVerificationActivity.class.getName(), next(activity).getComponent().getClassName());
        // Index 2 is the third record, the one appended after the two seeded users.
        JSONObject made = server.list("users").getJSONObject(2);
        assertEquals("new@example.com", made.getString("email"));
        // The new account carries a latitude of 34 within 0.001, which shows that a location is
        // sent along with the email.
        assertEquals(34, made.getDouble("lat"), 0.001);
        SBAppManager appManager = SBAppManager.sharedmanager(null);
        assertEquals(made.getInt("id"), (int) appManager.getUserID());
        assertEquals(SBAppManager.LoginType.LoginTypeGeneral, appManager.getLoginType());
    }

    @Test
    public void unknownEmailIsLoginFailure() throws Exception {
        LoginActivity activity = start();
        guest(activity, "nobody@example.com", R.id.loginWithEmailButton);
        waitFor(() -> alertMessage().startsWith("Login Failure"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The enum constant is spelled as it stands; the login type stays unknown after the
        // failure.
        assertEquals(SBAppManager.LoginType.LoginTypeUnkonw, SBAppManager.sharedmanager(null).getLoginType());
    }

    @Test
    public void registeringTakenEmailIsLoginFailure() throws Exception {
        LoginActivity activity = start();
        guest(activity, "ann@example.com", R.id.registerButton);
        waitFor(() -> alertMessage().startsWith("Login Failure"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // getJSONObject(2) requires a third record on the server; optString gives "" when that
        // record has no email or an empty one, so the taken email was not stored on it.
        assertEquals("", server.list("users").getJSONObject(2).optString("email"));
    }

    /** Signed in and verified, so the launcher screen goes on to the contacts prompt. */
    private LoginActivity verified() throws Exception {
        // Stores a token, the sign-in login type and the verified flag before the activity is
        // built, so start leads on to the contacts dialog instead of the sign-in flow.
        SBAppManager appManager = SBAppManager.sharedmanager(RuntimeEnvironment.getApplication());
        appManager.setFbTokenID("ann-token");
        appManager.setLoginWithType(SBAppManager.LoginType.LoginTypeFacebook);
        appManager.setDidPhoneVerification(true);
        LoginActivity activity = start();
        waitFor(() -> "Confirm Contacts".equals(title()));
        return activity;
    }

    @Test
    public void contactsOkPostsDeviceContactsThenInterests() throws Exception {
        // Registers the nested provider under the contacts authority so the app's contact queries
        // read its rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        LoginActivity activity = verified();
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(FilterInterestsActivity.class.getName(), next(activity).getComponent().getClassName());
        JSONArray posted = server.find("users", "1").getJSONArray("contacts");
        // Only one entry is posted, though the provider lists two contacts; the second has
        // HAS_PHONE_NUMBER "0" and gets no phone or email rows.
        assertEquals(1, posted.length());
        // The whole display name is posted in the firstName field.
        assertEquals("Cara Diaz", posted.getJSONObject(0).getString("firstName"));
        assertEquals("555-0101", posted.getJSONObject(0).getString("phone"));
        assertEquals("cara@example.com", posted.getJSONObject(0).getString("email"));
        assertTrue(SBAppManager.sharedmanager(null).isDidSetContactsPermission());
    }

    @Test
    public void contactsCancelGoesToInterests() throws Exception {
        // No provider is registered here, and cancelling posts nothing.
        LoginActivity activity = verified();
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(FilterInterestsActivity.class.getName(), next(activity).getComponent().getClassName());
        assertFalse(server.find("users", "1").has("contacts"));
    }

    /** The device's contacts: Cara with a phone and an email, Dan without a phone. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String path = uri.toString();
            // Phone and email queries are told apart by URI prefix and filtered by the contact id
            // in args[0]; only id "1" yields rows, so the second contact gets empty cursors. Any
            // other URI returns the contact list.
            if (path.startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("1".equals(args[0])) phones.addRow(new Object[] {"555-0101"});
                return phones;
            }
            if (path.startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) {
                MatrixCursor emails = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA});
                if ("1".equals(args[0])) emails.addRow(new Object[] {"cara@example.com"});
                return emails;
            }
            // The columns read for each contact: id, display name and the has-phone flag.
            MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contacts.addRow(new Object[] {"1", "Cara Diaz", "1"});
            contacts.addRow(new Object[] {"2", "Dan Fox", "0"});
            return contacts;
        }

        /**
         * Only query returns data; the other operations return null, 0 or true and change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
