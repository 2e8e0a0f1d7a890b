/*
 * Adds LoginFragment extension functions for getting help and for branding. launchGetHelp builds a
 * help URL by adding two query parameters to a fixed address, then opens it. One parameter is a
 * Base64 string made from the user's favorite organizations plus a diagnostic report.
 * setStatusBarColor takes a login theme from the given organization, or the default theme when
 * there is none. It applies that theme's status bar tint to the hosting PreloginActivity's status
 * bar and to headerView.
 */
@file:JvmName("LoginFragmentKt")

package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.PreloginActivity
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.extensions.getLocalizedString
import com.brivitra.patientengagement.core.extensions.prependString
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.model.buildReport
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.WebUtil

import java.util.Base64

// File-level (non-member) functions for LoginFragment
private const val DiagnosticQueryParamName = "diagnosticData"
private const val DisablePNEQueryParamName = "decisionTreeExpanded"
private const val PenbFullMyChartUrl = "https://www.help-portal.example/"

private fun LoginFragment.buildEncodedDiagnosticData(): String {
    // Starting with a newline makes the decoded text begin on its own line ahead of the favorites
    // section.
    var diagnosticData = "\n"
    diagnosticData += buildLabeledListOfFavoriteOrgs() + "\n"
    diagnosticData += context?.let { buildReport(ReportableIssue(), it, false) }

    // Encodes the UTF-8 bytes with the standard Base64 alphabet, with padding, so multi-line
    // report text travels as a single query value; for example "\n" encodes to "Cg==".
    val encoded: String = Base64.getEncoder().encodeToString(diagnosticData.toByteArray(Charsets.UTF_8))

    return encoded
}

private fun LoginFragment.buildLabeledListOfFavoriteOrgs(): String {
    // Without a context neither the favorites nor the localized resources can be loaded, so the
    // section is empty.
    val context = context ?: return ""
    val favoriteOrgs: List<OrganizationLogin> = _loginModel.getFavoritedOrgs(context)
    var favoriteList: String
    if (favoriteOrgs.isEmpty()) {
        val localizedResources = LocaleUtil.getLocalizedResources(context)
        // No explicit args provided, so no formatting is necessary
        favoriteList = localizedResources.getString(R.string.wp_login_email_help_no_favorite_orgs)
    } else {
        // Each organization becomes "name(id)" on its own line, and prependIndent prefixes every
        // line, so two organizations give "    - A(1)\n    - B(2)".
        val favoriteOrgsList = favoriteOrgs.joinToString("\n") { "${it.orgName}(${it.orgId})" }.prependIndent("    - ")
        favoriteList = favoriteOrgsList.prependString("\n").getLocalizedString(
                context,
                R.string.wp_login_email_help_favorite_orgs_label,
                PELocale.defaultLocale
        )
    }

    return favoriteList
}

/**
 * Opens the 'Get Help' website with the encoded diagnostic data attached.
 */
fun LoginFragment.launchGetHelp() {
    // The inner call adds decisionTreeExpanded=1 first, and the outer call then adds the
    // diagnostic data to that result.
    val url = WebUtil.addQueryParameter(
            WebUtil.addQueryParameter(PenbFullMyChartUrl, DisablePNEQueryParamName, "1"),
            DiagnosticQueryParamName,
            buildEncodedDiagnosticData()
    )
    WebUtil.openUrl(activity, url)
}

// Updates the status bar color to the modified branding if available
// else defaults to the default theme; the header view gets the same color.
fun LoginFragment.setStatusBarColor(org: OrganizationLogin?) {
    // Only a PreloginActivity host is recolored; any other host, or no activity at all, leaves the
    // colors unchanged.
    val activity = activity as? PreloginActivity ?: return

    val statusBarTintColor: Int
    if (org != null) {
        val theme = org.getLoginTheme(activity)
        statusBarTintColor = theme.getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
        SystemBarsUtils.setActivityStatusBarColor(activity, statusBarTintColor)
    } else {
        val theme = getDefaultTheme()
        statusBarTintColor = theme.getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
        SystemBarsUtils.setActivityStatusBarColor(activity, statusBarTintColor)
    }
    // When headerView is null, only the status bar is tinted.
    headerView?.setBackgroundColor(statusBarTintColor)
}
