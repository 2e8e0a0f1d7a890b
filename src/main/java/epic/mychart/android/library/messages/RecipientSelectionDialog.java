/*
 * Shows a single-choice dialog of message recipients, rendered through a ProviderChoiceAdapter,
 * and updates a provider image to match the chosen recipient. The dialog is built on the first
 * show and reused afterwards. Choosing an item runs the base selection logic, then binds the
 * image.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.customviews.SingleChoiceDialogBase;

public class RecipientSelectionDialog extends SingleChoiceDialogBase {

    private ProviderImageView providerImage;

    public RecipientSelectionDialog(TextView button, int listRes, ProviderImageView providerImage) {
        super(button, listRes);
        this.providerImage = providerImage;
    }

    @Override
    protected String getItemText(int itemIndex) {
        // Items are cast to MessageRecipient, so any other item type fails here.
        MessageRecipient recipient = (MessageRecipient) items.get(itemIndex);
        return recipient.getDisplayName();
    }

    @Override
    public void show(Activity activity, View anchor) {
        // The dialog is created only once. Later calls just show the cached instance.
        if (dialog == null) {
            ProviderChoiceAdapter adapter = new ProviderChoiceAdapter(activity, items);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(titleResId));
            builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Dismissing right after selection makes a single tap both choose and close.
                    onItemSelected(item);
                    dialog.dismiss();
                }
            });

            dialog = builder.create();
            dialog.setOwnerActivity(activity);
        }

        dialog.show();
    }

    @Override
    public void onItemSelected(int itemIndex) {
        super.onItemSelected(itemIndex);

        // Out-of-range indexes such as -1 skip the image update, while the base class still
        // receives the call.
        if (itemIndex >= 0 && itemIndex < getItemCount()) {
            MessageRecipient recipient = (MessageRecipient) items.get(itemIndex);
            providerImage.bind(recipient, recipient.getDisplayName());
        }
    }

    @Override
    protected int getItemCount() {
        return items.size();
    }

    public ProviderImageView getProviderImage() {
        return providerImage;
    }
}
