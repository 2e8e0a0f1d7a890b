/*
 * Extension functions that turn address actions into navigation flows and build address actions
 * from an address formatter. An action that carries a formatter reuses it; otherwise a new
 * formatter is built from the action's own fields. Both paths end in FlowAddressNavigate.
 */
package com.ixlato.lib.common.action

import com.ixlato.lib.common.action.flow.FlowAddressNavigate
import com.ixlato.lib.component.utils.DhAddressFormatter
import com.ixlato.lib.mvvm.Mvvm
import timber.log.Timber

fun CommonActionAddress.toFlow(): Mvvm.Flow =
    this.formatter?.toFlow()
        ?: when {
            // Coordinates without any address text are logged and give no navigation; an action
            // with neither address nor coordinates still reaches the formatter.
            address.isNullOrEmpty() && (latitude != null || longitude != null) -> {
                Timber.e("Error not a valid address action: $this")
                Mvvm.Flow.None
            }
            else -> DhAddressFormatter(street = address, latitude = latitude, longitude = longitude).toFlow()
        }

fun DhAddressFormatter.toAction(
    address: String = this.formattedAddressWithName,
    latitude: String? = null,
    longitude: String? = null,
    analyticName: String?,
    analyticId: String?,
    analyticEventDataName: String?,
): CommonActionAddress =
    CommonActionAddress(
        _latitude = latitude,
        _longitude = longitude,
        address = address,
        formatter = this,
        analyticName = analyticName,
        analyticLocationId = analyticId,
        analyticEventDataName = analyticEventDataName,
    )

fun DhAddressFormatter.toFlow(): FlowAddressNavigate = FlowAddressNavigate(this)
