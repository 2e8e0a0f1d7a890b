/*
 * A flat card, with no corner radius, that stacks content in one LinearLayout. Callers add text,
 * HTML, whole views or columns. The text helpers chain into addTextWithSubtitleAndHeader and place
 * an optional header, the body and an optional subtitle in that order. setHorizontalOrientation
 * together with addColumnView turns the stack into side-by-side columns.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;

/**
 * Row used to display data for the RecyclerView on the Test Result Detail view.
 */
public class TestResultDetailItemRow extends CardView {
    private LinearLayout rowLayout;

    /**
     * @see CardView#CardView(Context)
     */
    public TestResultDetailItemRow(Context context) {
        super(context);

        initViews();
    }

    /**
     * @see CardView#CardView(Context, AttributeSet)
     */
    public TestResultDetailItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        View layout = View.inflate(getContext(), getItemLayoutId(), this);

        rowLayout = layout.findViewById(R.id.wp_testdetail_row_linearlayout);
        // Square corners; compat padding keeps room for the card shadow, and the corner-overlap
        // setting pads content away from the corners.
        setRadius(0);
        setUseCompatPadding(true);
        setPreventCornerOverlap(true);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_row;
    }

    private void addHtmlText(String htmlCommentFormat) {
        InlineWebViewContainer webView = new InlineWebViewContainer(getContext());
        // The web view is attached to the row before its HTML is loaded.
        addChildView(webView);
        webView.loadHtml(htmlCommentFormat);
    }

    /**
     * resId is a text style, so headers and subtitles can share this helper with the body text.
     */
    private void addTextView(String text, int resId) {
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(), resId);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        textView.setText(text);
        addChildView(textView);
    }

    /**
     * Adds the provided View to this row's layout.
     * @param view The View to be added to the layout.
     */
    public void addChildView(View view) {
        // Full width with wrap-content height, which suits the default vertical stack.
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rowLayout.addView(view, layoutParams);
    }

    /**
     * Adds the provided text to this row.
     * @param text The text to be added.
     * @param isHtml A boolean indicating whether the text should be formatted as HTML.
     */
    public void addText(String text, boolean isHtml) {
        // Goes through addTextWithSubtitle with a null subtitle, which is then skipped as blank.
        addTextWithSubtitle(text, isHtml, null);
    }

    /**
     * Adds the provided text to this row with a subtitle.
     * @param text The text to be added.
     * @param isHtml A boolean indicating whether the text should be formatted as HTML.
     * @param subtitle The String value for the text's subtitle.
     */
    public void addTextWithSubtitle (String text, boolean isHtml, String subtitle) {
        addTextWithSubtitleAndHeader(text, isHtml, subtitle, null);
    }

    /**
     * Adds the provided text with a header and subtitle to this row.
     * @param text The text to be added.
     * @param isHtml A boolean indicating whether the text should be formatted as HTML.
     * @param subtitle The String value for the text's subtitle.
     * @param headerText The String value for the text's header.
     */
    public void addTextWithSubtitleAndHeader (String text, boolean isHtml, String subtitle, String headerText) {
        // Order is header, body, subtitle. A blank or null header or subtitle is left out, while
        // the body is always added.
        if (!StringUtils.isBlank(headerText)) {
            addTextView(headerText, R.style.WP_Text_Subhead_Secondary);
        }

        if (isHtml) {
            addHtmlText(text);
        } else {
            addTextView(text, R.style.WP_Text_Body);
        }

        if (!StringUtils.isBlank(subtitle)) {
            addTextView(subtitle, R.style.WP_Text_Subhead_Secondary);
        }
    }

    /**
     * Sets the orientation for this row's layout to horizontal.
     */
    public void setHorizontalOrientation () {
        // Call this before adding columns; views already added keep their own layout params.
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Adds the provided View as a column View to the row's layout.
     * @param view The View to be added to the row's layout.
     */
    public void addColumnView(View view) {
        // Wrap-content width with full height, so columns sit side by side once the layout is
        // horizontal.
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        rowLayout.addView(view, layoutParams);
    }

    /**
     * Adds the provided text to this row.
     * @param plainText The text to be added.
     */
    public void addPlainText(String plainText) { addText(plainText, false); }
}
