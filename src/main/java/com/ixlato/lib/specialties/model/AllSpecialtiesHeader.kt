/*
 * A lazy-list item that shows one header text at full width, with large padding and top-start
 * alignment. It survives parceling by writing only its CommonText, which CREATOR reads back using
 * this class's class loader.
 */
package com.ixlato.lib.specialties.model

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem

internal class AllSpecialtiesHeader(
    private val headerText: CommonText,
) : CommonLazyItem {

    override fun describeContents(): Int = 0

    /**
     * Only headerText is written, and createFromParcel reads exactly one parcelable back, so any
     * added field must be written and read in the same order.
     */
    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) = out.writeParcelable(headerText, flags)

    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (CommonAction) -> Unit,
    ) {
        // The header's own text doubles as its semantics test tag, so tests find it by its visible
        // value.
        val labelModifier =
            modifier
                .fillMaxWidth()
                .padding(CommonSize.large)
                .addSemanticsTestTag(headerText.value)
        Box(modifier = labelModifier, contentAlignment = Alignment.TopStart) {
            headerText.toCompose()
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AllSpecialtiesHeader> = object : Parcelable.Creator<AllSpecialtiesHeader> {
            override fun createFromParcel(parcel: Parcel) = AllSpecialtiesHeader(
                parcel.readParcelable(AllSpecialtiesHeader::class.java.classLoader)!!,
            )

            override fun newArray(size: Int) = arrayOfNulls<AllSpecialtiesHeader?>(size)
        }
    }
}
