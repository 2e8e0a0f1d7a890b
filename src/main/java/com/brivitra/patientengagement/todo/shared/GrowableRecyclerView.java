package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that installs its own vertical LinearLayoutManager in both constructors, so any
 * layout manager set from XML is replaced. A {@link ScrollListener} hears when the list reaches or
 * leaves its top, and when a downward scroll comes within loadThreshold rows of its end.
 */
public class GrowableRecyclerView extends RecyclerView {
    /**
     * Told where a scroll left the list.
     */
    public interface ScrollListener {
        void onScrolledToTop();

        void onScrolledAwayFromTop();

        void onScrolledToBottom();
    }

    /**
     * Row showing that more items are loading.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Empty row that ends the list.
     */
    public static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private Context context;

    private final int loadThreshold = 5;
    private int scrollOffset = 0;
    private boolean growEnabled = true;

    private LinearLayoutManager layoutManager;
    private ScrollListener scrollListener;

    public GrowableRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        setupLayout();
    }

    public GrowableRecyclerView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);

        this.context = context;
        setupLayout();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Stops any scroll and goes back to the top of the list.
     */
    public void resetScrollState() {
        stopScroll();
        scrollToPosition(0);
    }

    private void setupLayout() {
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);

        // scrollOffset and growEnabled are not read anywhere in this class.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener == null) {
                    return;
                }
                if (canScrollVertically(-1)) {
                    scrollListener.onScrolledAwayFromTop();
                } else {
                    scrollListener.onScrolledToTop();
                }
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - loadThreshold) {
                    scrollListener.onScrolledToBottom();
                }
            }
        });
    }
}
