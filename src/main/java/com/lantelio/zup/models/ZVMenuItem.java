/*
 * Holds one entry of a menu list: an icon resource, a title, an action name and a badge count, or
 * a separator line with no content.
 */
package com.lantelio.zup.models;

public class ZVMenuItem {
	
	int badgeNumber;
	int iconResourceID;
	String title;
	String actionName;
	boolean isSeparateLine;
	
	/**
	 * The badge starts at 0 and the entry is a normal row.
	 */
	public ZVMenuItem(int resourceID, String title, String actionName) {
		super();
		this.iconResourceID = resourceID;
		this.title = title;
		this.actionName = actionName;
		this.badgeNumber = 0;
		this.isSeparateLine = false;
	}
	
	/**
	 * Passing false gives an empty, non-separator row with icon 0 and empty strings, not a null
	 * title or action.
	 */
	public ZVMenuItem(boolean isSeparateLine) {
		super();
		this.iconResourceID = 0;
		this.title = "";
		this.badgeNumber = 0;
		this.actionName = "";
		this.isSeparateLine = isSeparateLine;
	}
	
	

	/**************** Property methods ****************/
	
	public void setBadgeNumber(int badgeNumber) {
		this.badgeNumber = badgeNumber;
	}
	
	public int getIconResourceID() {
		return iconResourceID;
	}

	public void setIconResourceID(int iconResourceID) {
		this.iconResourceID = iconResourceID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public boolean isSeparateLine() {
		return isSeparateLine;
	}

	public void setSeparateLine(boolean isSeparateLine) {
		this.isSeparateLine = isSeparateLine;
	}
	
	public int getBadgeNumber(){
		return badgeNumber;
	}
	
}
