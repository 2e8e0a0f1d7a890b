/*
 * Loads a named text file as an Observable of its content (DhStringFileLoaderAssets reads assets).
 */
package com.ixlato.lib.component.utils

import io.reactivex.Observable

interface DhStringFileLoader {
    fun getFile(name: String): Observable<String>
}
