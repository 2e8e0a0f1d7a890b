/*
 * A comment row with the comment text, a provider image and a footer saying when the comment was
 * viewed. bind fills all three from a TestComment; the footer is hidden when the comment has no
 * viewed date.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.testresults.TestComment;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * Row for showing provider image, date, timestamp and comment data for a test result detail comment.
 */
public class TestResultDetailItemSpoken extends RelativeLayout {
    private TextView bodyLabel;
    private TextView footerLabel;
    private ProviderImageView providerImage;

    /**
     * @see View#View(Context)
     */
    public TestResultDetailItemSpoken(Context context) {
        super(context);

        // The context from the constructor is passed on to inflate the layout.
        initViews(context);
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public TestResultDetailItemSpoken(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, getItemLayoutId(), this);

        bodyLabel = view.findViewById(R.id.wp_testdetail_body);
        footerLabel = view.findViewById(R.id.wp_testdetail_footer);
        providerImage = view.findViewById(R.id.wp_testdetail_provider_image);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_spoken_text;
    }

    /**
     * Binds the test comment results to the spoken item.
     * @param comment The TestComment to bind to the spoken item.
     */
    public void bind(TestComment comment) {
        // The body is set from the comment text with no blank check.
        bodyLabel.setText(comment.getCommentText());
        String footerText;

        // Date and time are formatted apart and placed into the viewed-comment string through
        // StringUtils.getStringBidi.
        if (comment.getViewedDate() != null) {
            String dateText = DateUtil.formatDate(getContext(), comment.getViewedDate());
            String timeText = DateUtil.formatDateWithType(getContext(), comment.getViewedDate(), DateUtil.DateFormatType.TIME);

            footerText = StringUtils.getStringBidi(getContext(), R.string.wp_testdetail_commmentviewed, dateText, timeText);
        } else {
            // An empty footer is blank, so the footer label is hidden below.
            footerText = "";
        }

        if (!StringUtils.isBlank(footerText)) {
            footerLabel.setText(footerText);
            footerLabel.setVisibility(View.VISIBLE);
        } else {
            // The footer is hidden here and shown again when a later bind has footer text.
            footerLabel.setVisibility(View.GONE);
        }

        // The comment object and its provider info both go to the image view.
        providerImage.setProvider(comment, comment.getProviderInfo());
    }
}
