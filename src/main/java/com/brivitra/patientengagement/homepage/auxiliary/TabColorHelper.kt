/*
 * Maps a person number to a branded color from the current organization's theme, and resolves the
 * user context for the current organization. Both read the organization context from the shared
 * ContextProvider instance. getTheme asserts that the organization context and its organization
 * are non-null. currentUserContext returns null when either is missing.
 */
package com.brivitra.patientengagement.homepage.auxiliary

import android.content.Context
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext

object TabColorHelper {

    @JvmStatic
    fun getPersonColor(personNumber: Int, context: Context): Int {
        // Numbers 1 through 7 select PERSON_COLOR_1 to PERSON_COLOR_7. Every other value, such as
        // 0, 8 or a negative number, falls back to TINT_COLOR.
        return when (personNumber) {
            1 -> getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_1)
            2 -> getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_2)
            3 -> getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_3)
            4 -> getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_4)
            5 -> getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_5)
            6 -> getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_6)
            7 -> getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_7)
            else -> getTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
        }
    }

    @JvmStatic
    fun getTheme(): IPETheme {
        // Throws a NullPointerException when no organization context or organization is set, so
        // getPersonColor fails in that state too.
        return ContextProvider.getInstance().getOrganizationContext()!!.getOrganization()!!.getTheme()
    }

    @JvmStatic
    val currentUserContext: UserContext?
        get() {
            val organization = ContextProvider.getInstance().getOrganizationContext()?.organization
            if (organization == null) {
                return null
            }

            // Only the first user of the organization context is used. A null or empty user list
            // yields null.
            val user = ContextProvider.getInstance().getOrganizationContext()?.users?.firstOrNull()
            return if (user != null) {
                ContextProvider.getInstance().getUserContext(organization, user)
            } else null

        }
}
