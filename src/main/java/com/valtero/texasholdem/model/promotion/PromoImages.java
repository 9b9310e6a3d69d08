/*
 * Groups four variants of a promotion's image, big and small, each in high and low resolution, as
 * Gson maps them from JSON. Each variant is a PromoImage nested into the same Parcel through
 * writeParcelable. The Parcel constructor rebuilds them in matching order, so the whole set
 * travels as one Parcelable.
 */
package com.valtero.texasholdem.model.promotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromoImages implements Parcelable {
	
	@SerializedName("bigImageHighRes")
	private PromoImage mBigHighResImage;
	
	@SerializedName("bigImageLowRes")
	private PromoImage mBigLowResImage;
	
	@SerializedName("smallImageHighRes")
	private PromoImage mSmallHighRes;
	
	@SerializedName("smallImageLowRes")
	private PromoImage mSmallLowRes;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		// writeParcelable records each value's class name before its data, and a null variant is
		// written as a null marker, so an image missing from the JSON comes back as null.
		dest.writeParcelable(mBigHighResImage, flags);
		dest.writeParcelable(mBigLowResImage, flags);
		dest.writeParcelable(mSmallHighRes, flags);
		dest.writeParcelable(mSmallLowRes, flags);	
	}

	public static final Parcelable.Creator<PromoImages> CREATOR = new Parcelable.Creator<PromoImages>() {
		public PromoImages createFromParcel(Parcel source) {
			return new PromoImages(source);
		}

		public PromoImages[] newArray(int size) {
			return new PromoImages[size];
		}
	};

	public PromoImages(){
	}

	public PromoImages(Parcel source) {		
		// Passing PromoImage's class loader lets the read find that class's CREATOR. The reads
		// follow the write order: big high, big low, small high, small low.
		mBigHighResImage = source.readParcelable(PromoImage.class.getClassLoader());
		mBigLowResImage = source.readParcelable(PromoImage.class.getClassLoader());       
		mSmallHighRes = source.readParcelable(PromoImage.class.getClassLoader());       
		mSmallLowRes = source.readParcelable(PromoImage.class.getClassLoader());       	
	}
	
	public PromoImage getBigHighResImage() {
		return mBigHighResImage;
	}

	public void setBigHighResImage(PromoImage mBigHighResImage) {
		this.mBigHighResImage = mBigHighResImage;
	}

	public PromoImage getBigLowResImage() {
		return mBigLowResImage;
	}

	public void setBigLowResImage(PromoImage mBigLowResImage) {
		this.mBigLowResImage = mBigLowResImage;
	}

	public PromoImage getSmallHighRes() {
		return mSmallHighRes;
	}

	public void setSmallHighRes(PromoImage mSmallHighRes) {
		this.mSmallHighRes = mSmallHighRes;
	}

	public PromoImage getSmallLowRes() {
		return mSmallLowRes;
	}

	public void setSmallLowRes(PromoImage mSmallLowRes) {
		this.mSmallLowRes = mSmallLowRes;
	}

}
