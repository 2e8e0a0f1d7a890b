/*
 * Contract for loading the MyChart login layout style as an Rx stream, either for the initial
 * screen or not.
 */
package com.ixlato.lib.mychart.api

import com.ixlato.lib.mychart.api.responses.CommonMyChartStyle

import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

interface MyChartRepository {
    @CheckReturnValue
    fun getMyChartLoginStyle(
        initialScreen: Boolean,
    ): Observable<CommonMyChartStyle>
}
