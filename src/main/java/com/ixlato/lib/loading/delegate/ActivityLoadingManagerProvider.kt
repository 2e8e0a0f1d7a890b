/*
 * Implemented by activities that own a loading delegate, so their fragments and views can hand
 * activity-level loading to it.
 */
package com.ixlato.lib.loading.delegate

interface ActivityLoadingManagerProvider {

    fun getActivityLoadingManager(): LoadingManagerDelegateActivity
}
