/*
 * Puts every component without an HTML value into one card under a results header. Each component
 * is tested for whether its value lies close enough to its reference range to graph. Components
 * that pass are listed first as graph rows, and the last of them shows the accessibility
 * disclaimer; all others follow as plain rows. Input order is kept within each group.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemGraphableComponent;
import epic.mychart.android.library.testresults.views.TestResultDetailItemPlainComponent;

import java.util.ArrayList;

public class GraphableResultsDetailSection extends DetailSection {
    public GraphableResultsDetailSection(ArrayList<TestComponent> data, TestResultListener listener) {
        super(data, listener);
    }

    /**
     * A NaN value, low or high bound, or a high bound not above the low bound means no graph, so
     * the component becomes a plain row.
     */
    private boolean isWithinGraphRange(TestComponent component) {
        if (Double.isNaN(component.getNumericValue()) || Double.isNaN(component.getHighRange()) ||
                (Double.isNaN(component.getLowRange()) ||(component.getHighRange() <= component.getLowRange()))) {
            return false;
        }

        // Example: low 10, high 30 gives a range of 20 and an offset of 5. A value of 45 gives 5 +
        // (45 − 30) = 20, which is ≤ 80, so it is graphed.
        double rangeRange = (component.getHighRange() - component.getLowRange());
        double offset = 0.25 * rangeRange;
        double valueRange;
        if (component.getNumericValue() > component.getHighRange()) {
            valueRange = offset + (component.getNumericValue() - component.getHighRange());
        } else {
            // A value inside the range scores half the range, which never exceeds four ranges, so
            // in-range values are always graphed. Below the range, the score is the offset plus
            // the distance below low: with low 10 and high 30, a value of 2 scores 5 + 8 = 13.
            valueRange = component.getNumericValue() < component.getLowRange() ? offset + (component.getLowRange() - component.getNumericValue()) : offset * 2.0D;
        }

        // The value may pass a bound by up to 3.75 ranges. With low 10 and high 30, values up to
        // 30 + 75 = 105 and down to 10 − 75 = −65 are graphed.
        return valueRange <= 4.0D * rangeRange;
    }

    @Override
    protected View createContentView(@NonNull Context context) {
        ArrayList<TestComponent> componentsWithinGraphRange = new ArrayList<>();
        ArrayList<TestComponent> componentsOutsideGraphRange = new ArrayList<>();

        for (TestComponent component : ((ArrayList<TestComponent>) data)) {
            if (this.isWithinGraphRange(component)) {
                componentsWithinGraphRange.add(component);
            } else {
                componentsOutsideGraphRange.add(component);
            }
        }

        LinearLayout container = createVerticalLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // index counts from 1, so it equals the list size only on the last graphable component.
        int index = 0;
        for (TestComponent graphableComponent : componentsWithinGraphRange) {
            index++;

            TestResultDetailItemGraphableComponent componentView = new TestResultDetailItemGraphableComponent(context);
            componentView.bind(graphableComponent);
            if (index == componentsWithinGraphRange.size()) {
                // Show accessibility disclaimer for the last graphable component shown.
                componentView.showAccessibilityDisclaimer();
            }
            container.addView(componentView, params);
        }

        for (TestComponent nonGraphableComponent : componentsOutsideGraphRange) {
            TestResultDetailItemPlainComponent componentView = new TestResultDetailItemPlainComponent(context);
            componentView.bind(nonGraphableComponent);
            container.addView(componentView, params);
        }

        CardView view = new CardView(context);
        view.setRadius(0);
        view.setUseCompatPadding(true);
        view.setPreventCornerOverlap(true);
        view.addView(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return view;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(@NonNull Context context) {
        return context.getString(R.string.wp_testdetail_results_row_title);
    }

    @Override
    public boolean hasContent() {
        return ((ArrayList<TestComponent>) data).size() > 0;
    }
}
