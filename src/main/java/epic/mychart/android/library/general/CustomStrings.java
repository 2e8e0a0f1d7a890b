/*
 * Keeps one organization identifier in a static field shared by the whole process, and hands it
 * out, with the current organization's name, under several getter names. Each StringType is turned
 * into text by reading its default resource. getFormattedString builds on that lookup by swapping
 * {Name} placeholders for values from the caller. Setting the identifier and reading texts are
 * separate; the text methods never read orgId.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;

import java.util.Map;

import epic.mychart.android.library.R;

/**
 * Texts an organization may word its own way (feature names, refill texts, ...), keyed by
 * StringType, and the organization they are for. Each text has a default in the app's resources;
 * placeholders in a text are written {Name} and filled from the caller's map.
 */
public final class CustomStrings {

    /** The texts an organization may customize. */
    public enum StringType {
        /**
         * For getStringType to map a constant, its name must match an
         * IPEOrganization.OrganizationCustomString name; its argument is the resource read for its
         * text.
         */
        ABNORMAL_FLOWSHEET_READING_ALERT(R.string.wp_custom_string_abnormal_flowsheet_reading_alert),
        APPOINTMENT_CONFIRM_DETAILS(R.string.wp_custom_string_appointment_confirm_details),
        CANNOT_JOIN_VIDEO_VISIT_MESSAGE(R.string.wp_custom_string_cannot_join_video_visit_message),
        CHANGE_DEFAULT_PATIENT(R.string.wp_custom_string_change_default_patient),
        CUSTOMER_SERVICE_HEADER(R.string.wp_custom_string_customer_service_header),
        CUST_SVC_TITLE(R.string.wp_custom_string_cust_svc_title),
        CUST_SVC_TYPE(R.string.wp_custom_string_cust_svc_type),
        DIRECT_CANCEL_WORKFLOW_PRE_TEXT(R.string.wp_custom_string_direct_cancel_workflow_pre_text),
        DOCTORS_COMMENT_HEADER(R.string.wp_custom_string_doctors_comment_header),
        ECHECKIN(R.string.wp_custom_string_echeckin),
        ECHECKIN_COMPLETE(R.string.wp_custom_string_echeckin_complete),
        ECHECKIN_COMPLETE_DETAILS(R.string.wp_custom_string_echeckin_complete_details),
        ECHECKIN_FOR_INPATIENT(R.string.wp_custom_string_echeckin_for_inpatient),
        ED_SELF_REGISTRATION(R.string.wp_custom_string_ed_self_registration),
        EVISIT_TITLE(R.string.wp_custom_string_evisit_title),
        EXPIRED_PASSWORD_TITLE(R.string.wp_custom_string_expired_password_title),
        LIST_SEPARATOR_PRIMARY(R.string.wp_custom_string_list_separator_primary),
        MEDICAL_ADVICE_HEADER(R.string.wp_custom_string_medical_advice_header),
        MED_ADVICE_TITLE(R.string.wp_custom_string_med_advice_title),
        MED_ADVICE_TYPE(R.string.wp_custom_string_med_advice_type),
        NOT_ALLOWED_TO_JOIN_VIDEO_VISIT_MESSAGE(R.string.wp_custom_string_not_allowed_to_join_video_visit_message),
        PASSWORD_REQUIREMENTS(R.string.wp_custom_string_password_requirements),
        PASSWORD_RESET_TITLE(R.string.wp_custom_string_password_reset_title),
        PCP_INDICATOR(R.string.wp_custom_string_pcp_indicator),
        PERSONALIZE_PHOTO_DISCLAIMER(R.string.wp_custom_string_personalize_photo_disclaimer),
        RESCHEDULE_INSTRUCTIONS(R.string.wp_custom_string_reschedule_instructions),
        RX_REFILL_BODY_MULTIPLE_REFILL_REMAINING(R.string.wp_custom_string_rx_refill_body_multiple_refill_remaining),
        RX_REFILL_BODY_NO_REFILLS_REMAINING(R.string.wp_custom_string_rx_refill_body_no_refills_remaining),
        RX_REFILL_BODY_ONE_REFILL_REMAINING(R.string.wp_custom_string_rx_refill_body_one_refill_remaining),
        RX_REFILL_BUTTON_DESCRIPTION(R.string.wp_custom_string_rx_refill_button_description),
        RX_REFILL_BUTTON_DESCRIPTION_SINGLE(R.string.wp_custom_string_rx_refill_button_description_single),
        RX_REFILL_BUTTON_TEXT_DISABLED(R.string.wp_custom_string_rx_refill_button_text_disabled),
        RX_REFILL_BUTTON_TEXT_ENABLED(R.string.wp_custom_string_rx_refill_button_text_enabled),
        RX_REFILL_DETAILS_HEADER(R.string.wp_custom_string_rx_refill_details_header),
        RX_REFILL_ERROR_ADMITTED(R.string.wp_custom_string_rx_refill_error_admitted),
        RX_REFILL_LIST_EMPTY_MESSAGE(R.string.wp_custom_string_rx_refill_list_empty_message),
        RX_REFILL_LIST_HEADER(R.string.wp_custom_string_rx_refill_list_header),
        RX_REFILL_NO_AVAILABLE_PHARMACIES(R.string.wp_custom_string_rx_refill_no_available_pharmacies),
        RX_REFILL_REQUEST_SUCCESS(R.string.wp_custom_string_rx_refill_request_success),
        TEST_RESULT_DETAIL_FDI_ROW_BODY(R.string.wp_custom_string_test_result_detail_fdi_row_body),
        TRACK_MY_HEALTH_HEADER(R.string.wp_custom_string_track_my_health_header),
        COVID_ACTIVITY_TITLE(R.string.wp_custom_string_covid_activity_title),
        COVID_STATE_REGISTRY_NAME(R.string.wp_custom_string_covid_state_registry_name),
        EVISIT_NAME(R.string.wp_custom_string_evisit_name),
        RX_REFILL_BODY_REFILL_PREFIX(R.string.wp_custom_string_rx_refill_body_refill_prefix),
        SELECT_PATIENT_TO_VIEW(R.string.wp_custom_string_select_patient_to_view),
        SELECT_PATIENT_TO_VIEW_ACCESSIBILITY(R.string.wp_custom_string_select_patient_to_view_accessibility),
        SHARE_EVERYWHERE(R.string.wp_custom_string_share_everywhere),
        SHARE_EVERYWHERE_ADDITIONAL_TEXT(R.string.wp_custom_string_share_everywhere_additional_text),
        SHARE_MY_RECORD(R.string.wp_custom_string_share_my_record),
        SWITCH_PATIENTS(R.string.wp_custom_string_switch_patients),
        TEST_RESULTS(R.string.wp_custom_string_test_results),
        TEST_RESULTS_POST_TEXT(R.string.wp_custom_string_test_results_post_text),
        TEST_RESULTS_PRE_TEXT(R.string.wp_custom_string_test_results_pre_text),
        TODO(R.string.wp_custom_string_todo);

        /**
         * Read only by getString, which every text method in this class goes through.
         */
        @StringRes
        private final int defaultResId;

        StringType(@StringRes int defaultResId) {
            this.defaultResId = defaultResId;
        }

        /** @return the text for the portal SDK's organization custom string of the same name. */
        public static StringType getStringType(IPEOrganization.OrganizationCustomString key) {
            // Matches by constant name through Enum.valueOf, which throws IllegalArgumentException
            // when the SDK key has no constant of the same name here.
            return valueOf(key.name());
        }
    }

    /**
     * Static and null until set; getOrgId, getOrganizationId, getIdentifier and getKeyPrefix all
     * return this same value.
     */
    @Nullable
    private static String orgId;

    private CustomStrings() {
    }

    //region Organization

    /** Makes orgId the organization whose texts are read. */
    public static void loadStrings(@Nullable String orgId) {
        // Only records the id; no texts are fetched or cached here.
        setOrgId(orgId);
    }

    public static void setOrgId(@Nullable String orgId) {
        // Replaces any earlier id; passing null clears it.
        CustomStrings.orgId = orgId;
    }

    @Nullable
    public static String getOrgId() {
        return orgId;
    }

    @Nullable
    public static String getOrganizationId() {
        return orgId;
    }

    /** @return the identifier the organization's texts and settings are kept under. */
    @Nullable
    public static String getIdentifier() {
        return orgId;
    }

    /** @return the prefix of keys kept per organization. */
    @Nullable
    public static String getKeyPrefix() {
        return orgId;
    }

    /** @return the name of the organization, or null before one is chosen. */
    @Nullable
    public static String getOrgName() {
        ContextProvider provider = ContextProvider.getInstance();
        // Any link in the chain may be null, so the name stays null until a provider, an
        // organization context and an organization all exist; getOrganizationContext is called
        // again at each step rather than held.
        if (provider == null || provider.getOrganizationContext() == null
                || provider.getOrganizationContext().getOrganization() == null) {
            return null;
        }
        return provider.getOrganizationContext().getOrganization().getOrganizationName();
    }
    //endregion

    //region Texts

    public static String getString(Context context, StringType type) {
        // Always the type's default resource text, resolved through the given context; orgId plays
        // no part.
        return context.getString(type.defaultResId);
    }

    public static String getCustomString(Context context, StringType type) {
        // Another name for getString, with the same result.
        return getString(context, type);
    }

    public static String get(Context context, StringType type) {
        // Another name for getString, with the same result.
        return getString(context, type);
    }

    /** @return the text with each {Name} replaced by values[Name]. */
    public static String getFormattedString(Context context, StringType type, @Nullable Map<String, String> values) {
        // Placeholders stay as literal text until an entry below replaces them.
        String text = getString(context, type);
        if (values != null) {
            // Each entry replaces every occurrence of its {Key} literally, not as a regex. For
            // example, "Refills left: {Count}" with Count mapped to "2" gives "Refills left: 2".
            // Keys with no placeholder change nothing, and placeholders with no key stay in the
            // text.
            for (Map.Entry<String, String> value : values.entrySet()) {
                // A null value erases the placeholder instead of writing "null". Entries are
                // applied in the map's iteration order, so a value that itself contains {Other} is
                // replaced only if Other's entry comes later.
                text = text.replace("{" + value.getKey() + "}", value.getValue() == null ? "" : value.getValue());
            }
        }
        // With a null map the default text comes back unchanged.
        return text;
    }

    public static String getStringWithReplacements(Context context, StringType type, @Nullable Map<String, String> values) {
        // Another name for getFormattedString, with the same replacement rules.
        return getFormattedString(context, type, values);
    }
    //endregion
}
