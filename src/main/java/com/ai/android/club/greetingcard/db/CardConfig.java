/*
 * Holds one configuration setting as a name and value pair with a numeric id, filled through
 * setters; callers read back only name and value.
 */
package com.ai.android.club.greetingcard.db;

/**
 * One configuration row: _id, name and value.
 */
public class CardConfig {
	private long _id;
	private String name;
	private String value;

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
