// The Education component: the education titles of a hospital stay (opened from MyChart Now), whose
// books open from the list, and the education page of a health record item; open to patients whose
// organization serves education (SupportedFeature.EDUCATION).
package com.brivitra.patientengagement.education;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.education.titles.TitlesFragment;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.Collections;

public class EducationComponentAPI implements IEducationComponentAPI {

    /** The education page of a topic, as the book shows its pages. */
    @Override
    public Fragment getEducationTopicFragment(PatientContext patientContext, String topicId) {
        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "patienteducation", Collections.singletonList(new Parameter("iedID", topicId)));
        return MyChartWebViewFragment.newInstance(args, new EducationWebViewFragmentManager(), null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    /** The stay's titles; MyChart Now passes the activity's title as the second argument. */
    @Override
    public Fragment getEducationEncounterFragment(EncounterContext encounterContext, String educationElementId, Boolean activate) {
        return TitlesFragment.newInstance(encounterContext, educationElementId);
    }

    @Override
    public ComponentAccessResult checkEducationAccess(PatientContext patientContext) {
        if (patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.EDUCATION)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult checkEducationPatientAccess(PatientContext patientContext) {
        return checkEducationAccess(patientContext);
    }

    @Override
    public ComponentAccessResult checkEducationEncounterAccess(EncounterContext encounterContext) {
        return checkEducationAccess(encounterContext);
    }

    @Override
    public Bundle buildEducationArgs(PatientContext patientContext, String topicId) {
        throw notCalled();
    }

    @Override
    public MyChartWebViewFragment getEducationWebFragment(PatientContext patientContext, String topicId, String url, String title, String buttonLabel, boolean shouldShowToolbar, MyChartWebViewFragment.ButtonStyle buttonStyle, String androidZipUrl) {
        throw notCalled();
    }

    /** Members of the interface that nothing in the program asks for. */
    private static UnsupportedOperationException notCalled() {
        return new UnsupportedOperationException("Not used by this program");
    }
}
