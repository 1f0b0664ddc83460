/*
 * Country model adding no fields; its JSON goes straight to ZVObject's parsing.
 */
package com.lantelio.zup.models;

import org.json.JSONObject;

public class ZVCountry extends ZVObject {

	public ZVCountry(JSONObject jsonObj) {
		super(jsonObj);
	}

}
