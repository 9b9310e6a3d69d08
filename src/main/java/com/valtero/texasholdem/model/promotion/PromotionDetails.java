/*
 * Carries the text of a promotion as Gson reads it from JSON: a short description, then
 * label-and-body pairs for the description, the terms and conditions, the promotion mechanics and
 * the rewards. All nine values are plain strings, written to and read from a Parcel in one fixed
 * sequence. That lets the object pass between Android components as a Parcelable and be rebuilt
 * intact.
 */
package com.valtero.texasholdem.model.promotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromotionDetails implements Parcelable {	

	@SerializedName("shortDescription")
	private String mShortDescription;
	@SerializedName("descriptionLabel")
	private String mDescriptionLabel;
	@SerializedName("description")
	private String mDescription;
	/**
	 * The tandc keys hold the terms-and-conditions label and text, and Gson fills these fields
	 * only from the exact key names given in the annotations.
	 */
	@SerializedName("tandcLabel")
	private String mTermsAndConditionsLabel;
	@SerializedName("tandc")
	private String mTermsAndConditions;
	@SerializedName("promoMechanicsLabel")
	private String mPromoMechanicsLabel;
	@SerializedName("promoMechanics")
	private String mPromoMechanics;
	@SerializedName("rewardsLabel")
	private String mRewardsLabel;
	@SerializedName("rewardsCode")
	private String mRewardsCode;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nine strings are written by position with no field tags, so this order must match the
		// reads in the Parcel constructor. writeString accepts null, so keys absent from the JSON
		// come back as null.
		dest.writeString(mShortDescription);
		dest.writeString(mDescriptionLabel);
		dest.writeString(mDescription);
		dest.writeString(mTermsAndConditionsLabel);
		dest.writeString(mTermsAndConditions);
		dest.writeString(mPromoMechanicsLabel);
		dest.writeString(mPromoMechanics);
		dest.writeString(mRewardsLabel);
		dest.writeString(mRewardsCode);
	}

	public static final Parcelable.Creator<PromotionDetails> CREATOR = new Parcelable.Creator<PromotionDetails>() {
		public PromotionDetails createFromParcel(Parcel source) {
			return new PromotionDetails(source);
		}

		public PromotionDetails[] newArray(int size) {
			return new PromotionDetails[size];
		}
	};

	/**
	 * Gson can build instances through this no-argument constructor, and any field whose key is
	 * absent from the JSON stays null.
	 */
	public PromotionDetails(){
	}

	/**
	 * Reads the strings in write order. Adding a field to only one of the two methods shifts every
	 * later value into the wrong field.
	 */
	public PromotionDetails(Parcel in){ 	
		mShortDescription = in.readString();
		mDescriptionLabel = in.readString();
		mDescription = in.readString();
		mTermsAndConditionsLabel = in.readString();
		mTermsAndConditions = in.readString();
		mPromoMechanicsLabel = in.readString();
		mPromoMechanics = in.readString();
		mRewardsLabel = in.readString();
		mRewardsCode = in.readString();		
	} 	

	public String getShortDescription() {
		return mShortDescription;
	}

	public void setShortDescription(String mShortDescription) {
		this.mShortDescription = mShortDescription;
	}

	public String getDescriptionLabel() {
		return mDescriptionLabel;
	}

	public void setDescriptionLabel(String mDescriptionLabel) {
		this.mDescriptionLabel = mDescriptionLabel;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getTermsAndConditionsLabel() {
		return mTermsAndConditionsLabel;
	}

	public void setTermsAndConditionsLabel(String mTermsAndConditionsLabel) {
		this.mTermsAndConditionsLabel = mTermsAndConditionsLabel;
	}

	public String getTermsAndConditions() {
		return mTermsAndConditions;
	}

	public void setTermsAndConditions(String mTermsAndConditions) {
		this.mTermsAndConditions = mTermsAndConditions;
	}

	public String getPromoMechanicsLabel() {
		return mPromoMechanicsLabel;
	}

	public void setPromoMechanicsLabel(String mPromoMechanicsLabel) {
		this.mPromoMechanicsLabel = mPromoMechanicsLabel;
	}

	public String getPromoMechanics() {
		return mPromoMechanics;
	}

	public void setPromoMechanics(String mPromoMechanics) {
		this.mPromoMechanics = mPromoMechanics;
	}

	public String getRewardsLabel() {
		return mRewardsLabel;
	}

	public void setRewardsLabel(String mRewardsLabel) {
		this.mRewardsLabel = mRewardsLabel;
	}

	public String getRewardsCode() {
		return mRewardsCode;
	}

	public void setRewardsCode(String mRewardsCode) {
		this.mRewardsCode = mRewardsCode;
	}

}
