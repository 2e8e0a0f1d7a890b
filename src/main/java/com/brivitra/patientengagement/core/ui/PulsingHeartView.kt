// The loading indicator of the home page's search window: a heart that pulses (fades out and back in) while it is shown.
package com.brivitra.patientengagement.core.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.brivitra.patientengagement.core.R

class PulsingHeartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    // The pulse runs on alpha, so the scale a caller sets on the view stays as set.
    private val pulse = ObjectAnimator.ofFloat(this, "alpha", 1F, 0.4F).apply {
        duration = 600
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
    }

    init {
        setImageResource(R.drawable.heart)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pulse.start()
    }

    override fun onDetachedFromWindow() {
        pulse.cancel()
        super.onDetachedFromWindow()
    }
}
