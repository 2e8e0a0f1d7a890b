/*
 * Saves a downloaded response body through the repository's manifest service under a fixed file
 * name with the debug flag set, emitting a Boolean result.
 */
package com.ixlato.lib.gozio.api

import io.reactivex.SingleSource
import okhttp3.ResponseBody

private class DebugPcapStorer(private val repositoryImpl: GozioRepositoryImpl): (ResponseBody) -> SingleSource<out Boolean> {
    override fun invoke(it: ResponseBody): SingleSource<out Boolean> {
        return repositoryImpl.gozioManifestService.copyResponseBodyToInternalStorage(it, "debug_pcap.pcap", isPcap = true)
    }

}
