/*
 * Implementers expose a single read-only String, the blog's base URL.
 */
package com.ixlato.lib.blog

interface BlogProvider {
    /**
     * The base url for the blog
     */
    val baseUrl: String
}
