/*
 * Holds one friendly name and its type code as strings filled by Gson, and passes both through a
 * Parcel, type first.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A patient-friendly name of a medication; type "1" is a common name, "2" a generic name.
 */
public class PatientFriendlyName implements Parcelable {
    @SerializedName("Type")
    private String _type = "";
    @SerializedName("Name")
    private String _name;

    /**
     * Reads the type and then the name, in the order writeToParcel writes them. Each object is
     * read as one entry of Medication's typed friendly-name list, so changing this order shifts
     * every later entry.
     */
    protected PatientFriendlyName(Parcel in) {
        _type = in.readString();
        _name = in.readString();
    }

    public String getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_type);
        out.writeString(_name);
    }

    public static final Creator<PatientFriendlyName> CREATOR = new Creator<PatientFriendlyName>() {
        @Override
        public PatientFriendlyName createFromParcel(Parcel in) {
            return new PatientFriendlyName(in);
        }

        @Override
        public PatientFriendlyName[] newArray(int size) {
            return new PatientFriendlyName[size];
        }
    };
}
