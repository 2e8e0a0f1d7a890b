/*
 * Holds the provider fields shared by parcelable care team models, filled from the @SerializedName
 * JSON keys or read back from a Parcel, and hands them out through getters used for image loading
 * and display. The Parcel constructor and writeToParcel must list the fields in the same order,
 * and subclasses append their own fields after these.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.google.gson.annotations.SerializedName;

public abstract class BaseParcelableProvider implements IProviderImageDataSource, Parcelable {
    @SerializedName("orgInfo")
    private OrganizationInfo[] _organizations;
    @SerializedName("ObjectID")
    private String _id;
    @SerializedName("Name")
    private String _name;
    @SerializedName("HasPhotoOnBlob")
    private final boolean _hasImageOnBlob;
    @SerializedName("PhotoURL")
    private final String _photoURL;
    @SerializedName("WebPageUrl")
    private final String _webPageUrl;

    /**
     * Starts the final fields at false and null; the getters turn the null strings into empty
     * strings.
     */
    BaseParcelableProvider() {
        _hasImageOnBlob = false;
        _photoURL = null;
        _webPageUrl = null;
    }

    /**
     * Copies field by field; the organizations array reference is shared rather than duplicated,
     * so both objects see changes to its elements.
     */
    BaseParcelableProvider(BaseParcelableProvider that) {
        this._organizations = that._organizations;
        this._id = that._id;
        this._name = that._name;
        this._hasImageOnBlob = that._hasImageOnBlob;
        this._photoURL = that._photoURL;
        this._webPageUrl = that._webPageUrl;
    }

    BaseParcelableProvider(Parcel source) {
        this._organizations = source.createTypedArray(OrganizationInfo.CREATOR);
        this._id = source.readString();
        this._name = source.readString();
        // The flag travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        this._hasImageOnBlob = source.readByte() != 0;
        this._photoURL = source.readString();
        this._webPageUrl = source.readString();
    }

    @Override
    public OrganizationInfo getOrganization() {
        // The response may hold several organizations; the first one is used.
        if (_organizations != null && _organizations.length > 0 && _organizations[0] != null) {
            return _organizations[0];
        }
        // Returns a fresh empty OrganizationInfo instead of null when none is usable, so callers
        // never receive null here.
        return new OrganizationInfo();
    }


    public void setProviderId(String id) {
        _id = id;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    public void setOrganizations(OrganizationInfo[] organizations) {
        this._organizations = organizations;
    }

    public OrganizationInfo[] getOrganizations() {
        return _organizations;
    }

    @Override
    public String getImageURL() {
        return _photoURL != null ? _photoURL : "";
    }

    public String getName() {
        return _name != null ? _name : "";
    }

    @Override
    public String getProviderID() {
        // The ID is trimmed, so " 42 " comes back as "42", and a null ID becomes an empty string.
        return _id != null ? _id.trim() : "";
    }

    public String getWebPageUrl() {
        return _webPageUrl != null ? _webPageUrl : "";
    }

    @Override
    public boolean hasImageOnBlob() {
        return _hasImageOnBlob;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this._organizations, flags);
        dest.writeString(this._id);
        dest.writeString(this._name);
        dest.writeByte((byte) (this._hasImageOnBlob ? 1 : 0));
        dest.writeString(this._photoURL);
        dest.writeString(this._webPageUrl);
    }
}
