package com.lantelio.zup.global;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers: the ticket filter settings, kept in memory for the process so they outlive a
 * screen, and the date and time strings the screens show.
 */
public class Utility {
	/** numberOfTickets value that turns the ticket-count filter off. */
	public static final int ANY_NUMBER_OF_TICKETS = -1;
	/** The price cap the settings start with. */
	public static final int DEFAULT_MAX_PRICE = 1000;

	private static Utility _sharedInstance = null;

	private int numberOfTickets;
	private int minPrice;
	private int maxPrice;
	private int currentPrice;
	private boolean eTicketsOnly;

	public static Utility sharedInstance(Context context) {
		// Created on first call. Every later call returns the same object.
		if (_sharedInstance == null)
			_sharedInstance = new Utility();
		return _sharedInstance;
	}

	private Utility() {
		initializeTicketSettings();
	}

	/** Back to no filter: any number of tickets, prices 0 to 1000 with the cap at 1000, all tickets. */
	public void initializeTicketSettings() {
		numberOfTickets = ANY_NUMBER_OF_TICKETS;
		minPrice = 0;
		maxPrice = DEFAULT_MAX_PRICE;
		currentPrice = DEFAULT_MAX_PRICE;
		eTicketsOnly = false;
	}

	public int numberOfTickets() {
		return numberOfTickets;
	}

	public void setNumberOfTickets(int numberOfTickets) {
		this.numberOfTickets = numberOfTickets;
	}

	public int minPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public int maxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	/** The price cap the user chose. */
	public int currentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(int currentPrice) {
		this.currentPrice = currentPrice;
	}

	public boolean eTicketsOnly() {
		return eTicketsOnly;
	}

	public void setEticketsOnly(boolean eTicketsOnly) {
		this.eTicketsOnly = eTicketsOnly;
	}

	/** A day, as in "Thursday, December 17". */
	@SuppressLint("SimpleDateFormat")
	public String dateStringFromDate(Date date) {
		return new SimpleDateFormat("EEEE, MMMM d").format(date);
	}

	/** A list's date header: the same day string, as in "Thursday, December 17". */
	public String headerStringFromDate(Date date) {
		return dateStringFromDate(date);
	}

	/** A time given in seconds since the epoch, short, as in "Thu, Dec 17, 7PM" or "Thu, Dec 17, 7.30PM". */
	@SuppressLint("SimpleDateFormat")
	public String stringFromTimeInterval(long time) {
		Date date = dateFromTimeInterval(time);
		return new SimpleDateFormat("EEE, MMM d").format(date) + ", " + hourString(date);
	}

	/** A time given in seconds since the epoch, in full, as in "Thursday, December 17, 2026 at 7.30PM". */
	@SuppressLint("SimpleDateFormat")
	public String fullStringFromTimeInterval(long time) {
		Date date = dateFromTimeInterval(time);
		return new SimpleDateFormat("EEEE, MMMM d, yyyy").format(date) + " at " + hourString(date);
	}

	private static Date dateFromTimeInterval(long time) {
		return new Date(time * 1000);
	}

	// Whole hours drop the minutes ("7PM"); otherwise minutes follow a dot ("7.30PM").
	@SuppressLint("SimpleDateFormat")
	private static String hourString(Date date) {
		String minute = new SimpleDateFormat("mm").format(date);
		String pattern = minute.equals("00") ? "ha" : "h.mma";
		return new SimpleDateFormat(pattern).format(date);
	}
}
