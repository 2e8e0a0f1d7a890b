/*
 * Names two legal document kinds: a license agreement and a privacy policy.
 */
package com.brivitra.patientengagement.onboarding.views

/////// Contents Screen
internal enum class DocumentType {
    EULA,
    PRIVACY_POLICY
}
