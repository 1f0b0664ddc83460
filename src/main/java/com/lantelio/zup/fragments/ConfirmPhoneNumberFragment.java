/*
 * A screen that collects a country and a phone number, validates the number with libphonenumber,
 * generates a five-digit PIN and sends both to the server. The country list comes from a raw JSON
 * resource and fills a spinner, with US preselected. On success the number and PIN are saved in
 * SBAppManager and the host switches to VerifyCodeFragment. The host activity must be a
 * PhoneVerificationActivity, which supplies the progress dialog, the nav title, content switching
 * and back handling.
 */
package com.lantelio.zup.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantelio.zup.PhoneVerificationActivity;
import com.lantelio.zup.R;
import com.lantelio.zup.adapter.CountryArrayAdapter;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.CountryCode;
import com.lantelio.zup.models.ZVUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lantelio.zup.utils.AlertUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ConfirmPhoneNumberFragment extends BaseFragment {

	/**
	 * The host activity, cast to PhoneVerificationActivity in several places.
	 */
	Context context;
	Spinner countrySpinner;
	EditText phoneNumberEditText;
	CountryArrayAdapter arrayAdapter;
	/**
	 * The current spinner selection; onSubmit reads it without a null check, so a country must be
	 * selected before submitting.
	 */
	CountryCode countryCode;
	ProgressDialog progressDialog;

	TextView navTitleTextView;

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		final View view = aInflater.inflate(R.layout.confirm_phone_number_frame, aContainer, false);
		
		context = getActivity();
		// The dialog belongs to the activity, and this fragment only changes its message and shows
		// or dismisses it.
		progressDialog = ((PhoneVerificationActivity)context).progressDialog;
		progressDialog.setMessage("Verifying PhoneNumber...");

		countrySpinner = (Spinner) view.findViewById(R.id.countryNameAndCodeSpinner);
		phoneNumberEditText = (EditText) view.findViewById(R.id.phoneNumbetEditText);

		view.findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before validating.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				onSubmit();
			}
		});

		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				// The guard skips selection events that arrive before the adapter exists.
				if (arrayAdapter != null) {
					countryCode = arrayAdapter.getItem(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		setSpinner();

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((PhoneVerificationActivity)context).setNavTitle(context.getResources().getString(R.string.confirm_phone));
	}

	/**
	 * If loading fails the spinner stays empty; otherwise the first entry whose code is "US" is
	 * selected, and the selection listener then fills countryCode.
	 */
	private void setSpinner() {
		ArrayList<CountryCode> array = getCountryCodes();
		if (null != array) {
			arrayAdapter = new CountryArrayAdapter(context, R.layout.spinner_row_country_name_code, array);
			countrySpinner.setAdapter(arrayAdapter);

			int i = 0;
			for (CountryCode countryCode : array) {
				if (countryCode.getCountryCode().equals("US")) {
					countrySpinner.setSelection(i);
					break;
				}
				i++;
			}
		}
	}

	/**
	 * Reads the raw resource byte by byte and parses it as a JSON array of CountryCode objects; a
	 * read error is only logged, and any parse error returns null rather than a partial list.
	 */
	private ArrayList<CountryCode> getCountryCodes() {
		InputStream inputStream = getResources().openRawResource(R.raw.countries);

		ByteArrayOutputStream iutputBuffer = new ByteArrayOutputStream();
		int data;
		try {
			data = inputStream.read();
			while (data != -1) {
				iutputBuffer.write(data);
				data = inputStream.read();
			}
			inputStream.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// Logs the whole file content at verbose level.
		Log.v("Text Data", iutputBuffer.toString());

		ArrayList<CountryCode> array = null;
		try {
			JSONArray jArray = new JSONArray(iutputBuffer.toString());
			array = new ArrayList<CountryCode>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);
				CountryCode countryCode = new CountryCode(json);
				array.add(countryCode);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			array = null;
		}

		return array;
	}

	private void onSubmit() {
		String inputedDialCode = countryCode.getDialCode();
		String inputedPhoneNumber = phoneNumberEditText.getText().toString();
		String rawPhoneNumber = "" + inputedDialCode + inputedPhoneNumber;
		// Keeps only digits and dots, so a "+1" dial code and "(555) 123-4567" become
		// "15551234567".
		final String phoneNumber = rawPhoneNumber.replaceAll("[^\\d.]", "");
		final String pinCode = generatePinCode();

		final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber phoneInstance = null;
		try {
			// The selected country's code serves as the default region for parsing.
			phoneInstance = phoneUtil.parse(phoneNumber, countryCode.getCountryCode());
		}
		catch (NumberParseException e) {
			System.err.println("NumberParseException was thrown: " + e.toString());
			AlertUtil.messageAlert(context, "Failure", "Invalid phone number!");
			return;
		}

		final boolean isValid = phoneUtil.isValidNumber(phoneInstance);
		if (isValid) {
			progressDialog.show();
			
			// The callback dismisses the dialog, then either advances or alerts; onRun starts the
			// request.
			ZVUser.sendPhoneNumberToServerForVerification(context, phoneNumber, pinCode, new InterfaceHttpRequest.HttpRequestSuccessListener() {
				@Override
				public void complete(boolean aIsSuccess) {
					progressDialog.dismiss();
					if (aIsSuccess) {						
						// The number and PIN are stored before the switch to VerifyCodeFragment.
						SBAppManager appManager = SBAppManager.sharedmanager(context);
						appManager.setPhoneNumber(phoneNumber);
						appManager.setVerificationCode(pinCode);

						AlertUtil.messageAlert(context, "Success", "Successfully send your phone number to server.\nYou'll receive verification code.\n\nPlease check your SMS message");
						
						((PhoneVerificationActivity)context).switchContent(new VerifyCodeFragment());
					}
					else {
						AlertUtil.messageAlert(context, "Failure", "Failed phone verification!");
					}
				}
			}).onRun("https://rest.nexmo.com");
		}
		else {
			// The dialog was not shown on this path, so hide just makes sure it stays closed.
			progressDialog.hide();
			AlertUtil.messageAlert(context, "Error", "Invalid phone number!");
		}
	}

	/**
	 * nextInt(89999) gives 0 to 89998, so the PIN runs from 10000 to 99998 and always has five
	 * digits.
	 */
	private String generatePinCode() {
		SecureRandom random = new SecureRandom();
		int pinCode = 10000 + random.nextInt(89999);
		return "" + pinCode;
	}

	/**
	 * Back presses are passed to the host activity's own handler.
	 */
	@Override
	public void onBackPressed() {
		((PhoneVerificationActivity)context).onBackPressed();
	}
}
