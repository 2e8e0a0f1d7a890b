package epic.mychart.android.library.accountsettings.accountsettings.settings

/**
 * A secondary login method option for authentication.
 *
 * @property PASSCODE Logging in with a passcode.
 * @property BIOMETRIC Logging in with biometrics.
 */
enum class SecondaryLoginMethod {
    /**
     * Secondary login method using a stored passcode.
     */
    PASSCODE,
    BIOMETRIC
}
