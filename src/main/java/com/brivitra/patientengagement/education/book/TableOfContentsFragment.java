/*
 * Shows a book's table of contents as a dialog list: a title row, then for each top-level element
 * an optional chapter row followed by one row per child page. Arguments carry the patient context
 * and a completion flag. onCreateView takes the theme from the patient's organization and resolves
 * the listener, and onViewCreated then pulls the title and elements from that listener to build
 * the rows. Each row is a TocItem that reports a view type and binds itself to a ViewHolder made
 * by one factory switch. Tapping a page row reaches the listener's onElementSelected through a
 * weakly held click listener, and completion details appear only when the flag is set.
 */
package com.brivitra.patientengagement.education.book;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.enums.ElementKind;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.views.CaterpillarView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Table of Contents for an Education Book
 * Call {@link TableOfContentsFragment#newInstance(PatientContext, boolean)} to retrieve a new instance of TableOfContentsFragment
 */
public class TableOfContentsFragment extends DialogFragment {
    // Argument keys
    private static final String _patientContext = ".education.book.TableOfContentsFragment._patientContext";
    /**
     * Both keys are written by newInstance and read back by onCreate, so they must stay the same
     * in both places.
     */
    private static final String _showCompletion = ".education.book.TableOfContentsFragment._showCompletion";

    /**
     * Implement this to be notified when a new page of the table of contents should be shown.
     */
    public interface TableOfContentsListener {
        /**
         * Returns the title of the book
         */
        EducationTitle getTitle();

        /**
         * Returns the list of display elements from the book.  Each item in the list is assumed to be a chapter.
         */
        EducationElementList getElementList();

        /**
         * Called when a new page is selected.
         * @param elementId The id of the selected page
         */
        void onElementSelected(String elementId);
    }

    /**
     * Private interface for handling a page selection
     */
    private interface ElementClickListener {
        /**
         * Called when an element is selected
         * @param elementId The id of the selected page
         */
        void onElementClick(String elementId);
    }

    /**
     * Filled from the arguments in onCreate; with no arguments bundle it stays null and
     * showCompletion stays false.
     */
    private PatientContext patientContext;
    private boolean showCompletion;
    /**
     * Set in onCreateView only when the patient context has an organization; otherwise it stays
     * null and every holder keeps its layout's default colors.
     */
    private IPETheme theme;
    /**
     * Resolved in onCreateView; null when neither the parent fragment nor the host context
     * implements the interface.
     */
    private TableOfContentsListener listener;
    private RecyclerView recyclerView;

    /**
     * Values go into the arguments bundle rather than fields, so Android restores them when it
     * recreates the fragment.
     */
    public static TableOfContentsFragment newInstance(PatientContext patientContext, boolean showCompletion) {
        TableOfContentsFragment fragment = new TableOfContentsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(_patientContext, patientContext);
        bundle.putBoolean(_showCompletion, showCompletion);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Held in a field because each PageItem keeps only a weak reference to it; this strong
     * reference keeps it alive as long as the fragment. It checks the listener on every click, so
     * with no listener the tap is dropped.
     */
    private ElementClickListener itemClickListener = new ElementClickListener() {
        @Override
        public void onElementClick(String elementId) {
            if (listener != null) {
                listener.onElementSelected(elementId);
            }
        }
    };

    /**
     * The first call creates the adapter with the theme as it is at that moment; later calls only
     * swap the list, so a theme change after the first populate does not reach the adapter.
     */
    private void setItems(ArrayList<TocItem> items) {
        if (adapter == null) {
            adapter = new TocAdapter(items, theme);
            attachAdapter();
        } else {
            adapter.setItems(items);
            attachAdapter();
        }
    }

    /**
     * Created lazily by setItems and then reused for every repopulate.
     */
    private TocAdapter adapter;

    /**
     * Does nothing until the recycler view exists, and never replaces an adapter that is already
     * attached, so calling it again after setItems is harmless.
     */
    private void attachAdapter() {
        if (recyclerView != null && adapter != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title bar when the fragment is shown as a dialog; the fragment supplies
        // its own title row.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.patientContext = bundle.getParcelable(_patientContext);
            this.showCompletion = bundle.getBoolean(_showCompletion);
        }
    }

    /**
     * Tries to find a TableOfContentsListener
     * @return a valid listener if it can be found, or null otherwise
     */
    private TableOfContentsListener findListener() {
        // First, check for a parent fragment
        Fragment parentFragment = getParentFragment();
        // The parent fragment wins over the host context when both implement the listener.
        if (parentFragment instanceof TableOfContentsListener) {
            return (TableOfContentsListener)parentFragment;
        }

        // Second, check if the activity is the listener
        Context context = getContext();
        if (context instanceof TableOfContentsListener) {
            return (TableOfContentsListener)context;
        }

        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_education_table_of_contents_fragment, container, false);

        // A missing patient context or organization leaves the theme null rather than failing.
        IPEOrganization org = (patientContext != null) ? patientContext.getOrganization() : null;
        if (org != null) {
            this.theme = org.getTheme();
        }

        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.toc_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Must run here, before onViewCreated calls populateItems, which reads the listener to get
        // its data.
        listener = findListener();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView so that recyclerView exists when setItems tries to attach the
        // adapter.
        populateItems();
    }

    private void populateItems() {
        ArrayList<TocItem> listItems = new ArrayList<>();

        EducationTitle title = null;
        List<EducationElement> chapters = null;

        // populate items based on the data provider
        if (listener != null) {
            title = listener.getTitle();
            // getElementList is dereferenced without a null check, so a listener must return a
            // non-null list.
            EducationElementList elements = listener.getElementList();
            chapters = elements.getElements(getContext());
        }

        // If the title or chapters are missing, an empty list is still passed to setItems, which
        // clears rows from an earlier populate.
        if (title != null && chapters != null) {
            listItems.add(new TitleItem(title));

            // Worked cases for the check below: chapters [Title] give the title row plus that
            // title's page rows but no chapter row; [Title, Chapter] give a chapter row for both,
            // because the size is then above one.
            for (EducationElement element : chapters) {
                // If the only element is a title, don't display a row for it
                // Otherwise (either there are several elements, or it isn't a title), show it
                if (chapters.size() > 1 || chapters.get(0).getKind() != ElementKind.Title) {
                    listItems.add(new ChapterItem(element, showCompletion));
                }
                // A null or empty child list adds no page rows; the chapter row, if shown, still
                // appears.
                List<EducationElement> pageElements = element.getChildren();
                if (pageElements != null) {
                    if (pageElements.size() > 0) {
                        for (int i = 0; i < pageElements.size(); i++) {
                            final EducationElement pageElement = pageElements.get(i);
                            // Marks only the final child of each chapter; with three children, i =
                            // 2 is last, and its row hides the separator.
                            boolean lastRow = i == pageElements.size() - 1;
                            listItems.add(new PageItem(pageElement, lastRow, showCompletion, itemClickListener));
                        }
                    }
                }
            }
            setItems(listItems);
        } else {
           //clean the old items
            setItems(listItems);
        }
    }

    /**
     * Private class representing an item in the TOC list
     */
    private static abstract class TocItem {
        /**
         * Provides the view type for the item represented by this TocItem
         */
        abstract int getViewType();
        /**
         * Configure the view of a supplied ViewHolder
         * The view holder will be bound based on this object.  In other words,
         * a title item will bind its title to a TitleViewHolder.
         * @param holder a RecyclerView.ViewHolder to be populated
         */
        abstract void bindViewHolder(RecyclerView.ViewHolder holder);

        /**
         * Static factory method. Creates the correct View Holder based on viewType.
         * @param viewType an int representing the type of view to be created
         * @param parent the view used to inflate a new view
         * @param theme the theme to be applied
         */
        static RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent, IPETheme theme) {
            // Any view type other than title or chapter, not only RowTypePage, gets a page holder.
            switch (viewType) {
                case RowTypeTitle:
                    return TitleItem.createTitleViewHolder(parent, theme);
                case RowTypeChapter:
                    return ChapterItem.createChapterViewHolder(parent, theme);
                default /*RowTypePage*/:
                    return PageItem.createPageViewHolder(parent, theme);
            }
        }
    }

    /**
     * Private indexes for the view types
     */
    private static final int RowTypeTitle = 1;
    /**
     * These values are what each item's getViewType returns and what createViewHolder switches on,
     * so they must stay distinct.
     */
    private static final int RowTypeChapter = 2;
    private static final int RowTypePage = 3;

    /**
     * Private class representing the adapter
     */
    private static class TocAdapter extends RecyclerView.Adapter {
        /**
         * Holds the list passed in as-is; setItems replaces the reference rather than copying it.
         */
        private List<TocItem> items;
        private IPETheme theme;
        TocAdapter(List<TocItem> items, IPETheme tempTheme) {
            this.items = items;
            this.theme = tempTheme;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The value returned here is what RecyclerView later passes to onCreateViewHolder as
            // i.
            return this.items.get(position).getViewType();
        }

        void setItems(ArrayList<TocItem>items ){
            this.items = items;
            // The whole list may differ, so every row is rebound rather than patched.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TocItem item = this.items.get(position);
            // A null entry leaves the holder showing whatever it was last bound to.
            if (item != null) {
                item.bindViewHolder(holder);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // i is the view type from getItemViewType, not a position.
            return TocItem.createViewHolder(i, viewGroup, theme);
        }
    }

    /**
     * Private class representing a Title Item
     */
    private static class TitleItem extends TocItem {
        /**
         * Holds only the book title; it is bound into the single row at the top of the list.
         */
        private final EducationTitle title;
        TitleItem(EducationTitle title) {
            this.title = title;
        }


        @Override
        int getViewType() {
            return RowTypeTitle;
        }

        static RecyclerView.ViewHolder createTitleViewHolder(ViewGroup parent, IPETheme theme){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.wp_education_table_of_contents_title_cell, parent, false);
            return new TitleViewHolder(view, theme);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            // A holder of another type is silently ignored, so a mismatched view type shows stale
            // content instead of crashing.
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder)holder).bind(title);
            }
        }

        private static class TitleViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            TitleViewHolder(View rowView, IPETheme theme) {
                super(rowView);
                titleLabel = (TextView)rowView.findViewById(R.id.title_label);
                if (theme != null) {
                    // Without a theme the label keeps the text color from the layout.
                    titleLabel.setTextColor(theme.getBrandedColor(rowView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                }
            }
            void bind(EducationTitle bindedTitle){
                   titleLabel.setText(bindedTitle.getText());
            }
        }
    }

    /**
     * Represents a top-level element: shows its title and, when completion is enabled, its percent
     * and per-page progress.
     */
    private static class ChapterItem extends TocItem {
        private final EducationElement element;
        private final boolean showCompletion;
        ChapterItem(EducationElement element, boolean showCompletion) {
            this.element = element;
            this.showCompletion = showCompletion;
        }

        @Override
        int getViewType() {
            return RowTypeChapter;
        }

        static RecyclerView.ViewHolder createChapterViewHolder(ViewGroup parent, IPETheme theme) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View chapterView = inflater.inflate(R.layout.wp_education_table_of_contents_chapter_cell, parent, false);
            return new ChapterViewHolder(chapterView, theme);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            if (holder instanceof ChapterViewHolder) {
                ((ChapterViewHolder) holder).bind(element, showCompletion);
            }
        }

        private static class ChapterViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            private final TextView percentLabel;
            private final CaterpillarView progressView;

            /**
             * Created per holder; it uses the default locale and multiplies by 100, so a
             * completion of 0.5 formats as 50% in an English locale.
             */
            private NumberFormat percentFormat = NumberFormat.getPercentInstance();

            ChapterViewHolder(View view, IPETheme theme) {
                super(view);
                titleLabel = (TextView)view.findViewById(R.id.title_label);
                percentLabel = (TextView)view.findViewById(R.id.percent_completion_label);
                progressView = (CaterpillarView)view.findViewById(R.id.progress_view);
                if (theme != null) {
                    view.setBackgroundColor(theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                    titleLabel.setTextColor(theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    progressView.setPositiveColor(theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    progressView.setNegativeColor(theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR));
                }
                // Applied with or without a theme; it colors segments that are in the DEFAULT
                // state.
                progressView.setDefaultColor(view.getResources().getColor(R.color.wp_Education_Unread));

            }

            void bind(EducationElement element, boolean showCompletion) {
                titleLabel.setText(element.getDisplayTitle());
                // Hides the completion information from patient preview
                int visibility = showCompletion ? View.VISIBLE : View.GONE;
                percentLabel.setVisibility(visibility);
                progressView.setVisibility(visibility);

                // When completion is hidden, the text and data provider are left as they were,
                // since both views are already gone.
                if(showCompletion){
                    String formatedPercent = percentFormat.format(element.getCompletionPercent());
                    percentLabel.setText(formatedPercent);
                    // The spoken description carries the same formatted percent so screen readers
                    // announce the completion.
                    percentLabel.setContentDescription(percentLabel.getContext().getString(R.string.wp_education_percentage_understood_voiceOver_text, formatedPercent));
                    // A fresh provider is made on each bind so a recycled holder shows the
                    // segments of the chapter it now holds.
                    progressView.setDataProvider(new ElementProgressProvider(element));
                }
            }

            /**
             * Builds one segment per child page of the chapter. A chapter whose getChildren
             * returns null has no segments.
             */
            private static class ElementProgressProvider implements CaterpillarView.DataProvider {
                /**
                 * Captures the child list once at construction; a chapter bound later needs a new
                 * provider.
                 */
                private final List<EducationElement> elements;
                ElementProgressProvider(EducationElement element) {
                    this.elements = element.getChildren();
                }
                @Override
                public int getCount() {
                    return elements == null ? 0 : elements.size();
                }

                @Override
                public CaterpillarView.SegmentState getSegmentState(int position) {
                    // Question maps to NEGATIVE, Done to POSITIVE, and a null or any other status
                    // to DEFAULT.
                    EducationStatusEnum ese = elements.get(position).getStatus();
                    if (ese == null) {
                        return CaterpillarView.SegmentState.DEFAULT;
                    }
                    switch(ese) {
                    case Question:
                        return CaterpillarView.SegmentState.NEGATIVE;
                    case Done:
                        return CaterpillarView.SegmentState.POSITIVE;
                    }
                    return CaterpillarView.SegmentState.DEFAULT;
                }
            }
        }
    }

    /**
     * Private class representing a page item.
     */
    private static class PageItem extends TocItem {
        /**
         * Represents a single page under a chapter; it carries what its holder needs to draw the
         * row and report a tap.
         */
        private final EducationElement element;
        private final boolean isLastChild;
        private final boolean showStatus;
        /**
         * A weak reference so the row does not keep the click listener alive; the fragment's
         * itemClickListener field is what holds it.
         */
        private final WeakReference<ElementClickListener> listenerRef;

        PageItem(EducationElement element, boolean isLastChild, boolean showCompletion, ElementClickListener listener) {
            this.element = element;
            this.isLastChild = isLastChild;
            this.showStatus = showCompletion;

            listenerRef = new WeakReference<ElementClickListener>(listener);
        }

        @Override
        int getViewType() {
            return RowTypePage;
        }

        static RecyclerView.ViewHolder createPageViewHolder(ViewGroup parent, IPETheme theme) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View pageView = inflater.inflate(R.layout.wp_education_table_of_contents_page_cell, parent, false);
            return new PageViewHolder(pageView, theme);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            if (holder instanceof PageViewHolder)
                ((PageViewHolder)holder).bind(element, isLastChild, showStatus, listenerRef);
        }

        private static class PageViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            private final ImageView statusIcon;
            private final View separator;
            private final View rowView;

            /**
             * Resolved once per holder so binding does not query the theme for every row.
             */
            private final int positiveColor;
            private final int negativeColor;

            PageViewHolder(View rowView, IPETheme theme) {
                super(rowView);

                if (theme != null) {
                    positiveColor = theme.getBrandedColor(rowView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                    negativeColor = theme.getBrandedColor(rowView.getContext(), IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR);
                } else {
                    // Fixed fallback colors, used only when there is no theme.
                    positiveColor = 0xFF00FF00;
                    negativeColor = 0xFFFF00FF;
                }

                this.rowView = rowView;
                titleLabel = (TextView)rowView.findViewById(R.id.title_label);
                statusIcon = (ImageView)rowView.findViewById(R.id.status_icon_image);
                separator = rowView.findViewById(R.id.separator_view);
            }

            void bind(EducationElement element, boolean isLastChild, boolean showStatus, final WeakReference<ElementClickListener> listenerRef){
                // Captured as a final local so the click handler reports this element's id even
                // after the holder is reused.
                final String elementId = element.getElementId();

                titleLabel.setText(element.getDisplayTitle());
                // set up a click listener
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the listener has been collected, the tap does nothing.
                        ElementClickListener listener = listenerRef.get();
                        if (listener != null) {
                            listener.onElementClick(elementId);
                        }
                    }
                });

                // hide or show the separator as necessary
                separator.setVisibility(isLastChild ? View.GONE : View.VISIBLE);

                // show or hide the status icon
                int statusIconVisibility = showStatus ? View.VISIBLE : View.GONE;
                // With status hidden, the icon setup below is skipped entirely.
                statusIcon.setVisibility(statusIconVisibility);

                // Bind information to the view holder if we are showing status
                if (showStatus) {
                    EducationStatusEnum ese = element.getStatus();
                    if (ese == null) {
                        // A missing status is drawn the same as Unread, which falls to the default
                        // ring-icon branch.
                        ese = EducationStatusEnum.Unread;
                    }
                    switch (ese) {
                        case Question:
                            statusIcon.setColorFilter(negativeColor);
                            statusIcon.setImageResource(R.drawable.ic_question);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_I_have_questions_voiceOver_text));
                            break;
                        case Done:
                            statusIcon.setColorFilter(positiveColor);
                            statusIcon.setImageResource(R.drawable.ic_done);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_I_understand_voiceOver_text));
                            break;
                        default:
                            // Clears any tint left by an earlier bind of this recycled holder, so
                            // the ring icon uses its own colors.
                            statusIcon.setColorFilter(null);
                            statusIcon.setImageResource(R.drawable.ic_ring);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_no_response_voiceOver_text));
                    }
                }
            }
        }
    }

}
