package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

/**
 * The photo of a provider: either at its URL or, when hasImageOnBlob() is true, the provider's
 * blob photo fetched from the organization's server by provider ID.
 */
public interface IProviderImageDataSource extends ICacheableImageDataSource {

    String getProviderID();

    boolean hasImageOnBlob();

    boolean isProviderIdEncrypted();

    /**
     * @return The organization the provider belongs to (an external one for linked organizations).
     */
    IOrganizationInfo getOrganization();
}
