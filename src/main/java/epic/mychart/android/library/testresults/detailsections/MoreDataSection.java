package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * Represents a Test Results Detail More Data section.
 */
public class MoreDataSection extends DetailSection<TestResultDetail> {

    /**
     * Constructor which accepts a test result detail.
     * @param data The test result detail
     * @param listener test result listener to be used for callback
     */
    public MoreDataSection(TestResultDetail data, @Nullable TestResultListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemRow detailItemRow = new TestResultDetailItemRow(context);
        detailItemRow.setBodyText(context.getString(R.string.wp_testdetail_moredata));
        return detailItemRow;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return context.getString(R.string.wp_testdetail_moredatatitle);
    }

    @Override
    public boolean hasContent() {
        // True if there are transcriptions but none have names, if there is more data, or if scans
        // are flagged but the list is null or empty. Each case is one ScanImagesSection or
        // TranscriptionSection does not render.
        return data.hasTranscriptions() && ! data.hasTranscriptionNames() ||
        data.hasMoreData() || (data.hasScans() && (data.getScans() == null || data.getScans().getList().isEmpty()));
    }
}
