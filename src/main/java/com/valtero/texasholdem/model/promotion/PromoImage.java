/*
 * Describes one promotional image by its alt text, caption and URL. Gson fills the fields from the
 * named JSON keys, the object travels as a Parcelable, and each field has a getter and setter.
 */
package com.valtero.texasholdem.model.promotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromoImage implements Parcelable {
	
	@SerializedName("alt")
	private String mAlternativeName;
	
	@SerializedName("caption")
	private String mCaption;
	
	@SerializedName("url")
	private String mUrl;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {			
		// The three strings go out in the order alt, caption, URL and are read back by position,
		// so a field added or moved here must be changed the same way in the Parcel constructor.
		dest.writeString(mAlternativeName);
		dest.writeString(mCaption);
		dest.writeString(mUrl);		
	}

	public static final Parcelable.Creator<PromoImage> CREATOR = new Parcelable.Creator<PromoImage>() {
		public PromoImage createFromParcel(Parcel source) {
			return new PromoImage(source);
		}

		public PromoImage[] newArray(int size) {
			return new PromoImage[size];
		}
	};

	public PromoImage(){
	}

	public PromoImage(Parcel source) {		
		// Reads follow the write order exactly; no field names are stored in the Parcel.
		mAlternativeName = source.readString();
		mCaption = source.readString();        
		mUrl = source.readString();       
	}
	
	public String getAlternativeName() {
		return mAlternativeName;
	}

	public void setAlternativeName(String mAlternativeName) {
		this.mAlternativeName = mAlternativeName;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String mCaption) {
		this.mCaption = mCaption;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}



}
