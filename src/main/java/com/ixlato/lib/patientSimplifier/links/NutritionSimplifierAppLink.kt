/*
 * Converts a link Uri into an Mvvm.Flow. toFlow puts the Uri in a Single and rejects it unless
 * isNutritionSimplifier matches. PUSH then yields the fragment flow and MODAL the activity flow,
 * each given the name as passed.
 */
package com.ixlato.lib.patientSimplifier.links

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier.NutritionSimplifierActivity
import com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier.NutritionSimplifierFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object NutritionSimplifierAppLink {

    /**
     * A link's authority must match this string exactly, case included, for toFlow to accept it.
     */
    const val AUTHORITY = "nutrition_simplifier"

    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> {
        return Single
            .just(uri)
            .map {
                // The exception thrown inside map reaches subscribers as the Single's error, so no
                // flow is emitted.
                if (!it.isNutritionSimplifier()) {
                    throw IllegalArgumentException("Error link: $it is not a template in-app link")
                }

                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> NutritionSimplifierFragment.Flow(name)

                    CommonActionInternalAppLink.Navigation.MODAL -> NutritionSimplifierActivity.Flow(name)
                }
            }
    }
}
