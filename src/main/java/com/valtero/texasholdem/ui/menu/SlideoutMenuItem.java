/*
 * Pairs a title with a header flag. Both are set only in the constructor, since no setters exist.
 */
package com.valtero.texasholdem.ui.menu;

/**
 * One row of the slide-out menu: a section heading or an entry that opens a screen by its title.
 */
public class SlideoutMenuItem {

	private String title;
	private boolean header;

	public SlideoutMenuItem(String title, boolean header) {
		this.title = title;
		this.header = header;
	}

	public String getTitle() {
		return title;
	}

	public boolean isHeader() {
		return header;
	}
}
