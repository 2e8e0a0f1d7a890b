/*
 * Hides how referrals are sent: callers pass a request body and endpoint and get one
 * ReferralResponse.
 */
package com.ixlato.lib.referralWidget.api

import com.ixlato.lib.referralWidget.api.response.ReferralResponse
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import okhttp3.RequestBody

interface ReferralWidgetRepository {

    @CheckReturnValue
    fun submitReferral(referralSubmit: RequestBody, endPoint: String): Single<ReferralResponse>
}
