/*
 * Hosts the message screens in one fragment container, starting either with a single message or
 * with the inbox list. onInitialize reads a message id from query parameters or intent extras.
 * With an id, it opens that message directly. Without one, it replaces any fragment in the
 * container with a fresh inbox list. showMessageDetails stacks a detail fragment over the hidden
 * list, with a shared-element animation and a back-stack entry. Folder, delete and receive events
 * are forwarded to the list. Delete requests pass through a confirmation that reports failures
 * back to the list.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Slide;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

public class MessagesActivity extends TitledMyChartActivity
        implements MessageFragment.MessageListener, MessageListFragment.Listener, MessageService.DeleteRequestListener,
        IRemoteOrganizationSupport {


    /**
     * Query-parameter name for a plain message id. "mid" is accepted as well.
     */
    public static String MESSAGE_ID_KEY = "messageid";
    public static String IS_ENCRYPTED_KEY = "isencrypted";
    /**
     * Intent extra that makes the list open the ask-a-question flow. addAskQuestionExtra sets it.
     */
    public static String ASK_QUESTION_EXTRA = "ASK_QUESTION";
    private MessageFragment messageFragment; //The message fragment that will be added to the content. (Show message details)
    private MessageListFragment listFragment; //Containing the actual list of messages.
    /**
     * Its bottom margin follows the app bar in onOffsetChanged.
     */
    private FrameLayout fragmentContainer;

    @Override
    protected void onInitialize() {
        fragmentContainer = (FrameLayout) findViewById(R.id.wp_message_fragment_container);

        // Without messaging permissions, the title comes from the feature name rather than the
        // inbox tab title.
        if (MessageService.hasMessagingPermissions()) {
            setTitle(R.string.wp_messages_tabbar_inbox_title);
        } else {
            setTitle(BaseFeatureType.MESSAGES_LIST.getName(this));
        }

        Intent intent = getIntent();
        String mid = null;
        String org = null;
        boolean decrypt = false;

        //The query parameters may name a specific message to show.
        if (intent.hasExtra("queryparameters")) {
            ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
            // Parameters are read in order, so later matches overwrite earlier ones. For example,
            // mid=1 then emid=2 leaves id 2 with decrypt true. emid=2 then mid=1 leaves id 1, but
            // decrypt stays true.
            for (Parameter param : params) {
                if (param.getName().equalsIgnoreCase("mid") || param.getName().equalsIgnoreCase(MESSAGE_ID_KEY)) {
                    mid = param.getValue();
                }
                if (param.getName().equalsIgnoreCase("emid")) {
                    mid = param.getValue();
                    decrypt = true;
                }
                // The organization id is passed on to the fragment that loads the message by id.
                if (param.getName().equalsIgnoreCase("h2g_org_id")) {
                    org = param.getValue();
                }
            }// for
        }//if (has query params)

        //Fall back to the message id passed as intent extras.
        if (mid == null) {
            mid = intent.getStringExtra(".messages.MessageService#KEY_MESSAGE_ID");
            // On this path decrypt is reassigned from the extra and defaults to false.
            decrypt = intent.getBooleanExtra(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", false);
        }
        if (mid != null) {
            // If the framework restored a MessageFragment into the container, it is reused rather
            // than a second one being added on top.
            Fragment restoredFragment = getSupportFragmentManager().findFragmentById(R.id.wp_message_fragment_container);
            if (restoredFragment instanceof MessageFragment) {
                messageFragment = (MessageFragment) restoredFragment;
            } else {
                showMessageFragment(mid, decrypt, org);
            }
        } else {
            // Removing the old fragment in the same transaction that adds the new list leaves a
            // single list after recreation.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.wp_message_fragment_container);
            boolean restored = false;

            // Remove any existing fragment, noting whether it was a restored message list.
            if (existingFragment != null) {
                transaction.remove(existingFragment);

                // A restored list's isRestored flag stops the ask-question flow from starting a
                // second time after recreation.
                if (existingFragment instanceof MessageListFragment) {
                    MessageListFragment messageListFragment = (MessageListFragment) existingFragment;
                    restored = messageListFragment.isRestored();
                }
            }

            //No message ID, add (or display) the MessageListFragment.
            listFragment = MessageListFragment.newInstance(MessageService.MessageFolder.INBOX);

            // The flag is copied into the new list's arguments only when the extra is true and the
            // old list was not restored. requireArguments throws if newInstance set no arguments.
            if (intent.hasExtra(ASK_QUESTION_EXTRA) && intent.getBooleanExtra(ASK_QUESTION_EXTRA, false) && !restored) {
                listFragment.requireArguments().putBoolean(ASK_QUESTION_EXTRA, true);
            }

            if (!listFragment.isAdded()) {
                transaction.add(R.id.wp_message_fragment_container, listFragment);
            }
            transaction.show(listFragment);

            transaction.commit();
        }
    }

    @Override
    protected void onLoadSucceeded() {
    }

    @Override
    protected void onLoadFailed() {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_msg_main_activity;
    }

    @Override
    public boolean isRemoteSessionSupported() {
        return true;
    }

    @Override
    protected void onSaveState(Bundle savedInstanceState) {
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState) {
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected boolean restoreCustomInstance(Object retainedState) {
        return false;
    }

    @Override
    protected void onApiActivityResult(int requestCode, int resultCode, Intent data) {
        super.onApiActivityResult(requestCode, resultCode, data);

        // Handles only request code 733 with RESULT_OK. A missing intent, a missing URI or no
        // message fragment yet are all ignored.
        if (requestCode == 733 && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }
            // Pass the chosen location on to the message fragment.
            if (uri != null && messageFragment != null) {
                messageFragment.saveAttachment(uri);
            }
        }
    }

    //======================================
    // Messaging Listener
    //======================================

    /**
     * Shows the details of the specified message.
     */
    public void showMessageDetails(MessageService.MessageFolder folder, Message anMessage, View cellRoot) {
        // The folder picks both the title and the detail fragment type. The title changes only
        // when messaging permissions exist.
        if (folder == MessageService.MessageFolder.SENT) {
            if (MessageService.hasMessagingPermissions()) {
                setTitle(R.string.wp_messages_tabbar_sent_title);
            }
            messageFragment = SentMessageFragment.newInstance(anMessage);
        } else {
            if (MessageService.hasMessagingPermissions()) {
                setTitle(R.string.wp_messages_tabbar_inbox_title);
            }
            messageFragment = InboxMessageFragment.newInstance(anMessage);
        }
        // Slide on enter and MessageDetailsTransition on shared-element return, plus a 250 ms fade
        // when the list comes back.
        messageFragment.setEnterTransition(new Slide());
        messageFragment.setSharedElementReturnTransition(new MessageDetailsTransition());

        listFragment.setReenterTransition(new Fade().setDuration(250));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The list is hidden rather than removed, and the transaction goes on the back stack. So
        // Back pops the detail and shows the same list instance again.
        transaction.add(R.id.wp_message_fragment_container, messageFragment)
                .addSharedElement(cellRoot, "messageanimation")
                .hide(listFragment)
                .show(messageFragment)
                .addToBackStack("");
        transaction.commit();
    }

    public void showMessageFragment(String messageId, boolean isEncrypted, String orgId) {
        // Used when the activity opens on a message id. The fragment loads the message by id, and
        // unlike showMessageDetails there is no back-stack entry and no list beneath it.
        messageFragment = InboxMessageFragment.newInstanceForMessageId(messageId, isEncrypted, orgId);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.wp_message_fragment_container, messageFragment)
                .show(messageFragment)
                .commit();
    }

    /**
     * Gives the delete callback the current list fragment. It is null when the activity started on
     * a single message.
     */
    static MessageListFragment getListFragment(MessagesActivity activity) {
        return activity.listFragment;
    }

    // Marks the intent so the message list opens the ask-a-question flow.
    public static Intent addAskQuestionExtra(Intent intent) {
        intent.putExtra(ASK_QUESTION_EXTRA, true);
        return intent;
    }

    // Adds the id of the message to open directly.
    public static Intent addMessageIdExtras(Intent intent, String messageId, boolean isEncrypted) {
        // These keys match the fallback read in onInitialize, so an intent built here opens that
        // message directly.
        intent.putExtra(".messages.MessageService#KEY_MESSAGE_ID", messageId);
        intent.putExtra(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", isEncrypted);
        return intent;
    }

    @Override
    public void onMessageFolderChanged(Message anMessage, MessageService.MessageFolder newFolder) {
        // Events are forwarded only when a list exists. When the activity was launched straight
        // into a message, listFragment is null and the event is dropped.
        if (listFragment != null) {
            listFragment.onMessageFolderChanged(anMessage, newFolder);
        }
    }

    @Override
    public void onMessageDeleted(Message message) {
        if (listFragment != null) {
            listFragment.onMessageDeleted(message);
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        if (listFragment != null) {
            listFragment.onMessageReceived(message);
        }
    }

    @Override
    public void setTitleForFolder(MessageService.MessageFolder folder) {
        // if MESSAGES is disabled then don't set any view
        if (!MessageService.hasMessagingPermissions()) {
            return;
        }
        if (folder == MessageService.MessageFolder.SENT) {
            setTitle(R.string.wp_messages_tabbar_sent_title);
        } else {
            setTitle(R.string.wp_messages_tabbar_inbox_title);
        }
    }

    @Override
    protected boolean isDataLoaded() {
        return true;
    }

    @Override
    protected boolean hasRequiredData() {
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);

        if (fragmentContainer != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams();
            // The bottom margin is the app bar height plus its offset, which goes negative as the
            // bar collapses. For example, a 160 px bar at offset -60 gives a 100 px margin, and
            // fully collapsed at -160 gives 0.
            layoutParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            fragmentContainer.requestLayout();
        }
    }

    @Override
    public void onDeleteRequested(final Message message, final MessageService.MessageFolder folder, final MessageViewHolder viewHolder) {
        // Deletion goes through the MessageService confirmation. On error the request is handed
        // back to the list. On success the list is told the message changed within its folder.
        MessageService.confirmDelete(this, message, folder, new MessageService.DeleteCallback() {
            @Override
            public void onError(WebServiceResult result) {
                // The list is looked up when the callback fires, not when the request is made.
                MessageListFragment listFragment = MessagesActivity.getListFragment(MessagesActivity.this);
                if (listFragment != null) {
                    listFragment.onDeleteRequested(message, folder, viewHolder);
                }
            }

            @Override
            public void onSuccess(String messageIdToDelete) {
                onMessageFolderChanged(message, folder);
            }
        });
    }
}
