/*
 * Loads the MyChart login style by requesting the layout endpoint, with the initialScreen flag as
 * an option, through the shared caching network wrapper. It then parses the returned JSON string
 * with Moshi into CommonMyChartStyle.
 */
package com.ixlato.lib.mychart.api

import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.mychart.api.responses.CommonMyChartStyle
import com.squareup.moshi.Moshi

import io.reactivex.Observable

class MyChartRepositoryImpl constructor(
    private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
    private val moshi: Moshi
) : MyChartRepository {

    override fun getMyChartLoginStyle(
        initialScreen: Boolean,
    ): Observable<CommonMyChartStyle> {
        return sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString(
            path = MyChartApiService.API_MY_CHART_LAYOUT,
            queryParameters = mapOf(
                MyChartApiService.MY_CHART_INITIAL_SCREEN_PARAMS to initialScreen
            )
        ).map {
            // The adapter is requested from Moshi for each emitted string, not once per call.
            moshi.adapter(CommonMyChartStyle::class.java).fromJson(it)
        }
    }
}
