/*
 * Feeds a RecyclerView from a ViewerList, where each non-null entry is shown as a message row and
 * each null entry as a placeholder row. getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills only message rows. The folder given at
 * construction decides both how message holders are built and whether a row binds as inbox or
 * sent.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.shared.GrowableRecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ViewHelper;

public class MessageListAdapter extends RecyclerView.Adapter {

    private final ViewerList messageSource;
    private Context context;
    private MessageService.MessageActionListener callback;
    private MessageService.MessageFolder folder;

    MessageListAdapter(Context context, ViewerList source, MessageService.MessageFolder folder, MessageService.MessageActionListener callback) {
        this.context = context;
        this.messageSource = source;
        this.callback = callback;
        this.folder = folder;
    }

    @Override
    public int getItemCount() {
        return messageSource.getViewers().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a placeholder: for example, entries [m1, m2, null] with
        // isAllowAttachments true give types 0, 0, 1, and with it false give 0, 0, 2.
        if (messageSource.getViewers().get(position) != null) {
            return 0;
        } else {
            return (messageSource.isAllowAttachments()) ? 1 : 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading and spacer holders have fixed content, so only message holders bind. A folder
        // other than INBOX or SENT leaves the row unbound.
        if (holder instanceof MessageViewHolder) {
            if (folder == MessageService.MessageFolder.INBOX) {
                ((MessageViewHolder) holder).bindInbox((Message) messageSource.getViewers().get(position));
            }
            else if (folder == MessageService.MessageFolder.SENT) {
                ((MessageViewHolder) holder).bindSent((Message) messageSource.getViewers().get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context passed at construction, not the parent's context.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        switch (viewType) {
            case 0:
                // attachToRoot is false because RecyclerView attaches the row itself.
                View v = layoutInflater.inflate(R.layout.wp_msg_cell, parent, false);
                return new MessageViewHolder(context, v, callback, folder);
            case 1:
                // Both placeholder kinds reuse one dummy layout. The progress bar's visibility is
                // what tells them apart.
                View progress = layoutInflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
                View progressBar = progress.findViewById(R.id.wp_ProgressBar);
                progressBar.setVisibility(View.VISIBLE);
                return new GrowableRecyclerView.LoadingViewHolder(progress);
            default:
                View spacer = layoutInflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
                // The spacer is at least the bottom button height tall, which reserves that much
                // room in the list.
                spacer.setMinimumHeight(ViewHelper.getBottomButtonHeight(context));
                IPETheme theme = ContextProvider.getTheme();
                // With no theme, the layout's own background is kept.
                if (theme != null) {
                    spacer.setBackgroundColor(theme.getBrandedColor(parent.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                }
                View spacerProgressBar = spacer.findViewById(R.id.wp_ProgressBar);
                spacerProgressBar.setVisibility(View.GONE);
                return new GrowableRecyclerView.SpacerViewHolder(spacer);
        }
    }
}
