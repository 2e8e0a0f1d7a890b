/*
 * Shows the map widget as Compose content in CommonMdcTheme, driven by a Koin-provided
 * MapWidgetViewModel. newInstance keeps the optional name in the fragment arguments so it survives
 * recreation. Each onStart sets the title and binds the view model, and its navigation flows go
 * through handleMvvmFlow. Flow lets navigation code create this fragment from a name.
 */
package com.ixlato.lib.mapWidget.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MapWidgetMainFragment : DhBaseFragment() {

  companion object {
    private const val EXTRA_NAME = "extra_name"

    fun newInstance(name: String?): MapWidgetMainFragment {
      return MapWidgetMainFragment().apply {
        arguments =
          Bundle().apply { putString(EXTRA_NAME, name) }
      }
    }
  }

  /**
   * Resolved lazily and scoped to this fragment, so the Compose content and the binding in onStart
   * share one instance.
   */
  private val viewModel by viewModel<MapWidgetViewModel>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return ComposeView(requireContext())
      .apply {
        setContent {
          CommonMdcTheme {
            MapWidgetMainView(viewModel)
          }
        }
      }
  }

  override fun onStart() {
    super.onStart()

    baseActionListener?.setTitle("Maps")
    // Runs on every start, not once. State updates are ignored here, and only flow events act,
    // handed to baseActionListener.
    this.bindViewModel(
      alertDelegate = alertDelegate,
      loadingManager = loadingManager,
      scheduler = scheduler,
      rxLifecycleAutoDispose = rxLifecycleAutoDispose,
      viewModel = viewModel,
      onState = { },
      onFlow = { handleMvvmFlow(baseActionListener, it) }
    )
  }

  data class Flow(
    private val name: String?
  ) : FlowFragment() {
    /**
     * The getter builds a new fragment on every access.
     */
    override fun getFragment(): Fragment =
      newInstance(name)
  }
}
