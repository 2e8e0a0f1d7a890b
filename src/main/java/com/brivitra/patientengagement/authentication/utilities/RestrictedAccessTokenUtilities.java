/*
 * Saves, reads, checks and clears a restricted-access token together with its username and
 * organization id, one set per RestrictedAccessTokenType. It does this through a component API
 * looked up from ComponentAPIProvider on each call. Each value is stored under its own key built
 * from the type's value. The token is read and written with the boolean flag true, the username
 * and org id with it false. When the component API is unavailable, each method returns null or
 * false, or does nothing.
 */
package com.brivitra.patientengagement.authentication.utilities;

import android.content.Context;

import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class RestrictedAccessTokenUtilities
{

    /**
     * Returns null if any of the three values is blank, so a partial save reads back as no token
     * at all.
     */
    public static RestrictedAccessToken getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType type)
    {
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null)
        {
            return null;
        }

        String token = componentAPI.getPreferenceValue(getTokenKey(type), true);
        String username = componentAPI.getPreferenceValue(getUsernameKey(type), false);
        String orgId = componentAPI.getPreferenceValue(getOrgIdKey(type), false);

        if (StringUtils.isBlank(token) || StringUtils.isBlank(username) || StringUtils.isBlank(orgId))
        {
            return null;
        }

        return new RestrictedAccessToken(type, token, username, orgId);
    }

    public static void saveRestrictedAccessToken(Context context, IAuthenticationComponentAPI.RestrictedAccessTokenType type, String token,
            String username, String orgId)
    {
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null)
        {
            return;
        }

        // Called on every save, before the token is written with the true flag.
        componentAPI.createTokenKeyPair(context);

        componentAPI.saveValue(token, getTokenKey(type), true);
        componentAPI.saveValue(username, getUsernameKey(type), false);
        componentAPI.saveValue(orgId, getOrgIdKey(type), false);
    }

    /**
     * Example: with a stored org id "A", passing "A" gives true, passing "B" gives false, and
     * passing a blank org id gives true for any token that has values.
     */
    public static boolean hasValidRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType type, String orgId)
    {
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null)
        {
            return false;
        }

        RestrictedAccessToken token = getRestrictedAccessToken(type);
        // If token has some values and orgId is blank or equal to the orgId passed in, this means a valid token has been found.
        return token != null && token.hasValues() &&
                (StringUtils.isBlank(orgId) || StringUtils.equalsNullSafe(token.getOrgId(), orgId));
    }

    /**
     * Key is a fixed prefix plus the type value plus "#", so each type has its own slots; changing
     * the prefixes would leave previously saved values unreachable.
     */
    private static String getTokenKey(IAuthenticationComponentAPI.RestrictedAccessTokenType type)
    {
        return "com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities.#restricted_access_tokens#" + type.getValue() + "#";
    }

    private static String getOrgIdKey(IAuthenticationComponentAPI.RestrictedAccessTokenType type)
    {
        return "com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities.#restricted_access_token_orgid#" + type.getValue() + "#";
    }

    private static String getUsernameKey(IAuthenticationComponentAPI.RestrictedAccessTokenType type)
    {
        return "com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities.#restricted_access_token_username#" + type.getValue() + "#";
    }

    /**
     * The AuthSession is cleared first, even when the component API is missing and the stored
     * values therefore stay in place.
     */
    public static void clearRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType type)
    {
        AuthSession.getInstance().clear();
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null)
        {
            return;
        }
        componentAPI.removeStoredValue(getTokenKey(type));
        componentAPI.removeStoredValue(getUsernameKey(type));
        componentAPI.removeStoredValue(getOrgIdKey(type));
    }
}
