package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that installs its own vertical LinearLayoutManager in both constructors, so any
 * layout manager set from XML is replaced.
 */
public class GrowableRecyclerView extends RecyclerView {
    private Context context;

    private final int loadThreshold = 5;
    private int scrollOffset = 0;
    private boolean growEnabled = true;

    private LinearLayoutManager layoutManager;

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

    private void setupLayout() {
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);

        // The scroll listener only forwards to the base implementation; loadThreshold,
        // scrollOffset and growEnabled are not read anywhere in this class.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
}
