/*
 * A serializable holder for one hand: its name, description, status and card list. Only the
 * description and cards can be read back. The list is stored as the same object it was set with,
 * so later changes by the caller show through.
 */
package com.valtero.texasholdem.model;

import java.io.Serializable;
import java.util.List;

/**
 * One object of a game's gameData: a hand (or the community cards) with its cards.
 */
public class Hand implements Serializable {

	private String name;
	private String description;
	private String status;
	private List<CardProperty> cards;

	public void setName(final String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public List<CardProperty> getCards() {
		return cards;
	}

	public void setCards(final List<CardProperty> cards) {
		this.cards = cards;
	}
}
