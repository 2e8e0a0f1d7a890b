/*
 * Static helpers for the messages feature. They build XML request bodies, post them through
 * CustomAsyncTask, parse the replies and hand the results to the small callback interfaces
 * declared here. They also turn message bodies into clickable SpannableStrings. At call time, list
 * and detail loading each pick one of two server paths through the HAPPY_TOGETHER feature check:
 * one posts a built XML request and parses a ServiceResponse, the other calls getList or getObject
 * with just a message id. Deletion runs confirmDelete, which may refuse or ask the user, then
 * deleteMessage, performDelete and buildDeleteRequest. Link handling runs linkify,
 * buildLinkedBody, replaceLinks and the two handle methods, and shares the regular expression from
 * linkPattern with containsLink.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.ServiceResponse;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members and nested types, and the private constructor keeps it from being
 * instantiated.
 */
public final class MessageService {

    private MessageService(){}

    /**
     * Sends the delete request at once, with no dialog and no local checks; confirmDelete is the
     * path that asks the user first and calls this only after the positive button.
     */
    static void deleteMessage(Message message, DeleteCallback callback) {
        performDelete(message, callback);
    }

    /**
     * Starts loading one page of messages and returns the task from either branch, even when
     * building the request threw and nothing was posted. The feature check picks the branch. With
     * HAPPY_TOGETHER, the trackers and folder are sent and nextMessageId is unused. Without it,
     * only nextMessageId is sent and trackers and folder are unused. A null callback is allowed
     * and drops the result.
     */
    static AsyncTask getMessageList(String nextMessageId, final List<IncrementalLoadingTracker> incrementalLoadingTrackers,
            MessageFolder folder, final MessageListCallback callback) {
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            CustomAsyncTask getList2017Task = new CustomAsyncTask(new ResponseCallback<ServiceResponse>() {
                @Override
                public void onError(@NonNull WebServiceResult error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }

                @Override
                public void onSuccess(@NonNull ServiceResponse value) {
                    // Parsing runs before the null-callback check, so it happens even when nobody
                    // listens.
                    GetMessageListResponse response = XmlUtils.parseObject(value.getResponseString(), "GetMessageListResponse", GetMessageListResponse.class);
                    if (callback != null) {
                        AlertCollection alerts = new AlertCollection();
                        HashMap<String, String> alertMeta = new HashMap<>();
                        // The load-more flag reaches the caller as a string property, for example
                        // "true", under this key; readers must look it up with the same key and
                        // parse it back.
                        alertMeta.put(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS", response.getLoadMoreForAllOrgs().toString());
                        alerts.setProperties(alertMeta);
                        alerts.setItems((ArrayList) response.getMessages());
                        // Folders come from the parsed body, while the trackers come from the
                        // ServiceResponse wrapper itself.
                        callback.onSuccess(alerts, response.getMessageFolders(), value.getIncrementalLoadingTrackers());
                    }
                }
            });

            // The task's namespace matches the one buildMessageListRequest writes into the XML.
            getList2017Task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            try {
                String req = buildMessageListRequest(incrementalLoadingTrackers, true, folder);
                // Pairs with the ResponseCallback<ServiceResponse> above; the other posts here
                // that leave it unset use String or model callbacks.
                getList2017Task.setResponseClass(ServiceResponse.class);
                getList2017Task.postForm("messages/getInboxMessageList", req, WPUser.getActiveIndex());
            } catch (IOException e) {
                // A failure while writing the request goes through the same onError, on the
                // calling thread, before any network work.
                if (callback != null) {
                    callback.onError(new WebServiceResult(e));
                }
            }
            return getList2017Task;
        }
        else {
            // A missing or empty id becomes "-1": null or "" sends "-1", while "42" is sent as it
            // is.
            String messageId = TextHelper.isEmpty(nextMessageId) ? "-1" : nextMessageId;

            CustomAsyncTask getListTask = new CustomAsyncTask(new ResponseCallback<AlertCollection>() {
                @Override
                public void onError(@NonNull WebServiceResult error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }

                @Override
                public void onSuccess(@NonNull AlertCollection allMessages) {
                    if (callback != null) {
                        // This path has no folders or trackers, so callers receive null for both
                        // and must handle that.
                        callback.onSuccess(allMessages, null, null);
                    }
                }
            });
            // The id is the only argument; results are parsed into Message objects from "Message"
            // elements and delivered as an AlertCollection.
            getListTask.getList("inboxList", new String[]{messageId}, Message.class, "Message");
            return getListTask;
        }
    }

    /**
     * Rewrites body so that each link becomes only its display text, and appends to links a
     * MessageLink with that text's start and end in the rewritten string. Offsets stay valid
     * because each later replacement changes only text after earlier ones. For example, "see <a
     * href='x'>here</a> now" becomes "see here now", with one link covering 4 to 8.
     */
    private static String replaceLinks(Context context, List<MessageLink> links, String body)
    {
        Matcher matcher = linkPattern().matcher(body);

        int startOfMatch = 0;
        while (matcher.find(startOfMatch))
        {
            String replacement;
            // The anchor branch of the pattern begins with "<", while the epichttp branch begins
            // with "e" or "E", so the first character tells which groups are filled.
            if(matcher.group(0).startsWith("<")){
                replacement = handleAnchorLink(context, matcher, links);
            }
            else{
                replacement = handlePlainLink(matcher, links);
            }
            // The next search starts right after the inserted text, so display text that itself
            // looks like a link is not matched again; in the example above, searching resumes at
            // 8.
            startOfMatch = matcher.start() + replacement.length();
            // Only the text of the match just found is replaced, so a URL shown as display text
            // earlier in the body stays as it is.
            body = body.substring(0, matcher.start()) + replacement + body.substring(matcher.end());
            // reset is needed because the matcher still points at the old string;
            // find(startOfMatch) then searches the new body from the saved index.
            matcher.reset(body);
        }

        return body;
    }

    private static SpannableString buildLinkedBody(Context context, String body, final LinkClickListener listener)
    {
        List<MessageLink> links = new ArrayList<>();
        String linkedBody = replaceLinks(context, links, body);
        SpannableString spannableString = new SpannableString(linkedBody);
        for(final MessageLink link : links)
        {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the range out
            // of the span.
            spannableString.setSpan(link.isEpicHttpLink() ?
                            new ClickableSpan(){
                                @Override
                                public void onClick(View widget)
                                {
                                    // With a null listener, epichttp links do nothing when tapped.
                                    if(listener != null) {
                                        listener.onLinkClick(link.getUrl());
                                    }
                                }
                            } : new UrlClickableSpan(link.getUrl()),
                    link.getStart(), link.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * A new Pattern is compiled on every call. The href value must sit in single or double quotes.
     * Because "." does not match line breaks here, the rest of the opening tag and the display
     * text must each stay on one line, or the anchor is not treated as a link.
     */
    private static Pattern linkPattern()
    {
        //Matches either an anchor tag or an 'epichttp://' zapped anchor.
        //Pattern captures the following
        //  Group #  What
        //  1        the anchor's href value
        //  2        the anchor's display text
        //  3        Zapped anchor URL, including any bracketed display text
        //  4        Zapped anchor display text inside the brackets, if any
        return Pattern.compile("(?:<a[^>]+href=(?:\'|\")([\\Q$-_.+!*\'()&,/:;=?@%[]{}|\\E\\w]+)(?:\'|\").*?>(.*?)</a>|epichttp://(\\S+\\[(.+?)\\]|\\S+))", Pattern.CASE_INSENSITIVE);
    }


    /**
     * Replaces an anchor tag with its display text and records its link target.
     */
    private static String handleAnchorLink(Context context, Matcher matcher, List<MessageLink> links){
        // Group 1 is the href value without its quotes; group 2 is the inner text, which keeps any
        // nested markup as it is.
        String target = matcher.group(1);
        String displayText = matcher.group(2);
        if(displayText.isEmpty() || displayText.matches("\\s+")) //If there's no display text, display a generic link nofication.
        {
            // A blank display text such as "" or "   " is replaced by this resource string, and
            // the span recorded below covers the string's length.
            displayText = context.getString(R.string.wp_messagebody_brokenlink);
        }
        //Record the link so that a span can be applied to it later
        links.add(new MessageLink(matcher.start(), matcher.start() + displayText.length(), target, false));
        // The false flag marks an anchor, so buildLinkedBody gives it a UrlClickableSpan instead
        // of calling the listener.
        return displayText;
    }

    private static String handlePlainLink(Matcher matcher, List<MessageLink> links){
        String displayText;
        String target;
        target = matcher.group(0);
        int brace = target.indexOf('[');
        if(brace != -1) //If the brackets exists, get everything before it
        {
            target = target.substring(0, brace);
        }
        //There are brackets here for the display text, so get it
        if(matcher.group(4) != null && !matcher.group(4).isEmpty())
        {
            displayText = matcher.group(4);
        }
        else //If there are no brackets, display the url.
        {
            displayText = matcher.group(3);
        }

        //Record the link so that a span can be applied to it later
        links.add(new MessageLink(matcher.start(), matcher.start() + displayText.length(), target, true));
        // The true flag marks the epichttp form, which buildLinkedBody routes to the
        // LinkClickListener.
        return displayText;
    }

    /**
     * Receives the targets of epichttp links only, with the prefix included.
     */
    public interface LinkClickListener {
        void onLinkClick(String linkTarget);
    }

    /**
     * On the path without HAPPY_TOGETHER, messageFolders and incrementalLoadingTrackers are null.
     */
    public interface MessageListCallback {
        void onError(@NonNull WebServiceResult error);
        void onSuccess(@NonNull AlertCollection messagesCollection, List messageFolders,
                       List incrementalLoadingTrackers);
    }

    /**
     * Both server paths deliver a Message parsed from a "MessageDetail" element.
     */
    public interface MessageDetailCallback {
        void onError(@NonNull WebServiceResult error);
        void onMessageLoaded(@NonNull Message message);
    }

    /**
     * The response is parsed from a "GetMessageViewersResponse" element.
     */
    public interface ViewersCallback {
        void onError(@NonNull WebServiceResult error);
        void onViewersLoaded(@NonNull GetMessageViewersResponse viewersResponse);
    }

    /**
     * Never called with an empty list, because getMessageAttachments reports an empty list through
     * onError.
     */
    public interface AttachmentsCallback {
        void onError(@NonNull WebServiceResult error);
        void onAttachmentsLoaded(@NonNull List<Attachment> attachments);
    }

    /**
     * Both outcomes receive the raw response body; checkReply chooses between them by its content.
     */
    public interface ReplyCheckCallback {
        void onError(@NonNull WebServiceResult error);
        void onReplyAllowed(@NonNull String response);
        void onReplyNotAllowed(@NonNull String reason);
    }

    /**
     * onError receives null when confirmDelete stops before sending any request, either because
     * deletion is refused or because the user chose the negative button. A WebServiceResult means
     * the request itself failed.
     */
    public interface DeleteCallback{
        void onError(@Nullable WebServiceResult error);
        void onSuccess(@Nullable String response);
    }

    public interface MessageActionListener {
        void onMessageClick(@NonNull Message message, final View disclosureCell);
        void onMessageAction(@NonNull Message message, @NonNull MessageViewHolder msgVH);
    }

    public interface DeleteRequestListener {
        void onDeleteRequested(@NonNull Message message, @NonNull MessageFolder folder, @NonNull MessageViewHolder viewHolder);
    }

    /**
     * Represents a folder of messages.
     */
    public enum MessageFolder {
        UNKNOWN(-1),
        INBOX(1),
        SENT(2),
        NO_LIST(-2);

        /**
         * The number sent as the MessageFolder element by buildMessageDetailRequest and
         * buildMessageListRequest.
         */
        private int _value;

        private MessageFolder(int value) {
            this._value = value;
        }

        /**
         * Searches the constants linearly; any number without a match, such as 3, gives UNKNOWN,
         * and so does -1 itself.
         */
        public static MessageFolder getEnum(int value) {
            for (MessageFolder mFolder : MessageFolder.values()) {
                if (mFolder.getValue() == value) {
                    return mFolder;
                }
            }
            return UNKNOWN;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Runs its checks in order, and the first refusal wins. With HAPPY_TOGETHER, a message from an
     * external organization is refused unless ActivityUtils allows external deletion. Then, in
     * INBOX only, an unread message is refused. Each refusal shows an alert and calls
     * onError(null). Otherwise a confirmation dialog opens, and only its positive button sends the
     * request. The callback is used without null checks, so it must not be null.
     */
    static void confirmDelete(final Context context, final Message message, final MessageFolder folder, final DeleteCallback callback) {
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER) && message.getOrganization().isExternal() && !ActivityUtils.allowsExternalMessageDeletion()) {
            DialogHelper.showAlert(context, context.getString(R.string.wp_message_deleted_title_not_allowed), context.getString(R.string.wp_messagesmenu_messageisfromexternal, message.getOrganization().getOrganizationName()));
            callback.onError(null);
            return;
        }

        // The default detail text. A read inbox message with an incomplete task shows the task
        // warning instead, while any folder other than INBOX keeps this text.
        int details = R.string.wp_message_delete_text_details;

        if (folder == MessageFolder.INBOX) {
            if (!message.getRead()) {
                DialogHelper.showAlertFromResources(context, R.string.wp_message_deleted_title_not_allowed, R.string.wp_messagesmenu_messagenotread);
                callback.onError(null);
                return;
            }
            if (message.getHasIncompleteTask()) {
                details = R.string.wp_messagesmenu_messagehastask;
            }
        }

        DialogHelper.showConfirmDialog(context, R.string.wp_message_delete_text,
                details,
                R.string.wp_message_deleted_button,
                R.string.wp_message_deleted_button_negative,
                new DialogHelper.ButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        deleteMessage(message, callback);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        // Cancelling is reported the same way as a refusal, with a null error.
                        callback.onError(null);
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //We don't care about this here
                    }
                });
    }

    /**
     * Posts the XML from buildDeleteRequest to "deleteMessages" and forwards the server's response
     * string, or the error, to callback. No namespace is set on this task; the XML carries the
     * namespace given to its XmlWriter. The callback is used without a null check.
     */
    private static void performDelete(Message message, final DeleteCallback callback) {
        CustomAsyncTask deleteTask = new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void onError(@NonNull WebServiceResult error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(@NonNull String message) {
                callback.onSuccess(message);
            }
        });
        try {
            deleteTask.postForm("deleteMessages", buildDeleteRequest(message), WPUser.getActiveIndex());
        }
        catch(IOException e){
            // A failure while writing the request is passed on wrapped in a WebServiceResult, on
            // the calling thread.
            callback.onError(new WebServiceResult(e));
        }
    }

    /**
     * Posts securityString, with the organization's external flag and id, to "messages/getViewers"
     * and delivers the parsed GetMessageViewersResponse. organization must not be null, because
     * buildViewersRequest reads it.
     */
    static void getMessageViewers(String securityString, final ViewersCallback callback, OrganizationInfo organization)
    {
        CustomAsyncTask getViewersTask = new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void onError(@NonNull WebServiceResult result) {
                if (callback != null) {
                    callback.onError(result);
                }
            }

            @Override
            public void onSuccess(@NonNull String message) {
                GetMessageViewersResponse viewersResponse = XmlUtils.parseObject(message, "GetMessageViewersResponse", GetMessageViewersResponse.class);
                if (callback != null) {
                    callback.onViewersLoaded(viewersResponse);
                }
            }
        });
        getViewersTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            String req = buildViewersRequest(securityString, organization);
            getViewersTask.postForm("messages/getViewers", req, WPUser.getActiveIndex());
        }
        catch(IOException e)
        {
            if(callback != null) callback.onError(new WebServiceResult(e));
        }
    }

    /**
     * The task and buildCheckReplyRequest share one namespace, which differs from the one used by
     * the viewers, attachments and detail calls.
     */
    static void checkReply(String messageId, OrganizationInfo organization, final ReplyCheckCallback callback)
    {
        CustomAsyncTask checkReplyTask = new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void onError(@NonNull WebServiceResult result)
            {
                if(callback != null) callback.onError(result);
            }

            @Override
            public void onSuccess(@NonNull String body)
            {
                // The decision is a plain substring test on the normalized body, which must
                // contain ">1</status>". A status holding 1 allows a reply; any other content,
                // including an unexpected body, counts as not allowed. The callbacks receive the
                // original body, not the normalized one.
                if (TextHelper.normalizeString(body).contains(">1</status>")) {
                    if(callback != null) callback.onReplyAllowed(body);
                } else {
                    if(callback != null) callback.onReplyNotAllowed(body);
                }
            }
        });

        checkReplyTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
        try
        {

            String req = buildCheckReplyRequest(messageId, organization);
            checkReplyTask.postForm("message/checkReply", req, WPUser.getActiveIndex());
        }
        catch(IOException e)
        {
            if(callback != null) callback.onError(new WebServiceResult(e));
        }
    }

    /**
     * Posts to "messages/getMessageAttachments" and parses every "Attachment" element of the reply
     * into the list.
     */
    static void getMessageAttachments(String messageId, String organizationId, boolean isExternal, final AttachmentsCallback callback) {
        CustomAsyncTask getAttachmentsTask = new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void onError(@NonNull WebServiceResult result) {
                if (callback != null) {
                    callback.onError(result);
                }
            }

            @Override
            public void onSuccess(@NonNull String value) {
                if (callback != null) {
                    List<Attachment> attachments = XmlUtils.parseFromString(value, "Attachment", Attachment.class).getItems();
                    // An empty list becomes an error with an empty WebServiceResult, so
                    // onAttachmentsLoaded always receives at least one attachment.
                    if (attachments.size() > 0) {
                        callback.onAttachmentsLoaded(attachments);
                    } else {
                        callback.onError(new WebServiceResult());
                    }
                }
            }
        });

        try {
            getAttachmentsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            getAttachmentsTask.postForm("messages/getMessageAttachments", buildAttachmentsRequest(messageId, organizationId, isExternal), WPUser.getActiveIndex());
        }
        catch (IOException e) {
            if (callback != null) {
                callback.onError(new WebServiceResult(e));
            }
        }
    }

    /**
     * With HAPPY_TOGETHER, all arguments go into the XML request. Without it, only messageId is
     * sent, through getObject, and organizationId, isExternal, isMessageIdEncrypted and folder are
     * not used. On the first path, folder must not be null, because its number is written.
     */
    static void getMessageDetail(String messageId, String organizationId, boolean isExternal, boolean isMessageIdEncrypted, MessageFolder folder, final MessageDetailCallback callback) {
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            CustomAsyncTask getDetailTask = new CustomAsyncTask(new ResponseCallback<ServiceResponse>() {
                @Override
                public void onError(@NonNull WebServiceResult result) {
                    if (callback != null) {
                        callback.onError(result);
                    }
                }

                @Override
                public void onSuccess(@NonNull ServiceResponse value) {
                    Message detailResponse = XmlUtils.parseObject(value.getResponseString(), "MessageDetail", Message.class);
                    if (callback != null) {
                        callback.onMessageLoaded(detailResponse);
                    }
                }
            });

            try {
                getDetailTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
                getDetailTask.setResponseClass(ServiceResponse.class);
                getDetailTask.postForm("messages/messageDetail", buildMessageDetailRequest(messageId, organizationId, isExternal, isMessageIdEncrypted, folder), WPUser.getActiveIndex());
            } catch (IOException e) {
                if (callback != null) {
                    callback.onError(new WebServiceResult(e));
                }
            }
        }
        else {
            CustomAsyncTask getDetailTask = new CustomAsyncTask(new ResponseCallback<Message>() {
                @Override
                public void onError(@NonNull WebServiceResult result) {
                    if (callback != null) {
                        callback.onError(result);
                    }
                }

                @Override
                public void onSuccess(@NonNull Message value) {
                    if (callback != null) {
                        callback.onMessageLoaded(value);
                    }
                }
            });

            getDetailTask.getObject("messageDetail", new String[]{messageId}, Message.class, "MessageDetail");
        }
    }

    /**
     * Like each builder here, this writes elements in a fixed order between startDefaultDocument
     * and endDocument and returns the text. Tag names differ between requests, such as OrgID here
     * but OrganizationID in the attachment and detail requests, so copy them per request.
     */
    private static String buildViewersRequest(String securityString, OrganizationInfo organization) throws IOException
    {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDefaultDocument();
        writer.startTag("GetMessageViewersRequest");
        writer.writeDefaultElementNonNil("SecurityString", securityString);
        writer.writeDefaultElementNonNil("IsExternal", Boolean.toString(organization.isExternal()));
        writer.writeDefaultElementNonNil("OrgID", organization.getOrganizationID());
        writer.endTag("GetMessageViewersRequest");
        writer.endDocument();
        return writer.toString();
    }

    /**
     * Writes exactly one MessageToDelete inside Messages, then the organization's external flag
     * and id after the Messages element; message and its organization must not be null.
     */
    private static String buildDeleteRequest(Message message) throws IOException
    {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2010_Service);
        writer.startDefaultDocument();
        writer.startTag("DeleteMessages");
            writer.startTag("Messages");
                writer.startTag("MessageToDelete");
                writer.writeDefaultElementNonNil("MessageID", message.getObjectId());
                writer.endTag("MessageToDelete");
            writer.endTag("Messages");
        writer.writeDefaultElementNonNil("IsExternal", Boolean.toString(message.getOrganization().isExternal()));
        writer.writeDefaultElementNonNil("OrgID", message.getOrganization().getOrganizationID());
        writer.endTag("DeleteMessages");
        writer.endDocument();
        return writer.toString();
    }

    private static String buildCheckReplyRequest(String messageId, OrganizationInfo organization) throws IOException
    {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2015_Service);
        writer.startDefaultDocument();
        writer.startTag("CheckMessageReplyRequest");
        writer.writeDefaultElementNonNil("MessageID", messageId);
        // The id is always declared unencrypted here, unlike the detail request, which takes the
        // flag as an argument.
        writer.writeDefaultElementNonNil("IsMessageIDEncrypted", Boolean.toString(false));
        writer.writeDefaultElementNonNil("IsExternal", Boolean.toString(organization.isExternal()));
        writer.writeDefaultElementNonNil("OrgID", organization.getOrganizationID());
        writer.endTag("CheckMessageReplyRequest");
        writer.endDocument();
        return writer.toString();
    }

    private static String buildAttachmentsRequest(String messageId, String organizationId, boolean isExternal) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDefaultDocument();
        writer.startTag("GetMessageAttachmentsRequest");
        writer.writeDefaultElementNonNil("MessageID", messageId);
        writer.writeDefaultElementNonNil("OrganizationID", organizationId);
        // String.valueOf(boolean) gives "true" or "false", the same text that Boolean.toString
        // produces in the other builders.
        writer.writeDefaultElementNonNil("IsExternal", String.valueOf(isExternal));
        writer.endTag("GetMessageAttachmentsRequest");
        writer.endDocument();
        return writer.toString();
    }

    private static String buildMessageDetailRequest(String messageId, String organizationId, boolean isExternal, boolean isMessageIdEncrypted, MessageFolder folder) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDefaultDocument();
        writer.startTag("GetMessageDetailRequest");
        writer.writeDefaultElementNonNil("MessageID", messageId);
        writer.writeDefaultElementNonNil("OrganizationID", organizationId);
        writer.writeDefaultElementNonNil("IsExternal", String.valueOf(isExternal));
        // For example, INBOX writes 1 and SENT writes 2.
        writer.writeDefaultElementNonNil("MessageFolder", String.valueOf(folder.getValue()));
        writer.writeDefaultElementNonNil("IsMessageIDEncrypted", String.valueOf(isMessageIdEncrypted));
        writer.writeDefaultElementNonNil("IsRTFSupported", "true"); //Tell the server that RTF messages are supported
        writer.endTag("GetMessageDetailRequest");
        writer.endDocument();
        return writer.toString();
    }

    //This private method builds the 'GetMessageListRequest' request string to be posted to the server for 2017+ systems.
    private static String buildMessageListRequest(List<IncrementalLoadingTracker> trackers, boolean showExternal, MessageFolder folder) throws IOException {
        //A null tracker list is treated as an empty one
        if (trackers == null){
            trackers = new ArrayList<>();
        }
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDefaultDocument();
        writer.startTag("GetMessageListRequest");
        writer.startTag("nextMessages");
        // Each tracker becomes one IncrementalLoadingTracker element with its organization and
        // NextItemID; with no trackers, the nextMessages element is written empty.
        for(IncrementalLoadingTracker tracker : trackers){
            writer.startTag("IncrementalLoadingTracker");
            writer.startTag("Organization");
            writer.writeDefaultElementNonNil("OrganizationID", tracker.getOrganization().getOrganizationID());
            writer.writeDefaultElementNonNil("OrganizationName", tracker.getOrganization().getOrganizationName());
            writer.writeDefaultElementNonNil("IsExternal", Boolean.toString(tracker.getOrganization().isExternal()));
            writer.endTag("Organization");
            writer.writeDefaultElementNonNil("NextItemID", tracker.getNextItemId());
            writer.endTag("IncrementalLoadingTracker");
        }
        writer.endTag("nextMessages");
        // getMessageList always passes true here.
        writer.writeDefaultElementNonNil("showExternal", Boolean.toString(showExternal));
        writer.writeDefaultElementNonNil("MessageFolder", String.valueOf(folder.getValue()));
        writer.writeDefaultElementNonNil("IsRTFSupported", "true"); //Tell the server that RTF messages are supported
        writer.endTag("GetMessageListRequest");
        writer.endDocument();
        return writer.toString();
    }

    /**
     * True when the link pattern finds an anchor or epichttp link anywhere in body; body must not
     * be null.
     */
    static boolean containsLink(String body){
        Matcher m = linkPattern().matcher(body);
        return m.find();
    }

    /**
     * A body that StringUtils.isBlank accepts gives an empty SpannableString without any matching.
     * Carriage returns are removed before linking, so every span offset refers to the stripped
     * text that the returned string holds.
     */
    static SpannableString linkify(Context context, String body, final LinkClickListener listener)
    {
        if(StringUtils.isBlank(body)) {
            return new SpannableString("");
        }
        return buildLinkedBody(context, TextHelper.removeCarriageReturns(body), listener);
    }

    /**Static method to check for messaging permissions
     * This method validates several messaging permissions including: IsSentMessagesEnabled, INBOX, and OUTBOX security points
     *
     * @return true if all current user messaging permissions are satisfied */
    static boolean hasMessagingPermissions(){
        // Both security points and the SENT_MESSAGES feature must hold; the checks short-circuit
        // from left to right, so the feature is read only after both points pass.
        return MyChartPerson.hasSecurityPoint("INBOX", WPUser.getCurrentPerson())
                && MyChartPerson.hasSecurityPoint("OUTBOX", WPUser.getCurrentPerson())
                && WPUser.hasFeature(EpicServicesAvailable2018.SENT_MESSAGES);
    }
}
