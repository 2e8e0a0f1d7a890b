/*
 * Defines the contract for home screen properties that can be parcelled and shown as page
 * properties. The shared toCompose wraps the instance in a HomeItem and hands drawing to each
 * implementation's createView. It also adapts createView's two-argument action callback into the
 * page's three-argument click callback.
 */
package com.ixlato.lib.homescreen.model.properties

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.mvvm.Mvvm
import kotlinx.parcelize.IgnoredOnParcel

interface HomeProperties : Parcelable, PageProperty {
    @IgnoredOnParcel
    val type: String

    @IgnoredOnParcel
    val name: String

    @IgnoredOnParcel
    val tapAnalytic: DhTracker.Event?

    override fun containsId(otherId: String) = super<PageProperty>.containsId(otherId)

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) {
        // Passing this along with each action lets the page's click handler know which property
        // raised it.
        createView(modifier, HomeItem(properties = this)) { commonAction, analytic ->
            childOnClick(commonAction, this, analytic)
        }
    }

    /**
     * Implementations draw themselves here, using the HomeItem and callback that toCompose builds
     * for them.
     */
    @Composable
    fun createView(
        modifier: Modifier,
        item: HomeItem,
        onAction: (action: CommonAction, analytic: DhTracker.Event?) -> Unit,
    )

    companion object {
        const val KEY_TYPE = "type"
    }
}
