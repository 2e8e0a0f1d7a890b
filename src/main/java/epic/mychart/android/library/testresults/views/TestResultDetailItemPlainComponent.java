/*
 * A detail row for a component without a graph. It shows the name and units, the value text, the
 * standard range, an abnormal icon and an optional comment, all stacked in one inflated layout.
 * bind fills these from a TestComponent, hides the parts that have no data and sets a spoken
 * summary.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.TestResultTextHelper;

/**
 * View used for showing components without graphs on the Test Result Detail view.
 */
public class TestResultDetailItemPlainComponent extends LinearLayout {
    private ImageView abnormalIcon;
    private TextView nameUnitsLabel;
    private TextView valueLabel;
    private TextView stdRangeLabel;
    private TextView stdRangeText;
    private FrameLayout commentsContainer;
    private RelativeLayout valueContainer;
    private RelativeLayout stdRangeContainer;

    /**
     * @see View#View(Context)
     */
    public TestResultDetailItemPlainComponent(Context context) {
        super(context);

        initViews();
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public TestResultDetailItemPlainComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), getItemLayoutId(), this);

        //noinspection AndroidLintClickableViewAccessibility
        setFocusable(true);

        abnormalIcon = view.findViewById(R.id.wp_testdetail_abnormal_icon);
        nameUnitsLabel = view.findViewById(R.id.wp_testdetail_component_name_units);
        valueLabel = view.findViewById(R.id.wp_testdetail_component_value);
        stdRangeLabel = view.findViewById(R.id.wp_testdetail_component_stdrange_label);
        stdRangeText = view.findViewById(R.id.wp_testdetail_component_stdrange);
        commentsContainer = view.findViewById(R.id.wp_testdetail_commentscontainer);
        valueContainer = view.findViewById(R.id.wp_testdetail_value_container);
        stdRangeContainer = view.findViewById(R.id.wp_testdetail_stdrange_container);
    }

    private void addCommentText(String text) {
        TextView view = new TextView(getContext());
        view.setTextAppearance(getContext(), R.style.WP_Text_Body_Secondary);
        view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        view.setText(text);
        // Added full width with wrap-content height, under the secondary body style.
        commentsContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void addCommentWebView(String htmlCommentFormat) {
        InlineWebViewContainer view = new InlineWebViewContainer(getContext());
        commentsContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.loadHtml(htmlCommentFormat);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_component_stack;
    }

    /**
     * Binds the TestComponent data to the plain component.
     * @param component The TestComponent to bind to the plain component.
     */
    public void bind(TestComponent component) {
        // The summary becomes the spoken description for the whole row.
        setContentDescription(TestResultTextHelper.getComponentSummary(getContext(), component));

        abnormalIcon.setVisibility(component.isAbnormal() ? VISIBLE : GONE);
        nameUnitsLabel.setText(TestResultTextHelper.getComponentLabel(getContext(), component));
        // The value text comes from TestResultTextHelper rather than straight from the component.
        valueLabel.setText(TestResultTextHelper.getValueText(getContext(), component));

        // A blank standard range hides its whole container, label included; nothing here makes it
        // visible again on a later bind.
        if (!StringUtils.isBlank(component.getStandardRange())) {
            stdRangeText.setText(component.getStandardRange());
        } else {
            stdRangeContainer.setVisibility(View.GONE);
        }

        // An HTML comment wins over plain text. Each bind adds a new comment view, and if both are
        // blank the container is hidden.
        if (!StringUtils.isBlank(component.getHtmlComment())) {
            addCommentWebView(component.getHtmlComment());
        } else if (!StringUtils.isBlank(component.getComment())) {
            addCommentText(component.getComment());
        } else {
            commentsContainer.setVisibility(View.GONE);
        }
    }
}
