/*
 * Maps each kind of encounter context to the text, resource ids, colours and time-of-day visuals
 * the screens use for it, and converts the context to and from the numeric strings Gson uses in
 * JSON. Each constant holds one delegate, and every public getter just forwards to it. The base
 * delegate returns neutral defaults: zero resource ids, empty strings and generic tab labels. The
 * inpatient delegate overrides most of these, and the emergency delegate extends it, changing only
 * the wording and the problem layout. Several visuals are chosen again on every call from the
 * device clock's current hour.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Indicates the type of MyChart Now encounter.
 */
public enum NowContextID {

    /**
     * Serialized by Gson as "0". It uses the base delegate, so most visual getters return 0 or an
     * empty string for this constant.
     */
    @SerializedName("0")
    None("NONE", new NowContextDelegate()),

    /**
     * Serialized as "1". Its delegate supplies the full set of inpatient images, colours, dates
     * and wording.
     */
    @SerializedName("1")
    Inpatient("INPATIENT", new InpatientContextDelegate()),

    /**
     * Serialized as "2". Its delegate extends the inpatient one, so anything it does not override,
     * such as the header colours, end date and welcome text, behaves exactly as it does for
     * Inpatient.
     */
    @SerializedName("2")
    Emergency("EMERGENCY", new EmergencyContextDelegate());

    /**
     * One delegate instance is created per constant and shared by every caller. The delegate
     * classes declare no fields, so this sharing carries no per-call state.
     */
    private final NowContextDelegate _delegate;
    /**
     * This identifier is separate from the serialized "0"/"1"/"2" value. Only uniqueIdentifier()
     * returns it; the string conversions below never use it.
     */
    private final String _uniqueIdentifier;

    NowContextID(String uniqueIdentifier, NowContextDelegate delegate) {
        _delegate = delegate;
        _uniqueIdentifier = uniqueIdentifier;
    }

    private NowContextDelegate getDelegate() {
        return _delegate;
    }

    public static String getStringFromValue(NowContextID type) {
        try {
            // Enum constants are public static fields named exactly as name() returns, so this
            // lookup finds the constant's own field, annotations included.
            Field enumField = NowContextID.class.getField(type.name());
            SerializedName annotation = enumField.getAnnotation(SerializedName.class);
            if (annotation != null) {
                return annotation.value();
            }
        } catch (NoSuchFieldException e) { }
        // This is reached only if the field lookup fails or the annotation is absent.
        return null;
    }

    /**
     * Reverses getStringFromValue. For example, "2" returns Emergency, while "3", null, "" and
     * whitespace-only input all return null. No exception is thrown for an unknown value.
     */
    public static NowContextID getValueFromString(String context) {
        if (StringUtils.isBlank(context)) {
            return null;
        }

        // A linear scan over the three constants, redoing the reflective lookup for each one.
        for (NowContextID nowContextType : NowContextID.values()) {
            if (context.equals(getStringFromValue(nowContextType))) {
                return nowContextType;
            }
        }

        return null;
    }

    /**
     * Returns a description for the home/close button for assistive technology
     * @param appContext The app context
     * @return The accessibility text
     */
    public String getEncounterCloseButtonDescription(Context appContext, PatientContext context) {
        // The wording depends on whether the user is a proxy, whether the patient has a nickname,
        // and which organization brand name is available. See encounterCloseButtonDescription
        // below.
        return getDelegate().encounterCloseButtonDescription(appContext, context);
    }

    /**
     * Returns a description for the problems button for assistive technology
     * @param appContext The app context
     * @param patientContext The current patient context
     * @return The accessibility text
     */
    public String getProblemButtonAccessibilityHint(Context appContext, PatientContext patientContext) {
        return getDelegate().problemButtonAccessibilityHint(appContext, patientContext);
    }

    /**
     * Returns the text to display for the primary problem
     * @param encounterReasonList The list of problems for the encounter
     * @param appContext The app context
     * @return The text to display
     */
    public String getPrimaryProblemText(ArrayList<EncounterReason> encounterReasonList, Context appContext, PatientContext patientContext) {
        // Inpatient and None use the first principal reason, or else the first reason in the list.
        // Emergency instead names up to three reasons, depending on how many there are.
        return getDelegate().primaryProblemText(encounterReasonList, appContext, patientContext);
    }

    /**
     * Returns the text to display for the problem(s) after the first
     * @param encounterReasonList The list of problems for the encounter
     * @param appContext The app context
     * @return The text to display
     */
    public String getSecondaryProblemText(ArrayList<EncounterReason> encounterReasonList, Context appContext, Resources resources) {
        // Returns a pluralized count of the reasons not covered by the primary text, or an empty
        // string when there are none to count.
        return getDelegate().secondaryProblemText(encounterReasonList, appContext, resources);
    }

    /**
     * True for every context except Emergency. For Emergency it is true only when there are more
     * than three reasons.
     */
    public boolean shouldShowProblemsLearnMoreButtonInHeader(int encounterReasonListSize) {
        return getDelegate().shouldShowProblemsLearnMore(encounterReasonListSize);
    }

    public String uniqueIdentifier() {
        return _uniqueIdentifier;
    }

    /**
     * Returns a string resource id, not text. Callers must resolve it through a Context.
     */
    public int getTabName(MyChartNowFeatureType feature) {
        return getDelegate().tabName(feature);
    }

    public int getTabIcon(MyChartNowFeatureType feature) {
        return getDelegate().tabIcon(feature);
    }

    public int getProblemButtonTitle() {
        return getDelegate().problemButtonTitle();
    }

    public int getGenericErrorMessage() {
        return getDelegate().genericErrorMessage();
    }

    public int getFooterImageLeft() {
        return getDelegate().footerImageLeft();
    }

    public int getFooterImageRight() {
        return getDelegate().footerImageRight();
    }

    /**
     * Returns a raw resource id. It is 0 for None, and for Inpatient and Emergency it depends on
     * the current hour.
     */
    public int getHeaderBackgroundAnimation() {
        return getDelegate().headerBackgroundAnimation();
    }

    /**
     * Returns a resolved colour value, not a resource id. It is 0 for None or when the context or
     * its resources are null.
     */
    public int getHeaderBackgroundColor(Context context) {
        return getDelegate().headerBackgroundColor(context);
    }

    /**
     * Returns the title for the list of other activities for this context.
     * @param context The app context
     * @return The title for the other activities list
     */
    public CharSequence getOtherActivityListTitle(Context context) {
        return getDelegate().otherActivityListTitle(context);
    }

    public int getHeaderIcon() {
        return getDelegate().headerIcon();
    }

    /**
     * Returns the light status bar flag for the running API level during the morning and afternoon, 0 in the evening.
     */
    public int getStatusBarIconColor() {
        // The hour is read once at the start, so both branches below decide on the same time of
        // day.
        final TimeOfDay timeOfDay = getTimeOfDay();
        // On API level R and above, the flag belongs to WindowInsetsController. Below that, the
        // View system-UI flag is used. The two constants are separate values, so the caller must
        // apply the result through the matching API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            switch (timeOfDay) {
                case Morning:
                case Afternoon:
                    return WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
                case Evening:
                default:
                    return 0;
            }
        else {
            // On older API levels, returning 0 in the evening means the light-status-bar flag is
            // not requested.
            switch (timeOfDay) {
                case Morning:
                case Afternoon:
                    return View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                case Evening:
                default:
                    return 0;
            }
        }
    }

    public int getIcon() {
        return getDelegate().icon();
    }

    /**
     * Returns the header for the activities list
     * @param applicationContext The app context
     * @param currentPatientContext The current patient context
     * @return The title to display
     */
    public CharSequence getActivityHeader(Context applicationContext, PatientContext currentPatientContext) {
        return getDelegate().activityHeader(applicationContext, currentPatientContext);
    }

    /**
     * Returns a short description of the encounter.
     * @param appContext The app context
     * @param patientContext The current patient context
     * @return The text to display as a short description
     */
    public CharSequence getShortDescription(Context appContext, PatientContext patientContext) {
        return getDelegate().shortDescription(appContext, patientContext);
    }

    /**
     * Returns a string to display as the label for the discharge date
     * @param appContext The app context
     * @param accessibility Whether this label is being used for accessibility or display text
     * @return The text to display
     */
    public CharSequence getEndDateLabel(Context appContext, boolean accessibility) {
        return getDelegate().endDateLabel(appContext, accessibility);
    }

    /**
     * Returns a string to display as the end date based upon the provided date
     * @param appContext The app context
     * @param endDate The date to parse and use to create the string
     * @return The text to display
     */
    public CharSequence getEndDateString(Context appContext, Date endDate) {
        return getDelegate().endDateString(appContext, endDate);
    }

    /**
     * Returns a string to display as the label for the admit date
     * @param appContext The app context
     * @param isAccessibility Whether this label is being used for accessibility or display text
     * @return The text to display
     */
    public CharSequence getStartDateLabel(Context appContext, boolean isAccessibility) {
        return getDelegate().startDateLabel(appContext, isAccessibility);
    }

    /**
     * Returns a string to display as the admit date
     * @param appContext The app context
     * @param startDate The date to parse and use to create the string
     * @return The text to display
     */
    public CharSequence getStartDateString(Context appContext, Date startDate) {
        return getDelegate().startDateString(appContext, startDate);
    }


    /**
     * Returns the title for the welcome view
     * @param appContext The app context
     * @param patientContext The current patient context
     * @param encounter The current encounter
     * @return The text to display
     */
    public CharSequence getWelcomeHeader(Context appContext, PatientContext patientContext, NowEncounter encounter) {
        return getDelegate().welcomeHeader(appContext, patientContext, encounter);
    }

    /**
     * Returns the greeting for the welcome view
     * @param appContext The app context
     * @param patientContext The current patient context
     * @param encounter The current encounter
     * @return The text to display
     */
    public CharSequence getWelcomeGreeting(Context appContext, PatientContext patientContext, NowEncounter encounter) {
        return getDelegate().welcomeGreeting(appContext, patientContext, encounter);
    }

    public int getStartDateIcon() {
        return getDelegate().startDateIcon();
    }

    public int getEndDateIcon() {
        return getDelegate().endDateIcon();
    }

    public int getItemFeedStartBackgroundImage() {
        return getDelegate().itemFeedStartBackgroundImage();
    }

    /**
     * This may return null: None always returns null, and Inpatient returns null when the context
     * or the drawable is unavailable.
     */
    public Drawable getItemFeedHeaderBackgroundImage(Context appContext) {
        return getDelegate().itemFeedHeaderBackgroundImage(appContext);
    }

    public int getItemFeedEndBackgroundImage() {
        return getDelegate().itemFeedEndBackgroundImage();
    }

    /**
     * Returns a resolved colour. Inpatient and Emergency resolve it from the current hour; None
     * returns 0.
     */
    public int getItemFeedHeaderTextColor(Context appContext) {
        return getDelegate().itemFeedHeaderTextColor(appContext);
    }

    public int getItemFeedLocationIcon() {
        return getDelegate().itemFeedLocationIcon();
    }

    public String getVisitEndedTitleText(Context appContext) {
        return getDelegate().visitEndedTitleText(appContext);
    }

    /**
     * Returns the description text to display when the visit has ended.
     *
     * @param appContext The app context
     * @return The visit ended description string
     */
    public String getVisitEndedDetailsText(Context appContext) {
        return getDelegate().visitEndedDetailsText(appContext);
    }

    /**
     * Returns the key for the onboarding video for this context.
     *
     * @return The video key
     */
    public String getOnboardingVideoKey() {
        // Returns a fixed key string. Emergency returns a different key from Inpatient and None.
        return getDelegate().onboardingVideoKey();
    }

    public int getWelcomeHeaderAnimation() {
        return getDelegate().welcomeHeaderAnimation();
    }

    /**
     * Returns the time of day for the current hour.
     * @return The current time of day
     */
    static TimeOfDay currentTimeOfDay() {
        // A package-visible entry point to the same hour check that getStatusBarIconColor uses.
        // Each call reads the clock again, so two getters called on either side of a boundary hour
        // can disagree.
        return getTimeOfDay();
    }

    /**
     * Uses the device's default time zone through Calendar.getInstance().
     */
    private static TimeOfDay getTimeOfDay() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Hours 5 through 9 are Morning. For example, 09:59 is Morning and 10:00 is Afternoon.
        if (hour >= 5 && hour < 10) {
            return TimeOfDay.Morning;
        } else if (hour >= 10 && hour < 18) {
            // Hours 10 through 17 are Afternoon. Everything else, 18 through 23 and 0 through 4,
            // falls to Evening, so 04:30 is Evening.
            return TimeOfDay.Afternoon;
        }
        return TimeOfDay.Evening;
    }

    /**
     * Each delegate switch that uses this enum has a default branch that matches Evening, so every
     * value is covered.
     */
    private enum TimeOfDay {
        Morning,
        Afternoon,
        Evening
    }

    /**
     * Supplies the defaults for every getter. Subclasses override only what differs, and the
     * protected home-description hooks let encounterCloseButtonDescription keep its branching
     * while subclasses change the wording.
     */
    private static class NowContextDelegate {

        /**
         * Unlike the other text methods, this one does not check applicationContext for null
         * before calling getString.
         */
        public String visitEndedDetailsText(Context applicationContext) {
            return applicationContext.getString(R.string.wp_now_visit_ended_text);
        }

        /**
         * Zero stands for "no resource" throughout this class. Callers must treat 0 as absent
         * rather than pass it to a resource lookup.
         */
        public int headerBackgroundAnimation() {
            return 0;
        }

        public String visitEndedTitleText(Context applicationContext) {
            return applicationContext.getString(R.string.wp_now_visit_ended_title);
        }

        public int icon() {
            return 0;
        }

        public int startDateIcon() {
            return 0;
        }

        public int welcomeHeaderAnimation() {
            return 0;
        }

        public int endDateIcon() {
            return 0;
        }

        public int itemFeedStartBackgroundImage() {
            return 0;
        }

        /**
         * Returns null rather than a drawable, so callers must handle a missing header background.
         */
        public Drawable itemFeedHeaderBackgroundImage(Context context) {
            return null;
        }

        public int itemFeedEndBackgroundImage() {
            return 0;
        }

        public int itemFeedHeaderTextColor(Context context) {
            return 0;
        }

        public int itemFeedLocationIcon() {
            return 0;
        }

        public int headerIcon() {
            return 0;
        }

        public int headerBackgroundColor(Context context) {
            return 0;
        }

        public int genericErrorMessage() {
            return 0;
        }

        public int footerImageLeft() {
            return 0;
        }

        public int footerImageRight() {
            return 0;
        }

        /**
         * The default branch returns 0, meaning no icon, for any feature not listed.
         */
        public int tabIcon(MyChartNowFeatureType feature) {
            switch (feature) {
                case Education:
                    return R.drawable.wp_now_tab_icon_education;
                case Medications:
                    return R.drawable.wp_now_tab_icon_medications;
                case CareTeam:
                    return R.drawable.wp_now_tab_icon_careteam;
                case Problems:
                    return R.drawable.wp_now_tab_icon_problems;
                case Results:
                    return R.drawable.wp_now_tab_icon_testresults;
                default:
                    return 0;
            }
        }

        /**
         * Any feature not listed gets the default label rather than 0, so this method always
         * returns a string resource id.
         */
        public int tabName(MyChartNowFeatureType feature) {
            switch (feature) {
                case CareTeam:
                    return R.string.wp_now_tab_label_care_team_no_context;
                case Medications:
                    return R.string.wp_now_tab_label_medications_no_context;
                case Results:
                    return R.string.wp_now_tab_label_test_results_no_context;
                case Problems:
                    return R.string.wp_now_tab_label_problems_list_no_context;
                default:
                    return R.string.wp_now_tab_label_default_no_context;
            }
        }

        /**
         * These text defaults are empty strings rather than null, so callers can use the results
         * without a null check.
         */
        public CharSequence otherActivityListTitle(Context applicationContext) {
            return "";
        }

        public CharSequence activityHeader(Context applicationContext, PatientContext patientContext) {
            return "";
        }

        public CharSequence shortDescription(Context applicationContext, PatientContext context) {
            return "";
        }

        public CharSequence endDateLabel(Context applicationContext, boolean isAccessibility) {
            return "";
        }

        public CharSequence endDateString(Context applicationContext, Date endDate) {
            return "";
        }

        public CharSequence startDateLabel(Context applicationContext, boolean isAccessibility) {
            return "";
        }

        public CharSequence startDateString(Context applicationContext, Date startDate) {
            return "";
        }

        public CharSequence welcomeHeader(Context applicationContext, PatientContext patientContext, NowEncounter encounter) {
            return "";
        }

        public CharSequence welcomeGreeting(Context applicationContext, PatientContext patientContext, NowEncounter encounter) {
            return "";
        }

        /**
         * Preconditions: patientContext must be non-null, because it is read before appContext is
         * checked. The list must be non-null and, when it has no principal reason, non-empty,
         * because the fallback reads index 0.
         */
        public String primaryProblemText(ArrayList<EncounterReason> encounterReasonList, Context appContext, PatientContext patientContext) {
            IPEPerson patient = patientContext.getPatient();
            String nickName = patient != null ? patient.getNickname() : null;
            // The proxy wording is used only when the user is a proxy and a non-blank nickname
            // exists. A proxy without a nickname gets the ordinary wording.
            boolean useProxyName = patientContext.isPatientProxy() && !StringUtils.isBlank(nickName);
            if (appContext == null) {
                return "";
            }

            // prefer the principal problem, otherwise fall back to the first one
            String principalName = null;
            // The first reason marked principal wins, and later principal reasons are ignored. For
            // example, in the list [A, B(principal), C(principal)] the name used is B.
            for (EncounterReason reason : encounterReasonList) {
                if (reason.isPrincipal()) {
                    principalName = reason.getName();
                    break;
                }
            }

            if (principalName != null) {
                if (useProxyName) {
                    return StringUtils.getStringBidi(appContext, R.string.wp_now_problem_label_one_problem_name_proxy, nickName, principalName);
                }
                return StringUtils.getStringBidi(appContext, R.string.wp_now_problem_label_one_problem_name, principalName);
            }
            // With no principal reason, the first entry is used instead. The non-proxy branch then
            // switches to the non-principal label, while the proxy branch keeps the same proxy
            // label either way.
            if (useProxyName) {
                return StringUtils.getStringBidi(appContext, R.string.wp_now_problem_label_one_problem_name_proxy, nickName, encounterReasonList.get(0).getName());
            }
            return StringUtils.getStringBidi(appContext, R.string.wp_now_problem_label_one_problem_nonprincipal_name, encounterReasonList.get(0).getName());
        }

        /**
         * Requires a non-null list and a non-null resources argument whenever appContext is
         * non-null.
         */
        public String secondaryProblemText(ArrayList<EncounterReason> encounterReasonList, Context appContext, Resources resources) {
            if (appContext == null) {
                return "";
            }
            if (encounterReasonList.size() > 1) {
                // The first reason is covered by the primary text, so the count is size minus one.
                // For example, three reasons give quantity 2 with the argument "2", and a single
                // reason falls through to an empty string.
                return resources.getQuantityString(R.plurals.wp_now_problem_label_multiple_problems, encounterReasonList.size() - 1, Integer.toString(encounterReasonList.size() - 1));
            }
            return "";
        }

        /**
         * The base context always offers the learn-more button, whatever the size.
         */
        public boolean shouldShowProblemsLearnMore(int encounterReasonListSize) {
            return true;
        }

        /**
         * Hook for the non-proxy case. Emergency overrides it to use its own resource.
         */
        protected String homeDescription(Context appContext, String orgName) {
            return appContext.getString(R.string.wp_now_home_desc, orgName);
        }

        /**
         * The format arguments are passed as organization name first and patient name second,
         * whatever order the parameters arrive in.
         */
        protected String proxyHomeDescription(Context appContext, String patientName, String orgName) {
            return appContext.getString(R.string.wp_now_home_desc_proxy, orgName, patientName);
        }

        protected String proxyNoNameHomeDescription(Context appContext, String orgName) {
            return appContext.getString(R.string.wp_now_home_desc_proxy_no_name, orgName);
        }

        /**
         * When patientContext is non-null, it chooses among three hooks: proxy with nickname,
         * proxy without nickname, and non-proxy. A missing organization gives an empty brand name.
         */
        public String encounterCloseButtonDescription(Context appContext, PatientContext patientContext) {
            if (patientContext != null) {
                IPEOrganization organization = patientContext.getOrganization();
                String orgName = organization != null ? organization.getMyChartBrandName() : "";
                if (patientContext.isPatientProxy()) {
                    String nickName = "";
                    if (patientContext.getPatient() != null) {
                        nickName = patientContext.getPatient().getNickname();
                    }
                    // A null or blank nickname both select the no-name proxy wording.
                    if (StringUtils.isBlank(nickName)) {
                        return proxyNoNameHomeDescription(appContext, orgName);
                    }
                    return proxyHomeDescription(appContext, nickName, orgName);
                }
                return homeDescription(appContext, orgName);
            }
            // With no patient context, the same home string is fetched with an empty brand name.
            // This path bypasses homeDescription, so the Emergency override does not apply here.
            return appContext.getString(R.string.wp_now_home_desc, "");
        }

        /**
         * patientContext must be non-null. The proxy hint is used only when the user is a proxy
         * and has a non-blank nickname.
         */
        public String problemButtonAccessibilityHint(Context appContext, PatientContext patientContext) {
            IPEPerson patient = patientContext.getPatient();
            String nickName = patient != null ? patient.getNickname() : null;
            if (patientContext.isPatientProxy() && !StringUtils.isBlank(nickName)) {
                return appContext.getString(R.string.wp_now_problem_button_acc_hint_proxy, nickName);
            }
            return appContext.getString(R.string.wp_now_problem_button_acc_hint);
        }

        /**
         * Emergency overrides this title; Inpatient inherits it.
         */
        public int problemButtonTitle() {
            return R.string.wp_now_problem_button_label;
        }

        /**
         * Protected here but widened to public in Emergency. The enum can call either, since both
         * are nested in it.
         */
        protected String onboardingVideoKey() {
            return "OnboardingVideoBedsideMobile";
        }
    }

    /**
     * Adds inpatient visuals. Header animation, feed backgrounds, feed text colour and header
     * colour are each chosen from the hour at the moment of the call.
     */
    private static class InpatientContextDelegate extends NowContextDelegate {

        @Override
        public int headerBackgroundAnimation() {
            // For example, at 14:00 this returns the afternoon animation. The default branch also
            // covers Evening, so every hour maps to an animation.
            switch (currentTimeOfDay()) {
                case Morning:
                    return R.raw.inpatient_header_animation_morning;
                case Afternoon:
                    return R.raw.inpatient_header_animation_afternoon;
                case Evening:
                default:
                    return R.raw.inpatient_header_animation_evening;
            }
        }

        @Override
        public int startDateIcon() { return R.drawable.wp_now_icon_inpatient_start; }

        @Override
        public int endDateIcon() { return R.drawable.wp_now_icon_inpatient_end; }

        @Override
        public int itemFeedLocationIcon() { return R.drawable.wp_now_icon_inpatient_location; }

        @Override
        public int welcomeHeaderAnimation() {
            return R.raw.inpatient_welcome_header_reveal_animation;
        }

        /**
         * The start, middle and end feed backgrounds each read the clock separately. Callers that
         * build them together depend on not crossing a boundary hour between calls.
         */
        @Override
        public int itemFeedStartBackgroundImage() {
            switch (currentTimeOfDay()) {
                case Morning:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_start_morning;
                case Afternoon:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_start_afternoon;
                case Evening:
                default:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_start_evening;
            }
        }

        @Override
        public Drawable itemFeedHeaderBackgroundImage(Context context) {
            if (context == null) {
                return null;
            }

            // Returns null both for a null context and when the drawable cannot be loaded, so
            // callers see one "no background" result.
            Drawable background = context.getDrawable(R.drawable.wp_now_context_inpatient_item_feed_header_background);
            if (background == null) {
                return null;
            }

            int colorResource;
            switch (currentTimeOfDay()) {
                case Morning:
                    colorResource = R.color.wp_inpatient_header_background_morning_dark;
                    break;
                case Afternoon:
                    colorResource = R.color.wp_inpatient_header_background_afternoon_dark;
                    break;
                case Evening:
                default:
                    colorResource = R.color.wp_inpatient_header_background_evening_dark;
                    break;
            }

            // SRC_IN keeps the drawable's shape but replaces its colours with the dark colour for
            // the current hour. The colour is resolved through the deprecated theme-less getColor.
            background.setColorFilter(context.getResources().getColor(colorResource), PorterDuff.Mode.SRC_IN);
            return background;
        }

        @Override
        public int itemFeedEndBackgroundImage() {
            switch (currentTimeOfDay()) {
                case Morning:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_end_morning;
                case Afternoon:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_end_afternoon;
                case Evening:
                default:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_end_evening;
            }
        }

        @Override
        public int itemFeedHeaderTextColor(Context context) {
            // Returns 0 rather than throwing when no resources are available.
            if (context == null || context.getResources() == null) {
                return 0;
            }
            
            switch (currentTimeOfDay()) {
                case Morning:
                    return context.getResources().getColor(R.color.wp_inpatient_header_text_morning);
                case Afternoon:
                    return context.getResources().getColor(R.color.wp_inpatient_header_text_afternoon);
                case Evening:
                default:
                    return context.getResources().getColor(R.color.wp_inpatient_header_text_evening);
            }
        }

        @Override
        public int headerIcon() {
            return R.drawable.wp_now_icon;
        }

        @Override
        public int headerBackgroundColor(Context context) {
            // Uses the light variants of the hour's colours. The item feed background above uses
            // the dark variants.
            if (context == null || context.getResources() == null) {
                return 0;
            }
            switch (currentTimeOfDay()) {
                case Morning:
                    return context.getResources().getColor(R.color.wp_inpatient_header_background_morning_light);
                case Afternoon:
                    return context.getResources().getColor(R.color.wp_inpatient_header_background_afternoon_light);
                case Evening:
                default:
                    return context.getResources().getColor(R.color.wp_inpatient_header_background_evening_light);
            }
        }

        @Override
        public int icon() {
            return R.drawable.wp_now_context_inpatient;
        }

        /**
         * Every feature gets the same inpatient icon; the argument is ignored.
         */
        @Override
        public int tabIcon(MyChartNowFeatureType feature) {
            return R.drawable.wp_now_context_inpatient;
        }

        /**
         * Like the base, any feature not listed falls back to a default label, so a valid id is
         * always returned.
         */
        @Override
        public int tabName(MyChartNowFeatureType feature) {
            switch (feature) {
                case CareTeam:
                    return R.string.wp_now_tab_label_care_team_inpatient;
                case Medications:
                    return R.string.wp_now_tab_label_medications_inpatient;
                case Results:
                    return R.string.wp_now_tab_label_test_results_inpatient;
                case Problems:
                    return R.string.wp_now_tab_label_problems_list_inpatient;
                default:
                    return R.string.wp_now_tab_label_default_inpatient;
            }
        }

        @Override
        public int genericErrorMessage() {
            return R.string.wp_now_context_inpatient_generic_error;
        }

        @Override
        public int footerImageLeft() {
            return R.drawable.wp_now_context_inpatient_footer_left;
        }

        @Override
        public int footerImageRight() {
            return R.drawable.wp_now_context_inpatient_footer_right;
        }

        @Override
        public CharSequence otherActivityListTitle(Context context) {
            if (context == null) {
                return "";
            }
            return context.getString(R.string.wp_now_inpatient_other_activities_header);
        }

        @Override
        public CharSequence activityHeader(Context context, PatientContext patientContext) {
            if (context == null) {
                return "";
            }
            if (patientContext != null && patientContext.isPatientProxy()) {
                String nickName = "";
                if (patientContext.getPatient() != null) {
                    nickName = patientContext.getPatient().getNickname();
                }
                if (!StringUtils.isBlank(nickName)) {
                    return context.getString(R.string.wp_now_inpatient_activities_header_proxy, nickName);
                }
                return context.getString(R.string.wp_now_inpatient_activities_header_proxy_no_name);
            }
            return context.getString(R.string.wp_now_inpatient_activities_header);
        }

        @Override
        public CharSequence shortDescription(Context context, PatientContext patientContext) {
            if (context == null) {
                return "";
            }
            if (patientContext != null && patientContext.isPatientProxy()) {
                String nickName = "";
                if (patientContext.getPatient() != null) {
                    nickName = patientContext.getPatient().getNickname();
                }
                if (!StringUtils.isBlank(nickName)) {
                    return StringUtils.getStringBidi(context, R.string.wp_now_encounter_short_description_inpatient_proxy, nickName);
                }
                return context.getString(R.string.wp_now_encounter_short_description_inpatient_proxy_no_name);
            }
            return context.getString(R.string.wp_now_encounter_short_description_inpatient);
        }

        /**
         * The context must be non-null here; unlike the text getters above, there is no null
         * guard.
         */
        @Override
        public CharSequence endDateLabel(Context context, boolean isAccessibility) {
            if (isAccessibility) {
                return context.getString(R.string.wp_now_est_discharge_acc_label);
            }
            return context.getString(R.string.wp_now_est_discharge);
        }

        @Override
        public CharSequence endDateString(Context context, Date endDate) {
            if (endDate == null) {
                return "";
            }
            // Builds midnight at the start of the current day in the default time zone, for
            // comparing against the end date.
            Calendar startOfToday = Calendar.getInstance();
            startOfToday.set(Calendar.HOUR_OF_DAY, 0);
            startOfToday.set(Calendar.MINUTE, 0);
            startOfToday.set(Calendar.SECOND, 0);
            startOfToday.set(Calendar.MILLISECOND, 0);

            // end dates before today are not shown
            if (startOfToday.getTime().after(endDate)) {
                // The comparison is strict, so an end date of exactly midnight today is still
                // shown. For example, yesterday at 23:00 returns empty, while today at 00:00 is
                // formatted.
                return "";
            }

            return DateUtil.formatDate(endDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }

        @Override
        public CharSequence startDateLabel(Context context, boolean isAccessibility) {
            // The accessibility flag is ignored; both uses get the same label.
            return context.getString(R.string.wp_now_admitted);
        }

        @Override
        public CharSequence startDateString(Context context, Date startDate) {
            if (startDate == null) {
                return "";
            }
            // Unlike endDateString, past start dates are still formatted. A null date gives an
            // empty string.
            return DateUtil.formatDate(startDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }

        @Override
        public CharSequence welcomeHeader(Context applicationContext, PatientContext patientContext, NowEncounter encounter) {
            // patientContext must be non-null, because isPatientProxy is called on it without a
            // check.
            if (applicationContext == null) {
                return "";
            }
            String locationName = null;
            if (encounter != null) {
                locationName = encounter.getLocationName();
            }
            // A proxy gets the bare location name, which is null when there is no encounter or no
            // location. The non-proxy path instead has a fallback string.
            if (patientContext.isPatientProxy()) {
                return locationName;
            }
            // A blank or missing location chooses the header without a location, so the non-proxy
            // result is never empty.
            if (StringUtils.isBlank(locationName)) {
                return applicationContext.getString(R.string.wp_now_welcome_header_no_location);
            } else {
                return applicationContext.getString(R.string.wp_now_welcome_header, locationName);
            }
        }

        @Override
        public CharSequence welcomeGreeting(Context applicationContext, PatientContext patientContext, NowEncounter encounter) {
            String nickName = "";
            // Defaults to true, so a null patientContext always gets the greeting that names no
            // one.
            boolean isProxy = true;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    nickName = patientContext.getPatient().getNickname();
                }
                isProxy = patientContext.isPatientProxy();
            }
            // The nickname greeting is used only for a non-proxy user with a non-blank nickname. A
            // proxy always gets the generic greeting, even with a nickname.
            if (!StringUtils.isBlank(nickName) && !isProxy) {
                return applicationContext.getString(R.string.wp_now_welcome_greeting, nickName);
            } else {
                return applicationContext.getString(R.string.wp_now_welcome_greeting_no_patient);
            }
        }
    }

    /**
     * Inherits every inpatient visual and date rule. It changes the wording, the onboarding key
     * and the problem layout, and hides a start date that falls on today.
     */
    private static class EmergencyContextDelegate extends InpatientContextDelegate {

        @Override
        public String visitEndedDetailsText(Context applicationContext) {
            return applicationContext.getString(R.string.wp_now_visit_ended_text_emergency);
        }

        @Override
        public String visitEndedTitleText(Context applicationContext) {
            return applicationContext.getString(R.string.wp_now_visit_ended_title_emergency);
        }

        /**
         * Widens the protected base method to public; the return value is a fixed key.
         */
        @Override
        public String onboardingVideoKey() {
            return "OnboardingVideoEDBedsideMobile";
        }

        @Override
        public int problemButtonTitle() {
            return R.string.wp_now_ed_problem_button_label;
        }

        @Override
        public CharSequence activityHeader(Context context, PatientContext patientContext) {
            if (context == null) {
                return "";
            }
            if (patientContext != null && patientContext.isPatientProxy()) {
                String nickName = "";
                if (patientContext.getPatient() != null) {
                    nickName = patientContext.getPatient().getNickname();
                }
                if (!StringUtils.isBlank(nickName)) {
                    return context.getString(R.string.wp_now_emergency_activities_header_proxy, nickName);
                }
                return context.getString(R.string.wp_now_emergency_activities_header_proxy_no_name);
            }
            return context.getString(R.string.wp_now_emergency_activities_header);
        }

        @Override
        protected String homeDescription(Context appContext, String orgName) {
            return appContext.getString(R.string.wp_now_home_desc_emergency, orgName);
        }

        @Override
        protected String proxyHomeDescription(Context appContext, String patientName, String orgName) {
            return appContext.getString(R.string.wp_now_home_desc_proxy_emergency, orgName, patientName);
        }

        @Override
        public String problemButtonAccessibilityHint(Context appContext, PatientContext patientContext) {
            // The hint is the same for proxy and non-proxy users; patientContext is not read.
            return appContext.getString(R.string.wp_now_ed_problem_button_acc_hint);
        }

        @Override
        public boolean shouldShowProblemsLearnMore(int encounterReasonListSize) {
            // Matches the layout below. With up to three reasons all of them are named in the
            // primary text, so learn-more and the count appear only from four reasons on.
            return encounterReasonListSize > 3;
        }

        /**
         * patientContext must be non-null, because it is read before appContext is checked. An
         * empty list returns an empty string instead of reading index 0.
         */
        @Override
        public String primaryProblemText(ArrayList<EncounterReason> encounterReasonList, Context appContext, PatientContext patientContext) {
            IPEPerson patient = patientContext.getPatient();
            String nickName = patient != null ? patient.getNickname() : null;
            boolean useProxyName = patientContext.isPatientProxy() && !StringUtils.isBlank(nickName);
            if (appContext == null) {
                return "";
            }

            // Two and three reasons are named in full. One reason and four or more reasons both
            // fall to the default branch, which names only the first reason.
            switch(encounterReasonList.size()) {
                case 0:
                    return "";
                case 2:
                    if (useProxyName) {
                        return StringUtils.getStringBidi(appContext, R.string.wp_now_ed_two_problem_label_proxy, nickName, encounterReasonList.get(0).getName(), encounterReasonList.get(1).getName());
                    }
                    return StringUtils.getStringBidi(appContext, R.string.wp_now_ed_two_problem_label, encounterReasonList.get(0).getName(), encounterReasonList.get(1).getName());
                case 3:
                    if (useProxyName) {
                        return StringUtils.getStringBidi(appContext, R.string.wp_now_ed_three_problem_label_proxy, nickName, encounterReasonList.get(0).getName(), encounterReasonList.get(1).getName(), encounterReasonList.get(2).getName());
                    }
                    return StringUtils.getStringBidi(appContext, R.string.wp_now_ed_three_problem_label, encounterReasonList.get(0).getName(), encounterReasonList.get(1).getName(), encounterReasonList.get(2).getName());
                // For example, five reasons give the one-problem label with the first name, and
                // secondaryProblemText adds a count of 4.
                default:
                    if (useProxyName) {
                        return StringUtils.getStringBidi(appContext, R.string.wp_now_ed_one_problem_label_proxy, nickName, encounterReasonList.get(0).getName());
                    }
                    return StringUtils.getStringBidi(appContext, R.string.wp_now_ed_one_problem_label, encounterReasonList.get(0).getName());
            }
        }

        @Override
        public String secondaryProblemText(ArrayList<EncounterReason> encounterReasonList, Context appContext, Resources resources) {
            if (appContext == null) {
                return "";
            }

            // Counts only when there are more than three reasons, matching the default branch
            // above. Four reasons give quantity 3 with the argument "3"; three or fewer give an
            // empty string.
            if (encounterReasonList.size() > 3) {
                return resources.getQuantityString(R.plurals.wp_now_ed_many_problem_label, encounterReasonList.size() - 1, Integer.toString(encounterReasonList.size() - 1));
            }

            return "";
        }

        @Override
        public int tabName(MyChartNowFeatureType feature) {
            switch (feature) {
                case CareTeam:
                    return R.string.wp_now_tab_label_care_team_generic;
                case Medications:
                    return R.string.wp_now_tab_label_medications_generic;
                case Results:
                    return R.string.wp_now_tab_label_test_results_generic;
                case Problems:
                    // The problems tab reuses the inpatient label, while the other tabs use the
                    // generic labels.
                    return R.string.wp_now_tab_label_problems_list_inpatient;
                default:
                    return R.string.wp_now_tab_label_default_generic;
            }
        }

        @Override
        public CharSequence startDateString(Context appContext, Date startDate) {
            // A Locale.US day stamp compares the calendar day in the default time zone. For
            // example, a start date earlier today and the current time produce the same
            // eight-digit string.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // a start date of today is not shown
            if (startDate != null && formatter.format(startDate).equals(formatter.format(new Date()))) {
                // A start date of today is hidden, so the admitted date appears only once the
                // visit started on an earlier day.
                return "";
            }
            // Other dates, and null, go to the inpatient rule: null gives an empty string, and any
            // other date is formatted.
            return super.startDateString(appContext, startDate);
        }

        /**
         * Completes the set of three home-description hooks overridden here. The
         * null-patient-context path in the base method still uses the shared home string.
         */
        @Override
        protected String proxyNoNameHomeDescription(Context appContext, String orgName) {
            return appContext.getString(R.string.wp_now_home_desc_proxy_no_name_emergency, orgName);
        }

        @Override
        public int genericErrorMessage() {
            return R.string.wp_now_context_emergency_generic_error;
        }

        /**
         * Returns an empty string for a null context, as the inpatient version does, but with the
         * emergency header text.
         */
        @Override
        public CharSequence otherActivityListTitle(Context applicationContext) {
            if (applicationContext == null) {
                return "";
            }
            return applicationContext.getString(R.string.wp_now_emergency_other_activities_header);
        }

        /**
         * Follows the same proxy rules as the inpatient version: a nickname only for a proxy with
         * a non-blank nickname, a no-name proxy text otherwise, and the plain text for non-proxy
         * users.
         */
        @Override
        public CharSequence shortDescription(Context applicationContext, PatientContext context) {
            if (applicationContext == null) {
                return "";
            }
            if (context != null && context.isPatientProxy()) {
                String nickName = "";
                if (context.getPatient() != null) {
                    nickName = context.getPatient().getNickname();
                }
                if (!StringUtils.isBlank(nickName)) {
                    return StringUtils.getStringBidi(applicationContext, R.string.wp_now_encounter_short_description_emergency_proxy, nickName);
                }
                return applicationContext.getString(R.string.wp_now_encounter_short_description_emergency_proxy_no_name);
            }
            return applicationContext.getString(R.string.wp_now_encounter_short_description_emergency);
        }
    }
}
