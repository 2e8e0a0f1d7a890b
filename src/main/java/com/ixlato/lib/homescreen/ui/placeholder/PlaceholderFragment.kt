/*
 * Renders the placeholder for a feature name kept in the fragment's arguments. newInstance stores
 * the name, the lazy featureName reads it back once, onCreateView passes it to the themed
 * PlaceholderView composable, and onStart shows it as the title.
 */
package com.ixlato.lib.homescreen.ui.placeholder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment

class PlaceholderFragment : DhBaseFragment() {

  /**
   * Lets a flow obtain this fragment. A null name is accepted and becomes an empty string when
   * read.
   */
  data class Flow(private val name: String?) : FlowFragment() {
    override fun getFragment(): Fragment {
      return newInstance(name)
    }
  }

  companion object {
    private const val EXTRA_FEATURE_NAME = "extra_feature_name"

    /**
     * The name goes in the arguments bundle rather than a field, so it survives when the system
     * recreates the fragment.
     */
    fun newInstance(featureName: String?): PlaceholderFragment {
      return PlaceholderFragment().apply {
        arguments = Bundle().apply {
          putString(EXTRA_FEATURE_NAME, featureName)
        }
      }
    }
  }

  /**
   * Both readers, onCreateView and onStart, run on the main thread, so no synchronization is used.
   * A missing bundle or key gives "".
   */
  private val featureName: String by lazy(LazyThreadSafetyMode.NONE) {
    arguments?.getString(EXTRA_FEATURE_NAME) ?: ""
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return ComposeView(requireContext()).apply {
      setContent {
        CommonMdcTheme {
          PlaceholderView(featureName)
        }
      }
    }
  }

  override fun onStart() {
    super.onStart()
    // Runs on every start, so the title comes back after the screen returns to view. It is skipped
    // when no listener is attached.
    baseActionListener?.setTitle(featureName)
  }
}
