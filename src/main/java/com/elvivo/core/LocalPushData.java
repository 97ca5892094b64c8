/*
 * Carries one scheduled local notification across Android parcels, as a name, message, repeat type
 * and push time. writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.elvivo.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scheduled local notification. mPushTime is in seconds since the epoch; mRepeatType is 0 for
 * once, 1 daily, 2 weekly.
 */
public class LocalPushData implements Parcelable
{
	public String	mNameString;
	public String	mMsgString;
	public double	mPushTime;
	public int		mRepeatType;

	public LocalPushData(String name, String msg, int repeatType, double pushTime)
	{
		mNameString = name;
		mMsgString = msg;
		mRepeatType = repeatType;
		mPushTime = pushTime;
	}

	protected LocalPushData(Parcel in)
	{
		// Java evaluates arguments left to right, so the reads run name, message, repeat type,
		// time, matching writeToParcel.
		this(in.readString(), in.readString(), in.readInt(), in.readDouble());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mNameString);
		dest.writeString(mMsgString);
		dest.writeInt(mRepeatType);
		dest.writeDouble(mPushTime);
	}

	@Override
	public int describeContents()
	{
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	public static final Creator<LocalPushData> CREATOR = new Creator<LocalPushData>()
	{
		@Override
		public LocalPushData createFromParcel(Parcel in)
		{
			return new LocalPushData(in);
		}

		@Override
		public LocalPushData[] newArray(int size)
		{
			return new LocalPushData[size];
		}
	};

	@Override
	public String toString()
	{
		// %.0f rounds the time to whole seconds for display.
		return String.format("%s:%s at %.0f repeat %d", mNameString, mMsgString, mPushTime, mRepeatType);
	}
}
