/*
 * Holds one reason for an encounter. Gson fills it from the "Name" and "IsPrincipal" JSON keys,
 * and CREATOR and writeToParcel copy it across Android parcels, so both sides must keep the same
 * field order.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "NullableProblems"})
public class EncounterReason implements Parcelable {
    @SerializedName("Name")
    private String _name;

    @SerializedName("IsPrincipal")
    private boolean _principal;

    // default constructor
    EncounterReason() {
    }

    private EncounterReason(Parcel in) {
        _name = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        _principal = in.readByte() != 0;
    }

    public String getName() {
        return _name;
    }

    public boolean isPrincipal() {
        return _principal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeByte((byte) (_principal ? 1 : 0));
    }

    public static final Creator<EncounterReason> CREATOR = new Creator<EncounterReason>() {
        @Override
        public EncounterReason createFromParcel(Parcel in) {
            return new EncounterReason(in);
        }

        @Override
        public EncounterReason[] newArray(int size) {
            return new EncounterReason[size];
        }
    };
}
