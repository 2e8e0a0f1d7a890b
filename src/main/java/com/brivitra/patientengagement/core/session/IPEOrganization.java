package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import java.util.Map;

/**
 * An organization (a MyChart server) the user can sign in to: its identity, branding, custom
 * strings and the features it supports.
 */
public interface IPEOrganization {

    /**
     * Strings an organization may word its own way.
     */
    enum OrganizationCustomString {
        COVID_ACTIVITY_TITLE,
        COVID_STATE_REGISTRY_NAME,
        EVISIT_NAME,
        RX_REFILL_BODY_REFILL_PREFIX,
        SELECT_PATIENT_TO_VIEW,
        SELECT_PATIENT_TO_VIEW_ACCESSIBILITY,
        SHARE_EVERYWHERE,
        SHARE_EVERYWHERE_ADDITIONAL_TEXT,
        SHARE_MY_RECORD,
        SWITCH_PATIENTS,
        TEST_RESULTS,
        TEST_RESULTS_POST_TEXT,
        TEST_RESULTS_PRE_TEXT,
        TODO
    }

    String getIdentifier();

    String getMyChartBrandName();

    String getOrganizationName();

    String getWebsiteName();

    String getBaseImageUrlPath();

    IPETheme getTheme();

    String getCustomString(Context context, OrganizationCustomString customString);

    String getCustomString(Context context, OrganizationCustomString customString, Map<String, String> parameters);

    boolean getHasAcordexLicense();

    boolean isFeatureAvailable(SupportedFeature feature);

    boolean shouldSuppressHomepageOnboarding(Context context);

    void getBrandLogo(Context context, IImageLoaderListener listener, boolean useDarkLogo);

    void getBrandHeader(Context context, IImageLoaderListener listener);

    /**
     * The SAML login cookies to keep after signing in; none unless the organization says so.
     */
    default java.util.ArrayList getSamlLoginCookiesToPersist() {
        return new java.util.ArrayList();
    }

    /**
     * The domain under which the SAML login cookies are kept; none unless the organization says so.
     */
    @androidx.annotation.Nullable
    default String getSamlLoginDomainToUseForCookiesToPersist() {
        return null;
    }
}
