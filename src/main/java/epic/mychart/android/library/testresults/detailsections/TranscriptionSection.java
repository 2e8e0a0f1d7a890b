package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestTranscription;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;

public class TranscriptionSection extends DetailSection<TestResultDetail> {

    /**
     * Constructor which accepts a test result detail.
     * @param data The test result detail.
     * @param listener test result listener to be used for callback
     */
    public TranscriptionSection(TestResultDetail data, @Nullable TestResultListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailMultipleItemContainerView container = new TestResultDetailMultipleItemContainerView(context);

        // Transcriptions with blank names are skipped, which matches hasContent relying on
        // hasTranscriptionNames.
        for (TestTranscription transcription : data.getTranscriptions().getList()) {
            String name = transcription.getName();
            if (!StringUtils.isBlank(name)) {
                TestResultDetailItemRow item = new TestResultDetailItemRow(context);
                // Names are rendered as HTML, not plain text.
                item.setHtmlText(name, true);
                container.addItem(item);
            }
        }
        return container;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return context.getString(R.string.wp_testdetail_transcriptionstitle);
    }

    /**
     * Returns True if the test result has at least one transcription name.
     * @return If the test result has at least one transcription name, true is returned; otherwise, false.
     */
    @Override
    public boolean hasContent() {
        // Transcriptions that have no names are covered by MoreDataSection instead.
        return data.hasTranscriptionNames();
    }
}
