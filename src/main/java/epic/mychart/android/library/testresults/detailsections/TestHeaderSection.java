package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemTestHeader;

/**
 * Represents a Test Results Detail test header section.
 */
public class TestHeaderSection extends DetailSection<TestResultDetail> {
    /**
     * These four are handed through unchanged to the header view when it is bound.
     */
    private IComponentHost componentHost;
    private FragmentActivity activity;
    private String sectionTitle;
    private PatientContext patientContext;

    /**
     * Constructor which accepts a test result detail.
     * @param data The test result detail
     * @param listener test result listener to be used for callback
     * @param componentHost component host passed on to the header view
     * @param activity the hosting activity
     * @param sectionTitle the section title
     * @param patientContext PatientContext passed on to the header view
     */
    public TestHeaderSection(TestResultDetail data, @Nullable TestResultListener listener,
                                  IComponentHost componentHost, FragmentActivity activity,
                                  String sectionTitle, PatientContext patientContext) {
        super(data, listener);
        this.componentHost = componentHost;
        this.activity = activity;
        this.sectionTitle = sectionTitle;
        this.patientContext = patientContext;
    }

    @Override
    protected View createContentView(Context context) {
        // The header row receives the section's listener so it can call back into the screen.
        TestResultDetailItemTestHeader testHeaderItemRow = new TestResultDetailItemTestHeader(context, getListener());
        testHeaderItemRow.bind(data, componentHost, activity, sectionTitle, patientContext);
        return testHeaderItemRow;
    }

    @Override
    public boolean showsHeader() {
        // The header section draws its own title row, so no section header is shown.
        return false;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return null;
    }

    @Override
    public boolean hasContent() {
        // the test header section will always be shown
        return true;
    }
}
