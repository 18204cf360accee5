/*
 * Holds an online item's author, dimension, thumbnail URL and name as four strings, and passes
 * them between Android components through a Parcel. writeToParcel writes the fields in a fixed
 * order, the Parcel constructor reads them back in that same order, and CREATOR is how Android
 * rebuilds instances. Adding or reordering a field means changing both methods together.
 */
package com.lenovo.themecenter.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineItemInfo implements Parcelable {
	private String mAuthor;
	private String mDimension;
	private String mThumbUrl;
	private String mName;

	public OnlineItemInfo(String mAuthor, String mDimension, String mThumbUrl,
			String mName) {
		this.mAuthor = mAuthor;
		this.mDimension = mDimension;
		this.mThumbUrl = mThumbUrl;
		this.mName = mName;
	}

	@Override
	public int describeContents() {
		// Zero because the parcel holds only strings and no file descriptors.
		return 0;
	}

	public String getmAuthor() {
		return mAuthor;
	}

	public String getmDimension() {
		return mDimension;
	}

	public String getmThumbUrl() {
		return mThumbUrl;
	}

	public String getmName() {
		return mName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAuthor);
		dest.writeString(mDimension);
		dest.writeString(mThumbUrl);
		dest.writeString(mName);
	}
	
	/**
	 * Reads the strings in exactly the order writeToParcel wrote them: author, dimension,
	 * thumbnail URL, name.
	 */
	public OnlineItemInfo(Parcel in){
		mAuthor = in.readString();
		mDimension = in.readString();
		mThumbUrl = in.readString();
		mName = in.readString();
	}
	
	

	/**
	 * Android looks this field up by the name CREATOR to unparcel instances, so it must stay
	 * public, static and final.
	 */
	public static final Parcelable.Creator<OnlineItemInfo> CREATOR = new Parcelable.Creator<OnlineItemInfo>() {
		@Override
		public OnlineItemInfo createFromParcel(Parcel in) {
			return new OnlineItemInfo(in);
		}

		@Override
		public OnlineItemInfo[] newArray(int size) {
			return new OnlineItemInfo[size];
		}
	};

}
