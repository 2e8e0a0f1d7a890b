package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * The request for a provider's photo kept as a blob on the organization's server
 * (GeneratedBlobImageWebServiceAPI builds it).
 */
public interface IBlobImageWebServiceAPI {

    IWebService<ProviderBlobPhotoResponse> createRequest(PatientContext patientContext, String providerId, String organizationId,
                                                         boolean isExternal, boolean isProviderIdEncrypted, boolean isForThumbnail);
}
