/*
 * Static entry point, callable from Java through @JvmStatic, that wraps a
 * MaterialButtonToggleGroup in an Observable emitting the group whenever one of its buttons
 * becomes checked; every subscription to the result adds its own listener.
 */
package com.ixlato.lib.mvp2.presenter.rx2

import com.google.android.material.button.MaterialButtonToggleGroup
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

class RxMaterialToggleGroup {
    companion object {
        /**
         * Create an observable of the checked changes on the given toggle button group.
         * This allows for the current selected option be the current live data state
         *
         * @param toggles toggle group for the selection
         */
        @JvmStatic
        @CheckReturnValue
        fun checkedChanges(toggles: MaterialButtonToggleGroup
        ): Observable<MaterialButtonToggleGroup> = MaterialToggleCheckedChangeOnSubscribe(toggles)
    }
}
