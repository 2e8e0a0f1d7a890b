/*
 * Keeps the main screen's current inputs, starting from EMPTY, and exposes one-shot events as a
 * flow.
 */
package com.ixlato.lib.patientSimplifier.ui.main

import com.ixlato.lib.mvvm.DhBaseViewModel

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class PatientSimplifierViewModel: DhBaseViewModel<PatientSimplifierState>() {
    var state = PatientSimplifierState.Inputs.EMPTY
    /**
     * The default channel is rendezvous, so a sender suspends until a collector takes the event,
     * and each event reaches only one collector.
     */
    private val _eventChannel = Channel<PatientSimplifierEvent>()
    val events = _eventChannel.receiveAsFlow()
}
