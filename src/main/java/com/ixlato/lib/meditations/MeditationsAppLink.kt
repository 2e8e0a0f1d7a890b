/*
 * Turns an in-app link URI into a navigation flow for the meditations screens, inside a Single so
 * that a bad link reaches subscribers as an error signal. The URI helpers check the authority,
 * recognise the category-detail path and read the id. The navigation mode then chooses between
 * pushing a fragment and opening the activity modally.
 */
package com.ixlato.lib.meditations

import android.net.Uri

import com.ixlato.lib.common.action.CommonActionInternalAppLink.Navigation
import com.ixlato.lib.meditations.ui.MeditationsActivity
import com.ixlato.lib.meditations.ui.category.detail.MeditationsCategoryDetailFragment
import com.ixlato.lib.meditations.ui.category.main.MeditationsCategoryMainFragment
import com.ixlato.lib.mvvm.Mvvm

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object MeditationsAppLink {

    const val AUTHORITY = "meditations"
    const val category = "category"

    @CheckReturnValue
    fun toFlow(uri: Uri, navigation: Navigation): Single<Mvvm.Flow> {
        return Single.just(uri)
            .map {
                if (!it.isMeditations()) {
                    throw IllegalArgumentException("Error link: $it is not a $AUTHORITY in-app link")
                }

                val categoryId = it.categoryId

                when {
                    // A detail flow needs both the two-segment category path and a non-empty id.
                    // For example, authority meditations with path /category/42 gives id 42, and
                    // any other path falls back to the main category list.
                    it.isMeditationsCategoryDetail() && categoryId.isNotEmpty() -> when (navigation) {
                        Navigation.PUSH -> MeditationsCategoryDetailFragment.Flow(categoryId)
                        Navigation.MODAL -> MeditationsActivity.Flow(categoryId)
                    }
                    else -> when (navigation) {
                        Navigation.PUSH -> MeditationsCategoryMainFragment.Flow
                        Navigation.MODAL -> MeditationsActivity.Flow()
                    }
                }
            }
    }
}
