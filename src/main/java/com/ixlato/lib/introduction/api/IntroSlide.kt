/*
 * Defines what each introduction slide provides: colors for the bottom bar and page indicators,
 * optional image preloading, and a composable that draws it. Slides are Parcelable so they can be
 * passed along or saved as state.
 */
package com.ixlato.lib.introduction.api

import android.content.Context
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.AsyncImagePainter
import com.ixlato.lib.milton.common.theme.CommonColor

/** Represents a default intro slide that can be implemented and displayed in a Tutorial Slide */
interface IntroSlide : Parcelable {
    val bottomBarColor: CommonColor?
    val activePageIndicatorColor: CommonColor?
    val activePageIndicatorBorderColor: CommonColor?
    val inactivePageIndicatorColor: CommonColor?
    val inactivePageIndicatorBorderColor: CommonColor?
    /**
     * Implementors that don't override this report no transparent status bar.
     */
    val hasTransparentStatusBar: Boolean get() = false

    /**
     * Allows implementors to preload images before the slide is shown to users. Does nothing by
     * default.
     */
    suspend fun preloadImages(context: Context) {}

    companion object {
        /** Name of the type key */
        const val KEY_TYPE = "type"
    }

    /**
     * index is the slide position; onSkip and onNext let the slide drive navigation, and the three
     * callbacks report Coil image loading, success or error.
     */
    @Composable
    fun toCompose(
        modifier: Modifier,
        index: Int,
        onSkip: () -> Unit,
        onNext: () -> Unit,
        onLoading: (AsyncImagePainter.State.Loading) -> Unit,
        onSuccess: (AsyncImagePainter.State.Success) -> Unit,
        onError: (AsyncImagePainter.State.Error) -> Unit,
    )
}
