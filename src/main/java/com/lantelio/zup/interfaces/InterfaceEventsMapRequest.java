package com.lantelio.zup.interfaces;

import com.lantelio.zup.models.ZVInterest;

import java.util.ArrayList;

/**
 * Defines an interface which represents results data.
 */
public interface InterfaceEventsMapRequest {

	/**
	 * Success delivers the interest list; failure delivers only a message.
	 */
	void requestSuccess(ArrayList<ZVInterest> arrayList);
	void requestFailure(String errorMessage);
}
