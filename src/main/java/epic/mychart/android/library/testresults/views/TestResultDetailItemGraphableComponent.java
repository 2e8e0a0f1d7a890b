/*
 * A detail row for a graphable component. It puts a TestResultComponentView next to the name and
 * units label, an abnormal icon and an optional comment. bind fills everything from one
 * TestComponent and sets a spoken summary. The graph animates only on the first bind.
 * showAccessibilityDisclaimer is a separate call that reveals a note about the plot.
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
 * View used for showing components with a graph on the Test Result Detail view.
 */
public class TestResultDetailItemGraphableComponent extends RelativeLayout {
    private TestResultComponentView graphView;
    private FrameLayout commentsContainer;
    private ImageView abnormalIcon;
    private TextView nameUnitsLabel;
    private ImageView accIcon;
    private TextView accLabel;
    public LinearLayout accDisclaimer;

    /**
     * False until the first bind, so only the first bind animates the graph and later binds redraw
     * it at once.
     */
    private boolean isBound;

    /**
     * @see View#View(Context)
     */
    public TestResultDetailItemGraphableComponent(Context context) {
        super(context);

        initViews();
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public TestResultDetailItemGraphableComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), getItemLayoutId(), this);

        //noinspection AndroidLintClickableViewAccessibility
        setFocusable(true);

        graphView = view.findViewById(R.id.wp_testdetail_component_graph);
        commentsContainer = view.findViewById(R.id.wp_testdetail_commentscontainer);
        abnormalIcon = view.findViewById(R.id.wp_testdetail_abnormal_icon);
        nameUnitsLabel = view.findViewById(R.id.wp_testdetail_component_name_units);
        accDisclaimer = view.findViewById(R.id.wp_testdetail_graphview_acc_disclaimer);
        accIcon = view.findViewById(R.id.wp_testdetail_graphview_acc_icon);
        accLabel = view.findViewById(R.id.wp_testdetail_graphview_acc_label);

        isBound = false;
    }

    private void addCommentText(String text) {
        TextView view = new TextView(getContext());
        view.setTextAppearance(getContext(), R.style.WP_Text_Body_Secondary);
        view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        view.setText(text);
        // Added full width with wrap-content height, under the secondary body style.
        commentsContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void addCommentWebView(String format) {
        InlineWebViewContainer view = new InlineWebViewContainer(getContext());
        commentsContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.loadHtml(format);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_component_graph;
    }

    /**
     * Binds the TestComponent to the graph view.
     * @param component The TestComponent to bind to the graph view.
     */
    public void bind(TestComponent component) {
        // The summary from TestResultTextHelper becomes the spoken description for the whole row.
        setContentDescription(TestResultTextHelper.getComponentSummary(getContext(), component));

        // Passes !isBound before setting it, which is why only the first bind animates.
        graphView.setComponent(component, !isBound);
        isBound = true;

        abnormalIcon.setVisibility(component.isAbnormal() ? View.VISIBLE : View.GONE);
        nameUnitsLabel.setText(TestResultTextHelper.getComponentLabel(getContext(), component));

        // An HTML comment wins over plain text. Each bind clears earlier comment views before adding
        // a new one. If both comments are blank, the container is hidden.
        commentsContainer.removeAllViews();
        commentsContainer.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(component.getHtmlComment())) {
            addCommentWebView(component.getHtmlComment());
        } else if (!StringUtils.isBlank(component.getComment())) {
            addCommentText(component.getComment());
        } else {
            commentsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Method to display test plot disclaimer when accessibility settings are enabled.
     */
    public void showAccessibilityDisclaimer() {
        // The label gets its text here before the icon, label and container are all made visible;
        // nothing in this class hides them again.
        accLabel.setText(getContext().getString(R.string.wp_testdetail_graphview_accesibility_string));
        accIcon.setVisibility(View.VISIBLE);
        accLabel.setVisibility(View.VISIBLE);
        accDisclaimer.setVisibility(View.VISIBLE);
    }
}
