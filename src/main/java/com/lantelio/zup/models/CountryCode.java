package com.lantelio.zup.models;

import org.json.JSONObject;

/**
 * A country of res/raw/countries: its name, ISO code ("US") and dial code without the plus ("1").
 */
public class CountryCode {
	private static final String NAME = "name";
	private static final String CODE = "code";
	private static final String DIAL_CODE = "dial_code";

	String countryName;
	String countryCode;
	String dialCode;

	public CountryCode(JSONObject json) {
		countryName = json.optString(NAME);
		countryCode = json.optString(CODE);
		dialCode = json.optString(DIAL_CODE);
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getDialCode() {
		return dialCode;
	}
}
