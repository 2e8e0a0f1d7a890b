/*
 * Callbacks for selecting a result, tapping a pretext link and requesting more results.
 */
package com.brivitra.patientengagement.testresults.interfaces;

import com.brivitra.patientengagement.testresults.models.TestResult;

public interface TestResultListener {
    void onResultSelected(TestResult testResult);
    void onPreTextTapped(String url);
    void onLoadMore();
}
