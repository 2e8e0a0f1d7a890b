/*
 * Combines the WP person, PE patient and patient-index contracts, and resolves both inherited
 * getTextColor declarations to black.
 */
package com.ixlato.lib.milton.setu.wrapper

import android.content.Context
import android.graphics.Color

interface EpicWPPatient: EpicWPPerson, EpicPEPatient, EpicPEPatientIndex {
    override fun getTextColor(context: Context): Int {
        return Color.BLACK
    }
}
