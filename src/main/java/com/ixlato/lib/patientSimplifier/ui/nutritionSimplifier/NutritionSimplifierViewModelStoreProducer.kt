/*
 * Wraps a lazy ViewModelStoreOwner supplier as a function that returns that owner's
 * ViewModelStore.
 */
package com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class NutritionSimplifierViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // The owner is fetched again on each call, so the store comes from whichever owner the
        // supplier currently returns.
        return ownerProducer.invoke().viewModelStore
    }
}
