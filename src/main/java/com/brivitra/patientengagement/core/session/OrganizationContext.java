/*
 * Identifies one organization by its identifier string and carries it between Android components
 * as a Parcelable. getOrganization and getUsers look the organization and its users up in the
 * ContextProvider singleton on every call, so only the identifier is held or parceled. Equality
 * and hashing both rest on that identifier alone, and a parcel round trip writes and reads that
 * one string in the same order.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;
import java.util.Objects;

/***
 * Represents one organization. It holds only the organization's identifier; the organization and
 * its users are looked up through ContextProvider.
 */
public class OrganizationContext implements Parcelable {

    /**
     * Stays null after the no-argument constructor, and the lookups then pass null to
     * ContextProvider.
     */
    String _orgIdentifier;

    public OrganizationContext() {}

    /**
     * @param orgIdentifier The CommonConstant org identifier
     */
    protected OrganizationContext(String orgIdentifier) {
        _orgIdentifier = orgIdentifier;
    }

    /**
     * Reads back the single string that writeToParcel writes; the two must change together if
     * fields are added.
     */
    OrganizationContext(Parcel in) {
        _orgIdentifier = in.readString();
    }

    public IPEOrganization getOrganization() {
        return ContextProvider.getInstance().getOrganization(_orgIdentifier);
    }

    public List<IPEUser> getUsers() {
        return ContextProvider.getInstance().getUsers(_orgIdentifier);
    }

    /**
     * A null context never matches; the other context may be a subclass, unlike in equals.
     */
    public boolean isSameOrganization(OrganizationContext otherContext) {
        return otherContext != null && StringUtils.equalsNullSafe(otherContext._orgIdentifier, _orgIdentifier);
    }

    @Override
    public boolean equals(Object otherContext) {
        if (otherContext == null) {
            return false;
        }
        // The class must match exactly, so a subclass instance is never equal here even with the
        // same identifier, though isSameOrganization would accept it.
        if (otherContext.getClass().equals(OrganizationContext.class)) {
            return isSameOrganization((OrganizationContext) otherContext);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the identifier, matching what equals compares.
        return Objects.hash(_orgIdentifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_orgIdentifier);
    }

    public static final Parcelable.Creator<OrganizationContext> CREATOR = new Parcelable.Creator<OrganizationContext>() {
        public OrganizationContext createFromParcel(Parcel in) {
            return new OrganizationContext(in);
        }

        public OrganizationContext[] newArray(int size) {
            return new OrganizationContext[size];
        }
    };
}
