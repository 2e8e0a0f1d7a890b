/*
 * Shows a mixed list of flowsheets and section headers in a RecyclerView, using view type 2 for
 * FlowsheetSectionHeader items and 1 for all others. onCreateViewHolder inflates a header or cell
 * layout for each type, and onBindViewHolder casts the holder back using the same instanceof test,
 * so the two methods must stay in step. A tapped cell hands its flowsheet to the hosting context,
 * which must implement FlowsheetListFragment.OnFlowsheetSelectedListener.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;

import java.util.List;

class FlowsheetListAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept by reference, not copied, so later changes to it show only once
     * the adapter is notified.
     */
    private List flowsheets;

    public FlowsheetListAdapter(List flowsheets) {
        this.flowsheets = flowsheets;
    }

    @Override
    public int getItemCount() {
        return flowsheets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers map to 2 and everything else to 1, and these values must match the case labels
        // in onCreateViewHolder.
        Flowsheet flowsheet = (Flowsheet)flowsheets.get(position);
        if (flowsheet instanceof FlowsheetSectionHeader) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        Flowsheet flowsheet = (Flowsheet)flowsheets.get(index);
        if(flowsheet instanceof FlowsheetSectionHeader ) {
            SectionHeaderViewHolder sectionHeaderViewHolder = ((SectionHeaderViewHolder)holder);
            FlowsheetSectionHeader flowsheetSectionHeader = (FlowsheetSectionHeader)flowsheet;
            sectionHeaderViewHolder.setTitle(flowsheetSectionHeader.getSectionTitle());
        } else{
            // Any item that is not a header is treated as a cell, which relies on getItemViewType
            // having given it type 1.
            FlowsheetCellViewHolder flowsheetItem = (FlowsheetCellViewHolder) holder;
            FlowsheetCellViewHolder.OnFlowsheetClickListener binder = new FlowsheetCellViewHolder.OnFlowsheetClickListener() {
                @Override
                public void onFlowsheetClicked(Flowsheet flowsheet) {
                    // The click reaches the hosting TrackMyHealthActivity through the holder's
                    // context, which shows the flowsheet's detail.
                    navigateToFlowsheet(
                            FlowsheetListAdapter.this,
                            ((FlowsheetCellViewHolder) holder).getContext(),
                            flowsheet);
                }
            };
            flowsheetItem.bind(flowsheet, binder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View flowsheetItemView = null;
        RecyclerView.ViewHolder itemViewHolder = null;
        switch (viewType) {
            case 1: {
                flowsheetItemView = inflater.inflate(R.layout.wp_tmh_flowsheet_cell, parent, false);
                itemViewHolder = new FlowsheetCellViewHolder(flowsheetItemView);
                break;
            }
            case 2: {
                flowsheetItemView = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);

                SectionHeaderViewHolder sectionHeaderViewHolder = new SectionHeaderViewHolder(flowsheetItemView);

                itemViewHolder = sectionHeaderViewHolder;
                break;
            }
        }
        return itemViewHolder;
    }

    /**
     * This static entry point is used by the click listener and only forwards to the private
     * openFlowsheetDetail.
     */
    static void navigateToFlowsheet(FlowsheetListAdapter adapter,
                                    Context context,
                                    Flowsheet flowsheet) {
        adapter.openFlowsheetDetail(context, flowsheet);
    }

    /**
     * The context must implement OnFlowsheetSelectedListener or the cast throws
     * ClassCastException, and this list always passes false for graph creation.
     */
    private void openFlowsheetDetail(Context context, Flowsheet flowsheet) {
        ((FlowsheetListFragment.OnFlowsheetSelectedListener) context).onFlowsheetSelected(flowsheet, false);
    }
}
