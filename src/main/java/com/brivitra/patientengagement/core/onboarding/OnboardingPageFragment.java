/*
 * Builds one onboarding page in code as a vertical column: an image, a title, a description, an
 * optional back button and a confirm button, each filled from a getter that subclasses can
 * override. The page's UserContext and its two flags travel in the arguments made by
 * createArguments. onCreate reads them back before onCreateView builds the buttons from them. Taps
 * go to a listener looked up at tap time; when none is found the tap does nothing.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * One page of an onboarding flow: an image, a title, a description, a back button (when the page
 * can go back) and a confirm button that goes to the next page or, on the last page, ends the
 * flow as completed. Subclasses give the texts and the image.
 */
public class OnboardingPageFragment extends Fragment {

    /**
     * Shared by createArguments and onCreate; both sides must use the same key for a flag or
     * context to survive.
     */
    private static final String KEY_USER_CONTEXT = "Onboarding_PatientContext";
    private static final String KEY_CAN_GO_BACK = "Onboarding_CanGoBack";
    private static final String KEY_IS_LAST = "Onboarding_IsLast";

    protected UserContext pageContext;
    protected boolean canGoBack;
    protected boolean isLastPage;
    /**
     * Second choice in getPageListener, used only when no page listener is set.
     */
    @Nullable
    private OnboardingView onboardingView;
    @Nullable
    private IOnboardingPageFragmentListener pageListener;
    /**
     * The buttons built here never consult this listener; it is kept for subclasses.
     */
    @Nullable
    protected IOnboardingPageFragmentListener hostListener;

    public void setOnboardingView(@Nullable OnboardingView onboardingView) {
        this.onboardingView = onboardingView;
    }

    /**
     * What the page's buttons report to; without one they drive the host's view.
     */
    public void setPageListener(@Nullable IOnboardingPageFragmentListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setHostListener(@Nullable IOnboardingPageFragmentListener hostListener) {
        this.hostListener = hostListener;
    }

    /**
     * The context may be null, and onCreate then leaves pageContext null. The bundle has to be set
     * as the fragment's arguments for onCreate to read it.
     */
    @NonNull
    public static Bundle createArguments(@Nullable UserContext userContext, boolean canGoBack, boolean isLast) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_USER_CONTEXT, userContext);
        bundle.putBoolean(KEY_CAN_GO_BACK, canGoBack);
        bundle.putBoolean(KEY_IS_LAST, isLast);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults hold: no context, no back button, and the page is not the
        // last, so confirm calls next.
        if (getArguments() != null) {
            pageContext = getArguments().getParcelable(KEY_USER_CONTEXT);
            canGoBack = getArguments().getBoolean(KEY_CAN_GO_BACK);
            isLastPage = getArguments().getBoolean(KEY_IS_LAST);
        }
    }

    @Nullable
    protected String getTitleText() {
        return null;
    }

    @Nullable
    protected String getDescriptionText() {
        return null;
    }

    @Nullable
    protected String getConfirmButtonText() {
        return getString(R.string.wp_generic_ok);
    }

    @Nullable
    protected Drawable getImageDrawable() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels: at density 2.0 this is 32 px, and at 2.625 it is 42 px.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(requireContext());
        image.setImageDrawable(getImageDrawable());
        layout.addView(image);

        TextView title = new TextView(requireContext());
        title.setText(getTitleText());
        title.setGravity(Gravity.CENTER);
        // 22 is taken as scaled pixels, the unit TextView uses when none is given.
        title.setTextSize(22);
        layout.addView(title);

        TextView description = new TextView(requireContext());
        description.setText(getDescriptionText());
        description.setGravity(Gravity.CENTER);
        layout.addView(description);

        // Tapping back calls goBack; on OnboardingView that steps back a page, or closes the flow
        // unfinished on the first page.
        if (canGoBack) {
            Button back = new Button(requireContext());
            back.setText(android.R.string.cancel);
            back.setOnClickListener(v -> {
                IOnboardingPageFragmentListener listener = getPageListener();
                if (listener != null) {
                    listener.goBack();
                }
            });
            layout.addView(back);
        }

        Button confirm = new Button(requireContext());
        confirm.setText(getConfirmButtonText());
        confirm.setOnClickListener(v -> {
            // Resolved per tap rather than when the view is built, so a listener or view set later
            // still takes effect.
            IOnboardingPageFragmentListener listener = getPageListener();
            if (listener == null) {
                return;
            }
            if (isLastPage) {
                listener.finish(true);
            } else {
                listener.next();
            }
        });
        layout.addView(confirm);
        return layout;
    }

    /**
     * Order: the explicit page listener, then the view given by setOnboardingView, then the view
     * of a parent OnboardingHostFragment. Returns null when nothing is set and the parent is not
     * such a host.
     */
    @Nullable
    private IOnboardingPageFragmentListener getPageListener() {
        if (pageListener != null) {
            return pageListener;
        }
        if (onboardingView != null) {
            return onboardingView;
        }
        Fragment parent = getParentFragment();
        return parent instanceof OnboardingHostFragment ? ((OnboardingHostFragment) parent).getOnboardingView() : null;
    }
}
