/*
 * Supplies the patient goals row to a RecyclerView as at most one item. On each bind, the loaded
 * notes go to the view holder, which picks which of its states to show.
 */
package epic.mychart.android.library.healthsummary

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import epic.mychart.android.library.R

class PatientGoalsAdapter(
    private val context: Context,
    private val notesInfo: PersonalNotesInfo?,
    private val readOnly: Boolean
) : RecyclerView.Adapter<PatientGoalsViewHolder>() {

    /**
     * Null notes or read-only mode give zero items, so no goals card is created at all.
     */
    override fun getItemCount(): Int = if (notesInfo != null && !readOnly) 1 else 0

    override fun onBindViewHolder(holder: PatientGoalsViewHolder, position: Int) {
        holder.onNotesLoaded(notesInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatientGoalsViewHolder {
        return PatientGoalsViewHolder(
            LayoutInflater.from(context).inflate(R.layout.wp_patient_goals, parent, false),
            context
        )
    }
}
