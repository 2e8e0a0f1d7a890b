/*
 * Tells a host whether sharing is allowed for a patient context and creates the screen to show for
 * it. getShareAccess checks, in this order, authentication, a proxy-only security point and server
 * feature support. createShareFragment needs only a patient.
 */
package com.brivitra.patientengagement.shareeverywhere;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

public class ShareEverywhereComponentAPI implements IShareEverywhereComponentAPI {

    @Override
    public ComponentAccessResult getShareAccess(PatientContext patientContext) {
        // A null context, patient or organization each count as not authenticated. For example, a
        // proxy user whose patient has the deny point gets MISSING_SECURITY even when the server
        // supports the feature.
        if (patientContext != null && patientContext.getPatient() != null && patientContext.getOrganization() != null) {
            boolean isAccessDenied =
                patientContext.isPatientProxy() && patientContext.getPatient().hasSecurityPoint("DENYSHAREEVERYWHERE");

            if (isAccessDenied) {
                return ComponentAccessResult.MISSING_SECURITY;
            } else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.SHARE_EVERYWHERE)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            } else {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
        } else {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
    }

    @Override
    public Fragment createShareFragment(PatientContext patientContext) {
        // Unlike getShareAccess, this does not require an organization, and it returns null when
        // there is no patient.
        if (patientContext != null && patientContext.getPatient() != null) {
            return ShareEverywhereFragment.getInstance(patientContext);
        } else {
            return null;
        }
    }
}
