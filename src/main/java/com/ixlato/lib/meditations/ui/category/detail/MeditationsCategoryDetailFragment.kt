/*
 * Shows the detail screen for one meditation category, with a Compose view bound to a
 * Koin-provided view model. The category ID travels in the fragment arguments: Flow builds the
 * fragment through newInstance, and onStart reads the ID back. Every onStart starts screen
 * tracking, binds the view model, sets a default title and initializes the view model with the ID.
 * onStop ends the tracking, so the two calls always come in pairs.
 */
package com.ixlato.lib.meditations.ui.category.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.meditations.R
import com.ixlato.lib.meditations.analytics.MeditationsAnalyticScreen
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MeditationsCategoryDetailFragment : DhBaseFragment() {

  companion object {
    // EXTRAS
    private const val EXTRA_MEDITATION_CATEGORY_ID = "extra_meditation_category_id"
    /**
     * Private, so other code reaches it only through Flow; the ID goes into arguments so it
     * survives fragment re-creation.
     */
    private fun newInstance(
      categoryId: String
    ): MeditationsCategoryDetailFragment {
      return MeditationsCategoryDetailFragment().apply {
        arguments = Bundle().apply {
          putString(EXTRA_MEDITATION_CATEGORY_ID, categoryId)
        }
      }
    }
  }

  data class Flow(
    private val categoryId: String
  ) : FlowFragment() {
    override fun getFragment(): Fragment = newInstance(categoryId)
  }

  /**
   * This is null when the fragment was created without arguments, which makes onStart fail below.
   */
  private val meditationCategoryId by lazy(LazyThreadSafetyMode.NONE) {
    arguments?.getString(EXTRA_MEDITATION_CATEGORY_ID)
  }

  private val viewModel: MeditationsCategoryDetailViewModel by viewModel()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return ComposeView(requireContext()).apply {
      setContent {
        CommonMdcTheme {
          MeditationsCategoryDetailView(viewModel = viewModel)
        }
      }
    }
  }

  override fun onStart() {
    super.onStart()
    val analyticName = MeditationsAnalyticScreen.Category.analyticName
    // No extra analytics data is attached; both data getters pass this null bundle along.
    val analyticBundle: Bundle? = null
    DhTrackerSingleton.startTrackingScreen(requireActivity(), object : DhTracker.Screen<MeditationsCategoryDetailFragment>(
      MeditationsCategoryDetailFragment::class.java
    ) {
      override val duetName get() = analyticName

      override val duetData: String? get() = getStringifiedMap(analyticBundle)

      override val firebaseData: Bundle? get() = analyticBundle
    })
    // Binding happens before initialize, so the view model is already observed when it is
    // initialized.
    bindViewModel(
      alertDelegate,
      loadingManager,
      scheduler,
      rxLifecycleAutoDispose,
      viewModel,
      onState = ::updateState,
      onFlow = {
        handleMvvmFlow(baseActionListener, it)
      }
    )
    // A fixed title shows until a state arrives, and updateState then replaces it with the
    // category title.
    baseActionListener?.setTitle(getString(R.string.meditations_exercises_title))
    // Runs on every onStart, including returns from the background, and throws
    // IllegalStateException if no ID was passed.
    viewModel.initialize(
      meditationCategoryId
        ?: error("No meditation category ID passed in")
    )
  }

  override fun onStop() {
    super.onStop()
    DhTrackerSingleton.stopTrackingScreen()
  }

  /**
   * Only the toolbar title is handled here; the Compose view reads the view model directly.
   */
  private fun updateState(
    state: MeditationsCategoryDetailViewModel.State
  ) {
    baseActionListener?.setTitle(state.categoryTitle)
  }
}
