/*
 * Shows one library story as HTML in a WebView, reading the story id and optional name from the
 * fragment arguments that newInstance or Flow set. Each onStart starts screen tracking, sets the
 * title, binds the view model so every emitted state reloads the WebView with its formattedHtml,
 * and then requests the story; onStop stops tracking. Link taps in the page reach the view model
 * through the WebView client, together with the story's name and id. The WebView is paused and
 * resumed along with the fragment.
 */
package com.ixlato.lib.library.coffey.ui.story

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.library.R
import com.ixlato.lib.library.coffey.analytics.LibraryViewAnalytic
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.webview.DhWebViewClient
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class LibraryStoryFragment : DhBaseFragment() {

    /**
     * Lazy, so the arguments are read on first use, after newInstance has set them; a missing id
     * throws IllegalArgumentException at that point.
     */
    private val storyId: String by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(
            arguments?.getString(EXTRA_STORY_ID),
            { "Need to pass in the topicId" }
        )
    }

    /**
     * Null when no name was passed; the title then falls back to the subtitle string, and link
     * callbacks send an empty string instead.
     */
    private val storyName: String? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_STORY_NAME)
    }

    private val viewModel by viewModel<LibraryStoryViewModel>()

    private var webView: WebView? = null

    /**
     * Created on first use in onCreateView, which needs an attached context; if the view is
     * recreated, the same client instance is reused.
     */
    private val dhWebViewClient: DhWebViewClient by lazy(LazyThreadSafetyMode.NONE) {
        DhWebViewClient(requireContext(), null, additionalActionOnHandleUrl = { url ->
            viewModel.onUrlClicked(storyName.orEmpty(), storyId, url)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.health_library_coffey_story, container, false)
        // Null when the layout has no view with this id, in which case every later webView call is
        // skipped.
        webView = view.findViewById<WebView?>(R.id.healthLibraryCoffeyStoryWebView)?.apply {
            webViewClient = dhWebViewClient
            settings.apply {
                javaScriptEnabled = true
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                loadWithOverviewMode = true
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Forwarding the lifecycle lets the WebView pause and resume its page work together with
        // the fragment.
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        DhTrackerSingleton.startTrackingScreen(
            this.requireActivity(),
            LibraryViewAnalytic.ContentViewed
        )
        baseActionListener?.setTitle(
            storyName ?: getString(R.string.health_library_coffey_subtitle)
        )
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = { state ->
                webView?.loadDataWithBaseURL(
                    "",
                    state.formattedHtml,
                    "text/html",
                    "utf-8", null
                )
            },
            onFlow = { event ->
                handleMvvmFlow(baseActionListener, event)
            }
        )
        // Runs on every onStart, so the story is requested again each time the fragment returns to
        // the foreground.
        viewModel.getStory(storyId)
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }

    /**
     * Navigation target that builds this fragment through newInstance, passing the same id and
     * name.
     */
    internal data class Flow(
        private val storyId: String,
        private val storyName: String?
    ) : FlowFragment() {

        override fun getFragment(): Fragment {
            return newInstance(storyId, storyName)
        }
    }

    companion object {
        private const val EXTRA_STORY_ID = "extra_story_id"
        private const val EXTRA_STORY_NAME = "extra_story_name"

        fun newInstance(storyId: String, storyName: String?) = LibraryStoryFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_STORY_ID, storyId)
                putString(EXTRA_STORY_NAME, storyName)
            }
        }
    }
}
