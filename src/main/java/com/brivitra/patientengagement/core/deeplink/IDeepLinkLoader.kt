package com.brivitra.patientengagement.core.deeplink

import java.io.Serializable

/**
 * Interface used by a class involved with loading and parsing deep link URLs into our internal
 * IDeepLink object.
 */
interface IDeepLinkLoader : Serializable {

    /**
     * Loads the given deep link and passes the result to the callback.
     *
     * @param deepLink The deeplink to load.
     * @param callBack The callback to invoke when the deeplink is loaded.
     */
    fun load(deepLink: IDeepLink, callBack: (IDeepLink) -> Unit)

    /**
     * Resolves the given deep link.
     *
     * @param deepLink the deeplink to resolve.
     *
     * @return the deep link containing all the required information.
     */
    fun resolve(deepLink: IDeepLink): IDeepLink
}
