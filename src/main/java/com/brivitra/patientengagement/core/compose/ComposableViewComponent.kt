/*
 * Hosts a Compose screen inside a fragment. onCreateView builds a ComposeView that renders
 * FragmentContent, which wraps the subclass's ComposableContent in a Scaffold with an optional
 * CoreTopBar. Subclasses supply getTitle and ComposableContent, and can override showTopBar,
 * showCloseButton and shouldResolveUser to shape the bar. The bar's collapse comes from
 * fractionState, which a subclass drives by calling expandBasedOnLazyList or expandBasedOnColumn
 * from its content and attaching the returned state to its scrolling container. Window insets
 * arrive through onApplyInsets into insetsState and become edge-to-edge padding. On resume, the
 * host toolbar and the activity action bar are hidden so that only the Compose bar shows.
 */
package com.brivitra.patientengagement.core.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IComponentFragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.compose.bar.CoreTopBar
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

public abstract class ComposableViewComponent : Fragment(), IComponentFragment {
  // How far the top bar is expanded, from 0 (collapsed) to 1 (expanded)
  private val fractionState: MutableFloatState by lazy { mutableFloatStateOf(1.0f) }
  /**
   * Starts as empty insets until onApplyInsets delivers real ones. Because it is Compose state,
   * each new value recomposes FragmentContent and its padding.
   */
  public val insetsState: MutableState<WindowInsetsCompat> by lazy {
    mutableStateOf(WindowInsetsCompat.Builder().build())
  }

  @Composable
  public abstract fun getTitle(): String

  // Collapses the top bar while the first item of the list scrolls away
  @Composable
  public fun expandBasedOnLazyList(): LazyListState {
    val listState: LazyListState = rememberLazyListState()
    // 56dp converted to pixels for the current density. For example, at density 3 this is 168px,
    // so an offset of 84px gives a fraction of 0.5.
    val maxOffset: Float = with(LocalDensity.current) { 56.dp.toPx() }
    // Wrapping the reads in remembered derivedStateOf turns the scroll offset and index into
    // state, so this composable re-runs and updates the fraction as the list scrolls.
    val firstVisibleOffset: Int by remember { derivedStateOf { listState.firstVisibleItemScrollOffset } }
    val firstVisibleIndex: Int by remember { derivedStateOf { listState.firstVisibleItemIndex } }
    // Once the first item has scrolled fully away, the index rises above 0 and the bar stays fully
    // collapsed, whatever the offset within later items.
    if (firstVisibleIndex == 0) {
      // The Int offset divided by the Float max gives a Float. coerceIn pins the result to 0 once
      // the offset passes maxOffset.
      fractionState.floatValue = (1.0f - firstVisibleOffset / maxOffset).coerceIn(0.0f, 1.0f)
    } else {
      fractionState.floatValue = 0.0f
    }
    // The caller must attach this state to its lazy list. If it is never attached, the index and
    // offset stay 0 and the bar stays fully expanded.
    return listState
  }

  // Collapses the top bar over the first 56dp of scrolling
  @Composable
  public fun expandBasedOnColumn(): ScrollState {
    val scrollState: ScrollState = rememberScrollState()
    val maxOffset: Float = with(LocalDensity.current) { 56.dp.toPx() }
    val scrollValue: Int by remember { derivedStateOf { scrollState.value } }
    // Example: at density 2, maxOffset is 112px. A scroll of 56 gives 0.5, while a scroll of 200
    // gives about -0.79, which is clamped to 0.
    fractionState.floatValue = (1.0f - scrollValue / maxOffset).coerceIn(0.0f, 1.0f)
    return scrollState
  }

  public open fun showTopBar(): Boolean {
    return true
  }

  public open fun showCloseButton(): Boolean {
    return true
  }

  public open fun shouldResolveUser(): Boolean {
    return false
  }

  public override fun isReadyToUnload(): Boolean {
    return false
  }

  @Composable
  public abstract fun ComposableContent(contentPadding: Float)

  public override fun isBackHandled(): Boolean {
    return true
  }

  public override fun onHostDetached() {
  }

  public override fun onApplyInsets(insets: WindowInsetsCompat, view: View) {
    insetsState.value = insets
  }

  /** The property form of [getComponentHost] that Kotlin subclasses read. */
  val componentHost: IComponentHost?
    @JvmName("componentHostProperty") get() = getComponentHost()

  /**
   * Looks first at the parent fragment and then at the fragment's context. It returns null when
   * neither implements IComponentHost, including before attach, when the context is null.
   */
  public open fun getComponentHost(): IComponentHost? {
    val fragment: androidx.fragment.app.Fragment? = getParentFragment()
    val host: IComponentHost?
    if (fragment is IComponentHost) {
      host = fragment as? IComponentHost
    } else {
      host = null
    }

    if (host != null) {
      return host
    } else {
      val thisContext: android.content.Context? = getContext()
      val component: IComponentHost?
      if (thisContext is IComponentHost) {
        component = thisContext as? IComponentHost
      } else {
        component = null
      }

      return component
    }
  }

  public override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view: ComposeView = ComposeView(requireContext())
    // Disposes the composition when the view tree's lifecycle is destroyed, so the content is torn
    // down with the fragment's view rather than with the window.
    view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
    view.setContent {
      FragmentContent()
    }
    return view
  }

  public override fun onResume() {
    super.onResume()
    // Runs on every resume so that the host toolbar and the action bar stay hidden above
    // CoreTopBar. The null checks let this pass when there is no host or no AppCompatActivity.
    getComponentHost()?.setToolbarVisible(false)
    (activity as? AppCompatActivity)?.supportActionBar?.hide()
  }

  @Composable
  public fun FragmentContent() {
    // The Scaffold and the content Column pass different boolean flags to addEdgeToEdgePadding on
    // the same insetsState value, so each applies its own part of the insets.
    Scaffold(
      modifier = with(SystemBarsUtils) { Modifier.addEdgeToEdgePadding(insetsState.value, false, false, false, true) },
      topBar = {
        if (showTopBar()) {
          CoreTopBar(
            title = getTitle(),
            scrollFraction = fractionState.floatValue,
            actions = {
              if (showCloseButton()) {
                // Keyed on this fragment, the lambda keeps its identity across recompositions. It
                // finishes the whole activity, not just this fragment.
                val closeAction: () -> Unit = remember(this@ComposableViewComponent) {
                  { activity?.finish() }
                }
                CoreCloseIconButton(closeAction)
              }
              CoreBarMenu()
            },
            person = if (shouldResolveUser()) {
              // The user is looked up only when shouldResolveUser is true. A null anywhere along
              // the chain leaves the bar with no person.
              ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
                ?.getUserContext()
                ?.user
            } else {
              null
            },
            insets = insetsState.value
          )
        }
      }
    ) { paddingValues ->
      Column(
        modifier = with(SystemBarsUtils) { Modifier.background(
            Color(
              PEThemeProvider.currentTheme.getBrandedColor(
                LocalContext.current,
                IPETheme.BrandedColor.BACKGROUND_COLOR
              )
            )
          ).addEdgeToEdgePadding(
          insetsState.value,
          true,
          false,
          true,
          false
        ) }.padding(paddingValues)
      ) {
        // The content always receives 56.0f as contentPadding, the same figure as the 56dp
        // collapse distance used above.
        ComposableContent(56.0f)
      }
    }
  }
}
