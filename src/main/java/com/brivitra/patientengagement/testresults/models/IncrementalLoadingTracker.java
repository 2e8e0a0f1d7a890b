/*
 * Carries one organization's paging state for incrementally loaded results: the organization, the
 * identifier of the next item and a done flag. Gson fills it from the JSON keys named on the
 * fields. It can also be written to and rebuilt from an Android Parcel, where writeToParcel and
 * the private Parcel constructor must use the same field order.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.models.OrganizationInfo;
import com.google.gson.annotations.SerializedName;

public class IncrementalLoadingTracker implements Parcelable {
    @SerializedName("Organization")
    private final OrganizationInfo _orgInfo;
    @SerializedName("NextItemID")
    private final String _nextItemID;
    @SerializedName("Done")
    private final boolean _done;

    public IncrementalLoadingTracker(OrganizationInfo orgInfo, String nextItemID, boolean done) {
        _orgInfo = orgInfo;
        _nextItemID = nextItemID;
        _done = done;
    }


    /**
     * Reads in exactly the order writeToParcel writes, so swapping a step on either side shifts
     * every later field.
     */
    private IncrementalLoadingTracker(Parcel in) {
        _orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        _nextItemID = in.readString();
        // The flag travels as the string "TRUE" or "FALSE"; anything else, null included, reads
        // back as false.
        _done = "TRUE".equals(in.readString());
    }

    public String getNextItemId() {
        return _nextItemID;
    }

    public OrganizationInfo getOrganization() {
        return _orgInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isDone() {
        return _done;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_orgInfo, flags);
        dest.writeString(_nextItemID);
        dest.writeString(_done ? "TRUE" : "FALSE");
    }

    public static final Creator<IncrementalLoadingTracker> CREATOR = new Creator<IncrementalLoadingTracker>() {
        @Override
        public IncrementalLoadingTracker createFromParcel(Parcel in) {
            return new IncrementalLoadingTracker(in);
        }

        @Override
        public IncrementalLoadingTracker[] newArray(int size) {
            return new IncrementalLoadingTracker[size];
        }
    };
}
