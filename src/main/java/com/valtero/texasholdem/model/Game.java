/*
 * Holds the state of one game: its id, the current round, the betting window time and how far
 * through it the game is as a percentage, plus the hands and markets it carries. It is a mutable,
 * serializable holder with no logic of its own.
 */
package com.valtero.texasholdem.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or removing fields changes it. Serializing an instance also needs the list objects and
 * every Hand and Market inside them to be serializable at runtime.
 */
public class Game implements Serializable {

	private long id;
	private int round;
	private int bettingWindowTime;
	private int bettingWindowPercentageComplete;
	private List<Hand> gameData;
	private List<Market> markets;

	/**
	 * Leaves the numeric fields at 0 and both lists null.
	 */
	public Game() {
	}

	public Game(long id, int round, int bettingWindowTime, int bettingWindowPercentageComplete, List<Hand> gameData, List<Market> markets) {
		this.id = id;
		this.round = round;
		this.bettingWindowTime = bettingWindowTime;
		this.bettingWindowPercentageComplete = bettingWindowPercentageComplete;
		this.gameData = gameData;
		this.markets = markets;
	}

	public long getId() {
		return id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public int getRound() {
		return round;
	}

	public void setRound(final int round) {
		this.round = round;
	}

	public int getBettingWindowTime() {
		return bettingWindowTime;
	}

	public void setBettingWindowTime(final int bettingWindowTime) {
		this.bettingWindowTime = bettingWindowTime;
	}

	public int getBettingWindowPercentageComplete() {
		return bettingWindowPercentageComplete;
	}

	public void setBettingWindowPercentageComplete(final int bettingWindowPercentageComplete) {
		this.bettingWindowPercentageComplete = bettingWindowPercentageComplete;
	}

	/**
	 * Returns the stored list reference, not a copy, so callers share it with this object.
	 */
	public List<Hand> getGameData() {
		return this.gameData;
	}

	public void setGameData(List<Hand> gameData) {
		this.gameData = gameData;
	}

	public List<Market> getMarkets() {
		return this.markets;
	}

	public void setMarkets(List<Market> markets) {
		this.markets = markets;
	}
}
