/*
 * Holds the health summary header row. It looks up its text view once, when created, and sets that
 * view's text from a string resource on each bind.
 */
package epic.mychart.android.library.healthsummary

import android.view.View
import com.brivitra.patientengagement.core.ui.MyChartTextView
import epic.mychart.android.library.R

class HealthSummaryHeaderViewHolder(view: View)
    : HealthSummaryViewHolder(view) {

    private val headerText = view.findViewById<MyChartTextView>(R.id.wp_hsu_header)!!

    fun setHeaderText(textResId: Int) {
        headerText.setText(textResId)
    }

    companion object {
        @JvmField
        val DEFAULT_STYLE = MyChartTextView.DEFAULT_STYLE
    }

}
