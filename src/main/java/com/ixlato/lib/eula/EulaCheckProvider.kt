/*
 * Apps implement this contract to track whether the EULA was seen, mark it as seen and supply the
 * flow that displays it.
 */
package com.ixlato.lib.eula

import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

/**
 * getEulaFlow may return null when there is no EULA to show.
 */
interface EulaCheckProvider {

    /**
     *
     * Method to check whether or not the eula has been viewed already
     *
     */
    val hasViewedEula: Boolean

    /**
     *
     * Method to mark the eula as viewed
     *
     */
    fun setHasViewedEula()

    /**
     * Returns the flow that shows the eula, or null if there is none.
     */
    @CheckReturnValue
    fun getEulaFlow(): Single<Mvvm.Flow>?

}
