// The device's own (system) locale, apart from any language the app has chosen for itself.
package epic.mychart.android.library.locales

import android.content.res.Resources
import com.brivitra.patientengagement.core.locales.PELocale

object ApplicationUtilities {
    /** The first language of the device settings; the app's own locale choice does not change it. */
    @JvmStatic
    fun getSystemLocale(): PELocale = PELocale.fromLocale(Resources.getSystem().configuration.locales[0])
}
