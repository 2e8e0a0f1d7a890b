/*
 * Contract for a header controller on top of HeaderActionListener: placing the header view in a
 * parent, showing, hiding, animating, expanding and collapsing it, setting margins, buttons and
 * clickability, and reporting whether it is open, visible or animating. Only onMenuClosing has a
 * body, an empty default, so an implementer must supply every other method.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public interface HeaderLayoutController extends HeaderActionListener {
    void setHeaderState(boolean isHeaderOpen, int selectedPersonIdx);

    void setMargins(int left, int top, int right, int bottom);

    void addHeaderView(ViewGroup parent, FrameLayout.LayoutParams layoutParams, int layoutHeight);

    void hideHeader();

    void showHeader();

    void animateHeaderOut(int duration, Animation.AnimationListener listener, boolean collapse);

    void clearHeader();

    void resetHeader();

    void setCancelListener(View.OnClickListener listener, int headerVisibility);

    void setSelectedIndex(int selectedIndex);

    View getHeaderView();

    void setHeaderEnabled(boolean headerEnabled);

    boolean isHeaderOpen();

    boolean isAnimating();

    void collapseHeader();

    void expandHeader();

    boolean isHeaderVisible();

    void setHeaderButton(View headerAction, float alpha, int marginEnd, View.OnClickListener listener);

    void animateHeaderIn(int duration, Animation.AnimationListener listener, int endTriggerHeight);

    void setHeaderClickable(boolean headerClickable);

    /**
     * Called when the header's menu starts closing; controllers that need no action keep this.
     */
    default void onMenuClosing() {}
}
