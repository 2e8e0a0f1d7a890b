package com.brivitra.patientengagement.core.extensions

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat

/**
 * [ViewCompat] extensions
 */

/**
 * Sets the [OnApplyWindowInsetsListener] that handles the window insets applied to this view.
 */
fun View.setInsetsListener(
    listener: OnApplyWindowInsetsListener,

) = ViewCompat.setOnApplyWindowInsetsListener(this, listener)
