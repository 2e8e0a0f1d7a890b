package epic.mychart.android.library.location.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * Base class for the other fragments that display information on the location capabilities of MyChart
 */
public abstract class ArrivalInfoFragment extends Fragment {

    private View imageContainerView;
    private View circleView;
    private View contentContainerView;
    private MyChartTextView titleTextView;
    private MyChartTextView descriptionTextView;
    private CoreButton positiveButton;
    private CoreButton negativeButton;
    private CoreButton neutralButton;
    private ImageView imageView;
    private ImageView overlayImageView;
    IComponentHost componentHost;

    /**
     * Sets up the action bar to show the organization's brand logo
     */
    private void setupActionBar() {
        // Only an AppCompatActivity exposes a support action bar; other hosts keep their own bar
        // untouched.
        if (!(getActivity() instanceof AppCompatActivity)) {
            return;
        }

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The logo loads asynchronously, so the callback may run after the fragment has
            // detached.
            getUserContext().getOrganization().getBrandLogo(getContext(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable bitmap, IImageDataSource imageDataSource) {
                    // A detached fragment has no context to build a view from; the logo is dropped
                    // in that case.
                    if (getContext() == null) {
                        return;
                    }

                    final ImageView imageView = new ImageView(getContext());
                    imageView.setImageDrawable(bitmap);
                    actionBar.setCustomView(imageView);

                    // -1 means the subclass has no announcement; any other value is treated as a
                    // string resource ID.
                    if (getAnnouncementResId() != -1) {
                        // Posting defers the focus and announcement until the new custom view is
                        // laid out in the action bar.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                imageView.announceForAccessibility(imageView.getResources().getString(getAnnouncementResId()));
                            }
                        });
                    }
                }

                @Override
                public void onImageLoadFailed(IImageDataSource imageDataSource) {
                }
            }, false);
        }
    }

    /**
     * Creates the parameters neded for this fragment
     *
     * @param userContext The USer context
     * @return The bundle that contains the params
     */
    static Bundle createArguments(UserContext userContext) {
        // The key "userContext" must match the one read back in getUserContext.
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        return args;
    }

    /**
     * Applies the organization's theme (branding) to the page.
     *
     * @param rootView The root view used for the fragment.
     */
    private void applyTheme(View rootView) {
        // Without an organization or theme the layout keeps its default colors.
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();

            if (theme == null) {
                return;
            }

            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            imageContainerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
            contentContainerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Binds the text to be shown on the fragment
     */
    abstract void bindContent();

    /**
     * Binds the resource ID for the string to be announced, if there is one
     *
     * @return The announcement resource ID, or -1 if there is none
     */
    public int getAnnouncementResId() {
        // Subclasses override this to have the page announced once the brand logo is shown.
        return -1;
    }

    /**
     * Binds the primary image in the top of the container
     * @param resId The image resource ID
     */
    void setPrimaryImage(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Sets the resource ID of the overlay image
     * @param resId The image resource ID
     */
    void setOverlayImage(int resId) {
        overlayImageView.setImageResource(resId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that are not an IComponentHost leave componentHost null, so navigation through it
        // is skipped.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
            componentHost.setToolbarVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_apt_arrival_info_fragment, container, false);
        imageContainerView = rootView.findViewById(R.id.wp_image_container_view);
        circleView = rootView.findViewById(R.id.wp_circle_view);
        contentContainerView = rootView.findViewById(R.id.wp_content_container_view);
        titleTextView = (MyChartTextView) rootView.findViewById(R.id.wp_title_text_view);
        descriptionTextView = (MyChartTextView) rootView.findViewById(R.id.wp_description_text_view);
        positiveButton = (CoreButton) rootView.findViewById(R.id.wp_positive_button);
        negativeButton = (CoreButton) rootView.findViewById(R.id.wp_negative_button);
        neutralButton = (CoreButton) rootView.findViewById(R.id.wp_neutral_button);
        imageView = (ImageView) rootView.findViewById(R.id.wp_image_view);
        overlayImageView = (ImageView) rootView.findViewById(R.id.wp_overlay_image);
        // The view fields must be assigned before this point, since bindContent and applyTheme
        // write into them.
        setupActionBar();
        // Subclass content is bound here, so setContent and the image setters are only valid from
        // onCreateView onward.
        bindContent();
        applyTheme(rootView);
        // The circle is kept faint at 10% opacity behind the images.
        circleView.setAlpha(.1f);
        return rootView;
    }

    /**
     * Sets up and animation to animate the overlay with the first image shrinking down to the center, then the second image
     * bouncing out from the center
     * @param overlayImage resource for the first overlay image
     * @param overlayImageTwo resource for the second overlay image
     */
    void animateOverlayImage(final int overlayImage, final int overlayImageTwo) {
        overlayImageView.setImageResource(overlayImage);
        // Scales from full size to zero around a pivot at 70% of the width and height, so the
        // image shrinks toward its lower right rather than its exact center.
        Animation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second image is swapped in only after the first has fully shrunk, then grows
                // back from the same pivot over another 500 ms.
                overlayImageView.setImageResource(overlayImageTwo);
                Animation secondAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f);
                secondAnimation.setDuration(500);
                secondAnimation.setInterpolator(new BounceInterpolator());
                overlayImageView.setAnimation(secondAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        overlayImageView.setAnimation(animation);
    }

    /**
     * Sets up the button click listeners
     * @param positiveListener The positive button
     * @param negativeListener The negative button
     * @param neutralListener the neutral button
     */
    void setButtonListeners(View.OnClickListener positiveListener, View.OnClickListener negativeListener, View.OnClickListener neutralListener) {
        positiveButton.setOnClickListener(positiveListener);
        negativeButton.setOnClickListener(negativeListener);
        neutralButton.setOnClickListener(neutralListener);
    }

    /**
     * Sets the text content of the fragment
     * @param title The title
     * @param description The long description text
     * @param positiveText The positive button text
     * @param negativeText the negative button text
     * @param neutralText The neutral button text
     */
    void setContent(String title, String description, String positiveText, String negativeText, String neutralText) {
        titleTextView.setText(title);
        descriptionTextView.setText(description);
        // A null or empty label hides that button entirely instead of showing it blank.
        if (StringUtils.isNullOrEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
        }
        if (StringUtils.isNullOrEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
        }
        if (StringUtils.isNullOrEmpty(neutralText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(neutralText);
        }
        // Focus goes to the title so the new page is read from its top.
        titleTextView.requestFocus();
    }

    /**
     * Gets the user context fro the bundle
     * @return The user context
     */
    UserContext getUserContext() {
        // Returns null when no arguments were set, so callers that chain getOrganization() need
        // arguments from createArguments.
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }
}
