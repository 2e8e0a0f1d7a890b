/*
 * Wraps the callback-based FDI link URL lookup in RxJava Singles. Each overload builds a
 * GetFDILinkEmitter around the subscriber's emitter. The listener then ends the Single with the
 * URL on success, or with a Throwable built from the library error and the patient on failure.
 */
package com.ixlato.lib.milton.setu.version.extensibility

import android.content.Context

import com.ixlato.lib.milton.setu.version.toEpicThrowable
import com.ixlato.lib.milton.setu.version.wrapper.toBridge
import com.ixlato.lib.milton.setu.version.wrapper.toMyChart
import com.ixlato.lib.milton.setu.wrapper.EpicWPPatient

import epic.mychart.android.library.api.classes.WPAPIError
import epic.mychart.android.library.api.classes.WPAPIFDILink
import epic.mychart.android.library.api.interfaces.IWPPatient
import epic.mychart.android.library.api.interfaces.listeners.IWPFDILinkListener

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.annotations.CheckReturnValue

internal object RxEpicExtensibility {

    @CheckReturnValue
    fun getFDILinkUrl(context: Context, patient: IWPPatient, fdiID: String, contextDict: Map<String, String?>): Single<String> {
        // Single.create is lazy, so getUrlString runs only when the Single is subscribed, and once
        // for each subscriber.
        return Single.create<String> { emitter ->
            WPAPIFDILink.getUrlString(context, patient, fdiID, contextDict, GetFDILinkEmitter(patient.toBridge(), emitter))
        }
    }

    @CheckReturnValue
    fun getFDILinkUrl(context: Context, patient: IWPPatient, fdiID: String): Single<String> {
        return Single.create<String> { emitter ->
            WPAPIFDILink.getUrlString(context, patient, fdiID, GetFDILinkEmitter(patient.toBridge(), emitter))
        }
    }

    /**
     * Keeps the bridged patient only so that a failure can be turned into a Throwable tied to that
     * patient.
     */
    internal class GetFDILinkEmitter(private val patient: EpicWPPatient, private val singleEmitter: SingleEmitter<String>) : IWPFDILinkListener {
        override fun didGetUrlString(url: String?) {
            // A null URL becomes an empty string, because an RxJava 2 Single cannot emit null.
            singleEmitter.onSuccess(url.orEmpty())
        }

        override fun didFailToGetUrl(error: WPAPIError?) {
            singleEmitter.onError(error.toEpicThrowable(patient.toMyChart()))
        }
    }
}
