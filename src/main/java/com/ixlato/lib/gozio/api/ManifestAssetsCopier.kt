/*
 * Stores a downloaded manifest response body through the manifest service with the manifest flag
 * set, emitting a Boolean result.
 */
package com.ixlato.lib.gozio.api

import io.reactivex.Single
import okhttp3.ResponseBody

private class ManifestAssetsCopier(private val repositoryImpl: GozioRepositoryImpl): (ResponseBody) -> Single<Boolean> {
    override fun invoke(it: ResponseBody): Single<Boolean> {
        return repositoryImpl.gozioManifestService.copyResponseBodyToInternalStorage(it, isAssets = true)
    }
}
