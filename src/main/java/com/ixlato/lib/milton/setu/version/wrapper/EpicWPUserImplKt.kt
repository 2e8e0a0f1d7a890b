/*
 * Wraps an IWPUser and recovers it. toMyChart returns the original object only for EpicWPUserImpl.
 */
package com.ixlato.lib.milton.setu.version.wrapper

import com.ixlato.lib.milton.setu.wrapper.EpicWPUser
import epic.mychart.android.library.api.interfaces.IWPUser

internal fun IWPUser.toBridge(): EpicWPUser {
    return EpicWPUserImpl(this)
}
internal fun EpicWPUser.toMyChart(): IWPUser {
    // Other EpicWPUser implementations throw IllegalStateException.
    return (this as? EpicWPUserImpl)?.wpUser
        ?: throw IllegalStateException("Unknown implementation of ${EpicWPUser::class.java.simpleName}")
}
