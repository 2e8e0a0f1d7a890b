/*
 * Creates dialog fragments from a raw list anchored by a tag, with a variant that also takes
 * whether SAML authentication is required.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.DialogFragment;

import java.util.List;

/* *
 * Interface for H2G Org Popup Component API
 * */
public interface IH2GOrgPopupComponentAPI extends IComponentAPI {
    DialogFragment createOrgPopup(List list, String anchorTag);
    DialogFragment createOrgPopupWithOptions(List list, String anchorTag, boolean isSamlAuthRequired);
}
