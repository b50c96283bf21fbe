package com.alneto.model;

/** A calendar event; allday is "1" for an all-day event, time is yyyy-MM-dd HH:mm:ss. */
public class Event {
	public String allday;
	public String time;
	public String title;
	public String description;
}
