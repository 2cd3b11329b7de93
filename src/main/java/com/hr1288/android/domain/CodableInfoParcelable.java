/*
 * Wraps a sorted set of CodeInfo so that it can cross an Android Parcel, for example inside an
 * Intent; the whole set is written and read back as a single Serializable.
 */
package com.hr1288.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.TreeSet;

public class CodableInfoParcelable implements Parcelable {
    /**
     * Ordering and duplicate checks follow CodeInfo.compareTo, so items with the same Code keep
     * only the first one added.
     */
    public TreeSet<CodeInfo> codableInfos = new TreeSet<CodeInfo>();

    public static final Parcelable.Creator<CodableInfoParcelable> CREATOR = new Creator<CodableInfoParcelable>() {

        @Override
        public CodableInfoParcelable[] newArray(int size) {

            return new CodableInfoParcelable[size];
        }

        @SuppressWarnings("unchecked")
        @Override
     public CodableInfoParcelable createFromParcel(Parcel source) {
            CodableInfoParcelable bean = new CodableInfoParcelable();
            // The unchecked cast relies on writeToParcel having written this same TreeSet.
            bean.codableInfos = (TreeSet<CodeInfo>) source.readSerializable();
            return bean;
        }
    };
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(codableInfos);
		
	}
}
