/*
 * Holds a promotion's link type and external link, filled by Gson from the named JSON keys and
 * passed between Android components as a Parcelable.
 */
package com.valtero.texasholdem.model.promotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LinkDetails implements Parcelable {
	@SerializedName("externalLink")
	private String mExternalLink;
	@SerializedName("linkType")
	private String mLinkType;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		// Link type is written before the external link, and the Parcel constructor reads them
		// back in that order; if the two orders differ, the strings come back swapped.
		dest.writeString(mLinkType);
		dest.writeString(mExternalLink);		
	}

	public static final Parcelable.Creator<LinkDetails> CREATOR = new Parcelable.Creator<LinkDetails>() {
		public LinkDetails createFromParcel(Parcel source) {
			return new LinkDetails(source);
		}

		public LinkDetails[] newArray(int size) {
			return new LinkDetails[size];
		}
	};

	public LinkDetails(){}

	public LinkDetails(Parcel source) {
		mLinkType = source.readString();
		mExternalLink = source.readString();
	}

}
