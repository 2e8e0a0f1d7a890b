/*
 * Converts between IWPPerson and EpicWPPerson, including lists, which are mapped element by
 * element in their original order.
 */
package com.ixlato.lib.milton.setu.version.wrapper

import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson
import epic.mychart.android.library.api.interfaces.IWPPerson

internal fun IWPPerson.toBridge(): EpicWPPerson {
    return EpicWPPersonImpl(this)
}

internal fun List<IWPPerson>.toBridge(): List<EpicWPPerson> {
    return this.map(IWPPerson::toBridge)
}

internal fun EpicWPPerson.toMyChart(): IWPPerson {
    // Patient wrappers are accepted too, and their IWPPatient is cast to IWPPerson. Any other
    // implementation throws IllegalStateException.
    return when (this) {
        is EpicWPPersonImpl -> this.wpPerson
        is EpicWPPatientImpl -> this.wpPatient as IWPPerson
        else ->
            throw IllegalStateException("Unknown implementation of ${EpicWPPerson::class.java.simpleName}")
    }
}
