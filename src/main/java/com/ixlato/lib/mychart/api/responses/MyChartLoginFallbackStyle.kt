/*
 * Shows a full-screen, centered "Coming Soon" text in place of a login form, and lets the style
 * pass through Android Parcels. toCompose ignores the view models, the listener and the state it
 * is given. The parcel holds the type string, then a 0/1 presence flag, then the versionText
 * fields only when the flag is 1. CREATOR reads them back in that same order, so the writer and
 * the reader must change together.
 */
package com.ixlato.lib.mychart.api.responses

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog
import com.ixlato.lib.mychart.ui.MyChartLoginViewModel
import com.squareup.moshi.Json

/**
 * Style that shows a centered "Coming Soon" placeholder instead of a login form.
 */
data class MyChartLoginFallbackStyle(
    @Json(name = "type") val type: String? = null,
    override val versionText: MyChartLoginWaveStyle.VersionText? = null,
) : CommonMyChartStyle, Parcelable {
    /**
     * Draws only static text, so none of the arguments affect the output.
     */
    @Composable
    override fun toCompose(
        loginViewModel: MyChartLoginViewModel,
        epicLoginViewModel: EpicLoginViewModel,
        passcodeDialogListener: LoginPasscodeDialog.Listener,
        state: MyChartLoginViewModel.State,
    ) {
        // The Box fills all available space and centers its single child both ways.
        Box(Modifier.fillMaxSize(), Alignment.Center) {
            Text(
                text = "Coming Soon\nMyChart",
                textAlign = TextAlign.Center
            )
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // The marker lets the reader tell a missing versionText apart from the start of its
        // fields, which have no null form of their own.
        parcel.writeInt(if (versionText == null) 0 else 1)
        versionText?.writeToParcel(parcel, flags)
    }

    companion object {
        const val TYPE = "coming_soon"

        @JvmField
        val CREATOR = object : Parcelable.Creator<MyChartLoginFallbackStyle> {
            override fun createFromParcel(parcel: Parcel) = MyChartLoginFallbackStyle(
                parcel.readString(),
                parcel.readInt().let {
                    // Zero maps back to null. Any other value hands the rest of the parcel to
                    // VersionText's own creator.
                    if (it == 0) {
                        null
                    } else {
                        MyChartLoginWaveStyle.VersionText.CREATOR.createFromParcel(parcel)
                    }
                }
            )

            // Returns an array of the requested size, with every slot null.
            override fun newArray(size: Int) = arrayOfNulls<MyChartLoginFallbackStyle>(size)
        }
    }
}
