/*
 * Holds a banner ID, a snap-list image index and a type, and converts them to and from one
 * space-separated string in the order type, banner ID, index.
 */
package com.lenovo.themecenter.notificationservice;

public class TagInfo
{
	public static final int TYPE_BANNER_IMAGE = 0;
	public static final int TYPE_BANNER_SNAP_IMAGE = 1;
	private String bannerID;
	private String snapListImageIndex;
	private int type;

	public String getBannerID()
	{
		return bannerID;
	}

	public void setBannerID(String bannerID)
	{
		this.bannerID = bannerID;
	}

	public String getSnapListImageIndex()
	{
		return snapListImageIndex;
	}

	public void setSnapListImageIndex(String snapListImageIndex)
	{
		this.snapListImageIndex = snapListImageIndex;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public TagInfo(String bid, String sid, int tp)
	{
		this.bannerID = bid;
		this.snapListImageIndex = sid;
		this.type = tp;
	}

	// 格式化的字符串
	// 0-TYPE
	// 空格
	// 1-BannerID
	// 空格
	// 2-SnapID
	public TagInfo(String formatedTagInfoString)
	{
		// Example: "1 42 0" gives type 1, banner ID "42" and index "0". A value containing a space
		// shifts the fields, fewer than three parts throws ArrayIndexOutOfBoundsException, and a
		// non-numeric first part throws NumberFormatException.
		String temp[] = formatedTagInfoString.split(" ");
		int tMethod = Integer.parseInt(temp[0]);
		String tBid = temp[1];
		String tSid = temp[2];
		this.type = tMethod;
		this.bannerID = tBid;
		this.snapListImageIndex = tSid;
	}

	/**
	 * Produces the string that the parsing constructor reads back; a null field appears as the
	 * text null.
	 */
	public String formatString()
	{
		String result = "";
		result += type;
		result += " ";
		result += bannerID;
		result += " ";
		result += snapListImageIndex;
		return result;
	}
}
