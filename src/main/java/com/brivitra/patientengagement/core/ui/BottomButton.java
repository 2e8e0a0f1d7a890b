// The action button kept at the bottom of a list or page: it slides away while the content scrolls down and comes back when it scrolls up.
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

public class BottomButton extends LinearLayout {

    /**
     * Taken from the children or created by setText on its first call; null until then.
     */
    @Nullable
    private TextView m_textView;
    /**
     * Starts shown; show compares against it so repeated scroll events in one direction start no
     * new animation.
     */
    private boolean m_shown = true;

    public BottomButton(Context context) {
        this(context, null);
    }

    public BottomButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /** Shows the text, in the button's text view (made on first use when the layout gives none). */
    public void setText(@Nullable CharSequence text) {
        if (m_textView == null) {
            // The first TextView child found is used, and the loop stops as soon as one is set.
            for (int i = 0; i < getChildCount() && m_textView == null; i++) {
                if (getChildAt(i) instanceof TextView) {
                    m_textView = (TextView) getChildAt(i);
                }
            }
            if (m_textView == null) {
                m_textView = new TextView(getContext());
                m_textView.setGravity(Gravity.CENTER);
                // 12 dp of padding, for example 24 px at density 2.
                int padding = Math.round(12 * getResources().getDisplayMetrics().density);
                m_textView.setPadding(padding, padding, padding, padding);
                addView(m_textView);
            }
        }
        m_textView.setText(text);
    }

    /**
     * Hides only on a downward scroll (positive dy) that is past the threshold; any upward scroll
     * shows it again, and a dy of 0 changes nothing.
     */
    private void onScrolled(int dy, boolean pastThreshold) {
        if (dy > 0 && pastThreshold) {
            show(false);
        } else if (dy < 0) {
            show(true);
        }
    }

    private void show(boolean shown) {
        if (shown == m_shown) {
            return;
        }
        m_shown = shown;
        // Slides down by the button's own height to hide and back to 0 to show, over 200 ms; the
        // height is read when the animation starts.
        animate().translationY(shown ? 0 : getHeight()).setDuration(200).start();
    }

    public void setRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // RecyclerView reports dy directly, and no threshold applies, so any downward
                // scroll hides the button.
                BottomButton.this.onScrolled(dy, true);
            }
        });
    }

    public void setScrollView(@NonNull NestedScrollView scrollView) {
        // dy is the change in scrollY since the previous event.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (view, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrolled(scrollY - oldScrollY, true));
    }

    /**
     * @param threshold how far (in pixels) the list scrolls down before the button hides
     */
    public void attachToListView(@NonNull ListView listView, int threshold) {
        // setOnScrollListener replaces any scroll listener the list already has.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int m_lastOffset;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Estimates the offset as the rows above times the first child's height, plus how
                // far that child sits above the top (getTop is negative then). For example,
                // firstVisibleItem 3, height 100 and top -20 give 320. The estimate assumes every
                // row has the first child's height.
                int offset = view.getChildCount() > 0 && view.getChildAt(0) != null
                        ? firstVisibleItem * view.getChildAt(0).getHeight() - view.getChildAt(0).getTop() : 0;
                // The change since the last call gives the direction, while the offset itself,
                // compared with the threshold, decides whether hiding is allowed.
                onScrolled(offset - m_lastOffset, offset > threshold);
                m_lastOffset = offset;
            }
        });
    }
}
