/*
 * Hosts the home screen's tabbed shell: a FragNavController keeps one back stack per bottom tab
 * inside the fragment container, and a Compose bottom bar and a right-side drawer sit around it.
 * Tab selection flows one way. Bottom-bar clicks, SwitchTabFlow events and the controller's own
 * tab-history switches all report to the view model, and its state stream then drives the root
 * fragments, switchTab and the toolbar. onCreate must configure the controller before that stream
 * initializes it, and onPostCreate then hands the drawer layout to drawerHelper. Subclasses supply
 * only how a toolbar style is drawn. toRootFragments turns the bottom tab items into the root
 * fragments of those stacks.
 */
package com.ixlato.lib.homescreen.ui.tabs

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.drawer.DhBaseDrawer
import com.ixlato.lib.component.drawer.DhDrawerHelper
import com.ixlato.lib.component.drawer.DhDrawerView
import com.ixlato.lib.component.toolbar.DhToolbarHelper
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.component.ui.DhFragmentAnimation
import com.ixlato.lib.component.utils.DhSoftKeyboardStateHelper
import com.ixlato.lib.homescreen.HomescreenProvider
import com.ixlato.lib.homescreen.R
import com.ixlato.lib.homescreen.analytics.HomeEventAnalytic
import com.ixlato.lib.homescreen.api.HomescreenSyncService
import com.ixlato.lib.homescreen.model.BottomTabItem
import com.ixlato.lib.homescreen.ui.main.HomescreenMainFragment
import com.ixlato.lib.homescreen.ui.placeholder.PlaceholderFragment
import com.ixlato.lib.login.EpicLoginSuccessHandler
import com.ixlato.lib.login.ui.MyChartLoginBaseFragment
import com.ixlato.lib.login.ui.RemoveFragmentPostMyChartLogin
import com.ixlato.lib.milton.common.badge.CommonBadgeProvider
import com.ixlato.lib.milton.common.theme.CommonToolbar
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.picker.ui.dialog.PickerDialogViewModel
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavLogger
import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.asObservable
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

abstract class BaseHomescreenTabsActivity : DhBaseActivity(), HomescreenMainFragment.BottomNavigationFlowActionListener,
  DhSoftKeyboardStateHelper.SoftKeyboardStateListener {

  companion object {

    /**
     * Intent extra key read by setupIntentExtras. onNewIntent only stores the new value, because
     * getMainScreen is called with it only from onCreate.
     */
    const val EXTRA_INITIAL_TAB_AUTHORITY = "initial_tab_authority"
  }

  private var initialTabAuthority: String? = null

  internal val viewModel: HomescreenTabsViewModel by viewModel()
  internal val pickerViewModel: PickerDialogViewModel by viewModel()

  internal val actionHandler: CommonActionHandler by getKoin().inject()

  private val commonBadgeProvider: CommonBadgeProvider by getKoin().inject()

  private var keyboardStateHelper: DhSoftKeyboardStateHelper? = null

  lateinit var drawerHelper: DhDrawerHelper

  /**
   * Created on first access with no locking, so it must only be touched from the main thread. It
   * commits into R.id.fragment_container.
   */
  val fragNavController: FragNavController by lazy(LazyThreadSafetyMode.NONE) {
    FragNavController(supportFragmentManager, R.id.fragment_container)
  }

  /**
   * Shares the same controller and is handed to the toolbar as its navigation listener.
   */
  private val upNavigationHandler: FragNavUpNavigationHandler by lazy(LazyThreadSafetyMode.NONE) {
    FragNavUpNavigationHandler(this, fragNavController)
  }

  /**
   * Last toolbar style taken from state, kept so that every fragment or tab transaction can
   * reapply it. It stays null until the first toolbar state arrives after the tabs are
   * initialized.
   */
  private var currentToolbarStyle: CommonToolbar? = null

  private val homescreenProvider: HomescreenProvider by getKoin().inject()
  private val providerLoginProvider: ProviderLoginProvider by getKoin().inject()
  private val epicLoginSuccessHandler: EpicLoginSuccessHandler by getKoin().inject()

  private val requestNotificationPermission: ActivityResultLauncher<String> =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) {
      // do nothing
    }

  /**
   * The result callback ignores the outcome. onCreate calls this only on API 33 and above.
   */
  fun checkNotificationPermission() {
    requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Must run before getMainScreen below, which reads initialTabAuthority.
    setupIntentExtras(intent)
    showSubtitle(false)

    // Check for Notification permission for Android 13+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      checkNotificationPermission()
    }

    // Must be assigned here, because onPostCreate, onStart and onBackPressed all read this
    // lateinit field.
    drawerHelper = DhDrawerHelper(this, toolbarHelper)

    HomescreenSyncService.start(applicationContext)

    fragNavController.fragNavLogger = object : FragNavLogger {
      override fun error(message: String, throwable: Throwable) {
        Timber.e(throwable, message)
      }
    }

    val options = FragNavTransactionOptions.newBuilder()
      .customAnimations(
        DhFragmentAnimation.FADE.enter,
        DhFragmentAnimation.FADE.exit,
        DhFragmentAnimation.FADE.popEnter,
        DhFragmentAnimation.FADE.popExit
      ).apply {
        // Lets commits that late state emissions trigger after onSaveInstanceState go through
        // instead of throwing.
        allowStateLoss = true
      }.build()
    fragNavController.defaultTransactionOptions = options

    fragNavController.fragmentHideStrategy = 0
    // Any tab switch, push or pop refreshes the up arrow and reapplies the current toolbar style.
    fragNavController.transactionListener = object : FragNavController.TransactionListener {
      override fun onTabTransaction(fragment: Fragment?, index: Int) = updateUpNavigationAndToolbar()

      override fun onFragmentTransaction(fragment: Fragment?, transactionType: FragNavController.TransactionType) =
        updateUpNavigationAndToolbar()
    }

    // When back navigation leaves a tab root, the strategy asks for the previous tab. Routing that
    // request through onTabChanged keeps selectedTabIndex in state as the source of truth, and the
    // collector below performs the actual switch.
    fragNavController.navigationStrategy = UniqueTabHistoryStrategy(object : FragNavSwitchController {
      override fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
        viewModel.onTabChanged(index)
      }
    })

    epicLoginSuccessHandler.onSuccessfulLoginComplete.composeScheduler(scheduler).subscribe(
      {
        // After a login succeeds, pops every marker fragment from the top of the current tab while
        // keeping at least the root. For example, [login, A, B] with A and B marked pops B, then
        // A, and leaves [login].
        fragNavController.getStack(fragNavController.currentStackIndex)?.let { stack ->
          while ((fragNavController.getStack(fragNavController.currentStackIndex)?.size ?: 0) > 1 &&
            fragNavController.getStack(fragNavController.currentStackIndex)?.lastOrNull() is RemoveFragmentPostMyChartLogin) {
            fragNavController.popFragment()
          }
          // once the last login fragment is reached, we need to remove it as well
          val loginFragment = fragNavController.getStack(fragNavController.currentStackIndex)?.getOrNull(0)
          // If the remaining root is the login fragment, back handling pops nothing at the root
          // and falls through to super.onBackPressed.
          if (loginFragment is MyChartLoginBaseFragment) {
            onBackPressed()
          }
        }
      },
      { Timber.e(it) }
    ).addDisposableKt()

    val bottomNavigationContent =
      findViewById<ComposeView>(R.id.homescreenActivityComposeViewBottomTabRoot)!!.apply {
        setContent {
          CommonMdcTheme {
            // A click maps the authority to a tab index. Nothing switches here; the
            // selectedTabIndex collector reacts to the resulting state.
            BaseHomescreenTabsActivityBottomNavigationContent(
              onBottomNavigationButtonClick = { authority ->
                viewModel.onTabClicked(HomescreenTabUtils.getIndexForAuthority(authority))
              },
              viewModel = viewModel
            )
          }
        }
      }

    // Watches the bottom bar view for keyboard changes. The listener is removed in onDestroy.
    keyboardStateHelper = DhSoftKeyboardStateHelper(bottomNavigationContent).apply {
      addSoftKeyboardStateListener(this@BaseHomescreenTabsActivity)
    }

    // onState is empty because state is consumed through the shared flow below, while one-off
    // flows go to onFlowUpdated.
    bindViewModel(
      getAlertHandler(),
      getActivityLoadingManager(),
      scheduler,
      rxLifecycleAutoDispose,
      viewModel = viewModel,
      onState = {},
      onFlow = ::onFlowUpdated
    )

    // Passes null when the launch intent had no initial tab extra.
    viewModel.getMainScreen(initialTabAuthority)

    // One hot shared flow, so the three collectors below share a single upstream subscription.
    // With replay 0, a collector sees only states emitted after it starts, and all three are
    // launched here in onCreate.
    val stateObservableFlow = viewModel.stateObservable
      .asFlow()
      .shareIn(
        scope = lifecycleScope,
        started = SharingStarted.Lazily,
        replay = 0
      )
      .buffer()

    // Set once the tab fragments have been initialized.
    var areTabsInitialized = false

    // Saved stacks apply only to the first initialization after recreation.
    var pendingSavedState: Bundle? = savedInstanceState

    stateObservableFlow
      .distinctUntilChangedBy { it.rootFragments }
      .map { state ->
        fragNavController.rootFragments = state.rootFragments
        // Passing the saved state lets the controller restore its per-tab stacks after
        // recreation, on the first initialization only. This runs only when rootFragments changes.
        fragNavController.initialize(savedInstanceState = pendingSavedState)
        pendingSavedState = null
        areTabsInitialized = true
      }
      .catch {
        Timber.e(it)
        // catch ends this flow, so no later root change is applied after a failure.
        areTabsInitialized = false
      }
      .launchIn(lifecycleScope)

    // The filter keeps updateToolbar from running before the controller is initialized. Because
    // the distinct check comes after the filter, the first state after initialization always
    // passes.
    stateObservableFlow
      .filter { areTabsInitialized }
      .distinctUntilChangedBy { it.toolbar }
      .onEach { state ->
        currentToolbarStyle = state.toolbar
        updateToolbar(state.toolbar)
      }
      .launchIn(lifecycleScope)

    // Switches only when the requested index differs from the controller's current one. For
    // example, index 2 while on 0 calls switchTab(2), and a later state still at 2 is dropped
    // because current is now 2.
    stateObservableFlow
      .filter { it.selectedTabIndex != null }
      .map { requireNotNull(it.selectedTabIndex) }
      .filter { it != fragNavController.currentStackIndex }
      .distinctUntilChanged()
      .onEach {
        fragNavController.switchTab(it)
      }
      .launchIn(lifecycleScope)

    // Any auth status emission closes the drawer if it is open.
    providerLoginProvider.authStatusFlow.asObservable().subscribe {
      hideDrawer()
    }.addDisposableKt()
  }

  private fun hideDrawer(){
    drawerHelper.drawerLayout?.apply {
      // Only the END drawer is checked, since onPostCreate installs no left drawer.
      if(isDrawerOpen(Gravity.END)){
        drawerHelper.drawerLayout?.closeDrawer(Gravity.END)
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setupIntentExtras(intent)
  }

  override fun showBottomNavigation(show: Boolean) {
    viewModel.showBottomNavigation(show)
  }

  override fun onStart() {
    super.onStart()
    viewModel.onStart()
    // Added on every start and removed in onStop, so each add has a matching removal.
    lifecycle.addObserver(commonBadgeProvider)
    // Resends the drawer view event when the activity comes back with the drawer already open.
    if (drawerHelper.drawerViewRight?.isOpen() == true) {
      DhTrackerSingleton.sendEvent(HomeEventAnalytic.DrawerView)
    }

    // Content and the person list are refreshed on every start.
    findViewById<ComposeView>(R.id.dh_toolbar_compose_view_picker)!!.apply {
      setContent {
        CommonMdcTheme {
          EpicPickerDialog(
            pickerViewModel = pickerViewModel,
            actionHandler = actionHandler
          )
        }
      }
    }

    pickerViewModel.getPersons()
  }

  override fun onUserInteraction() {
    super.onUserInteraction()
    // Every touch or key event is forwarded to the provider.
    homescreenProvider.onUserInteraction()
  }

  override fun onStop() {
    super.onStop()
    lifecycle.removeObserver(commonBadgeProvider)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.homescreenMenuDrawerMenuItem -> {
        // Opens the right drawer and consumes the item. All other items go to super.
        drawerHelper.drawerViewRight?.open()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    val container: View = findViewById<View>(R.id.homescreenActivityFrameLayoutDrawerContainer)!!
    // Built here because the container view is available after content creation. Only an END
    // drawer is registered.
    val drawerView: DhDrawerView = DhDrawerView(container, Gravity.END).apply {
      listener = (object : DhBaseDrawer.DhDrawerListener {
        override fun onOpened() {
          DhTrackerSingleton.sendEvent(HomeEventAnalytic.HomeDrawerOpened)
          DhTrackerSingleton.sendEvent(HomeEventAnalytic.DrawerView)
          // Sends both analytics events before notifying the view model.
          viewModel.onDrawerOpened()
        }

        override fun onClosed() {}
      })
    }
    val layout: DrawerLayout = findViewById<DrawerLayout>(R.id.homescreenActivityDrawerLayout)!!
    drawerHelper.onPostCreate(drawerLayout = layout, drawerViewLeft = null, drawerViewRight = drawerView)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Unregisters before dropping the helper, so it holds no reference to this activity.
    keyboardStateHelper?.removeSoftKeyboardStateListener(this)
    keyboardStateHelper = null
  }

  override fun getContentLayoutId(): Int = R.layout.homescreen_activity

  override fun getToolbarNavigationListener(): DhToolbarHelper.NavigationListener = upNavigationHandler

  override fun onBackPressed() {
    // Back press priority: first close an open drawer, then fall through to super on an empty
    // stack. Otherwise pop, and if popping fails at a tab root, fall through to super as well.
    when {
      drawerHelper.drawerLayout?.isDrawerOpen(Gravity.END) == true -> drawerHelper.drawerLayout?.closeDrawer(Gravity.END)
      fragNavController.currentStack.isNullOrEmpty() -> super.onBackPressed()
      !fragNavController.popFragment() -> super.onBackPressed()
    }
  }

  override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
    viewModel.notifyKeyboardVisibility(true)
  }

  override fun onSoftKeyboardClosed() {
    viewModel.notifyKeyboardVisibility(false)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Saves the per-tab stacks that initialize reads back in onCreate.
    fragNavController.onSaveInstanceState(outState)
  }

  override fun onFlowUpdated(flow: Mvvm.Flow) {
    if (flow is HomescreenTabsViewModel.SwitchTabFlow) {
      // Sends SwitchTabFlow events through the same path a bottom-bar click takes.
      viewModel.onTabClicked(flow.index)
    } else {
      handleMvvmFlow(this, flow)
    }
  }

  override fun pushFragment(fragment: Fragment, animation: DhFragmentAnimation, tag: String?) {
    // HORIZONTAL becomes FADE, and every other animation passes through unchanged.
    val anim = if (animation != DhFragmentAnimation.HORIZONTAL) animation else DhFragmentAnimation.FADE

    val options = FragNavTransactionOptions.newBuilder()
      .customAnimations(anim.enter, anim.exit, anim.popEnter, anim.popExit)
      .build()

    fragNavController.pushFragment(fragment, options)
  }

  private fun updateUpNavigationAndToolbar() {
    // The up arrow is shown whenever the current fragment is not a tab root.
    toolbarHelper.setNavigationSetAsUp(!fragNavController.isRootFragment, upNavigationHandler)
    currentToolbarStyle?.let { updateToolbar(it) }
  }

  /**
   * Locks the drawer closed when disabled, unless it is currently open; otherwise unlocks it.
   */
  fun enableDrawer(enabled: Boolean) {
    // A null drawer view counts as closed, so disabling locks the drawer. For example,
    // enabled=false with the drawer open leaves it unlocked, and with the drawer closed locks it
    // closed.
    val shouldLockDrawer = (
      !enabled &&
        drawerHelper.drawerViewRight?.isOpen() != true
      )
    drawerHelper.drawerLayout?.setDrawerLockMode(
      if (shouldLockDrawer) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
    )
  }

  override fun onSignOutClicked(onAllow: () -> Unit, onDeny: () -> Unit) {
    // onDeny runs on NO and on cancel. YES sends the event, deletes credentials and then calls
    // onAllow.
    AlertDialog.Builder(this)
      .setTitle("Sign Out?")
      .setMessage("Are you sure you want to Sign Out?")
      .setNegativeButton("NO") { _, _ -> onDeny() }
      .setPositiveButton("YES") { _, _ ->
        DhTrackerSingleton.sendEvent(HomeEventAnalytic.ProviderLogout)
        providerLoginProvider.deleteCredentials()
        onAllow()
      }
      .setOnCancelListener { onDeny() }
      .show()
  }

  /**
   * Called by the toolbar collector and again after every fragment or tab transaction.
   */
  abstract fun updateToolbar(toolbarStyle: CommonToolbar)

  private fun setupIntentExtras(intent: Intent?) {
    // A null intent or a missing extra overwrites the stored authority with null.
    val extras = intent?.extras
    initialTabAuthority = extras?.getString(EXTRA_INITIAL_TAB_AUTHORITY)
  }
}

/**
 * Resolves each tab's action to a fragment through the action handler; a null or empty list yields
 * the no-tabs listener.
 */
@CheckReturnValue
fun List<BottomTabItem>?.toRootFragments(actionHandler: CommonActionHandler): Single<FragNavController.RootFragmentListener> = if (!isNullOrEmpty())
    /**
     * Each tab's flow is resolved with blockingGet inside this map, so the listener receives one
     * fragment per tab in the list's order.
     */
    Single.just(this).map<FragNavController.RootFragmentListener> { tabs ->
        if (tabs.isEmpty()) {
            RootFragmentListenerNoTabs()
        } else
            RootFragmentListenerTabs(tabs.map { tab ->
                tab.action?.let { action ->
                    actionHandler.getFlowForAction(action, tab.name).map { flow ->
                        if (flow is FlowFragment)
                            // Only a FlowFragment supplies a real fragment. Any other flow, or a
                            // tab with no action, gets a placeholder built from the tab's name, or
                            // from an empty name when the name is null.
                            flow.getFragment()
                        else
                            PlaceholderFragment.newInstance(tab.name ?: "")
                    }.blockingGet()
                } ?: PlaceholderFragment.newInstance(tab.name ?: "")
            })
    }
else
    Single.just(RootFragmentListenerNoTabs())
