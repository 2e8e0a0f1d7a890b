package epic.mychart.android.library.api.interfaces;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.Date;

/**
 * A provider (doctor or care team member) as the public API hands it on.
 */
public interface IWPProvider {
    String getId();

    String getName();

    String getPcpType();

    boolean isPcp();

    Date getOutOfContactEndDate();

    String getPhotoUrl();

    /** @return the organization to address messages to this provider through. */
    PEOrganizationInfo getPEOrganizationForMessage();
}
