/*
 * Read-only day-of-week string with opening and closing Calendars; the getters return the same
 * Calendar objects, so changing one alters this entry.
 */
package com.miretec.webservice.server;

import java.util.Calendar;

/**
 * Opening and closing time of a restaurant on one day of the week.
 */
public class OpeningHour {

	private String dayOfWeek;
	private Calendar openingTime;
	private Calendar closingTime;

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public Calendar getOpeningTime() {
		return openingTime;
	}

	public Calendar getClosingTime() {
		return closingTime;
	}
}
