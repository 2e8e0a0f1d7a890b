/*
 * Gathers what is known about a failed server call into a parcelable record and turns it into
 * support text. The primary constructor fills the device model and OS version from Build and the
 * app id from the application component. The three secondary constructors fill the rest from a
 * phonebook entry, from an exception, or from a request's status and network type. Status code and
 * URL are read only when the exception is a WebServiceFailedException. buildReport and
 * getHeaderText read a finished issue, while report only writes it to the log.
 */
package com.brivitra.patientengagement.core.model

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Parcelable
import android.util.Log
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlinx.parcelize.Parcelize

/**
 * What the app knows about a failed server call, for the user to pass on to support: when and
 * where it failed (organization, HTTP status, URL) and on which device and app build.
 */
@Parcelize
class ReportableIssue(
    val orgId: String? = null,
    val orgName: String? = null,
    val httpStatusCode: Int = -1,
    val url: String? = null,
    val issueSource: String? = null,
    val issueDetails: String? = null,
    val networkType: String? = null,
    val deviceModel: String = Build.MODEL ?: "",
    val osVersion: String = Build.VERSION.RELEASE ?: "",
    val appVersion: String? = null,
    val appId: String? = getApplicationComponentAPI()?.applicationId
) : Parcelable {

    /** An issue of the organization (phonebook entry) the user is signing in to. */
    constructor(context: Context, entry: IPEPhonebookEntry?) : this(
        orgId = entry?.orgId,
        orgName = entry?.organizationName,
        appVersion = appVersionOf(context)
    )

    /** An issue of a failed web service call to the organization's server. */
    constructor(entry: IPEPhonebookEntry?, exception: Exception?, context: Context) : this(
        orgId = entry?.orgId,
        orgName = entry?.organizationName,
        httpStatusCode = (exception as? com.brivitra.patientengagement.core.webservice.WebServiceFailedException)?.httpStatusCode ?: -1,
        url = (exception as? com.brivitra.patientengagement.core.webservice.WebServiceFailedException)?.url,
        issueDetails = exception?.message,
        appVersion = appVersionOf(context)
    )

    /** An issue of a failed request of the library, with its status and network type. */
    constructor(
        issueSource: String?, issueDetails: String?, statusCode: Int, statusMessage: String?,
        orgName: String?, exception: Throwable?, networkType: String?
    ) : this(
        orgName = orgName,
        httpStatusCode = statusCode,
        issueSource = issueSource,
        issueDetails = listOfNotNull(issueDetails, statusMessage, exception?.message).joinToString(" "),
        networkType = networkType
    )

    /**
     * Writes the issue to the log, where support tooling reads it.
     */
    fun report() {
        // Logs at warning level. String templates print unset fields as "null" and the default
        // status as -1, so every field appears in the line.
        Log.w("ReportableIssue", "source=$issueSource org=$orgId/$orgName http=$httpStatusCode " +
                "url=$url network=$networkType details=$issueDetails")
    }

    private companion object {
        /**
         * A failed package-info lookup, such as an unknown package name, gives null, so building
         * an issue never fails on it.
         */
        fun appVersionOf(context: Context): String? = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }
}

fun getHeaderText(issue: ReportableIssue, context: Context, localize: Boolean): String = with(issue) {
    // With localize true the context's own resources are used; otherwise LocaleUtil supplies them,
    // the same choice buildReport makes.
    val localizedResources =
        if (localize) context.resources else LocaleUtil.getLocalizedResources(context)
    localizedResources.getString(R.string.wp_reportable_issue_header_do_not_delete)
}

fun buildReport(issue: ReportableIssue, context: Context, localize: Boolean): String = with(issue) {
    // Each pair is a format string id and the value substituted into it, and the list order is the
    // order of report lines, time first and URL last. A negative status such as the default -1
    // becomes an empty string.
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

    // Values that StringUtils.isBlank rejects drop their whole line, so a missing value removes
    // its label too.
    val data = reportData.mapNotNull { (labelId, value) ->
        if (!StringUtils.isBlank(value)) {
            localizedResources.getString(labelId, value)
        } else {
            null
        }
    }

    // Lines are joined without a trailing newline; if every value is blank the result is an empty
    // string.
    data.joinToString("\n")
}

/**
 * Formats the moment buildReport runs, not when the issue was created, as a short date with a long
 * time in the default locale.
 */
private fun currentDateTime(): String {
    return DateFormat.getDateTimeInstance(
        DateFormat.SHORT,
        DateFormat.LONG,
        Locale.getDefault()
    ).format(Date())
}
