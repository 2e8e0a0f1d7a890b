/*
 * A detail section with no header that shows the result's message action; tapping it opens message
 * composition for this result. It is offered only when composing is allowed, the result is not
 * from an external organization lacking external-action support, and the result has at least one
 * action item.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemAction;
import epic.mychart.android.library.utilities.ActivityUtils;

public class ActionDetailSection extends DetailSection {

    public ActionDetailSection(TestResultDetail data, TestResultListener listener) {
        super(data, listener);
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull Context context) {
        TestResultDetailItemAction action = new TestResultDetailItemAction(context);
        action.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section's data is the whole TestResultDetail, which is passed on so the
                // compose screen is built for this result.
                context.startActivity(ComposeActivity.createIntentForTestResult(context, (TestResultDetail) data));
            }
        });

        return action;
    }

    @Override
    public boolean showsHeader() {
        return false;
    }

    @Override
    public String getHeaderTitle(@NonNull Context context) {
        return null;
    }

    @Override
    public boolean hasContent() {
        // Checked first, so no organization or action-item lookups happen when messaging is
        // unavailable.
        if(!ComposeActivity.canComposeMessage()){
            return false;
        }
        if(((TestResultDetail) data).getOrganization() != null && ((TestResultDetail) data).getOrganization().isExternal() && !ActivityUtils.supportsExternalOrganizationActions()){
            return false; // Hidden for results from an external organization unless external actions are supported.
        }
        return ((TestResultDetail) data).getActionItems() != null && ((TestResultDetail) data).getActionItems().hasItems();
    }
}
