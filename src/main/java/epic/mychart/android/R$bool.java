package epic.mychart.android;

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

    // Read with Resources.getBoolean; the value is an ID, not the flag itself. The same number
    // appears under this name in the library class and must stay identical there.
    public static int Branding_Use_New_Homepage = 2131034131;
    // Has no counterpart in the library class, so code in that package cannot refer to it by name.
    public static int Branding_Use_New_Login_Page = 2131034132;
    // Has no counterpart in the library class; its ID sits between the load-homepage-menus and
    // SAML entries.
    public static int Branding_New_Login_Page_Skip_EULA = 2131034120;
    // Has no counterpart in the library class; changing only this copy would make the two classes
    // disagree for shared IDs.
    public static int Branding_Hide_Eula_Checkbox = 2131034118;
    // Has no counterpart in the library class; the library class refers to this ID only through
    // its number.
    public static int Branding_SAML_Login_Is_Secondary_Method = 2131034121;

    /** Branding setting that indicates there is a prelogin build. **/
    public static int Branding_Has_Prelogin_Build = 2131034117;

    // The flags from here on have no branding comment; they keep the same IDs as the library
    // class.
    public static int abc_action_bar_embed_tabs = 2131034133;
    // Shares its ID with the same field in the library class.
    public static int abc_config_actionMenuItemAllCaps = 2131034134;
    // Shares its ID with the same field in the library class.
    public static int config_materialPreferenceIconSpaceReserved = 2131034135;
    // Shares its ID with the same field in the library class.
    public static int mtrl_btn_textappearance_all_caps = 2131034136;
    // Read with getBoolean; it shares its ID with the same field in the library class.
    public static int wp_is_right_to_left = 2131034137;
    // Read with getBoolean; it shares its ID with the same field in the library class.
    public static int wp_is_tablet = 2131034138;

    // Private so the class only holds IDs and is never instantiated.
    private R$bool() { }
}
