package com.lantelio.zup.interfaces;

import java.util.Date;

/**
 * Notified with the newly selected date.
 */
public interface InterfaceEventsMapCalendar {
	
	/**
	 * @param date : new date
	 */
	void selectedDate(Date date);
}
