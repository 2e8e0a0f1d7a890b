/*
 * Holds a visit type name, filled by Gson from the Name key and parcelled as a single string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class for getting Vist type name
 */

public class VisitType implements Parcelable {
    @SerializedName("Name")
    private String _name;
    public VisitType () {
        // Starts as an empty string rather than null, so getName still returns "" when the JSON
        // has no Name key.
        _name = "";
    }
    public VisitType(Parcel p) {
        _name = p.readString();
    }

    /**
     * @return Vist Type as string
     */
    public String getName() {
        return _name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only the name, matching the single readString in the Parcel constructor.
        out.writeString(_name);
    }

    public static final Parcelable.Creator<VisitType> CREATOR = new Parcelable.Creator<VisitType>()
    {
        public VisitType createFromParcel(Parcel in)
        {
            return new VisitType(in);
        }
        public VisitType[] newArray(int size)
        {
            return new VisitType[size];
        }
    };
}
