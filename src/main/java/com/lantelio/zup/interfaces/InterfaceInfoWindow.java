package com.lantelio.zup.interfaces;

/**
 * Defines an interface which represents info window events.
 */
public interface InterfaceInfoWindow {

	/**
	 * Called when Info Window clicked without event which has Attendees. 
	 */
	void infoWindowClick();
	
	/**
	 * Called when Info Window clicked with event which has Attendees. 
	 */
	void infoWindowClickWithAttendees();
	
}
