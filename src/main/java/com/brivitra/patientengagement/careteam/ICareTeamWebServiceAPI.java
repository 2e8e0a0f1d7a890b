// The care team requests (see CareTeamServiceLocator) and the answers they give.
package com.brivitra.patientengagement.careteam;

import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Each method returns a configured but unsent request whose response type is one of the nested
 * classes; the UserContext supplies the server URL, token and headers.
 */
public interface ICareTeamWebServiceAPI {
    IWebService<GetEncounterSpecificProvidersResponse> getEncounterSpecificProviders(UserContext context, String encounterId, String encounterIdType, boolean loadPhotos);

    /**
     * Takes the same encounter parameters as getEncounterSpecificProviders but answers with the
     * older provider model.
     */
    IWebService<GetEncounterSpecificProvidersResponse2018> getEncounterSpecificProviders2018(UserContext context, String encounterId, String encounterIdType, boolean loadPhotos);

    IWebService<GetEncounterSpecificProviderBioResponse> getEncounterSpecificProviderBio(UserContext context, String encounterId, String encounterIdType, String providerId);

    /**
     * Takes the same parameters as getEncounterSpecificProviderBio, and both answers use
     * GetEncounterSpecificProviderBioResponse.
     */
    IWebService<GetEncounterSpecificProviderBioResponse> getEncounterSpecificProviderBio2019(UserContext context, String encounterId, String encounterIdType, String providerId);

    IWebService<GetOutpatientProvidersResponse> getOutpatientProviders(UserContext context, String[] providerIds, String[] departmentIds, boolean loadPhotos, boolean includeHidden);

    IWebService<Object> setProviderCareTeamStatus(UserContext context, String providerId, boolean isProviderIdEncrypted, int careTeamStatus);

    /**
     * Gson fills these private fields from the JSON keys named in SerializedName. A key missing
     * from the answer leaves its field null, so getProviders can return null rather than an empty
     * array.
     */
    class GetEncounterSpecificProvidersResponse {
        @SerializedName("Providers")
        private EncounterSpecificListableProvider[] _providers;

        public EncounterSpecificListableProvider[] getProviders() {
            return _providers;
        }
    }

    /**
     * Shape of the _2018 list answer, which holds the older provider model.
     */
    class GetEncounterSpecificProvidersResponse2018 {
        @SerializedName("Providers")
        private EncounterSpecificListableProvider2018[] _providers;

        public EncounterSpecificListableProvider2018[] getProviders() {
            return _providers;
        }
    }

    class GetEncounterSpecificProviderBioResponse {
        @SerializedName("ProviderBioDetails")
        private EncounterSpecificProviderBioDetails _providerBioDetails;

        public EncounterSpecificProviderBioDetails getProviderBioDetails() {
            return _providerBioDetails;
        }
    }

    /**
     * Either field stays null when the server leaves it out of the answer.
     */
    class GetOutpatientProvidersResponse {
        @SerializedName("Providers")
        private OutpatientProvider[] _providers;
        /** The linked organizations whose providers could not be loaded. */
        @SerializedName("FailedOrganizations")
        private List<PEOrganizationInfo> _results;

        public OutpatientProvider[] getProviders() {
            return _providers;
        }

        /**
         * Returns the list read from the FailedOrganizations key, or null when the answer has
         * none.
         */
        public List<PEOrganizationInfo> getResults() {
            return _results;
        }
    }
}
