/*
 * Shows a test result's status as a section with no header: createContentView puts the status
 * string into a TestResultDetailItemStatus view, and hasContent is true only when that string is
 * not blank, so a blank or missing status leaves the section out.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.views.TestResultDetailItemStatus;

/**
 * Represents a Test Results Detail Status section.
 */
public class StatusSection extends DetailSection<TestResultDetail> {

    /**
     * Constructor which accepts a test result detail.
     * @param data The test result detail
     */
    public StatusSection(TestResultDetail data) {
        // Uses the base constructor that takes only the detail, so this section passes no listener
        // along.
        super(data);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemStatus statusRow = new TestResultDetailItemStatus(context);
        statusRow.setStatus(data.getStatus());
        return statusRow;
    }

    @Override
    public boolean showsHeader() {
        // Goes with getHeaderTitle returning null: the status view stands without a title.
        return false;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return null;
    }

    @Override
    public boolean hasContent() {
        return !StringUtils.isBlank(data.getStatus());
    }
}
