/*
 * Holds a user's two-factor authentication settings, filled either by Gson from a JSON payload
 * whose keys are set by the SerializedName annotations, or by the constructor from an array of
 * delivery method strings. Getters answer questions in light of the current TwoFactorWorkflow:
 * login workflows get masked contact details, and post-login workflows are never offered device
 * trust. Boxed Boolean fields are null when a payload omits them, and the code then falls back to
 * permission checks or to the opt-in flags. The nested ConsentStrings carries consent text and
 * policy links.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.TwoFactorAccountSettingInfo;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TwoFactorInformation implements IAuthenticationComponentAPI.ITwoFactorInformation
{
    /**
     * The user list and the system list are separate keys in a payload, but the constructor fills
     * both with one list.
     */
    @SerializedName("UserDeliveryMethods")
    private ArrayList<TwoFactorDeliveryMethod> _userDeliveryMethods;

    @SerializedName("SystemDeliveryMethods")
    private ArrayList<TwoFactorDeliveryMethod> _systemDeliveryMethods;

    @SerializedName("MaskedPhone")
    private String _maskedPhoneNumber;

    @SerializedName("MaskedEmail")
    private String _maskedEmailAddress;

    @SerializedName("Phone")
    private String _phoneNumber;

    @SerializedName("Email")
    private String _emailAddress;

    @SerializedName("AllowOptIn")
    private boolean _allowOptIn;

    @SerializedName("IsOptedIn")
    private boolean _isOptedIn;

    @SerializedName("ConsentStrings")
    private ConsentStrings _consentStrings;

    @SerializedName("AllowBypassExemption")
    private Boolean _allowBypassExemption;

    @SerializedName("CanTrustDevice")
    private boolean _canTrustDevice;

    /**
     * Null means the payload did not send it; canUpdateDemographics then works the answer out from
     * the user's security points instead.
     */
    @SerializedName("CanUpdateDemographics")
    private Boolean _canUpdateDemographics;

    @SerializedName("TwoFactorRequired")
    private Boolean _twoFactorRequired;

    @SerializedName("IsOptedInTOTP")
    private boolean _isOptedInTOTP;

    @SerializedName("AllowOptInTOTP")
    private boolean _allowOptInTOTP;

    /**
     * Each enabled/toggle pair is used only when both are non-null; otherwise the account-settings
     * getters fall back to the opt-in flags.
     */
    @SerializedName("EmailSmsEnabled")
    private Boolean _emailSmsEnabled;

    @SerializedName("TotpEnabled")
    private Boolean _totpEnabled;

    @SerializedName("AllowEmailSmsToggle")
    private Boolean _allowEmailSmsToggle;

    @SerializedName("AllowTotpToggle")
    private Boolean _allowTotpToggle;

    /**
     * Instantiates a new TwoFactorInformation object.
     */
    public TwoFactorInformation(String[] deliveryMethods, boolean canTrustDevice, String maskedEmailAddress,
            String maskedPhoneNumber)
    {
        _userDeliveryMethods = getDeliveryMethods(deliveryMethods);
        // Both fields refer to the same list instance, so a change made through one getter's
        // result shows up through the other.
        _systemDeliveryMethods = _userDeliveryMethods;
        _canTrustDevice = canTrustDevice;
        _maskedEmailAddress = maskedEmailAddress;
        _maskedPhoneNumber = maskedPhoneNumber;
    }

    /**
     * Maps each string through TwoFactorDeliveryMethod.fromValue and drops any that give null,
     * keeping input order and duplicates; a null array throws NullPointerException in the loop.
     */
    private static ArrayList<TwoFactorDeliveryMethod> getDeliveryMethods(String[] deliveryMethodsStrings)
    {
        ArrayList<TwoFactorDeliveryMethod> deliveryMethodsList = new ArrayList<>();
        for (String deliveryMethodString : deliveryMethodsStrings)
        {
            TwoFactorDeliveryMethod deliveryMethod = TwoFactorDeliveryMethod.fromValue(deliveryMethodString);
            if (deliveryMethod != null)
            {
                deliveryMethodsList.add(deliveryMethod);
            }
        }

        return deliveryMethodsList;
    }

    /**
     * Needs ADDRESSCHANGE in every case. If the organization has persistent questionnaires,
     * EditPersonalInformation is also required. Example: ADDRESSCHANGE plus the feature but
     * without EditPersonalInformation gives false; the same user at an organization without the
     * feature gives true. A null context, user or organization gives false.
     */
    private static boolean hasUpdateDemographicsSecurity(UserContext userContext)
    {
        boolean hasUpdateSecurityPermission = false;
        if (userContext != null && userContext.getUser() != null && userContext.getOrganization() != null)
        {
            IPEPerson user = userContext.getUser();
            IPEOrganization organization = userContext.getOrganization();

            boolean userHasAddressChangePermission = user.hasSecurityPoint("ADDRESSCHANGE");
            boolean orgSupportsPersistentQuestionnaires = organization.isFeatureAvailable(SupportedFeature.TO_DO_PERSISTENT_QUESTIONNAIRES);
            boolean userHasEditPersonalInformationPermission = user.hasSecurityPoint("EditPersonalInformation");

            if (userHasAddressChangePermission && (!orgSupportsPersistentQuestionnaires || userHasEditPersonalInformationPermission))
            {
                hasUpdateSecurityPermission = true;
            }
        }
        return hasUpdateSecurityPermission;
    }

    @Override
    public boolean isOptedIn()
    {
        return _isOptedIn;
    }

    public boolean allowOptIn()
    {
        return _allowOptIn;
    }

    public boolean allowOptInTOTP()
    {
        return _allowOptInTOTP;
    }

    public boolean isOptedInTOTP()
    {
        return _isOptedInTOTP;
    }

    public ArrayList<TwoFactorDeliveryMethod> getUserDeliveryMethods()
    {
        return _userDeliveryMethods;
    }

    public ArrayList<TwoFactorDeliveryMethod> getSystemDeliveryMethods()
    {
        return _systemDeliveryMethods;
    }

    /**
     * Only LOGIN and LOGIN_WITHOUT_DELIVERY_SELECTION get the masked number; every other workflow
     * gets the full number. The constructor does not set the full number, so it is null there
     * unless it comes from deserialization.
     */
    public String getPhoneNumberForDisplay(TwoFactorWorkflow workflow)
    {
        switch (workflow)
        {
            case LOGIN:
            case LOGIN_WITHOUT_DELIVERY_SELECTION:
                return _maskedPhoneNumber;
        }

        return _phoneNumber;
    }

    /**
     * Same rule as the phone number: masked for the two login workflows, full address otherwise.
     */
    public String getEmailAddressForDisplay(TwoFactorWorkflow workflow)
    {
        switch (workflow)
        {
            case LOGIN:
            case LOGIN_WITHOUT_DELIVERY_SELECTION:
                return _maskedEmailAddress;
        }

        return _emailAddress;
    }

    public String getPhoneNumber()
    {
        return _phoneNumber;
    }

    public String getEmailAddress()
    {
        return _emailAddress;
    }

    /**
     * Any post-login workflow returns false whatever the stored flag says.
     */
    public boolean canTrustDevice(TwoFactorWorkflow workflow)
    {
        if (workflow.isPostLoginWorkflow())
        {
            return false;
        }

        return _canTrustDevice;
    }

    public boolean canUpdateDemographics(UserContext userContext)
    {
        // A value sent in the payload wins; only when it is absent are the user's security points
        // checked.
        return (_canUpdateDemographics == null) ? hasUpdateDemographicsSecurity(userContext) : _canUpdateDemographics;
    }

    @Override
    public boolean isTwoFactorRequired()
    {
        // A missing value counts as not required.
        return (_twoFactorRequired == null) ? false : _twoFactorRequired;
    }

    public Boolean getAllowBypassExemption()
    {
        return _allowBypassExemption;
    }

    public ConsentStrings getConsentStrings()
    {
        return _consentStrings;
    }

    @Override
    public boolean isEmailDeliveryConfigured()
    {
        // Looks only at the system list; null is treated as not configured.
        return (_systemDeliveryMethods != null) ? _systemDeliveryMethods.contains(TwoFactorDeliveryMethod.Email) : false;
    }

    @Override
    public boolean isSMSDeliveryConfigured()
    {
        return (_systemDeliveryMethods != null) ? _systemDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS) : false;
    }

    @Override
    public TwoFactorAccountSettingInfo getSmsEmailAccountSettingsInfo()
    {
        // When both values are sent, configured means Email or SMS is in the system list.
        // Otherwise the opt-in flags are used, with allowOptIn serving as both the configured
        // value and the toggle permission.
        if (_allowEmailSmsToggle != null && _emailSmsEnabled != null)
        {
            boolean emailOrSMSDeliveryConfigured = (_systemDeliveryMethods.contains(TwoFactorDeliveryMethod.Email)
                    || _systemDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS));
            return new TwoFactorAccountSettingInfo(emailOrSMSDeliveryConfigured, _emailSmsEnabled, _allowEmailSmsToggle);
        }
        else
        {
            return new TwoFactorAccountSettingInfo(allowOptIn(), isOptedIn(), allowOptIn());
        }
    }

    @Override
    public TwoFactorAccountSettingInfo getTotpAccountSettingsInfo()
    {
        if (_allowTotpToggle != null && _totpEnabled != null)
        {
            // TOTP counts as configured only if it appears in the system list.
            boolean totpDeliveryConfigured = _systemDeliveryMethods.contains(TwoFactorDeliveryMethod.TOTP);
            return new TwoFactorAccountSettingInfo(totpDeliveryConfigured, _totpEnabled, _allowTotpToggle);
        }
        else
        {
            // Same fallback as the SMS/email case, using the TOTP opt-in flags.
            return new TwoFactorAccountSettingInfo(allowOptInTOTP(), isOptedInTOTP(), allowOptInTOTP());
        }
    }

    /**
     * Has no setters or constructor arguments, so its values come only from the JSON keys named on
     * its fields.
     */
    public static class ConsentStrings implements Serializable
    {
        @SuppressWarnings("WeakerAccess")
        @SerializedName("CallToAction")
        private String _callToAction;

        @SuppressWarnings("WeakerAccess")
        @SerializedName("ShowConsent")
        private boolean _showConsent;

        @SuppressWarnings("WeakerAccess")
        @SerializedName("PrivacyPolicyURL")
        private String _privacyPolicyUrl;

        @SuppressWarnings("WeakerAccess")
        @SerializedName("TermsAndConditionsURL")
        private String _termsAndConditionsUrl;

        public String getCallToAction()
        {
            return _callToAction;
        }

        public String getPrivacyPolicyUrl()
        {
            return _privacyPolicyUrl;
        }

        public String getTermsAndConditionsUrl()
        {
            return _termsAndConditionsUrl;
        }

        public boolean shouldShowConsent()
        {
            return _showConsent;
        }
    }
}
