package com.alneto.model;

/** A calendar day (yyyy-MM-dd) and its events. */
public class Date {
	public String date;
	public Event[] events;
}
