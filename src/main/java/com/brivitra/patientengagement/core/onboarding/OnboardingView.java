package com.brivitra.patientengagement.core.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of an onboarding flow one at a time, in the hosting fragment's child fragment
 * manager, and tells the host's listener when the flow is finished.
 */
@SuppressLint("ViewConstructor")
public class OnboardingView extends FrameLayout implements IOnboardingPageFragmentListener {

    private final OnboardingHostFragment host;
    private final List<Fragment> pages = new ArrayList<>();
    private int currentPage = -1;

    public OnboardingView(@NonNull Context context, @NonNull OnboardingHostFragment host) {
        super(context);
        this.host = host;
        setId(View.generateViewId());
    }

    /**
     * Sets the pages in their order and shows the first.
     */
    public void setAdapterFragmentList(@NonNull List<? extends Fragment> fragments) {
        pages.clear();
        pages.addAll(fragments);
        currentPage = -1;
        if (!pages.isEmpty()) {
            showPage(0);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isLastPage() {
        return currentPage == pages.size() - 1;
    }

    /**
     * Shows the next page, or finishes the flow as completed after the last one.
     */
    public void goToNextPage() {
        if (currentPage + 1 < pages.size()) {
            showPage(currentPage + 1);
        } else {
            finish(true);
        }
    }

    /**
     * Shows the page before; false when on the first page.
     */
    public boolean goToPreviousPage() {
        if (currentPage <= 0) {
            return false;
        }
        showPage(currentPage - 1);
        return true;
    }

    @Override
    public void finish(boolean onboardingActionCompleted) {
        host.onboardingListener.onOnboardingFinished(onboardingActionCompleted);
    }

    @Override
    public void next() {
        goToNextPage();
    }

    @Override
    public void previous() {
        goToPreviousPage();
    }

    /**
     * Goes back a page, or closes the flow unfinished on the first page.
     */
    @Override
    public void goBack() {
        if (!goToPreviousPage()) {
            finish(false);
        }
    }

    @Override
    public void closeOnboarding(boolean onboardingActionCompleted) {
        finish(onboardingActionCompleted);
    }

    private void showPage(int index) {
        FragmentManager fragmentManager = host.getChildFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }
        currentPage = index;
        fragmentManager.beginTransaction()
                .replace(getId(), pages.get(index))
                .commitNow();
    }
}
