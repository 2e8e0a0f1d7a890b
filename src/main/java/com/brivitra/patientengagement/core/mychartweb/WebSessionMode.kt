/*
 * Lists the web session request kinds. Each has a mode string, the last path segments and ignored
 * path segments it carries, and a flag for whether it may cache a direct URL. Cached URLs live in
 * one map that all entries share, keyed by mode string.
 */
package com.brivitra.patientengagement.core.mychartweb

internal enum class WebSessionMode(val mode: String,
                                   val lastPathSegments: Array<String>,
                                   private val canCacheDirectUrl: Boolean,
                                   vararg ignorePathSegmentsArray: String) {
    INIT_MODE("keepalive", arrayOf("inside.asp","keepalive"), false, "communityCookieCheck.asp", "mobilepassthrough"),
    LOGOUT("logout", arrayOf("default.asp", "login"), false, "bye.asp"),
    KEEP_ALIVE("keepalive", arrayOf("keepalive"), true),
    KEEP_ALIVE_ASP("keepaliveasp", arrayOf("keepalive.asp"), true),
    PROXY_SWITCH("proxyswitch", arrayOf("inside.asp","keepalive"), true, "communityCookieCheck.asp", "mobilepassthrough");

    /**
     * Mutable set built from the vararg; entries given no extra segments, such as KEEP_ALIVE,
     * start with an empty set.
     */
    val ignorePathSegments: MutableSet<String> = ignorePathSegmentsArray.toMutableSet()



    fun cacheDirectUrl(url: String) {
        if (this.canCacheDirectUrl) {
            // The key is the mode string, not the entry. INIT_MODE shares "keepalive" with
            // KEEP_ALIVE, so INIT_MODE.getCachedRedirectURL() returns whatever KEEP_ALIVE cached,
            // even though INIT_MODE can never store a URL itself.
            _cachedDirectUrls[this.mode] = url
        }
    }

    fun getCachedRedirectURL(): String? {
        return _cachedDirectUrls[this.mode]
    }

    fun isKeepAlive(): Boolean {
        return this == KEEP_ALIVE || this == KEEP_ALIVE_ASP
    }

    companion object {
        /**
         * Holds at most one URL per mode string and is emptied only by clearCache or
         * clearCachedDirectUrls.
         */
        private val _cachedDirectUrls: MutableMap<String, String> = HashMap()

        @JvmStatic
        fun clearCachedDirectUrls() {
            this.clearCache()
        }

        fun clearCache() {
            _cachedDirectUrls.clear()
        }
    }
}
