/*
 * An activity with no behaviour beyond what CoreActivity provides.
 */
package epic.mychart.android.library.customactivities

import com.brivitra.patientengagement.core.general.CoreActivity

class BlankActivity: CoreActivity()
