/*
 * Plain holder for a saved payment card's nickname, shortened card number and expiry, all as
 * unvalidated strings; it is neither Serializable nor Parcelable, and the no-argument constructor
 * leaves every field null.
 */
package com.valtero.texasholdem.model.account;

public class PaymentCard 
{
	public PaymentCard(){}
	
	private String nickName;
	private String cardShortNumber;
	private String expiryDate;
	
	public PaymentCard(String nickName, String cardShortNumber,
			String expiryDate) 
	{
		this.nickName = nickName;
		this.cardShortNumber = cardShortNumber;
		this.expiryDate = expiryDate;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCardShortNumber() {
		return cardShortNumber;
	}

	public void setCardShortNumber(String cardShortNumber) {
		this.cardShortNumber = cardShortNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
}
