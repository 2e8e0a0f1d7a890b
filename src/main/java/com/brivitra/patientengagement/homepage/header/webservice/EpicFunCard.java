// One fun fact card of the home page header: message, image, optional alt text and optional deep link.
package com.brivitra.patientengagement.homepage.header.webservice;

import com.brivitra.patientengagement.core.session.SupportedFeature;

/**
 * Immutable once built. text and image are plain ints, while the optional values are boxed
 * Integers or references where null means absent.
 */
public final class EpicFunCard {
    private final int text;
    private final int image;
    private final Integer imageDescription;
    private final boolean isMyChartFact;
    private final Integer linkText;
    private final String deepLinkUrl;
    private final SupportedFeature feature;
    private final boolean isStaticMenu;
    private final boolean isUserSpecific;

    /**
     * Each shorter constructor hands off to the nine-argument one. Missing link values become null
     * and missing flags become false.
     */
    public EpicFunCard(int text, int image, Integer imageDescription, boolean isMyChartFact) {
        this(text, image, imageDescription, isMyChartFact, null, null, null, false, false);
    }

    /**
     * A card with a link. For example, passing a link text, a deep link URL and a feature gives a
     * card that is neither a static menu nor user-specific.
     */
    public EpicFunCard(int text, int image, Integer imageDescription, boolean isMyChartFact, Integer linkText, String deepLinkUrl, SupportedFeature feature) {
        this(text, image, imageDescription, isMyChartFact, linkText, deepLinkUrl, feature, false, false);
    }

    /**
     * Same as the linked card, but also sets the static-menu flag. The card is still not
     * user-specific.
     */
    public EpicFunCard(int text, int image, Integer imageDescription, boolean isMyChartFact, Integer linkText, String deepLinkUrl, SupportedFeature feature, boolean isStaticMenu) {
        this(text, image, imageDescription, isMyChartFact, linkText, deepLinkUrl, feature, isStaticMenu, false);
    }

    /**
     * Each field is assigned once with no checks. A link text without a URL, or a URL without a
     * feature, is stored as given.
     */
    public EpicFunCard(int text, int image, Integer imageDescription, boolean isMyChartFact, Integer linkText, String deepLinkUrl, SupportedFeature feature, boolean isStaticMenu, boolean isUserSpecific) {
        this.text = text;
        this.image = image;
        this.imageDescription = imageDescription;
        this.isMyChartFact = isMyChartFact;
        this.linkText = linkText;
        this.deepLinkUrl = deepLinkUrl;
        this.feature = feature;
        this.isStaticMenu = isStaticMenu;
        this.isUserSpecific = isUserSpecific;
    }

    public int getText() { return text; }

    public int getImage() { return image; }

    public Integer getImageDescription() { return imageDescription; }

    public boolean isMyChartFact() { return isMyChartFact; }

    /** No card of the factory carries secondary text. */
    public Integer getSecondaryText() { return null; }

    /**
     * Null when the card was built without a link.
     */
    public Integer getLinkText() { return linkText; }

    public String getDeepLinkUrl() { return deepLinkUrl; }

    /**
     * Null unless one of the linked constructors supplied a feature.
     */
    public SupportedFeature getFeature() { return feature; }

    public boolean isStaticMenu() { return isStaticMenu; }

    /**
     * False for every card built through the shorter constructors.
     */
    public boolean isUserSpecific() { return isUserSpecific; }
}
