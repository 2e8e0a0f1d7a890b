/*
 * Model for a PCP type: Gson fills it from JSON using the SerializedName keys, and it moves
 * between Android components as a Parcelable. The Parcel constructor reads the three strings in
 * the same order that writeToParcel writes them.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PcpType implements Parcelable {

    @SerializedName("PCPGeneral")
    private String mPcpGeneral = "";

    @SerializedName("Name")
    private String mName = "";

    @SerializedName("Value")
    private String mValue = "";

    public PcpType() {

    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * PARCELABLE
     */

    public PcpType(Parcel in) {
        // Reads must follow the order in writeToParcel exactly. Swapping two of these lines would
        // put each string into the wrong field without any error.
        mPcpGeneral = in.readString();
        mName = in.readString();
        mValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPcpGeneral);
        dest.writeString(mName);
        dest.writeString(mValue);
    }

    public static final Parcelable.Creator<PcpType> CREATOR = new Parcelable.Creator<PcpType>() {
        @Override
        public PcpType createFromParcel(Parcel in) {
            return new PcpType(in);
        }

        @Override
        public PcpType[] newArray(int size) {
            return new PcpType[size];
        }
    };
}
