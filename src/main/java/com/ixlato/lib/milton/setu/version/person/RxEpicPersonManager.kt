/*
 * Thin facade over WPAPIPersonManager. It returns the current person as a bridge wrapper and turns
 * a null person list into an empty one. It sets the current person, by default on the Android main
 * thread.
 */
package com.ixlato.lib.milton.setu.version.person

import android.content.Context

import com.ixlato.lib.milton.setu.forceAndroidMainThreadAndBlock
import com.ixlato.lib.milton.setu.version.wrapper.toBridge
import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson

import epic.mychart.android.library.api.classes.WPAPIPersonManager
import epic.mychart.android.library.api.interfaces.IWPPerson

internal object RxEpicPersonManager {

    fun getCurrentPerson(): EpicWPPerson? {
        return WPAPIPersonManager.getCurrentPerson()?.toBridge()
    }

    fun getPersons(): List<IWPPerson> {
        return WPAPIPersonManager.getPersonList() ?: emptyList()
    }

    /**
     * With the default, the caller blocks until the main-thread call returns. Passing false runs
     * it on the calling thread.
     */
    fun setCurrentPerson(context: Context, person: IWPPerson, forceMainThread: Boolean = true) {
        if (forceMainThread) {
            forceAndroidMainThreadAndBlock { WPAPIPersonManager.setCurrentPerson(context, person) }
        } else {
            WPAPIPersonManager.setCurrentPerson(context, person)
        }
    }
}
