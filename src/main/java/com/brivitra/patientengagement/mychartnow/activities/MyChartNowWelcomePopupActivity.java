/*
 * Hosts the welcome fragment in a bare activity started through newIntent, which packs the patient
 * context and the NowInfo as parcelable extras. onCreate adds the fragment only on first creation.
 * onWelcomeDone, the dismiss-listener callback, sets RESULT_DONE and finishes.
 */
package com.brivitra.patientengagement.mychartnow.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

/**
 * Shows the MyChart Now welcome screen as a popup over the encounter panel. Done closes it with
 * RESULT_DONE, which the panel stores as a dismissed welcome.
 */
public class MyChartNowWelcomePopupActivity extends AppCompatActivity implements MyChartNowWelcomeFragment.WelcomeDismissListener {

    /**
     * The value 1 equals Activity.RESULT_FIRST_USER, so it cannot clash with RESULT_OK (-1) or
     * RESULT_CANCELED (0); leaving any other way, such as pressing back, gives RESULT_CANCELED.
     */
    public static final int RESULT_DONE = 1;

    /**
     * The keys are prefixed with the class name so these extras cannot collide with others in the
     * same intent.
     */
    private static final String EXTRA_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity.EXTRA_PATIENT_CONTEXT";
    private static final String EXTRA_NOW_INFO = "com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity.EXTRA_NOW_INFO";

    public static Intent newIntent(Context context, PatientContext patientContext, NowInfo nowInfo) {
        Intent intent = new Intent(context, MyChartNowWelcomePopupActivity.class);
        intent.putExtra(EXTRA_PATIENT_CONTEXT, patientContext);
        intent.putExtra(EXTRA_NOW_INFO, nowInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The container needs an id so the fragment manager can put the restored fragment back
        // after the activity is recreated.
        content.setId(R.id.wp_mychart_now_welcome_popup_content);
        setContentView(content);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // getParcelableExtra returns null when an extra is missing, and the fragment then
            // receives null.
            PatientContext patientContext = getIntent().getParcelableExtra(EXTRA_PATIENT_CONTEXT);
            NowInfo nowInfo = getIntent().getParcelableExtra(EXTRA_NOW_INFO);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wp_mychart_now_welcome_popup_content, MyChartNowWelcomeFragment.newInstance(patientContext, nowInfo))
                    .commit();
        }
    }

    @Override
    public void onWelcomeDone() {
        setResult(RESULT_DONE);
        finish();
    }
}
