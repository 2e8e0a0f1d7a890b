/*
 * Keeps one process-wide medication list; callers replace it wholesale, while clearMedications
 * empties the current list object that getMedications handed out.
 */
package epic.mychart.android.library.medications

import java.util.ArrayList

/**
 * In-memory holder for a list of medications.
 */
object MedicationStore {

    private var medications = ArrayList<Any>()

    @JvmStatic
    fun getMedications(): ArrayList<Any> = medications

    @JvmStatic
    fun setMedications(meds: ArrayList<Any>) {
        medications = meds
    }

    @JvmStatic
    fun clearMedications() {
        medications.clear()
    }
}
