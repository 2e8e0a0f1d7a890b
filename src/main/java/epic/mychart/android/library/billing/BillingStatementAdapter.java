package epic.mychart.android.library.billing;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListAdapterBase;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

/**
 * An adapter that displays a list of available billing statements for viewing.
 */
public class BillingStatementAdapter extends ListAdapterBase {

    /**
     * Fixed at construction, so every row bound by this adapter gets the same tappable or
     * non-tappable treatment.
     */
    private final boolean interactive;

    /**
     * Constructs and returns a new {@code BillingStatementAdapter} instance using the given parameters.
     *
     * @param context       A {@link Context} object that should be used to reference resources.
     * @param textViewResId The resource ID used for each entry.
     * @param listViewItems A list of available {@link Statement} items to show as entries.
     * @param interactive   Determines whether or not the items are tappable and clickable.
     */
    public BillingStatementAdapter(final Context context, final int textViewResId, final List listViewItems, final boolean interactive) {
        super(context, textViewResId, listViewItems);
        this.interactive = interactive;
    }

    @Override
    protected Object createViewHolder(final View rowView) {
        StatementViewHolder holder = new StatementViewHolder();
        holder.readIndicator = rowView.findViewById(R.id.StatementListItem_ReadIndicator);
        holder.titleView = rowView.findViewById(R.id.StatementListItem_Title);
        holder.amountView = rowView.findViewById(R.id.StatementListItem_Amount);
        holder.itemView = rowView;

        return holder;
    }

    @Override
    protected void bindItem(final int i, final Object variantObjectRef, final Object viewHolder, final Context context) {
        Statement statement = (Statement) variantObjectRef;
        bindStatement(i, statement, viewHolder, context);
    }

    /**
     * Binds one statement row. The holder must come from createViewHolder, because the cast here
     * assumes a StatementViewHolder.
     */
    protected void bindStatement(final int i, final Statement statement, final Object viewHolder, final Context c) {
        StatementViewHolder holder = (StatementViewHolder) viewHolder;

        // Non-interactive rows are set clickable and lose their background resource. That means
        // the row takes the touch itself but shows no pressed feedback.
        if (!interactive) {
            holder.itemView.setClickable(true);
            holder.itemView.setBackgroundResource(0);
        }

        // The indicator is null-checked because a row layout may leave it out. The title and
        // amount views are not checked and must exist.
        if (holder.readIndicator != null) {
            holder.readIndicator.setStyle(UnreadIndicatorView.UnreadIndicatorStyle.BILLING_STATEMENT);
            holder.readIndicator.setUnread(!statement.isRead());
        }

        String date = DateUtil.formatDateWithType(getContext(), statement.getStatementDate(), DateUtil.DateFormatType.MEDIUM);
        holder.titleView.setText(date);
        // Read statements use the subtle font ramp and unread ones use the body ramp, matching the
        // indicator state.
        holder.titleView.setFontRamp(statement.isRead() ? FontRamp.Subtle : FontRamp.Body);

        //Voice over text
        int statementStringId = statement.isRead() ? R.string.wp_billing_voiceover_statement_title :
                R.string.wp_billing_voiceover_statement_title_unread;
        // Both voiceover strings take the formatted date as their argument. Any new format string
        // must keep that placeholder.
        holder.titleView.setContentDescription(getContext().getString(statementStringId, date));

        holder.amountView.setText(FormatterUtil.formatCurrency(statement.getAmount()));
        // The amount colour is set on every bind, so a recycled row never keeps a colour from an
        // earlier use.
        holder.amountView.setTextColor(getContext().getColor(R.color.wp_text_copay));
    }

    private static class StatementViewHolder {
        UnreadIndicatorView readIndicator;
        MyChartTextView titleView;
        MyChartTextView amountView;
        View itemView;
    }
}
