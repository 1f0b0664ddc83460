/*
 * Integer codes for notification kinds, with -1 marking an unknown kind.
 */
package com.lantelio.zup.models;

public class ZVNotificationType {
	
	public static int ZVNotificationTypeUnkonw = -1;
	public static int ZVNotificationTypeEvent = 0;

}
