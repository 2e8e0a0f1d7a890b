/*
 * Picks the screen after the splash in order: EULA if needed, then the intro if unseen and its
 * slides are non-empty, otherwise the home tabs.
 */
@file:JvmName("SplashViewModelKt")

package com.ixlato.app.enterprise.ui.splash

import com.ixlato.app.enterprise.ui.home.HomescreenTabsActivity
import com.ixlato.lib.introduction.ui.IntroActivity
import com.ixlato.lib.mvvm.Mvvm

fun SplashViewModel.Data.toFlow(): Mvvm.Flow {
    return when {
        showEula -> SplashEulaActivity.FlowFromSplash(this)
        !introViewed && intro.slides?.isNotEmpty() == true -> IntroActivity.Flow(intro.slides.orEmpty())
        else -> HomescreenTabsActivity.Flow
    }
}
