package epic.mychart.android.library.healthlinks

import android.content.Context
import android.widget.Toast

import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil

import epic.mychart.android.library.R
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.ArrivalNotificationFactory
import epic.mychart.android.library.utilities.SystemPreferences
import epic.mychart.android.library.utilities.TextHelper

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

/**
 * An object that centralizes all of the logic governing how errors are logged
 */
object HealthSyncLogger {

    //region Public

    //region Health Connect

    /**
     * Successful sync with no data
     */
    @JvmStatic
    fun logSuccessNoData(context: Context?, orgID: String) {
        // A null context ends the call quietly: nothing is logged, shown or written.
        if (context == null) return

        // Every debug notification and file write in this object is gated on the syncing-logs
        // preference; with it off, these calls do nothing.
        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_sync_success_no_data_debug_message, getSourceName(context))
            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            writeLogFile(context, message)
        }
    }

    /**
     * Successful sync with data
     */
    @JvmStatic
    fun logSuccessWithData(context: Context, orgID: String) {
        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_sync_success_with_data_debug_message, getSourceName(context))
            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            writeLogFile(context, message)
        }
    }

    /**
     * Not all data points were sent in the request successfully
     */
    @JvmStatic
    fun logPartialSuccess(context: Context, orgID: String) {
        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_sync_partial_success_debug_message, getSourceName(context))
            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            writeLogFile(context, message)
        }
    }

    /**
     * Not all data points were sent in the request successfully
     */
    @JvmStatic
    fun logInvalidData(context: Context, orgID: String) {
        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_sync_invalid_data_debug_message, getSourceName(context))
            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            writeLogFile(context, message)
        }
    }

    /**
     * The sync encountered an error
     */
    @JvmStatic
    fun logSyncError(context: Context?, errorRowType: Int, ex: Exception, orgID: String) {
        if (context == null) return

        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            // The row name is built before the message so the notification and the log file carry
            // the same text.
            val rowTypeStr = HealthConnectMapper.getRowName(errorRowType, context)
            val message = context.getString(R.string.wp_health_data_sync_error_debug_message, rowTypeStr, ex.toString(), getSourceName(context))

            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            writeLogFile(context, message)
        }
    }

    /**
     * Unable to connect to the Health Data Source
     */
    @JvmStatic
    fun logConnectionFailure(context: Context?, ex: Exception, orgID: String) {
        if (context == null) return

        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_connection_failed_debug_message, ex.toString(), getSourceName(context))

            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            writeLogFile(context, message)
        }
    }

    /**
     * There is no user-authenticated account linked to the given Health Connect/Fit account
     */
    @JvmStatic
    fun logEpicFileDisconnected(context: Context, orgID: String) {
        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_epic_file_disconnected_debug_message, getSourceName(context))

            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            writeLogFile(context, message)
        }
    }

    /**
     * Unable to retrieve the user's file
     */
    @JvmStatic
    fun logEpicFileFailure(context: Context, orgID: String) {
        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_health_data_epic_file_failed_debug_message, getSourceName(context))

            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            writeLogFile(context, message)
        }
    }

    /**
     * Converts the data point codes to Health Connect names to be used in errors/logs
     */
    @JvmStatic
    fun toDataTypeNames(context: Context, dataTypes: List<Int>): String {
        // Code 32008 is dropped and 32007 is reported as 32105, so two permission codes can
        // collapse onto one row name, which the toSet below then lists once.
        val mapped = dataTypes.mapNotNull { permission ->
            when (permission) {
                32008 -> null
                32007 -> 32105
                else -> permission
            }
        }
        // Each row type is only listed once
        return TextHelper.joinList(context, mapped.toSet().map { HealthConnectMapper.getRowName(it, context) }.toList())
    }

    // endregion

    // region Google Fit

    /**
     * Unable to connect to the Health Data Source due to an authentication error
     */
    @JvmStatic
    fun logReauthenticationFailure(context: Context?, ex: Exception, orgID: String) {
        if (context == null) return

        // Sync is cancelled before the preference check, so a reauthentication failure always
        // stops scheduled Google Fit sync, whether or not debug logging is on.
        context.let { GoogleFitSyncScheduler(it).cancelSync() }

        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_google_fit_reauthentication_debug_message, ex.toString())

            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            // Log the error
            writeLogFile(context, message)
        } else {
            // Make a notification for the user
            val message = context.getString(R.string.wp_google_fit_reauthentication_message)

            // With debug logging off, the user still gets a plain notification, because sync has
            // just been cancelled and needs their action.
            ArrivalNotificationFactory.showNotification(context, message, orgID)
        }
    }

    /**
     * Unable to sign in to the Google Account due to an error
     */
    @JvmStatic
    fun logSignInFailure(context: Context?, orgID: String, ex: Exception) {
        if (context == null) return

        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_google_fit_sign_in_fail_debug_message, ex.toString())

            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            // Log the error
            writeLogFile(context, message)
        } else {
            // Make a toast for the user
            Toast.makeText(context, R.string.wp_google_fit_sign_in_fail_message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Unable to write the connection's access token to file
     */
    @JvmStatic
    fun logAccessTokenWriteFailure(context: Context) {
        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            // This message is a fixed string, not a resource, and is shown only while debug
            // logging is on.
            ToastUtil.showToast(context, "Failed to write Google Fit Access Token to Storage.", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Unable to retrieve the Google Fit Historical Data Token
     */
    @JvmStatic
    fun logInitialFailure(context: Context?, ex: Exception, orgID: String) {
        if (context == null) return

        if (SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val message = context.getString(R.string.wp_google_fit_initial_fail_debug_message, ex.toString())

            ArrivalNotificationFactory.showDebugNotification(context, message, orgID)

            writeLogFile(context, message)
        }
    }

    // endregion

    // endregion

    // region Private

    // General

    private fun getSourceName(context: Context): String {
        // Order matters: without full authentication the generic debug name wins even if Health
        // Connect is enabled.
        return when {
            WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED ->
                context.getString(R.string.wp_health_data_debug_name)

            HealthConnectUtils.helper.isHealthConnectEnabled(context) ->
                context.getString(R.string.wp_health_connect_name)

            else -> context.getString(R.string.wp_google_fit_name)
        }
    }

    /**
     * Appends a message with the current time to the log file
     */
    @JvmStatic
    fun writeLogFile(context: Context, message: String) {
        // The file is picked by whether Health Connect is enabled at write time, so entries from
        // one sync can land in different files if that changes mid-run.
        val fileName = if (HealthConnectUtils.helper.isHealthConnectEnabled(context)) {
            "HealthConnectLogs.txt"
        } else {
            "GoogleFitLogs.txt"
        }

        val dir: File = FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(context)
        val file = File(dir, fileName)

        // mkdirs is needed before opening the stream, which fails if the directory does not exist;
        // it is harmless when the directory is already there.
        dir.mkdirs()

        val calendar = Calendar.getInstance()
        val dateStr = DateUtil.formatDate(calendar.time, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS, calendar.timeZone)

        // Append mode keeps earlier entries; use closes the writer, which flushes the line, even
        // when a write throws. The file is never trimmed, so it grows with every logged event.
        FileOutputStream(file, true).bufferedWriter().use { out ->
            out.write("$dateStr : $message")
            out.newLine()
        }
    }

    // endregion
}
