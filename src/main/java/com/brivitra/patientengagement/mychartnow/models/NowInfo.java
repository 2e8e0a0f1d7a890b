/*
 * Wraps an encounter and an onboarding message. Gson builds instances, because the only
 * constructor here is the parcel one, and parcels carry the encounter as a nested Parcelable
 * followed by the message.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class NowInfo implements Parcelable {
    @SerializedName("Encounter")
    private NowEncounter _encounter;

    @SerializedName("OnboardingMessage")
    private String _onboardingMessage;

    private NowInfo(Parcel in) {
        // readParcelable needs a class loader that can find NowEncounter, because writeParcelable
        // stores the class name ahead of the data; a null encounter comes back as null.
        _encounter = in.readParcelable(NowEncounter.class.getClassLoader());
        _onboardingMessage = in.readString();
    }

    public NowEncounter getEncounter() {
        return _encounter;
    }

    public NowContextID getContextId() {
        // None is returned only when there is no encounter; an encounter without a context ID
        // still yields null.
        if (_encounter != null) {
            return _encounter.getNowContextId();
        } else {
            return NowContextID.None;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOnboardingMessage() {
        return _onboardingMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_encounter, flags);
        dest.writeString(_onboardingMessage);
    }

    public static final Creator<NowInfo> CREATOR = new Creator<NowInfo>() {
        @Override
        public NowInfo createFromParcel(Parcel in) {
            return new NowInfo(in);
        }

        @Override
        public NowInfo[] newArray(int size) {
            return new NowInfo[size];
        }
    };
}
