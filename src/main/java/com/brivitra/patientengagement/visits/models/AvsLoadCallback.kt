// Told by an embedded after-visit summary screen (AvsPdfFragment) that its document could not be loaded.
package com.brivitra.patientengagement.visits.models

interface AvsLoadCallback {
    fun onLoadFailed()
}
