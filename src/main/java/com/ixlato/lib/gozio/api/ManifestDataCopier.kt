/*
 * Stores a downloaded data response body through the manifest service with its default options,
 * emitting a Boolean result.
 */
package com.ixlato.lib.gozio.api

import io.reactivex.Single
import okhttp3.ResponseBody

private class ManifestDataCopier(private val repositoryImpl: GozioRepositoryImpl): (ResponseBody) -> Single<Boolean> {
    override fun invoke(it: ResponseBody): Single<Boolean> {
        return repositoryImpl.gozioManifestService.copyResponseBodyToInternalStorage(it)
    }
}
