// Base row of the encounter problem list: each row binds the text the adapter hands it.
package com.brivitra.patientengagement.problemlist.views

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ProblemListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(text: String)
}
