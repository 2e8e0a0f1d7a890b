/*
 * A detail row with a header and one comment body, shown either as plain text or as HTML in an
 * InlineWebViewContainer. Callers set the contents with setContent or setContentAndFormat after
 * construction; the inflated layout supplies the header and the container.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;

/**
 * View used for showing components with HTML content on the Test Result Detail view.
 */
public class TestResultDetailItemHtmlComponentRow extends RelativeLayout {
    private TextView headerView;
    private FrameLayout container;

    /**
     * @see View#View(Context)
     */
    public TestResultDetailItemHtmlComponentRow(Context context) {
        super(context);

        initViews();
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public TestResultDetailItemHtmlComponentRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), getItemLayoutId(), this);

        headerView = view.findViewById(R.id.wp_testdetail_header);
        container = view.findViewById(R.id.wp_testdetail_container);
    }

    /**
     * Plain comment text in the body style, full width and wrap-content height.
     */
    private void addTextComment(String text) {
        TextView view = new TextView(getContext());
        view.setTextAppearance(getContext(), R.style.WP_Text_Body);
        view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        view.setText(text);
        container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void addWebViewComment(String htmlCommentFormat) {
        InlineWebViewContainer view = new InlineWebViewContainer(getContext());
        container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The container is added to the layout before its HTML is loaded.
        view.loadHtml(htmlCommentFormat);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_html_component_row;
    }

    /**
     * Sets the content for this row's formatted header and plain text comment contents.
     * @param title The header title, as a formatted CharSequence.
     * @param htmlCommentFormat The comment text for the row.
     */
    public void setContent(CharSequence title, String htmlCommentFormat) {
        // Always passes false, so despite its parameter name the comment is shown as plain text,
        // not HTML.
        setContentAndFormat(title, htmlCommentFormat, false);
    }

    /**
     * Sets the content for this row's formatted header and comment contents.
     * @param title The header title, as a formatted CharSequence.
     * @param commentText The comment text for the row.
     * @param format Whether the comment text is shown as HTML.
     */
    public void setContentAndFormat(CharSequence title, String commentText, boolean format) {
        // The header is replaced on each call, but a new comment view is added to the container
        // each time, so repeated calls pile up comment bodies.
        headerView.setText(title);

        if (format) {
            addWebViewComment(commentText);
        } else {
            addTextComment(commentText);
        }
    }
}
