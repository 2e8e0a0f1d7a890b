/*
 * Describes a button element of a page layout, read from JSON through Moshi's field names and
 * passed between Android components as a Parcelable. The raw visibility string is kept so it can
 * be written out and read back. The parsed mode is rebuilt from that string each time an instance
 * is constructed. Rendering goes to PagePrimitiveButton, and child clicks are forwarded to it.
 */
package com.ixlato.lib.pagebuilder.api.response.primitive

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.components.ChildPropertyPrimitive
import com.ixlato.lib.pagebuilder.compose.PagePrimitiveButton
import com.squareup.moshi.Json

data class PrimitiveButton(
    @Json(name = "type") val type: String? = null,
    @Json(name = "button") val button: CommonButton? = null,
    @Json(name = "background") override val background: CommonBackground? = null,
    @Json(name = "padding") override val padding: CommonPadding? = null,
    @Json(name = "action") override val action: CommonAction? = null,
    @Json(name = "visibility_mode")
    private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : ChildPropertyPrimitive, Parcelable {

    /**
     * Parsed once at construction from the raw string, so an instance restored from a parcel gets
     * the same mode back.
     */
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)
    /**
     * Only this button itself is offered as the property whose state drives visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)
    override val commonAction: CommonAction?
        get() = action

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) {
        PagePrimitiveButton(this, modifier, childOnClick)
    }

    companion object {
        const val TYPE = "primitive_button"

        @JvmField
        val CREATOR = object : Parcelable.Creator<PrimitiveButton> {
            // Fields are read in the exact order writeToParcel writes them; changing one order
            // without the other shifts every later value.
            override fun createFromParcel(parcel: Parcel) = PrimitiveButton(
                type = parcel.readString(),
                button = parcel.readParcelable(PrimitiveButton::class.java.classLoader),
                background = parcel.readParcelable(PrimitiveButton::class.java.classLoader),
                padding = parcel.readParcelable(PrimitiveButton::class.java.classLoader),
                action = parcel.readParcelable(PrimitiveButton::class.java.classLoader),
                _visibilityMode = parcel.readString(),
            )

            override fun newArray(size: Int): Array<PrimitiveButton?> = arrayOfNulls(size)
        }
    }

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and copy and is not
     * written to the parcel.
     */
    override var id: String? = null
    override fun describeContents(): Int = 0

    /**
     * The raw visibility string is written, not the parsed enum, so the constructor can parse it
     * again.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeParcelable(button, flags)
        dest.writeParcelable(background, flags)
        dest.writeParcelable(padding, flags)
        dest.writeParcelable(action, flags)
        dest.writeString(_visibilityMode)
    }
}
