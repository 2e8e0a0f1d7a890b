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
 * Represents a Test Results Detail narrative section in which HTML impression content should be shown.
 */
public class HtmlImpressionSection extends DetailSection<TestResultDetail> {

    /**
     * Constructor which accepts a test result detail.
     * @param data The test result detail
     * @param listener test result listener to be used for callback
     */
    public HtmlImpressionSection(TestResultDetail data, @Nullable TestResultListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemRow detailItemRow = new TestResultDetailItemRow(context);
        // The second argument is passed as true; its meaning lives in TestResultDetailItemRow, so
        // keep it matched with the other HTML rows in these sections.
        detailItemRow.setHtmlText(data.getHtmlNarrativeImpression(), true);
        return detailItemRow;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return context.getString(R.string.wp_testdetail_htmlnarrativeimpressiontitle);

    }

    @Override
    public boolean hasContent() {
        // This check is mirrored in ImpressionSection and NarrativeSection, which hide themselves
        // whenever this HTML impression is non-blank, so only one of the three forms is shown.
        return !StringUtils.isBlank(data.getHtmlNarrativeImpression());
    }
}
