/*
 * Shows the home page welcome onboarding as a Compose pager inside a fragment, then reports
 * completion to a listener. initialize must run before the fragment's view is created, because
 * onCreateView reads the stored user context to decide which steps remain and to start watching
 * the welcome video response. When no step remains the fragment finishes at once; otherwise each
 * page's buttons move the pager or finish it. Finishing resets the status bar colour that
 * onCreateView turned gray and calls the listener with true.
 */
package com.brivitra.patientengagement.homepage.onboarding

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.model.VideoResponse
import com.brivitra.patientengagement.core.model.VideoResponseViewModel
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.QuickLinkLayout
import com.brivitra.patientengagement.homepage.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The fragment observes the video response itself, so it can pass this to the LiveData observe
 * call.
 */
internal class HomePageOnboardingView : Fragment(), Observer<VideoResponse?> {
    /**
     * The same key is used to request the video, mark it watched and clear its cached response.
     */
    private val videoKey = "OnboardingVideoWelcomeMobile"

    /**
     * Both are assigned in renderPager during composition, so the page navigation methods only
     * work after the pager has been composed.
     */
    private lateinit var pagerState: PagerState
    private lateinit var navigatorCoroutineScope: CoroutineScope

    /**
     * Fetched when the fragment is constructed; when it is null, loadSteps adds nothing and no
     * page content is drawn.
     */
    private val onboardingApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
    private var userContext: UserContext? = null
    private var componentHost: IComponentHost? = null
    private var videoUrl: String? = null
    /**
     * Used as both the shared preferences file name and the key read inside that file.
     */
    private val onboardingCompleteKey = "isOnboardingComplete"

    // Listener for notifying the parent that onboarding is complete.
    private var onboardingListener: IOnboardingListener? = null

    /**
     * The collection of pages that were deemed to be unfinished during loadSteps.
     */
    private var steps = ArrayList<IOnboardingComponentAPI.MidLoginOnboardingStep>()

    override fun onChanged(value: VideoResponse?) {
        updateVideoUrl(value)
    }

    /**
     * The order matters: the status bar turns gray before loadSteps, so a finishOnboarding
     * triggered by an empty step list sets it back to transparent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStatusBarGray()
        observeVideoUrl()
        loadSteps()

        return ComposeView(requireContext()).apply {
            setContent {
                renderPager()
            }
        }
    }

    /**
     * Continue onboarding to the next page or finish onboarding if there are no more pages.
     */
    private fun goToNextPage() {
        // With one step on page 0, 0 + 1 >= 1 holds, so the positive button finishes onboarding
        // instead of scrolling.
        if(pagerState.currentPage +1 >= steps.size) {
            finishOnboarding()
        } else {
            navigatorCoroutineScope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
        }
    }

    /**
     * Finish onboarding and notify the parent that onboarding has been completed.
     */
    private fun finishOnboarding() {
        restoreStatusBarColor()
        onboardingListener?.onOnboardingComplete(true)
    }

    /**
     * Set the status bar to the gray color.
     */
    private fun setStatusBarGray() {
        requireActivity().window.statusBarColor = Color.GRAY
    }

    /**
     * Set the status bar color back to transparent.
     */
    private fun restoreStatusBarColor() {
        requireActivity().window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Go back to the previous page.
     */
    private fun goToPreviousPage() {
        navigatorCoroutineScope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) }
    }

    /**
     * Handle updating the video.
     */
    fun updateVideoUrl(value: VideoResponse?) {
        // A null response or a null URL keeps the previously stored URL.
        value?.videoUrl?.let { videoUrl = it }
    }

    /**
     * Show the video from core utilities.
     */
    private fun showWelcomeVideo() {
        // The video is shown only when a URL has arrived and a host was given; only then is it
        // marked watched and its cached response cleared.
        if (!StringUtils.isNullOrWhiteSpace(videoUrl) && componentHost != null) {
            val videoFragment = EmbeddedVideoFragment.newInstance(videoUrl)
            videoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)

            componentHost!!.navigateTo(videoFragment, NavigationType.ALERT)

            VideoResponseViewModel.markVideoWatched(videoKey)
            VideoResponseViewModel.clearVideoResponse(videoKey)
        }
    }

    /**
     * Load the steps according to what was completed in the past.
     */
    private fun loadSteps() {
        // Returning here leaves steps as it was and does not call finishOnboarding.
        if(onboardingApi == null || userContext == null) {
            return
        }

        steps.clear()
        // With no activity, the safe calls yield null, the equals check is false and no step is
        // added.
        val sharedPreferences = activity?.applicationContext?.getSharedPreferences(onboardingCompleteKey, Context.MODE_PRIVATE)
        // getString returns the default of "" when the key is absent, so the welcome step is added
        // when nothing is stored, and only for a user with a patient.
        if(sharedPreferences?.getString(onboardingCompleteKey, "").equals("")) {
            userContext?.user?.patient?.let {
                steps.add(IOnboardingComponentAPI.MidLoginOnboardingStep.HOME_PAGE_WELCOME)
            }
        }

        // it's already been completed, so just finish
        if(steps.isEmpty()) {
            finishOnboarding()
        }
    }

    private fun observeVideoUrl() {
        // Observing with viewLifecycleOwner stops updates when the view is destroyed; each value
        // reaches updateVideoUrl through onChanged.
        if(!StringUtils.isNullOrWhiteSpace(videoKey) && userContext != null) {
            val videoLinkResponseViewModel: VideoResponseViewModel = ViewModelProvider(this).get(VideoResponseViewModel::class.java)
            videoLinkResponseViewModel.getVideoResponse(userContext!!, videoKey).observe(viewLifecycleOwner, this)
        }
    }

    /**
     * Initialize the fragment and store the provided data.
     */
    fun initialize(userContext: UserContext?, listener: IOnboardingListener?, componentHost: IComponentHost?) {
        this.userContext = userContext
        this.onboardingListener = listener
        this.componentHost = componentHost
    }

    @Composable
    fun renderPager() {
        // The page count is read through a lambda, so the pager sees the current size of steps
        // rather than a fixed number.
        val pageCount: () -> Int = {
            steps.size
        }

        // Reassigned on each recomposition; rememberPagerState keeps returning the same state
        // object.
        pagerState = rememberPagerState(pageCount = pageCount)
        navigatorCoroutineScope = rememberCoroutineScope()

        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center
        ) {
            // User swiping is disabled, so pages change only through the step buttons.
            HorizontalPager(
                state = pagerState,
                userScrollEnabled = false,
            ) {
                // Every page renders the same welcome content, whatever its index.
                renderPageForStep()
            }
        }
    }

    @Composable
    fun renderPageForStep() {
        val context = LocalContext.current
        val name = userContext?.user?.nickname // the welcome page
        val orgName = userContext?.organization?.organizationName // the welcome page
        // The enum ordinal serves as the step ID passed to the shared onboarding view.
        val page = IOnboardingComponentAPI.MidLoginOnboardingStep.HOME_PAGE_WELCOME.ordinal

        val details = IOnboardingComponentAPI.OnboardingDetails(
            onboardingStepID = page,
            headerTitle = context.getString(R.string.wp_home_onboarding_welcome_header, orgName),
            headerImage = R.drawable.onboarding_welcome,
            bodyCaption = context.getString(R.string.wp_home_onboarding_welcome_title, name),
            bodyContent = context.getString(R.string.wp_home_onboarding_welcome_description),
            bodyLinkAction = { showWelcomeVideo() },
            positiveButtonText = context.getString(R.string.wp_core_onboarding_complete),
            positiveButtonAction = { goToNextPage() },
            backButtonAction = { goToPreviousPage() },
            showBackButton = true,
            showProgressIndicator = false,
            onboardingType = IOnboardingComponentAPI.OnboardingType.HOMEPAGE_ONBOARDING
        )
        // The window insets come from QuickLinkLayout, so the step view is laid out against the
        // same insets as the home page links.
        onboardingApi?.OnboardingStepView(details, QuickLinkLayout.getWindowInsets())
    }
}
