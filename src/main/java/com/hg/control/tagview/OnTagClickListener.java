/*
 * Callback contract for a tag click, receiving the tag and its position.
 */
package com.hg.control.tagview;

public interface OnTagClickListener {
	public void onTagClick(Tag tag, int position);
}
