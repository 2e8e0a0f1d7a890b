/*
 * Turns repository feature flags into parcelable screen state and sends toggle changes back to the
 * repository. getFeatureFlags collects the repository flow in viewModelScope, so collection stops
 * when the view model is cleared, and each emission replaces the whole state.
 */
package com.ixlato.app.enterprise.debug.flags

import androidx.lifecycle.viewModelScope
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.parcelize.Parcelize
import com.ixlato.lib.milton.shared.common.flags.CommonFeatureFlag

class FeatureFlagsViewModel(
    private val repository: SharedFeatureFlagsRepository
) : DhBaseViewModel<FeatureFlagsViewModel.State>() {

    fun getFeatureFlags() {
        repository.getFeatureFlags()
            .onEach { flags ->
                stateSubject.onNext(State(flags.toDisplay()))
            }
            .launchIn(viewModelScope)
    }

    fun updateFlag(flag: DisplayFeatureFlag, enabled: Boolean) {
        // Only the flag's key is passed, so the version and description play no part in the
        // update.
        repository.updateFeatureFlag(flag.key, enabled)

    }

    @Parcelize
    data class State(val flags: List<DisplayFeatureFlag>) : Mvvm.State

}

// Converts CommonFeatureFlag objects, singly or as a whole list in order, into DisplayFeatureFlag
// values that keep the key, version, description and enabled state.
fun CommonFeatureFlag.toDisplay() = DisplayFeatureFlag(
    key = flag.key,
    version = version,
    description = flag.description,
    enabled = enabled,
)

fun List<CommonFeatureFlag>.toDisplay(): List<DisplayFeatureFlag> = map {
    it.toDisplay()
}
