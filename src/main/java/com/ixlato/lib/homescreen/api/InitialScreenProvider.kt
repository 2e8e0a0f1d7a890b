/*
 * Supplies the first screen to show at launch, both as an optional action and as an Mvvm.Flow.
 */
package com.ixlato.lib.homescreen.api

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single

interface InitialScreenProvider {

    fun getInitialScreenAction(): Single<DhOptional<CommonAction>>

    fun getInitialScreenFlow(): Single<Mvvm.Flow>

}
