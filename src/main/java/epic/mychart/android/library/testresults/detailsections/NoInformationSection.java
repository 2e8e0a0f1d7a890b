package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * Represents a Test Results Detail No Information section (section in place of others, if all
 * others are empty).
 */
public class NoInformationSection extends DetailSection<Integer> {

    /**
     * Constructor which accepts the number of shown sections.
     *
     * @param count The number of detail sections currently shown
     */
    public NoInformationSection(Integer count) {
        // The count is the number of other detail sections being shown.
        super(count);
    }

    @Override
    protected View createContentView(Context context) {
        TextView noDataLabel = new TextView(context);
        noDataLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        noDataLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        noDataLabel.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
        noDataLabel.setText(context.getText(R.string.wp_testdetail_no_information));
        // Focusable in touch mode and marked important so accessibility services can reach and
        // read the label.
        noDataLabel.setFocusable(true);
        noDataLabel.setFocusableInTouchMode(true);
        noDataLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        return noDataLabel;
    }

    @Override
    public boolean showsHeader() {
        return false;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return null;
    }

    @Override
    public boolean hasContent() {
        // Shows only when no other section is shown; any count of one or more hides it.
        return data == 0;
    }
}
