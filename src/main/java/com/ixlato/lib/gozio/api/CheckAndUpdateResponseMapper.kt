/*
 * Maps a Retrofit response to a Boolean source by handing its body to the supplied action.
 */
package com.ixlato.lib.gozio.api

import io.reactivex.Single
import io.reactivex.SingleSource
import okhttp3.ResponseBody
import retrofit2.Response

private class CheckAndUpdateResponseMapper(private val action: (ResponseBody) -> Single<Boolean>) :
    (Response<ResponseBody>) -> SingleSource<out Boolean> {
    override fun invoke(response: Response<ResponseBody>): SingleSource<out Boolean> {
        // A null body, as Retrofit returns for unsuccessful responses, gives false without running
        // the action.
        return response.body()?.let { action(it) } ?: Single.just(false)
    }

}
