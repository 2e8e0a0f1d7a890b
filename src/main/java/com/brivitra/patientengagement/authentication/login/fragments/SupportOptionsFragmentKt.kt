@file:JvmName("SupportOptionsFragmentKt")

package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.model.buildReport
import com.brivitra.patientengagement.core.model.getHeaderText

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

// File-level (non-member) functions for SupportOptionsFragment

/**
 * Builds a URL-encoded report of the issue information.
 *
 * @return The encoded information string to include in a query parameter, empty string when there is no context
 */
fun SupportOptionsFragment.issueInfoMnemonic(localize: Boolean = false): String {
    val context = context ?: return ""
    // Shadows the property, so a fallback built here is used only for this report and never stored
    // on the fragment.
    var reportableIssue = reportableIssue
    if (reportableIssue == null) {
        reportableIssue = ReportableIssue(context, organization?.phonebookEntry)
    }
    val headerText: CharSequence? = getHeaderText(reportableIssue, context, localize)
    // Encoding with UTF-8 turns the surrounding newlines into %0A and spaces into "+", so the
    // report fits in one query value.
    val report = URLEncoder.encode(
            // Surrounds the header and the report with newlines
            "\n$headerText\n${buildReport(reportableIssue, context, localize)}\n",
            StandardCharsets.UTF_8.toString()
    )

    return report
}
