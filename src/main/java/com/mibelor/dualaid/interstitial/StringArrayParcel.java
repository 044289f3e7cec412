/*
 * Wraps a string array as a Parcelable. CREATOR rebuilds it by reading the array, and
 * writeToParcel writes it back with writeStringArray, so both sides handle a single array in the
 * same format.
 */
package com.mibelor.dualaid.interstitial;

import android.os.Parcel;
import android.os.Parcelable;

public class StringArrayParcel implements Parcelable {

    private String[] values;

    protected StringArrayParcel(Parcel in) {
        // Reads exactly what writeToParcel writes, so the two methods must change together.
        values = in.createStringArray();
    }

    public static final Creator<StringArrayParcel> CREATOR = new Creator<StringArrayParcel>() {
        @Override
        public StringArrayParcel createFromParcel(Parcel in) {
            return new StringArrayParcel(in);
        }

        @Override
        public StringArrayParcel[] newArray(int size) {
            return new StringArrayParcel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(values);

    }
}
