/*
 * Groups a relationship category, a PCP type and a specialty category parsed from JSON, exposes
 * them through getters, and carries them across Parcels. Each nested object is itself Parcelable,
 * and the Parcel constructor reads them back in the order writeToParcel writes them.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

public class RoleInfo implements Parcelable {

    @SerializedName("Relationship")
    private Category mRelationship;

    @SerializedName("PCPType")
    private PcpType mPcpType;

    @SerializedName("Specialty")
    private Category mSpecialty;

    public RoleInfo() {

    }

    public PcpType getPcpType() {
        return mPcpType;
    }

    public Category getRelationship() {
        return mRelationship;
    }

    public Category getSpecialty() {
        return mSpecialty;
    }

    /**
     * PARCELABLE
     */
    public RoleInfo(Parcel in) {
        // Each nested type's class loader is passed so readParcelable can find that type's
        // CREATOR. The read order must match writeToParcel.
        mRelationship = in.readParcelable(Category.class.getClassLoader());
        mPcpType = in.readParcelable(PcpType.class.getClassLoader());
        // Each nested object is written with writeParcelable, so a null field round-trips as null.
        mSpecialty = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the Parcel layout that the Parcel constructor expects.
        dest.writeParcelable(mRelationship, flags);
        dest.writeParcelable(mPcpType, flags);
        dest.writeParcelable(mSpecialty, flags);
    }

    public static final Parcelable.Creator<RoleInfo> CREATOR = new Parcelable.Creator<RoleInfo>() {
        @Override
        public RoleInfo createFromParcel(Parcel in) {
            return new RoleInfo(in);
        }

        @Override
        public RoleInfo[] newArray(int size) {
            return new RoleInfo[size];
        }
    };
}
