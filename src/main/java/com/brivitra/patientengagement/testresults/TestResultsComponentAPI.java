/*
 * Decides whether a patient or encounter may see test results, and builds the screen to show them.
 * The access checks return a ComponentAccessResult from ordered tests: missing context data, then
 * server feature flags, then the patient's security points. The first failing test decides the
 * result. The fragment factories use the access check: when access is allowed they build web view
 * fragments pointed at server pages, and otherwise they return null or the native
 * TestResultsFragment. buildResultsArgs and isResultViewable handle arguments for the result
 * detail page.
 */
package com.brivitra.patientengagement.testresults;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.fragments.TestResultsFragment;

import java.util.ArrayList;
import java.util.List;

public class TestResultsComponentAPI implements ITestResultsComponentAPI {
    public MyChartWebViewFragment createPatientDetailFragment(PatientContext pc, String title, String orderId) {
        // A blank order ID falls back to the general test results route. Otherwise the details
        // page gets the order ID as its orderid parameter.
        if(StringUtils.isBlank(orderId)) {
            return createPatientEpicHttpFragment(pc, title);
        } else {
            List<Parameter> args = new ArrayList<Parameter>();
            args.add(new Parameter("orderid", orderId));
            return MyChartWebViewFragment.newInstanceWithOptions(
                    new MyChartWebArgs(pc, pc, "testresults/details", args),
                    new ResultsFragmentManager(),
                    title,
                    MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true
            );
        }
    }

    public MyChartWebViewFragment createPatientEpicHttpFragment(PatientContext pc, String title) {
        List<Parameter> args = new ArrayList<Parameter>();
        args.add(new Parameter("epichttp", "epichttp://app/test-results"));
        return MyChartWebViewFragment.newInstanceWithOptions(
                new MyChartWebArgs(pc, pc, "handleepichttp", args),
                new ResultsFragmentManager(),
                title,
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
    }

    /**
     * The encounter variant passes its context three times to the five-argument web args
     * constructor.
     */
    public MyChartWebViewFragment createEncounterEpicHttpFragment(EncounterContext pc, String title) {
        List<Parameter> args = new ArrayList<Parameter>();
        args.add(new Parameter("epichttp", "epichttp://app/test-results"));
        return MyChartWebViewFragment.newInstanceWithOptions(
                new MyChartWebArgs(pc, pc, pc, "handleepichttp", args),
                new ResultsFragmentManager(),
                title,
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
    }

    /**
     * Checks run in order and the first failure wins. For example, a null organization gives
     * NOT_AUTHENTICATED even when the patient also lacks LABS.
     */
    public ComponentAccessResult getPatientAccessResult(PatientContext patientContext){
        if(patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        //Check to see if the server supports this feature
        if(!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TEST_RESULTS)){
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        //Check to see if the user has access to this feature
        if(!patientContext.getPatient().hasSecurityPoint("LABS") ||
                !patientContext.getPatient().hasSecurityPoint("NEWTESTRESULTDETAILS")){
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Stricter than the patient check. Both feature flags are required, and the DENYBEDSIDERESULTS
     * point blocks access even when all three grant points are present.
     */
    public ComponentAccessResult getEncounterAccessResult(EncounterContext encounterContext){
        if(encounterContext == null || encounterContext.getPatient() == null || encounterContext.getOrganization() == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        //Check to see if the server supports this feature
        if(!encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.BDSD_MO_TEST_RESULTS)
            || !encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TEST_RESULTS)
        ){
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        //Check to see if the user has access to this feature
        if(encounterContext.getPatient().hasSecurityPoint("DENYBEDSIDERESULTS") ||
                !encounterContext.getPatient().hasSecurityPoint("LABS") ||
                !encounterContext.getPatient().hasSecurityPoint("NEWTESTRESULTDETAILS") ||
                !encounterContext.getPatient().hasSecurityPoint("BEDSIDEMOTESTRESULTS")){
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult getResultsAccess(PatientContext patientContext){
        if(patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        //Check to see if the user has access to this feature
        if(!patientContext.getPatient().hasSecurityPoint("LABS")){
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment createResultsFragment(EncounterContext encounterContext, String title) {
        // No access check is made here; any encounter with a patient gets the native fragment.
        if (encounterContext == null || encounterContext.getPatient() == null) {
            return null;
        }

        return TestResultsFragment.newEncounterInstance(encounterContext, title);
    }

    @Override
    public Fragment createEncounterResultsFragment(EncounterContext encounterContext, String title) {
        if (encounterContext == null || encounterContext.getPatient() == null) {
            return null;
        }

        // When access is allowed, this gives the web results page; otherwise it falls back to the
        // native fragment rather than null.
        if (getEncounterAccessResult(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return createEncounterEpicHttpFragment(encounterContext, title);
        } else {
            return TestResultsFragment.newEncounterInstance(encounterContext, title);
        }
    }

    @Override
    public Fragment createResultDetailFragment(PatientContext pc, String title, String orderId) {
        // Unlike the list factories, this returns null when access is not allowed.
        if ((pc != null) && (getPatientAccessResult(pc) == ComponentAccessResult.ACCESS_ALLOWED)) {
            return createPatientDetailFragment(pc, title, orderId);
        } else {
            return null;
        }
    }

    @Override
    public ComponentAccessResult getResultsListAccess(PatientContext patientContext){
        if(patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        //Check to see if the user has access to this feature
        if(patientContext.getPatient().hasSecurityPoint("DENYBEDSIDERESULTS")){
            return ComponentAccessResult.MISSING_SECURITY;
        }else if(!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.TEST_RESULTS)){
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment createResultsListFragment(PatientContext pc, String title) {
        if (pc == null) {
            return null;
        }
        // When access is not allowed, this falls back to the native list fragment.
        if ((pc != null) && (getPatientAccessResult(pc) == ComponentAccessResult.ACCESS_ALLOWED)) {
            return createPatientEpicHttpFragment(pc, title);
        } else {
            return TestResultsFragment.newPatientInstance(pc, title);
        }
    }

    @Override
    public Bundle buildResultsArgs(PatientContext patientContext, Context context, String pageMode, List parameters) {
        List<Parameter> faceColorParams = new ArrayList<>();
        for (Parameter parameter : (List<Parameter>) parameters) {
            String key = parameter.getName().equalsIgnoreCase("orderid") ? "orderid" : parameter.getName();
            faceColorParams.add(new Parameter(key, parameter.getValue()));
        }

        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "testresults/details", faceColorParams);
        Bundle bundle = new Bundle();
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", args);
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);

        // pageMode is stored as the title value.
        bundle.putString("MyChartWebViewFragment.KEY_TITLE", pageMode);
        return bundle;
    }

    @Override
    public boolean isResultViewable(PatientContext patientContext, String pageMode) {
        // A null or unauthorized context returns false here, before pageMode is examined.
        if (getPatientAccessResult(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return false;
        }
        // Only a pageMode containing h2g_org_id or eorgid is parsed as a URI. It then counts as
        // viewable only if its pageMode query parameter is non-blank; a string with eorgid but no
        // pageMode parameter gives false. Any other non-null or null pageMode gives true.
        if (pageMode != null && (pageMode.contains("h2g_org_id") || pageMode.contains("eorgid"))) {
            Uri uri = Uri.parse(pageMode);
            String value = uri.getQueryParameter("pageMode");
            return !StringUtils.isBlank(value);
        }
        return true;
    }

    @Override
    public String getResultsTitle() { return "pageMode"; }

    @Override
    public String getResultsSubtitle() { return "eorgid"; }

    @Override
    public String getPageTitle() {
        return "eorderid";
    }
}
