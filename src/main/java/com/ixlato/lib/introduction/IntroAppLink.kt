/*
 * Turns an introduction in-app link, recognised by its URI authority, into a flow for the intro
 * screen.
 */
package com.ixlato.lib.introduction

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.introduction.ui.IntroActivity
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object IntroAppLink {
    const val AUTHORITY = "introduction"

    @CheckReturnValue
    fun toFlow(
        uri: Uri,
        navigation: CommonActionInternalAppLink.Navigation
    ): Single<Mvvm.Flow> {
        // The check runs inside map, so a non-intro URI arrives as an IllegalArgumentException
        // through onError when subscribed, not as a throw from toFlow.
        return Single.just(uri).map { toLink ->
            require(toLink.isIntro()) { "Error link: $toLink is not an intro in-app link" }
            // PUSH and MODAL both produce an IntroActivity flow with an empty page list.
            when (navigation) {
                CommonActionInternalAppLink.Navigation.PUSH -> IntroActivity.Flow(
                    slides = listOf(),
                )
                CommonActionInternalAppLink.Navigation.MODAL -> IntroActivity.Flow(
                    slides = listOf(),
                )
            }
        }
    }
}

/**
 * Only the authority is compared, and a null authority never matches.
 */
fun Uri.isIntro() = authority == IntroAppLink.AUTHORITY
