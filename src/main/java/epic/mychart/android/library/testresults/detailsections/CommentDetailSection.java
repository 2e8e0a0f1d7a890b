/*
 * Shows the non-blank comments on a test result under a header whose text comes from the custom
 * strings. Comments that ImageLoader.canLoadImage accepts become spoken-comment items bound to the
 * whole comment. Every other comment becomes a text row whose subtitle gives the formatted date
 * and time it was viewed, when that date is known.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.testresults.TestComment;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailItemSpoken;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;
import epic.mychart.android.library.utilities.DateUtil;

public class CommentDetailSection extends DetailSection {

    public CommentDetailSection(TestResultDetail data, TestResultListener listener) {
        super(data, listener);
    }

    @Override
    @NonNull
    protected View createContentView(@NonNull Context context) {
        TestResultDetailMultipleItemContainerView commentContainer = new TestResultDetailMultipleItemContainerView(context);

        // Blank comments are skipped here, matching hasContent, which counts only non-blank text.
        for (TestComment private_comment : ((TestResultDetail) data).getComments().getItems()) {
            String commentText = private_comment.getText();
            if (StringUtils.isBlank(commentText)) continue;

            // Build comments with viewed dates if applicable
            if (ImageLoader.canLoadImage(private_comment)) {
                TestResultDetailItemSpoken spokenItem = new TestResultDetailItemSpoken(context);
                spokenItem.bind(private_comment);
                commentContainer.addItem(spokenItem);
            } else {
                // Otherwise add a regular comment row.
                TestResultDetailItemRow commentRow = new TestResultDetailItemRow(context);
                String subtitle = null;
                if (private_comment.getViewedDate() != null) {
                    String date = DateUtil.formatDate(context, private_comment.getViewedDate());
                    String time = DateUtil.formatDateWithType(context, private_comment.getViewedDate(), DateUtil.DateFormatType.TIME);
                    // The viewed date and time are formatted separately and combined through
                    // getStringBidi with the viewed format string. A comment with no viewed date
                    // gets a null subtitle.
                    subtitle = StringUtils.getStringBidi(context, R.string.wp_testdetail_commmentviewed, date, time);
                }
                commentRow.addTextWithSubtitle(commentText, false, subtitle);
                commentContainer.addItem(commentRow);
            }
        }

        return commentContainer;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(@NonNull Context context) {
        return CustomStrings.getString(context, CustomStrings.StringType.DOCTORS_COMMENT_HEADER);
    }

    @Override
    public boolean hasContent() {
        // Requires a non-null comment list with at least one non-blank comment. A list holding
        // only blank comments hides the whole section instead of showing an empty container.
        if(((TestResultDetail) data).getComments() != null && ((TestResultDetail) data).getComments().hasItems()) {
            for(TestComment comment : ((TestResultDetail) data).getComments().getItems()){
                if(!StringUtils.isBlank(comment.getText())){
                    return true;
                }
            }
        }
        return false;
    }
}
