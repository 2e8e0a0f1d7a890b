/*
 * Wraps the Firebase Installations ID task in an RxJava Single, so callers get the device's
 * installation id or an error through one subscription.
 */
package com.ixlato.lib.push.fcm.rx

import com.google.firebase.installations.FirebaseInstallations
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

/**
 * Utility APIs to find out the Installation ID of a
 * device in order to reach it using the Push system.
 */
object RxFirebaseInstallations {

    /**
     * Will get the [FirebaseInstallations.getId] of the local device to reach over Push notifications.
     * @return Will emit the id if the app was able to get it, an error otherwise.
     */
    @CheckReturnValue
    fun getInstanceId(): Single<String> = Single.create<String> { emitter ->
        FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
            val tokenResultError = task.exception
            // The task's exception takes priority over any result.
            if (tokenResultError != null) {
                emitter.onError(tokenResultError)
            } else if (task.result.isNullOrEmpty()) {
                // Covers a task that finished with neither an exception nor a usable id, so an
                // empty string never reaches onSuccess.
                emitter.onError(Exception("Error getting the instance id, no exception or result"))
            } else {
                // The fallback never applies here, because the branch above has already ruled out
                // null.
                emitter.onSuccess(task.result ?: "")
            }
        }
    }

}
