/*
 * Helper functions for the list of favourite organizations. The list is kept in the "_sys"
 * preferences under Preference_Webservers as orgIds, each followed by '^'. getFavoriteOrder reads
 * the list to rank an org, and addWebServerToPreferred appends to it. The file also fades colors
 * and opens org selection. Each component API is looked up through ComponentAPIProvider, and every
 * path handles a null result.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.app.Activity
import android.content.Context
import android.graphics.Color
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.utilities.StringUtils

/**
 * Static methods pertaining to loading organizations. Favorite organizations are ordered by their
 * position in the stored preference list.
 */
class OrganizationLoginHelper {
    companion object {
        private const val PREF_WEBSERVERS = "Preference_Webservers"

        /**
         * Convert a given color into a version faded by a specific amount.
         * @param color Color integer in ARGB32 format.
         * @return Faded color integer in ARGB32 format.
         */
        @JvmOverloads
        fun getFadedColor(color: Int, alpha: Int = 68): Int {
            // Keeps the red, green and blue channels and replaces alpha. With the default 68
            // (0x44), the color 0xFF336699 becomes 0x44336699.
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
        }

        fun getFavoriteOrder(context: Context, org: OrganizationLogin): Int {
            // The default "" means that with no stored list, an ordinary org gets -1.
            val weborgs = context.getSharedPreferences("_sys", Context.MODE_PRIVATE).getString(PREF_WEBSERVERS, "")
            return getFavoriteOrder(context, org, weborgs)
        }

        /**
         * Returns 0 for the org whose orgId equals the application's localized name while
         * fingerprint is enabled. The custom server org, matched ignoring case, gets 0 in the
         * foreground and -1 otherwise. Any other org gets its index in orgList, or -1 if it is not
         * listed. These checks run in that order.
         */
        fun getFavoriteOrder(context: Context?, org: OrganizationLogin, orgList: String?): Int {
            val favoritesOrder = StringUtils.splitNonEmpty(orgList, '^')
            val applicationAPI = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java
            )

            return if (applicationAPI != null && applicationAPI.isFingerprintEnabled && org.orgId == applicationAPI.getLocalizedName(context)) {
                0
            } else if (org.orgId.equals("CUSTOMSERVERORGID", true)) {
                if (applicationAPI != null && applicationAPI.isInForeground) 0 else -1
            } else {
                // The index counts blank entries even though they are skipped: with entries "A", "
                // " and "B", org "B" returns 2.
                for (i in favoritesOrder.indices) {
                    if (StringUtils.isBlank(favoritesOrder[i])) continue
                    if (StringUtils.equalsNullSafe(favoritesOrder[i], org.orgId)) return i
                }
                -1
            }
        }

        /**
         * Append resolved orgID to the end of the Preferred Orgs list, unless it is already there.
         */
        fun addWebServerToPreferred(context: Context, orgID: String?) {
            if (!StringUtils.isNullOrEmpty(orgID)) {
                val sp = context.getSharedPreferences("_sys", Context.MODE_PRIVATE)
                val weborgs = sp.getString(PREF_WEBSERVERS, "") ?: ""
                // Appends the orgId only when it is not already a token. For example, "A^" plus
                // "B" becomes "A^B^", keeping the trailing '^' after every entry.
                val newOrgs = if (!StringUtils.containsToken(weborgs, "\\^", orgID, true)) "$weborgs$orgID^" else weborgs

                val editor = sp.edit()
                editor.putString(PREF_WEBSERVERS, newOrgs)
                // Writes even when the list is unchanged, and then resets notifications whenever
                // the MyChartRef API is available.
                editor.commit()

                val myChartRefAPI = ComponentAPIProvider.getInstance()
                    .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
                myChartRefAPI?.resetNotifications()
            }
        }

        fun launchOrgSelection(context: Context) {
            val application = IAuthenticationComponentHostingApplication.getInstance()
            val api =
                ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            // Does nothing unless the hosting application and the API both exist and biometrics is
            // enabled. The cast requires context to be an Activity.
            if (application != null && api != null && api.isBiometricsEnabled(context)) {
                (context as Activity).startActivity(application.getOrgSelectionIntent(context))
            }
        }
    }
}
