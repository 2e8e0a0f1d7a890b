/*
 * Describes a home-screen blog scroller section, read from JSON through Moshi field names, and
 * draws it in Compose. createView gets a view model through Koin's root scope and asks it once for
 * blogs using this item's properties. It then shows a placeholder while the view model's state has
 * no items, or an auto-scrolling image pager of the state's pages. An optional header is drawn
 * above as its own home item. writeToParcel and Creator must write and read fields in the same
 * order, with nullable ints carried as a presence flag followed by the value.
 */
@file:JvmName("BlogHomeScrollerPropertiesKt")
@file:JvmMultifileClass

package com.ixlato.app.enterprise.ui.blog

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.homescreen.model.properties.HomeProperties
import com.ixlato.lib.homescreen.model.properties.HomePropertiesDefault
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.pagebuilder.compose.ManualImageAutoScrollerView
import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmField
import org.koin.androidx.compose.koinViewModel
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.milton.common.theme.DefaultImageLoader

/**
 * Every field is nullable with a default, so a JSON object missing any key still parses.
 */
data class BlogHomeScrollerProperties(
    @Json(name = "type") val _type: String? = TYPE,
    @Json(name = "image_ratio") val imageRatio: String? = null,
    @Json(name = "crop") private val _crop: Any? = null,
    @Json(name = "max_items") val maxItems: Int? = null,
    @Json(name = "scroll_time") val scrollTimeSec: Int? = null,
    @Json(name = "caption_text_style") val captionTextStyle: CommonTextStyle? = null,
    @Json(name = "caption_background") val captionBackground: CommonBackground? = null,
    @Json(name = "indicator_selected_color") val indicatorSelectedColor: CommonColor? = null,
    @Json(name = "indicator_unselected_color") val indicatorUnselectedColor: CommonColor? = null,
    @Json(name = "header") val header: HomePropertiesDefault? = null
) : HomeProperties, Parcelable {

    /**
     * Falls back to TYPE when the JSON gives an explicit null type.
     */
    override val type: String
        get() = _type ?: TYPE

    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.DEFAULT

    // Any "crop" value that is not a boolean counts as false
    val crop: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        (_crop as? Boolean) ?: false
    }

    /**
     * Not written to the parcel, so an instance rebuilt by Creator starts with a null id.
     */
    override var id: String? = null
        private set

    /**
     * The name and tap analytic come from the header; without a header the name is empty and the
     * analytic is null.
     */
    override val name: String
        get() = header?.name ?: ""

    override val tapAnalytic: DhTracker.Event?
        get() = header?.tapAnalytic
    override val commonAction: CommonAction?
        get() = null

    /**
     * The whole properties object is the one property checked for visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    @Composable
    override fun createView(
        modifier: Modifier,
        item: HomeItem,
        onAction: (CommonAction, DhTracker.Event?) -> Unit
    ) {
        val homeItem = item
        val onClick = onAction
        // Reads settings from the home item's properties rather than from this receiver; the cast
        // throws if the item carries another properties type.
        val props = homeItem.properties as BlogHomeScrollerProperties
        // The view model comes from Koin's root scope and is kept in the current
        // ViewModelStoreOwner, so recompositions get the owner's existing instance.
        val viewModel: BlogHomeScrollerViewModel = koinViewModel()
        // Starts from State.EMPTY until the observable emits, so the placeholder shows first.
        val state by viewModel.stateObservable.subscribeAsState(BlogHomeScrollerViewModel.State.EMPTY)

        // Keyed on Unit, so blogs are requested once when the view enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) {
            viewModel.getBlogs(props)
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header is wrapped in a new HomeItem that keeps this item's action, so the
            // header's own createView can be reused.
            props.header?.let { header ->
                header.createView(
                    modifier.fillMaxWidth(),
                    homeItem = HomeItem(action = homeItem.action, properties = header),
                    onClick = onClick
                )
            }

            // The placeholder covers both loading and an empty result.
            if (state.items.isEmpty()) {
                BlogImagePlaceholder(modifier = Modifier.fillMaxWidth())
            } else {
                // The delay is in milliseconds: scroll_time 5 gives 5 * 1000 = 5000, and a missing
                // value gives 0. Clicks on pages that are not BlogScrollerPage are ignored; for
                // blog pages the page's own analytic is sent.
                ManualImageAutoScrollerView(
                    heroItems = state.pagerItems,
                    background = null,
                    indicatorSelectedColor = indicatorSelectedColor,
                    indicatorUnselectedColor = indicatorUnselectedColor,
                    heroAspectRatio = imageRatio ?: DEFAULT_IMAGE_RATIO,
                    shouldAutoScroll = state.shouldAutoScroll,
                    autoScrollMillis = (props.scrollTimeSec?.toLong() ?: 0) * 1000,
                    onClick = { action, item ->
                        (item as? BlogScrollerPage)?.let { blogItem ->
                            onClick(action, blogItem.homeTapAnalytic)
                        }
                    }
                )
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the constructor argument order in Creator.createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(_type)
            writeString(imageRatio)
            // writeValue stores a type tag with the value, so whatever crop held reads back
            // through readValue.
            writeValue(_crop)

            // Nullable ints use a flag. Null writes 0; 3 writes 1 then 3, and the reader reads 1,
            // sees nonzero, and reads 3.
            if (maxItems == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(maxItems)
            }

            if (scrollTimeSec == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(scrollTimeSec)
            }

            // Nested parcelables go through writeParcelable, which accepts null; they are read
            // back with this class's class loader.
            writeParcelable(captionTextStyle, flags)
            writeParcelable(captionBackground, flags)
            writeParcelable(indicatorSelectedColor, flags)
            writeParcelable(indicatorUnselectedColor, flags)
            writeParcelable(header, flags)
        }
    }

    class Creator : Parcelable.Creator<BlogHomeScrollerProperties> {
        override fun createFromParcel(parcel: Parcel): BlogHomeScrollerProperties {
            // Arguments are positional in declaration order; each flag check consumes one int
            // before it may read the value.
            return BlogHomeScrollerProperties(
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(BlogHomeScrollerProperties::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readParcelable(BlogHomeScrollerProperties::class.java.classLoader),
                parcel.readParcelable(BlogHomeScrollerProperties::class.java.classLoader),
                parcel.readParcelable(BlogHomeScrollerProperties::class.java.classLoader),
                parcel.readParcelable(BlogHomeScrollerProperties::class.java.classLoader),
                parcel.readParcelable(BlogHomeScrollerProperties::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<BlogHomeScrollerProperties?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * CREATOR is exposed as a static field through JvmField because Android's Parcelable contract
     * looks it up by that name.
     */
    companion object {
        const val TYPE = "blog_scroller"
        @JvmField
        val CREATOR: Parcelable.Creator<BlogHomeScrollerProperties> = Creator()
        /**
         * Used when the JSON gives no image_ratio, passed to the pager as a width:height string.
         */
        const val DEFAULT_IMAGE_RATIO = "16:9"
    }
}

// Shows the default loader while an image is still loading.
internal val loadingImageLambda:
    (@Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit)? =
    {
        DefaultImageLoader()
    }
