// The screen of one test result: hosts the result's detail web page (the test results component's detail fragment for the order) under the result's name.
package epic.mychart.android.library.testresults;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.WPUser;

public class TestResultDetailActivity extends ComponentActivity {

    /**
     * @return the intent showing the order's result for the patient at patientIndex, or null when
     * the test results component is missing or refuses access. The detail page is given only the
     * order id; category and isDxrOrg are not passed on.
     */
    public static Intent makeIntent(Context context, int patientIndex, String orderId, String category, boolean isDxrOrg) {
        ITestResultsComponentAPI api = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
        if (api == null) {
            return null;
        }
        Fragment fragment = api.createResultDetailFragment(WPUser.getPatientContext(patientIndex), null, orderId);
        Intent intent = ComponentActivity.createIntent(context, fragment);
        return intent == null ? null : intent.setClass(context, TestResultDetailActivity.class);
    }

    /**
     * The title is the "testResultName" extra that the caller adds to the intent, when given.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        String name = getIntent().getStringExtra("testResultName");
        if (!StringUtils.isBlank(name)) {
            setTitle(name);
        }
    }
}
