// Stand-in for Facebook sign-in (the SDK's login screen): asks the user to continue as the device's
// account and hands back that account's access token, or reports a cancel. The account's token is
// the system property facebook.token (default "ann-token", the first user of stubs/data/sample.json).
package com.facebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class FacebookSignIn {

    /** What the sign-in hands back. */
    public interface Callback {
        void onToken(String accessToken);

        void onCancel();
    }

    public static void signIn(Context context, final Callback callback) {
        final String token = System.getProperty("facebook.token", "ann-token");
        new AlertDialog.Builder(context)
                .setTitle("Facebook")
                .setMessage("Zup would like to access your public profile.")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onToken(token);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
