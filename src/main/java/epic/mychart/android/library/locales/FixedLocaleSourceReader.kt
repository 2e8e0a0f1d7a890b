/*
 * Acts as a server locale source whose answers are fixed at construction: each call returns the
 * same default locale and allowed list, and the Context is ignored.
 */
package epic.mychart.android.library.locales

import android.content.Context
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader

class FixedLocaleSourceReader(
    private val defaultLocale: PELocale,
    private val allowedLocales: List<PELocale>
) : ServerLocaleSourceReader {

    override fun getAllowedLocales(context: Context): List<PELocale> {
        return allowedLocales
    }

    override fun getDefaultLocale(context: Context): PELocale {
        return defaultLocale
    }
}
