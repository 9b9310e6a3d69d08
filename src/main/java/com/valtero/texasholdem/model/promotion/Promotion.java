/*
 * Represents one promotion as Gson builds it from JSON: an id and a name, plus nested details,
 * link and image objects. When parcelled, the nested objects are written with writeParcelable
 * between the two strings. The Parcel constructor reads the same five values back in the same
 * order, so a whole Promotion can move between Android components as a Parcelable.
 */
package com.valtero.texasholdem.model.promotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Promotion implements Parcelable {
	@SerializedName("promoId")
	private String mPromotionId;
	@SerializedName("promoDetails")
	private PromotionDetails mDetails;
	@SerializedName("linkDetails")
	private LinkDetails mLinkDetails;
	@SerializedName("images")
	private PromoImages mImages;

	@SerializedName("promoName")
	private String mPromoName;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) { 	
		// The order is id, details, link, images, name, and the Parcel constructor reads them in
		// that same order. Any nested value may be null, because writeParcelable encodes null.
		dest.writeString(mPromotionId);
		dest.writeParcelable(mDetails, flags);
		dest.writeParcelable(mLinkDetails, flags);
		dest.writeParcelable(mImages, flags);		
		dest.writeString(mPromoName);
	}

	public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
		public Promotion createFromParcel(Parcel source) {
			return new Promotion(source);
		}

		public Promotion[] newArray(int size) {
			return new Promotion[size];
		}
	};

	public Promotion(){
	}

	public Promotion(Parcel in) { 	
		mPromotionId = in.readString();
		// Each nested read uses its own type's class loader so that type's CREATOR can be found.
		mDetails = in.readParcelable(PromotionDetails.class.getClassLoader());
		mLinkDetails = in.readParcelable(LinkDetails.class.getClassLoader());
		mImages = in.readParcelable(PromoImages.class.getClassLoader());
		mPromoName = in.readString();
	}	

	public String getPromotionId() {
		return mPromotionId;
	}

	public void setPromotionId(String mPromotionId) {
		this.mPromotionId = mPromotionId;
	}

	public PromotionDetails getDetails() {
		return mDetails;
	}

	public void setDetails(PromotionDetails mDetails) {
		this.mDetails = mDetails;
	}

	public LinkDetails getLinkDetails() {
		return mLinkDetails;
	}

	public void setLinkDetails(LinkDetails mLinkDetails) {
		this.mLinkDetails = mLinkDetails;
	}

	public PromoImages getImages() {
		return mImages;
	}

	public void setImages(PromoImages mImages) {
		this.mImages = mImages;
	}

	public String getPromoName() {
		return mPromoName;
	}

	public void setPromoName(String mPromoName) {
		this.mPromoName = mPromoName;
	}

}
