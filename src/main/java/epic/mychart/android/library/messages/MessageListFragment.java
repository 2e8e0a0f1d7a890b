/*
 * Shows one message folder as a paged list. The arguments pick the folder, and onViewCreated
 * builds the adapter and calls refreshMessages. Each page from the server goes through addPage,
 * which appends to the shared _messages list, updates the paging state and redraws. _messages
 * backs the adapter through _messageListModel and may end with a null entry. Reaching the bottom,
 * or the follow-up rule in canLoadMore, asks loadMessages for the next page, and _loading keeps
 * loadMessages from starting while a load runs. The hosting activity receives clicks, swipes and
 * delete requests, and calls the public on-methods to keep rows in step.
 */
package epic.mychart.android.library.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.todo.shared.GrowableRecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityDataSourceDialog;
import epic.mychart.android.library.community.CommunityUpdateManager;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedcontrol.OrganizationInfoDialog;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * This fragment contains a list of messages, allows users to remove items from the list, set attributes for the list, and navigate to message details.
 */
public class MessageListFragment extends BaseFragment {
    /**
     * Implemented by the hosting activity, which titles itself after the folder of the list.
     */
    public interface Listener {
        /**
         * Called from onHiddenChanged each time the fragment is shown again.
         */
        void setTitleForFolder(MessageService.MessageFolder folder);
    }

    /**
     * Read from the arguments in onCreate. It picks what getMessageList loads, is set on each
     * loaded message, and decides whether the refresh receiver is registered.
     */
    private MessageService.MessageFolder _folder;
    /**
     * Paging cursor taken from the last page's PositionInfo property. loadMessages sends it to
     * continue, while refreshMessages sends null to start over. It is only set when the
     * HAPPY_TOGETHER feature is absent.
     */
    private String _positionInfo;

    /**
     * Parsed from the last page's load-more property. Together with the list size, it decides in
     * canLoadMore whether another page is fetched at once.
     */
    private boolean _hasMoreMessages;

    /**
     * Set before a request and cleared in addPage on success or in either error handler.
     * loadMessages returns early while it is set, so hitting the bottom twice during a load sends
     * one request.
     */
    private boolean _loading;

    /**
     * Whether the fragment was recreated from a saved state.
     */
    private boolean _restored;

    private MessageListAdapter _adapter;

    /**
     * Rows shown by the adapter, in the order the pages arrived. addPage may append a trailing
     * null entry, which loadMessages strips before adding the next page.
     */
    private final List<Message> _messages = new ArrayList<>();

    private SwipeRefreshLayout _refreshLayout;
    private com.brivitra.patientengagement.core.ui.BottomButton _newMessageButton;
    private GrowableRecyclerView _rvMessages;
    private View _loadingView;
    private TextView _emptyView;
    private LinearLayout _errorBannerContainer;
    private TextView _errorBanner;
    private View _communityLoadingView;

    /**
     * Kept so the cancel button of the compose type dialog can cancel it.
     */
    private AlertDialog alertDialog;

    /**
     * Organization infos from the last successful load. A non-empty list shows the error banner
     * and fills the dialog opened from it.
     */
    private final List<OrganizationInfo> _organizationInfos = new ArrayList<>();

    /**
     * Organizations of the last page when the HAPPY_TOGETHER feature is on. loadMessages passes
     * them back with the next request.
     */
    private final List _organizations = new ArrayList<>();
    /**
     * Built while _positionInfo and _hasMoreMessages still hold their defaults, null and false,
     * since field initializers run in order. addPage pushes their later values through setLabel
     * and setAllowAttachments.
     */
    private final ViewerList _messageListModel = new ViewerList(_messages, _positionInfo, _hasMoreMessages, _organizations);

    /**
     * Registered only for the SENT folder. A sent-message broadcast reloads the list from its
     * first page.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessages();
        }
    };

    public MessageListFragment() {
    }

    /**
     * Stores the folder's int value under the key readArguments reads, so the folder comes back
     * from the arguments bundle when the fragment is recreated.
     */
    public static MessageListFragment newInstance(MessageService.MessageFolder folder) {
        MessageListFragment f = new MessageListFragment();
        Bundle args = new Bundle();
        args.putInt(".messages.MessageService#KEY_MESSAGE_FOLDER", folder.getValue());
        f.setArguments(args);
        return f;
    }

    /**
     * Sets up the adapter, the scroll listener and the swipe handling of the message list.
     */
    private void setUpRecyclerView() {
        // Both click paths ignore a message that is no longer in _messages, and they do nothing
        // unless the activity implements the matching type.
        _adapter = new MessageListAdapter(getContext(), _messageListModel, _folder, new MessageService.MessageActionListener() {
            @Override
            public void onMessageClick(Message message, View cellRoot) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MessagesActivity && _messages.indexOf(message) >= 0) {
                    ((MessagesActivity) activity).showMessageDetails(_folder, message, cellRoot);
                }
            }

            @Override
            public void onMessageAction(Message message, MessageViewHolder holder) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MessageService.DeleteRequestListener && _messages.indexOf(message) >= 0) {
                    ((MessageService.DeleteRequestListener) activity).onDeleteRequested(message, _folder, holder);
                }
            }

        });
        _rvMessages.setAdapter(_adapter);
        // Pull-to-refresh is enabled only at the top of the list. Reaching the bottom asks for the
        // next page, which loadMessages skips while a load is running.
        _rvMessages.setScrollListener(new GrowableRecyclerView.ScrollListener() {
            @Override
            public void onScrolledToTop() {
                _refreshLayout.setEnabled(true);
            }

            @Override
            public void onScrolledAwayFromTop() {
                _refreshLayout.setEnabled(false);
            }

            @Override
            public void onScrolledToBottom() {
                loadMessages();
            }
        });

        // No drag directions, and swipes in either horizontal direction. A completed swipe is
        // passed to the activity as a delete request.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MessageService.DeleteRequestListener) {
                    if (viewHolder instanceof MessageViewHolder) {
                        // The adapter position is used directly as the index into _messages.
                        int position = viewHolder.getAdapterPosition();
                        MessageService.DeleteRequestListener listener = (MessageService.DeleteRequestListener) activity;
                        Message message = _messages.get(position);
                        //noinspection ConstantConditions
                        listener.onDeleteRequested(message, _folder, (MessageViewHolder) viewHolder);
                    }
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (!(viewHolder instanceof MessageViewHolder)) {
                    return;
                }

                // A dX below zero is a swipe to the left, which marks the holder selected. A dX of
                // zero leaves the mark as it was.
                if (dX != 0) {
                    ((MessageViewHolder) viewHolder).setSelected(dX < 0);
                }

                // Only the cell root is translated by dX, so the holder's other views stay in
                // place.
                ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, ((MessageViewHolder) viewHolder).getCellRoot(), dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(_rvMessages);

    }

    /**
     * True while the server reports more messages and fewer than 25 entries are held, counting a
     * trailing null. Example: with pages of 10 and more to load, the list grows to 11 entries,
     * then 21, so two follow-up loads run. It stops at 31 until the user scrolls to the bottom.
     */
    private boolean canLoadMore() {
        return _hasMoreMessages && _messages.size() < 25;
    }

    private void updateErrorBanner() {
        // The banner appears only when the last load reported organization infos. Otherwise it is
        // hidden.
        if (_organizationInfos.isEmpty()) {
            _errorBannerContainer.setVisibility(View.GONE);
            return;
        }

        _errorBannerContainer.setVisibility(View.VISIBLE);
        _errorBanner.setText(getString(R.string.wp_community_msg_error));
        _errorBannerContainer.setOnClickListener(this::onOrganizationInfoClicked);

        // In right-to-left layouts, the banner text is aligned to the end through gravity.
        if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            _errorBanner.setGravity(Gravity.END);
            _errorBanner.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
    }

    /**
     * Uses the same two checks as startCompose: true when either the customer service feature or
     * the MEDICALADVICE security point is present. onCreateView shows the new message button only
     * then.
     */
    public static boolean canComposeMessages() {
        boolean customerServiceEnabled = BaseFeatureType.GET_CUSTOMER_SERVICE.isFeatureEnabled();
        boolean medicalAdviceEnabled = MyChartPerson.hasSecurityPoint("MEDICALADVICE", WPUser.getCurrentPerson());
        return medicalAdviceEnabled || customerServiceEnabled;
    }

    /**
     * A private helper method to check if the message list currently is or should be empty.
     *
     * @return true if the list is empty.
     */
    private boolean isMessageListEmpty() {
        // A lone null is just the trailing entry that addPage appends, with no message, so it
        // counts as empty.
        return _messages.isEmpty() || (_messages.size() == 1 && _messages.get(0) == null);
    }

    /**
     * Remove the message from the message list, as it left the list's folder.
     *
     * @param message The message to remove from the list.
     * @param folder  The folder the message was moved out of.
     */
    public void onMessageFolderChanged(Message message, MessageService.MessageFolder folder) {
        // Found through indexOf, so equals decides the match, and a message not in the list is
        // ignored.
        int messageIndex = _messages.indexOf(message);
        if (messageIndex >= 0) {
            _messages.remove(messageIndex);
            // Only this row is animated out. Later rows shift down by one in both the list and the
            // adapter.
            _adapter.notifyItemRemoved(messageIndex);
        }
    }

    /**
     * Update the message details, when a delete request for it was not carried out.
     *
     * @param message    The message model.
     * @param folder     The folder of the message.
     * @param viewHolder The viewHolder for the message.
     */
    public void onDeleteRequested(Message message, MessageService.MessageFolder folder, MessageViewHolder viewHolder) {
        // The swiped cell is moved back first, even when the message is no longer in the list.
        viewHolder.resetPosition();
        int messageIndex = _messages.indexOf(message);
        if (messageIndex >= 0) {
            _adapter.notifyItemChanged(messageIndex);
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Mark a message as read.
     *
     * @param message The message to mark as read.
     */
    public void onMessageReceived(Message message) {
        int messageIndex = _messages.indexOf(message);
        if (messageIndex >= 0) {
            // The flag is set on the instance held in the list, found by equals, not on the
            // argument.
            _messages.get(messageIndex).setRead(true);
            _adapter.notifyItemChanged(messageIndex);
        }
    }

    /**
     * Begin composing a new message.
     *
     * @param context The context to use.
     */
    public void startCompose(Context context) {
        // With both types allowed, the user picks one in a dialog. With customer service only,
        // that compose starts. With medical advice only, community compose starts when enabled,
        // otherwise plain medical advice compose. With neither, nothing happens.
        boolean customerServiceEnabled = BaseFeatureType.GET_CUSTOMER_SERVICE.isFeatureEnabled();
        boolean medicalAdviceEnabled = MyChartPerson.hasSecurityPoint("MEDICALADVICE", WPUser.getCurrentPerson());
        if (medicalAdviceEnabled && customerServiceEnabled) {
            // If there's more than one type of message the user can send, have them select the type.
            showComposeTypeDialog(context);
        } else if (customerServiceEnabled) {
            startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeCustomerService));
        } else if (medicalAdviceEnabled) {
            if (ActivityUtils.isCommunityComposeEnabled()) {
                startCommunityCompose();
            } else {
                startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeMedicalAdvice));
            }
        }
    }

    /**
     * Clear the incomplete task flagged on an incomplete task message, once all its tasks are done.
     *
     * @param message The message to clear the "has incomplete task" flag on.
     */
    public void onMessageDeleted(Message message) {
        int messageIndex = _messages.indexOf(message);
        if (messageIndex >= 0) {
            _messages.get(messageIndex).setHasIncompleteTask(false);
            _adapter.notifyItemChanged(messageIndex);
        }
    }

    /**
     * Show a dialog asking the user what type of message they want to send.
     */
    public void showComposeTypeDialog(final Context context) {
        // The order matters: onMessageTypeSelected treats index 0 as medical advice and index 1 as
        // customer service, matching this array.
        CharSequence[] choices = {CustomStrings.getString(context, CustomStrings.StringType.MED_ADVICE_TYPE),
                CustomStrings.getString(context, CustomStrings.StringType.CUST_SVC_TYPE)};
        // Reset before building so the field refers only to the dialog about to be shown.
        alertDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(R.string.wp_message_type_title);
        builder.setItems(choices, (dialog, which) -> onMessageTypeSelected(context, dialog, which));
        builder.setNegativeButton(R.string.wp_generic_cancel, (dialog, which) -> onMessageTypeCancelled(dialog, which));
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Begin composing a new community message.
     */
    public void startCommunityCompose() {
        // Stays visible until the organizations load. On failure it is not hidden, and dismissing
        // the alert finishes the activity.
        _communityLoadingView.setVisibility(View.VISIBLE);

        CommunityUpdateManager.fetchOrganizations(new CommunityUpdateManager.OrganizationsCallback() {
            @Override
            public void onOrganizationsLoaded(List<OrganizationInfo> organizations) {
                // Zero or one organization needs no choice, so a plain medical advice compose
                // starts. With two or more, the user picks one in a dialog, and the compose intent
                // carries that organization.
                if (organizations.size() <= 1) {
                    startActivity(ComposeActivity.makeIntent(getContext(), Message.MessageType.kMessageTypeMedicalAdvice));
                } else {
                    CommunityDataSourceDialog dataSourceDialog = CommunityDataSourceDialog
                            .newInstance(organizations, getString(R.string.wp_msg_organization_select));
                    dataSourceDialog.setListener(organization -> {
                        startActivity(ComposeActivity.makeOrganizationIntent(getContext(),
                                Message.MessageType.kMessageTypeMedicalAdvice, organization));
                        dataSourceDialog.dismiss();
                    });
                    dataSourceDialog.show(getActivity().getSupportFragmentManager(), "OrganizationInfoFragment");
                }
                _communityLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onOrganizationsFailed() {
                DialogHelper.showAlert(getContext(), 0, R.string.wp_generic_servererror, 0, new DialogHelper.DismissListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int actionId) {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
            }
        }, "51");
    }

    /**
     * Handle the user's choice of message type.
     *
     * @param context The context to use.
     * @param which   The index of the message type that was selected.
     */
    private void onMessageTypeSelected(Context context, DialogInterface dialog, int which) {
        // Indexes follow the choices array of showComposeTypeDialog. Any other value does nothing.
        switch (which) {
            case 0:
                // The user wants to send a medical advice message.
                if (ActivityUtils.isCommunityComposeEnabled()) {
                    startCommunityCompose();
                } else {
                    startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeMedicalAdvice));
                }
                break;
            case 1:
                // The user wants to send a customer service message.
                startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeCustomerService));
                break;
        }
    }

    private void onMessageTypeCancelled(DialogInterface dialogInterface, int which) {
        alertDialog.cancel();
    }

    /**
     * Fill up the view with messages.  Doesn't clear the adapter list, so it should only be used
     * from the refresh message list or the loadMore calls.
     *
     * @param page The page to update the view with.
     */
    private void addPage(AlertCollection page, List pageOrganizations) {
        // Each message of the page is given this fragment's folder before it joins the list. The
        // items are cast as a list of Message.
        for (Message thisMessage : (ArrayList<Message>) page.getItems()) {
            thisMessage.setFolder(_folder);
        }
        _messages.addAll(page.getItems());

        // With the HAPPY_TOGETHER feature, the page's organizations replace the stored ones and
        // paging follows the all-organizations load-more property. Otherwise PositionInfo is the
        // cursor and LoadMore is the flag. Boolean.parseBoolean gives false for a missing
        // property, which ends paging.
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            _organizations.clear();
            _organizations.addAll(pageOrganizations);
            _messageListModel.setRecipients(_organizations);
            _hasMoreMessages = Boolean.parseBoolean((String) page.getProperties().get(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS"));
        } else {
            _positionInfo = (String) page.getProperties().get("PositionInfo");
            _messageListModel.setLabel(_positionInfo);
            _hasMoreMessages = Boolean.parseBoolean((String) page.getProperties().get("LoadMore"));
        }
        _messageListModel.setAllowAttachments(_hasMoreMessages);

        // A trailing null is added when more pages exist or the user holds MEDICALADVICE.
        // loadMessages removes it before appending the next page, so it stays last.
        if (_hasMoreMessages || MyChartPerson.hasSecurityPoint("MEDICALADVICE", WPUser.getCurrentPerson())) {
            _messages.add(null);
        }
        _adapter.notifyDataSetChanged();

        // Cleared here on success. Both error handlers clear it on their own.
        _loading = false;

        updateViews();
    }

    /**
     * Load the next page of messages and add it to the list, updating our position info and whether
     * there are more messages.
     */
    private void loadMessages() {
        if (_loading) {
            return;
        }

        _loading = true;

        // Continues from the stored cursor and organizations, unlike refreshMessages, which passes
        // null for both.
        MessageService.getMessageList(_positionInfo, _organizations, _folder, new MessageService.MessageListCallback() {
            @Override
            public void onError(WebServiceResult result) {
                // A failed next page keeps the rows already shown and only shows a snackbar. Since
                // _loading is cleared, reaching the bottom again retries.
                ViewHelper.showSnackbarError(_rvMessages);
                _loading = false;
            }

            @Override
            public void onSuccess(AlertCollection alertCollection, List organizations, List organizationInfos) {
                // The trailing null comes off first so the new page follows the last real message.
                // addPage may append a new one.
                if (_messages.get(_messages.size() - 1) == null) {
                    _messages.remove(_messages.size() - 1);
                }

                _organizationInfos.clear();
                if (organizationInfos != null && !organizationInfos.isEmpty()) {
                    _organizationInfos.addAll(organizationInfos);
                }

                addPage(alertCollection, organizations);

                // Chains loads until canLoadMore is false, filling the list toward 25 entries
                // without the user scrolling.
                if (canLoadMore()) {
                    loadMessages();
                }
            }
        });
    }

    /**
     * Reload the message list from its first page.
     */
    public void refreshMessages() {
        // The NO_LIST folder has nothing to load. updateViews then hides the empty text for it.
        if (_folder == MessageService.MessageFolder.NO_LIST) {
            updateViews();
            return;
        }

        _rvMessages.resetScrollState();

        _loading = true;

        // Null cursor and organizations ask for the first page. A failure here shows an alert
        // whose dismissal finishes the activity, unlike a failed next page.
        MessageService.getMessageList(null, null, _folder, new MessageService.MessageListCallback() {
            @Override
            public void onError(WebServiceResult result) {
                _loading = false;
                DialogHelper.showAlert(getContext(), 0, R.string.wp_generic_servererror, 0, new DialogHelper.DismissListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int actionId) {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onSuccess(AlertCollection alertCollection, List organizations, List organizationInfos) {
                // The old rows and infos are dropped only once the new first page has arrived, so
                // the old list stays on screen during the reload.
                _messages.clear();
                _organizationInfos.clear();
                if (organizationInfos != null && !organizationInfos.isEmpty()) {
                    _organizationInfos.addAll(organizationInfos);
                }

                addPage(alertCollection, organizations);

                if (canLoadMore()) {
                    loadMessages();
                }
            }
        });
    }

    /**
     * Hides the loading view and the refresh spinner, then shows either the list or, for any
     * folder but NO_LIST, the empty text. The banner is updated last.
     */
    protected void updateViews() {
        _loadingView.setVisibility(View.GONE);
        _refreshLayout.setRefreshing(false);
        if (isMessageListEmpty()) {
            _refreshLayout.setVisibility(View.GONE);
            if (_folder == MessageService.MessageFolder.NO_LIST) {
                _emptyView.setVisibility(View.GONE);
            } else {
                _emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            _emptyView.setVisibility(View.GONE);
            _refreshLayout.setVisibility(View.VISIBLE);

        }
        updateErrorBanner();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment was recreated, so onViewCreated does not start compose
        // again.
        _restored = savedInstanceState != null;
        // Without arguments, _folder stays null.
        Optional.ofNullable(getArguments()).ifPresent(bun -> readArguments(bun));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.wp_msg_list_fragment, container, false);
        _loadingView = myView.findViewById(R.id.wp_messages_Loading);
        _refreshLayout = (SwipeRefreshLayout) myView.findViewById(R.id.wp_messages_root);
        _rvMessages = (GrowableRecyclerView) myView.findViewById(R.id.wp_Messages);
        _emptyView = (TextView) myView.findViewById(R.id.wp_Messages_Empty);
        _errorBannerContainer = (LinearLayout) myView.findViewById(R.id.wp_msg_h2g_error_banner_container);
        _errorBanner = (TextView) myView.findViewById(R.id.wp_msg_h2g_error_banner);
        _newMessageButton = (com.brivitra.patientengagement.core.ui.BottomButton) myView.findViewById(R.id.wp_message_new);
        _communityLoadingView = myView.findViewById(R.id.wp_community_list_loading);

        // Pulling down runs refreshMessages.
        _refreshLayout.setOnRefreshListener(this::refreshMessages);

        if (canComposeMessages()) {
            _newMessageButton.setVisibility(View.VISIBLE);
            _newMessageButton.setRecyclerView(_rvMessages);
            _newMessageButton.setOnClickListener(v -> onNewMessageClicked(v));
        }


        // Spinner colors follow the current theme's tint. With no theme, the defaults stay.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            _refreshLayout.setColorSchemeColors(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        return myView;
    }

    public boolean isRestored() {
        return _restored;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again after a message's details closed: the activity takes this folder's title.
        if (!hidden && getActivity() instanceof Listener) {
            ((Listener) getActivity()).setTitleForFolder(_folder);
        }
    }

    private void readArguments(@NonNull Bundle bundle) {
        // A missing folder key falls back to INBOX.
        int folderId = bundle.getInt(".messages.MessageService#KEY_MESSAGE_FOLDER",
                MessageService.MessageFolder.INBOX.getValue());
        _folder = MessageService.MessageFolder.getEnum(folderId);

        // Only the SENT folder listens for sent messages. onDestroy unregisters under the same
        // test, so registering and unregistering stay paired while _folder is unchanged.
        if (_folder == MessageService.MessageFolder.SENT) {
            Optional.ofNullable(getContext()).ifPresent(value -> registerRefreshReceiver(value));
        }
    }

    private void registerRefreshReceiver(@NonNull Context context) {
        BroadcastManager.registerReceiver(context, mRefreshReceiver,
                "epic.mychart.android.library.broadcast.ComposeActivity#ACTION_USER_SENT_MESSAGE");
    }

    private void onNewMessageClicked(View v) {
        startCompose(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_folder == MessageService.MessageFolder.SENT) {
            Optional.ofNullable(getContext()).ifPresent(value -> unregisterRefreshReceiver(value));
        }
    }

    private void unregisterRefreshReceiver(@NonNull Context context) {
        BroadcastManager.unregisterReceiver(context, mRefreshReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before refreshMessages, because addPage notifies it.
        setUpRecyclerView();
        refreshMessages();
        // Opened to ask a question: compose starts once, not again when the list is restored.
        if (!_restored && getArguments() != null && getArguments().getBoolean(MessagesActivity.ASK_QUESTION_EXTRA)) {
            startCompose(getContext());
        }
    }

    private void onOrganizationInfoClicked(View v) {
        final String popupTitle = getString(R.string.wp_community_msg_popup_title);
        // The dialog gets the same infos list that drives the banner.
        OrganizationInfoDialog dialog = OrganizationInfoDialog.newInstance(_organizationInfos, popupTitle);
        dialog.show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
    }
}
