/*
 * Keeps process-wide cast settings in two mutable fields that callers set and read through this
 * object.
 */
package com.ixlato.lib.cast

object CastSingleton {
    private var castingEnabledGlobally: Boolean = false
    private var castAppId: String? = null

    /**
     * Casting counts as enabled only when the flag is set and a non-empty app id is stored.
     */
    fun isCastingEnabledGlobally(): Boolean = castingEnabledGlobally && !castAppId.isNullOrEmpty()

    fun setCastingEnabledGlobally(castingEnabledGlobally: Boolean) {
        this.castingEnabledGlobally = castingEnabledGlobally
    }

    fun getAppId(): String? = castAppId

    fun setAppId(appId: String) {
        this.castAppId = appId
    }

}
