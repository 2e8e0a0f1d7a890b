/*
 * Care-team organization model that Gson fills from the JSON names in its annotations and that
 * travels between Android components as a Parcelable. It also serves as an image source whose URL
 * is the logo URL. The parcel constructor and writeToParcel must keep the same field order (ID,
 * external flag as a byte, name, logo URL), or fields come back shifted.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrganizationInfo implements IOrganizationInfo, Parcelable, ICacheableImageDataSource {
    @SerializedName("OrganizationID")
    private final String _organizationID;
    @SerializedName("IsExternal")
    private final boolean _isExternal;
    @SerializedName("OrganizationName")
    private final String _organizationName;
    @SerializedName("LogoUrl")
    private final String _logoURL;

    /**
     * Presets empty strings, which Gson keeps for any field missing from the JSON.
     */
    public OrganizationInfo() {
        _organizationID = "";
        _isExternal = false;
        _organizationName = "";
        _logoURL = "";
    }

    private OrganizationInfo(Parcel in) {
        _organizationID = in.readString();
        _isExternal = in.readByte() != 0;
        _organizationName = in.readString();
        _logoURL = in.readString();
    }

    @Override
    public String getOrganizationID() {
        // Fields can still be null, for example from a parcel that holds a null string, so these
        // getters turn null into "".
        return (_organizationID != null) ? _organizationID : "";
    }

    @Override
    public boolean isExternal() {
        return _isExternal;
    }

    @Override
    public String getOrganizationName() {
        return (_organizationName != null) ? _organizationName : "";
    }

    @Override
    public String getLogoUrl() {
        return (_logoURL != null) ? _logoURL : "";
    }

    /**
     * @return this organization in the core form, e.g. for the data-source dialog
     */
    public PEOrganizationInfo getOrganizationInfo() {
        return new PEOrganizationInfo(getOrganizationID(), getOrganizationName(), getLogoUrl(), getLinkStatus(), isExternal());
    }

    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };

    @Override
    public String getImageURL() {
        // Returns the raw field, so unlike getLogoUrl this can be null.
        return _logoURL;
    }

    /**
     * These image-source values are fixed at 0 or null and never depend on the organization's
     * data.
     */
    @Override
    public int getLinkStatus() {
        return 0;
    }

    @Override
    public int getOrganizationLinkType() {
        return 0;
    }

    public Date getLastRefreshDate() {
        return null;
    }

    public String getPayerName() {
        return null;
    }

    public byte[] getPayerLogoData() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_organizationID);
        dest.writeByte((byte) (_isExternal ? 1 : 0));
        dest.writeString(_organizationName);
        dest.writeString(_logoURL);
    }
}
