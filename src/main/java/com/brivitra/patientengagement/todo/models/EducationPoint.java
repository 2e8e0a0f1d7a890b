/*
 * Holds an education point's title and its level of understanding as a raw integer, which
 * getEducationLevel maps to the enum on each call. The raw int is what goes into the Parcel, so an
 * unknown level survives a round trip unchanged and still reads as GENERIC.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The education point an education task points at: its title and the level of understanding
 * the patient gave for it.
 */
public class EducationPoint implements Parcelable {

    /** Level of understanding; unmatched values read as GENERIC. */
    public enum EducationLevel {
        GENERIC(0), UNDERSTAND(1), QUESTIONS(2);

        private final int value;

        EducationLevel(int value) {
            this.value = value;
        }

        /**
         * Searches the three constants one by one; for example 2 gives QUESTIONS, while 5 or a
         * negative number gives GENERIC.
         */
        public static EducationLevel fromValue(int value) {
            for (EducationLevel level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            return GENERIC;
        }
    }

    @SerializedName("Title")
    private String _title;
    /**
     * Stored as the server's integer; getEducationLevel converts it.
     */
    @SerializedName("EducationLevel")
    private int _educationLevel;

    /**
     * Reads the title and then the level, the order writeToParcel writes them.
     */
    protected EducationPoint(Parcel in) {
        _title = in.readString();
        _educationLevel = in.readInt();
    }

    public String getTitle() {
        return _title;
    }

    public EducationLevel getEducationLevel() {
        return EducationLevel.fromValue(_educationLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_title);
        out.writeInt(_educationLevel);
    }

    public static final Creator<EducationPoint> CREATOR = new Creator<EducationPoint>() {
        @Override
        public EducationPoint createFromParcel(Parcel in) {
            return new EducationPoint(in);
        }

        @Override
        public EducationPoint[] newArray(int size) {
            return new EducationPoint[size];
        }
    };
}
