// The manager of the web view an education book shows its pages in; the book sets it on the page's
// MyChartWebViewFragment, which it keeps the default behaviour of.
package com.brivitra.patientengagement.education.views;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

public class EducationWebViewFragmentManager extends MyChartWebViewFragmentManager {
}
