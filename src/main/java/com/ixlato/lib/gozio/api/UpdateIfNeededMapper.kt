/*
 * Turns a fetched Gozio data response into one update result. For each of five sections (assets,
 * data, navigation, voice navigation, places), it calls the repository's checkAndUpdate with that
 * section's timestamp, download URL, a stored-key name and a handler for the downloaded body. The
 * class is itself a function type, so an instance can be passed straight to a flatMap over the
 * response. The five singles are zipped, so the combined result only comes once all five finish,
 * and an error in any one fails the whole result.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.gozio.api.response.GozioDataResponse
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import kotlinx.coroutines.rx2.rxSingle

internal class UpdateIfNeededMapper(
    private val repository: GozioRepositoryImpl,
    private val needToForceUpdateGozioPlaces: Boolean,
    private val scheduler: Scheduler
) : (GozioDataResponse) -> SingleSource<out GozioRepository.GozioResult> {

    /**
     * with(repository) makes checkAndUpdate and the services resolve against the repository.
     */
    override fun invoke(dataResponse: GozioDataResponse) = with(repository) {

        val assetsSource = checkAndUpdate(
            dataResponse.gozioAssets?.lastUpdated,
            dataResponse.gozioAssets?.sourceZipUrl,
            "key_assets_last_updated"
        ) { responseBody ->
            gozioManifestService.copyResponseBodyToInternalStorage(responseBody, isAssets = true)
        }

        val dataSource = checkAndUpdate(
            dataResponse.gozioData?.lastUpdated,
            dataResponse.gozioData?.sourceZipUrl,
            "key_data_last_updated"
        ) { responseBody ->
            gozioManifestService.copyResponseBodyToInternalStorage(responseBody)
        }

        val navSource = checkAndUpdate(
            dataResponse.gozioNavigation?.lastUpdated,
            dataResponse.gozioNavigation?.navigationJsonUrl,
            "key_nav_last_updated"
        ) { responseBody ->
            gozioManifestService.copyResponseBodyToInternalStorage(responseBody, "navigation_v2.json")
        }

        // Shares gozioNavigation.lastUpdated with the navigation file but uses its own key, so
        // each file's update is tracked separately.
        val navVoiceSource = checkAndUpdate(
            dataResponse.gozioNavigation?.lastUpdated,
            dataResponse.gozioNavigation?.navigationVoiceJsonUrl,
            "key_nav_voice_last_updated"
        ) { responseBody ->
            gozioManifestService.copyResponseBodyToInternalStorage(responseBody, "navigation_voice_v2.json")
        }

        // A missing gozioPoiData gives a null URL and timestamp, which are passed on to
        // checkAndUpdate unchanged.
        val placesUrl: String? = dataResponse.gozioPoiData?.sourceJsonUrl
        // Only places passes the force flag; the other sections use checkAndUpdate's default.
        val placesSource = checkAndUpdate(
            dataResponse.gozioPoiData?.lastUpdated,
            placesUrl,
            "key_places_last_updated",
            needToForceUpdateGozioPlaces
        ) { responseBody ->
            Single.just(responseBody)
                .map { it.string() }
                .flatMap { newPlaces ->
                    rxSingle { gozioSharedRepository.deserializeAndSavePlacesJson(newPlaces) }
                }
        }

        // Run all five updates on the given scheduler and merge their outcomes into one result
        Single.zip(assetsSource.subscribeOn(scheduler),
            dataSource.subscribeOn(scheduler),
            navSource.subscribeOn(scheduler),
            navVoiceSource.subscribeOn(scheduler),
            placesSource.subscribeOn(scheduler)) {
                // The lambda parameters follow the order of the zipped sources, so reordering
                // either list mislabels the results.
                gozioAssetsResult, gozioDataResult, gozioNavigationResult, gozioNavigationVoiceResult, gozioPlacesResult ->
                    GozioRepository.GozioResult.buildGozioResult(gozioDataResult,
                        gozioAssetsResult,
                        gozioNavigationResult,
                        gozioNavigationVoiceResult,
                        gozioPlacesResult)
        }
    }
}
