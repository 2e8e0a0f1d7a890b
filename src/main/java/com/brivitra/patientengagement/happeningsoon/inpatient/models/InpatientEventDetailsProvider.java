// A provider named in an event's details (who does the appointment or surgery); tapping one opens the care team
// member's page.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

public class InpatientEventDetailsProvider implements IProviderImageDataSource {
    @SerializedName("ProviderID")
    private String _providerId;
    @SerializedName("Name")
    private String _name;
    @SerializedName("PhotoURL")
    private String _photoUrl;

    @Override
    public String getProviderID() {
        return _providerId;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String getImageURL() {
        return _photoUrl;
    }

    /** The photo comes only from its URL. */
    @Override
    public boolean hasImageOnBlob() {
        return false;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /** The provider belongs to the patient's own organization. */
    @Override
    public IOrganizationInfo getOrganization() {
        return null;
    }
}
