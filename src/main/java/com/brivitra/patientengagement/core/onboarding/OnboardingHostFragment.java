package com.brivitra.patientengagement.core.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Hosts an onboarding flow: builds its {@link OnboardingView}, lets the subclass put the pages in
 * it, goes back a page on back, and when the flow ends tells the fragment that opened it (its
 * target), else the parent fragment or activity (when it is an {@link IOnboardingListener}), and
 * removes itself.
 */
public class OnboardingHostFragment extends Fragment implements IOnboardingListener {

    public static final String KEY_USER_CONTEXT = "ONBOARDING.KEY_USER_CONTEXT";

    protected UserContext userContext;

    /**
     * The listener the flow reports its end to: this host.
     */
    protected IOnboardingListener onboardingListener = this;

    protected OnboardingView onboardingView;

    /**
     * What the pages report to (next, back, finish): the flow's view.
     */
    protected IOnboardingPageFragmentListener pageListener;
    protected IOnboardingPageFragmentListener hostListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userContext = getArguments().getParcelable(KEY_USER_CONTEXT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onboardingView = new OnboardingView(requireContext(), this);
        pageListener = onboardingView;
        hostListener = onboardingView;
        return onboardingView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            setUpOnboardingView(onboardingView);
        }
    }

    /**
     * Puts the flow's pages in the view.
     */
    protected void setUpOnboardingView(@NonNull OnboardingView onboardingView) {
    }

    @Nullable
    public IOnboardingPageFragmentListener getPageListener() {
        return pageListener;
    }

    @Nullable
    public OnboardingView getOnboardingView() {
        return onboardingView;
    }

    /**
     * Goes back a page; false when on the first page.
     */
    public boolean handleBackPressed() {
        return onboardingView != null && onboardingView.goToPreviousPage();
    }

    @Override
    public void onOnboardingComplete(boolean onboardingActionCompleted) {
        IOnboardingListener outerListener = null;
        if (getTargetFragment() instanceof IOnboardingListener) {
            outerListener = (IOnboardingListener) getTargetFragment();
        } else if (getParentFragment() instanceof IOnboardingListener) {
            outerListener = (IOnboardingListener) getParentFragment();
        } else if (getActivity() instanceof IOnboardingListener) {
            outerListener = (IOnboardingListener) getActivity();
        }
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            // The flow was opened as a drill-down: going back shows the screen it was opened from.
            if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                getParentFragmentManager().popBackStack();
            } else {
                getParentFragmentManager().beginTransaction().remove(this).commit();
            }
        }
        if (outerListener != null) {
            outerListener.onOnboardingComplete(onboardingActionCompleted);
        }
    }
}
