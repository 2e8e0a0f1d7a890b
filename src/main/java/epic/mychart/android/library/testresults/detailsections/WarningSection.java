/*
 * Shows a test result's warning text as a section with no header: one row with a black info icon,
 * the warning as body text and a theme-branded warning background on the row's first child.
 * hasContent is true only when the warning text is not blank.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * Represents a Test Results Detail warning section.
 */
public class WarningSection extends DetailSection<TestResultDetail> {

    /**
     * Constructor which accepts a test result detail.
     * @param data The test result detail
     * @param listener test result listener to be used for callback
     */
    public WarningSection(TestResultDetail data, @Nullable TestResultListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        // The theme is read again each time the content view is built, so the background follows
        // whatever theme is current at that moment.
        IPETheme theme = ContextProvider.getTheme();
        TestResultDetailItemRow detailItemRow = new TestResultDetailItemRow(context);
        ImageView warningIcon = new ImageView(context);
        // setPadding takes raw pixels, so this is 8 px on each side whatever the screen density.
        warningIcon.setPadding(8, 0, 8, 0);
        warningIcon.setImageResource(R.drawable.wp_icon_more_info);
        warningIcon.setColorFilter(Color.BLACK);
        detailItemRow.setIcon(warningIcon);
        detailItemRow.setBodyText(data.getWarning());
        // Relies on the row having a child at index 0 once it is built; that child gets the
        // warning color, not the row itself.
        detailItemRow.getChildAt(0).setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        detailItemRow.applyStyle();
        return detailItemRow;
    }

    @Override
    public boolean showsHeader() {
        return false;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return null;
    }

    @Override
    public boolean hasContent() {
        return !StringUtils.isBlank(data.getWarning());
    }
}
