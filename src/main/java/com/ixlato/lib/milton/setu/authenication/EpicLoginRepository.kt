/*
 * Declares four ways to start a login: with credentials, a stored token, biometrics or a passcode.
 * None of them returns a result directly. Each takes a request code, and the outcome is expected
 * back through the activity result, which EpicLoginResultHandler turns into a flow of
 * EpicLoginResult values.
 */
package com.ixlato.lib.milton.setu.authenication

interface EpicLoginRepository {

    /**
     * Every login method uses this constant as its default requestCode. A caller that passes its
     * own code must give that same code to EpicLoginResultHandler.onActivityResult.
     */
    companion object {
        /**
         * Pass this request code to your [android.app.Activity.onActivityResult] override
         */
        const val REQUEST_CODE = 8136
    }

    /**
     * Starts a user driven login with the given credentials
     * @param requestCode defaults to [EpicLoginRepository.REQUEST_CODE] or pass your own code here to be used in
     * [EpicLoginResultHandler.onActivityResult]
     */
    fun login(username: String, password: String, requestCode: Int = REQUEST_CODE)

    /**
     * Do user login with a previously stored user token
     * @param requestCode defaults to [EpicLoginRepository.REQUEST_CODE] or pass your own code here to be used in
     * [EpicLoginResultHandler.onActivityResult]
     */
    fun loginWithToken(username: String, token: String, requestCode: Int = REQUEST_CODE)

    /**
     * Login user via biometric data
     * @param requestCode defaults to [EpicLoginRepository.REQUEST_CODE] or pass your own code here to be used in
     * [EpicLoginResultHandler.onActivityResult]
     */
    fun loginWithBiometric(requestCode: Int = REQUEST_CODE)

    /**
     * Login user via passcode
     * @param requestCode defaults to [EpicLoginRepository.REQUEST_CODE] or pass your own code here to be used in
     * [EpicLoginResultHandler.onActivityResult]
     */
    fun loginWithPasscode(passcode: String, requestCode: Int = REQUEST_CODE)
}
