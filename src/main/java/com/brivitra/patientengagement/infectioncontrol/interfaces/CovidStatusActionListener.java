// Taps on the COVID status screen's cards and banners, handed to the screen that shows them (CovidStatusFragment).
package com.brivitra.patientengagement.infectioncontrol.interfaces;

import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;

public interface CovidStatusActionListener {

    void onPreloginToggleClicked();

    void onOnboardingDismissed();

    void onEnablePreloginClicked();

    void onStatusDetailsClicked();

    void onShareClicked();

    void onOpenReportClicked();

    void onOpenDocumentClicked();

    void onEnterDetails();

    void onTestResultDetailsClicked(CovidTestResult testResult);

    void onPreviousScreeningClicked(CovidPreviousScreening previousScreening);

    /** A vaccine sync ended; null asks for the status to be loaded again. */
    void onSyncComplete(CovidStatus status);
}
