/*
 * Starts a Gozio location service once the shared repository emits map regions, and optionally
 * plays back a debug PCAP file, once or on a repeating timer. Both public start functions run the
 * same suspending collector. Each new non-empty region list first cancels any running replay loop.
 * The collect block then reuses or creates the single wrapper that lastLocation reads from.
 * onDestroy shuts that wrapper down and unregisters this observer.
 */
package com.ixlato.lib.gozio

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.shared.gozio.GozioSharedRepository
import com.goziohealth.ips.GZMLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

object GozioLocationService : DefaultLifecycleObserver {

    private val gozioSharedRepository: GozioSharedRepository by getKoin().inject()

    /**
     * Stays null until the first non-empty region list has created the wrapper.
     */
    val lastLocation: GZMLocation?
        get() = wrapper?.lastLocation

    private var loopingJob: Job? = null
    private var wrapper: GZMLocationServiceWrapper? = null

    /**
     * Suspends while the regions flow is being collected, so the calling coroutine stays busy
     * until that flow ends or is cancelled.
     */
    suspend fun startLocationServices(context: Context, coroutineScope: CoroutineScope) {
        internalStartLocationServices(
            context = context,
            coroutineScope = coroutineScope,
            debugPcapData = null,
            shouldLoopPcap = false
        )
    }

    suspend fun startLocationServices(
        context: Context,
        coroutineScope: CoroutineScope,
        debugPcapData: DebugPcapData?,
        shouldLoopPcap: Boolean
    ) {
        internalStartLocationServices(context, coroutineScope, debugPcapData, shouldLoopPcap)
    }

    private suspend fun internalStartLocationServices(
        context: Context,
        coroutineScope: CoroutineScope,
        debugPcapData: DebugPcapData?,
        shouldLoopPcap: Boolean
    ) {
        gozioSharedRepository.getGozioMapRegionsFlow()
            .filter { it.isNotEmpty() }
            .distinctUntilChanged() // Make it so we no longer re-initialize
            .onEach {
                loopingJob?.cancel()
                loopingJob = null
            }
            .collect { gozioMapRegions ->
                // Grab the existing wrapper, or start it, if one does not exist
                val currentWrapper = wrapper ?: GZMLocationServiceWrapper().also { newWrapper ->
                    newWrapper.startService(context, gozioMapRegions)
                    wrapper = newWrapper
                }

                // Without debug data, this emission ends here and no playback starts.
                val pcapData = debugPcapData ?: return@collect
                delay(timeMillis = 1_000)

                // Hook us up to a PCAP file - if present
                currentWrapper.startPcapPlayback(context, pcapData.filePath)

                if (shouldLoopPcap) {
                    // Launching with a new Job detaches the loop from coroutineScope's job, so
                    // cancelling that scope does not stop it; only the cancel in onEach or
                    // onDestroy does.
                    loopingJob = coroutineScope.launch(Job()) {
                        while (true) {
                            // The first replay starts 15 seconds after the initial playback, and
                            // each later replay starts 15 seconds after the previous call returns.
                            delay(timeMillis = LOOPING_PCAP_DELAY_MILLIS)
                            currentWrapper.startPcapPlayback(context, pcapData.filePath)
                        }
                    }
                }
            }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        loopingJob?.cancel()
        loopingJob = null
        wrapper?.shutdown()
        wrapper = null
        // Unregistering stops this object from receiving further events from that owner's
        // lifecycle.
        owner.lifecycle.removeObserver(this)
    }

    data class GZMLocationRxBusEvent(val gzmLocation: GZMLocation)

    /**
     * Delay used in between looping PCAP files.
     * Only applicable when `shouldLoopPcap` is set to true in the `startLocationServices` function.
     */
    internal const val LOOPING_PCAP_DELAY_MILLIS = 15_000L
}
