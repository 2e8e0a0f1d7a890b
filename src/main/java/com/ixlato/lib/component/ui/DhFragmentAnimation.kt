/*
 * Holds the four animation resource ids for a fragment transition and is Parcelable so it can
 * travel in a Bundle; the companion exposes presets as static fields for Java callers.
 */
package com.ixlato.lib.component.ui

import android.os.Parcelable
import androidx.annotation.AnimRes
import com.ixlato.lib.component.R
import kotlinx.parcelize.Parcelize

@Parcelize
data class DhFragmentAnimation(
    @AnimRes
    val enter: Int = R.anim.slide_in_right,
    @AnimRes
    val exit: Int = R.anim.slide_out_left,
    @AnimRes
    val popEnter: Int = R.anim.slide_in_left,
    @AnimRes
    val popExit: Int = R.anim.slide_out_right
) : Parcelable {

    companion object {
        /**
         * Same ids as the constructor defaults, so DhFragmentAnimation() equals HORIZONTAL.
         */
        @JvmField
        val HORIZONTAL = DhFragmentAnimation(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )

        @JvmField
        val NONE = DhFragmentAnimation(0, 0, 0, 0)

        @JvmField
        val FADE = DhFragmentAnimation(
            R.anim.dh_fade_in,
            R.anim.dh_fade_out,
            R.anim.dh_fade_in,
            R.anim.dh_fade_out
        )
    }
}
