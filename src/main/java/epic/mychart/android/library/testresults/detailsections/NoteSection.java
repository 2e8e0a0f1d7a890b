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
 * Represents a Test Results Detail Notes section.
 */
public class NoteSection extends DetailSection<TestResultDetail> {

    /**
     * Constructor which accepts a test result detail.
     * @param data The test result.
     * @param listener test result listener to be used for callback
     */
    public NoteSection(TestResultDetail data, @Nullable TestResultListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemRow detailItemRow = new TestResultDetailItemRow(context);
        detailItemRow.setBodyText(data.getNote());
        return detailItemRow;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return context.getString(R.string.wp_testdetail_notetitle);
    }

    /**
     * Returns True if the test result has Notes; false, otherwise.
     * @return If the test result has Notes, true is returned; otherwise, false.
     */
    @Override
    public boolean hasContent() {
        // Blank or null notes hide the section.
        return !StringUtils.isBlank(data.getNote());
    }
}
