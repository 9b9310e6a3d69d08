/*
 * A serializable holder of a card's name and number. Only the number can be read back.
 */
package com.valtero.texasholdem.model;

import java.io.Serializable;

/**
 * One card of a hand: its property name and card number (1 to 52, -1 when not a number).
 */
public class CardProperty implements Serializable {

	private String name;
	private int value;

	public void setName(final String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(final int value) {
		this.value = value;
	}
}
