/*
 * Callback contract for a tag deletion, receiving the tag and its position.
 */
package com.hg.control.tagview;

public interface OnTagDeleteListener {
	public void onTagDeleted(Tag tag, int position);
}
