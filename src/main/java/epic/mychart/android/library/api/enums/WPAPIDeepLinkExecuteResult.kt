package epic.mychart.android.library.api.enums

import android.content.Context

import epic.mychart.android.library.R
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * Represents possible results from executing a deep link.
 *
 * If it succeeded, or the type of error that occurred if the deep link Url was unable to be parsed/processed.
 */
enum class WPAPIDeepLinkExecuteResult
{
    // Deep Link Execution Success
    ExecuteSuccess,

        ExecuteFailedUnknown,
        ExecuteFailedUnsupported,
        ExecuteFailedNoSecurity,
        ExecuteFailedBadUrl,
        ExecuteFailedPatientNotCurrent,
        ExecuteFailedPatientNotFound,
        ExecuteFailedMismatchedOrganization,
        ExecuteFailedUnableToExecute,
        ExecuteFailedH2GUnsupported,
        ExecuteFailedLogout,
        ExecutePendingLogin,
        ExecutePendingRetrievingData,
        ExecuteFailedExternalLinkUnsupported,
        ExecuteFailedInvalidPushNotificationFormat,

        // Another deep link execution is already in progress.
        ExecuteFailedOtherDeepLinkInProgress,

        ExecuteFailedSecurityOutOfDate,

        ExecutePendingUpdatedSecurity,

        // Deeplink logic requires to be on UI Thread
        ExecuteFailedNotOnUIThread;


        /**
         * Returns an appropriate error message for this result.
         *
         * @param context Used to retrieve strings.
         * @return An appropriate error message for this result, or an empty string.
         */
        fun getErrorMessage(context: Context):String {
            // Results with no message of their own, success and the pending states among them,
            // return an empty string.
            var errorMsg = ""
            when (this)
            {
                ExecuteFailedNoSecurity -> {
                    errorMsg = context.getString(epic.mychart.android.library.R.string.wp_deeplink_nosecurity)
                }
                ExecuteFailedSecurityOutOfDate -> {
                    errorMsg = context.getString(epic.mychart.android.library.R.string.wp_deeplink_security_out_of_date)

                }
                // Unknown, unsupported and unable-to-execute results all share one "not supported"
                // message.
                ExecuteFailedUnknown, ExecuteFailedUnsupported, ExecuteFailedUnableToExecute -> {
                    errorMsg = context.getString(epic.mychart.android.library.R.string.wp_deeplink_notsupported)
                }
                else -> {}
            }

            return errorMsg
        }


        companion object {

        /**
         * Validates the given feature for deep link execution.
         *
         * @param feature The [BaseFeatureType] that classifies what type of link it is.
         * @return The failing [WPAPIDeepLinkExecuteResult], or null if the feature passed all checks.
         */
        @JvmStatic
        fun getResult(feature: BaseFeatureType?): WPAPIDeepLinkExecuteResult? {
            // The checks run in order and the first failing one wins: a logout feature reports
            // ExecuteFailedLogout before any security check is made.
            if (feature == null) {
                return ExecuteFailedUnknown
            } else if (feature == BaseFeatureType.UNSUPPORTED) {
                return ExecuteFailedUnsupported
            } else if (feature == BaseFeatureType.LOGOUT) {
                return ExecuteFailedLogout
            } else if (feature.isSecurityEnabled() == false) {
                // The checks compare with false, so only an explicit false fails a check.
                return ExecuteFailedNoSecurity
            } else if (feature.isServerSupported() == false) {
                // Check to determine if the server enables the specified feature.
                return ExecuteFailedUnsupported
            } else if (feature.isFeatureEnabled() == false) {
                // Check to determine if the app enables the specified feature.
                return ExecuteFailedUnsupported
            }
            // Null means every check passed, not that the link succeeded.
            return null
        }
    }
}
