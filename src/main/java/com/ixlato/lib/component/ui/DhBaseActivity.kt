/*
 * Builds the shared screen scaffolding for activities: onCreate inflates the content layout, then
 * forces the lazily built toolbar helper and hooks up the loading delegate, while onStart and
 * onStop bind and unbind the alert delegate on the root view. Views from the layout are looked up
 * lazily and cached, so they must first be read after setContentView. Action-listener calls for
 * fragment pushes, toolbar, subtitle, tabs and errors are routed to the toolbar helper, the
 * fragment container or visibility toggles, and Rx disposables are handed to a lifecycle-bound
 * disposer.
 */
package com.ixlato.lib.component.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateActivity
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateActivityImpl
import com.ixlato.lib.component.R
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.component.rx.RxLifecycleAutoDispose
import com.ixlato.lib.component.toolbar.DhToolbarHelper
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.delegate.ActivityLoadingManagerProvider
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateActivity
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateActivityImpl
import com.ixlato.lib.loading.delegate.ToolbarLoadingCallback
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.google.android.material.snackbar.Snackbar
import io.reactivex.disposables.Disposable
import kotlin.LazyThreadSafetyMode
import timber.log.Timber

/**
 * Provides common activity behaviours:
 * - content layout
 * - loading delegate
 * - alert handler delegate
 * - toolbar helper as support action bar
 * - root view and appbar/loading layout views
 * - rx lifecycle auto dispose
 * - scheduler variable
 * - common actions via DhBaseActionListener
 * - error display via a Snackbar on the root view
 */
abstract class DhBaseActivity : AppCompatActivity(),
    DhBaseActionListener,
    ToolbarLoadingCallback,
    ActivityLoadingManagerProvider {

    /**
     * Built on first access, which onCreate triggers right after setContentView; reading
     * subtitleDivider here before that would cache null. The toolbar divider is shown only when
     * the layout has no subtitle divider, and up navigation and its listener come from the open
     * hooks below.
     */
    protected val toolbarHelper by lazy(LazyThreadSafetyMode.NONE) {
        DhToolbarHelper(this)
            .setToolbarAsSupportActionBar()
            .showToolbarDivider(subtitleDivider == null)
            .setNavigationSetAsUp(
                isUsingUpNavigation(),
                getToolbarNavigationListener()
            )
    }
    protected val loadingDelegate: LoadingManagerDelegateActivity by lazy(LazyThreadSafetyMode.NONE) {
        LoadingManagerDelegateActivityImpl()
    }
    protected val alertDelegate: AlertHandlerDelegateActivity by lazy(LazyThreadSafetyMode.NONE) {
        AlertHandlerDelegateActivityImpl()
    }

    /**
     * Each of these lookups is cached by lazy, so a null result stays null for the life of the
     * activity; layouts without the subtitle include simply get null.
     */
    protected val tvSubtitle: TextView? by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.dh_include_subtitle_tv)
    }
    protected val subtitleDivider: View? by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.dh_include_subtitle_divider)
    }
    protected val subtitleView: View? by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.dh_include_subtitle_view)
    }
    /**
     * Never null: falls back to the window content frame when the layout has no dh_activity_root
     * view, so the snackbar and the alert delegate always get a view.
     */
    val rootView: View by lazy(LazyThreadSafetyMode.NONE) {
        // check if the layout root has an id, otherwise default to the parent views id as that will be constant
        findViewById<View>(R.id.dh_activity_root) ?: window.decorView.findViewById<View>(android.R.id.content)!!
    }
    // having an additional root for appbar/scrolling elements
    private val appbarScrollView: View? by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.dh_appbar_scroll_container)
    }
    protected val loadingFullScreen: View? by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.dh_include_loading)
    }

    /**
     * Created with the activity lifecycle at construction; disposables added later are recorded
     * with the lifecycle state current at the moment they are added.
     */
    protected val rxLifecycleAutoDispose = RxLifecycleAutoDispose(lifecycle)

    // region: Koin variables
    val scheduler: IObservableSchedulerRx2 by koin.inject()
    // endregion

    /**
     * Override to provide your own content layout id (must have a container with id `fragment_container`
     * to be used by [pushFragment]).
     */
    @LayoutRes
    protected open fun getContentLayoutId(): Int = R.layout.dh_activity_default_subtitle

    /**
     * Read only once, when toolbarHelper is first built, so a different listener cannot be swapped
     * in afterwards through this method.
     */
    protected open fun getToolbarNavigationListener(): DhToolbarHelper.NavigationListener =
        DhToolbarHelper.DefaultUpNavigationListenerFragments(this)

    // region: Lifecyle
    /*
     * Changes the layout and initializes the toolbar helper
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentLayoutId())
        // Touching the lazy property runs its initializer, which has to happen after
        // setContentView so the toolbar and subtitle views can be found.
        toolbarHelper // just init to set the up navigation icon
        // The activity is passed twice; it also implements ToolbarLoadingCallback, whose
        // toggleToolbarLoading drives the toolbar progress.
        loadingDelegate.onCreate(this, this)
    }

    override fun onStart() {
        super.onStart()
        // The alert delegate is bound to the root view only between onStart and onStop.
        alertDelegate.onStart(rootView)
    }

    override fun onStop() {
        super.onStop()
        alertDelegate.onStop()
    }

    /*
    * Loading delegate handling
     */
    override fun onDestroy() {
        super.onDestroy()
        loadingDelegate.onDestroy()
    }
    // endregion

    // region: Menu items and title
    /**
     * Lets the toolbar helper handle the menu item first, then falls back to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return toolbarHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    override fun setTitle(title: CharSequence?) {
        toolbarHelper.setTitle(title)
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        // When the layout lacks the subtitle TextView the text is dropped and only an error is
        // logged; no exception is thrown.
        if (tvSubtitle != null) {
            tvSubtitle?.text = subtitle
        } else {
            Timber.e("Error the layout does not include the dh_include_subtitle subtitle layout with the R.id.dh_include_subtitle_tv TextView")
        }
    }
    // endregion

    /**
     * Forwards the scroll check of the given view to the appbar scroll container, if the layout has one.
     */
    protected fun checkRecyclerScroll(view: View) {
        appbarScrollView?.let { DhUtils.checkRecyclerScroll(it, view) }
    }

    /**
     * Allows disabling/enabling of coordinator scrolling when using an AppbarLayout
     */
    protected fun setCoordinatorScroll(scroll: Boolean) {
        appbarScrollView?.let { DhUtils.setCoordinatorScroll(it, scroll) }
    }

    override fun displayError(error: String) {
        // Empty messages are ignored instead of showing a blank snackbar.
        if (DhUtils.isEmpty(error)) return
        Snackbar.make(rootView, error, Snackbar.LENGTH_SHORT).show()
    }

    //region Rx Disposables & regular Object attach
    /**
     * Add a Disposable to [rxLifecycleAutoDispose] for the current lifecycle state
     */
    fun addToDisposables(disposable: Disposable) {
        rxLifecycleAutoDispose.add(disposable, lifecycle.currentState)
    }
    /**
     * Extension form of addToDisposables for use inside the activity, e.g.
     * someDisposable.addDisposableKt().
     */
    fun Disposable.addDisposableKt() {
        rxLifecycleAutoDispose.add(this, lifecycle.currentState)
    }

    /** Same as [addDisposableKt], under the name some subclasses call. */
    fun Disposable.addDisposable() = addDisposableKt()
    // endregion

    override fun pushFragment(fragment: Fragment, animation: DhFragmentAnimation, tag: String?) {
        // Replaces whatever is in fragment_container, so custom layouts from getContentLayoutId
        // need that id; the animation ids only take effect when the animation is not NONE.
        ActivityUtils.replaceFragment(
            supportFragmentManager, R.id.fragment_container, fragment, tag, true,
            animation != DhFragmentAnimation.NONE,
            animation.enter, animation.exit, animation.popEnter, animation.popExit
        )
    }
    override fun showToolbar(show: Boolean) {
        toolbarHelper.showToolbar(show)
    }

    override fun showSubtitle(show: Boolean) {
        DhUtils.setViewVisibility(subtitleView, show)
    }

    override fun showBottomNavigation(show: Boolean) {
        // Only logs here; subclasses that have tabs override these, as the pager activity does for
        // showTopTabs.
        Timber.e("No bottom tabs to change visibility of")
    }

    override fun showTopTabs(show: Boolean) {
        Timber.e("No top tabs to change visibility of")
    }

    override fun toggleToolbarLoading(show: Boolean) {
        toolbarHelper.showProgress(show)
    }

    /**
     * Use [getActivityLoadingManager] instead ([com.ixlato.lib.loading.delegate.LoadingManagerDelegate])
     */
    @Deprecated("Use the LoadingManagerDelegate classes")
    override fun showProgressIndicator(show: Boolean) {
        // Routes the old call through the loading delegate as a ToolbarLoading toggle rather than
        // calling the toolbar directly.
        loadingDelegate.toggleLoading(LoadingType.ToolbarLoading, show)
    }
    override fun getActivityLoadingManager(): LoadingManagerDelegateActivity {
        return loadingDelegate
    }
    protected fun getAlertHandler(): AlertHandlerDelegateActivity {
        return alertDelegate
    }

    /**
     * Whether the toolbar uses up navigation
     */
    protected open fun isUsingUpNavigation(): Boolean = true
}
