/*
 * Shows the selected person's quick links from a MenusLiveModel as QuickLinkButtons and animates
 * them together between a grid and an arc. bindQuickLinks sizes the button list to the number of
 * links, binds each one and calls relayout, which replays the last updateLayout metrics. In that
 * relayout, layoutGrid gives every button its start frame and layoutArc its end frame.
 * setExpansionProgress then moves all buttons between those frames, and notifyBottomChanged
 * reports the grid's lowest edge to the QuickLinkListener. Binding needs both a model and a
 * selected person, so setMenus and setSelectedPerson each bind only once the other is present;
 * onLayoutChange triggers relayout on resize.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.QuickLinkLayout;
import com.brivitra.patientengagement.homepage.menu.MenuAction;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class QuickLinksView extends FrameLayout implements View.OnLayoutChangeListener {
    private QuickLinkListener listener;
    /**
     * Raw list of QuickLinkButton in link order; this order also fixes the grid and arc positions
     * and the accessibility traversal order.
     */
    private List quickLinkButtons = new ArrayList();
    /**
     * Listener of the pending fade-out, kept so a cancelled fade-out can still be finished by
     * hand; null while no fade-out is pending.
     */
    private Animation.AnimationListener animationListener;
    private IPEPerson selectedPerson;
    private UserContext userContext;
    /**
     * Last unclamped progress from setExpansionProgress, read by the first button's accessibility
     * delegate.
     */
    private float expansionProgress = 0.0F;
    /**
     * Last raw bottom that was compared, used to skip repeat notifications.
     */
    private float bottomHeight;
    private RecyclerView recyclerView;
    /**
     * Null until updateLayout first runs; relayout does nothing before then.
     */
    private QuickLinksView.LayoutMetrics layoutMetrics;
    private MenusLiveModel menusLiveModel;

    public QuickLinksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public QuickLinksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

    /**
     * Vertical offset of an item on the arc; arcHeight · sin(acos(h/r)) equals arcHeight · √(1 −
     * (h/r)²), so h/r must lie in −1..1. With r 200, h 120 and arcHeight 50 this term is 50 · 0.8
     * = 40. Subtracting an item width of 40 and adding min(8, 40/3) for a general margin of 8 and
     * four buttons gives 8. With one button the division is by 0.0F, which yields infinity, so the
     * margin is used.
     */
    private float computeArcOffset(float horizontalOffset, float itemWidth, float radius, float arcHeight) {
        return (float)((double)arcHeight * Math.sin(Math.acos((double)(horizontalOffset / radius))) - (double)itemWidth + Math.min((float) QuickLinkLayout.getGeneralMargin(this.getContext()), itemWidth / (float)(this.quickLinkButtons.size() - 1)));
    }

    /**
     * Follows getRootView until a view is its own root and returns that view.
     */
    private View findRootView(View view) {
        return view.getRootView() != null && view.getRootView() != view ? this.findRootView(view.getRootView()) : view;
    }

    /**
     * Starts invisible until animateVisibility shows it, and listens to its own layout changes so
     * a resize can trigger relayout.
     */
    private void initialize() {
        this.setVisibility(View.INVISIBLE);
        this.addOnLayoutChangeListener(this);
    }

    /**
     * Places the end frames: each item's horizontal distance from the view's centre feeds
     * computeArcOffset. Half the item width is added because setTargetFrame takes a centre Y and
     * subtracts half the size again, so each top lands near the arc offset.
     */
    private void layoutArc(float radius, float arcHeight) {
        QuickLinkLayout.LayoutResult layout = QuickLinkLayout.layoutItems(this.getContext(), this.getMeasuredWidth(), QuickLinkLayout.getQuickLinkSmallSize(this.getContext()), false, this.quickLinkButtons.size());
        float halfWidth = (float)this.getMeasuredWidth() / 2.0F;

        for(int index = 0; index < this.quickLinkButtons.size(); ++index) {
            float itemX = layout.getXPositions()[index];
            float itemWidth = layout.getItemWidth();
            ((QuickLinkButton)this.quickLinkButtons.get(index)).setTargetFrame(layout.getXPositions()[index], this.computeArcOffset(halfWidth - (itemX + itemWidth / 2.0F), layout.getItemWidth(), radius, arcHeight) + layout.getItemWidth() / 2.0F, layout.getItemWidth());
        }

    }

    /**
     * Reads the person's quick links, matches the button count to them and binds each button with
     * the person's colour. A null array resets the existing buttons without removing them.
     * relayout at the end gives new buttons their frames.
     */
    private void bindQuickLinks(IPEPerson person, UserContext context) {
        MenuItem[] quickLinks = this.menusLiveModel.getQuickLinks(person.getIdentifier());
        if(quickLinks != null) {
            List items = new ArrayList(Arrays.asList(quickLinks));
            this.setupQuicklinkButtons(items.size());

            for(int index = 0; index < this.quickLinkButtons.size(); ++index) {
                if(index < items.size()) {
                    MenuAction menuAction = (MenuAction)items.get(index);
                    ((QuickLinkButton)this.quickLinkButtons.get(index)).bind(new QuickLinkItem(menuAction, -1, person.getColor(this.getContext())));
                } else {
                    ((QuickLinkButton)this.quickLinkButtons.get(index)).reset();
                }
            }
        } else {
            for (Object quickLinkButton : this.quickLinkButtons) {
                ((QuickLinkButton) quickLinkButton).reset();
            }
        }

        this.relayout();
    }

    /**
     * Places the start frames in rows, with perRow = ceil(count / rowCount), so 5 buttons in 2
     * rows fill indices 0–2, then 3–4. The first pass measures each button at a provisional top to
     * find the tallest start frame. The second pass sets each row's real top and gives every
     * button that one height, so all rows are equally tall.
     */
    private void layoutGrid(float topOffset) {
        // Subtracts the buttons' own padding so their content starts at topOffset.
        float rowTop = topOffset - (float) QuickLinkLayout.getSmallPadding(this.getContext());
        QuickLinkLayout.LayoutResult layout = QuickLinkLayout.layoutQuickLinks(this.getContext(), this.getMeasuredWidth(), this.quickLinkButtons.size());
        int count = this.quickLinkButtons.size();
        int rowCount = layout.getRowCount();
        int perRow = (int)Math.ceil((double)((float)count / (float)rowCount));
        float maxHeight = 0.0F;

        int row;
        int index;
        int column;
        float height;
        for(row = 0; row < rowCount; ++row) {
            for(column = 0; column < perRow; ++column) {
                index = row * perRow + column;
                if(index < count) {
                    ((QuickLinkButton)this.quickLinkButtons.get(index)).measureStartFrame(layout.getXPositions()[index], rowTop, layout.getItemWidth());
                    height = ((QuickLinkButton)this.quickLinkButtons.get(index)).getStartFrameHeight();
                    if(height > maxHeight) {
                        maxHeight = height;
                    }
                }
            }
        }

        for(row = 0; row < rowCount; ++row) {
            for(column = 0; column < perRow; ++column) {
                index = row * perRow + column;
                if(index < count) {
                    ((QuickLinkButton)this.quickLinkButtons.get(index)).setStartLocation((int)layout.getXPositions()[index], (int)rowTop);
                    ((QuickLinkButton)this.quickLinkButtons.get(index)).setStartFrameHeight(maxHeight);
                }
            }

            // Each row starts the tallest height plus the margin offset below the previous one.
            height = (float) QuickLinkLayout.getMarginOffset(this.getContext());
            rowTop += height + maxHeight;
        }
    }

    /**
     * Rebuilds buttons only when the count changes; with the same count the existing buttons keep
     * their listeners and accessibility delegates. New buttons take the current recycler view and
     * listener, and the setters for those also update existing buttons.
     */
    private void setupQuicklinkButtons(int count) {
        if(this.quickLinkButtons.size() != count) {
            Iterator iterator = this.quickLinkButtons.iterator();

            while(iterator.hasNext()) {
                QuickLinkButton button = (QuickLinkButton)iterator.next();
                // Reset before removal so a removed button holds no item.
                button.reset();
                this.removeView(button);
            }

            this.quickLinkButtons.clear();

            for(int index = 0; index < count; ++index) {
                QuickLinkButton button = new QuickLinkButton(this.getContext());
                button.button.setRecyclerView(this.recyclerView);
                button.setFeatureSelectionListener(this.listener);
                this.quickLinkButtons.add(button);
                this.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if(this.quickLinkButtons.size() > 0) {
                // Link each quick link's accessibility node to the item before it.
                ViewCompat.setAccessibilityDelegate((View)((QuickLinkButton)this.quickLinkButtons.get(0)).button, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        // The first button is traversed after a header view found by tag anywhere
                        // under the root view; which tag is used depends on whether a positive
                        // progress was last set.
                        if(QuickLinksView.this.expansionProgress > 0.0F) {
                            info.setTraversalAfter(QuickLinksView.this.findRootView(QuickLinksView.this).findViewWithTag("ACCESSIBILITY_HEADER_LAST_ITEM_COLLAPSED"));
                        } else {
                            info.setTraversalAfter(QuickLinksView.this.findRootView(QuickLinksView.this).findViewWithTag("ACCESSIBILITY_HEADER_LAST_ITEM_EXPANDED"));
                        }

                    }
                });

                for(int index = 1; index < this.quickLinkButtons.size(); ++index) {
                    final int previousIndex = index - 1;
                    ViewCompat.setAccessibilityDelegate((View)((QuickLinkButton)this.quickLinkButtons.get(index)).button, new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setTraversalAfter(((QuickLinkButton)QuickLinksView.this.quickLinkButtons.get(previousIndex)).button);
                        }
                    });
                }

                ((QuickLinkButton)this.quickLinkButtons.get(this.quickLinkButtons.size() - 1)).button.setTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM");
            }

        }
    }

    /**
     * Stores the raw value and passes it to each button, which clamps it itself.
     */
    public void setExpansionProgress(float progress) {
        this.expansionProgress = progress;
        Iterator iterator = this.quickLinkButtons.iterator();

        while(iterator.hasNext()) {
            QuickLinkButton button = (QuickLinkButton)iterator.next();
            button.setExpansionProgress(progress);
        }

    }

    /**
     * Stores the metrics even when no buttons exist, so a later bind can relayout with them. The
     * grid runs before the arc, and both update buttons through their location setters. The bottom
     * is reported only while visible and, since force is false, only if it changed.
     */
    public void updateLayout(float topOffset, float radius, float arcHeight) {
        this.layoutMetrics = new QuickLinksView.LayoutMetrics(topOffset, radius, arcHeight);
        if(this.quickLinkButtons.size() != 0) {
            this.layoutGrid(topOffset);
            this.layoutArc(radius, arcHeight);
        }

        if(this.getVisibility() == View.VISIBLE) {
            this.notifyBottomChanged(false);
        }
    }

    /**
     * Binds only when a person is already selected and the model already has quick link menus with
     * a value; otherwise a later setSelectedPerson binds.
     */
    public void setMenus(Context context, UserContext userContext, MenusLiveModel menusLiveModel) {
        this.menusLiveModel = menusLiveModel;
        this.userContext = userContext;
        if(this.selectedPerson != null && menusLiveModel != null && menusLiveModel.getQuickLinkMenus(context, userContext) != null && this.menusLiveModel.getQuickLinkMenus(context, userContext).getValue() != null) {
            this.bindQuickLinks(this.selectedPerson, this.userContext);
        }

    }

    /**
     * Takes the largest start frame bottom over all buttons, or 0 when there are none. The stored
     * value is the raw bottom, while the listener receives it minus the small padding, so a bottom
     * of 300 with padding 8 reports 292. force reports even an unchanged value, and without a
     * listener the value is still stored.
     */
    public void notifyBottomChanged(boolean force) {
        float bottom = 0.0F;

        QuickLinkButton button;
        for(Iterator iterator = this.quickLinkButtons.iterator(); iterator.hasNext(); bottom = Math.max(((QuickLinkButton)button).getStartFrameBottom(), bottom)) {
            button = (QuickLinkButton)iterator.next();
        }

        if(force || this.bottomHeight != bottom) {
            this.bottomHeight = bottom;
            if(this.listener != null) {
                QuickLinkListener currentListener = this.listener;
                bottom -= (float)QuickLinkLayout.getSmallPadding(this.getContext());
                currentListener.onBottomHeightChanged(bottom);
            }
        }

    }

    /**
     * A show request is dropped when there is no model or the last load failed, before any running
     * animation is touched, so a running fade-out continues.
     */
    public void animateVisibility(boolean visible, int duration) {
        Animation animation;
        if(visible) {
            if(this.menusLiveModel == null || LiveModel.LoadingStatus.FAILURE == this.menusLiveModel.getLoadingStatus()) {
                return;
            }
        }
        // Cancels a running animation without its own listener firing, then calls the stored
        // fade-out end by hand so the view still ends invisible. Showing during a fade-out
        // therefore first sets the view invisible, and the branch below fades it back in.
        if(this.getAnimation() != null && !this.getAnimation().hasEnded()) {
            this.getAnimation().setAnimationListener(null);
            this.getAnimation().cancel();
            if(this.animationListener != null) {
                this.animationListener.onAnimationEnd(this.getAnimation());
            }
        }

        this.animationListener = null;
        // Showing an already visible view, or hiding an invisible one, starts nothing.
        if(visible && this.getVisibility() != VISIBLE) {
            animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration((long)duration);
            this.setVisibility(View.VISIBLE);
            this.startAnimation(animation);
        } else if(!visible && this.getVisibility() != View.INVISIBLE) {
            animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration((long)duration);
            // The view stays visible while fading out and turns invisible only when the animation
            // ends.
            this.animationListener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    QuickLinksView.this.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            };
            animation.setAnimationListener(this.animationListener);
            this.startAnimation(animation);
        }

    }

    /**
     * Repeats the last updateLayout, as after rebinding or a resize.
     */
    public void relayout() {
        if(this.layoutMetrics != null) {
            this.updateLayout(this.layoutMetrics.topOffset, this.layoutMetrics.radius, this.layoutMetrics.arcHeight);
        }

    }

    /**
     * Reacts only to a change in width or height, not to a move, and needs the same model, person,
     * user context and menu value as binding.
     */
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(Math.abs(left - right) != Math.abs(oldLeft - oldRight) || Math.abs(bottom - top) != Math.abs(oldBottom - oldTop)) {
            if(this.menusLiveModel != null && this.selectedPerson != null && this.userContext != null && this.menusLiveModel.getQuickLinkMenus(this.getContext(), this.userContext) != null && this.menusLiveModel.getQuickLinkMenus(this.getContext(), this.userContext).getValue() != null) {
                this.relayout();
            }
        }
    }

    /**
     * Also updates buttons already created; buttons made later take it in setupQuicklinkButtons.
     */
    public void setQuickLinksListener(QuickLinkListener listener) {
        this.listener = listener;
        Iterator iterator = this.quickLinkButtons.iterator();

        while(iterator.hasNext()) {
            QuickLinkButton button = (QuickLinkButton)iterator.next();
            button.setFeatureSelectionListener(this.listener);
        }

    }

    /**
     * Also updates buttons already created; buttons made later take it in setupQuicklinkButtons.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        Iterator iterator = this.quickLinkButtons.iterator();

        while(iterator.hasNext()) {
            QuickLinkButton button = (QuickLinkButton)iterator.next();
            button.button.setRecyclerView(this.recyclerView);
        }

    }

    /**
     * Accepts the person when no application API is registered or it reports an active patient;
     * otherwise the call is ignored and the previous person stays. Once a model is set, person
     * must be non-null because binding reads its identifier, while userContext may still be null
     * here.
     */
    public void setSelectedPerson(IPEPerson person) {
        IApplicationComponentAPI applicationApi = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, com.brivitra.patientengagement.core.component.IApplicationComponentAPI.class);
        if(applicationApi == null || applicationApi.hasActivePatient()) {
            this.selectedPerson = person;
            if(this.menusLiveModel != null) {
                this.bindQuickLinks(person, this.userContext);
            }

        }
    }

    /**
     * Holds the last arguments to updateLayout so relayout can replay them.
     */
    private class LayoutMetrics {
        private float topOffset;
        private float radius;
        private float arcHeight;

        private LayoutMetrics(float topOffset, float radius, float arcHeight) {
            this.topOffset = topOffset;
            this.radius = radius;
            this.arcHeight = arcHeight;
        }
    }
}
