/*
 * Loads a named asset as a String Observable, reading it on subscription with the application
 * context.
 */
package com.ixlato.lib.component.utils

import android.content.Context
import io.reactivex.Observable

/**
 * A file loader that loads files from the assets folder
 * @param context - A context whose application context is used
 */
class DhStringFileLoaderAssets(context: Context) : DhStringFileLoader{
    /**
     * The !! turns a null result from loadJsonFromAsset into a NullPointerException, which is
     * delivered as onError.
     */
    override fun getFile(name: String): Observable<String> =
            Observable.just(context)
            .map { c -> DhUtils.loadJsonFromAsset(c, name)!! }

    /**
     * This is initialized during construction, before getFile can be called.
     */
    private val context = context.applicationContext
}
