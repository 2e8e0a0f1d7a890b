package com.brivitra.patientengagement.core.component;

import android.app.Application;
import android.content.Context;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Application-wide services that components query: session, theme, locale, networking and app
 * state.
 */
public interface IApplicationComponentAPI extends IComponentAPI {

    ApplicationType getApplicationType();

    boolean isTestEnvironment();

    Application getApplication();

    UserContext getUserContext();

    IPETheme getCurrentTheme();

    PatientContext getPatientContext();

    /**
     * @return the most specific context of the running session (see ContextProvider.getCurrentContext)
     */
    @androidx.annotation.Nullable
    default com.brivitra.patientengagement.core.session.OrganizationContext getCurrentContext() {
        return com.brivitra.patientengagement.core.session.ContextProvider.getCurrentContext();
    }

    /**
     * @return whether the signed-in user may print
     */
    boolean canPrint();

    /**
     * @return whether web pages may be printed: when the user may print
     */
    default boolean isPrintingEnabled() {
        return canPrint();
    }

    String getServerBaseUrl();

    String getApplicationId();

    void notifyAppBackgrounded();

    boolean isInForeground();

    void openLoginScreen(Context context, String errorMessage, boolean shouldNavBack, boolean preserveDeepLink);

    Context getAppContext();

    boolean hasActivePatient();

    boolean isLoggedIn();

    void refreshSession(Context context);

    void setPreferredLanguage(String preferredLanguage);

    /**
     * The site-wide theme overrides that setPreferredLanguage stores.
     */
    String getSiteWideThemeOverrides();

    /**
     * Whether the site-wide theme overrides are turned on (the preferences' switch).
     */
    boolean isSiteWideThemeOverridesEnabled();

    void clearPreferences(Context context);

    String getLocalizedName(Context context);

    boolean isNetworkAvailable();

    boolean isMultiOrgEnabled();

    /**
     * Whether this app is submitted to the stores under the platform's own listing.
     */
    boolean isEpicSubmittedApp();

    void clearSessionData();

    /**
     * Launch deep links are refused unless the application overrides this method.
     */
    default boolean isLaunchDeepLinkAllowed(Context context) {
        return false;
    }

    void resetAppState();

    void onPersonSwitched(Context context, IPEPerson person);

    String getPushToken(Context context);

    default void onEntrySelected(Context context, IPEPhonebookEntry entry) {
        // Nothing (by default)
    }

    /**
     * Fingerprint support (login / feature enabled)
     */
    default boolean isFingerprintEnabled() {
        // Fingerprint support stays off unless the application overrides this method.
        return false;
    }

    /**
     * @return Whether the "Setup Passcode" screen will prompt the user for their password (true) or immediately prompt them to record their passcode (false)
     */
    default boolean isPasscodeRequired(){
        return false;
    }

    /**
     * @return The current language the app is running in
     */
    default PELocale getCurrentLocale(){
        // Returns null by default, unlike the other locale getters, so callers must handle a
        // missing locale.
        return null;
    }

    /**
     * @return The language this app is running in at launch
     */
    default PELocale getSupportedLocale() {
        // The locale defaults all return PELocale.getDefault() until the application supplies its
        // own.
        return PELocale.getDefault();
    }

    /**
     * @return The language that this app is attempted to run in at launch, if available
     */
    default PELocale getPreferredLocale() {
        return PELocale.getDefault();
    }

    /**
     * @return The default language for this app if no other language is preferred
     */
    default PELocale getDefaultLocale(){
        return PELocale.getDefault();
    }

    /**
     * @return The locale (language code) to fallback on if a specific translation is not found
     */
    default PELocale getFallbackLocale(){
        return PELocale.getDefault();
    }

    /**
     * @return The default locale that the device is set to
     */
    default PELocale getSystemLocale(){
        return PELocale.getDefault();
    }

    /**
     * @return The locale for the user
     */
    default PELocale getDisplayLocale(){
        return PELocale.getDefault();
    }

    /**
     * @return The name of the application
     */
    String getApplicationName();

    /**
     * Wraps a provided base context in a new context configured with an application-specific settings.
     */
    default Context wrapContext(Context baseContext){
        // Returns the base context unchanged by default, so wrapping has no effect.
        return baseContext;
    }

    /**
     * Gets the user agent to use for network requests
     */
    default String getUserAgent() { return ""; }

    /**
     * @return The title of the system
     */
    default String getTitleText(Context context, boolean includeBuildAndVersion){ return ""; }

    /**
     * @return The subtitle of the system
     */
    default String getSubtitleText(){
        return "";
    }

    /**
     * @return The build suffix for the application
     */
    default String getAppBuildSuffix() { return ""; };

    /**
     * @return Whether or not to run the app in debug mode
     */
    default boolean isDebugBuild() { return false; };

    /**
     * @return The String label to identify this specific device
     */
    default String getDeviceLabel(Context context) {
        // Returns null by default; callers must allow for a device with no label.
        return null;
    }

    /**
     * Called when the main activity is launched.
     */
    default void onAppLaunched(Context context){}

    /**
     * @return Whether or not onboarding should be shown
     */
    default boolean shouldShowOnboarding(){
        // Onboarding is shown by default; an application must override this to skip it.
        return true;
    }

    /**
     * Check if Guest mode is enabled
     * @return Guest mode enabled or not
     */
    default boolean isGuestModeEnabled(){
        // Guest mode is off unless the application overrides this method.
        return false;
    }

}
