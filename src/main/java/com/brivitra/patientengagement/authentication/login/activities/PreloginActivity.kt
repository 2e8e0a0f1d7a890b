/*
 * Gives prelogin activities a branded action bar: setActionBarColor sets the background and stores
 * a text color, and later setTitle calls tint the whole title with that color. Titles set before
 * setActionBarColor keep the default styling.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.brivitra.patientengagement.core.general.CoreActivity

/**
 * A parent class for prelogin activities to extend from.
 */
internal open class PreloginActivity : CoreActivity(){

    /**
     * Stays null until setActionBarColor runs, and while null setTitle passes titles through
     * unchanged.
     */
    private var actionBarTextColor: Int? = null

    @SuppressLint("DiscouragedApi")
    fun setActionBarColor(backgroundColor: Int, textColor: Int){
        supportActionBar?.setBackgroundDrawable(ColorDrawable(backgroundColor))
        actionBarTextColor = textColor
    }

    // This must be set after setActionBarColor
    override fun setTitle(title: CharSequence?) {
        if (actionBarTextColor == null){
            super.setTitle(title)
        }
        else {
            // The span runs from 0 to the full length with inclusive flags, so the whole title is
            // drawn in the stored color.
            val spannableTitle = SpannableString(title)
            spannableTitle.setSpan(
                ForegroundColorSpan(actionBarTextColor ?: Color.WHITE),
                0,
                spannableTitle.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            super.setTitle(spannableTitle)
        }
    }
}
