/*
 * Lists message recipients as single-choice rows, each with a name and, when provider photos are
 * enabled, a picture. ListAdapterBase inflates the given row layout. It then calls
 * createViewHolder for the row's views and bindItem to fill them. bindItem casts every item to
 * MessageRecipient, so the list passed in must hold only that type.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.brivitra.patientengagement.core.images.ImageLoader;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListAdapterBase;
import epic.mychart.android.library.customviews.ProviderImageView;

import java.util.List;

/**
 * An adapter for managing views of provider names and pictures.
 */
public class ProviderChoiceAdapter extends ListAdapterBase {

    private class ProviderViewHolder {
        public ProviderImageView providerImage;
        public CheckedTextView checkedTextView;
    }

    public ProviderChoiceAdapter(Context context, List<?> providerList) {
        super(context, R.layout.wp_single_choice_list_provider_item, providerList);
    }

    @Override
    protected Object createViewHolder(View rowView) {
        // Reuses a holder stored as the row's tag. Otherwise it looks up the image and checked
        // text views in the row.
        ProviderViewHolder viewHolder = (ProviderViewHolder) rowView.getTag();
        if (viewHolder == null) {
            viewHolder = new ProviderViewHolder();
            viewHolder.providerImage = rowView.findViewById(R.id.wp_provider_image);
            viewHolder.checkedTextView = rowView.findViewById(R.id.wp_checked_textview);
        }
        return viewHolder;
    }

    @Override
    protected void bindItem(int position, Object item, Object holder, Context context) {
        // A list item that is not a MessageRecipient throws ClassCastException here.
        bindRecipient(position, (MessageRecipient) item, holder, context);
    }

    protected void bindRecipient(int position, final MessageRecipient recipient, Object holder, Context context) {
        ProviderViewHolder viewHolder = (ProviderViewHolder) holder;

        // Set name of provider
        viewHolder.checkedTextView.setText(recipient.getDisplayName());

        // Set provider image if ImageLoader is on, otherwise, set to gone to fill spacing
        if (!ImageLoader.isProviderPhotosEnabled()) {
            viewHolder.providerImage.setVisibility(View.GONE);
        } else {
            // Visibility is set on every bind, so a recycled row is never left hidden by an
            // earlier bind.
            viewHolder.providerImage.setVisibility(View.VISIBLE);
            // The recipient is passed as the image source, and its display name goes along with
            // it.
            viewHolder.providerImage.loadImage(recipient, recipient.getDisplayName());
        }
    }
}
