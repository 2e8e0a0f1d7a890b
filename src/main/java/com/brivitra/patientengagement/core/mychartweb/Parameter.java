package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One name/value query parameter of a MyChart web request (web session, login token, mode page).
 */
public class Parameter implements Parcelable {

    protected String _name;
    protected String _value;

    public Parameter(String name, String value) {
        this._name = name;
        this._value = value;
    }

    /**
     * Reads the name and value in the order writeToParcel writes them.
     */
    public Parameter(Parcel in) {
        this._name = in.readString();
        this._value = in.readString();
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeString(_value);
    }

    public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
