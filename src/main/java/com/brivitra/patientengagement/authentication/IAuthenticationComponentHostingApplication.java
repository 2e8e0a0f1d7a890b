/*
 * Declares what the sign-in component asks of its host application, looked up at run time through
 * the default component provider rather than referenced directly. The account-workflow methods
 * come in pairs: a canLaunch check for a phonebook entry, and a launch call that also takes the
 * theme. Themes also have a legacy cache-string form, which convertLegacyCacheStringToTheme and
 * getLegacyCacheStringForTheme translate in each direction, and loadLegacyThemeForServer reports
 * through the nested IThemeListener. The remaining calls pass login progress to the host: the
 * initial authenticate response, the patient list as it loads or changes, and the feature load
 * status of each patient.
 */
package com.brivitra.patientengagement.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.List;
import java.util.function.Consumer;

/**
 * What the sign-in component needs from the application that hosts it: the phonebook, branding
 * and custom strings, the login completion steps and the account workflows it launches.
 * The host registers its implementation under {@link ComponentAPIKey#MyChartRef}.
 */
public interface IAuthenticationComponentHostingApplication extends IComponentAPI {

    /** @return the host's implementation, or null when none is registered. */
    @Nullable
    static IAuthenticationComponentHostingApplication getInstance() {
        // Returns what the default provider holds for this key, typed as this interface, so
        // callers such as the add-organization button must handle a null result.
        return ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IAuthenticationComponentHostingApplication.class);
    }

    /** Receives the result of a branding theme load. */
    interface IThemeListener {
        void onThemeLoaded(IPETheme theme);

        void onThemeFailed();
    }

    /**
     * Each canLaunch check takes the same Context and phonebook entry as its launch counterpart
     * below, which also needs the theme.
     */
    boolean canLaunchForgotPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry);

    boolean canLaunchForgotUsernameWorkflow(Context context, IPEPhonebookEntry phonebookEntry);

    boolean canLaunchResetPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry);

    void launchForgotPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme);

    void launchForgotUsernameWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme);

    void launchResetPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme);

    void launchPlayStoreForAppUpdate(Activity activity);

    /**
     * This method and the next are inverses between a theme and its legacy cache string.
     */
    IPETheme convertLegacyCacheStringToTheme(String cacheString);

    String getLegacyCacheStringForTheme(IPETheme theme);

    /**
     * The result arrives later through listener, either as a theme in onThemeLoaded or as a call
     * to onThemeFailed.
     */
    void loadLegacyThemeForServer(IPEPhonebookEntry entry, boolean downloadImages, String locale, IThemeListener listener);

    @Nullable
    IPEPhonebookEntry getCustomServerPhonebookEntry(Context context);

    void loadPhonebookEntries(Context context, OnWebServiceCompleteListener listener);

    Intent getOrgSelectionIntent(Context context);

    boolean shouldHideOrgSelection(Context context);

    boolean isEULAAccepted(Context context);

    boolean isSecondaryLoginFeatureAvailable();

    boolean isPasscodeLoginFeatureAvailable();

    boolean isBiometricLoginFeatureAvailable();

    /**
     * The host reports the outcome of loading its custom strings by passing a Boolean to onLoaded.
     */
    void loadCustomStrings(Consumer<Boolean> onLoaded);

    void performLoadingBrandingTasks(Context context);

    void performAsyncLoginTasks(Context context);

    Intent getPasswordChangeExpireActivity(Context context);

    void onInitialLoginCompleted(Context context, AuthenticateResponse response, IPEPhonebookEntry entry,
                                 IAuthenticationComponentAPI.LoginRequest.AuthType authType);

    /**
     * patients is a raw List, so its element type is not checked at compile time;
     * onPatientsUpdated below also takes a Context.
     */
    void onPatientsLoaded(List patients);

    void onPatientsUpdated(List patients, Context context);

    void setAllFeaturesAsDone();

    IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatusForPatient(String patientId);

    boolean handleLoginCompleted(Context context);
}
