/*
 * Gives each patient update a status. fromInt returns the enum whose code matches and throws
 * NoSuchElementException for any other code.
 */
package epic.mychart.android.library.healthsummary

interface IHealthSummaryPatientUpdate {
    val updateStatus: UpdateStatus

    enum class UpdateStatus(val status: Int) {
        RECONCILED(0),

        ADDED(1),

        REMOVED(3);

        companion object {
            @JvmStatic
            fun fromInt(status: Int) = values().first { it.status == status }
        }
    }
}
