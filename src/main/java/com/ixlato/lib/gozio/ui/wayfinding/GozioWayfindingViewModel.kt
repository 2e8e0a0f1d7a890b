/*
 * Holds the turn-by-turn wayfinding screen state and turns map, route and location callbacks into
 * new immutable snapshots of it. getWayfindingSetup loads the destination, style, indoor POIs and
 * address once and seeds the state. The map then sends its steps through onReceiveNavSteps, step
 * changes through onNavStep and off-route events through setUserOffRouteEventInfo.
 * onUserLocationUpdated refreshes distance and ETA. Every handler reads the latest snapshot
 * through getCurrentState, copies it and pushes the copy to stateSubject, and the derived fields
 * on State recompute from the new values.
 */
package com.ixlato.lib.gozio.ui.wayfinding

import android.os.Parcelable
import androidx.lifecycle.viewModelScope
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.gozio.analytics.GozioAnalyticEvents
import com.ixlato.lib.gozio.api.GozioRepository
import com.ixlato.lib.gozio.api.GozioRouteResult
import com.ixlato.lib.gozio.api.GozioRouteWrapper
import com.ixlato.lib.gozio.api.response.GozioWayfindingStyle
import com.ixlato.lib.gozio.convertToDistanceString
import com.ixlato.lib.gozio.ui.GozioActivity
import com.ixlato.lib.gozio.ui.GozioSdkMapData
import com.ixlato.lib.gozio.ui.indoor.IndoorMapPoi
import com.ixlato.lib.gozio.ui.sharedcompose.mapicon.GozioMapIcon
import com.ixlato.lib.gozio.ui.sharedcompose.mapicon.GozioMapIconType
import com.ixlato.lib.gozio.ui.wayfinding.model.GozioWayfindingStep
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ixlato.lib.shared.gozio.GozioSharedRepository
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.detailImageUrl
import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMNavStepInfo
import com.goziohealth.map.GZMPlaceMapId
import io.reactivex.Single
import kotlinx.coroutines.launch
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import timber.log.Timber
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingViewModel.State
import com.ixlato.lib.shared.gozio.model.WayfindingStepInfo

/**
 * Has no mutable fields of its own: the only state is the latest State in stateSubject. The
 * tracker defaults to the shared singleton, so a test can pass its own tracker to capture
 * analytics events.
 */
class GozioWayfindingViewModel(
    private val repository: GozioRepository,
    private val sharedRepository: GozioSharedRepository,
    private val errorHandler: Mvvm.ErrorHandler,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val tracker: DhTracker = DhTrackerSingleton
) : DhBaseViewModel<GozioWayfindingViewModel.State>() {

    /**
     * Only the constructor values are written to a parcel. Every property marked IgnoredOnParcel
     * is computed in the constructor body, so it is rebuilt on each copy and after a restore and
     * never goes stale against the raw fields. userLocation, gozioPlaceDest and travelDistTime are
     * private, so the view model can only change them through copy.
     */
    @Parcelize
    data class State(
        /** Wayfinding style */
        val wayfindingStyle: GozioWayfindingStyle?,

        /** The current place dest */
        private val gozioPlaceDest: @RawValue GozioPoi?,

        /** Nav voice enabled status */
        val navVoiceEnabled: Boolean,

        /** All nav steps */
        val allNavSteps: List<GozioWayfindingStep>,

        /** The off route event */
        val userOffRouteEvent: UserOffRouteEvent?,

        /** The internal map pois */
        val internalMapPois: List<IndoorMapPoi>,

        /** The sdk current map data */
        val sdkMapData: GozioSdkMapData?,

        /** The location name, address, distance and eta text to display in the header */
        val locationInfo: LocationInfo?,

        /** True if the error confirmation should be shown */
        val showErrorConfirmation: Boolean,

        /** Travel distance in feet in path between origin and dest */
        val travelDistInFeet: Int?,

        /** The current user location */
        private val userLocation: GZMLocation? = null,

        /** Travel distance travel time in seconds between origin and dest */
        private val travelDistTime: Double?

    ) : Mvvm.State {

        /**
         * Represents the off route event sent by the Gozio sdk
         */
        @Parcelize
        data class UserOffRouteEvent(
            /** Icon index */
            val iconIndex: Int,
            /** The text for the event */
            val text: String?
        ) : Parcelable

        /**
         * Represents our own model for the top section
         */
        @Parcelize
        data class TopSection(
            /** The text to display */
            val text: CommonText?,
            /** The icon to display */
            val icon: CommonImage?,
            /** The icon background color */
            val iconBackgroundColor: CommonColor?,
            /** The special case */
            val specialCase: SpecialCase?
        ) : Parcelable {

            /**
             * Represents special cases for the top section
             */
            @Parcelize
            data class SpecialCase(
                /** Special case text */
                val text: CommonText?,
                /** Special case background color */
                val backgroundColor: CommonColor?
            ) : Parcelable
        }

        /**
         * Display form of the header, built from locationInfo, travelDistInFeet and travelDistTime
         * with the POI info text styles. Each part is null when its source is missing, empty or
         * not positive.
         */
        @Parcelize
        data class NavStepHeader(
            /** The location name (end poi) */
            val locationName: CommonText?,
            /** The location address (end poi) */
            val locationAddress: CommonText?,
            /** The location distance to arrive at end poi */
            val locationDistance: CommonText?,
            /** The location eta to arrive at end poi */
            val locationEta: CommonText?
        ) : Parcelable

        /**
         * Raw header strings set in getWayfindingSetup. locationDistance and locationEta are
         * always null there, because the header takes its distance and ETA from travelDistInFeet
         * and travelDistTime instead. If name, address, distance and ETA all drop out,
         * navStepHeader itself is null.
         */
        @Parcelize
        data class LocationInfo(
            /** The location name (end poi) */
            val locationName: String?,
            /** The location address (end poi) */
            val locationAddress: String?,
            /** The location distance to arrive at end poi */
            val locationDistance: String?,
            /** The location eta to arrive at end poi */
            val locationEta: String?
        ) : Parcelable

        //Derived properties
        /** The steps from the active one to the end */
        @IgnoredOnParcel
        val remainingNavSteps: List<GozioWayfindingStep> = allNavSteps.run {
            // Starts at the first active step and goes to the end. For example, with four steps
            // and index 2 active, the result is steps 2 and 3. If no step is active, indexOfFirst
            // gives -1, which is coerced to 0, so the whole list is returned. Lists of size 0 or 1
            // are returned unchanged.
            if (size > 1) subList(indexOfFirst { it.isActive }.coerceAtLeast(0), size) else this
        }

        /** The top section model (used internally by view model) */
        @IgnoredOnParcel
        val topSection: TopSection? by lazy(LazyThreadSafetyMode.NONE) {
            // This lazy is forced while the object is still being built, because the textToSpeech
            // initializer reads it. Without steps there is no top section, even when an off-route
            // event is pending.
            if (allNavSteps.isEmpty()) {
                return@lazy null
            }

            when {
                // A pending off-route event takes priority over the active step. onNavStep clears
                // it, so the next step change brings back the step text.
                userOffRouteEvent != null -> {
                    // With no style loaded, the whole top section is null.
                    wayfindingStyle?.let { wayfindingStyle ->
                        val icon = wayfindingStyle.getIconFromIndex(userOffRouteEvent.iconIndex)

                        // The two false flags mean an off-route banner is never treated as the
                        // last or next-to-last step.
                        wayfindingStyle.getTopSection(
                            icon,
                            CommonText(userOffRouteEvent.text, wayfindingStyle.headerTextStyle),
                            false,
                            false
                        )
                    }
                }
                else -> {
                    // The last two flags tell getTopSection whether the active step is the final
                    // step or the one just before it. For example, with five steps, an active step
                    // at position 4 sets the first flag and one at position 3 sets the second.
                    // getOrNull keeps a single-step list from failing on lastIndex - 1.
                    allNavSteps.activeStep?.let { activeStep ->
                        wayfindingStyle?.let { wayfindingStyle ->
                            wayfindingStyle.getTopSection(
                                activeStep.icon,
                                activeStep.title,
                                activeStep == allNavSteps.getOrNull(allNavSteps.lastIndex),
                                activeStep == allNavSteps.getOrNull(allNavSteps.lastIndex - 1)
                            )
                        }
                    }
                }
            }
        }

        /** The text to speech */
        @IgnoredOnParcel
        val textToSpeech: String? = when {
            // Spoken text is the same string the top section shows, so it changes exactly when the
            // banner text changes. It is null when voice is off.
            !navVoiceEnabled -> null
            else -> topSection?.text?.value
        }

        /** The nav type map icon */
        @IgnoredOnParcel
        private val mapIconNavType: CommonImage? = when {
            // The nav icon reflects the current voice mode, using a different style image for each
            // mode.
            navVoiceEnabled -> wayfindingStyle?.mapIconNavVoice
            else -> wayfindingStyle?.mapIconNav
        }

        /** Right map icons that we display */
        @IgnoredOnParcel
        val mapIconsRight: List<GozioMapIcon> = listOfNotNull(
            GozioMapIcon(GozioMapIconType.NavVoice, mapIconNavType, null, true)
        )

        /** The place detail image to display on nav end */
        @IgnoredOnParcel
        val wayfindingEndNavigationImage: String? = gozioPlaceDest?.detailImageUrl.let { imageUrl ->
            when {
                // The destination image is shown only once the final step is active and the
                // destination has a non-empty detail image URL.
                allNavSteps.isEmpty() || !allNavSteps.last().isActive || imageUrl.isNullOrEmpty() -> null
                else -> imageUrl
            }
        }

        /** Tells if the [wayfindingStyle] has been loaded */
        @IgnoredOnParcel
        val isInitialized: Boolean = wayfindingStyle != null

        /** The center on me map icon */
        @IgnoredOnParcel
        val mapIconCenterOnMe: CommonImage? = wayfindingStyle?.mapIconLocation

        /** The header to display with distance and eta, null when it has nothing to show */
        @IgnoredOnParcel
        val navStepHeader: NavStepHeader? = NavStepHeader(
            locationName = CommonText(
                locationInfo?.locationName,
                wayfindingStyle?.wayfindingPoiInfoStyles?.titleStyle
            ).takeIf { !locationInfo?.locationName.isNullOrEmpty() },
            locationAddress = CommonText(
                locationInfo?.locationAddress,
                wayfindingStyle?.wayfindingPoiInfoStyles?.otherItemStyle
            ).takeIf { !locationInfo?.locationAddress.isNullOrEmpty() },
            locationDistance = travelDistInFeet?.takeIf { it > 0 }
                ?.convertToDistanceString()
                ?.let { distance ->
                    CommonText(
                        distance,
                        wayfindingStyle?.wayfindingPoiInfoStyles?.otherItemStyle
                    ).takeIf { distance.isNotEmpty() }
                },
            locationEta = travelDistTime?.takeIf { it > 0 }?.let { travelTime ->
                CommonText(
                    getEtaTime(travelTime.toLong()),
                    wayfindingStyle?.wayfindingPoiInfoStyles?.otherItemStyle
                )
            }
        ).takeIf { header ->
            header.locationName != null || header.locationAddress != null ||
                header.locationDistance != null || header.locationEta != null
        }

        /** Our bottom button model */
        @IgnoredOnParcel
        val bottomButton: CommonButton? = wayfindingStyle?.bottomButton

        /** The current place map id */
        @IgnoredOnParcel
        val gzmPlaceMapId: GZMPlaceMapId? = sdkMapData?.navData?.let { navData ->
            GZMPlaceMapId(
                navData.destinationMapSiteId,
                navData.destinationMapBuildingId,
                navData.destinationMapFloorId,
                navData.destinationMapPoiKey
            )
        }

        /**
         * EMPTY is the state used before anything has been emitted. Its style is null, so
         * isInitialized is false and getWayfindingSetup will load from the repository.
         */
        companion object {
            /**
             * The arguments are given by position in constructor order: style, destination, voice
             * flag, steps, off-route event, POIs, map data, location info, error confirmation and
             * distance. userLocation keeps its default, which is why travelDistTime has to be
             * named.
             */
            val EMPTY = State(null, null,
                    false, listOf(), null,
                    listOf(), null, null,
                    false, null, travelDistTime = null)
        }
    }

    /**
     * Get the current state
     */
    private fun getCurrentState(): State = stateSubject.value ?: State.EMPTY

    /**
     * User location updated, filter invalid location
     */
    fun onUserLocationUpdated(gzmLocation: GZMLocation) {
        // Locations whose validIPS flag is false are dropped before they reach the state or the
        // distance calculation.
        if (!gzmLocation.validIPS) {
            //This is not a valid IPS location, ignore
            return
        }

        // The location is stored first, so the route calculation below reads a snapshot that
        // already includes it.
        stateSubject.onNext(getCurrentState().copy(userLocation = gzmLocation))

        // gzmPlaceMapId comes from sdkMapData.navData. Until getWayfindingSetup has produced map
        // data, no travel info is computed.
        getCurrentState().gzmPlaceMapId?.let { destination ->
            GozioRouteWrapper.getTravelInfo(gzmLocation, destination)
                ?.let {
                    // getTravelInfo may return null, for example when no route is found, and then
                    // nothing below runs.
                    GozioRouteResult(it, gzmLocation)
                }?.run {
                    // A null, zero or negative distance is treated as invalid and leaves the
                    // previous distance and time in place.
                    if (!((wayfindingDistanceInFeet ?: 0.0) > 0.0)) {
                        //Invalid distance
                        return@run
                    }
                    // Updates only when the distance moves by more than TRAVEL_MIN_DELTA, which
                    // stops the header from flickering on small GPS jitter. A missing stored
                    // distance counts as 0. For example, going from 100 to 105.4 feet is skipped,
                    // while going to 115 feet is emitted, stored as 115 after toInt truncation,
                    // and the travel time is updated too.
                    if (abs(
                            (wayfindingDistanceInFeet ?: 0.0) - (getCurrentState().travelDistInFeet
                                ?: 0)
                        )
                        > TRAVEL_MIN_DELTA
                    ) {
                        //Travel distance has changed, update
                        stateSubject.onNext(
                            getCurrentState()
                                .copy(
                                    travelDistInFeet = wayfindingDistanceInFeet?.toInt(),
                                    travelDistTime = wayfindingTravelTimeInSeconds
                                )
                        )
                    }
                }
        }
    }

    /**
     * Get the wayfind setup from the api
     */
    fun getWayfindingSetup(params: GozioWayfindingParams) {
        // Setup runs only once per state. When the style is already loaded, for example after a
        // configuration change, the current state is re-emitted so observers redraw, and the
        // repository is not called again.
        if (getCurrentState().isInitialized) {
            stateSubject.onNext(getCurrentState())
            return
        }

        // The first setup records that navigation started in default mode, matching the voice
        // flag's initial value of false.
        tracker.sendEvent(GozioAnalyticEvents.EnableNavDefaultMode)

        // The loading flag is cleared in both branches of the subscription below.
        loadingSubject.onNext(true)
        val poisByMapLocationSiteId =
            repository.getInternalMapPoisByMapLocationSiteIdRx(params.mapData.mapSiteId)
        val wayfindingStyle = repository.getWayfindingStyle()
        val placeLocationOptional =
            repository.getLocationByPlaceId(params.wayfindingEnd.poiId)
        val formattedAddress = repository.parseWayfindingAddress(params.wayfindingEnd.poiId)

        // All four requests must succeed before a state is built. If any one fails, the error
        // branch runs and none of the loaded data is applied.
        Single
            .zip(
                poisByMapLocationSiteId,
                wayfindingStyle,
                placeLocationOptional,
                formattedAddress
            ) { poisByMapLocationSiteId, wayfindingStyle, placeLocationOptional, formattedAddress ->
                val placeDest = placeLocationOptional.item
                // The map starts at the wayfindingStart site, building and floor in Nav mode.
                // navData holds the destination, which later feeds gzmPlaceMapId, the nav-complete
                // event and the voice toggle.
                getCurrentState().copy(
                    wayfindingStyle = wayfindingStyle,
                    gozioPlaceDest = placeDest,
                    internalMapPois = poisByMapLocationSiteId,
                    sdkMapData = GozioSdkMapData(
                        mapSiteId = params.wayfindingStart.fromSiteId,
                        mapBuildingId = params.wayfindingStart.fromBuildingId,
                        mapFloorId = params.wayfindingStart.fromFloorId,
                        mapPoiKey = null,
                        mapMode = GozioSdkMapData.MapMode.Nav,
                        navData = GozioSdkMapData.NavigationData(
                            destinationPoiId = params.wayfindingEnd.poiId,
                            destinationMapSiteId = params.wayfindingEnd.toSiteId,
                            destinationMapBuildingId = params.wayfindingEnd.toBuildingId,
                            destinationMapFloorId = params.wayfindingEnd.toFloorId,
                            destinationMapPoiKey = params.wayfindingEnd.poiKey
                        )
                    ),
                    locationInfo = State.LocationInfo(
                        locationName = placeDest?.name,
                        locationAddress = formattedAddress,
                        locationDistance = null,
                        locationEta = null
                    )
                )
            }
            .composeScheduler(schedulerRx2)
            .subscribe({
                // The new state is emitted before loading is cleared, so the screen never shows a
                // non-loading frame that still has no style.
                stateSubject.onNext(it)
                loadingSubject.onNext(false)
            }, {
                // The error is passed to the error handler, and the state stays as it was, so
                // isInitialized remains false and a later call retries the load.
                displayError(errorHandler, it)
                loadingSubject.onNext(false)
            }).addDisposable()
    }

    /**
     * Called when we receive the nav steps from the sdk
     */
    fun onReceiveNavSteps(navSteps: List<GZMNavStepInfo>) {
        // An empty list is only logged. The empty list is still stored below, which leaves
        // topSection null.
        if (navSteps.isEmpty()) {
            Timber.e("There were 0 wayfinding steps found for sdkMapData = ${getCurrentState().sdkMapData}".trimIndent(),
                    IllegalStateException("Zero nav steps received"))
        }

        // The mapping runs in viewModelScope. The style is read from the state current at that
        // moment, so steps received before setup finishes get null style values.
        viewModelScope.launch {
            navSteps
                .map { step ->
                    getCurrentState().wayfindingStyle.getIconFromIndex(step.iconId).let { icon ->
                        val style = getCurrentState().wayfindingStyle
                        // The step with SDK index 0 is marked active. After that, onNavStep moves
                        // the active flag.
                        GozioWayfindingStep(
                            isActive = step.index == 0,
                            backgroundColor = style?.backgroundColor,
                            _icon = icon,
                            contentColorActive = style?.navStepStyles?.colorActive,
                            contentColorInactive = style?.navStepStyles?.colorInactive,
                            stepTitle = step.title?.trim().orEmpty(),
                            rawStepStyle = style?.navStepStyles?.navStepTextStyle
                        )
                    }
                }
                .let { steps ->
                    stateSubject.onNext(
                        getCurrentState().copy(
                            allNavSteps = steps
                        )
                    )
                }
        }
    }

    /**
     * Handle nav step
     */
    fun onNavStep(navStep: GZMNavStepInfo?) {
        // A null step is ignored and does not change the state.
        navStep ?: return

        // The last step is the one whose SDK index equals the list's last position. An empty step
        // list has lastIndex -1, so this branch is skipped for a normal index.
        if (navStep.index == getCurrentState().allNavSteps.lastIndex) {
            //Last step
            getCurrentState().sdkMapData?.let { sdkMapData ->
                repository
                    .getLocationByPlaceId(sdkMapData.navData?.destinationPoiId ?: -1)
                    .subscribe({ placeLocationOptional ->
                        tracker.sendEvent(
                            GozioAnalyticEvents.NavigationComplete(
                                toId = sdkMapData.navData?.destinationPoiId,
                                toBuildingId = sdkMapData.navData?.destinationMapBuildingId,
                                toFloorId = sdkMapData.navData?.destinationMapFloorId,
                                toSiteId = sdkMapData.navData?.destinationMapSiteId,
                                toName = placeLocationOptional.item?.name.orEmpty(),
                                fromBuildingId = sdkMapData.mapBuildingId,
                                fromFloorId = sdkMapData.mapFloorId,
                                fromSiteId = sdkMapData.mapSiteId
                            )
                        )
                    }, { error ->
                        Timber.e(error, "Unable to get the destination location for sdkMapData = $sdkMapData")
                    })
                    .dispose()
            }
        }

        // The active flag is set by list position, not by the step's own index field, so step
        // indexes must match their positions in allNavSteps. Clearing the off-route event makes
        // the top section show this step again.
        stateSubject.onNext(
            getCurrentState().copy(
                allNavSteps = getCurrentState().allNavSteps.mapIndexed { index, step ->
                    step.copy(isActive = index == navStep.index)
                },
                userOffRouteEvent = null
            )
        )
    }

    /**
     * Set user is off route event info
     */
    fun setUserOffRouteEventInfo(navEvent: Int, iconIndex: Int, text: String?) {
        // Only codes 1005, 1006, 1013 and 1014 create an off-route event. Any other code clears
        // the current one, so a later event replaces an earlier banner.
        stateSubject.onNext(
            getCurrentState().copy(
                userOffRouteEvent = when (navEvent) {
                    // Route correction events from the sdk
                    1005, 1006, 1013, 1014 -> {
                        // A wrong-way event is sent each time one of these codes arrives,
                        // including repeats.
                        tracker.sendEvent(GozioAnalyticEvents.NavigationWrongWay)
                        State.UserOffRouteEvent(iconIndex, text)
                    }

                    else -> null
                }
            )
        )
    }

    /**
     * On bottom button click
     */
    fun onBottomButtonClicked() {
        // Only sets the confirmation flag. Exiting or resuming happens through the two
        // confirmation handlers below.
        stateSubject.onNext(
            getCurrentState().copy(showErrorConfirmation = true)
        )
    }

    fun onClickExitFromExitConfirmation() {
        // The step number is one-based. For example, an active step at position 2 in a five-step
        // route reports "3" of "5". If no step is active, no event is sent, but the flow still
        // closes.
        getCurrentState().allNavSteps.forEachIndexed { index, gozioWayfindingStep ->
            if (gozioWayfindingStep.isActive) {
                tracker.sendEvent(
                    GozioAnalyticEvents.NavigationExit(
                        currentStep = (index + 1).toString(),
                        totalSteps = getCurrentState().allNavSteps.size.toString(),
                    )
                )
            }
        }
        // Closing is always requested, whether or not an exit event was sent.
        navigationSubject.onNext(GozioActivity.WayfindingCloseFlow)
    }

    fun onClickResumeFromExitConfirmation() {
        // Hides the confirmation and leaves navigation state unchanged.
        stateSubject.onNext(
            getCurrentState().copy(showErrorConfirmation = false)
        )
    }

    /**
     * On map icon click
     */
    fun onMapIconClick(mapIconType: GozioMapIconType) {
        // The event is chosen from the voice flag before it is toggled, so it names the mode being
        // switched to. It is sent for any icon type.
        if (getCurrentState().navVoiceEnabled) {
            tracker.sendEvent(GozioAnalyticEvents.EnableNavDefaultMode)
        } else {
            tracker.sendEvent(GozioAnalyticEvents.EnableNavVoiceMode)
        }

        when (mapIconType) {
            // Only the NavVoice icon changes state. The new sdkMapData copies site, building,
            // floor and destination from the current map data, using -1 for any value that is
            // missing, and drops the start POI key.
            GozioMapIconType.NavVoice -> stateSubject.onNext(getCurrentState().copy(
                navVoiceEnabled = !getCurrentState().navVoiceEnabled,
                sdkMapData = GozioSdkMapData(
                    mapBuildingId = getCurrentState().sdkMapData?.mapBuildingId ?: -1,
                    mapSiteId = getCurrentState().sdkMapData?.mapSiteId ?: -1,
                    mapFloorId = getCurrentState().sdkMapData?.mapFloorId ?: -1,
                    mapPoiKey = null,
                    mapMode = GozioSdkMapData.MapMode.Nav,
                    navInstruction = if (!getCurrentState().navVoiceEnabled) {
                        // The instruction is based on the flag's old value: voice was off, so the
                        // new mode is voice.
                        GozioSdkMapData.NavInstruction.Voice
                    } else {
                        GozioSdkMapData.NavInstruction.Default
                    },
                    navData = GozioSdkMapData.NavigationData(
                        destinationPoiId = getCurrentState().sdkMapData?.navData?.destinationPoiId
                            ?: -1,
                        destinationMapSiteId = getCurrentState().sdkMapData?.navData?.destinationMapSiteId
                            ?: -1,
                        destinationMapBuildingId = getCurrentState().sdkMapData?.navData?.destinationMapBuildingId
                            ?: -1,
                        destinationMapFloorId = getCurrentState().sdkMapData?.navData?.destinationMapFloorId
                            ?: -1,
                        destinationMapPoiKey = getCurrentState().sdkMapData?.navData?.destinationMapPoiKey,
                    )
                )
            ))
            else -> Unit
        }
    }

    companion object {

        /**
         * The number of feet a new route distance must differ from the stored one before the state
         * is updated.
         */
        private const val TRAVEL_MIN_DELTA = 10 // in feet

        /**
         * A 12-hour clock with hours padded to two digits and an AM/PM marker, formatted in the
         * default locale.
         */
        private val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("hh:mm a")

        private fun getEtaTime(
            travelTimeInSeconds: Long
        ): String {
            // The ETA is the current system time plus the travel seconds. For example, 90 seconds
            // at 14:00 gives "Arrival 02:01 PM". It is computed when the state is built, so it
            // only moves forward when a new distance or time update is emitted.
            return "Arrival ${ZonedDateTime.now().plusSeconds(travelTimeInSeconds).format(dateTimeFormatter)}"
        }
    }
}

/**
 * Given a list of [GozioWayfindingStep], returns the first one that is [GozioWayfindingStep.isActive].
 */
internal val List<GozioWayfindingStep>.activeStep: GozioWayfindingStep?
    get() = firstOrNull { it.isActive }

/**
 * Given a [GozioWayfindingStyle] and an arbitrary `Int`, returns the matching icon.
 * If there is none present or the `Int` is invalid, it returns `null`.
 */
internal fun GozioWayfindingStyle?.getIconFromIndex(iconIndex: Int): CommonImage? = when (iconIndex) {
    // Only indices 1 through 11 choose an icon. A null style, missing navIcons, or any other index
    // such as 0 or 12 gives null.
    1 -> this?.navIcons?.marker
    2 -> this?.navIcons?.enter
    3 -> this?.navIcons?.continueIcon
    4 -> this?.navIcons?.arrowLeft
    5 -> this?.navIcons?.arrowSlightLeft
    6 -> this?.navIcons?.arrowRight
    7 -> this?.navIcons?.arrowSlightRight
    8 -> this?.navIcons?.arrowUp
    9 -> this?.navIcons?.elevator
    10 -> this?.navIcons?.stairs
    11 -> this?.navIcons?.arrowUTurn
    else -> null
}

/**
 * Restyles the given text and icon with this style's header colors and chooses an optional
 * subtitle banner from the two step flags.
 */
internal fun GozioWayfindingStyle.getTopSection(
    icon: CommonImage?,
    text: CommonText?,
    lastStepActive: Boolean,
    secondToLastStepActive: Boolean,
) : State.TopSection {
    return State.TopSection(
        text = text?.copy(style = headerTextStyle),
        icon = icon,
        iconBackgroundColor = headerCircleBackgroundColor,
        specialCase = when {
            // When both flags are true, the last-step case wins. If the matching subtitle is
            // absent, specialCase becomes null and does not fall through to the second-to-last
            // case.
            lastStepActive -> navSubtitleLastStep?.let { State.TopSection.SpecialCase(text = it.text, backgroundColor = it.backgroundColor) }
            secondToLastStepActive -> navSubtitleSecondToLastStep?.let { State.TopSection.SpecialCase(text = it.text, backgroundColor = it.backgroundColor) }
            else -> null
        }
    )
}

/**
 * Copies each field one to one, with no unit or id conversion.
 */
internal fun GZMNavStepInfo.toSharedModel(): WayfindingStepInfo = WayfindingStepInfo(
    originalText = text,
    distanceToDest = distanceToDestination,
    distanceToNextStep = distanceToNextStep,
    startMapBuildingId = startMapBuildingId,
    startMapFloorId = startMapFloorId,
    startMapKey = startMapKey,
    endMapBuildingId = endMapBuildingId,
    endMapFloorId = endMapFloorId,
    endMapKey = endMapKey,
)
