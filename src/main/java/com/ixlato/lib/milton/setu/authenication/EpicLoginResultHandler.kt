package com.ixlato.lib.milton.setu.authenication

import android.content.Intent
import kotlinx.coroutines.flow.Flow

/**
 * Used to handle the login result from [EpicLoginRepository]
 */
interface EpicLoginResultHandler {
    /**
     * Pass through to the enclosing [android.app.Activity.onActivityResult]
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * @returns a [Flow] emitting [EpicLoginResult] values corresponding to the input to
     * [onActivityResult]
     */
    val epicLoginResultFlow: Flow<EpicLoginResult>
}
