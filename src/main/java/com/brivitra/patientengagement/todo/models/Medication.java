/*
 * Holds a medication's names, description, anticoagulant flag and patient-friendly names as Gson
 * fills them, and passes all of it through a Parcel. The friendly names nest as
 * PatientFriendlyName parcelables inside the same Parcel, so the write and read orders of both
 * classes must stay in step.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The medication of a medication (MAR) task, as the to-do service sends it.
 */
public class Medication implements Parcelable {
    @SerializedName("Name")
    private String _name;
    @SerializedName("AlternateName")
    private String _alternateName;
    @SerializedName("DisplayName")
    private String _displayName;
    @SerializedName("Description")
    private String _description;
    @SerializedName("IsAnticoagulant")
    private boolean _anticoagulant;
    @SerializedName("FriendlyNames")
    private ArrayList<PatientFriendlyName> _friendlyNames = new ArrayList<>();

    /**
     * Reads the four strings, the flag and the friendly names in exactly the order writeToParcel
     * writes them. Changing one side alone shifts every later field.
     */
    protected Medication(Parcel in) {
        _name = in.readString();
        _alternateName = in.readString();
        _displayName = in.readString();
        _description = in.readString();
        // The flag is stored as 1 or 0, and any nonzero value reads as true.
        _anticoagulant = in.readInt() != 0;
        // Builds a new list from the typed entries through PatientFriendlyName.CREATOR, replacing
        // the field's initial list.
        _friendlyNames = in.createTypedArrayList(PatientFriendlyName.CREATOR);
    }

    public String getName() {
        return _name;
    }

    public String getAlternateName() {
        return _alternateName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getDescription() {
        return _description;
    }

    public boolean isAnticoagulant() {
        return _anticoagulant;
    }

    public ArrayList<PatientFriendlyName> getFriendlyNames() {
        return _friendlyNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_name);
        out.writeString(_alternateName);
        out.writeString(_displayName);
        out.writeString(_description);
        out.writeInt(_anticoagulant ? 1 : 0);
        out.writeTypedList(_friendlyNames);
    }

    public static final Creator<Medication> CREATOR = new Creator<Medication>() {
        @Override
        public Medication createFromParcel(Parcel in) {
            return new Medication(in);
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };
}
