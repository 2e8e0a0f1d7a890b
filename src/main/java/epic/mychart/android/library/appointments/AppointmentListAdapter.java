// Adapter of the appointment list: one row per section of the list view model, the header
// sections first as the view model orders them, and a footer that keeps room for the bottom
// button. A section row shows the section's title and one line per item, and follows the
// section's items as they change.
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.appointments.ViewModels.AppointmentActionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentRequestsListViewModel;
import epic.mychart.android.library.appointments.ViewModels.BannerViewModel;
import epic.mychart.android.library.appointments.ViewModels.BaseListViewModel;
import epic.mychart.android.library.appointments.ViewModels.PastListViewModel;
import epic.mychart.android.library.appointments.ViewModels.PvgListViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListOffersViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListOfferViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from a raw list of HeaderItem, SectionItem and FooterItem objects, told apart with
 * instanceof. Header and section rows render their view model's items, and footer rows are blank
 * space.
 */
public class AppointmentListAdapter extends RecyclerView.Adapter<AppointmentListAdapter.ViewHolder> {

    /**
     * The view type only decides whether a holder shows section titles; every holder is built from
     * the same vertical layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SECTION = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Wraps one section view model. The row reads it only when bound, so a model swapped in
     * afterwards shows only once that row is bound again.
     */
    public static class SectionItem {
        private BaseListViewModel viewModel;

        public void setViewModel(BaseListViewModel viewModel) {
            this.viewModel = viewModel;
        }
    }

    /** A section shown without a title. */
    public static class HeaderItem extends SectionItem {
    }

    /** Empty space at the end of the list, as high as set. */
    public static class FooterItem {
        /**
         * Height in pixels, given to the footer's layout params at bind time.
         */
        private int height;
        /**
         * The footer's bound item view, set in onBindViewHolder so setHeight can resize it in
         * place; null until the first bind.
         */
        private View view;

        public FooterItem(int height) {
            this.height = height;
        }

        public void setHeight(int height) {
            // An unchanged height skips the relayout.
            if (this.height == height) {
                return;
            }
            this.height = height;
            // Before the footer is bound, only the stored height changes, and onBindViewHolder
            // applies it at bind.
            if (view != null) {
                // The bound view's own layout params keep its place in the list (its view holder).
                view.getLayoutParams().height = height;
                view.requestLayout();
            }
        }
    }

    private final Context context;
    /**
     * The adapter keeps its own copy of the list, so later changes to the caller's list are not
     * seen until setItems runs again.
     */
    private final List items = new ArrayList();

    public AppointmentListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        // A full refresh: every row is rebound, which also rebinds each section to its list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // FooterItem is tested first. HeaderItem is tested before falling back to the section
        // type, since a HeaderItem is also a SectionItem.
        return item instanceof FooterItem ? TYPE_FOOTER : item instanceof HeaderItem ? TYPE_HEADER : TYPE_SECTION;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only header holders hide titles. Footer holders get showsTitle true, but bind empties
        // their layout anyway.
        return new ViewHolder(layout, viewType != TYPE_HEADER);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object item = items.get(position);
        // A recycled holder may still follow a previous section's list. Unbinding first stops
        // those callbacks from rendering the old section into this row.
        PEBindingManager.unbindAll(holder);
        if (item instanceof FooterItem) {
            FooterItem footer = (FooterItem) item;
            // Recording the view lets FooterItem.setHeight resize this row later without a rebind.
            footer.view = holder.itemView;
            holder.layout.removeAllViews();
            // The footer's layout params are replaced with its fixed height, while section rows
            // keep wrap_content from creation.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footer.height));
            return;
        }
        // Any item that is not a footer must be a SectionItem; any other object fails this cast.
        holder.section = ((SectionItem) item).viewModel;
        holder.render();
        // Render first to show the current items, then bind. Every later change to the section's
        // list then calls one of the list callbacks below, and each of them renders the whole
        // section again.
        holder.section.itemsObservable.bindList(holder, holder);
    }

    /**
     * Builds each section row by hand from text views and follows the section's observable list.
     * The holder is passed as both sender and listener when binding.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements IPEListEventListener<ViewHolder, Object> {
        private final LinearLayout layout;
        private final boolean showsTitle;
        private BaseListViewModel section;

        ViewHolder(LinearLayout layout, boolean showsTitle) {
            super(layout);
            this.layout = layout;
            this.showsTitle = showsTitle;
        }

        /** A disabled or empty section shows nothing. */
        void render() {
            // Each render starts from an empty layout, so repeated renders after list changes
            // never stack up views.
            layout.removeAllViews();
            if (section == null || !section.hasItems()) {
                return;
            }
            Context context = layout.getContext();
            String title = section.getTitle(context);
            // The title is marked as an accessibility heading, so the list can be navigated by
            // section.
            if (showsTitle && !StringUtils.isBlank(title)) {
                ViewCompat.setAccessibilityHeading(addText(title, android.R.style.TextAppearance_Material_Title), true);
            }
            for (Object item : section.itemsObservable.getItems()) {
                addItem(context, item);
            }
        }

        /**
         * Picks the row form by the item's type; an object of any other type adds nothing. Taps
         * and buttons call straight into the item's or the section's view model.
         */
        private void addItem(Context context, Object item) {
            if (item instanceof AppointmentListItemViewModel) {
                AppointmentListItemViewModel row = (AppointmentListItemViewModel) item;
                View title = addText(row.getTitle(context), android.R.style.TextAppearance_Material_Subhead);
                addText(row.getSubtitle(context), android.R.style.TextAppearance_Material_Body1);
                addText(row.getProviderName(context), android.R.style.TextAppearance_Material_Body1);
                // Tapping the title selects the row. A long press calls press and returns true to
                // consume the event.
                title.setOnClickListener(v -> row.select());
                title.setOnLongClickListener(v -> {
                    row.press();
                    return true;
                });
                if (row.isExternal()) {
                    addButton(context.getString(R.string.wp_appointment_list_organization), row::showOrganization);
                }
                AppointmentActionsViewModel actions = row.actions;
                // Action buttons appear in the fixed order check in, arrive, more, cancel, each
                // only when its action is available.
                if (actions.canCheckIn()) {
                    addButton(context.getString(R.string.wp_appointment_list_check_in), actions::checkIn);
                }
                if (actions.canArrive()) {
                    addButton(context.getString(R.string.wp_appointment_list_arrive), actions::arrive);
                }
                if (actions.hasDeepLink()) {
                    addButton(context.getString(R.string.wp_appointment_list_more), actions::openDeepLink);
                }
                if (actions.canCancel()) {
                    addButton(context.getString(R.string.wp_appointment_list_cancel), actions::cancel);
                }
            } else if (item instanceof AppointmentCellViewModel) {
                AppointmentCellViewModel cell = (AppointmentCellViewModel) item;
                View title = addText(cell.getTitle(context), android.R.style.TextAppearance_Material_Subhead);
                addText(cell.getSubtitle(context), android.R.style.TextAppearance_Material_Body1);
                title.setOnClickListener(v -> cell.openAppointment());
                if (cell.isShowNotes()) {
                    addButton(context.getString(R.string.wp_appointment_list_notes), cell::onNotesClicked);
                }
                if (cell.isShowFeedback()) {
                    addButton(context.getString(R.string.wp_appointment_list_feedback), cell::onFeedbackClicked);
                }
                if (cell.isCheckInAvailable()) {
                    addButton(context.getString(R.string.wp_appointment_list_check_in), cell::onCheckInClicked);
                }
            } else if (item instanceof WaitListOfferViewModel) {
                WaitListOfferViewModel offer = (WaitListOfferViewModel) item;
                View description = addText(offer.getAppointmentDescription(context), android.R.style.TextAppearance_Material_Subhead);
                addText(offer.getOfferDateText(context), android.R.style.TextAppearance_Material_Body1);
                // Tapping the description selects the offer only inside a WaitListOffersViewModel.
                // The accept and decline buttons are added in any section.
                if (section instanceof WaitListOffersViewModel) {
                    description.setOnClickListener(v -> ((WaitListOffersViewModel) section).selectOffer(offer));
                }
                addButton(offer.getAcceptText(context), offer::acceptOffer);
                addButton(offer.getDeclineText(context), offer::declineOffer);
            } else if (item instanceof AppointmentRequest) {
                AppointmentRequest request = (AppointmentRequest) item;
                addButton(request.getName(), () -> ((AppointmentRequestsListViewModel) section).selectRequest(request));
            } else if (item instanceof BannerViewModel) {
                BannerViewModel banner = (BannerViewModel) item;
                // The banner title and body are read once, at render. A missing value passes null
                // text to addText.
                DisplayText title = banner.titleText.getValue();
                DisplayText body = banner.bodyText.getValue();
                addText(title == null ? null : title.getString(context), android.R.style.TextAppearance_Material_Subhead);
                addText(body == null ? null : body.getString(context), android.R.style.TextAppearance_Material_Body1);
            } else if (item instanceof DisplayText) {
                // A plain DisplayText item becomes a button whose action depends on the section:
                // it loads more past appointments, opens the visit guide, or does nothing in other
                // sections.
                addButton(((DisplayText) item).getString(context), () -> {
                    if (section instanceof PastListViewModel) {
                        ((PastListViewModel) section).loadMore(item);
                    } else if (section instanceof PvgListViewModel) {
                        ((PvgListViewModel) section).openVisitGuide();
                    }
                });
            }
        }

        /**
         * Every line gets the general margin on both sides and a quarter of it above and below;
         * with a 16 px margin that is 16 and 4. Blank text is still added but set GONE, so it
         * takes no room while callers can still attach listeners to the returned view.
         */
        private TextView addText(String text, int appearance) {
            TextView view = new TextView(layout.getContext());
            view.setTextAppearance(appearance);
            int padding = layout.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
            view.setPadding(padding, padding / 4, padding, padding / 4);
            view.setText(text);
            view.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
            layout.addView(view);
            return view;
        }

        private void addButton(String text, Runnable action) {
            TextView view = addText(text, android.R.style.TextAppearance_Material_Button);
            // The colour is read from resources with no theme, so theme attributes are not
            // resolved for it.
            view.setTextColor(layout.getResources().getColor(R.color.wp_appointment_list_action, null));
            view.setOnClickListener(v -> action.run());
        }

        /**
         * Every list callback rebuilds the whole section and ignores the ranges it is given; the
         * old and new lists are not used either.
         */
        @Override
        public void onListSet(ViewHolder sender, List<Object> oldList, List<Object> newList) {
            render();
        }

        @Override
        public void onItemsInserted(ViewHolder sender, List<Object> oldList, List<Object> newList, PEIndexRange range) {
            render();
        }

        @Override
        public void onItemsRemoved(ViewHolder sender, List<Object> oldList, List<Object> newList, PEIndexRange range) {
            render();
        }

        @Override
        public void onItemsReplaced(ViewHolder sender, List<Object> oldList, List<Object> newList, PEIndexRange oldRange, PEIndexRange newRange) {
            render();
        }
    }
}
