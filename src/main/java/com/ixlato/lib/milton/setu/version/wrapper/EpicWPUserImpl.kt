/*
 * Adapts an IWPUser to EpicWPUser by forwarding each call to the wrapped user. No value is cached,
 * so results track the wrapped object.
 */
package com.ixlato.lib.milton.setu.version.wrapper

import android.content.Context
import android.graphics.Bitmap
import com.ixlato.lib.milton.setu.wrapper.EpicWPUser
import epic.mychart.android.library.api.interfaces.IWPUser

internal class EpicWPUserImpl(val wpUser: IWPUser) : EpicWPUser {

    override val name: String
        get() = wpUser.name

    override val accountId: String?
        get() = wpUser.accountId

    override fun getColor(context: Context): Int {
        return wpUser.getColor(context)
    }

    override fun getTextColor(context: Context): Int {
        return wpUser.getTextColor(context)
    }

    override val nickname: String?
        get() = wpUser.nickname

    override fun getPhoto(context: Context, refresh: Boolean): Bitmap? {
        // Only context and refresh come from the caller. The third library argument is always
        // null.
        return wpUser.getPhoto(context, refresh, null)
    }
}
