/*
 * Loads featured blog items for a home-screen scroller and publishes them as a parcelable State.
 * getBlogs asks the properties for their featured stories and moves the stream onto schedulerRx2.
 * Each emitted list is wrapped with the same properties into a State and pushed onto stateSubject,
 * while errors are only logged. State derives the auto-scroll flag and the pager pages from those
 * two fields.
 */
package com.ixlato.app.enterprise.ui.blog

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.blog.api.BlogRepository
import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import timber.log.Timber

class BlogHomeScrollerViewModel(
    private val blogRepository: BlogRepository,
    private val schedulerRx2: IObservableSchedulerRx2
) : DhBaseViewModel<BlogHomeScrollerViewModel.State>() {

    fun getBlogs(properties: BlogHomeScrollerProperties) {
        val disposable = properties
            .getFeaturedStories(blogRepository)
            .composeScheduler(schedulerRx2)
            .map { State(items = it, properties = properties) }
            .subscribe(
                { stateSubject.onNext(it) },
                { Timber.e(it, "Error in blog scroller") }
            )
        // The subscription is handed to addDisposableKt rather than kept here, so every getBlogs
        // call adds another one.
        addDisposableKt(disposable)
    }

    data class State(
        val items: List<BlogDisplayItem>,
        val properties: BlogHomeScrollerProperties
    ) : Mvvm.State, Parcelable {

        /**
         * Auto-scroll needs a positive interval and at least one item: a null interval counts as 0
         * and gives false, while 5 seconds with three items gives true.
         */
        val shouldAutoScroll: Boolean = (properties.scrollTimeSec ?: 0) > 0 && items.isNotEmpty()

        /**
         * Built on first read without locking, so reads should stay on one thread. As a body
         * property it is left out of equals and the parcel, and is rebuilt from items after a
         * restore.
         */
        val pagerItems: List<BlogScrollerPage> by lazy(LazyThreadSafetyMode.NONE) {
            items.map { BlogScrollerPage(it, properties) }
        }

        override fun describeContents(): Int = 0

        /**
         * Writes the item count, then each item, then the properties; createFromParcel reads them
         * back in exactly this order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(items.size)
            for (item in items) {
                out.writeParcelable(item, flags)
            }

            properties.writeToParcel(out, flags)
        }

        companion object {
            val EMPTY: State = State(items = emptyList(), properties = BlogHomeScrollerProperties())

            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {

                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(source: Parcel): State {
                    val items = List(source.readInt()) {
                        source.readParcelable<BlogDisplayItem>(State::class.java.classLoader)
                    }
                    val properties = BlogHomeScrollerProperties.CREATOR.createFromParcel(source)
                    return State(items = items as List<BlogDisplayItem>, properties = properties)
                }

                override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
            }
        }
    }
}
