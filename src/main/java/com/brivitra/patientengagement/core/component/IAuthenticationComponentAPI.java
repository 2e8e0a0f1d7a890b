package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.Getter;

/**
 * Authentication services: two-factor setup, restricted access tokens, favorite organizations and
 * login requests.
 */
public interface IAuthenticationComponentAPI extends IComponentAPI {


    void setFavoritedOrgs(@NonNull List<IPEPhonebookEntry> orgs);

    /**
     * Returns a raw List; its element type is not fixed by this signature.
     */
    List getFavoritedOrgs();
    /**
     * @return The fragment for Two factor onboarding settings
     */
    Fragment getFragmentForTwoFactorOnboarding(UserContext userContext, ITwoFactorInformation twoFactorInformation);

    /**
     * @return The fragment for initial two factor onboarding enrollment
     */
    Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation twoFactorInformation);

    /**
     * @return
     * The fragment for initial two factor onboarding enrollment
     */
    Fragment getFragmentForTwoFactorOptIn(UserContext userContext, String tfaAuthorizationParam);

    /**
     * @return Whether two factor opt-in is supported for the user
     */
    boolean supportsTwoFactorOptIn(@NonNull UserContext userContext);

    /**
     * Loads the two factor information for the current user.
     *
     * @param userContext The user contexts which information will be loaded from
     * @param twoFactorInfoSuccessListener A listener called when the request is successful
     * @param webServiceFailedExceptionListener A listener called when the request fails
     */
    void loadTwoFactorInformation(UserContext userContext,
                                  OnWebServiceCompleteListener twoFactorInfoSuccessListener,
                                  OnWebServiceErrorListener webServiceFailedExceptionListener);

    /**
     * Get the current session's SAML token.
     *
     * @return Current SAML token.
     */
    String getSamlToken();
    /**
     * Get the Two Factor authentication intent based on the context.
     *
     * @param activityContext Context, can be an Activity context
     * @param userContext User Context
     * @param twoFactorInformation Two factor information for the user context
     * @return Intent for the two factor authentication based on the context passed.
     */
    Intent getIntentForTwoFactorAuthentication(@NonNull Context activityContext,
                                               @NonNull UserContext userContext,
                                               @NonNull ITwoFactorInformation twoFactorInformation);

    /**
     * Get the Two Factor enrollment intent based on the context.
     *
     * @param activityContext Context, can be an Activity context
     * @param userContext User Context
     * @param twoFactorInformation Two factor information for the user context
     * @return Intent for the two factor enrollment based on the context passed.
     */
    Intent getIntentForTwoFactorEnrollment(@NonNull Context activityContext,
                                           @NonNull UserContext userContext,
                                           @NonNull ITwoFactorInformation twoFactorInformation);

    /**
     * Retrieves the stored token for a user
     *
     * @param tokenType Type of token desired
     * @return Token
     */
    IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType tokenType);

    /**
     * Determines the availability of biometrics for the provided context
     * @param context Context that will be used to determine biometrics availability
     * @return Whether biometrics are available
     */
    boolean isBiometricAvailable(Context context);

    /**
     * orgCompletion is a raw Consumer, so the type of value it receives is not fixed by this
     * signature.
     */
    void getFullFeatureAccessInformation(Context context, @Nullable Consumer orgCompletion);

    /**
     * Logs in using a restricted access token.
     *
     * @param context              The {@link Context} used to launch the login.
     * @param tokenType            The type of restricted access token being used.
     * @param orgInfo              The {@link IPEPhonebookEntry} for the organization being logged into.
     * @param orgTheme             The {@link IPETheme} for the organization.
     * @param loginCompleteListener A {@link IRestrictedAccessTokenLoginListener} to receive the login result as a {@link PatientContext}.
     */
    void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType tokenType, IPEPhonebookEntry orgInfo, IPETheme orgTheme,
                                        IRestrictedAccessTokenLoginListener loginCompleteListener);

    /**
     * Clears the saved restricted access session.
     */
    void clearCurrentRestrictedAccessSession();

    /**
     * Determines whether a restricted access session exists.
     *
     * @return Boolean value indicating whether or not a restricted access session exists.
     */
    boolean hasCurrentRestrictedAccessSession();

    /**
     * @return Returns the current restricted access org from the active restricted access session.
     */
    IPEOrganization getCurrentRestrictedAccessOrganization();

    /**
     * Removes a token from the device.
     * @param type RestrictedAccessTokenType value.
     */
    void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType type);

    /**
     * Returns the pre-login theme associated with this device.
     *
     * @return the theme
     */
    IPETheme getCurrentPreLoginTheme();

    /**
     * Checks if a restricted access token for the provided token type and username exists on the device.
     * @param type RestrictedAccessTokenType value.
     */
    boolean hasRestrictedAccessToken(RestrictedAccessTokenType type, String username);

    /**
     * Creates a restricted access token.
     *
     * @param context              The {@link Context} used to launch the webview, if necessary.
     * @param userContext          The current user context.
     * @param tokenType            The token type that should be used to create the token.
     * @param currentOrgId         The ID of the organization that the token should be for.
     * @param createTokenListener  The {@link ICreateRestrictedAccessTokenListener} callback.
     */
    void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String currentOrgId, ICreateRestrictedAccessTokenListener createTokenListener);

    /**
     * Removes a restricted access token from the device and the server.
     * @param type RestrictedAccessTokenType
     * @param userContext Current usercontext
     */
    void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType type, UserContext userContext);

    /**
     * Recreates the restricted access token if needed based on the usercontext.
     * @param callingContext Activity context where this was called
     * @param userContext Current user context
     * @param tokenType RestrictedAccessTokenType value
     * @param currentOrgId Org id with the token to re recreated
     * @param createTokenListener Result callback
     */
    void recreateRestrictedAccessTokenIfNeeded(Context callingContext, UserContext userContext, RestrictedAccessTokenType tokenType, String currentOrgId, ICreateRestrictedAccessTokenListener createTokenListener);

    /**
     * Executes an org select deeplink to switch organizations if needed.
     * @param currentContext The current context of where this method is being called.
     * @param deeplinkUrl The deeplink url to send the deeplink.
     */
    void executeOrgSelectDeeplink(Context currentContext, String deeplinkUrl);

    /**
     * Reports for one patient how far feature loading has progressed; the values are listed in
     * FeatureLoadStatus.
     */
    FeatureLoadStatus getFeatureLoadStatusForPatient(String patientId);

    @Getter
    class LoginRequest{

        public enum AuthType{
            PASSWORD,
            DEVICE_TOKEN,
            TOKEN,
            OAUTH_TOKEN
        }

        private final AuthType authType;
        private final String password;
        private final String username;
        private final boolean rememberLogin;
        private final boolean autoLogin;

        private final IPEPhonebookEntry entry;

        /**
         * Starts empty and is filled only by the constructor that takes a secondary method.
         */
        private Optional<IMyChartRefComponentAPI.SecondaryLoginMethod> secondaryMethod = Optional.empty();

        public LoginRequest(IPEPhonebookEntry entry, String username, String password, AuthType type, boolean rememberLogin, boolean autoLogin) {
            this.entry = entry;
            this.username = username;
            this.password = password;
            this.authType = type;
            this.rememberLogin = rememberLogin;
            this.autoLogin = autoLogin;
        }

        /**
         * Defaults autoLogin to false.
         */
        public LoginRequest(IPEPhonebookEntry entry, String username, String password, AuthType type, boolean rememberLogin){
            this(entry, username, password, type, rememberLogin, false);
        }

        /**
         * withEmailBackup is passed into the autoLogin slot of the main constructor, so autoLogin
         * is set from it. Optional.of throws if secondaryMethod is null.
         */
        public LoginRequest(IPEPhonebookEntry entry, String username, String password, AuthType type, boolean rememberLogin, boolean withEmailBackup, IMyChartRefComponentAPI.SecondaryLoginMethod secondaryMethod){
            this(entry, username, password, type, rememberLogin, withEmailBackup);
            this.secondaryMethod = Optional.of(secondaryMethod);
        }

        public IPEPhonebookEntry getEntry() {
            return entry;
        }

        public AuthType getAuthType() {
            return authType;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public Optional<IMyChartRefComponentAPI.SecondaryLoginMethod> getSecondaryMethod() {
            return secondaryMethod;
        }

        public boolean isRememberLogin() {
            return rememberLogin;
        }

        public boolean isAutoLogin() {
            return autoLogin;
        }
    }

    interface IRestrictedAccessTokenLoginListener {
        void onLoginSuccess(PatientContext patientContext);

        void onLoginError(String message);
    }

    interface ICreateRestrictedAccessTokenListener {
        void onSuccess();

        void onTokenError(String errorMessage);
    }

    interface IRestrictedAccessToken{

        String getOrgId();

        String getUsername();

        boolean hasValues();
    }

    enum RestrictedAccessTokenType {
        /**
         * The serialized name "2" matches the numeric value 2, so JSON and fromValue agree.
         */
        @SerializedName("2") PreloginCovidStatus(2);

        private final int _value;
        RestrictedAccessTokenType(int enumValue) {
            _value = enumValue;
        }

        /**
         * Matches on the stored value, not the ordinal, and returns null for any value with no
         * match.
         */
        public static RestrictedAccessTokenType fromValue(int value)
        {
            for (RestrictedAccessTokenType item : RestrictedAccessTokenType.values())
            {
                if (item.getValue() == value)
                {
                    return item;
                }
            }
            return null;
        }

        public int getValue() {
            return _value;
        }
    }

    interface ITwoFactorInformation extends Serializable {
        TwoFactorAccountSettingInfo getTotpAccountSettingsInfo();

        TwoFactorAccountSettingInfo getSmsEmailAccountSettingsInfo();

        boolean isSMSDeliveryConfigured();

        boolean isEmailDeliveryConfigured();

        boolean isOptedIn();

        boolean isTwoFactorRequired();
    }

    /**
     * Holds which two-factor delivery methods are enabled on the account.
     */
    final record TwoFactorAccountSettingInfo(boolean emailEnabled, boolean smsEnabled, boolean totpEnabled) {}

    /**
     * fromValue maps by ordinal, so the declaration order must match the serialized names: "3" is
     * NONE, ordinal 3.
     */
    enum IDType {
        @SerializedName("0") UNKNOWN,
        @SerializedName("1") INTERNAL_ID,
        @SerializedName("2") CID,
        @SerializedName("3") NONE,
        @SerializedName("4") REL_ID;

        public static IDType fromValue(int value)
        {
            for (IDType item : IDType.values())
            {
                if (item.ordinal() == value)
                {
                    return item;
                }
            }
            // An unknown number becomes UNKNOWN and never null, unlike
            // RestrictedAccessTokenType.fromValue.
            return IDType.UNKNOWN;
        }
    }

    enum FeatureLoadStatus {
        @SerializedName("0") UNKNOWN,
        @SerializedName("1") FULLY_LOADED,
        @SerializedName("2") PARTIALLY_LOADED,
        @SerializedName("3") LOADING,
        @SerializedName("4") FAILED;

        /**
         * Maps by ordinal, for example 2 becomes PARTIALLY_LOADED; reordering the constants would
         * change the mapping.
         */
        public static FeatureLoadStatus fromValue(int value)
        {
            for (FeatureLoadStatus item : FeatureLoadStatus.values())
            {
                if (item.ordinal() == value)
                {
                    return item;
                }
            }
            // Out-of-range values, such as -1 or 5, become UNKNOWN.
            return FeatureLoadStatus.UNKNOWN;
        }

    }
}
