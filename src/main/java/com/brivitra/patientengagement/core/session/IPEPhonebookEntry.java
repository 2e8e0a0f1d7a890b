/*
 * Declares what a phonebook entry for one organization exposes: identifiers, names and display
 * text, contact and support details, login, FAQ and configuration URLs, and flags such as enabled,
 * visible, preferred and authenticated. Branding is part of the contract too, with calls to load
 * and apply it, per-Context color getters, an icon resource lookup, and a logo that can be loaded,
 * checked for and returned as a Bitmap. The entry carries writable state, since selection,
 * remembered login, theme and URL each have a setter, so implementations are not read-only.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Collection;

/**
 * The IPEPhonebookEntry interface represents an internal representation of a phonebook entry.
 */
public interface IPEPhonebookEntry {
    public String getAlias();
    public String getAddress();
    public String getDescription() ;
    public String getDisplayName();
    public String getEntryId();
    public Collection getFeatures();
    public String getLanguage();
    public String getLocale();
    public String getMyChartBrandName();
    public String getName();
    public String getToolbarName();
    public String getOrganizationName();
    public String getOrgId();
    public String getPhoneNumber();
    public String getRegion();
    public String getShortName();
    public String getSubtitle();
    public String getTitle();
    public String getUrl();
    public String getWebsiteName();
    public boolean isEnabled();
    public boolean isSelected();
    public void setSelected(boolean isSelected);
    public boolean isVisible();
    public boolean isPreferred();
    public boolean isMyChartActive();
    public boolean isAuthenticated();
    public void loadBranding(Context pContext);
    public void refresh();
    public void applyBranding(Context pContext);
    public int getPrimaryColor(Context pContext);
    public int getSecondaryColor(Context pContext);
    public int getAccentColor(Context pContext);
    public int getStatusBarColor(Context pContext);
    public int getToolbarColor(Context pContext);
    public int getBackgroundColor(Context pContext);
    public void loadLogo(Context pContext);
    public Bitmap getLogo();
    public boolean isLogoAvailable(Context pContext);

    /**
     * The URL of the organization's logo.
     */
    String getLogoUrl();

    /**
     * Marks whether the login to this organization is remembered (signs in automatically).
     */
    void setRememberedLogin(boolean rememberedLogin);
    public int getIconResId(Context pContext);
    public void setTheme(IPETheme pTheme);
    public void setUrl(String pUrl);

    String getLoginUrl();

    String getFaqUrl();

    String getSupportPhoneNumber();

    String getSupportEmail();

    boolean isPreferredSecondary();

    boolean hasPreloginBuild();

    /**
     * This is the only getter marked nullable, so a caller must check the returned configuration
     * URL for null before using it, unlike the other URL getters, which carry no such marking.
     */
    @androidx.annotation.Nullable
    String getLoginConfigUrl();

    String getLoginIdLabel();

    String getLoginPwLabel();

    String getDefaultDxoId();
}
