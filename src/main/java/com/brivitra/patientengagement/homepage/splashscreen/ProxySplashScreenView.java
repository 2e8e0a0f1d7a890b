/*
 * Hosts the proxy splash screen, with a header, the person-selection grid and a
 * remember-this-choice switch row. setUp stores a user context and callback and calls updateUi,
 * which binds the child views on first use, themes the background, header and switch, and hands
 * the context to the selection view with this view as its listener. When a person is chosen, this
 * view optionally remembers them, overlays a copy of the tapped item and moves it into the
 * header's patient image while the remember row fades out and the header expands. When the
 * movement ends, the callback gets onPersonAnimationEnd and then onSelectionMarginChanged.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.QuickLinkLayout;
import com.brivitra.patientengagement.homepage.HomePageButtons;
import com.brivitra.patientengagement.homepage.header.HeaderView;

public class ProxySplashScreenView extends FrameLayout implements ProxySplashScreenSelectionView.PersonSelectionListener {

    private HeaderView headerView;
    private ProxySplashScreenSelectionView selectionView;
    private View rememberContainer;
    private Switch rememberSwitch;
    private MyChartTextView rememberDescription;
    private UserContext userContext;
    private SplashScreenCallback callback;

    /**
     * Neither constructor inflates anything; the children come from the XML layout and are looked
     * up the first time updateUi runs.
     */
    public ProxySplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProxySplashScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void bindViews() {
        headerView = (HeaderView) findViewById(R.id.wp_plain_header);
        selectionView = (ProxySplashScreenSelectionView) findViewById(R.id.wp_splash_screen_selection);
        rememberContainer = findViewById(R.id.wp_remember_container);
        rememberSwitch = (Switch) findViewById(R.id.wp_remember_switch);
        rememberDescription = (MyChartTextView) findViewById(R.id.wp_remember_description);
        // Consuming every touch on this root stops taps from reaching whatever lies beneath the
        // splash screen.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The title's top margin, which places it one general margin below the header's top bar.
     */
    private int computeTopOffset() {
        int headerHeight = headerView.getTopBarHeight();
        return headerHeight + QuickLinkLayout.getGeneralMargin(getContext());
    }

    /**
     * Returns early without a user context; otherwise binds views if needed and rebuilds the
     * themed state. The header starts fully collapsed with its content hidden, ready for the
     * expand animation in onPersonSelected.
     */
    private void updateUi() {
        if (userContext == null) {
            return;
        }
        if (headerView == null) {
            bindViews();
        }
        IPETheme theme = userContext.getOrganization().getTheme();
        setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        headerView.bindUserContext(userContext, null);
        headerView.setBackgroundCollapseHeightOverride(0);
        headerView.setHeaderContentHidden(true, false);
        headerView.setCollapseFraction(1f);
        // The selection view lays out persons as soon as it has a width, and it calls back into
        // onPersonSelected below.
        selectionView.setUserContext(userContext, this);
        updateSelectionMargin();

        //Set up the switch color
        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        // Alpha 37 out of 255 gives a faint wash of the tint colour behind the remember row.
        rememberContainer.setBackgroundColor(Color.argb(37, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)));
        rememberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the row flips the switch.
                rememberSwitch.setChecked(!rememberSwitch.isChecked());
            }
        });

        Drawable thumbDrawable = rememberSwitch.getThumbDrawable();
        // A ColorStateList uses the first state set that matches: checked gives the tint colour,
        // and the empty set matches everything else, which gives grey.
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}}, new int[]{tintColor, getContext().getResources().getColor(R.color.wp_Grey)}));
        Drawable trackDrawable = rememberSwitch.getTrackDrawable();
        // The checked track uses the tint at alpha 0.8 * 255 = 204, so it is a little lighter than
        // the thumb.
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}}, new int[]{Color.argb((int) (0.8f * 255), Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)), getContext().getResources().getColor(R.color.wp_Grey)}));

        ViewCompat.setAccessibilityDelegate(rememberSwitch, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Screen readers reach the switch after the selection view's subtitle rather than
                // in plain view order.
                info.setTraversalAfter(selectionView.getLastTitleLabel());
            }
        });

        // Spoken as the switch's own description, then a comma, then the visible explanation text.
        String finalDescription = rememberSwitch.getContentDescription().toString() +
                "," + rememberDescription.getText().toString();
        rememberSwitch.setContentDescription(finalDescription);
    }

    /**
     * Runs when the selection view accepts a tap. It saves the person if the switch is on, then
     * animates a copy of the tapped item into the header while the remember row fades and the
     * header expands.
     */
    @Override
    public void onPersonSelected(final IPEPerson person, final View view) {
        //Dummy up a view that we can animate
        if (rememberSwitch.isChecked()) {
            HomePageButtons.rememberPerson(userContext, person);
        }
        // The tapped item stays in the grid and fades there, so a fresh item bound to the same
        // person, without its label, is the one that travels.
        View duplicate = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
        ProxySplashScreenSelectionView.PersonViewHolder holder = new ProxySplashScreenSelectionView.PersonViewHolder(duplicate);
        holder.bind(person);
        holder.hideLabel();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The copy is placed over the tapped item through start and top margins in this
        // FrameLayout.
        int[] offset = computeRelativeOffset(ProxySplashScreenView.this, view);
        lp.setMarginStart(offset[0]);
        lp.topMargin = offset[1];
        addView(duplicate, lp);

        animatePersonToHeader(person, view, duplicate, holder.getImageView());

        // Disabled before the fade so the remember choice cannot change after it has been applied
        // above.
        rememberSwitch.setEnabled(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(rememberContainer, "alpha", 1f, 0f);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rememberContainer.setVisibility(View.INVISIBLE);
            }
        });

        // ObjectAnimator drives the property named collapse through a matching setter on
        // HeaderView, running from 1 to 0 over 300 ms together with the 250 ms fade.
        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(headerView, "collapse", 1f, 0f);
        headerAnimator.setInterpolator(new DecelerateInterpolator());
        headerAnimator.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, headerAnimator);
        animatorSet.start();
    }

    /**
     * Linear blend truncated to int; interpolate(0.5f, 100, 300) gives 200.
     */
    protected static int interpolate(float interpolate, int value1, int value2) {
        return (int) (value1 + interpolate * (value2 - value1));
    }

    /**
     * Start and end positions and sizes are captured once, before the animation runs. The path is
     * piecewise in interpolated time: over the first 0.3 the copy slides fully across while
     * dropping a quarter of the way down; from 0.3 to 1 it finishes the vertical move and scales
     * from the item's width to the header image's width.
     */
    private void animatePersonToHeader(final IPEPerson person, final View view, final View animatedView, final View imageView) {
        final int[] startPos = computeRelativeOffset(ProxySplashScreenView.this, view);
        final int[] endPos = computeRelativeOffset(ProxySplashScreenView.this, headerView.getPatientImage());
        final int startSize = view.getWidth();
        final int endSize = headerView.getPatientImage().getMeasuredWidth();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) animatedView.getLayoutParams();
                // In each 0.1 slice the horizontal fraction moves up by a third. At
                // interpolatedTime 0.15, for example, it is 0.5/3 + 1/3 = 0.5 of the way, and the
                // vertical fraction is 0.5/8 = 0.0625.
                if (interpolatedTime < 0.1f) {
                    float subAnimation = interpolatedTime / 0.1f * 1.0f;
                    float sysInterp = (subAnimation);
                    lp.setMarginStart(interpolate(sysInterp / 3f, startPos[0], endPos[0]));
                    lp.topMargin = (startPos[1]);
                } else if (interpolatedTime < 0.2f) {
                    float subAnimation = (interpolatedTime - 0.1f) / 0.1f * 1.0f;
                    float sysInterp = (subAnimation);
                    lp.setMarginStart(interpolate((sysInterp) / 3f + 0.333333333f, startPos[0], endPos[0]));
                    lp.topMargin = (interpolate(sysInterp / 8f, startPos[1], endPos[1]));
                } else if (interpolatedTime < 0.3f) {
                    float subAnimation = (interpolatedTime - 0.2f) / 0.1f * 1.0f;
                    float sysInterp = (subAnimation);
                    lp.setMarginStart(interpolate((sysInterp) / 3f + 0.6666666667f, startPos[0], endPos[0]));
                    lp.topMargin = (interpolate(sysInterp / 8f + 0.125f, startPos[1], endPos[1]));
                } else {
                    // s runs from 0 to 1 here; vertical is 0.25 + 0.75*s, which joins the earlier
                    // slices at 0.25 and reaches the end at 1. Width, image width and image height
                    // scale together.
                    float sysInterp = (interpolatedTime - 0.3f) / 0.7f;
                    lp.setMarginStart(endPos[0]);
                    lp.topMargin = (interpolate(6f * sysInterp / 8f + 2f / 8f, startPos[1], endPos[1]));
                    lp.width = (interpolate(sysInterp, startSize, endSize));
                    // The cast requires the image's parent in the item layout to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    lp2.width = (interpolate(sysInterp, startSize, endSize));
                    lp2.height = (interpolate(sysInterp, startSize, endSize));
                    imageView.setLayoutParams(lp2);
                }
                animatedView.setLayoutParams(lp);
            }
        };
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onPersonAnimationEnd is called before onSelectionMarginChanged, and neither is
                // called without a callback.
                if (callback != null) {
                    callback.onPersonAnimationEnd(person);
                    callback.onSelectionMarginChanged();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Because of the accelerating interpolator, the early sideways slices take more than 30%
        // of the 300 ms.
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(300);
        animatedView.startAnimation(anim);
    }

    /**
     * Returns the view's start and top offsets inside relativeView from their screen positions. In
     * right-to-left layouts the start offset is measured from the right edge: with a 1000-wide
     * parent and a 200-wide view at x=700, LTR gives 700 and RTL gives 1000 - 900 = 100.
     */
    private int[] computeRelativeOffset(View relativeView, View view) {
        int[] offset = new int[2];
        relativeView.getLocationOnScreen(offset);
        int[] bottomOffset = new int[2];
        view.getLocationOnScreen(bottomOffset);
        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            return new int[]{relativeView.getWidth() - (bottomOffset[0] - offset[0] + view.getWidth()), bottomOffset[1] - offset[1]};
        } else {
            return new int[]{bottomOffset[0] - offset[0], bottomOffset[1] - offset[1]};
        }
    }

    /**
     * Needs bound views and a laid-out header, because the offset comes from the header's top bar
     * height.
     */
    public void updateSelectionMargin() {
        selectionView.setLabelTopMargin(computeTopOffset());
    }

    /**
     * The single entry point; it must be called before a person can be selected, since updateUi
     * binds the views and passes the context on.
     */
    public void setUp(UserContext userContext, SplashScreenCallback callback) {
        this.userContext = userContext;
        this.callback = callback;
        updateUi();
    }

    /**
     * Implemented by the host so it hears when the person animation finishes.
     */
    public interface SplashScreenCallback {
        void onPersonAnimationEnd(IPEPerson person);

        void onSelectionMarginChanged();
    }
}
