/*
 * Carries one organization's identity, logo, link state and payer flags as Gson reads them from
 * server JSON under the listed names. It travels between screens as a Parcel, with fields written
 * and read in one fixed order, or by Java serialization. As an image data source it hands out its
 * logo URL. The constructors chain down to the six-argument one, and none of them sets
 * organizationLinkType, which stays 0 unless Gson or a parcel fills it.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A plain organization info as the server sends it with data from linked organizations.
 */
public class PEOrganizationInfo implements IOrganizationInfo, com.brivitra.patientengagement.core.images.IImageDataSource, Parcelable, java.io.Serializable {

    /**
     * How an organization is linked to the user's own.
     */
    public enum OrganizationLinkType {
        /**
         * The number in each constant is the int that getOrganizationLinkType returns, so compare
         * getValue() with that int: None is 0, Linked 1 and Dxr 2.
         */
        None(0),
        Linked(1),
        Dxr(2);

        private final int value;

        OrganizationLinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @SerializedName("OrganizationID")
    private String organizationID;
    @SerializedName("OrganizationName")
    private String organizationName;
    @SerializedName("LogoUrl")
    private String logoUrl;
    @SerializedName("LinkStatus")
    private int linkStatus;
    @SerializedName("IsExternal")
    private boolean isExternal;
    @SerializedName("OrganizationLinkType")
    private int organizationLinkType;
    @SerializedName("IsPayviderPayer")
    private boolean isPayviderPayer;
    /** The payer's name, shown instead of the organization name where given; not parcelled. */
    @SerializedName("PayerName")
    private String payerName;

    /** Whether this is the user's default organization; kept in memory only, not parcelled. */
    private boolean isDefault;

    /**
     * An empty organization: blank ID, name and logo, link status 0, not external and not a
     * payvider payer.
     */
    public PEOrganizationInfo() {
        this("", "", "", 0, false);
    }

    public PEOrganizationInfo(String organizationID, String organizationName, String logoUrl, int linkStatus,
                              boolean isExternal) {
        // A payer flag is not given here, so it is set to false.
        this(organizationID, organizationName, logoUrl, linkStatus, isExternal, false);
    }

    public PEOrganizationInfo(String organizationID, String organizationName, String logoUrl, int linkStatus,
                              boolean isExternal, boolean isPayviderPayer) {
        this.organizationID = organizationID;
        this.organizationName = organizationName;
        this.logoUrl = logoUrl;
        this.linkStatus = linkStatus;
        this.isExternal = isExternal;
        this.isPayviderPayer = isPayviderPayer;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must be
     * added to the other at the same place or every later field shifts. A parcelled copy comes
     * back with payerName null and isDefault false.
     */
    protected PEOrganizationInfo(Parcel in) {
        organizationID = in.readString();
        organizationName = in.readString();
        logoUrl = in.readString();
        linkStatus = in.readInt();
        // A boolean travels as one byte; any nonzero byte reads as true.
        isExternal = in.readByte() != 0;
        organizationLinkType = in.readInt();
        isPayviderPayer = in.readByte() != 0;
    }

    @Override
    public String getOrganizationID() {
        return organizationID;
    }

    public void setOrganizationId(String organizationID) {
        this.organizationID = organizationID;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getPayerName() {
        return payerName;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * The image source's address is the logo URL, the same value getLogoUrl returns.
     */
    public String getImageURL() {
        return logoUrl;
    }

    @Override
    public int getLinkStatus() {
        return linkStatus;
    }

    @Override
    public boolean isExternal() {
        return isExternal;
    }

    public void setIsExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    @Override
    public int getOrganizationLinkType() {
        return organizationLinkType;
    }

    /**
     * @return whether the organization is a payer with a provider ("payvider") account
     */
    public boolean isOrganizationFlagSet() {
        return isPayviderPayer;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Returns the same flag as isOrganizationFlagSet.
     */
    public boolean hasPayviderPayerAccount() {
        return isPayviderPayer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationID);
        dest.writeString(organizationName);
        dest.writeString(logoUrl);
        dest.writeInt(linkStatus);
        // Writes 1 for true and 0 for false, which the parcel constructor turns back with != 0.
        dest.writeByte((byte) (isExternal ? 1 : 0));
        dest.writeInt(organizationLinkType);
        dest.writeByte((byte) (isPayviderPayer ? 1 : 0));
    }

    /**
     * Rebuilds instances from parcels through the protected parcel constructor.
     */
    public static final Creator<PEOrganizationInfo> CREATOR = new Creator<PEOrganizationInfo>() {
        @Override
        public PEOrganizationInfo createFromParcel(Parcel in) {
            return new PEOrganizationInfo(in);
        }

        @Override
        public PEOrganizationInfo[] newArray(int size) {
            return new PEOrganizationInfo[size];
        }
    };
}
