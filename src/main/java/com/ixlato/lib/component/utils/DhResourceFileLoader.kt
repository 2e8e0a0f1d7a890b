/*
 * Loads a text resource by id as an Observable of its content (DhRawResourceFileLoader reads res/raw).
 */
package com.ixlato.lib.component.utils

import io.reactivex.Observable

interface DhResourceFileLoader {
    fun getFile(resourceId: Int): Observable<String>
}
