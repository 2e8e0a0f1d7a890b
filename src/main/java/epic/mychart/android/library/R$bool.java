package epic.mychart.android.library;

/** Resource IDs of the boolean flags that enable various features. */
@SuppressWarnings({"ALL"})
public final class R$bool
{

    /** Denotes whether to show the logout button. */
    public static int Branding_Enable_Logout_Button = 2131034116;

    /** Whether or not app preferences are enabled. */
    public static int Branding_Enable_App_Preferences = 2131034114;

    /** Denotes whether to show the idle timer. */
    public static int Branding_Enable_Idle_Timer = 2131034115;

    /** Denotes whether the secondary login is disabled on the login page. */
    public static int Branding_Disable_Secondary_Login = 2131034112;

    /** Denotes whether push notifications are supported. */
    public static int Branding_Supports_Push_Notifications = 2131034124;

    /** Denotes whether to show the Epic logo. */
    public static int Branding_ShowEpicLogo = 2131034122;

    /** Denotes whether to show the language picker. */
    public static int Branding_Show_Language_Picker = 2131034123;

    /** Denotes whether to turn off the to-do theme. */
    public static int Branding_Turn_Off_Todo_Theme = 2131034129;

    /** Denotes if we should turn off the secondary login onboarding.*/
    public static int Branding_Turn_Off_Onboarding_Secondary_Login = 2131034128;

    /** Denotes if we should turn off mobile app review card visuals.*/
    public static int Branding_Turn_Off_Mobile_App_Review_Card = 2131034127;

    /** Denotes if we should turn off printing onboarding.*/
    public static int Branding_Suppress_Printing_Onboarding = 2131034126;

    /** Denotes if we should turn off homepage onboarding.*/
    public static int Branding_Suppress_Homepage_Onboarding = 2131034125;

    /** Denotes if we should load the homepage menus.*/
    public static int Branding_Load_Homepage_Menus = 2131034119;

    /** Denotes if we should use the dynamic patient access list. */
    public static int Branding_Use_Dynamic_Patient_Access_List = 2131034130;

    // Has no new-login, EULA or SAML siblings here, unlike the app-package class; the shared IDs
    // must stay equal.
    public static int Branding_Use_New_Homepage = 2131034131;

    /** Branding setting that indicates there is a prelogin build. **/
    public static int Branding_Has_Prelogin_Build = 2131034117;

    // Shares its ID with the same field in the app-package class.
    public static int abc_action_bar_embed_tabs = 2131034133;
    // Shares its ID with the same field in the app-package class.
    public static int abc_config_actionMenuItemAllCaps = 2131034134;
    // Shares its ID with the same field in the app-package class.
    public static int config_materialPreferenceIconSpaceReserved = 2131034135;
    // Shares its ID with the same field in the app-package class.
    public static int mtrl_btn_textappearance_all_caps = 2131034136;
    // Read with getBoolean; it shares its ID with the same field in the app-package class.
    public static int wp_is_right_to_left = 2131034137;
    // Read with getBoolean; it shares its ID with the same field in the app-package class.
    public static int wp_is_tablet = 2131034138;

    // Private so the class is never instantiated.
    private R$bool() { }
}
