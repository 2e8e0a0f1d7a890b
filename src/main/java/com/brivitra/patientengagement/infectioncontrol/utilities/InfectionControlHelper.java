/*
 * Decides what the COVID status screens show and shares small UI steps between them. The access
 * checks combine patient security points with organization feature flags. The onboarding checks
 * build on those, and getOnboardingCategories collects which of the two categories apply. Prelogin
 * onboarding is remembered per user and organization in a preference kept by the MyChartRef
 * component: shouldShowPreloginOnboarding reads the key that markPreloginOnboardingActed writes,
 * so both build it with buildOnboardingKey. The remaining methods pick the organization to credit
 * for a status or result, show it in a data-source dialog, or fill a warning banner.
 */
package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class InfectionControlHelper {
    public static final int SUCCESS_COLOR = Color.parseColor("#0F784A");
    public static final int DANGER_COLOR = Color.parseColor("#D80000");

    private static final String PRELOGIN_ONBOARDING_ACTED_UPON_KEY = "CovidPreloginOnboardingActedUponKey";

    /**
     * Gives one flag per user per organization. For example, userId "u1" and org "o2" give
     * "CovidPreloginOnboardingActedUponKey#o2#u1".
     */
    private static String buildOnboardingKey(String userId, String org) {
        return PRELOGIN_ONBOARDING_ACTED_UPON_KEY + "#" + org + "#" + userId;
    }

    public enum OnboardingCategory implements Serializable { VACCINE, TEST_RESULT }

    public static PEOrganizationInfo getResultOrganization(CovidStatus status) {
        // Only the first test result is used. An empty list gives null without the cast, and the
        // cast expects that element to be a CovidTestResult.
        CovidTestResult resultWithSource = status.getTestResults().isEmpty() ? null : (CovidTestResult) status.getTestResults().get(0);
        if (resultWithSource == null) {
            return null;
        }

        // The result's own organization wins. Otherwise it falls back to the status-wide test
        // result organization, which can itself be null.
        if (resultWithSource.getOrganization() != null) {
            return resultWithSource.getOrganization();
        } else {
            return status.getTestResultOrganization();
        }
    }

    /**
     * Shows the single source in a dialog. Nothing is shown for a null context or for a context
     * that is not a FragmentActivity, because a support FragmentManager is needed.
     */
    public static void openOrganization(Context context, PEOrganizationInfo source) {
        if (context == null) {
            return;
        }

        List<PEOrganizationInfo> sources = new ArrayList<PEOrganizationInfo>();
        sources.add(source);

        String title = context.getResources().getString(R.string.wp_infection_control_information_from);

        DialogFragment fragment = H2GDataSourceFragment.newInstance(sources, title, true, false);
        FragmentManager manager = context instanceof FragmentActivity ? ((FragmentActivity)context).getSupportFragmentManager() : null;
        if (manager != null) {
            fragment.show(manager, "h2g_pop_up");
        }
    }

    /**
     * text becomes the banner title, svgIconPath is passed as its second text, and the warning
     * drawable becomes the icon.
     */
    public static void setupUnavailableBanner(Context context, BannerCardView bannerView, String text, String svgIconPath, final IPETheme theme) {
        Resources resources = context.getResources();
        Drawable icon = ResourcesCompat.getDrawable(resources, R.drawable.warning_banner_icon, null);
        bannerView.setContent(text, svgIconPath, icon);
        bannerView.setupIconAx(context.getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
        // Without a theme, the background from the layout is kept.
        if (theme != null) {
            bannerView.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR), context.getResources().getColor(R.color.wp_Black));
        }
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * LABDETAILS is always required. COVIDTESTRESULTS is also required only when the organization
     * has the COVID test results feature. A null context or patient gives false. Example: with the
     * feature on, a patient who has LABDETAILS but lacks COVIDTESTRESULTS gets false; with the
     * feature off, LABDETAILS alone decides.
     */
    public static boolean canViewLabDetails(PatientContext patientContext) {
        boolean hasAccess = false;
        if (patientContext != null && patientContext.getPatient() != null) {
            boolean hasTestResultAccess = true;
            if (patientContext.getOrganization() != null) {
                IPEOrganization org = patientContext.getOrganization();
                if (org.isFeatureAvailable(SupportedFeature.COVID_TEST_RESULTS)) {
                    hasTestResultAccess = patientContext.getPatient().hasSecurityPoint("COVIDTESTRESULTS");
                }
            }

            hasAccess = patientContext.getPatient().hasSecurityPoint("LABDETAILS") && hasTestResultAccess;
        }

        return hasAccess;
    }

    public static boolean shouldShowPreloginOnboarding(PatientContext patientContext, CovidStatus status) {
        if (patientContext.isPatientProxy()) {
            return false;
        }

        boolean eligible = false;

        IAuthenticationComponentAPI auth = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        IMyChartRefComponentAPI ref = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IPEOrganization org = patientContext.getOrganization();
        IPEPerson person = patientContext.getUser();

        // All four objects must be present and the organization must support prelogin COVID
        // status; otherwise this returns false.
        if (auth != null && ref != null && org != null && person != null && org.isFeatureAvailable(SupportedFeature.PRELOGIN_COVID_STATUS)) {
            // If another user is saved on this device, prelogin onboarding is skipped entirely.
            if (ref.isDifferentUserSavedOnDevice()) {
                return false;
            }

            // Only a status with prelogin data and a Completed vaccine series qualifies.
            boolean hasValidData = status.hasPreloginData() && status.getVaccineStatus() == CovidVaccineStatus.Completed;
            if (hasValidData) {
                String key = buildOnboardingKey(person.getIdentifier(), org.getIdentifier());
                // Any non-blank saved value counts as acted upon; markPreloginOnboardingActed
                // saves "1".
                boolean acted = !StringUtils.isBlank(ref.getPreferenceValue(key, false));
                if (!acted) {
                    // A user who has not yet acted is still skipped when a prelogin COVID status
                    // restricted access token already exists.
                    eligible = !auth.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, null);
                }
            }
        }

        return eligible;
    }

    /**
     * Needs both a PDF on the status and the COVID_PDF organization feature; a null organization
     * gives false.
     */
    public static boolean canExportPdf(CovidStatus status, PatientContext patientContext) {
        if (!status.isPdfAvailable()) {
            return false;
        }

        IPEOrganization org = patientContext.getOrganization();
        return org != null && org.isFeatureAvailable(SupportedFeature.COVID_PDF);
    }

    public static PEOrganizationInfo getStatusOrganization(CovidStatus status) {
        // An empty source list gives null without asking for the primary organization.
        return status.getSourceOrganizations().isEmpty() ? null : status.getPrimaryOrganization();
    }

    /**
     * Uses the same proxy check and key as shouldShowPreloginOnboarding. If the component,
     * organization or user is missing, nothing is saved, so the onboarding can appear again.
     */
    public static void markPreloginOnboardingActed(PatientContext patientContext) {
        if (patientContext.isPatientProxy()) {
            return;
        }

        IMyChartRefComponentAPI ref = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        IPEOrganization org = patientContext.getOrganization();
        IPEPerson person = patientContext.getUser();
        if (ref != null && org != null && person != null) {
            ref.saveValue("1", buildOnboardingKey(person.getIdentifier(), org.getIdentifier()), false);
        }
    }

    public static boolean shouldShowOnboarding(CovidStatus status, PatientContext patientContext) {
        // True exactly when getOnboardingCategories would return a non-empty set.
        return shouldShowVaccine(status, patientContext) || shouldShowTestResult(status, patientContext);
    }

    public static boolean shouldShowTestResult(CovidStatus status, PatientContext patientContext) {
        return status.isTestResultEnabled() && canViewLabDetails(patientContext);
    }

    /**
     * Needs the IMMUNIZATIONS security point and the vaccine option enabled on the status. Without
     * a patient it returns false before reading status.
     */
    public static boolean shouldShowVaccine(CovidStatus status, PatientContext patientContext) {
        boolean hasAccess = false;
        if (patientContext != null && patientContext.getPatient() != null) {
            hasAccess = patientContext.getPatient().hasSecurityPoint("IMMUNIZATIONS");
            return status.isVaccineEnabled() && hasAccess;
        }

        return hasAccess;
    }

    /**
     * Raw set of OnboardingCategory values, empty when neither check passes. Example: vaccine
     * allowed but LABDETAILS missing gives {VACCINE}.
     */
    public static HashSet getOnboardingCategories(CovidStatus status, PatientContext patientContext) {
        HashSet set = new HashSet();

        if (shouldShowVaccine(status, patientContext)) {
            set.add(OnboardingCategory.VACCINE);
        }

        if (shouldShowTestResult(status, patientContext)) {
            set.add(OnboardingCategory.TEST_RESULT);
        }

        return set;
    }
}
