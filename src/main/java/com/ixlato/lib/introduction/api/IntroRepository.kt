/*
 * Abstracts intro data access: a local viewed flag is set and read synchronously, while remote
 * fetch and report return Rx types callers must subscribe to.
 */
package com.ixlato.lib.introduction.api

import com.ixlato.lib.introduction.api.response.IntroductionResponse
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

internal interface IntroRepository {
    fun setIntroSlidesViewed()

    fun getIntroSlidesViewed(): Boolean

    @CheckReturnValue
    fun getTutorialSlides(): Single<IntroductionResponse>

    @CheckReturnValue
    fun sendTutorialSlidesViewed(): Completable
}
