/*
 * Shows the detail of one message. It reads MessageDetailParams from the fragment arguments,
 * starts screen analytics, binds MessageDetailViewModel and asks it for the message in onStart.
 * Each State it gets back is drawn into three text views and a WebView. The WebView uses a
 * DhWebViewClient whose callbacks send load errors and clicked URLs back to the view model. Views
 * are bound in onCreateView, so onStart and updateState depend on it having run, and the WebView's
 * pause and resume follow the fragment's.
 */
package com.ixlato.lib.message.ui.detail

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.message.R
import com.ixlato.lib.message.analytics.MessageAnalyticScreens
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.setCommonText
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.webview.DhWebViewClient
import com.ixlato.lib.webview.DhWebViewSingleton
import org.koin.androidx.viewmodel.ext.android.viewModel

class MessageDetailFragment : DhBaseFragment() {

    companion object {
        private const val EXTRA_PARAMS = "extra_params"

        /**
         * Stores params as a Parcelable under EXTRA_PARAMS. The params property reads it back from
         * there, so a fragment built without this factory throws on its first access to params.
         */
        fun newInstance(params: MessageDetailParams) = MessageDetailFragment().apply {
            this.arguments = Bundle().apply {
                putParcelable(EXTRA_PARAMS, params)
            }
        }
    }

    // region Page flow
    data class Flow(
        private val params: MessageDetailParams
    ) : FlowFragment() {
        /**
         * Builds the fragment through newInstance, so a navigated-to instance always carries its
         * params in arguments.
         */
        override fun getFragment() = newInstance(params)
    }
    // endregion

    private val params: MessageDetailParams by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.run {
            // API 33 and later use the typed getParcelable. Older versions use the untyped call
            // with a safe cast, so a value of another type becomes null and ends in the
            // IllegalStateException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelable(EXTRA_PARAMS, MessageDetailParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                getParcelable(EXTRA_PARAMS) as? MessageDetailParams
            }
        } ?: throw IllegalStateException("No params passed in")
    }

    private val viewModel by viewModel<MessageDetailViewModel>()

    // region UI views
    private lateinit var webView: WebView
    private lateinit var messageSenderTv: TextView
    private lateinit var messageSubjectTv: TextView
    private lateinit var messageSentDateTv: TextView
    // endregion

    private val dhWebViewClient by lazy(LazyThreadSafetyMode.NONE) {
        // Built lazily because requireContext needs an attached fragment; its first access is in
        // onCreateView. The provider treats no URL as whitelisted and adds no headers.
        DhWebViewClient(
            context = requireContext(),
            progress = null,
            provider = object : DhWebViewSingleton.Provider {
                override fun isWhiteListedUrl(url: String?) = false
                override fun onWebViewError(url: String?, errorCode: Int) {
                    viewModel.onWebViewError(url.orEmpty(), errorCode)
                }

                override fun getWebViewHeaders(url: String?) = mutableMapOf<String, String>()
            },
            additionalActionOnHandleUrl = {
                viewModel.onUrlClick(it)
            }

        )
    }

    // region Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.message_fragment_detail, container, false)
        webView = rootView.findViewById<WebView>(R.id.messageFragmentDetailWebView)!!
        // Stays hidden until updateState receives non-empty HTML.
        webView.visibility = View.GONE
        webView.webViewClient = dhWebViewClient
        webView.settings.apply {
            // Message HTML renders with JavaScript off and mixed content blocked. Overview mode
            // zooms out to fit the content width.
            javaScriptEnabled = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            loadWithOverviewMode = true
        }

        messageSenderTv = rootView.findViewById<TextView>(R.id.messageFragmentDetailTvSender)!!
        messageSubjectTv = rootView.findViewById<TextView>(R.id.messageFragmentDetailTvSubject)!!
        messageSentDateTv = rootView.findViewById<TextView>(R.id.messageFragmentDetailTvSentDate)!!

        return rootView
    }

    override fun onStart() {
        super.onStart()
        MessageAnalyticScreens.DetailView(
            id = params.messageId,
            subject = params.messageSubject
        ).run {
            DhTrackerSingleton.startTrackingScreen(
                requireActivity(),
                object : DhTracker.Screen<MessageDetailFragment>(MessageDetailFragment::class.java) {
                    // The bundle is built once per screen object. Duet gets its stringified map
                    // and Firebase gets the bundle itself.
                    private val dataMap = analyticDataAsMap.toBundle()
                    override val duetName get() = analyticName
                    override val duetData get() = dataMap.getStringifiedMap()
                    override val firebaseData get() = dataMap
                }
            )
        }

        // The subject from params gives an early title. updateState later replaces it with
        // state.title, or with the default name string when that is null.
        params.messageSubject?.let {
            baseActionListener?.setTitle(it)
        }

        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = ::updateState,
            onFlow = {
                this@MessageDetailFragment.handleMvvmFlow(baseActionListener, it)
            }
        )
        // Requested after bindViewModel, which runs on every onStart, so a stop and restart loads
        // the message again.
        viewModel.getMessageDetail(params)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with startTrackingScreen in onStart.
        DhTrackerSingleton.stopTrackingScreen()
    }
    // endregion

    private fun updateState(state: MessageDetailViewModel.State) {
        baseActionListener?.apply {
            val titleString = state.title ?: getString(R.string.message_default_name)
            this.setTitle(titleString)
        }

        applyTextAndSetVisibility(messageSenderTv, state.sender)
        applyTextAndSetVisibility(messageSentDateTv, state.sentDate)
        applyTextAndSetVisibility(messageSubjectTv, state.subject)

        val messageHtml = state.messageHtml
        // An empty string hides the WebView but is still loaded, while null hides it and skips
        // loading.
        webView.visibility = if (messageHtml?.isNotEmpty() == true) View.VISIBLE else View.GONE
        if (messageHtml != null) {
            // Loaded with an empty base URL and no history URL.
            webView.loadDataWithBaseURL("", messageHtml, "text/html", "utf-8", null)
        }
    }

    // region Helpers
    private fun applyTextAndSetVisibility(textView: TextView, commonText: CommonText?) {
        // Shown only when the value has a non-blank character. For example, " " hides the view but
        // setCommonText still applies it. A null CommonText hides the view and leaves the old text
        // in place.
        textView.visibility =
            if (!commonText?.value.isNullOrBlank()) View.VISIBLE else View.GONE
        commonText?.let { textView.setCommonText(it) }
    }
    // endregion
}
