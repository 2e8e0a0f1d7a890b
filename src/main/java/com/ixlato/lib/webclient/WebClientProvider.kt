/*
 * Gives the web client its base URL and, asynchronously as a Single, the top bar style to apply.
 */
package com.ixlato.lib.webclient

import com.ixlato.lib.webclient.data.WebClientTopBarStyle

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface WebClientProvider {
    /**
     * Base URL for any web client urls
     */
    fun getBaseUrl(): String

    /**
     * The top bar style to use
     */
    @CheckReturnValue
    fun getTopBarStyle(): Single<WebClientTopBarStyle>
}
