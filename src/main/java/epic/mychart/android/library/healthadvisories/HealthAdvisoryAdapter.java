/*
 * Feeds a RecyclerView from one untyped list that mixes two kinds of entries: section headers
 * (DummyHealthAdvisory) and real advisories. getItemViewType gives headers type 1 and everything
 * else type 0. onCreateViewHolder inflates a layout for each type, and onBindViewHolder casts the
 * holder back using the same instanceof test, so all three must agree. For an advisory, the
 * last-done text, status text and colour come from HealthAdvisoryStatusFormatter, and the action
 * comes from HealthAdvisoryUtils, before all of them go to HealthAdvisoryViewHolder.bind.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

import java.util.List;

public class HealthAdvisoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Held by reference, not copied. Every element must be a HealthAdvisory, because every lookup
     * casts it.
     */
    private final List advisories;

    public HealthAdvisoryAdapter(final @NonNull Context context, final @NonNull List advisories) {
        this.context = context;
        this.advisories = advisories;
    }

    // bind a single advisory to its view holder
    private void bindAdvisory(final @NonNull HealthAdvisoryViewHolder viewHolder,
                              final @NonNull String name,
                              final @NonNull HealthAdvisory healthAdvisory,
                              final @NonNull HealthAdvisory.Status status,
                              final @NonNull StringBuilder result)
    {

        // These holders are passed to formatStatus. statusColor starts at the unknown-status
        // colour resource, and that colour remains if formatStatus does not change it.
        StringBuilder statusDisplay = new StringBuilder();
        StringBuilder detailDisplay = new StringBuilder();
        MutableInt statusColor = new MutableInt(R.color.wp_HealthAdvisory_Unknown);


        // result already holds the last-done text built in onBindViewHolder, and its contents are
        // read back after this call as the text shown under the title.
        HealthAdvisoryStatusFormatter.formatStatus(healthAdvisory, context, statusDisplay, detailDisplay, statusColor, result );

        // The action decides whether bind shows the mark-complete control. statusColor holds a
        // colour resource id, which is resolved to a colour int with a null theme when bind is
        // called.
        HealthAdvisoryUtils.HealthAdvisoryActions action = HealthAdvisoryUtils.getAvailableAction(healthAdvisory);
        // bind the advisory
        viewHolder.bind(name, result.toString() ,statusDisplay.toString(),context.getResources().getColor(statusColor.value, null),healthAdvisory.getDetail(),action);
    }

    // get the total number of advisories
    @Override
    public int getItemCount() {
        // Header entries are counted too, since headers and advisories share one list.
        return advisories.size();
    }

    /**
     * Headers give 1 and all other advisories give 0. onCreateViewHolder chooses its layout from
     * exactly these two values, so any new kind of entry needs a case there as well.
     */
    @Override
    public int getItemViewType(int position){
        HealthAdvisory healthAdvisory = (HealthAdvisory)advisories.get(position);
        int viewType = 0;
        if(healthAdvisory instanceof DummyHealthAdvisory){
            viewType = 1;
        }
        return viewType;
    }

    /**
     * The holder is cast according to the same instanceof test as getItemViewType. A header whose
     * four flags are all false leaves the holder's text unchanged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // get advisory at position
        HealthAdvisory healthAdvisory = (HealthAdvisory) advisories.get(position);
        if(healthAdvisory instanceof DummyHealthAdvisory){
            DummyHealthAdvisory dummyHealthAdvisory = (DummyHealthAdvisory)healthAdvisory;
            HealthAdvisoryHeaderHolder healthAdvisoryHeaderHolder = (HealthAdvisoryHeaderHolder)holder;
            // padding between header texts
            final int PADDING = Math.round(context.getResources().getDimension(R.dimen.wp_general_padding_half));
            // set overdue header text
            if(dummyHealthAdvisory.isOverdue()){
                // The flags are tested in this order and the first true one wins. The overdue
                // header gets no padding, while due, not-due and pending get half of the general
                // padding.
                healthAdvisoryHeaderHolder.setHeaderText(R.string.wp_advisory_over_due);
            }
            // set due header text
            else if(dummyHealthAdvisory.isDue()){
                healthAdvisoryHeaderHolder.setHeaderTextWithPadding(R.string.wp_advisory_due,PADDING);
            }
            // set not due header text
            else if(dummyHealthAdvisory.isNotDue()){
                healthAdvisoryHeaderHolder.setHeaderTextWithPadding(R.string.wp_advisory_not_due,PADDING);
            }
            // set pending header text
            else if(dummyHealthAdvisory.isPending()){
                healthAdvisoryHeaderHolder.setHeaderTextWithPadding(R.string.wp_advisory_pending,PADDING);
            }

        }
        else {
            // create String Builder to store the last done text
            StringBuilder result = new StringBuilder(HealthAdvisoryStatusFormatter.getLastDoneText(healthAdvisory, context));
            // bind advisory
            bindAdvisory((HealthAdvisoryViewHolder) holder, healthAdvisory.getName(), healthAdvisory, healthAdvisory.getStatus(), result);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Type 1 inflates the header layout and type 0 the item layout. Neither view is attached
        // to parent, because RecyclerView adds the view itself. Any other type returns null.
        switch (viewType){
            case 1:{
                View v = inflater.inflate(R.layout.wp_had_header, parent, false);
                return new HealthAdvisoryHeaderHolder(v);}
            case 0: {
                View v = inflater.inflate(R.layout.wp_had_item, parent, false);
                return new HealthAdvisoryViewHolder(v);}
            default:
                return null;
        }
    }
}
