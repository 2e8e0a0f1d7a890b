package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Provides ability to access your existing app's activities.
 * To access an activity, use a deep link URL, deep link enum value
 * or a deep link object.
 */
public class WPAPIActivity {

    /**
     * Check if passed in deep link will work your workflow.
     * @param deepLinkUrl The deep link to check.
     * @param person the person to check access for.
     * @return The access result for the person, or WPAPIAccessResult.UNKNOWN_ERROR if the person is not an IPEPerson.
     */
    public static WPAPIAccessResult accessResultForActivity(String deepLinkUrl, IWPPerson person) {
        // Only IPEPerson implementations can be checked. Any other IWPPerson, and null, gets
        // UNKNOWN_ERROR without calling DeepLinkManager.
        return (person instanceof IPEPerson) ? DeepLinkManager.checkAccess(deepLinkUrl, (IPEPerson) person).apiValue() :
                WPAPIAccessResult.UNKNOWN_ERROR;
    }

    /**
     * Check for a specified activity if it's possible to work your workflow.
     * @param activityIdentifier Which WPAPIActivityIdentifier to check.
     * @param person The person to check access for.
     * @return The access result for the person, or WPAPIAccessResult.UNKNOWN_ERROR if the person is not an IPEPerson.
     */
    public static WPAPIAccessResult accessResultForActivity(WPAPIActivityIdentifier activityIdentifier, IWPPerson person) {
        // Maps both null and empty to "", so the URL overload always receives a non-null string.
        String deepLinkUrl = TextHelper.isEmpty(activityIdentifier.deepLinkUrl()) ? "" : activityIdentifier.deepLinkUrl();
        return accessResultForActivity(deepLinkUrl, person);
    }

    /**
     * Create an Intent with the given deep link.
     * @param deepLinkUrl The deep link to create intent for.
     * @param context The context to create the deep link intent within.
     * @return An Intent that represents the deep link.
     */
    public static Intent makeIntentForActivity(String deepLinkUrl, Context context) {
        // Every overload builds its intent with FromFeatureAndCodeModule as the only option and
        // null for the third argument.
        return DeepLinkManager.createIntentWithParams(deepLinkUrl, context, null, new HashSet<>(Arrays.asList(DeepLinkOption.FromFeatureAndCodeModule)));
    }

    /**
     * Create an intent for the given activity.
     * @param identifier The identifier to create intent for.
     * @param context The context to create the activity intent within.
     * @return An Intent that represents the deep link.
     */
    public static Intent makeIntentForActivity(WPAPIActivityIdentifier identifier, Context context) {
        String identifierUrl = identifier.deepLinkUrl();
        // Only null is replaced with "" here. Unlike the access check, this overload does not go
        // through TextHelper.isEmpty.
        String deepLinkUrl = identifierUrl == null ? "" : identifierUrl;
        return makeIntentForActivity(deepLinkUrl, context);
    }

    /**
     * Create an Intent with given deep link.
     * @param deepLink The deep link to create Intent for.
     * @param context The context to create the deep link intent within.
     * @return An Intent that represents the deep link.
     */
    public static Intent makeIntentForActivity(IWPDeepLink deepLink, Context context) {
        // Builds the intent the same way as the URL overload, but calls DeepLinkManager directly
        // instead of delegating to it.
        return DeepLinkManager.createIntentWithParams(deepLink.getUrl(), context, null, new HashSet<>(Arrays.asList(DeepLinkOption.FromFeatureAndCodeModule)));
    }

    /**
     * Check if passed in deep link will work your workflow.
     * @param deepLink The deep link to check.
     * @param person the person to check access for.
     * @return The access result for the person, or WPAPIAccessResult.UNKNOWN_ERROR if the person is not an IPEPerson.
     */
    public static WPAPIAccessResult accessResultForActivity(IWPDeepLink deepLink, IWPPerson person) {
        // Throws if deepLink is null, because getUrl is called before any check.
        return accessResultForActivity(deepLink.getUrl(), person);
    }
}
