/*
 * Models one organization's server entry for the sign-in screens: its id, names, server URL, login
 * labels, images and a map of option strings, plus answers derived from those options about login
 * methods, branding colors, locales and server features. An entry is filled in one of three ways:
 * parseFromXml reads a server listing, createBrandedServer reads app resources, or
 * createCustomServer reads the custom server URL preference. Entries move between components as a
 * Parcel. Many getters read an option once and cache the result in a field, so the options map
 * must be complete before the first read. Static fields hold the current server, a cached branded
 * server and URL, website-name and org-id overrides; the overrides change only while no user is
 * authenticated, and each change drops the branded cache.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2015;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2021;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2023;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2025;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings;
import com.brivitra.patientengagement.core.locales.Language;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader;
import com.brivitra.patientengagement.core.search.ISearchable;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.general.theme.BrandedTheme;
import epic.mychart.android.library.locales.FixedLocaleSourceReader;
import epic.mychart.android.library.locales.PhonebookLocaleSourceReader;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ThisDeviceStore;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.utilities.ViewHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Equality and hashing use only the org id, so two entries with the same id count as the same
 * entry in sets and maps even when every other field differs.
 */
@SuppressWarnings("WeakerAccess,unused")
public class WebServer implements IParcelable, IPEOrganization, IPEPhonebookEntry, ISearchable {
    /**
     * The server the app works against now; getCurrentServer, getCurrentWebServer,
     * getCurrentTheme, getCurrentOrNew and isOrgIdCurrent all read it, and nothing in this class
     * assigns it.
     */
    public static WebServer instance;
    /**
     * When non-blank, urlOverride wins over every other source in resolveServerUrl;
     * websiteNameOverride and orgIdOverride win over the matching resource strings in
     * createBrandedServer.
     */
    private static String urlOverride;
    private static String websiteNameOverride;
    private static String orgIdOverride;
    /**
     * getCustomServerType and customServerTypeForUrl choose a value: NONE when no custom server is
     * in use, PHONEBOOK when the URL's last path segment ends in .xml, and WEBSERVER for any other
     * non-blank URL.
     */
    public enum CustomServerType {
        CUSTOM_SERVER_NONE,
        CUSTOM_SERVER_WEBSERVER,
        CUSTOM_SERVER_PHONEBOOK,
    }

    /**
     * Cache for createBrandedServer, which fills it on its first successful call; setUrlOverride,
     * setWebsiteNameOverride and setOrgIdOverride null it so the next call rebuilds with the new
     * override.
     */
    private static WebServer brandedInstance;

    private @Nullable String orgId;
    private @Nullable String organizationName;
    private @Nullable String websiteName;
    private @Nullable String myChartBrandName;
    private @Nullable String country;
    private @Nullable String url;
    private @Nullable String locations;
    /**
     * A null array means the option has not been read yet; getMnemonics and getMnemonicsForLogin
     * fill these on first use and never refresh them afterwards.
     */
    private @Nullable String[] mnemonics = null;
    private @Nullable String[] mnemonicsForLogin = null;
    private @Nullable String imageHandle;
    /**
     * Raw option strings keyed by upper-case names. parseFromXml merges the ArrayOfOptions entries
     * in here; createCustomServer and createBrandedServer replace the map with one of their own.
     * The lazy getters below read from it.
     */
    private @Nullable HashMap options = new HashMap();
    private boolean useNewHomepage = false;
    private boolean hasPreloginBuild;
    private boolean allowAllLocales;

    private @Nullable Bitmap actionBarLogo;
    private @Nullable Bitmap headerBackground;
    /**
     * Null until getDefaultColor parses the DEFAULTCOLOR option, or stores 0 when that option is
     * absent.
     */
    private @Nullable Integer defaultColor;
    private @Nullable String samlLoginSecondaryMethod;
    private @Nullable String disableUsernamePasswordLogin;
    private @Nullable String loginImageUrl = null;
    /**
     * Tri-state cache: null means DISABLESECONDARYLOGIN has not been read yet. TRUE means
     * secondary login is turned off, FALSE means it stays on.
     */
    private @Nullable Boolean disableSecondaryLogin;
    private @Nullable String passwordRecoveryUrl;
    private @Nullable String usernameRecoveryUrl;
    private @Nullable String signUpUrl;
    private @Nullable Bitmap loginBanner;
    /**
     * Zero marks "not computed yet" for both colors. A stored color of exactly 0 therefore cannot
     * be told apart from unset, and the option lookup repeats on every call.
     */
    private int loginBgColor = 0;
    private int themeColor = 0;
    private @Nullable String samlCookieDomain;
    private @Nullable String brandLogoUrl;
    private boolean useRemoteFlag;
    private boolean loginFlag;
    private boolean selected;
    private @Nullable HashMap customHeaders = null;
    private @Nullable String faqUrl;
    private @Nullable String supportEmail;
    private @Nullable String supportPhoneNumber;
    private @Nullable PELocale primaryLocale;
    private @Nullable String dxoId;
    private boolean turnOffOnboardingSecondaryLogin = false;
    private @Nullable LocaleSettings localeSettings;
    /**
     * Starts as an unconfigured BrandedTheme; setThemeInternal swaps it. The parcel carries it as
     * a Serializable.
     */
    private @Nullable BrandedTheme theme = new BrandedTheme();
    private String loginIdLabel;
    private String loginPwLabel;
    private @Nullable String loginConfigUrl;
    private boolean turnOffArCard;
    private boolean nonPrd;
    private boolean turnOffMobileAppReviewCard = false;
    private boolean loadHomepageMenus = true;
    private boolean useRemoteCache;
    /**
     * Carried through the parcel with writeStringList and readStringList, so it is meant to hold
     * strings.
     */
    private ArrayList locationList = new ArrayList();
    /**
     * Null until getFeatures parses PRELOGINALLOWEDHOSTS, or until createBrandedServer assigns it
     * straight from resources; once non-null it is never parsed again.
     */
    private ArrayList allowedHosts;
    private String androidLoginUrl;
    /**
     * An empty list means "not read yet"; getSamlLoginCookiesToPersist fills it in place, since
     * the field itself is final.
     */
    private final ArrayList samlLoginCookiesToPersist = new ArrayList<>();
    private @Nullable PELocale formatterLocale;
    private @Nullable Bitmap loginBannerAlt;
    private String websiteBrandingUrl;

    /**
     * Used as the filter in getLocationArray, after each piece is trimmed, to drop empty pieces.
     */
    private static boolean isNotEmpty(final String value) {
        return !value.isEmpty();
    }

    /**
     * Hands a captured URL back out of the ICacheableImageDataSource lambda in getBrandHeader;
     * identityStringAlt does the same for getBrandLogo.
     */
    private static String identityString(String value) {
        return value;
    }

    private static String identityStringAlt(String value) {
        return value;
    }

    /**
     * Array generator for Stream.toArray in getLocationArray; the stream passes in the number of
     * elements it holds.
     */
    private static String[] newStringArray(int size) {
        return new String[size];
    }

    @Override
    public String getCustomString(Context context, OrganizationCustomString key) {
        // Maps the organization string key to the matching CustomStrings type, then looks up the
        // text for that type with the given context.
        return CustomStrings.getString(context, CustomStrings.StringType.getStringType(key));
    }

    @Override
    public String getCustomString(Context context, OrganizationCustomString key, Map placeholderValues) {
        // Same lookup as the two-argument form, except that CustomStrings fills the placeholders
        // from placeholderValues.
        return CustomStrings.getFormattedString(context, CustomStrings.StringType.getStringType(key), placeholderValues);
    }

    public WebServer() {
    }

    public static CustomServerType getCustomServerType() {
        MyChartManager myChartManager;
        // If the manager cannot be obtained, any exception here is treated as "no custom server"
        // instead of being passed to the caller.
        try {
            myChartManager = MyChartManager.getMyChartManager();
        }
        catch (Exception e) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }
        // A stored custom URL is ignored while the manager reports the custom server feature as
        // off.
        if (!myChartManager.isCustomServerEnabled()) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }
        String customServerUrl = SystemPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
        // The stored URL decides between web server and phonebook; see customServerTypeForUrl.
        return customServerTypeForUrl(customServerUrl);
    }

    public static String getServerUrl(Context context) {
        return resolveServerUrl(context);
    }

    public static @NonNull WebServer getCurrentOrNew() {
        // Optional.orElse evaluates its argument first, so a new empty WebServer is built on every
        // call but returned only when instance is null. The new one is not stored in instance, so
        // two calls made while instance is null return two different objects.
        return Optional.ofNullable(instance)
                .orElse(new WebServer());
    }

    public static IPETheme getCurrentTheme() {
        // Falls back to the shared DefaultTheme when there is no current server or the current
        // server has no theme.
        WebServer current = instance;
        if (current != null && current.getTheme() != null) {
            return instance.getTheme();
        }
        return DefaultTheme.getInstance();
    }

    enum CustomerSearchRank {
        NO_MATCH,
        EXACT_MATCH,
        FULL_WORD_MATCH,
        PARTIAL_WORD_MATCH
    }

    @Override
    public IPETheme getTheme() {
        return theme;
    }

    /**
     * Same object as getTheme, typed as BrandedTheme so callers can reach lookupBrandedColor,
     * resolveBrandedColor and the image URLs.
     */
    public BrandedTheme getThemeInstance() {
        return theme;
    }

    @Override
    public void setTheme(IPETheme theme) {
        // Only a BrandedTheme is taken, and it always replaces the current theme (override true);
        // any other IPETheme is ignored without error.
        if (theme instanceof BrandedTheme) {
            setThemeInternal((BrandedTheme) theme, true);
        }
    }

    @Override
    public void refresh() {
        // Deletes the username remembered for this org, stored under userNamePreferenceKey; the
        // save-username flag is left as it is.
        SystemPreferences.remove(userNamePreferenceKey());
    }

    public void clearSavedUsername() {
        // Deletes the save-username flag for this org; the stored username itself stays until
        // refresh removes it.
        SystemPreferences.remove(saveUsernamePreferenceKey());
    }

    void setLoginBannerAlt(Bitmap loginBannerAlt) {
        this.loginBannerAlt = loginBannerAlt;
    }

    @Override
    public Collection getFeatures() {
        // Built once: the PRELOGINALLOWEDHOSTS option is split on commas, blank pieces are skipped
        // and the rest are trimmed. A lone "." is replaced by the host of the custom server URL,
        // but only in phonebook mode. Example: " alpha, ,." in phonebook mode gives [alpha, host
        // of the custom server].
        if (allowedHosts == null) {
            allowedHosts = new ArrayList(0);
            String allowedHostsString = (String)getOptions().getOrDefault("PRELOGINALLOWEDHOSTS", "");
            if (!StringUtils.isBlank(allowedHostsString)) {
                String[] allowedHosts = allowedHostsString.split(",");
                this.allowedHosts.ensureCapacity(allowedHosts.length);
                for (String host : allowedHosts) {
                    if (!StringUtils.isBlank(host)) {
                        host = host.trim();
                        // The "." test runs after trimming, so " . " also matches. Outside
                        // phonebook mode the "." is kept as a literal host entry.
                        if (host.equals(".") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                            String customServerHost = Uri.parse(SystemPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl)).getHost();
                            host = customServerHost.trim();
                        }
                        this.allowedHosts.add(host);
                    }
                }
            }
        }
        return this.allowedHosts;
    }

    public boolean getTurnOffOnboardingSecondaryLogin() {
        return turnOffOnboardingSecondaryLogin;
    }

    public void setTurnOffOnboardingSecondaryLogin(final boolean value) {
        this.turnOffOnboardingSecondaryLogin = value;
    }

    @Override
    public String getIdentifier() {
        // The org id is the identifier other components use for this entry.
        return orgId;
    }

    @Override
    public boolean isSelected() {
        // Computed from the support contacts alone: true when any of the support email, support
        // phone number or FAQ URL is non-blank. The selected field set by setSelected plays no
        // part.
        return !StringUtils.isBlank(getSupportEmail()) ||
                !StringUtils.isBlank(getSupportPhoneNumber()) || !StringUtils.isBlank(getFaqUrl());
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public static boolean isOrgIdCurrent(final String organizationId) {
        // Without a current server no id can match. An empty id matches any current server;
        // otherwise StringUtils.equalsIgnoreSuffix compares the two ids.
        if (null == instance)
            return false;
        if (TextHelper.isEmpty(organizationId)) {
            return true;
        }
        return StringUtils.equalsIgnoreSuffix(instance.getOrgId(), organizationId);
    }

    @Override
    public void applyBranding(@NonNull Context context) {
        // Clears this org's secondary-login data through SecondaryLoginUtil; the org id picks
        // which org's data is affected.
        SecondaryLoginUtil.clearSecondaryLoginDataForOrg(context, getOrgId());
    }

    @Override
    public void loadBranding(@NonNull Context context) {
        // Resets every secondary-login setting for this org through SecondaryLoginUtil.
        SecondaryLoginUtil.resetAllSecondaryLoginForOrg(context, getOrgId());
    }

    @Override
    public void loadLogo(@NonNull Context context) {
        // Resets this org's secondary login through SecondaryLoginUtil, the single-reset
        // counterpart of loadBranding.
        SecondaryLoginUtil.resetSecondaryLoginForOrg(context, getOrgId());
    }

    @Override
    public boolean isVisible() {
        // Reads the per-org save-username flag, false when never set; setUrl and
        // setRememberedLogin use the same key.
        return SystemPreferences.getBoolean(saveUsernamePreferenceKey(), false);
    }

    @Override
    public void setRememberedLogin(boolean saveUsername) {
        // Writes the same per-org flag that isVisible reads and setUrl checks.
        SystemPreferences.putBoolean(saveUsernamePreferenceKey(), saveUsername);
    }

    @Override
    public @Nullable Bitmap getLogo() {
        // Returns the login banner bitmap, which is set only by createCustomServer,
        // createBrandedServer or setLoginBanner; a parsed or parceled entry has null here.
        return getLoginBanner();
    }

    @Override
    public void getBrandLogo(@NonNull Context context, @NonNull IImageLoaderListener imageLoaderListener, boolean useLightTheme) {
        // With no brand logo URL, the listener is called at once, on the caller's thread, with the
        // local action-bar logo and a null second argument; otherwise ImageLoader fetches the URL.
        if (StringUtils.isBlank(getBrandLogoUrl())) {
            imageLoaderListener.onImageLoaded(new BitmapDrawable(context.getResources(), getActionBarLogo(context, useLightTheme)), null);
            return;
        }
        // The URL goes into a local first, so the lambda keeps this value even if getBrandLogoUrl
        // later returns something else.
        String brandLogoUrl = getBrandLogoUrl();
        ImageLoader.loadImage(context, (ICacheableImageDataSource) () -> identityStringAlt(brandLogoUrl), imageLoaderListener);
    }

    @Override
    public void getBrandHeader(@NonNull Context context, @NonNull IImageLoaderListener imageLoaderListener) {
        // Mirrors getBrandLogo: with no theme background image URL, the listener gets the bundled
        // header background at once; otherwise ImageLoader loads the URL.
        if (StringUtils.isBlank(getBrandHeaderUrl())) {
            imageLoaderListener.onImageLoaded(new BitmapDrawable(context.getResources(), getHeaderBackground(context)), null);
            return;
        }
        String brandHeaderUrl = getBrandHeaderUrl();
        ImageLoader.loadImage(context, (ICacheableImageDataSource) () -> identityString(brandHeaderUrl), imageLoaderListener);
    }

    @Override
    public String getBaseImageUrlPath() {
        // The theme's image base URL; getBrandLogoUrl puts it in front of the user's banner file
        // name.
        return getThemeInstance().getImageBaseUrl();
    }

    private static CustomerSearchRank matchRank(String searchTerm, String matchPattern) {
        // Empty or null input on either side never matches.
        if (TextHelper.isEmpty(searchTerm)
                || TextHelper.isEmpty(matchPattern)) {
            return CustomerSearchRank.NO_MATCH;
        }
        // A phrase match needs more than one space-separated word: "Main St" against "123 main
        // street" upper-cases to "MAIN ST" inside "123 MAIN STREET" and gives EXACT_MATCH. A
        // single word never reaches this rank, even when it equals the whole pattern.
        if (searchTerm.split(" ").length != 1
                && matchPattern.toUpperCase(Locale.US).contains(searchTerm.toUpperCase(Locale.US))) {
            return CustomerSearchRank.EXACT_MATCH;
        }
        // Words are checked one at a time, and the first word that matches in either way decides
        // the result. So for "main xyz", a whole-word hit on "main" returns before "xyz" is looked
        // at.
        for (String splitTerm :
                searchTerm.toUpperCase(Locale.US).split(" ")) {
            // Pattern.quote keeps characters such as "." or "(" in a term from acting as regex
            // syntax, and (?i) with \b requires a whole, case-insensitive word: "main" is a
            // full-word hit in "Main Street" but only partial in "Mainland".
            Pattern fwPattern = Pattern.compile("(?i)\\b" + Pattern.quote(splitTerm) + "\\b");
            if (fwPattern.matcher(matchPattern).find()) {
                return CustomerSearchRank.FULL_WORD_MATCH;
            }
            // Plain substring containment, both sides upper-cased with Locale.US so the device
            // locale cannot change the casing (for example the Turkish dotted i).
            if (matchPattern.toUpperCase(Locale.US).contains(splitTerm)) {
                return CustomerSearchRank.PARTIAL_WORD_MATCH;
            }
        }
        return CustomerSearchRank.NO_MATCH;
    }

    private String saveUsernamePreferenceKey() {
        // Example: org "ORG1" gives the key "Preference_SaveUsernameORG1", so each org keeps its
        // own flag.
        return "Preference_SaveUsername" + getOrgId();
    }

    /** @return the organization the user signs in to now ({@link #instance}). */
    public static WebServer getCurrentServer() {
        return instance;
    }

    /** Same as {@link #getCurrentServer()}. */
    public static WebServer getCurrentWebServer() {
        return instance;
    }

    public static WebServer getBrandedServer() {
        // Returns only what createBrandedServer cached; it is null before that call succeeds and
        // after any override setter clears it.
        return brandedInstance;
    }

    private String userNamePreferenceKey() {
        // Per-org key for the remembered username itself, kept apart from the save-username flag
        // key.
        return "Preference_UserName" + getOrgId();
    }

    @Override
    public boolean isLogoAvailable(@Nullable Context context) {
        // True only when a context is given, the device can do biometrics and ThisDeviceStore
        // holds a biometric key for this org id; the checks stop at the first failure.
        return context != null
                && BiometricUtils.isBiometricAvailable(context)
                && ThisDeviceStore.hasBiometricKey(getOrgId());
    }

    @Override
    public boolean isEnabled() {
        // Asks ThisDeviceStore whether a passcode exists for this org id.
        return ThisDeviceStore.hasPasscodeFor(getOrgId());
    }

    @Override
    public String getName() {
        // Returns the resolved login image URL from getLoginImageUrl, not the organization name.
        return getLoginImageUrl();
    }

    @Override
    public void setUrl(String value) {
        // The value is stored as this org's remembered username, and only while the save-username
        // flag is on; otherwise nothing is written.
        if (isVisible()) {
            SystemPreferences.putString(userNamePreferenceKey(), value);
        }
    }

    @Override
    public String getDisplayName() {
        // Reads the remembered username for this org, or "" when none is stored.
        return SystemPreferences.getString(userNamePreferenceKey(), "");
    }

    @Override
    public int getBackgroundColor(@NonNull Context context) {
        // Resolved from the theme's BAR_TEXT_COLOR entry; the theme's resolveBrandedColor chooses
        // the value when the server does not set one.
        return getThemeInstance().resolveBrandedColor(context, IPETheme.BrandedColor.BAR_TEXT_COLOR);
    }

    @Override
    public int getSecondaryColor(@NonNull Context context) {
        // lookupBrandedColor returns null when the theme has no bar tint, and then ServerColors
        // computes one from this server.
        Integer color = getThemeInstance().lookupBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR);
        return color != null ? color : new ServerColors(context, this).getBarTintColor();
    }

    @Override
    public int getPrimaryColor(@NonNull Context context) {
        // Read from the shared DefaultTheme, not from this server's theme, so branding does not
        // change it.
        return DefaultTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
    }

    @Override
    public int getAccentColor(@NonNull Context context) {
        ServerColors colors = new ServerColors(context, this);
        // Taken from ServerColors' login background color for this server.
        return colors.getLoginBackgroundColor();
    }

    @Override
    public int getStatusBarColor(@NonNull Context context) {
        // Like getPrimaryColor, this comes from DefaultTheme and is not affected by this server's
        // branding.
        return DefaultTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
    }

    @Override
    public int getToolbarColor(@NonNull Context context) {
        // Uses the theme's status bar tint when set, otherwise the status bar color from
        // ServerColors.
        Integer color = getThemeInstance().lookupBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
        return color != null ? color : new ServerColors(context, this).getStatusBarColor();
    }

    @Override
    public int getIconResId(@NonNull Context context) {
        // Returns a resolved BAR_BUTTON_COLOR color value from the theme, not a drawable resource
        // id.
        return getThemeInstance().resolveBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
    }

    @Override
    public boolean isMyChartActive() {
        // The exact negation of isUsernamePasswordLoginEnabled, so it is true in app review mode,
        // where that method returns false.
        return !isUsernamePasswordLoginEnabled();
    }

    @Override
    public boolean shouldSuppressHomepageOnboarding(@NonNull Context context) {
        // Only self-submitted apps read the branding flag; every other app gets false.
        if (!MyChartManager.isSelfSubmittedApp()) {
            return false;
        }

        return context.getResources().getBoolean(R.bool.Branding_Suppress_Homepage_Onboarding);
    }

    public void setOrgId(final String orgId) {
        this.orgId = orgId;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    private void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    private void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    private void setMyChartBrandName(String brandName) {
        this.myChartBrandName = brandName;
    }

    @Override
    public String getMyChartBrandName() {
        // Never null: an unset brand name comes back as "".
        return Optional.ofNullable(myChartBrandName)
                .orElse("");
    }

    @Override
    public String getWebsiteName() {
        // App review mode forces a fixed website name, whatever the server set; otherwise the
        // value may be null when neither the XML nor the branding supplied one.
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "MOBILECUR";
        }
        return websiteName;
    }

    private void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        // Blank or null country falls back to "US".
        if (!StringUtils.isBlank(country)) {
            return country;
        }
        // Default if the country code wasn't set
        return "US";
    }

    private void setLocations(String locations) {
        // Null or blank becomes "", so searchRank and getLocationArray never see null from this
        // setter.
        this.locations = StringUtils.isBlank(locations) ? "" : locations;
    }

    /** Whether the server uses Bluetooth beacons for arrival (set from its configuration at login). */
    public boolean isBluetoothArrivalEnabled() {
        // Returns the allowAllLocales field, which only setAllowAllLocales and the parcel (boolean
        // slot 5) set.
        return allowAllLocales;
    }

    public boolean isHomepageAvailable() {
        // Only self-submitted apps can show the new home page.
        if (!MyChartManager.isSelfSubmittedApp()) {
            return false;
        }

        // Needs both the server-side HOME_PAGE feature for the current user and the local
        // useNewHomepage flag. The server-side override inside isFeatureAvailable does not remove
        // the need for the local flag here.
        return isFeatureAvailable(SupportedFeature.HOME_PAGE) && isUseNewHomepage();
    }

    public String getDefaultLocale(Context context) {
        // A blank branding resource falls back to the platform default locale's identifier.
        String defaultLocale = context.getString(R.string.Branding_DefaultLocale).trim();
        return (TextHelper.isEmpty(defaultLocale)) ? PELocale.getDefault().getLocaleIdentifier() : defaultLocale;
    }

    public @Nullable String getFormatterLocaleOverride(Context context) {
        // Only branded apps read the override resource; a blank resource, or any non-branded app,
        // gives null, meaning "no override".
        if (MyChartManager.isBrandedApp()) {
            String localeOverride = context.getString(R.string.Branding_FormatterLocaleOverride).trim();
            if (!TextHelper.isEmpty(localeOverride)) {
                return localeOverride;
            }
        }
        return null;
    }

    public @Nullable PELocale getPrimaryLocale() {
        return primaryLocale;
    }

    public void setPrimaryLocale(@NonNull PELocale primaryLocale){
        this.primaryLocale = primaryLocale;
    }

    public void setDxoId(@NonNull String dxoId) {
        this.dxoId = dxoId;
    }

    public int getLoginBgColor() {
        // Parsed from LOGINBGCOLOR through ViewHelper.parseColor on first use; without that option
        // the color is white. createBrandedServer and createCustomServer set the field directly,
        // so this parse is skipped for them.
        if (loginBgColor == 0) {
            if (getOptions().containsKey("LOGINBGCOLOR")) {
                loginBgColor = ViewHelper.parseColor((String) getOptions().get("LOGINBGCOLOR"));
            } else {
                loginBgColor = Color.WHITE;
            }
        }

        return loginBgColor;
    }

    public int getThemeColor() {
        // Same lazy pattern for THEMECOLOR; setThemeInternal feeds the result to the theme as its
        // seed color.
        if (themeColor == 0) {
            if (getOptions().containsKey("THEMECOLOR")) {
                themeColor = ViewHelper.parseColor((String) getOptions().get("THEMECOLOR"));
            } else {
                themeColor = Color.WHITE;
            }
        }

        return themeColor;
    }

    public Bitmap getLoginBanner() {
        return loginBanner;
    }

    public void setLoginBanner(Bitmap loginBanner) {
        this.loginBanner = loginBanner;
    }

    public String[] getMnemonics() {
        if (mnemonics == null) {
            // The regex "\\|" splits on a literal pipe: "ABC|DEF" gives [ABC, DEF]. Without the
            // option the array holds one empty string, which matchRank treats as no match.
            mnemonics = getOptions().containsKey("MNEMONICS") ? ((String) getOptions().get("MNEMONICS")).split("\\|") : new String[]{""};
        }
        return this.mnemonics;
    }

    public String[] getMnemonicsForLogin() {
        if (mnemonicsForLogin == null) {
            // Same parsing as getMnemonics, for FKAMNEMONICS; getSearchTerms adds both lists.
            mnemonicsForLogin = getOptions().containsKey("FKAMNEMONICS") ? ((String) getOptions().get("FKAMNEMONICS")).split("\\|") : new String[]{""};
        }
        return this.mnemonicsForLogin;
    }

    private void setImageHandle(final String imageHandle) {
        // Relative "./" handles are made absolute against the custom server in phonebook mode; see
        // resolveUrl.
        this.imageHandle = resolveUrl(imageHandle);
    }

    public String getImageHandle() {
        return imageHandle;
    }

    @Override
    public String getLoginUrl() {
        // Only createBrandedServer sets androidLoginUrl, from the Branding_Login_URL resource;
        // parsed, custom and parceled entries return null.
        return androidLoginUrl;
    }

    @Override
    public @Nullable String getUrl() {
        // App review mode returns a fixed preview service URL, whatever the server set. A blank
        // URL gives "" instead of null, and any other value goes through UrlUtil.normalizeUrl on
        // every call.
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "https://mobilepreview.example/Interconnect-mobilecur/WCF/MyChartMobile/MyChartMobile.svc/rest";
        } else if (StringUtils.isBlank(url)) {
            return "";
        }
        return UrlUtil.normalizeUrl(url);
    }

    @Override
    public String getFaqUrl(){
        return faqUrl;
    }

    @Override
    public String getSupportPhoneNumber(){
        return supportPhoneNumber;
    }

    @Override
    public String getSupportEmail(){
        return supportEmail;
    }

    /**
     * Returns the website branding URL from XML or resources; it has nothing to do with a
     * geographic region.
     */
    @Override
    public String getRegion() {return websiteBrandingUrl;}

    public String getSignUpUrl() {
        // Read once from SIGNUPURL, defaulting to "", then passed through resolveUrl; the non-null
        // result is cached, so later option changes are not seen. The password and username
        // recovery getters below work the same way.
        if (signUpUrl == null) {
            signUpUrl = (String)getOptions().getOrDefault("SIGNUPURL", "");
            signUpUrl = resolveUrl(signUpUrl);
        }
        return signUpUrl;
    }

    public String getPasswordRecoveryUrl() {
        if (passwordRecoveryUrl == null) {
            passwordRecoveryUrl = (String)getOptions().getOrDefault("PASSWORDRECOVERYURL", "");
            passwordRecoveryUrl = resolveUrl(passwordRecoveryUrl);
        }
        return passwordRecoveryUrl;
    }

    public String getUsernameRecoveryUrl() {
        if (usernameRecoveryUrl == null) {
            usernameRecoveryUrl = (String)getOptions().getOrDefault("USERNAMERECOVERYURL", "");
            usernameRecoveryUrl = resolveUrl(usernameRecoveryUrl);
        }
        return usernameRecoveryUrl;
    }

    @Override
    public boolean isPreferredSecondary() {
        // Reads the options field directly. The option counts as on for "1" or, ignoring case,
        // "true", "android" or "both"; any other value, or no value (default "false"), gives
        // false. The first value read is cached.
        if (samlLoginSecondaryMethod == null) {
            samlLoginSecondaryMethod = (String)options.getOrDefault("SAMLLOGINISSECONDARYMETHOD", "false");
        }
        return samlLoginSecondaryMethod != null && ( samlLoginSecondaryMethod.equals("1")
                        || samlLoginSecondaryMethod.equalsIgnoreCase("true")
                        || samlLoginSecondaryMethod.equalsIgnoreCase("android")
                        || samlLoginSecondaryMethod.equalsIgnoreCase("both"));
    }

    public boolean isUsernamePasswordLoginEnabled() {
        // App review mode returns false before the cache is touched. Otherwise the result is true
        // when DISABLEUSERNAMEPASSWORDLOGIN holds "1", "true", "android" or "both", with the same
        // matching rules as isPreferredSecondary.
        if (MyChartManager.isAppReviewModeEnabled()) {
            return false;
        }
        if (disableUsernamePasswordLogin == null) {
            disableUsernamePasswordLogin = (String)getOptions().getOrDefault("DISABLEUSERNAMEPASSWORDLOGIN", "false");
        }
        return disableUsernamePasswordLogin != null && ( disableUsernamePasswordLogin.equals("1")
                || disableUsernamePasswordLogin.equalsIgnoreCase("true")
                || disableUsernamePasswordLogin.equalsIgnoreCase("android")
                || disableUsernamePasswordLogin.equalsIgnoreCase("both"));
    }

    public boolean isSecondaryLoginEnabled() {
        // Integer parsing is tried first: "1" turns secondary login off, while "0" or "2" leave it
        // on. Text that is not a number, such as "true", falls through to Boolean.parseBoolean, so
        // "TRUE" turns it off and "yes" leaves it on. A missing key leaves it on.
        if (disableSecondaryLogin == null) {
            String disableSecondaryLoginString = (String) options.get("DISABLESECONDARYLOGIN");
            if (disableSecondaryLoginString != null) {
                try {
                    disableSecondaryLogin = Integer.parseInt(disableSecondaryLoginString) == 1;
                } catch (NumberFormatException e) {
                    disableSecondaryLogin = Boolean.parseBoolean(disableSecondaryLoginString);
                }
            } else {
                disableSecondaryLogin = Boolean.FALSE;
            }
        }
        return !disableSecondaryLogin;
    }

    public @Nullable PELocale getServerDefaultLocale() {
        // Without locale settings this falls back to the platform default locale instead of
        // returning null.
        return localeSettings == null ? PELocale.getDefault() : localeSettings.getServerDefaultLocale();
    }

    public boolean hasLocaleSettings(){
        return localeSettings != null;
    }

    public @Nullable LocaleSettings getLocaleSettings(){
        return localeSettings;
    }

    public void setLocaleSettings(LocaleSettings localeSettings) {
        this.localeSettings = localeSettings;
    }

    @Override
    public boolean hasPreloginBuild() {
        return this.hasPreloginBuild;
    }

    public @Nullable PELocale getLocaleForContext(Context context, List preloginLocaleSettingsList) {
        // Unlike the neighboring getters, this returns null when no locale settings exist, so
        // callers must handle null.
        if (localeSettings == null) {
            return null;
        }
        return localeSettings.determineLocale(context, preloginLocaleSettingsList);
    }

    public @Nullable PELocale getDeviceLocaleSettings() {
        // Falls back to the platform default when locale settings were never set up.
        return localeSettings == null ? PELocale.getDefault() : localeSettings.getCurrentLocale();
    }

    public List<PELocale> getLocaleSettingsList(Context context) {
        // Returns a new empty list, not null, when there are no locale settings.
        if (localeSettings == null) {
            return new ArrayList<>();
        }
        return localeSettings.getAllowedLocales(context);
    }

    public void refreshLocaleSettings(Context context) {
        // Does nothing when no locale settings were set up.
        if (localeSettings != null) {
            localeSettings.updateLocale(context);
        }
    }

    @Override
    public @Nullable String getLoginConfigUrl() {
        return loginConfigUrl;
    }

    private void setLoginConfigUrl(final String loginConfigUrl) {
        this.loginConfigUrl = loginConfigUrl;
    }

    private void setWebsiteBrandingUrl(final String websiteBrandingUrl) {
        this.websiteBrandingUrl = websiteBrandingUrl;
    }

    @Override
    public String getLanguage() {
        // Returns the raw ALLOWEDLANGUAGES option, not a single language, or the default language
        // code when the option is absent.
        String languagesString = ((String) getOptions().get("ALLOWEDLANGUAGES"));
        return languagesString == null ? Language.getDefaultLanguage().getCode() : languagesString;
    }

    @Override
    public String getLocale() {
        // Returns the DEFAULTLANGUAGE option string, or the default language code when it is
        // absent.
        String localeString = ((String) getOptions().get("DEFAULTLANGUAGE"));
        return localeString == null ? Language.getDefaultLanguage().getCode() : localeString;
    }

    @Override
    public String getEntryId() {
        // Returns the FORMATTERLOCALE option, not an entry id; without it, the default locale's
        // identifier.
        String formatterLocaleString = (String) getOptions().get("FORMATTERLOCALE");
        return formatterLocaleString == null ? PELocale.getDefault().getLocaleIdentifier() : formatterLocaleString;
    }

    @Override
    public String getLoginIdLabel() {
        return loginIdLabel;
    }

    private void setLoginIdLabel(final String loginIdLabel) {
        this.loginIdLabel = loginIdLabel;
    }

    @Override
    public String getLoginPwLabel() {
        return loginPwLabel;
    }

    private void setLoginPwLabel(final String loginPwLabel) {
        this.loginPwLabel = loginPwLabel;
    }

    public String getUsernameLabel(@NonNull Context context) {
        // A blank server label falls back to the app's standard username string; getPasswordLabel
        // falls back the same way.
        if (StringUtils.isBlank(loginIdLabel)) {
            return context.getString(R.string.wp_login_username);
        }

        return loginIdLabel;
    }

    public String getPasswordLabel(@NonNull Context context) {
        if (StringUtils.isBlank(loginPwLabel)) {
            return context.getString(R.string.wp_login_password);
        }

        return loginPwLabel;
    }

    public @Nullable HashMap getOptions() {
        return options;
    }

    public boolean isTurnOffArCard() {
        return turnOffArCard;
    }

    public void setTurnOffArCard(boolean turnOffArCard) {
        this.turnOffArCard = turnOffArCard;
    }

    /** Whether the server is not production, so the springboard shows its warning banner. */
    public boolean isNonPrd() {
        return nonPrd;
    }

    public void setNonPrd(boolean nonPrd) {
        this.nonPrd = nonPrd;
    }

    public boolean getTurnOffMobileAppReviewCard() {
        return turnOffMobileAppReviewCard;
    }

    public void setTurnOffMobileAppReviewCard(boolean turnOffMobileAppReviewCard) {
        this.turnOffMobileAppReviewCard = turnOffMobileAppReviewCard;
    }

    private void setOptions(HashMap options) {
        this.options = options;
    }

    public boolean isUseNewHomepage() {
        return useNewHomepage;
    }

    public boolean getLoadHomepageMenus() {
        return loadHomepageMenus;
    }

    private void setUseNewHomepageFlag(boolean useNewHomepage) {
        this.useNewHomepage = useNewHomepage;
    }

    private void setLoadHomepageMenus(boolean loadHomepageMenus) { this.loadHomepageMenus = loadHomepageMenus; }

    private void setHasPreloginBuild(boolean hasPreloginBuild) { this.hasPreloginBuild = hasPreloginBuild; }

    public void setTurnOffMobileAppReviewCardFromString(final String showMobileReviewCard) {
        // A blank string leaves the flag unchanged; otherwise only "true", in any case, sets it,
        // and any other text clears it.
        if (StringUtils.isBlank(showMobileReviewCard))
            return;
        setTurnOffMobileAppReviewCard(Boolean.parseBoolean(showMobileReviewCard));
    }

    public boolean isUseRemoteCache() {
        return useRemoteCache;
    }

    public void setUseRemoteCacheFlag(boolean useRemoteCache) {
        this.useRemoteCache = useRemoteCache;
    }

    /** Set from the server configuration at login (its Finland-environment flag). */
    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    /** Forgets the environment flag stored from the server configuration at login. */
    public void clearStoredEnvironment() {
        this.loginFlag = false;
    }

    /** A branded app's server with its home page menus turned on. */
    public boolean isMobileAppEnabled() {
        return MyChartManager.isBrandedApp() && getLoadHomepageMenus();
    }

    public void setUseRemoteFlag(boolean useRemoteFlag) {
        this.useRemoteFlag = useRemoteFlag;
    }

    public Bitmap getActionBarLogo(Context context, boolean lightLogo) {
        // Cached after the first call, so the lightLogo argument matters only then. A later call
        // with the other value still returns the first bitmap. In non-branded apps, lightLogo true
        // picks the _dark drawable and false picks the _light one.
        if (actionBarLogo == null) {
            if (MyChartManager.isBrandedApp()) {
                actionBarLogo = ((BitmapDrawable) context.getDrawable(R.drawable.branding_actionbar_logo)).getBitmap();
            }
            else {
                actionBarLogo = ((BitmapDrawable) context.getDrawable(lightLogo ? R.drawable.wp_actionbar_logo_dark : R.drawable.wp_actionbar_logo_light)).getBitmap();
            }
        }
        return actionBarLogo;
    }

    public Integer getDefaultColor() {
        // Parsed as a decimal integer with Integer.valueOf, so a non-numeric option throws
        // NumberFormatException. Without the option the value is 0, which is cached like any other
        // value.
        if (defaultColor == null) {
            defaultColor = getOptions().containsKey("DEFAULTCOLOR") ? Integer.valueOf((String) getOptions().get("DEFAULTCOLOR"))
                : Integer.valueOf(0);
        }

        return defaultColor;
    }

    public static String resolveServerUrl(final Context context) {
        // Priority: a non-blank override, then the stored custom URL in web-server mode, then the
        // Branding_URL resource. Phonebook mode also uses the resource, because the custom URL
        // there points at a listing, not a server.
        if (!StringUtils.isBlank(urlOverride)) {
            return urlOverride;
        }

        switch (getCustomServerType()) {
            case CUSTOM_SERVER_WEBSERVER:
                return SystemPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
            default:
                return context.getString(R.string.Branding_URL).trim();
        }
    }

    public static @NonNull CustomServerType customServerTypeForUrl(String urlString) {
        // Only the last path segment is checked, in lower case: a URL ending in "list.XML" gives
        // PHONEBOOK. A URL with no path has a null last segment and counts as WEBSERVER.
        if (StringUtils.isBlank(urlString)) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }

        final String lastPathSegment = Uri.parse(urlString).getLastPathSegment();

        if (StringUtils.isBlank(lastPathSegment) || !lastPathSegment.toLowerCase(Locale.US).endsWith(".xml")) {
            return CustomServerType.CUSTOM_SERVER_WEBSERVER;
        }
        else {
            return CustomServerType.CUSTOM_SERVER_PHONEBOOK;
        }
    }

    public static @Nullable WebServer createCustomServer(final @NonNull Context context, final @NonNull String title, final @NonNull String userLabel, final @NonNull String passLabel) {
        // Branded apps never get a custom server entry; callers receive null.
        if (MyChartManager.isBrandedApp()) {
            return null;
        }

        WebServer server = new WebServer();
        server.setOrgId("CUSTOMSERVERORGID");
        HashMap<String, String> serverOptions = new HashMap<>();

        Bitmap bitmap = ((BitmapDrawable) AppCompatResources.getDrawable(context, R.drawable.branding_login_banner)).getBitmap();
        server.setLoginBanner(bitmap);
        server.setLoginBannerAlt(bitmap);
        // An empty handle is not "./", so resolveUrl stores it as "".
        server.setImageHandle("");

        server.setOrganizationName(title);
        server.setMyChartBrandName(title);
        server.setLoginIdLabel(userLabel);
        server.setLoginPwLabel(passLabel);

        // The URL goes through resolveUrl; in phonebook mode a "./" URL becomes absolute.
        server.setServerUrl(SystemPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl));
        server.setCountry("US");
        // Locations are set from getUrl, so they hold the normalized server URL (or "" when
        // blank), which lets searchRank match on parts of the address.
        server.setLocations(server.getUrl());

        final int loginColor = Color.parseColor("#F5EDEF");
        String loginBgColorString = Integer.toHexString(loginColor);
        // The field is set directly and the option holds the same value as hex. getLoginBgColor
        // sees a non-zero field and never parses the option.
        server.loginBgColor = loginColor;
        serverOptions.put("LOGINBGCOLOR", loginBgColorString);
        // The new map replaces the default options map, so this entry carries only LOGINBGCOLOR.
        server.setOptions(serverOptions);

        return server;
    }

    public static void setUrlOverride(final String urlOverride) {
        // Ignored without error once a user is authenticated or partly authenticated; only
        // NOT_AUTHENTICATED lets the override change. Clearing the branded cache makes the next
        // createBrandedServer use the new URL. The current instance is not rebuilt.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }
        WebServer.urlOverride = urlOverride;
        WebServer.brandedInstance = null;
    }

    public static void setWebsiteNameOverride(final String websiteNameOverride) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }
        WebServer.websiteNameOverride = websiteNameOverride;
        WebServer.brandedInstance = null;
    }

    public static void setOrgIdOverride(String orgIdOverride) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }
        WebServer.orgIdOverride = orgIdOverride;
        WebServer.brandedInstance = null;
    }

    public static @Nullable WebServer createBrandedServer(Context context) {
        // The cache is returned before the branded-app check; that check runs only while nothing
        // is cached.
        if (brandedInstance != null) {
            return brandedInstance;
        }

        Resources res = context.getResources();

        if (!MyChartManager.isBrandedApp()) {
            return null;
        }

        WebServer server = new WebServer();
        HashMap<String, String> serverOptions = new HashMap<>();
        String orgId = context.getString(R.string.Branding_OrganizationID).trim();
        // Org id priority: a non-blank override, then the trimmed resource, then "self-submitted"
        // when the resource is empty.
        if (!StringUtils.isBlank(orgIdOverride)) {
            server.setOrgId(orgIdOverride);
        }
        else {
            server.setOrgId(orgId.isEmpty() ? "self-submitted" : orgId);
        }
        server.setOrganizationName(context.getString(R.string.Branding_OrganizationName).trim());
        server.setMyChartBrandName(context.getString(R.string.Branding_MyChartBrandName).trim());

        Bitmap bitmap = ((BitmapDrawable) AppCompatResources.getDrawable(context, R.drawable.branding_login_banner)).getBitmap();
        server.setLoginBanner(bitmap);
        server.setLoginBannerAlt(bitmap);
        server.setImageHandle("");

        server.setLoginIdLabel(context.getString(R.string.Branding_Login_UsernameHint).trim());
        server.setLoginPwLabel(context.getString(R.string.Branding_Login_PasswordHint).trim());

        // Runs through resolveServerUrl, so urlOverride and a custom web server take priority over
        // Branding_URL.
        server.setServerUrl(resolveServerUrl(context));

        final String webSiteName = context.getString(R.string.Branding_WebsiteName).trim();
        // When both the override and the resource are blank, websiteName stays null.
        if (!StringUtils.isBlank(websiteNameOverride)) {
            server.setWebsiteName(websiteNameOverride);
        }
        else if (!TextHelper.isEmpty(webSiteName)) {
            server.setWebsiteName(webSiteName);
        }

        // One expression both sets androidLoginUrl, which getLoginUrl reads, and records the same
        // string under ANDROIDCUSTOMLOGIN.
        serverOptions.put("ANDROIDCUSTOMLOGIN", server.androidLoginUrl = context.getString(R.string.Branding_Login_URL).trim());

        String[] hosts = res.getStringArray(R.array.Branding_Login_AllowedHosts);
        ArrayList list = new ArrayList(hosts.length);
        Collections.addAll(list, hosts);
        // Assigning allowedHosts here means getFeatures returns this list as is and never parses
        // the option built below.
        server.allowedHosts = list;
        // The option mirrors the list as a comma-joined string: [a, b, c] becomes "a,b,c". With no
        // hosts the key is left out.
        if (list.size() > 0) {
            StringBuilder sb = new StringBuilder((String)list.get(0));
            for(int i = 1; i < list.size(); ++i) {
                sb.append(",");
                sb.append((String)list.get(i));
            }
            serverOptions.put("PRELOGINALLOWEDHOSTS", sb.toString());
        }

        // Each flag is written as "true" only when its resource is true. With the key absent, the
        // lazy getters fall back to their "off" defaults.
        if (context.getResources().getBoolean(R.bool.Branding_Disable_Secondary_Login)) {
            serverOptions.put("DISABLESECONDARYLOGIN", "true");
        }
        if (context.getResources().getBoolean(R.bool.Branding_Disable_Username_Password_Login)) {
            serverOptions.put("DISABLEUSERNAMEPASSWORDLOGIN", "true");
        }
        if (context.getResources().getBoolean(R.bool.Branding_SAML_Login_Is_Secondary_Method)) {
            serverOptions.put("SAMLLOGINISSECONDARYMETHOD", "true");
        }


        // Add signup, password recovery and username recovery urls
        String signUpUrl = context.getString(R.string.Branding_Signup_URL).trim();
        // Empty resources add no key, so getSignUpUrl and the recovery getters return "" through
        // their getOrDefault default.
        if (signUpUrl.length() > 0) {
            serverOptions.put("SIGNUPURL", signUpUrl);
        }
        String passwordRecoveryUrl = context.getString(R.string.Branding_Recover_Password_URL).trim();
        if (passwordRecoveryUrl.length() > 0) {
            serverOptions.put("PASSWORDRECOVERYURL", passwordRecoveryUrl);
        }
        String usernameRecoveryUrl = context.getString(R.string.Branding_Recover_Username_URL).trim();
        if (usernameRecoveryUrl.length() > 0) {
            serverOptions.put("USERNAMERECOVERYURL", usernameRecoveryUrl);
        }

        try {
            // OR-ing with 0xff000000 forces full alpha, so the color is opaque: 0x80336699 becomes
            // 0xff336699. A missing resource falls back to white.
            server.loginBgColor = res.getColor(R.color.Branding_LoginBackground) | 0xff000000;
        }
        catch (Resources.NotFoundException ex) {
            server.loginBgColor = Color.WHITE;
        }
        // Stored as hex without "#": opaque white becomes "ffffffff".
        serverOptions.put("LOGINBGCOLOR", Integer.toHexString(server.loginBgColor));
        try {
            server.themeColor = res.getColor(R.color.Branding_ThemeColor) | 0xff000000;
        } catch (Resources.NotFoundException ex) {
            server.themeColor = Color.WHITE;
        }
        serverOptions.put("THEMECOLOR", Integer.toHexString(server.themeColor));
        // All the options are gathered in a local map first and attached to the server only here,
        // so lazy getters called earlier in this method would not see them.
        server.setOptions(serverOptions);

        // The primary locale comes from Branding_ServerPrimaryLocale, or the platform default when
        // that resource is blank.
        server.setPrimaryLocale(PELocale.fromString(server.getServerPrimaryLocale(context)));

        // Because this method already returned for non-branded apps, the override resource is
        // always read here; a blank resource leaves formatterLocale null.
        String localeOverride = server.getFormatterLocaleOverride(context);
        if (localeOverride != null) {
            server.setFormatterLocale(PELocale.fromString(localeOverride));
        }

        final PELocale defaultLocale = PELocale.fromString(server.getDefaultLocale(context));
        final List preloginLocaleSettingsList = PELocale.fromStrings(server.getAllowedLocales(context));
        // Locale settings are built only when the default locale has a non-blank identifier and
        // the allowed list is not empty. Otherwise localeSettings stays null and the locale
        // getters use their platform-default fallbacks.
        if (!StringUtils.isBlank(defaultLocale.getLocaleIdentifier()) && !preloginLocaleSettingsList.isEmpty()) {
            server.setupLocaleSettings(context, defaultLocale, preloginLocaleSettingsList);
        }

        // These flags come straight from boolean resources and replace the field defaults; for
        // example loadHomepageMenus, which starts true, can become false here.
        server.setUseNewHomepageFlag(context.getResources().getBoolean(R.bool.Branding_Use_New_Homepage));
        server.setLoadHomepageMenus(context.getResources().getBoolean(R.bool.Branding_Load_Homepage_Menus));
        server.setTurnOffMobileAppReviewCard(context.getResources().getBoolean(R.bool.Branding_Turn_Off_Mobile_App_Review_Card));

        server.setTurnOffOnboardingSecondaryLogin(context.getResources().getBoolean(R.bool.Branding_Turn_Off_Onboarding_Secondary_Login));

        // Blank config or branding URLs are not stored. isAuthenticated then returns true, and
        // getTitle and getRegion return null.
        String loginConfigUrl = context.getResources().getString(R.string.Branding_Login_Config_File_Url);
        if (!StringUtils.isBlank(loginConfigUrl)) {
            server.setLoginConfigUrl(loginConfigUrl);
        }

        server.setHasPreloginBuild(context.getResources().getBoolean(R.bool.Branding_Has_Prelogin_Build));

        String websiteBrandingUrl = context.getResources().getString(R.string.Branding_Login_Website_Branding_Url);
        if (!StringUtils.isBlank(websiteBrandingUrl)) {
            server.setWebsiteBrandingUrl(websiteBrandingUrl);
        }

        // StringUtils.getStringBidi reads the phone number resource, so its text direction stays
        // correct in right-to-left layouts.
        String supportPhoneNumber = StringUtils.getStringBidi(context, R.string.Branding_Support_Phone_Number).trim();
        if (!StringUtils.isBlank(supportPhoneNumber)) {
            server.setSupportPhoneNumber(supportPhoneNumber);
        }

        String supportEmail = context.getResources().getString(R.string.Branding_Support_Email_Address).trim();
        if (!StringUtils.isBlank(supportEmail)) {
            server.setSupportEmail(supportEmail);
        }

        String faqUrl = context.getResources().getString(R.string.Branding_FAQ_URL);
        if (!StringUtils.isBlank(faqUrl)) {
            server.setFaqUrl(faqUrl);
        }

        // Cached last, only after every field is filled, so getBrandedServer never returns a
        // half-built entry. The current instance is not changed here.
        brandedInstance = server;

        return server;
    }

    private @Nullable String resolveUrl(@Nullable final String urlString) {
        // Only strings starting with "./" are rewritten, and only in phonebook mode. The relative
        // path is kept, and scheme and authority are copied from the custom server URL, so assets
        // named relative to the listing are fetched from the listing's host. Any other string,
        // including null, is returned unchanged.
        if (urlString != null && urlString.startsWith("./") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            final String customServerUrl = SystemPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
            final Uri customServerUri = Uri.parse(customServerUrl);
            final Uri relativeUri = Uri.parse(urlString);
            final Uri.Builder uriBuilder = relativeUri.buildUpon();
            uriBuilder.scheme(customServerUri.getScheme());
            uriBuilder.authority(customServerUri.getAuthority());
            return uriBuilder.build().toString();
        }
        return urlString;
    }

    private void setUseNewHomepageFromString(final String useNewHomepage) {
        // A blank value keeps the current flag; otherwise only "true", in any case, turns it on.
        if (StringUtils.isBlank(useNewHomepage))
            return;

        setUseNewHomepageFlag(Boolean.parseBoolean(useNewHomepage));
    }

    /**
     * The fields are tried in a fixed order: organization name, brand name, locations, then each
     * mnemonic. The first field that gives any rank wins, even if a later field would rank higher.
     */
    CustomerSearchRank searchRank(String match) {
        CustomerSearchRank rank = matchRank(match, getOrganizationName());
        if (rank != CustomerSearchRank.NO_MATCH) {
            return rank;
        }

        rank = matchRank(match, getMyChartBrandName());
        if (rank != CustomerSearchRank.NO_MATCH) {
            return rank;
        }

        rank = matchRank(match, locations);
        if (rank != CustomerSearchRank.NO_MATCH) {
            return rank;
        }

        String[] mnemonics = getMnemonics();
        for (String mnemonic : mnemonics) {
            rank = matchRank(match, mnemonic);
            if (rank != CustomerSearchRank.NO_MATCH) {
                return rank;
            }
        }


        // Reaching here means every check returned NO_MATCH.
        return rank;
    }

    /**
     * Tag names that parseFromXml matches ignoring case, so "orgid" and "OrgID" both work.
     */
    private static class KeysToRead {
        private static final String orgIdKey = "OrgID",
                nameKey = "name",
                MyChartBrandNameKey = "MyChartBrandName",
                locationsKey = "locations",
                urlKey = "url",
                imageHandleKey = "imageHandle",
                loginIdLabelKey = "loginIDlabel",
                loginPwLabelKey= "loginPWlabel",
                countryKey = "country",
                WebsiteNameKey = "WebsiteName",
                DxoIdKey = "DxoID";
    }

    public String getServerPrimaryLocale(@NonNull Context context) {
        // A blank resource falls back to the platform default locale identifier.
        String serverPrimaryLocale = context.getString(R.string.Branding_ServerPrimaryLocale).trim();
        return TextHelper.isEmpty(serverPrimaryLocale) ? PELocale.getDefault().getLocaleIdentifier() : serverPrimaryLocale;
    }

    public List<String> getAllowedLocales(@NonNull Context context) {
        // Only the whole string is trimmed before splitting: "en-US,es" gives [en-US, es]. A blank
        // resource splits into one empty string, which is replaced by the default locale
        // identifier. Both branches return immutable lists.
        List<String> allowedLocales = List.of(context.getString(R.string.Branding_AllowedLocales).trim().split(","));
        return allowedLocales.size() == 1 && ((String) allowedLocales.get(0)).isEmpty()
                ? List.of(PELocale.getDefault().getLocaleIdentifier()) : allowedLocales;
    }

    @Override
    public void parseFromXml(@NonNull XmlPullParser xmlPullParser, String endTag) throws IOException, XmlPullParserException {
        // Reads events until XmlUtils.isWithinElement reports that endTag has closed; tags this
        // method does not know are skipped.
        int event = xmlPullParser.next();
        while (XmlUtils.isWithinElement(xmlPullParser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.getLocalName(xmlPullParser);
                // OrgID and DxoID are tested with separate if statements before the else-if chain,
                // but each tag name matches at most one branch, so each element calls at most one
                // setter.
                if (tagName.equalsIgnoreCase(KeysToRead.orgIdKey)) {
                    // nextText reads the element's text and leaves the parser on its end tag; the
                    // next() at the bottom of the loop then moves past it.
                    setOrgId(xmlPullParser.nextText());
                }
                if (tagName.equalsIgnoreCase(KeysToRead.DxoIdKey)) {
                    setDxoId(xmlPullParser.nextText());
                }
                if (tagName.equalsIgnoreCase(KeysToRead.countryKey)) {
                    setCountry(xmlPullParser.nextText());
                }
                else if (tagName.equalsIgnoreCase(KeysToRead.nameKey)) {
                    setOrganizationName(xmlPullParser.nextText());
                }
                else if (tagName.equalsIgnoreCase(KeysToRead.MyChartBrandNameKey)) {
                    setMyChartBrandName(xmlPullParser.nextText());
                }
                else if (tagName.equalsIgnoreCase(KeysToRead.locationsKey)) {
                    setLocations(xmlPullParser.nextText());
                }
                else if (tagName.equalsIgnoreCase(KeysToRead.urlKey)) {
                    // The server URL goes through resolveUrl, so in phonebook mode a "./" URL is
                    // made absolute against the custom server.
                    setServerUrl(xmlPullParser.nextText());
                }
                else if (tagName.equalsIgnoreCase(KeysToRead.imageHandleKey)) {
                    setImageHandle(xmlPullParser.nextText());
                }
                else if (tagName.equalsIgnoreCase(KeysToRead.loginIdLabelKey)) {
                    setLoginIdLabel(xmlPullParser.nextText());
                }
                else if (tagName.equalsIgnoreCase(KeysToRead.loginPwLabelKey)) {
                    setLoginPwLabel(xmlPullParser.nextText());
                }
                else if (tagName.equalsIgnoreCase("ArrayOfOptions")) {
                    // Option pairs are read into the existing map. Derived flags are set only for
                    // keys that are present, so flags whose keys are absent keep their earlier
                    // values.
                    XmlUtils.readMap("ArrayOfOptions", "key", "value", xmlPullParser, this.options);
                    if (this.options.containsKey("USENEWHOMEPAGE")) {
                        setUseNewHomepageFromString((String) this.options.get("USENEWHOMEPAGE"));
                    }
                    if (this.options.containsKey("TURNOFFARCARD")) {
                        // TURNOFFARCARD feeds setTurnOffMobileAppReviewCardFromString, so it sets
                        // turnOffMobileAppReviewCard. turnOffArCard changes only through
                        // setTurnOffArCard or the parcel.
                        setTurnOffMobileAppReviewCardFromString((String) this.options.get("TURNOFFARCARD"));
                    }
                    // This key sets turnOffOnboardingSecondaryLogin.
                    if (this.options.containsKey("TURNOFFONBOARDINGSECONDARYLOGIN")) {
                        // Boolean.parseBoolean makes any value except "true", in any case, switch
                        // the flag off.
                        setTurnOffOnboardingSecondaryLogin(Boolean.parseBoolean((String) this.options.get("TURNOFFONBOARDINGSECONDARYLOGIN")));
                    }
                    if (this.options.containsKey("SUPPORTPHONENUMBER")) {
                        setSupportPhoneNumber((String) this.options.get("SUPPORTPHONENUMBER"));
                    }
                    if (this.options.containsKey("SUPPORTEMAILADDRESS")) {
                        setSupportEmail((String) this.options.get("SUPPORTEMAILADDRESS"));
                    }
                    if (this.options.containsKey("FAQURL")) {
                        setFaqUrl((String) this.options.get("FAQURL"));
                    }
                    // Both a missing and an empty override leave formatterLocale unchanged.
                    if (options.containsKey("FORMATTERLOCALEOVERRIDE") && !TextHelper.isEmpty((String)options.get("FORMATTERLOCALEOVERRIDE"))) {
                        setFormatterLocale(PELocale.fromString((String)options.get("FORMATTERLOCALEOVERRIDE")));
                    }
                }
                else if (tagName.equalsIgnoreCase(KeysToRead.WebsiteNameKey)) {
                    setWebsiteName(xmlPullParser.nextText());
                } else if (tagName.equalsIgnoreCase("loginConfigUrl")) {
                    setLoginConfigUrl(xmlPullParser.nextText());
                } else if (tagName.equalsIgnoreCase("hasPreloginBuild")) {
                    setHasPreloginBuild(Boolean.parseBoolean(xmlPullParser.nextText()));
                } else if (tagName.equalsIgnoreCase("websiteBrandingUrl")) {
                    setWebsiteBrandingUrl(xmlPullParser.nextText());
                }
            }
            event = xmlPullParser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel constructor must read the same fields in exactly this order. A
        // new field has to be added at the same position in both places.
        dest.writeString(orgId);
        dest.writeString(organizationName);
        dest.writeString(websiteName);
        dest.writeString(myChartBrandName);
        dest.writeString(url);
        dest.writeString(imageHandle);
        dest.writeString(loginIdLabel);
        dest.writeString(loginPwLabel);
        dest.writeString(locations);
        // The options map and the theme travel as Serializable objects, so their contents must be
        // serializable.
        dest.writeSerializable(options);
        dest.writeStringList(locationList);

        // Seven flags packed by position; the constructor reads them back by index 0 to 6, so the
        // order of this array must match theirs.
        boolean [] booleans = new boolean[] {useNewHomepage, turnOffMobileAppReviewCard, turnOffOnboardingSecondaryLogin, turnOffArCard, useRemoteCache, allowAllLocales, useRemoteFlag};
        dest.writeBooleanArray(booleans);
        dest.writeString(loginConfigUrl);
        dest.writeString(websiteBrandingUrl);
        dest.writeSerializable(theme);
    }

    /**
     * The platform uses CREATOR to rebuild entries from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>() {
        @Override
        public WebServer createFromParcel(Parcel in) {
            return new WebServer(in);
        }

        @Override
        public WebServer[] newArray(int size) {
            return new WebServer[size];
        }
    };

    public WebServer(Parcel in) {
        // Fields not in the parcel keep their declared defaults in the restored copy, for example
        // country, dxoId, bitmaps and locale settings. Lazy caches are rebuilt from the restored
        // options map on first use.
        orgId = in.readString();
        organizationName = in.readString();
        websiteName = in.readString();
        myChartBrandName = in.readString();
        url = in.readString();
        imageHandle = in.readString();
        loginIdLabel = in.readString();
        loginPwLabel = in.readString();
        // Goes through setLocations, so a null string read back becomes "".
        setLocations(in.readString());

        options = ((HashMap) in.readSerializable());
        // Appends into the locationList field, which its initializer has already created as an
        // empty list.
        in.readStringList(locationList);

        // Must stay the same length as the array in writeToParcel, because readBooleanArray
        // expects an array of matching length.
        boolean [] booleans = new boolean [7];
        in.readBooleanArray(booleans);

        useNewHomepage = booleans[0];
        turnOffMobileAppReviewCard = booleans[1];
        turnOffOnboardingSecondaryLogin = booleans[2];
        turnOffArCard = booleans [3];
        useRemoteCache = booleans [4];
        allowAllLocales = booleans [5];
        useRemoteFlag = booleans [6];
        loginConfigUrl = in.readString();
        websiteBrandingUrl = in.readString();
        theme = (BrandedTheme) in.readSerializable();
    }

    private void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    private void setSupportPhoneNumber(String supportPhoneNumber) {
        this.supportPhoneNumber = supportPhoneNumber;
    }

    private void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    private void setServerUrl(String serverUrl) {
        // Every URL that reaches the url field goes through resolveUrl, except the direct
        // assignment in the Parcel constructor.
        url = resolveUrl(serverUrl);
    }

    public void setLocationList(ArrayList locationList) {
        this.locationList = locationList;
    }

    public ArrayList getLocationList() {
        return locationList;
    }

    public void setCustomHeaders(HashMap customHeaders) {
        this.customHeaders = customHeaders;
    }

    public @Nullable HashMap getCustomHeaders() {
        return customHeaders;
    }

    @Override
    public String getDefaultDxoId() {
        return dxoId;
    }

    public PELocale getFormatterLocale() {return formatterLocale;}

    public void setFormatterLocale(PELocale formatterLocale) {this.formatterLocale = formatterLocale;}

    public String [] getLocationArray() {
        // Example: "Zeta, alpha,, Beta" splits, trims and drops the empty piece, leaving [Zeta,
        // alpha, Beta], which natural string order sorts to [Beta, Zeta, alpha] because capital
        // letters sort before lower-case ones.
        if (StringUtils.isBlank(locations)) {
            return new String [0];
        }
        return Arrays.stream(locations.split(","))
                .map(String::trim)
                .filter(location -> isNotEmpty(location))
                .sorted()
                .toArray(WebServer::newStringArray);
    }

    public void setThemeInternal(@NonNull BrandedTheme theme, boolean override) {
        // With override false, an already configured theme is kept. Otherwise the new theme
        // replaces it and is seeded with getThemeColor, which may parse THEMECOLOR at this point.
        if (!override && this.theme.isConfigured()) {
            return;
        }
        this.theme = theme;
        this.theme.applySeedColor(this.getThemeColor());
    }

    public void setAllowAllLocales(boolean setValue) {
        allowAllLocales = setValue;
    }

    public void setupLocaleSettings(Context context, @Nullable PELocale defaultLocale, @NonNull List preloginLocaleSettingsList) {
        // When the allow-all-locales preference is set, the caller's list is replaced with every
        // locale plus one extra locale from PELocale. Any exception from that step is swallowed,
        // and the original list is used.
        try {
            //set allowed locales if overridden
            if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyAllowAllLocales)) {
                preloginLocaleSettingsList = PELocale.allLocales();
                preloginLocaleSettingsList.add(PELocale.Companion.getGIBBERISH_EPIC());
            }
        }catch (Exception e){
        }

        ServerLocaleSourceReader serverLocaleSourceReader;

        // Without a default locale or any allowed locale, locales come from this server's
        // phonebook data; otherwise they come from the fixed list given here.
        if (defaultLocale == null || preloginLocaleSettingsList.isEmpty()) {
            serverLocaleSourceReader = new PhonebookLocaleSourceReader(this);
        } else {
            serverLocaleSourceReader = new FixedLocaleSourceReader(defaultLocale, preloginLocaleSettingsList);
        }

        AndroidDeviceLocaleSettings deviceLocaleSourceReader = new AndroidDeviceLocaleSettings();
        // Device locale settings are combined with the server reader chosen above; the result
        // becomes this entry's localeSettings.
        setLocaleSettings(new LocaleSettings(context, serverLocaleSourceReader, deviceLocaleSourceReader));
    }

    @Nullable
    public String getBrandLogoUrl() {
        // BRANDLOGOURL is read once, defaulting to "". After that, on every call, a theme image
        // base URL plus the current user's banner file name replace the cached value: base
        // ".../img/" with file "logo.png" gives ".../img/logo.png". The replaced value stays after
        // the user changes.
        if(brandLogoUrl == null) {
            brandLogoUrl = (String)getOptions().getOrDefault("BRANDLOGOURL", "");
        }

        final MyChartUser currentUser = WPUser.getCurrentUser();
        if (!StringUtils.isBlank(getThemeInstance().getImageBaseUrl()) && currentUser != null && !StringUtils.isBlank(currentUser.getBannerLogoFileName())) {
            brandLogoUrl = getThemeInstance().getImageBaseUrl() + currentUser.getBannerLogoFileName();
        }

        return brandLogoUrl;
    }

    @Override
    public String getLogoUrl() {
        return getBrandLogoUrl();
    }

    /** The login configuration file (its URL); OrganizationLoginLoader loads it when the entry is not authenticated. */
    @Override
    public String getTitle() {
        return getLoginConfigUrl();
    }

    /** Without a configuration file URL, the configuration comes from the server's own web service. */
    @Override
    public boolean isAuthenticated() {
        return StringUtils.isBlank(getLoginConfigUrl());
    }

    @Override
    public String getPhoneNumber() {
        return getSupportPhoneNumber();
    }

    /** The names the organization is also known by (its mnemonics). */
    @Override
    public String getAlias() {
        return String.join(", ", getMnemonics());
    }

    @Override
    public String getAddress() {
        // Returns the stored URL field as is, without the app review override or the normalization
        // that getUrl applies.
        return url;
    }

    @Override
    public String getDescription() {
        // Same value as getWebsiteName, including the fixed app review name.
        return getWebsiteName();
    }

    @Override
    public String getToolbarName() {
        return getMyChartBrandName();
    }

    @Override
    public String getShortName() {
        return getOrganizationName();
    }

    /** The organization's locations, shown under its name. */
    @Override
    public String getSubtitle() {
        return locations;
    }

    /** An organization the user saved to their list. */
    @Override
    public boolean isPreferred() {
        return WebServerPreferences.getSavedOrgIds().contains(getOrgId());
    }

    public @Nullable String getLoginImageUrl() {
        // LOGINIMAGEURL wins over the image handle. The result goes through resolveUrl and is
        // cached for later calls, even when it is null.
        if (loginImageUrl == null) {
            if (getOptions().containsKey("LOGINIMAGEURL")) {
                loginImageUrl = (String) getOptions().get("LOGINIMAGEURL");
            } else {
                loginImageUrl = getImageHandle();
            }

            loginImageUrl = resolveUrl(loginImageUrl);
        }

        return loginImageUrl;
    }

    public @Nullable String getBrandHeaderUrl() {
        // Comes from the theme's background image URL; getBrandHeader falls back to the bundled
        // drawable when it is blank.
        return getThemeInstance().getBackgroundImageUrl();
    }

    @Override
    public ArrayList getSamlLoginCookiesToPersist() {
        // Because an empty list means "not read", a blank option is looked up again on every call.
        // Items are trimmed but not filtered, so "a, ,b" gives [a, "", b].
        if (samlLoginCookiesToPersist.isEmpty()) {
            String cookiesString = (String) options.getOrDefault("SAMLLOGINCOOKIESTOPERSIST", "");
            if(!StringUtils.isBlank(cookiesString)) {
                ArrayList<String> cookies = new ArrayList<>(Arrays.asList(cookiesString.split(",")));
                for(String cookie : cookies) {
                    samlLoginCookiesToPersist.add(cookie.trim());
                }
            }
        }
        return samlLoginCookiesToPersist;
    }

    @Nullable
    @Override
    public String getSamlLoginDomainToUseForCookiesToPersist() {
        // Read once from the options field, with "" when the key is absent; a key mapped to null
        // leaves the cache null, so it is read again next time.
        if(samlCookieDomain == null) {
            samlCookieDomain = (String) options.getOrDefault("SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST", "");
        }
        return samlCookieDomain;
    }

    @Override
    public boolean isFeatureAvailable(SupportedFeature feature) {
        // With no signed-in user, every feature reports false. Otherwise each feature maps to one
        // membership test on the user's per-year service sets.
        final MyChartUser currentUser = WPUser.getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        switch (feature) {
            case HAPPY_TOGETHER:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.HAPPY_TOGETHER);
            case HAPPENING_SOON:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.HAPPENING_SOON);
            case PROVIDER_PHOTOS:
                return currentUser.getAvailable2016Features().contains(EpicServicesAvailable2016.PROVIDER_PHOTOS);
            case HOME_PAGE:
                // The home page needs the server's HomePage service plus either the server's
                // UseHomePage override or the local useNewHomepage flag: HomePage with the
                // override gives true even while the local flag is off.
                boolean supportsFeatures = currentUser.getAvailable2019Features()
                        .contains(EpicServicesAvailable2019.HomePage);

                boolean hasOverride = currentUser.getAvailable2019Features()
                        .contains(EpicServicesAvailable2019.UseHomePage);

                // Also consider the local useHomePage flag.
                boolean useHomePage = isUseNewHomepage();

                return supportsFeatures && (hasOverride || useHomePage);

            case EDUCATION:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.EDUCATION);
            case H2G_ACTIONS:
                return ActivityUtils.isH2GActionsAvailable();
            case TO_DO:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.TODO);
            case PATIENT_ENTERED_FLOWSHEETS:
                return currentUser.getAvailable2014Features().contains(EpicServicesAvailable2014.PatientEnteredFlowsheets);
            case PATIENT_FRIENDLY_NAME:
                return currentUser.getAvailable2016Features().contains(EpicServicesAvailable2016.PATIENT_FRIENDLY_NAME);
            case ENCOUNTERSPECIFIC_MEDICATIONS:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.ENCOUNTERSPECIFIC_MEDICATIONS);
            case PROBLEM_LIST:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.ENCOUNTER_PROBLEM_LIST);
            case TEST_RESULTS:
                return currentUser.getAvailable2016Features().contains(EpicServicesAvailable2016.TEST_RESULTS_LIST);
            case CLINICAL_INFO:
                return currentUser.getAvailable2016Features().contains(EpicServicesAvailable2016.CLINICAL_INFO);
            case MYCHART_SEARCH:
                // Search also needs the local enable-search preference; without it the server's
                // answer is never checked.
                if (!SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyEnableSearch)) {
                    return false;
                }
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_SEARCH);
            case MYCHART_EPIC_FUN_FACTS:
                return currentUser.getAvailable2025Features().contains(EpicServicesAvailable2025.MYCHART_EPIC_FUN_FACTS);
            case DECLUTTERED_QNR_NAVIGATION_BUTTONS:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.DECLUTTERED_QNR_NAVIGATION_BUTTONS);
            case MYCHART_PREVIEW_FEATURES:
                return currentUser.getAvailable2025Features().contains(EpicServicesAvailable2025.MYCHART_PREVIEW_FEATURES);
            case CARETEAM_SCHEDULING:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.CARETEAM_SCHEDULING);
            case TREATMENT_TEAM:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.TREATMENT_TEAM);
            case MYC3_NOTIFICATION_SETTINGS:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.MYC3_NOTIFICATION_SETTINGS);
            case MARK_HMTOPIC_COMPLETE:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.MARK_HMTOPIC_COMPLETE);
            case MYC3_PERSONALIZATION:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.MYC3_PERSONALIZATION);
            case MO_DIRECT_URL:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.MO_DIRECT_URL);
            case NPP_MOBILE_OPTIMIZED_WEB:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.NPP_MOBILE_OPTIMIZED_JUMP);
            case MYC3_TIMEZONE_CUSTOMIZATION:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.MYCVC_TIMEZONE_CUSTOMIZATION);
            case MOBILE_OPTIMIZED_WEB:
                return currentUser.getAvailable2015Features().contains(EpicServicesAvailable2015.MobileOptimizedWeb);
            case TWO_FACTOR_OPT_IN:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.TwoFactorOptIn);
            case HM_SCHEDULING:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.HMScheduling);
            case PATIENT_CREATED_TASK:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.PATIENT_CREATED_TASK);
            case TO_DO_PROGRESS:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.TODO_PROGRESS);
            case MYC3_TASK_TYPE_NOTIFICATIONS:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.MYC3_TASK_TYPE_NOTIFICATIONS);
            case TREATMENT_TEAM_2019:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.TREATMENT_TEAM);
            case PANEL_APPOINTMENTS:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.PANEL_APPOINTMENTS);
            case MO_MESSAGES:
                return currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.MO_MESSAGES);
            case MO_SHORTCUT_PERSONALIZATION:
                return  currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.MO_SHORTCUT_PERSONALIZATION);
            case EXPLORE_MORE_AUDITING:
                return  currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.EXPLORE_MORE_AUDITING);
            case COVID_STATUS:
                return  currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.COVID_STATUS);
            case MO_TO_DO_CHANGE_DETAILS:
                return  currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.MO_TO_DO_CHANGE_DETAILS);
            case BRANDING_PATHS_LOOKUP:
                return currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.BRANDING_PATHS_LOOKUP);
            case TO_DO_PERSISTENT_QUESTIONNAIRES:
                return currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.TO_DO_PERSISTENT_QUESTIONNAIRES);
            case TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS);
            case UPCOMING_ORDERS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.UPCOMING_ORDERS);
            case HP_REMOVE_FUN_ICONS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.HP_REMOVE_FUN_ICONS);
            case HOW_TO_VIDEOS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.HOW_TO_VIDEOS);
            case MO_PERSONAL_INFORMATION:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_PERSONAL_INFORMATION);
            case LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT:
                // Shares the HomePage service test with HOME_PAGE, but without the override or
                // local-flag checks.
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.HomePage);
            case MO_TO_DO:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_TO_DO);
            case MO_EDUCATION:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_EDUCATION);
            case MO_EDUCATION_IP:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_EDUCATION_IP);
            case COVID_PDF:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_PDF);
            case MO_IMMUNIZATIONS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_IMMUNIZATIONS);
            case PRELOGIN_COVID_STATUS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.PRELOGIN_COVID_STATUS);
            case EMMI_EDUCATION:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.EMMI_EDUCATION);
            case HOME_PAGE_MENU_AUDIT:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.HOME_PAGE_MENU_AUDIT);
            case COVID_REGISTRY_QUERY:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_REGISTRY_QUERY);
            case COVID_VACCINE_RECONCILIATION:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_VACCINE_RECONCILIATION);
            case COVID_STATUS_ALWAYS_ON:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_STATUS_ALWAYS_ON);
            case COVID_TEST_RESULTS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_TEST_RESULTS);
            case COVID_CREDENTIALS_HOW_TO_VIDEO:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_CREDENTIALS_HOW_TO_VIDEO);
            case ENCOUNTER_SUMMARY_PDF_DOWNLOAD:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.ENCOUNTER_SUMMARY_PDF_DOWNLOAD);
            case H2G_COVID_VACCINE_SYNC:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.H2G_COVID_VACCINE_SYNC);
            case MO_COMMUNICATION_PREFERENCES:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_COMMUNICATION_PREFERENCES);
            case NEW_BDSD_QNR_SECURITY:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.NEW_BDSD_QNR_SECURITY);
            case ACCOUNT_DEACTIVATION:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.ACCOUNT_DEACTIVATION);
            case FEATURE_LIBRARY:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.FEATURE_LIBRARY);
            case ARRIVAL_EVENT_AUDIT:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.ARRIVAL_EVENT_AUDIT);
            case MO_APPOINTMENT_ARRIVAL:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_APPOINTMENT_ARRIVAL);
            case FEATURE_USAGE_LOGGING:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.FEATURE_USAGE_LOGGING);
            case PATIENT_ESTIMATES:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.PATIENT_ESTIMATES);
            case MO_TEST_RESULTS:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_TEST_RESULTS);
            case BDSD_MO_TEST_RESULTS:
                return currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.BDSD_MO_TEST_RESULTS);
            case MO_PROVIDER_DETAILS:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_PROVIDER_DETAILS);
            case TWO_FACTOR_INFO_FOR_LOGIN:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.TWO_FACTOR_INFO_FOR_LOGIN);
            case MO_MY_DOCUMENTS:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.MO_MY_DOCUMENTS);
            case SELF_REPORTED_CLINICAL_UPDATES:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.SELF_REPORTED_CLINICAL_UPDATES);
            case MO_APPOINTMENT_TICKET_DECLINE:
                return  currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.MO_APPOINTMENT_TICKET_DECLINE);
            case MO_PROVIDER_FINDER:
                return  currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.MO_PROVIDER_FINDER);
            case PERSONAL_NOTES:
                return  currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.PERSONAL_NOTES);
            case NPP_FDI_LINK:
                return  currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.NPP_FDI_LINK);
            case MYCHART_CENTRAL:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL);
            case MO_TRACK_MY_HEALTH:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_TRACK_MY_HEALTH);
            case MO_PAPERLESS_SETTINGS:
                return currentUser.getAvailable2024Features()
                        .contains(EpicServicesAvailable2024.MO_PAPERLESS_SETTINGS);
            case HEALTH_CONNECT:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.HEALTH_CONNECT);
            case MO_PAST_VISIT_DETAILS:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.PAST_VISIT_DETAILS);
            case EXPANDED_HOMEPAGE_SHORTCUTS:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.EXPANDED_HOMEPAGE_SHORTCUTS);
            case REMOTE_PROXY_ACCESS:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.REMOTE_PROXY_ACCESS);
            case PATIENT_ACCESS_UPDATES:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.PATIENT_ACCESS_UPDATES);
            case MO_HEALTH_SUMMARY:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_HEALTH_SUMMARY);
            case OIDC_FEDERATED_LOGOUT:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.OIDC_FEDERATED_LOGOUT);
            case SHOULD_USE_ORG_LOGO_CE:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.SHOULD_USE_ORG_LOGO_CE);
            case MYCHART_CENTRAL_DTC:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL_DTC);
            case MO_SHARE_EVERYWHERE:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_SHARE_EVERYWHERE);
            case MYCHART_CENTRAL_ON:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL_ON);
            case DRIVING_DIRECTIONS_CONSENT_ENABLED:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.DRIVING_DIRECTIONS_CONSENT_ENABLED);
            case MYCHART_CENTRAL_V1:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL_V1);
            case SHARE_EVERYWHERE:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.SHARE_EVERYWHERE);
            // Any feature not listed above reports false.
            default:
                return false;
        }
    }

    @Override
    public @NonNull ArrayList getSearchTerms() {
        // The order is organization name, brand name, mnemonics, then login mnemonics. The brand
        // name is skipped when it equals, ignoring case, the app's standard name string read
        // through MyChartManager.applicationContext. The default single "" mnemonic entries are
        // added too.
        ArrayList searchTerms = new ArrayList<>();
        searchTerms.add(getOrganizationName());
        if (!MyChartManager.applicationContext.getString(R.string.wp_standard_app_name_name).equalsIgnoreCase(getMyChartBrandName())) {
            searchTerms.add(getMyChartBrandName());
        }
        searchTerms.addAll(Arrays.asList(getMnemonics()));
        searchTerms.addAll(Arrays.asList(getMnemonicsForLogin()));
        return searchTerms;
    }

    @Override
    public boolean getHasAcordexLicense() {
        BrandedTheme theme = getThemeInstance();
        // A null theme, which a parcel carrying none would produce, reports no license.
        if (theme == null) return false;
        return theme.hasAcordexLicense();
    }

    public Bitmap getHeaderBackground(@NonNull Context context) {
        // Decoded from the branding drawable on first use and cached for later calls.
        if(headerBackground == null) {
            headerBackground = ((BitmapDrawable) AppCompatResources.getDrawable(context, R.drawable.branding_header_background)).getBitmap();
        }

        return headerBackground;
    }

    @Override
    public boolean equals(Object o) {
        // Only the class and the org id are compared; a subclass instance never equals a
        // WebServer.
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        WebServer other = (WebServer) o;
        // Two entries with null org ids count as equal.
        if (getOrgId() == null) {
            if (other.getOrgId() != null) {
                return false;
            }
        } else if (!getOrgId().equals(other.getOrgId())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal org ids give equal hashes, and a null id always hashes to
        // 31.
        return 31 + (orgId == null ? 0 : orgId.hashCode());
    }
}
