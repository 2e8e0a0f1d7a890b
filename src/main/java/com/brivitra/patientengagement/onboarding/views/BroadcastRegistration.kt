/*
 * Holds a context and a receiver holder; its override passes the context and the receiver looked
 * up from that holder to BroadcastManager.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context

import androidx.compose.runtime.l0

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

import kotlin.i

internal class BroadcastRegistration(
    private val context: Context,
    private val receiverHolder: i
) : l0 {
    override fun a() {
        BroadcastManager.n(context, OrgTermsConditionsView.getBroadcastReceiver(receiverHolder))
    }
}
