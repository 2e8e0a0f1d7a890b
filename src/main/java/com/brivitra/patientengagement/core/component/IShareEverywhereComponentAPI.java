/*
 * Share contract: creates a share fragment for a patient context and returns the share access
 * result for it.
 */
package com.brivitra.patientengagement.core.component;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface IShareEverywhereComponentAPI extends IComponentAPI {

    Fragment createShareFragment(@NonNull PatientContext context);

    ComponentAccessResult getShareAccess(@NonNull PatientContext context);
}
