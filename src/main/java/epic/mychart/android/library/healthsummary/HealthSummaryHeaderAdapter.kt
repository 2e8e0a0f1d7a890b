package epic.mychart.android.library.healthsummary

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import epic.mychart.android.library.R

/**
 * RecyclerView Adapter for the header in the health summary update.
 *
 * If this screen is in read only mode, there are no items in the list
 */
class HealthSummaryHeaderAdapter(private val context: Context,
                                 private val textResId: Int,
                                 private val readOnly: Boolean) : RecyclerView.Adapter<HealthSummaryHeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HealthSummaryHeaderViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.wp_hsu_header, parent, false)
        return HealthSummaryHeaderViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Read-only screens hide the header by having no items.
        return if (readOnly) 0 else 1
    }

    override fun onBindViewHolder(holder: HealthSummaryHeaderViewHolder, position: Int) {
        holder.setHeaderText(textResId)
    }
}
