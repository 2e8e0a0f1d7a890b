package com.brivitra.patientengagement.core.model

import android.content.Context
import android.content.res.Resources
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import java.text.DateFormat
import java.util.Date
import java.util.Locale

fun ReportableIssue.getHeaderText(context: Context, localize: Boolean): String {
    val localizedResources =
        if (localize) context.resources else LocaleUtil.getLocalizedResources(context)
    return localizedResources.getString(R.string.wp_reportable_issue_header_do_not_delete)
}

fun ReportableIssue.buildReport(context: Context, localize: Boolean): String {
    val reportData = listOf(
        Pair(R.string.wp_reportable_issue_data_label_time, currentDateTime()),
        Pair(R.string.wp_reportable_issue_data_label_org_id, orgId),
        Pair(R.string.wp_reportable_issue_data_label_org_name, orgName),
        Pair(R.string.wp_reportable_issue_data_label_http_code, if (httpStatusCode >= 0) httpStatusCode.toString() else ""),
        Pair(R.string.wp_reportable_issue_data_label_device_model, deviceModel),
        Pair(R.string.wp_reportable_issue_data_label_os_version, osVersion),
        Pair(R.string.wp_reportable_issue_data_label_app_version, appVersion),
        Pair(R.string.wp_reportable_issue_data_label_app_id, appId),
        Pair(R.string.wp_reportable_issue_data_label_url, url)
    )

    val localizedResources: Resources = if (localize) {
        context.resources
    } else {
        LocaleUtil.getLocalizedResources(context)
    }

    // Blank values are dropped, so the report holds only lines with data. If every value is blank,
    // the result is an empty string.
    val data = reportData.mapNotNull { (labelId, value) ->
        if (!StringUtils.isBlank(value)) {
            // Each label string takes its value as a format argument, giving one "label:
            // value"-style line per field.
            localizedResources.getString(labelId, value)
        } else {
            null
        }
    }

    return data.joinToString("\n")
}

private fun currentDateTime(): String {
    // Short date with long time in the device locale, so the report stamp follows the user's
    // regional format.
    return DateFormat.getDateTimeInstance(
        DateFormat.SHORT,
        DateFormat.LONG,
        Locale.getDefault()
    ).format(Date())
}
