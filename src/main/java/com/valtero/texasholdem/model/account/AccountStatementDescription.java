/*
 * Serializable container for the detail of one statement item, in four slots: a bet description, a
 * commission description, a transfer kind given as a PaymentType and a game state given as a
 * GameState. AccountStatementItem holds one of these, and AccountStatement writes its items into a
 * Parcel, so everything reachable from here has to stay serializable.
 */
package com.valtero.texasholdem.model.account;

import java.io.Serializable;

import com.valtero.texasholdem.enums.GameState;
import com.valtero.texasholdem.enums.PaymentType;

public class AccountStatementDescription implements Serializable
{
	
	/**
	 * The no-argument constructor leaves all four slots null; nothing here checks which slots are
	 * filled, so readers must null-check each one.
	 */
	public AccountStatementDescription(){}
	
	private AccountStatementBetDescription accountStatementBetDescription;
	private AccountStatementCommissionDescription accountStatementCommissionDescription;
	/**
	 * The transfer slot stores only the payment type, not an amount; amounts live on the owning
	 * AccountStatementItem.
	 */
	private PaymentType accountStatementTransferDescription;
	/**
	 * Game state entries reuse the GameState enum directly rather than a separate description
	 * class.
	 */
	private GameState accountStatementGameStateDescription;
	

	public AccountStatementDescription(
			AccountStatementBetDescription accountStatementBetDescription,
			AccountStatementCommissionDescription accountStatementCommissionDescription,
			PaymentType accountStatementTransferDescription, 
			GameState accountStatementGameStateDescription)
	{
		this.accountStatementBetDescription = accountStatementBetDescription;
		this.accountStatementCommissionDescription = accountStatementCommissionDescription;
		this.accountStatementTransferDescription = accountStatementTransferDescription;
		this.accountStatementGameStateDescription = accountStatementGameStateDescription;
	}
	
	public AccountStatementBetDescription getAccountStatementBetDescription() {
		return accountStatementBetDescription;
	}

	public void setAccountStatementBetDescription(
			AccountStatementBetDescription accountStatementBetDescription) {
		this.accountStatementBetDescription = accountStatementBetDescription;
	}

	public AccountStatementCommissionDescription getAccountStatementCommissionDescription() {
		return accountStatementCommissionDescription;
	}

	public void setAccountStatementCommissionDescription(
			AccountStatementCommissionDescription accountStatementCommissionDescription) {
		this.accountStatementCommissionDescription = accountStatementCommissionDescription;
	}

	public PaymentType getAccountStatementTransferDescription() {
		return accountStatementTransferDescription;
	}

	public void setAccountStatementTransferDescription(
			PaymentType accountStatementTransferDescription) {
		this.accountStatementTransferDescription = accountStatementTransferDescription;
	}

	public GameState getAccountStatementGameStateDescription() {
		return accountStatementGameStateDescription;
	}

	public void setAccountStatementGameStateDescription(
			GameState accountStatementGameStateDescription) {
		this.accountStatementGameStateDescription = accountStatementGameStateDescription;
	}

}
