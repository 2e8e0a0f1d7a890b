/*
 * Holds one flowsheet row name, filled by Gson from the Name key, and passes it through a Parcel
 * as a single string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A flowsheet row a flowsheet task asks the patient to enter, as the to-do service sends it.
 */
public class FlowsheetRow implements Parcelable {
    @SerializedName("Name")
    private String _name;

    /**
     * The single string read here is the one writeToParcel writes.
     */
    protected FlowsheetRow(Parcel in) {
        _name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts a null name, and it reads back as null.
        out.writeString(_name);
    }

    public static final Creator<FlowsheetRow> CREATOR = new Creator<FlowsheetRow>() {
        @Override
        public FlowsheetRow createFromParcel(Parcel in) {
            return new FlowsheetRow(in);
        }

        @Override
        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };
}
