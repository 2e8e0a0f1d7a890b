/*
 * Carries the escalation provider's id, a flag telling whether that id is encrypted, and the
 * provider's organization, as Gson or the public constructor sets them. The object goes through a
 * Parcel field by field, with the organization written as a nested Parcelable.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

/**
 * The provider a to-do question is escalated to (the recipient of medical advice), with the
 * organization the provider belongs to.
 */
public class EscalationProvider implements Parcelable {
    @SerializedName("ID")
    private String _id;
    @SerializedName("Organization")
    private PEOrganizationInfo _organization;
    @SerializedName("IsIDEncrypted")
    private boolean _isIdEncrypted;

    public EscalationProvider(String id, PEOrganizationInfo organization, boolean isIdEncrypted) {
        _id = id;
        _organization = organization;
        _isIdEncrypted = isIdEncrypted;
    }

    protected EscalationProvider(Parcel in) {
        _id = in.readString();
        // Reads the organization with its own class loader to match writeParcelable. The order id,
        // organization, flag must stay the same on both sides.
        _organization = in.readParcelable(PEOrganizationInfo.class.getClassLoader());
        _isIdEncrypted = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_id);
        out.writeParcelable(_organization, flags);
        // The flag travels as 1 or 0, and any nonzero value reads back as true.
        out.writeInt(_isIdEncrypted ? 1 : 0);
    }

    public static final Creator<EscalationProvider> CREATOR = new Creator<EscalationProvider>() {
        @Override
        public EscalationProvider createFromParcel(Parcel in) {
            return new EscalationProvider(in);
        }

        @Override
        public EscalationProvider[] newArray(int size) {
            return new EscalationProvider[size];
        }
    };
}
