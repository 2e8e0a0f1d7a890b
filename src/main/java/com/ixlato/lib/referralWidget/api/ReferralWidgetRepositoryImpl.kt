/*
 * Implements the repository by passing each call straight to the Retrofit service.
 */
package com.ixlato.lib.referralWidget.api

import com.ixlato.lib.referralWidget.api.response.ReferralResponse
import io.reactivex.Single
import okhttp3.RequestBody

internal class ReferralWidgetRepositoryImpl(
    private val apiService: ReferralWidgetApiService
) : ReferralWidgetRepository {

    override fun submitReferral(referralSubmit: RequestBody, endPoint: String): Single<ReferralResponse> {
        // Arguments are reordered to the service's order, endpoint first; errors pass through
        // unmapped.
        return apiService.submitReferral(endPoint, referralSubmit)
    }
}
