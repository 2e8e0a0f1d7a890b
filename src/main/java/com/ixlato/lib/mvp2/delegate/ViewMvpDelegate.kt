/*
 * Carries an MVP view's presenter, alerts, loading and saved state through window attachment.
 */
package com.ixlato.lib.mvp2.delegate

import android.os.Parcelable
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.mvp2.Mvp

interface ViewMvpDelegate<V : Mvp.View, P : Mvp.Presenter<V>> {
    fun onAttachedToWindow()

    fun onDetachedFromWindow()

    fun onSaveInstanceState(): Parcelable?

    fun onRestoreInstanceState(state: Parcelable)

    fun getPresenter(): P

    fun displayAlert(alert: Alert<*>)

    fun showLoading(loadingType: LoadingType, show: Boolean)
}
