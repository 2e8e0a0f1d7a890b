/*
 * Feeds a RecyclerView with a flat list in which an optional header title string comes first,
 * followed by the caller's entries. updateItems rebuilds that list and sets hasHeader, which
 * getItemViewType reads to give position 0 the header type. onCreateViewHolder inflates the layout
 * and holder matching that type, and bindItem passes string entries through and binds any other
 * entry as an empty string.
 */
package com.brivitra.patientengagement.problemlist.viewadapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.problemlist.R
import com.brivitra.patientengagement.problemlist.views.ProblemCardViewHolder
import com.brivitra.patientengagement.problemlist.views.ProblemListViewHolder
import com.brivitra.patientengagement.problemlist.views.SectionHeaderViewHolder

class ProblemListAdapter(
    context: Context?,
    private val encounterContext: EncounterContext?,
    list: List<Any>?,
    private val theme: IPETheme?
) : RecyclerView.Adapter<ProblemListViewHolder>() {
    /**
     * Holds the header title at index 0 when there is one, then the list entries in order;
     * updateItems replaces it wholesale.
     */
    private var items: MutableList<Any> = ArrayList()
    /**
     * True only when the last applied updateItems call got a non-null context, meaning items[0] is
     * the header string.
     */
    private var hasHeader = false

    enum class ItemViewType(internal val value: Int) {
        SECTION_HEADER(1),
        PROBLEM_CARD_CELL(2);

        companion object {
            /**
             * Turns the Int from getItemViewType back into the enum; any value other than 1 or 2
             * throws IllegalArgumentException.
             */
            fun forValue(value: Int): ItemViewType {
                return when (value) {
                    1 -> SECTION_HEADER
                    2 -> PROBLEM_CARD_CELL
                    else -> {
                        throw IllegalArgumentException()
                    }
                }
            }
        }
    }

    init {
        updateItems(context, list)
    }

    private fun buildHeaderTitle(context: Context): String {
        // A proxy viewer gets a title carrying the patient's nickname; a non-proxy viewer or a
        // null patient gets the plain title.
        if (encounterContext != null && encounterContext.isPatientProxy) {
            val patient = encounterContext.patient
            if (patient != null) {
                return StringUtils.getStringBidi(
                    context,
                    R.string.wp_problem_list_header_title_principal_problem_proxy,
                    patient.nickname
                )!!
            }
        }
        return context.getString(R.string.wp_problem_list_header_title_principal_problem)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is treated as the header only when updateItems added one; without a context
        // the first list entry gets a problem card view.
        return if (position == 0 && hasHeader) ItemViewType.SECTION_HEADER.value else ItemViewType.PROBLEM_CARD_CELL.value
    }

    fun updateItems(context: Context?, list: List<Any>?) {
        // A null list leaves the current items and hasHeader unchanged, even when the context
        // differs.
        if (list == null) {
            return
        }
        items = ArrayList()
        context?.let { items.add(buildHeaderTitle(it)) }
        // With a context and a 3-entry list, items holds 4 entries with the header at 0; with a
        // null context it holds 3, all shown as cards.
        hasHeader = context != null
        items.addAll(list)
    }

    override fun onBindViewHolder(viewHolder: ProblemListViewHolder, position: Int) {
        bindItem(viewHolder, position)
    }

    fun bindItem(viewHolder: ProblemListViewHolder, position: Int) {
        if (items.isEmpty()) {
            return
        }
        val item_object = items[position]
        // Non-String entries, such as problem objects, are bound as an empty string.
        if (item_object is String) {
            viewHolder.bind(item_object)
        } else {
            viewHolder.bind("")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProblemListViewHolder {
        // viewType comes from getItemViewType, so forValue only receives 1 or 2 here.
        return if (ItemViewType.forValue(viewType) === ItemViewType.SECTION_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.wp_problemlist_encounterspecificproblem_sectionheader, parent, false)
            SectionHeaderViewHolder(view, theme, parent.context)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.wp_problemlist_encounterspecificproblem_cell, parent, false)
            ProblemCardViewHolder(view)
        }
    }
}
