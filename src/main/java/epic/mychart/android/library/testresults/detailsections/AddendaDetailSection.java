/*
 * Shows a result's addenda as rows in one container under an addenda header. When the detail marks
 * addenda as hidden, it reads the hidden addenda list and passes the hidden flag to each row;
 * otherwise it reads the regular addenda. Each row's subtitle combines who signed the addendum and
 * when.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultAddenda;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.ArrayList;

public class AddendaDetailSection extends DetailSection {

    public AddendaDetailSection(TestResultDetail data, TestResultListener listener) {
        super(data, listener);
    }

    @Override
    @NonNull
    protected View createContentView(@NonNull Context context) {
        TestResultDetailMultipleItemContainerView addendaContainer = new TestResultDetailMultipleItemContainerView(context);

        // The same flag both chooses which list is read and is passed as the second argument to
        // every row.
        boolean hideExistingAddenda = ((TestResultDetail) data).isAddendaHidden();
        ArrayList<TestResultAddenda> addenda = hideExistingAddenda ? ((TestResultDetail) data).getHiddenAddenda().getItems() : ((TestResultDetail) data).getAddenda().getItems();

        for (TestResultAddenda addendum : addenda) {
            String addendumText = addendum.getText();
            // Blank addenda are skipped and produce no row.
            if (StringUtils.isBlank(addendumText)) continue;

            // The subtitle holds the signer line, then the signed date-and-time line. The newline
            // is added only when both exist, so a lone line has no leading break.
            StringBuilder subtitle = new StringBuilder();
            if (!TextHelper.isEmpty(addendum.getSignedBy())) {
                subtitle.append(context.getString(R.string.wp_testdetail_addendumsignedby, addendum.getSignedBy()));
            }
            if (addendum.getSignedDate() != null) {
                String date = DateUtil.formatDate(context, addendum.getSignedDate());
                String time = DateUtil.formatDateWithType(context, addendum.getSignedDate(), DateUtil.DateFormatType.TIME);
                String dateTime = context.getString(R.string.wp_testdetail_addendumsigneddatetime, date, time);
                if (subtitle.length() > 0) {
                    subtitle.append("\n");
                }
                subtitle.append(dateTime);
            }
            TestResultDetailItemRow addendumRow = new TestResultDetailItemRow(context);

            // An empty subtitle is passed as null rather than as an empty string.
            if (subtitle.length() > 0) {
                addendumRow.addTextWithSubtitleAndHeader(addendumText, hideExistingAddenda, null, subtitle.toString());
            } else {
                addendumRow.addTextWithSubtitleAndHeader(addendumText, hideExistingAddenda, null, null);
            }

            addendaContainer.addItem(addendumRow);
        }

        return addendaContainer;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(@NonNull Context context) {
        return context.getString(R.string.wp_testdetail_addendatitle);
    }

    @Override
    public boolean hasContent() {
        // The section is shown when addenda are hidden even if hasAddenda is false, because the
        // hidden list is then the one rendered.
        return ((TestResultDetail) data).isAddendaHidden() || ((TestResultDetail) data).hasAddenda();
    }
}
