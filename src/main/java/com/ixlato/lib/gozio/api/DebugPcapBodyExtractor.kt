/*
 * Pulls the body out of a Retrofit response, yielding null when the response was unsuccessful.
 */
package com.ixlato.lib.gozio.api

import okhttp3.ResponseBody
import retrofit2.Response

private object DebugPcapBodyExtractor: (Response<ResponseBody>) -> ResponseBody? {
    override fun invoke(it: Response<ResponseBody>): ResponseBody? {
        return it.body()
    }
}
