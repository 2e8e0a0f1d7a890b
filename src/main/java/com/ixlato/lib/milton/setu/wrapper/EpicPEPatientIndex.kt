/*
 * Exposes one integer, patientIndex, for any implementing type to report.
 */
package com.ixlato.lib.milton.setu.wrapper

interface EpicPEPatientIndex {
    val patientIndex: Int
}
