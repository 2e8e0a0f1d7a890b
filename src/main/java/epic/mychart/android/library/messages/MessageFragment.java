/*
 * Shows the detail screen for one message: header, viewer list, body and attachments, along with
 * the loading and reply states. onCreate takes an optional Message from the fragment arguments,
 * and onCreateView binds the views, creating the reply button only for users with the INBOX
 * security point. onViewCreated draws the header from whatever message is known, then calls
 * loadMessage, which fetches the full detail through MessageService; the callback stores the
 * result via showMessage and calls bindMessage to fill the views. Tapping the attachments row
 * fetches attachments, and saveAttachment later writes the last-tapped attachment's bytes to a
 * chosen Uri.
 */
package epic.mychart.android.library.messages;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ArrivalNotificationFactory;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.NetworkUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ViewHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement onDeleteMessage, which the Delete menu item triggers, and may override
 * onMessageBound to act after the view is filled. isRemoteSessionSupported always answers true.
 */
public abstract class MessageFragment extends BaseFragment implements IRemoteOrganizationSupport {
    /**
     * Callbacks that report a message being deleted, moved to another folder, or received.
     */
    public interface MessageListener {
        void onMessageDeleted(Message message);
        /**
         * @param message The message that was changed.
         * @param folder The folder that the message was moved to.
         */
        void onMessageFolderChanged(Message message, MessageService.MessageFolder folder);
        void onMessageReceived(Message message);
    }

    /**
     * Used by loadMessage as the request id only when message is null, for example when no Message
     * arrived in the fragment arguments.
     */
    protected String messageId;
    /**
     * Chooses whether the header shows the sender (INBOX) or the recipient (any other folder), and
     * is passed along with the detail request.
     */
    protected MessageService.MessageFolder folder;
    /**
     * The current message, taken from the arguments in onCreate or replaced by showMessage after a
     * load; bindMessage, loadAttachments and the delete action all dereference it.
     */
    protected Message message;

    protected View rootView;
    protected View loadingView;
    protected NestedScrollView scrollView;
    /**
     * The shared button for replying to messages.  Only set when the user has inbox access.
     */
    protected BottomButton replyButton;
    /**
     * Consulted by loadMessage only when the message has no organization; a non-blank value is
     * then sent as the organization id and the request is marked external.
     */
    protected String fallbackOrganizationId;

    /**
     * Whether the message detail request should refresh its content.  Defaults to false.
     */
    protected boolean refreshOnLoad = false;

    /**
     * Called from onOptionsItemSelected only when message is non-null.
     */
    protected abstract void onDeleteMessage(Message message);

    protected TextView senderView;
    protected ProviderImageView providerImage;
    private TextView dateView;
    private TextView subjectView;
    private FrameLayout bodyContainer;
    private ImageView externalIcon;
    private TextView externalText;

    private ProgressBar attachmentsProgress;
    private TextView attachmentsText;
    private ImageView attachmentsIcon;
    /**
     * Guards loadAttachments against overlapping requests. It is true while a request runs and
     * after a success, and false after bindMessage or after an error, so a failed load can be
     * retried by tapping again.
     */
    private boolean attachmentsLoading = false;
    /**
     * The attachment tapped most recently; saveAttachment writes its content and does nothing
     * while this is null.
     */
    private Attachment selectedAttachment;

    /**
     * Executes the link and shows an alert for any result other than ExecuteSuccess, but only when
     * that result yields a non-empty error message; otherwise a failure produces no feedback.
     */
    private void handleDeepLinkResult(Context context, DeepLink deepLink) {
        // Check if we can handle the deep link.
        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeLink(context, deepLink);
        if (result != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
            // Show an alert if there was an error.
            String message = result.getErrorMessage(context);
            if (!TextHelper.isEmpty(message)) {
                DialogHelper.showAlert(
                        context,
                        context.getString(R.string.wp_generic_failure_title),
                        message);
            }
        }
    }

    /**
     * Marks the provided message read and keeps it as the current message.
     *
     * @param message The message to keep
     */
    private void showMessage(Message message) {
        message.setRead(true); // Make sure the message is marked read.
        this.message = message;
    }

    /**
     * Shows who can view the given message.
     *
     * @param message The Message whose viewers are shown
     */
    private void updateViewers(Message message) {
        // Looked up on each call rather than cached, so this needs rootView to be set by
        // onCreateView first.
        LinearLayout viewerLayout = rootView.findViewById(R.id.wp_message_body_viewers);
        TextView viewerTextView = rootView.findViewById(R.id.wp_message_body_viewers_text);
        // If message viewers are not supported, do not show the viewers view
        if (!WPUser.hasFeature(EpicServicesAvailable2017.MESSAGE_VIEWERS)) {
            viewerLayout.setVisibility(View.GONE);
            return;
        }
        // Collect the viewers for this message
        ArrayList viewers = MessageViewers.getViewers(getActivity(), message.getViewers(), message.getViewerSetting(), message.getUserWpr(), message.getPatientWpr());
        if (viewers.size() == 0) {
            // If there are no viewers, do not display the view
            viewerLayout.setVisibility(View.GONE);
        } else {
            viewerLayout.setVisibility(View.VISIBLE);
            // All viewer names are joined into one string and placed into the section text.
            viewerTextView.setText(getString(R.string.wp_message_body_viewers_section, MessageUtils.joinViewerNames(getActivity(), viewers)));
        }
    }

    /**
     * Displays the header info, such as subject, date sent/received, etc.
     */
    private void updateHeader() {
        // onViewCreated calls this before any load; if no message came through the arguments, the
        // header stays blank until bindMessage calls it again.
        if (message != null) {
            // Set up the header
            if (folder == MessageService.MessageFolder.INBOX) {
                senderView.setText(message.getFromRecipient().getDisplayName(getContext()));
            } else {
                senderView.setText(message.getToRecipient().getDisplayName(getContext()));
            }
            // The date is cleared when missing, so text from an earlier bind is not left on
            // screen.
            if(message.getDate() != null) {
                dateView.setText(DateUtil.formatDateWithType(getContext(), message.getDate(), DateUtil.DateFormatType.DATETIME));
            } else {
                dateView.setText("");
            }
            // The provider image is only ever made visible here and never hidden again, so once
            // shown it stays visible on later binds.
            if(ProviderImageView.shouldShowFor(message)) {
                providerImage.setVisibility(View.VISIBLE);
                providerImage.setProvider(message, "");
            }
            // Both null and zero-length subjects fall back to the no-subject string.
            if (message.getSubject() != null && message.getSubject().length() != 0) {
                subjectView.setText(message.getSubject());
            } else {
                subjectView.setText(R.string.wp_messages_no_subject);
            }
            // The external-organization logo and name appear only when the HAPPY_TOGETHER feature
            // is on and the message's organization is external; otherwise both are hidden.
            if(WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER) && message.getOrganization() != null &&
                    message.getOrganization().isExternal()) {
                CommunityUtil.loadOrgLogo(getContext(), message.getOrganization(), externalIcon);
                externalIcon.setVisibility(View.VISIBLE);
                externalText.setText(message.getOrganization().getOrganizationName());
                externalText.setVisibility(View.VISIBLE);
            } else {
                externalIcon.setVisibility(View.GONE);
                externalText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills every view from message, so message must be non-null; loadMessage calls this after
     * showMessage. The order is header, viewers, body, reply button, loading view, the
     * onMessageBound hook, and finally the attachments row.
     */
    protected void bindMessage() {
        Message msg = message;

        // Update views with data
        updateHeader();
        updateViewers(msg);
        // Display the body
        if (StringUtils.isBlank(msg.getBody()) && StringUtils.isBlank(msg.getHtmlBody())) {
            // No body to show, so hide the body container.
            bodyContainer.removeAllViews();
            bodyContainer.setVisibility(View.INVISIBLE);
        } else
        {
            // HTML takes precedence: the plain-text body is shown only when the HTML body is
            // blank.
            if(!StringUtils.isBlank(msg.getHtmlBody())) {
                InlineWebViewContainer webViewContainer;
                // For an external organization, the web container is given the organization's
                // name, id and image URL in addition to the basic flag.
                if(message.getOrganization() != null && message.getOrganization().isExternal())
                {
                    webViewContainer = new InlineWebViewContainer(getContext(), true,
                            message.getOrganization().getOrganizationName(), message.getOrganization().getOrganizationID(), message.getOrganization().getImageURL());
                } else {
                    webViewContainer = new InlineWebViewContainer(getContext(), true);
                }
                bodyContainer.addView(webViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                webViewContainer.loadHtml(msg.getHtmlBody());
            }
            else {
                // Plain text is linkified, and each tapped link becomes a DeepLink passed to
                // handleDeepLinkResult.
                SpannableString linkifiedText = MessageService.linkify(getContext(), msg.getBody(), new MessageService.LinkClickListener() {
                    @Override
                    public void onLinkClick(String linkText) {
                        DeepLink link = new DeepLink(linkText);
                        if(message.getOrganization() != null && message.getOrganization().isExternal())
                        {
                            // Each getter reads message.getOrganization() at the moment it is
                            // called rather than copying values, so it reflects whatever message
                            // is current at that time.
                            link.setOrganizationInfo(new PEOrganizationInfo() {
                                @Override
                                public String getOrganizationName() {
                                    return message.getOrganization().getOrganizationName();
                                }

                                @Override
                                public String getOrganizationID() {
                                    return message.getOrganization().getOrganizationID();
                                }

                                @Override
                                public String getLogoUrl() {
                                    return message.getOrganization().getImageURL();
                                }

                                @Override
                                public boolean isExternal() {
                                    return message.getOrganization().isExternal();
                                }
                            });
                        }
                        handleDeepLinkResult(getContext(), link);
                    }
                });
                TextView textView = new TextView(getContext());
                textView.setTextAppearance(getContext(), R.style.WP_Text_Body);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                // Without LinkMovementMethod, the clickable spans produced by linkify would not
                // respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(linkifiedText);
                // When the body contains a link, the accessibility description is prefixed with a
                // notice, so screen-reader users learn that the text has links.
                if (MessageService.containsLink(msg.getBody())) {
                    textView.setContentDescription(getString(R.string.wp_message_body_has_links_accessibility_text) + linkifiedText);
                }
                bodyContainer.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            bodyContainer.setVisibility(View.VISIBLE);
        }

        // Show the Reply button once the message is loaded.
        if(replyButton != null) {
            replyButton.setVisibility(View.VISIBLE);
        }

        // Hide the loading view.
        loadingView.setVisibility(View.GONE);

        // The hook runs after the body, reply button and loading view are settled, but before the
        // attachments row is prepared.
        onMessageBound();

        // Resetting the guard lets a rebound message load its attachments again.
        attachmentsLoading = false;

        // With a count of 0 the row shows a generic load label; with a count of 3, for example, it
        // shows the count string filled with "3".
        if (message.shouldShowAttachments()) {
            LinearLayout attachmentsRow = rootView.findViewById(R.id.wp_message_body_attachments);
            attachmentsIcon = rootView.findViewById(R.id.wp_message_body_attachments_imageview);
            attachmentsText = rootView.findViewById(R.id.wp_message_body_attachments_text);
            if (message.getAttachmentCount() == 0) {
                attachmentsText.setText(R.string.wp_message_body_load_attachments);
            } else {
                attachmentsText.setText(getString(R.string.wp_message_body_load_attachments_count, String.valueOf(message.getAttachmentCount())));
            }
            // Link-style tint color when a theme is available; without a theme, the default text
            // color is kept.
            IPETheme theme = ContextProvider.getTheme();
            if (theme != null) {
                attachmentsText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
            attachmentsProgress = rootView.findViewById(R.id.wp_message_body_attachments_progress_bar);
            // INVISIBLE rather than GONE, so the row layout does not shift when loading starts.
            attachmentsProgress.setVisibility(View.INVISIBLE);
            attachmentsRow.setVisibility(View.VISIBLE);

            attachmentsIcon.setImageResource(R.drawable.wp_attachments_paperclip);
            UiUtil.tintDrawable(getContext(), attachmentsIcon.getDrawable());

            // Tapping the row starts the load; repeated taps during a request are ignored by the
            // attachmentsLoading guard.
            attachmentsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAttachments();
                }
            });
        }
    }

    /**
     * Hook for subclasses, called after the Message has been bound.
     */
    protected void onMessageBound(){}

    /**
     * Depends on bindMessage having found attachmentsProgress, attachmentsText and
     * attachmentsIcon, which happens only when the message should show attachments. The method
     * shows progress, announces the loading text, and requests attachments by object id,
     * organization id and external flag.
     */
    private void loadAttachments() {
        if (attachmentsLoading == true) {
            return;
        }

        attachmentsLoading = true;
        attachmentsProgress.setVisibility(View.VISIBLE);
        attachmentsText.setText(R.string.wp_message_body_attachments_load);
        // The loading text is announced to accessibility services, so the change is spoken without
        // a focus change.
        attachmentsText.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        attachmentsText.announceForAccessibility(attachmentsText.getText());
        // A message without an organization is requested with an empty organization id and as not
        // external.
        String orgId = "";
        boolean isExternal = false;

        if(message.getOrganization() != null) {
            orgId = message.getOrganization().getOrganizationID();
            isExternal = message.getOrganization().isExternal();
        }

        // A final copy, because the anonymous callback's onError must read the flag.
        final boolean externalFlag = isExternal;

        MessageService.getMessageAttachments(message.getObjectId(), orgId, isExternal ,new MessageService.AttachmentsCallback() {
            @Override
            public void onAttachmentsLoaded(List<Attachment> attachments) {
                attachmentsProgress.setVisibility(View.GONE);
                attachmentsIcon.setVisibility(View.GONE);
                attachmentsText.setVisibility(View.GONE);

                // Keep the attachments from being loaded again.
                attachmentsLoading = true;

                // Attachments are stored on the message, then each one read back from it is
                // prepared with the current Context before any thumbnail is requested.
                message.setAttachments(attachments);

                for (Attachment attachment : message.getAttachments()) {
                    attachment.prepareForDisplay(getContext());
                }

                HorizontalScrollView attachmentsScrollView = rootView.findViewById(R.id.wp_message_body_attachments_scrollview);
                LinearLayout attachmentsList = rootView.findViewById(R.id.wp_message_body_attachments_linearlayout);

                // The width of each tile is computed from the screen width in pixels, the
                // configured attachment width and the number of attachments, then rounded to whole
                // pixels.
                int widthPerAttachment = Math.round(ViewHelper.computeStepSize(getResources().getDisplayMetrics().widthPixels,
                        getResources().getDimension(R.dimen.wp_message_view_attachment_width), attachments.size(), false));

                for (final Attachment attachment : attachments) {
                    // Inflated with the scroll view as parent only to get layout params (not
                    // attached); the tile is added to attachmentsList below.
                    LinearLayout root = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_msg_view_attachments_list_item, attachmentsScrollView, false);
                    root.getLayoutParams().width = widthPerAttachment;

                    TextView attachmentName = root.findViewById(R.id.wp_view_attachments_label);
                    attachmentName.setText(attachment.getDisplayName());

                    ImageView imageView = root.findViewById(R.id.wp_view_attachments_thumbnail);
                    // IMAGE and VIDEO use the attachment's thumbnail, or a type-specific
                    // placeholder when the thumbnail is null; PDF and UNKNOWN each get a fixed
                    // icon.
                    switch (attachment.getType()) {
                        case IMAGE:
                        case VIDEO:
                            Bitmap thumbnail = attachment.getThumbnail(getContext());
                            if (thumbnail != null) {
                                imageView.setImageBitmap(thumbnail);
                            } else {
                                if (attachment.getType() == Attachment.AttachmentType.VIDEO) {
                                    imageView.setImageResource(R.drawable.wp_no_thumbnail_video);
                                } else {
                                    imageView.setImageResource(R.drawable.wp_no_thumbnail_image);
                                }
                            }
                            break;
                        case PDF:
                            imageView.setImageResource(R.drawable.wp_pdf_icon);
                            break;
                        case UNKNOWN:
                            imageView.setImageResource(R.drawable.wp_brokenlink_badge);
                            break;
                    }

                    // Remember the selected attachment and open it.
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recorded before opening, so a later saveAttachment call knows which
                            // content to write.
                            selectedAttachment = attachment;
                            MessageViewers.openAttachment(attachment, getActivity(), null);
                        }
                    });
                    attachmentsList.addView(root);
                }

                attachmentsScrollView.setVisibility(View.VISIBLE);
                // Fades the list in from fully transparent to opaque over 500 milliseconds.
                Animation anim = new AlphaAnimation(0f, 1f);
                int duration = 500;
                anim.setDuration(duration);
                attachmentsList.startAnimation(anim);
            }

            @Override
            public void onError(WebServiceResult errorResult) {
                String text;
                // The external-organization message is checked first, so an external failure with
                // a named organization shows that text even when the cause was an
                // OutOfMemoryError. Otherwise, an OutOfMemoryError gets its own text, and anything
                // else gets the generic failure naming the current server's brand.
                if(externalFlag && !StringUtils.isBlank(message.getOrganization().getOrganizationName())) {
                    text = getString(R.string.wp_message_body_attachments_failed_h2g, message.getOrganization().getOrganizationName());
                } else if (errorResult.getException() instanceof OutOfMemoryError) {
                    text = getString(R.string.wp_message_body_attachments_failed_out_of_memory, WebServer.getCurrentServer().getMyChartBrandName());
                } else {
                    text = getString(R.string.wp_message_body_attachments_failed, WebServer.getCurrentServer().getMyChartBrandName());
                }
                attachmentsText.setText(text);
                attachmentsProgress.setVisibility(View.INVISIBLE);
                // Clearing the guard while leaving the text visible lets the user tap the row
                // again to retry.
                attachmentsLoading = false;

                IPETheme theme = ContextProvider.getTheme();
                if (theme != null) {
                    // Switches from the link tint to the header text color, so the error no longer
                    // looks like a tappable link.
                    attachmentsText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                }
            }
        });
    }

    /**
     * The id comes from message when present, otherwise from messageId. The organization comes
     * from the message; failing that, a non-blank fallbackOrganizationId is used and marked
     * external; failing that, an empty id is sent as non-external.
     */
    protected void loadMessage() {
        OrganizationInfo org = null;
        String mId = null;
        String orgId = "";
        boolean isExternal = false;
        if(this.message != null) {
            mId = message.getObjectId();
            org = message.getOrganization();
        } else
        {
            mId = messageId;
        }
        if(org != null) {
            orgId = org.getOrganizationID();
            isExternal = org.isExternal();
        } else if (!StringUtils.isBlank(fallbackOrganizationId)) {
            orgId = fallbackOrganizationId;
            isExternal = true;
        }

        // Captured by the callback, so an organization known before loading is set again on the
        // loaded message.
        OrganizationInfo orgInfo = org;

        // Stays visible until bindMessage or onError hides it.
        loadingView.setVisibility(View.VISIBLE);
        MessageService.getMessageDetail(mId,orgId, isExternal, refreshOnLoad, folder, new MessageService.MessageDetailCallback() {
            @Override
            public void onMessageLoaded(Message updateMessage) {
                // Show the message content.
                scrollView.setVisibility(View.VISIBLE);
                if(orgInfo != null) {
                    updateMessage.setOrganization(orgInfo);
                }
                showMessage(updateMessage);
                // Bind the message onto the UI.
                bindMessage();
            }

            @Override
            public void onError(WebServiceResult result) {
                // The network alert is shown only when the fragment is attached and there is no
                // connection; other errors just reveal the scroll view and the reply button
                // without a message being bound.
                if (getActivity() != null && !NetworkUtil.isNetworkConnected(getActivity())){
                    displayOkAlertForFragment(getString(R.string.wp_generic_networkerror), getString(R.string.wp_generic_networkerrortitle), true);
                }
                // Hide the loading view.
                loadingView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                if(replyButton != null) {
                    replyButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        Bundle args = this.getArguments();
        if (args != null) {
            // When the key is absent, message stays null and loadMessage falls back to messageId.
            message = args.getParcelable(".messages.MessageService#KEY_MESSAGE");
        }
    }

    @Override
    public boolean isRemoteSessionSupported() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu only when the Delete item is not already present, so repeated calls do
        // not add duplicate items.
        MenuItem deleteItem = menu.findItem(R.id.MessageBodyMenu_Delete);
        if(deleteItem == null) {
            inflater.inflate(R.menu.wp_message_body, menu);
        }

        IPETheme theme = ContextProvider.getTheme();
        UiUtil.tintMenu(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View body =  inflater.inflate(R.layout.wp_msg_body, container, false);
        this.rootView = body;
        loadingView = body.findViewById(R.id.wp_loading_dialog);
        scrollView = body.findViewById(R.id.MessageBody_MessageScroll);
        subjectView = body.findViewById(R.id.MessageBody_Subject);
        senderView = body.findViewById(R.id.MessageBody_Sender);
        dateView = body.findViewById(R.id.MessageBody_Date);
        providerImage = body.findViewById(R.id.wp_provider_image);
        externalIcon = body.findViewById(R.id.wp_external_data_icon);
        externalText = body.findViewById(R.id.wp_external_data_text);
        bodyContainer = body.findViewById(R.id.MessageBody_BodyContainer);

        // Gives the loading overlay the general background color, so it covers the content beneath
        // it.
        loadingView.setBackgroundColor(getResources().getColor(R.color.wp_general_background, null));
        // Without the INBOX security point, replyButton stays null, and every later use checks for
        // that.
        if(MyChartPerson.hasSecurityPoint("INBOX", WPUser.getCurrentPerson())) {
            replyButton = body.findViewById(R.id.wp_message_reply);
            replyButton.setScrollView(scrollView);
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete acts only once a message is known; any other item, or Delete with no message,
        // goes to the superclass.
        if (item.getItemId() == R.id.MessageBodyMenu_Delete && message != null) {
            onDeleteMessage(message);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header is drawn first from any message passed in the arguments, then the full detail
        // is requested.
        updateHeader();
        loadMessage();
    }

    /**
     * Writes the last-tapped attachment to the given Uri. It returns silently when the Uri, the
     * activity, the selected attachment or its content is null.
     */
    public void saveAttachment(final Uri uri) {
        if (uri == null || getActivity() == null || selectedAttachment == null || selectedAttachment.getContent() == null) {
            return;
        }

        try {
            // The descriptor is opened in "w" mode; a FileNotFoundException from opening it is
            // reported with the error toast instead of the success toast and notification.
            FileUtil.writeBytesToDescriptor(getActivity().getContentResolver().openFileDescriptor(uri, "w"), selectedAttachment.getContent());
            ToastUtil.makeToast(getActivity(), R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
            // After a successful write, a notification is posted whose intent opens the system
            // downloads view.
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);

            ArrivalNotificationFactory.showNotification(getActivity(), 50002,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT, getString(R.string.app_name), getString(R.string.wp_file_download_success_message));
        } catch (FileNotFoundException e) {
            ToastUtil.makeToast(getActivity(), R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
        }
    }
}
