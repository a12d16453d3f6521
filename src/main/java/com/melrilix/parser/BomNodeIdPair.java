/*
 * Pairs a BOM name and its node ids with an index, and implements Parcelable so it can be passed
 * through a Parcel. The Parcel constructor reads index, name and id list in the same order
 * writeToParcel writes them, and the two orders must stay in step.
 */
package com.melrilix.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BomNodeIdPair implements Parcelable
{
	public int index;
	public String bomName;
	public ArrayList<Integer> nodeIds;

	public BomNodeIdPair(int index, String bomName, ArrayList<Integer> nodeIds)
	{
		this.index = index;
		this.bomName = bomName;
		this.nodeIds = nodeIds;
	}

	protected BomNodeIdPair(Parcel in)
	{
		index = in.readInt();
		bomName = in.readString();
		// The list travels as a Serializable, so this cast depends on writeToParcel having written
		// an ArrayList<Integer>.
		nodeIds = (ArrayList<Integer>) in.readSerializable();
	}

	@Override
	public int describeContents()
	{
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(index);
		dest.writeString(bomName);
		dest.writeSerializable(nodeIds);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<BomNodeIdPair> CREATOR = new Parcelable.Creator<BomNodeIdPair>()
	{
		@Override
		public BomNodeIdPair createFromParcel(Parcel in)
		{
			return new BomNodeIdPair(in);
		}

		@Override
		public BomNodeIdPair[] newArray(int size)
		{
			return new BomNodeIdPair[size];
		}
	};
}
