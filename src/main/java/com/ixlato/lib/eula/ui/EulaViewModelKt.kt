/*
 * Turns loaded EULA data into the dialog shown when the user declines the terms.
 */
package com.ixlato.lib.eula.ui

import com.ixlato.lib.alert.Alert

fun EulaViewModel.State.Data.toDeclineDialog(): Alert.DialogMessage {
    return Alert.DialogMessage(
        title = Alert.Text(eulaData.declineData.title),
        message = Alert.Text(eulaData.declineData.body),
        positiveAction = eulaData.declineData.buttonText?.let {
            // The button exists only when buttonText is non-null, and its action lambda is empty.
            Alert.Action(
                Alert.Text(it), listener = {}
            )
        },
        cancellable = false
    )
}
