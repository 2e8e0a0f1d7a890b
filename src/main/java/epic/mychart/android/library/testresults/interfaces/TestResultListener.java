package epic.mychart.android.library.testresults.interfaces;

import android.view.View;

import epic.mychart.android.library.testresults.TestScan;

/**
 * A listener with callback methods for events generated from Test Result interactions.
 */
public interface TestResultListener {

    /**
     * Occurs when a test or scan item is selected.
     * @param testId The ID of the test.
     */
    void onItemSelected(String testId);

    /**
     * Occurs when an action causes the Test Result View's data to be refreshed.
     */
    void onRefresh();

    /**
     * Occurs when a section header is tapped.
     * @param view The view selected.
     */
    void onSectionHeaderTapped(View view);

    /**
     * Occurs when the Test Result View is dismissed.
     */
    void onDismiss();

    /**
     * Occurs when a test scan is selected.
     * @param testScan The test scan.
     */
    void onTestScanSelected(TestScan testScan);
}
