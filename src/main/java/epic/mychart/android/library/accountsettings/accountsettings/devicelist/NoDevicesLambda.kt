package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import android.content.Context
import androidx.compose.foundation.layout.b1
import androidx.compose.foundation.layout.o0
import androidx.compose.foundation.lazy.c
import androidx.compose.runtime.m
import androidx.compose.runtime.p
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.unit.h
import com.brivitra.patientengagement.core.compose.stringText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R

/**
 * Shows the centered "no devices" message inside the device list.
 */
internal object NoDevicesLambda : (c, m, Int) -> Unit {
    /**
     * Draws the message only when the composer cannot skip this call.
     */
    override fun invoke(item: c, m: m, i1: Int) {
        // Skips the work when the changed flags show no input changed and the composer allows
        // skipping.
        if ((i1 and 0b0001_0001) == 0b0001_0000 && m.s()) {
            m.A()
        } else {
            // Trace markers are written only while composition tracing is on; the start and end
            // calls must stay paired.
            if (p.H()) {
                p.Q(1082102290, i1, -1, "epic.mychart.android.library.accountsettings.accountsettings.devicelist.ComposableSingletons\$AccountDeviceListViewKt.lambda-1.<anonymous> (AccountDeviceListView.kt:213)")
            }
            // The text comes from the current composition's Context, so it follows that Context's
            // locale.
            val bodyText: String = (m.B(AndroidCompositionLocals_androidKt.g()) as Context).getString(R.string.wp_account_settings_no_devices)
            val textAlign = androidx.compose.ui.text.style.i.b.a()
            stringText(
                bodyText,
                b1.h(o0.i(androidx.compose.ui.i.a_4, h.j(8)), 0.0f, 1, null),
                FontRamp.Body,
                androidx.compose.ui.text.style.i.h(textAlign),
                0,
                0,
                m,
                432,
                48
            )
            if (p.H()) {
                p.P()
            }
        }
    }
}
