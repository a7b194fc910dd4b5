package com.hg.control.tagview;

/**
 * A tag shown in a tag view: its text.
 */
public class Tag {
	/**
	 * Public and mutable; it can hold null, since the constructor takes any value.
	 */
	public String text;

	public Tag(String text) {
		this.text = text;
	}
}
