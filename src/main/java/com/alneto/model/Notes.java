package com.alneto.model;

/** A news item. */
public class Notes {
	public String headline;
	public String text;
	public String url;
}
