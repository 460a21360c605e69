/*
 * Carries one event's listing data and can be passed between Android components as a Parcelable.
 * writeToParcel and CREATOR must handle the same fields in the same order, because a parcel stores
 * no field names.
 */
package com.syromex.xweitv.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PubItem implements Parcelable {

	/**
	 * The three paging fields are never written to the parcel, so an unparcelled copy has them at
	 * 0.
	 */
	public int currentPage;

	public int total;

	public int totalPage;

	public String pubId;

	public String pubName;

	public String pubTime;

	public int pubNumber;

	public String pubAddress;

	public String joinTag;

	public boolean isJoin;

	public String officialTag;

	public boolean isOfficial;

	public boolean expired;

	public int videoNum;

	public int discussNum;

	public String creater;

	public String imgUrl;

	public String UID;

	public String detailInfo;
	
	public int status;

	@Override
	public int describeContents() {

		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(pubId);
		dest.writeString(pubName);
		dest.writeString(pubTime);
		dest.writeInt(pubNumber);
		dest.writeString(pubAddress);
		dest.writeString(joinTag);
		// Each boolean goes out as one byte, 1 for true and 0 for false, and is read back by
		// comparing with 1.
		dest.writeByte((byte) (isJoin ? 1 : 0));
		dest.writeString(officialTag);
		dest.writeByte((byte) (isOfficial ? 1 : 0));
		dest.writeByte((byte) (expired ? 1 : 0));
		dest.writeInt(videoNum);
		dest.writeInt(discussNum);
		dest.writeString(creater);
		dest.writeString(imgUrl);
		dest.writeString(UID);
		dest.writeString(detailInfo);
		dest.writeInt(status);
		
	}

	/**
	 * Rebuilds an item by reading fields in exactly the order writeToParcel wrote them, so a new
	 * field must be added at the same position in both.
	 */
	public static final Parcelable.Creator<PubItem> CREATOR = new Creator<PubItem>() {

		@Override
		public PubItem createFromParcel(Parcel source) {
			PubItem p = new PubItem();
			p.pubId = source.readString();
			p.pubName = source.readString();
			p.pubTime = source.readString();
			p.pubNumber = source.readInt();
			p.pubAddress = source.readString();
			p.joinTag = source.readString();
			p.isJoin = source.readByte() == 1;
			p.officialTag = source.readString();
			p.isOfficial = source.readByte() == 1;
			p.expired = source.readByte() == 1;
			p.videoNum = source.readInt();
			p.discussNum = source.readInt();
			p.creater = source.readString();
			p.imgUrl = source.readString();
			p.UID = source.readString();
			p.detailInfo = source.readString();
			p.status = source.readInt();
			return p;
		}

		@Override
		public PubItem[] newArray(int size) {

			return new PubItem[size];
		}
	};
}
