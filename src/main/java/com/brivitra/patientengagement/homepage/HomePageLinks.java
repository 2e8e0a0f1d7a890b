// The home page's own fixed menu actions (home, menu, settings, login, refresh, ...) that menus, shortcuts and the header compare against or offer.
package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.menu.MenuAction;

/**
 * Every getter builds a new Link on each call. Link does not override equals, so two calls give
 * unequal objects, and callers compare actions by getId.
 */
public final class HomePageLinks {
    /**
     * Every launch URI here begins with this prefix.
     */
    private static final String SCHEME = "epichttp://";

    private HomePageLinks() {
    }

    /**
     * An immutable MenuAction with no icon and no synonyms.
     */
    private static final class Link implements MenuAction {
        private final String id;
        private final String displayText;
        private final String launchUri;

        Link(String id, String displayText, String launchUri) {
            this.id = id;
            this.displayText = displayText;
            this.launchUri = launchUri;
        }

        @Override
        public String getId() { return id; }

        @Override
        public String getDisplayText() { return displayText; }

        @Override
        public IImageDataSource getIcon(Context context) { return null; }

        @Override
        public String getLaunchUri() { return launchUri; }

        /**
         * Returns a fresh empty array on every call.
         */
        @Override
        public String[] getSynonyms() { return new String[0]; }
    }

    /**
     * A null context gives null display text. The link still gets its id and launch URI.
     */
    private static String text(Context context, int resId) {
        return context == null ? null : context.getString(resId);
    }

    /**
     * Turns a feature identifier into a launch URI: the prefix followed by the identifier's
     * feature string.
     */
    private static String feature(DeepLinkFeatureIdentifier identifier) {
        return SCHEME + identifier.getFeatureString();
    }

    public static MenuAction getHomeLink(Context context) {
        return new Link("home", text(context, R.string.wp_homepage_link_home), feature(DeepLinkFeatureIdentifier.MYCHART_HOME));
    }

    public static MenuAction getMenuLink(Context context) {
        return new Link("menu", text(context, R.string.wp_homepage_link_menu), SCHEME + "menu");
    }

    public static MenuAction getLoginLink(Context context) {
        return new Link("login", text(context, R.string.wp_homepage_link_login), SCHEME + "login");
    }

    public static MenuAction getRefreshLink(Context context) {
        return new Link("refresh", text(context, R.string.wp_homepage_link_refresh), SCHEME + "refresh");
    }

    public static MenuAction getFingerprintAction(Context context) {
        return new Link("fingerprint", text(context, R.string.wp_homepage_link_fingerprint), feature(DeepLinkFeatureIdentifier.APP_PREFERENCES));
    }

    public static MenuAction getOnboardingAction(Context context) {
        return new Link("onboarding", text(context, R.string.wp_homepage_link_onboarding), feature(DeepLinkFeatureIdentifier.WELCOME_WIZARD));
    }

    public static MenuAction getSettingsLink() {
        // The settings link always has null display text, since it takes no context to look one
        // up.
        return new Link("settings", null, feature(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS));
    }

    /** The link a feature-list item opens; it is ignored until the person's features have loaded. */
    public static MenuAction getFeatureLink() {
        return new Link("features", null, SCHEME + "features");
    }

    public static MenuAction getFirstInternalTool() {
        // The three internal tools use fixed English labels instead of string resources, so their
        // labels are never translated.
        return new Link("internal_buttons", "Button Sandbox", feature(DeepLinkFeatureIdentifier.BUTTON_SANDBOX));
    }

    public static MenuAction getSecondInternalTool() {
        return new Link("internal_svg", "SVG Theme Library", feature(DeepLinkFeatureIdentifier.SVG_THEME_LIBRARY));
    }

    public static MenuAction getThirdInternalTool() {
        return new Link("internal_features", "Feature Library", feature(DeepLinkFeatureIdentifier.FEATURE_LIBRARY));
    }
}
