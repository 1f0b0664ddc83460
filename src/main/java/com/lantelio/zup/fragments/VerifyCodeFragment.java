/*
 * This is the second step of phone verification. It checks the code the user types against the one
 * stored in SBAppManager and, on a match, posts the stored phone number. The host activity must be
 * a PhoneVerificationActivity: this fragment shares its progress dialog, sets its title and
 * finishes it. A successful post marks the phone as verified before the activity closes.
 */
package com.lantelio.zup.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lantelio.zup.PhoneVerificationActivity;
import com.lantelio.zup.R;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVUser;
import com.lantelio.zup.utils.AlertUtil;

public class VerifyCodeFragment extends BaseFragment {

    Context context;
    EditText verificationCodeEditText;
    ProgressDialog progressDialog;
    TextView navTitleTextView;

    public VerifyCodeFragment() {
        super();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.verification_code_frame, container, false);

        // Context is taken here, not later, because the shared progress dialog is read from the
        // activity straight away.
        context = getActivity();

        progressDialog = ((PhoneVerificationActivity)context).progressDialog;

        verificationCodeEditText = (EditText) view.findViewById(R.id.verificationCodeTextView);

        view.findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager inputMethodManager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                onSubmitPhoneNumber();
            }
        });

        return view;
    }

    @Override
    public void onBackPressed() {

    }


    @Override
    public void onResume() {
        // The title is set on every resume, so it is restored whenever this step comes back to the
        // front.
        super.onResume();

        ((PhoneVerificationActivity)context).setNavTitle(context.getResources().getString(R.string.verification_code));
    }

    private void onSubmitPhoneNumber()
    {
        String verificationCode = verificationCodeEditText.getText().toString();

        final SBAppManager appManager = SBAppManager.sharedmanager(context);

        // The code must be exactly five characters long and equal the stored one. "12345" against
        // a stored "12345" posts the number, while "1234" or a differing code shows the error
        // alert. A null stored code never matches.
        if (verificationCode.length() == 5 && verificationCode.equals(appManager.getVerificationCode()))
        {
            progressDialog.setMessage("Posting PhoneNumber...");
            progressDialog.show();

            ZVUser.postPhoneNumber(context, appManager.getPhoneNumber(), new InterfaceHttpRequest.HttpRequestSuccessListener() {
                @Override
                public void complete(boolean isSuccess) {

                    // The dialog is hidden before either outcome, so a failure alert appears
                    // without it.
                    progressDialog.hide();

                    if (isSuccess)
                    {
                        // The verified flag is saved before the activity finishes. On failure it
                        // stays unset and the user can submit again.
                        appManager.setDidPhoneVerification(true);

                        ((PhoneVerificationActivity)context).finish();
                    }
                    else
                    {
                        AlertUtil.messageAlert(context, "Failure", "Failure post phone number!");
                    }
                }
            }).onRun();
        }
        else
            AlertUtil.messageAlert(context, "Error", "Invalid veirification code!");
    }
}
