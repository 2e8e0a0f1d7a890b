/*
 * Shows one test component that carries an HTML value as a square-cornered card: an inline web
 * view with that HTML, then an optional reference-range row and an optional comments row. Its
 * header shows the component name and, when units are present, appends them after a space in a
 * secondary style. The abnormal flag goes to the header in both cases. The section has content
 * only for a non-blank HTML value, the same test buildSections uses to route a component here.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemHtmlComponentRow;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;

public class ComponentDetailSection extends DetailSection {
    public ComponentDetailSection(final TestComponent data, TestResultListener listener) {
        super(data, listener);
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull Context context) {
        LinearLayout container = createVerticalLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        InlineWebViewContainer webViewContainer = new InlineWebViewContainer(context);
        container.addView(webViewContainer, params);
        // Loads the component's HTML value, which hasContent requires to be non-blank.
        webViewContainer.loadHtml(((TestComponent) data).getHtmlValue());
        // The general margin dimension is truncated to whole pixels and applied to all four sides
        // of the web view.
        int padding = (int) context.getResources().getDimension(R.dimen.wp_general_margin);
        webViewContainer.setPadding(padding, padding, padding, padding);

        String rangeText = ((TestComponent) data).getReferenceRange();
        // The range row is added only for a non-blank reference range; otherwise the card holds
        // just the web view and any comments.
        if (!StringUtils.isBlank(rangeText)) {
            TestResultDetailItemHtmlComponentRow rangeRow = new TestResultDetailItemHtmlComponentRow(context);
            rangeRow.setContent(context.getString(R.string.wp_testdetail_rangeheader), rangeText);
            container.addView(rangeRow, params);
        }

        String commentText = null;
        boolean isHtml = false;

        // HTML comments take priority over plain comments, and isHtml records which one was chosen
        // for the row's formatting. If both are blank, commentText stays null and no comments row
        // is added.
        if (!StringUtils.isBlank(((TestComponent) data).getHtmlComments())) {
            commentText = ((TestComponent) data).getHtmlComments();
            isHtml = true;
        } else if (!StringUtils.isBlank(((TestComponent) data).getComments())) {
            commentText = ((TestComponent) data).getComments();
        }

        if (commentText != null) {
            TestResultDetailItemHtmlComponentRow commentsRow = new TestResultDetailItemHtmlComponentRow(context);
            commentsRow.setContentAndFormat(context.getString(R.string.wp_testdetail_commentsheader),
                    commentText, isHtml);
            container.addView(commentsRow, params);
        }

        CardView view = new CardView(context);
        // Radius 0 gives square corners; compat padding and corner-overlap prevention are set on
        // the card that wraps the vertical layout.
        view.setRadius(0);
        view.setUseCompatPadding(true);
        view.setPreventCornerOverlap(true);
        view.addView(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return view;
    }

    @NonNull
    @Override
    public TestResultDetailSectionHeader createHeader(@NonNull Context context) {
        TestResultDetailSectionHeader header = new TestResultDetailSectionHeader(context, getListener());
        String title = getHeaderTitle(context);
        // The units serve as the header subtitle; getSubtitle returns the same value.
        String subtitle = ((TestComponent) data).getUnits();

        if (StringUtils.isBlank(subtitle)) {
            header.setTitle(title, isHeaderAbnormal());
        } else {
            // Spans are set by character offsets into title, space and units. For example, title
            // "Glucose" (7 chars) and units "mg/dL" give "Glucose mg/dL" of length 13. The title
            // style and color cover 0 to 7, and the secondary style covers 7 to 13, including the
            // space.
            String fullText = title + " " + subtitle;
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(fullText);
            TextAppearanceSpan titleFormatSpan = new TextAppearanceSpan(context, R.style.WP_Text_Callout_Header);
            TextAppearanceSpan subtitleFormatSpan = new TextAppearanceSpan(context, R.style.WP_Text_Subhead_Secondary);
            // The title color is the branded header text color, looked up through the current
            // ContextProvider.
            ForegroundColorSpan titleColorSpan = new ForegroundColorSpan(ContextProvider.get().getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR));

            spannableBuilder.setSpan(titleFormatSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.setSpan(titleColorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.setSpan(subtitleFormatSpan, title.length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            header.setSpannedTitle(spannableBuilder, isHeaderAbnormal());
        }
        return header;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(@NonNull Context context) {
        return ((TestComponent) data).getName();
    }

    @Override
    public boolean hasContent() {
        return !StringUtils.isBlank(((TestComponent) data).getHtmlValue());
    }

    @Override
    public boolean isHeaderAbnormal() {
        return ((TestComponent) data).isAbnormal();
    }

    public String getSubtitle() {
        return ((TestComponent) data).getUnits();
    }

}
