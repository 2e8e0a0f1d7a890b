package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Manages the linked community account: opening the account tray, linked URLs and community update
 * intents.
 */
public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {
    /**
     * Opens the Manage My Account tray.
     *
     * @param context Context used to open the tray.
     */
    void openManageAccount(Context context);

    /**
     * Is account linked.
     *
     * @return True if account is linked to a community account, False otherwise.
     */
    boolean isAccountLinked();

    /**
     * Opens the linked account URL.
     *
     * @param url The URL to open.
     */
    void openLinkedAccountUrl(String url);

    /******
     * @return The intent to launch the community update.
     ******/
    Intent buildCommunityUpdateIntent(PatientContext patientContext, Context context, CommunityUpdateContext communityUpdateContext);

    /**
     * The possible context settings for the community update deep link
     */
    enum CommunityUpdateContext {

        /**
         * Each context maps to the deep link feature that the community update opens.
         */
        ALLERGIES(DeepLinkFeatureIdentifier.ALLERGIES),
        HEALTHISSUES(DeepLinkFeatureIdentifier.HEALTH_ISSUES),
        APPOINTMENTS(DeepLinkFeatureIdentifier.APPOINTMENTS),
        TESTRESULT(DeepLinkFeatureIdentifier.TEST_RESULTS),
        MEDICATION(DeepLinkFeatureIdentifier.MEDICATIONS),
        /**
         * MANAGEMYACCOUNT opens the linked account management page, not a clinical data feature.
         */
        MANAGEMYACCOUNT(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED);

        private DeepLinkFeatureIdentifier communityUpdateContextURL;

        CommunityUpdateContext(final DeepLinkFeatureIdentifier subdirectory) {
            communityUpdateContextURL = subdirectory;
        }

        /**
         * Returns the deep link feature identifier set for this context.
         */
        public DeepLinkFeatureIdentifier getValue() {
            return communityUpdateContextURL;
        }
    }

    /**
     * @return Whether Manage My Account is enabled
     */
    boolean isManageAccountEnabled();

}
