/*
 * Turns an in-app link into an Mvvm.Flow: the Uri is checked by authority, parsed by an injected
 * parser, then wrapped in a fragment flow for push navigation or an activity flow for modal
 * navigation.
 */
package com.ixlato.lib.segmentedView

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.segmentedView.data.SegmentedViewUrlParser
import com.ixlato.lib.segmentedView.ui.SegmentedViewActivity
import com.ixlato.lib.segmentedView.ui.main.SegmentedViewMainFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object SegmentedViewAppLink {
    const val AUTHORITY = "segmented_tabs"

    internal val segmentedUrlParser: SegmentedViewUrlParser by koin.inject()

    @CheckReturnValue
    fun toFlow(uri: Uri, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> =
        Single.just(uri).map {
            // Thrown inside map, so a link with another authority reaches subscribers as an error
            // instead of escaping toFlow.
            if (!it.isSegmentedView()) throw IllegalArgumentException("Error link: $it is not a segmentedView in-app link")

            val response = segmentedUrlParser.parseUri(uri)
            when (navigation) {
                CommonActionInternalAppLink.Navigation.PUSH -> SegmentedViewMainFragment.Flow(response)
                CommonActionInternalAppLink.Navigation.MODAL -> SegmentedViewActivity.Flow(response)
            }
        }
}

/**
 * Matches the authority exactly, case included.
 */
fun Uri.isSegmentedView() = authority == SegmentedViewAppLink.AUTHORITY
