package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * Represents a Test Results Detail plain-text Narrative section.
 */
public class NarrativeSection extends DetailSection<TestResultDetail> {

    /**
     * Constructor which accepts a test result.
     * @param data The test result.
     * @param listener test result listener to be used for callback
     */
    public NarrativeSection(TestResultDetail data, @Nullable TestResultListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemRow detailItemRow = new TestResultDetailItemRow(context);
        detailItemRow.setBodyText(data.getNarrative());
        return detailItemRow;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return context.getString(R.string.wp_testdetail_narrativetitle);
    }

    /**
     * Returns True if the test result has a narrative section
     *
     * @return If narrative section is shown, true is returned; otherwise, false.
     */
    @Override
    public boolean hasContent() {
        // Shown only when no HTML narrative impression exists, since that section replaces both
        // narrative and impression, and only when the narrative is non-blank.
        return StringUtils.isBlank(data.getHtmlNarrativeImpression()) && !StringUtils.isBlank(data.getNarrative());
    }
}
