package epic.mychart.android.library.community;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * Factory for the service that requests interconnect.getCommunityUpdateStatus.
 */
public interface CommunityUpdateStatusFactory {
    /**
     * Creates and configures the IWebService for this request
     *
     * @param patientContext PatientContext
     * @param dxoIds Nullable List of DxoIds
     * @param lastCommunityUpdateToken Nullable last community update token if we have one
     * @return IWebService
     */
    @NonNull
    IWebService<GetCommunityUpdateStatusResponse> createService(PatientContext patientContext, List dxoIds, String lastCommunityUpdateToken);
}
