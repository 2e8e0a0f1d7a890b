/*
 * Bundles a person's requested alert identifiers with the alerts returned, and totals their counts
 * once at construction.
 */
package com.ixlato.lib.milton.setu.alerts

import android.os.Parcelable
import com.ixlato.lib.milton.setu.wrapper.EpicWPAlert
import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Access alert data associated with the current patient.
 * @property person the person to get alert data for.
 * @property identifiers a list of alert identifiers for the alert data types that we need information on
 * @property alerts alert data that was returned for this patient
 * @property count sum of the counts of all [alerts]
 */
@Parcelize
data class BridgeAlert(
    val person: @RawValue EpicWPPerson,
    val identifiers: List<String>,
    val alerts: @RawValue List<EpicWPAlert>
) : Parcelable {

    /**
     * Not written to the parcel; the init block recomputes it from alerts whenever the object is
     * rebuilt.
     */
    @IgnoredOnParcel
    val count: Int

    init {
        // An empty alerts list gives 0; alerts with counts 2 and 3 give 5.
        var total = 0
        alerts.forEach {
            total += it.count
        }
        count = total
    }
}
