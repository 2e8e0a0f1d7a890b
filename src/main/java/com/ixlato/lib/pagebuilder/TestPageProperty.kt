/*
 * A PageProperty test double whose compose output is empty. It carries only a common action, a
 * list of properties that affect visibility, and a visibility mode. It round-trips through Parcel:
 * writeToParcel writes the action, the list size, each item and then the mode name, and CREATOR
 * reads them back in exactly that order.
 */
package com.ixlato.lib.pagebuilder

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.mvvm.Mvvm

/**
 * A [PageProperty] that renders nothing, for use in tests.
 */
class TestPageProperty(
    val pageCommonAction: CommonAction?,
    val pagePropertiesThatImpactVisibility: List<PageProperty> = emptyList(),
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.DEFAULT
) : PageProperty {

    /**
     * Always null, so tests cannot tell instances apart by id.
     */
    override val id: String? = null

    override val commonAction: CommonAction?
        get() = pageCommonAction

    /**
     * Returns the constructor list unchanged, so tests decide which properties affect visibility.
     */
    override fun pagePropertiesThatImpactVisibility() = pagePropertiesThatImpactVisibility

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) = Unit

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The action may be null; writeParcelable records a null and readParcelable then returns
        // null.
        parcel.writeParcelable(pageCommonAction, flags)
        parcel.writeInt(pagePropertiesThatImpactVisibility.size) // used in readInt by Creator
        pagePropertiesThatImpactVisibility.forEach {
            parcel.writeParcelable(it, flags)
        }
        // The mode is stored by its enum name and restored with valueOf, so renaming a constant
        // makes createFromParcel throw on parcels written before the rename.
        parcel.writeString(visibilityMode.name)
    }

    // parcelable boilerplate

    companion object CREATOR : Parcelable.Creator<TestPageProperty> {
        override fun createFromParcel(parcel: Parcel): TestPageProperty {
            val commonAction = parcel.readParcelable<CommonAction>(TestPageProperty::class.java.classLoader)
            // The count read first sets how many items follow, and zero gives an empty list. Each
            // item is asserted non-null, so a null entry throws.
            val pageProperties = (0 until parcel.readInt())
                .map { parcel.readParcelable<PageProperty>(TestPageProperty::class.java.classLoader)!! }
            // Asserted non-null because writeToParcel always writes the mode name last.
            val visibilityMode = PageVisibilityMode.valueOf(parcel.readString()!!)
            return TestPageProperty(commonAction, pageProperties, visibilityMode)
        }

        /**
         * Returns null-filled slots, which Parcelable.Creator expects to be filled in later.
         */
        override fun newArray(size: Int): Array<TestPageProperty?> {
            return arrayOfNulls(size)
        }
    }
}
