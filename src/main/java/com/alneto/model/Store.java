package com.alneto.model;

/** A store of the plan, with its menu suggestions. */
public class Store {
	public String name;
	public String street_address;
	public String phone;
	public String suggestions;
}
