package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.customobjects.WebServiceResult;

/**
 * <p>A {@link MessageFragment} subclass to be used to display a message that has been sent from the patient.</p>
 */
public class SentMessageFragment extends MessageFragment {

    private MessageListener listener;

    //region Message Binding

    /**
     * Gets an instance of a fragment for the given {@link Message message}.
     *
     * @param message The message to display.
     * @return the fragment associated with the given {@link Message message}.
     */
    public static SentMessageFragment newInstance(Message message) {
        // The message travels in the arguments, so it is restored after the fragment is recreated.
        SentMessageFragment frag = new SentMessageFragment();
        Bundle args = new Bundle();
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void onDeleteMessage(Message message) {
        MessageService.confirmDelete(getContext(), message, MessageService.MessageFolder.SENT, new MessageService.DeleteCallback() {
            @Override
            public void onSuccess(String organizationId) {
                if (listener == null || getFragmentManager() == null) {
                    return;
                }
                //notify that we removed a message
                listener.onMessageFolderChanged(SentMessageFragment.this.message, MessageService.MessageFolder.SENT);
                //pop us back to the fragment holding the folder list
                getFragmentManager().popBackStack();
            }

            @Override
            public void onError(WebServiceResult error) {

            }
        });
    }

    /**
     * Binds the message and hides the reply button.
     */
    @Override
    protected void bindMessage() {
        super.bindMessage();
        //reply has no practical use on messages you wrote, so hide the button
        replyButton.setVisibility(View.GONE);
    }

    //endregion

    //region Management Methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MessageListener) {
            listener = (MessageListener) context;
        } else {
            throw new IllegalArgumentException(context.toString() + " must implement " + MessageListener.class.getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any load so the parent fragment queries the sent folder.
        folder = MessageService.MessageFolder.SENT;
    }

    /**
     * Allows the {@link Fragment} to be removed.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    //endregion

    //region UI Management

    /**
     * Called when the view has just been created.
     *
     * @param view               The fragment view.
     * @param savedInstanceState The saved instance state to use.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //endregion
}
