/*
 * Renders the introduction slides with Compose inside a themed ComposeView, driven by an
 * IntroViewModel injected through Koin. Slides arrive in the fragment arguments via newInstance,
 * are read back lazily and are pushed to the view model after it is bound in onStart. Flow events
 * from the view model go to handleMvvmFlow with the base action listener, and state updates are
 * ignored. Flow lets navigation code build this fragment from a slide list.
 */
package com.ixlato.lib.introduction.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.component.utils.toArrayList
import com.ixlato.lib.introduction.api.IntroSlide
import com.ixlato.lib.introduction.ui.compose.IntroView
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class IntroFragment : DhBaseFragment() {

  companion object {
    private const val EXTRA_INTRO_SLIDES = "extra_intro_slides"

    fun newInstance(introSlides: List<IntroSlide>): IntroFragment =
      IntroFragment()
        .apply {
          arguments = Bundle().apply {
            putParcelableArrayList(
              EXTRA_INTRO_SLIDES,
              introSlides.toArrayList()
            )
          }
        }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = ComposeView(requireContext()).apply {
    setContent {
      CommonMdcTheme {
        IntroView(viewModel)
      }
    }
  }

  override fun onStart() {
    super.onStart()
    // Binding sits in onStart, so it repeats each time the fragment starts again. getIntroSlides
    // follows it each time, with the same cached list.
    bindViewModel(
      alertDelegate = alertDelegate,
      loadingManager = loadingManager,
      scheduler = scheduler,
      rxLifecycleAutoDispose = rxLifecycleAutoDispose,
      viewModel = viewModel,
      onState = {},
      onFlow = { flow -> handleMvvmFlow(baseActionListener, flow) }
    )

    viewModel.getIntroSlides(paramIntroSlides)
  }

  /**
   * If the arguments bundle or its key is missing, this yields an empty list. Because the value is
   * lazy, the arguments are read once per fragment instance.
   */
  private val paramIntroSlides: List<IntroSlide> by lazy(LazyThreadSafetyMode.NONE) {
    val naviArgs =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arguments?.getParcelableArrayList(
          EXTRA_INTRO_SLIDES,
          IntroSlide::class.java
        )
      } else {
        arguments?.getParcelableArrayList(EXTRA_INTRO_SLIDES)
      }
    naviArgs ?: emptyList()
  }

  private val viewModel by viewModel<IntroViewModel>()

  data class Flow(private val introSlides: List<IntroSlide>) : FlowFragment() {
    override fun getFragment(): Fragment = newInstance(introSlides)
  }
}
