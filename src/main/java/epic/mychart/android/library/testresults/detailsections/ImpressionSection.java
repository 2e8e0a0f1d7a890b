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
 * Represents a Test Results Detail plain-text Impression section.
 */
public class ImpressionSection extends DetailSection<TestResultDetail> {

    /**
     * Constructor which accepts a test result detail.
     * @param data The test result.
     * @param listener test result listener to be used for callback
     */
    public ImpressionSection(TestResultDetail data, @Nullable TestResultListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemRow detailItemRow = new TestResultDetailItemRow(context);
        // Shown as plain body text, unlike the HTML impression.
        detailItemRow.setBodyText(data.getImpression());
        return detailItemRow;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return context.getString(R.string.wp_testdetail_impressiontitle);
    }

    @Override
    public boolean hasContent() {
        // Shown only when there is no HTML impression, since HtmlImpressionSection displays that
        // instead, and only when the plain impression is non-blank.
        return StringUtils.isBlank(data.getHtmlNarrativeImpression()) && !StringUtils.isBlank(data.getImpression());
    }
}
