/*
 * There are no setters: only CREATOR fills the fields from a parcel, so an instance made any other
 * way holds nulls. writeToParcel and createFromParcel must keep the same order: name, date, then
 * year and month.
 */
package com.lenovo.themecenter.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallpaper album as the preview screen shows it under extra "albuminfo": its name, its date
 * and its year and month.
 */
public class AlbumInfo implements Parcelable {
	private String mName;
	private String mDate;
	private String mYearandMonth;

	public String getName() {
		return mName;
	}

	public String getDate() {
		return mDate;
	}

	public String getYearandMonth() {
		return mYearandMonth;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mDate);
		dest.writeString(mYearandMonth);
	}

	public static final Parcelable.Creator<AlbumInfo> CREATOR = new Parcelable.Creator<AlbumInfo>() {
		@Override
		public AlbumInfo createFromParcel(Parcel in) {
			AlbumInfo info = new AlbumInfo();
			// Reads follow the exact order of writeToParcel, and swapping two lines would mix up
			// the fields without any error.
			info.mName = in.readString();
			info.mDate = in.readString();
			info.mYearandMonth = in.readString();
			return info;
		}

		@Override
		public AlbumInfo[] newArray(int size) {
			return new AlbumInfo[size];
		}
	};
}
