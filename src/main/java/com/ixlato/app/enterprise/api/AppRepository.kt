/*
 * Device-level API operations exposed as Completables: device authentication and push token
 * registration.
 */
package com.ixlato.app.enterprise.api

import io.reactivex.Completable
import io.reactivex.annotations.CheckReturnValue

interface AppRepository {
    @CheckReturnValue fun authenticateDevice(): Completable
    @CheckReturnValue fun updatePushToken(pushToken: String): Completable
}
