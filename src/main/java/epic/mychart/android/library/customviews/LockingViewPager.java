/*
 * Stops page swipes while locked by declining both to intercept and to handle touches, so the
 * pages' own views still get their taps.
 */
package epic.mychart.android.library.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be locked; pages can still be set in code.
 */
public class LockingViewPager extends ViewPager {
    /**
     * False by default, so the pager swipes as usual until setLocked(true).
     */
    private boolean locked;

    public LockingViewPager(Context context) {
        super(context);
    }

    public LockingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here while locked keeps the pager from taking a drag away from the page
        // under the finger.
        return !locked && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !locked && super.onTouchEvent(event);
    }
}
