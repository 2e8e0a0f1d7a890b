package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;

import java.lang.ref.WeakReference;

/**
 * A section to display on the Test Result Detail View.
 */
public abstract class DetailSection {
    /**
     * Each subclass casts this to its own type: TestResultDetail, TestComponent, or a list of
     * TestComponent.
     */
    Object data;
    /**
     * The listener is held weakly so a section does not keep it alive. getListener may return null
     * after it has been collected.
     */
    private WeakReference<TestResultListener> listenerRef;
    private View contentView;
    private TestResultDetailSectionHeader header;

    public DetailSection(Object data) {
        this(data, null);
    }

    public DetailSection(Object data, TestResultListener listener) {
        this.data = data;
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
    }
    
    public final TestResultListener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * Compares identity, not equality, to find which section owns a given header view.
     */
    public final boolean isHeader(@NonNull TestResultDetailSectionHeader header) {
        return header == this.header;
    }

    @Nullable
    public final TestResultDetailSectionHeader getHeader() {
        return header;
    }

    @NonNull
    public TestResultDetailSectionHeader createHeader(@NonNull Context context) {
        TestResultDetailSectionHeader header = new TestResultDetailSectionHeader(context, getListener());
        header.setTitle(getHeaderTitle(context), isHeaderAbnormal());
        return header;
    }

    /**
     * @return The view the user will interact with (generally a LinearLayout with various TextViews)
     */
    public final View getContentView() {
        return contentView;
    }

    /**
     * Generates the content view for showing information on the test result detail screen.
     * @param context The context to build the view with.
     * @return The content view, which will either be created via {@link #createContentView(Context)} the
     * first time this method is called, or the cached version afterward.
     */
    @NonNull
    public View buildView(@NonNull Context context) {
        // Builds the view once and caches it. Later calls return the same view even when a
        // different context is passed.
        if (contentView != null) {
            return contentView;
        }

        View contentView = createContentView(context);

        //If no header is shown, we only need the content view.
        if (!showsHeader()) {
            this.contentView = contentView;
            return this.contentView;
        }

        // The header is stored for getHeader and isHeader before it is wrapped with the content.
        header = createHeader(context);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(header, params);
        container.addView(contentView);
        // When there is a header, the cached content view is the container, not the view returned
        // by createContentView.
        this.contentView = container;
        return this.contentView;
    }

    /**
     * @param context The activity context to create the view with.
     * @return The content view to be shown in the test result detail screen (excluding the header if it applies)
     */
    @NonNull
    protected abstract View createContentView(@NonNull Context context);

    /**
     * The dividers come only between children, never before the first or after the last.
     */
    protected final LinearLayout createVerticalLayout(Context context){
        LinearLayout ll = new LinearLayout(context);
        ll.setDividerDrawable(context.getDrawable(R.drawable.wp_list_divider));
        ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        ll.setOrientation(LinearLayout.VERTICAL);
        return ll;
    }

    /**
     * @return True if the section shows a detail header.
     */
    public abstract boolean showsHeader();

    /**
     * @param context An activity context.
     * @return The title to display in the detail header (or null if {@link #showsHeader()} is false)
     */
    public abstract String getHeaderTitle(@NonNull Context context);

    /**
     * @return True if the detail should be shown
     */
    public abstract boolean hasContent();

    public boolean isHeaderAbnormal() {
        return false;
    }
}
