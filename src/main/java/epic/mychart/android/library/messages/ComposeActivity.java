/*
 * Runs the screen for writing a new message or a reply. loadData reads the intent extras and picks
 * a mode: reply, test-result question, message to a given provider, subject-only, customer service
 * or plain medical advice. It then starts the matching server request. Each success callback fills
 * providers, subjects, topics and attachment settings, sets dataReady and calls onLoadSucceeded,
 * which builds the fields through setupComposeFields and restores focus. Attachments arrive
 * through onUserChoseType and onApiActivityResult, are checked against attachmentSettings and
 * appear as a thumbnail strip. Sending runs validateMessage, then either writes one XML string or,
 * when attachments exist, streams the request through writeTo. onSaveState and
 * onActivityStateRestored carry state across recreation with matching bundle keys.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.ResultCallback;
import epic.mychart.android.library.custominterfaces.StreamWritable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.customobjects.AttachmentFile;
import epic.mychart.android.library.customviews.CustomHorizontalScrollView;
import epic.mychart.android.library.customviews.ItemSelector;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.fragments.AttachmentDialogFragment;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.PatientNameUtil;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.FileTypeDetector;
import epic.mychart.android.library.utilities.ImageResizer;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.webapp.Parameter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Activity for composing messages
 */
public class ComposeActivity extends TitledMyChartActivity implements StreamWritable, ViewersDialogFragment.ViewerSelectionListener, FileUtil.FileChooserTypeSelectionListener, IRemoteOrganizationSupport
{
    /**
     * Records which picker or input was active when state was saved. onSaveState stores the
     * constant's name, onActivityStateRestored reads it back with valueOf, and focusInitialField
     * reopens that picker or focuses that box once loading has finished. Nothing leaves focus as
     * the layout gives it.
     */
    private enum FocusOn
    {
        ProviderSelection,
        SubjectSelection,
        RegardingBox,
        SubjectBox,
        ViewerBox,
        MessageBox,
        Nothing
    }

    // Layout components
    private EditText messageInput;
    private EditText subjectInput;
    /**
     * Not taken from the layout: createAttachmentDialogs builds it as the content of the label
     * dialog, so it stays null until attachments are allowed and that method has run.
     */
    private EditText attachmentLabelInput;
    /**
     * Created only by setupTopicSelector, when customer service returns more than one topic; with
     * zero or one topic it stays null, and every use checks for that.
     */
    private ItemSelector topicSelector;
    /**
     * Created by setupProviderSelector in the recipient-loading paths. The reply and customer
     * service paths never create it, so callers guard with singleRecipient or the message type
     * before they touch it.
     */
    private ItemSelector providerSelector;
    /**
     * Always created in bindViews, even when a typed subject is used; in that case its view is
     * hidden and its index is ignored because customSubject is true.
     */
    private ItemSelector subjectSelector;
    private TextView topicText;
    private TextView toText;
    private TextView viewerListLabel;
    private TextView toButton;
    private View attachmentGroup;
    private View viewerParent;
    private View topicParent;
    private View toParent;
    private View settingsLoading;
    private View attachmentLoading;
    /**
     * Holds one ImageView per attachment, plus a trailing "add" thumbnail while the count is below
     * the server maximum. Each view's tag is its position, and onAttachmentThumbnailClicked relies
     * on that position.
     */
    private LinearLayout attachmentList;
    private LinearLayout composeLayout;
    private LinearLayout h2gView;
    private TextView attachmentScrollLabel;
    private TextView messageHeader;
    private TextView externalOrgText;
    private ImageView attachmentLeftArrow;
    private ImageView attachmentRightArrow;
    private ImageView externalDataIcon;
    private ProviderImageView providerImage;
    private RelativeLayout parentLayout;
    private CustomHorizontalScrollView attachmentScrollView;
    /**
     * Both dialogs are rebuilt by createAttachmentDialogs and dismissed in onDestroy; their titles
     * are set just before each show.
     */
    private AlertDialog attachmentLabelDialog;
    private AlertDialog attachmentOptionsDialog;
    /**
     * Built once with the capture, photo and video flags that are in force at first setup, and
     * kept afterwards.
     */
    private AttachmentDialogFragment attachmentDialog;
    
    // Originally selected receivers of the message, if applicable
    private ArrayList<MessageRecipient> providers;
    /**
     * Categories from the server; an index in subjectSelector is an index into this list, and
     * writeMessageFields reads the name and id at that index.
     */
    private ArrayList<Category> subjects;
    /**
     * Customer service topics; the count decides between a selector (more than one), fixed text
     * (one) and no topic row (none).
     */
    private ArrayList<CustomerServiceTopic> topics;
    /**
     * Raw viewer list. The reply path fills it from the extras, and loadMessageViewers replaces it
     * only when it is still empty, so viewers passed in with a reply take precedence.
     */
    private ArrayList viewers = new ArrayList<>(0);
    /**
     * Options derived from viewers and the server settings; when the list is empty,
     * updateViewersRow hides the whole viewer row.
     */
    private ArrayList viewerOptions = new ArrayList<>(0);
    /**
     * Starts as a copy of every option, so all viewers are selected by default; onViewersSelected
     * replaces it with the dialog's choice.
     */
    private ArrayList selectedViewers = new ArrayList<>(0);
    // The ID of the message this is a reply to, if applicable
    private String parentMessageId = "";
    // Type of the message being replied to
    private Message.MessageType originalMessageType = Message.MessageType.kMessageTypeReply;
    /**
     * readMessageTypeExtra overwrites this from the intent. Customer service changes the title,
     * the header, the topic handling and the type code sent to the server, and it turns off
     * attachments.
     */
    private Message.MessageType messageType = Message.MessageType.kMessageTypeMedicalAdvice;
    // Whether or not replies to the original message allow attachments
    private boolean originalAllowsAttachments = false;
    // The quoted original message, empty for a new message
    private String originalMessage = "";
    // True when the subject is typed in rather than chosen from a list
    private boolean customSubject = false;
    // If set, can only compose to one recipient
    private boolean singleRecipient = false;
    // Whether attachments can be added
    private boolean attachmentsAllowed = false;
    // Encrypted message info sent with customer service requests
    private String encryptedMessageInfo;
    // Settings from the server
    private AttachmentSettings attachmentSettings;
    /**
     * These four come from the viewers response. They feed both the option list and
     * serializeViewers when the message is written.
     */
    private GetMessageViewersResponse.MessageViewerSetting viewerSetting;
    private GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting;
    private String userWpr;
    private String patientWpr;
    //为了在返回时刷新Webview
    private boolean shouldRefreshWebview;
    /**
     * readOrganizationExtra replaces it, and in H2G mode so does loadData. Its isExternal flag
     * decides the header text, the security checks on attachments and the IsExternal and OrgID
     * request elements.
     */
    private OrganizationInfo organization = new OrganizationInfo();
    // Length of the quoted original text appended to the message
    private int originalTextLength;
    // Text prefilled into the message body
    private String addedBlurb = "";
    // The quoted text from the original message
    private String quotedOriginalText = "";
    // Transient state
    private int selectedProviderIndex = -1;
    private int selectedSubjectIndex = -1;
    private int selectedTopicIndex = -1;
    /**
     * The user's typed body and subject, kept without any quoted original text so that they can be
     * put back into the inputs after recreation.
     */
    private String messageText = "";
    private String subjectText = "";
    /**
     * Set true only inside a load success callback, just before onLoadSucceeded. Until then, the
     * Send action shows the error dialog instead of sending.
     */
    private boolean dataReady = false;
    /**
     * Set at the very end of onLoadSucceeded and reported through isDataLoaded.
     */
    private boolean dataLoaded = false;
    /**
     * Exactly one of these three mode flags is set by loadData, according to the FromSelectPage
     * extra; all three stay false for customer service and plain medical advice.
     */
    private boolean isReply = false;
    private boolean isTestResultQuestion = false;
    private boolean isMedicalAdviceRequest = false;
    private boolean canRetrySend = true;  //跟踪回复是否回复错误--防止重试
    private boolean sendFailed = false;  // True when sending failed with an error
    /**
     * Length of the prefilled test-result text. It raises the message length limit and is used to
     * detect a message that still holds only the prefilled text.
     */
    private int blurbLength;
    /**
     * The attachment that the options and label dialogs act on. A thumbnail tap sets it, and so
     * does adding a new attachment, which points it at the last entry.
     */
    private int currentAttachmentIndex;

    /**
     * Order matches the thumbnails in attachmentList and the order of the Attachment elements
     * written by writeTo.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Set by setAttachmentSettings from the server settings and device checks; openFileChooser
     * uses them to decide which chooser types to offer.
     */
    private boolean allowPhotos = false;
    private boolean allowVideos = false;
    private boolean allowCapture = false;
    private FocusOn initialFocus = FocusOn.Nothing;

    /**
     * Maps the URI string made by createTempImageUri to its StoredFile, so that a capture result
     * can be found again from the "imageUri" preference once the camera returns.
     */
    private final Map<String, StoredFile> tempFiles = new HashMap<>();

    /**
     * The guard keeps repeated menu creation from adding a second Send item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Inflate the send menu only once
        if (menu.findItem(R.id.ComposeMenu_Send) == null)
        {
            inflater.inflate(R.menu.wp_compose, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Nothing is carried across recreation by this mechanism; all state travels through the bundle
     * in onSaveState instead.
     */
    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected boolean restoreCustomInstance(Object instance) {
        // No custom state
        return false;
    }

    /**
     * bindViews does more than find views: it also reads the message type and organization extras,
     * and the header text it sets depends on both.
     */
    @Override
    protected void onInitialize() {
        parentLayout = (RelativeLayout) findViewById(R.id.Compose_Parent);
        settingsLoading = findViewById(R.id.wp_setting_loading);

        setTitle(R.string.wp_compose_title);
        bindViews();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_msg_compose;
    }
    @Override
    protected boolean isDataLoaded() { return dataLoaded; }

    @Override
    protected boolean hasRequiredData() { return dataReady; }

    /**
     * Routes the framework restore into the same reader the base class uses, so both paths read
     * one set of keys.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        onActivityStateRestored(savedInstanceState);
    }

    /**
     * Every key here must match one written in onSaveState. Indices default to -1 for "none
     * selected". String values saved as null come back as null, and a missing list comes back as
     * null.
     */
    @Override
    protected void onActivityStateRestored(Bundle state) {
        // Restore state.
        selectedProviderIndex = state.getInt("PARCEL_SELECTEDPROVIDER", -1);
        selectedTopicIndex = state.getInt("PARCEL_SELECTEDTOPIC", -1);
        customSubject = state.getBoolean("PARCEL_CUSTOMSUBJECT", false);
        attachmentsAllowed = state.getBoolean("PARCEL_ALLOW_ATTACHMENTS", false);
        selectedSubjectIndex = state.getInt("PARCEL_SELECTEDSUBJECT", -1);
        originalMessage = state.getString("PARCEL_ORIGINALMESSAGE");
        messageText = state.getString("PARCEL_MESSAGE");
        // The type is stored as its int value from getValue, and getEnum maps it back.
        messageType = Message.MessageType.getEnum(state.getInt("PARCEL_MESSAGETYPE"));
        encryptedMessageInfo = state.getString("PARCEL_MESSAGEINFO");
        subjectText = state.getString("PARCEL_SUBJECT");
        parentMessageId = state.getString("PARCEL_ORIGINALID");
        originalMessageType = Message.MessageType.getEnum(state.getInt("PARCEL_ORIGINALMESSAGETYPE"));
        originalAllowsAttachments = state.getBoolean("PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS");
        isReply = state.getBoolean("PARCEL_ISMSGREPLY", false);
        isTestResultQuestion = state.getBoolean("PARCEL_ISRESULTQUESTION", false);
        isMedicalAdviceRequest = state.getBoolean("PARCEL_ISMEDADVICEREQUEST", false);
        addedBlurb = state.getString("PARCEL_ADDEDBLURB");
        blurbLength = state.getInt("PARCEL_BLURBLENGTH", 0);
        currentAttachmentIndex = state.getInt("PARCEL_CURRENTATTACHMENT");

        providers = state.getParcelableArrayList(".messages.ComposeActivity#providers");
        subjects = state.getParcelableArrayList(".messages.ComposeActivity#subjects");
        topics = state.getParcelableArrayList(".messages.ComposeActivity#topics");
        attachments = state.getParcelableArrayList(".messages.ComposeActivity#attachments");

        allowCapture = state.getBoolean(".messages.ComposeActivity#allowCapture");
        allowPhotos = state.getBoolean(".messages.ComposeActivity#allowPhotos");
        allowVideos = state.getBoolean(".messages.ComposeActivity#allowVideos");
        attachmentSettings = (AttachmentSettings) state.getParcelable(".messages.ComposeActivity#attachmentSettings");
        // The stored value is the constant's name written in onSaveState; valueOf needs that exact
        // name.
        initialFocus = FocusOn.valueOf(state.getString(".messages.ComposeActivity#initialFocus"));

        // A capture started before recreation writes to a file whose mapping lived only in
        // tempFiles. Putting the saved key and file back lets onApiActivityResult find the file
        // through the preference.
        String uriString = state.getString(".messages.ComposeActivity#tempImageKey", null);
        StoredFile file = (StoredFile) state.getParcelable(".messages.ComposeActivity#tempImageFilePath");
        tempFiles.put(uriString, file);
    }

    /**
     * Live selector indices are saved rather than the fields, because the selectors hold the
     * current choice. The topic falls back to selectedTopicIndex because a single topic has no
     * selector but still uses index 0.
     */
    @Override
    protected void onSaveState(Bundle data) {
        // Store state.
        data.putInt("PARCEL_SELECTEDPROVIDER", providerSelector != null ? providerSelector.getSelectedIndex() : -1);
        data.putInt("PARCEL_SELECTEDTOPIC", topicSelector != null ? topicSelector.getSelectedIndex() : selectedTopicIndex);
        data.putBoolean("PARCEL_CUSTOMSUBJECT", customSubject);
        data.putBoolean("PARCEL_ALLOW_ATTACHMENTS", attachmentsAllowed);
        data.putInt("PARCEL_SELECTEDSUBJECT", subjectSelector != null ? subjectSelector.getSelectedIndex() : -1);
        data.putString("PARCEL_ORIGINALMESSAGE", originalMessage);
        // getMessageText saves only the typed part, without the quoted original, because
        // onLoadSucceeded appends the quote again after restore.
        data.putString("PARCEL_MESSAGE", getMessageText());
        data.putString("PARCEL_SUBJECT", subjectInput != null ? subjectInput.getText().toString() : "");
        data.putString("PARCEL_ORIGINALID", parentMessageId);
        data.putInt("PARCEL_ORIGINALMESSAGETYPE", (originalMessageType == null ? Message.MessageType.kMessageTypeReply : originalMessageType).getValue());
        data.putBoolean("PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS", originalAllowsAttachments);
        data.putInt("PARCEL_MESSAGETYPE", messageType.getValue());
        data.putString("PARCEL_MESSAGEINFO", encryptedMessageInfo);
        data.putBoolean("PARCEL_ISMSGREPLY", isReply);
        data.putBoolean("PARCEL_ISRESULTQUESTION", isTestResultQuestion);
        data.putBoolean("PARCEL_ISMEDADVICEREQUEST", isMedicalAdviceRequest);
        data.putString("PARCEL_ADDEDBLURB", addedBlurb);
        data.putInt("PARCEL_BLURBLENGTH", blurbLength);
        data.putInt("PARCEL_CURRENTATTACHMENT", currentAttachmentIndex);

        data.putParcelableArrayList(".messages.ComposeActivity#providers", providers);
        data.putParcelableArrayList(".messages.ComposeActivity#subjects", subjects);
        data.putParcelableArrayList(".messages.ComposeActivity#topics", topics);
        data.putParcelableArrayList(".messages.ComposeActivity#attachments", attachments);

        data.putBoolean(".messages.ComposeActivity#allowCapture", allowCapture);
        data.putBoolean(".messages.ComposeActivity#allowPhotos", allowPhotos);
        data.putBoolean(".messages.ComposeActivity#allowVideos", allowVideos);
        data.putParcelable(".messages.ComposeActivity#attachmentSettings", attachmentSettings);

        FocusOn focusOn;
        // Checked in this order and the first match wins; an open picker outranks a focused text
        // box.
        if (subjectSelector.isPickerShowing())
        {
            focusOn = FocusOn.SubjectSelection;
        } else if (providerSelector != null && providerSelector.isPickerShowing())
        {
            focusOn = FocusOn.ProviderSelection;
        } else if (subjectInput.hasFocus())
        {
            focusOn = FocusOn.SubjectBox;
        } else if (messageInput.hasFocus())
        {
            focusOn = FocusOn.MessageBox;
        } else if (viewerListLabel.hasFocus())
        {
            focusOn = FocusOn.ViewerBox;
        } else if (topicSelector != null && topicSelector.isPickerShowing())
        {
            focusOn = FocusOn.RegardingBox;
        } else
        {
            focusOn = FocusOn.Nothing;
        }

        data.putString(".messages.ComposeActivity#initialFocus", focusOn.name());

        // The capture mapping is saved only while a capture is pending, that is, while the
        // preference still holds a key that tempFiles knows.
        String imageKey = SystemPreferences.getString("imageUri", "");
        if(!StringUtils.isBlank(imageKey) && tempFiles.get(imageKey) != null)
        {
            data.putString(".messages.ComposeActivity#tempImageKey", imageKey);
            data.putParcelable(".messages.ComposeActivity#tempImageFilePath", tempFiles.get(imageKey));
        }
    }

    @Override
    protected void onLoadSucceeded() {
        boolean typeCustomService = messageType == Message.MessageType.kMessageTypeCustomerService;

        // Set only in the given-provider mode. The recipient list is narrowed to the initial
        // recipient before setupComposeFields runs, so a single match shows as a fixed recipient
        // rather than a picker.
        if (pendingProviderSelection)
        {
            findMessageRecipient();
            pendingProviderSelection = false;
        }

        // Finish initializing from transient state.
        messageInput.setText(messageInput.getText() + messageText);

        if (isReply)
        {
            // The quote must be appended before setupComposeFields, because setupComposeFields
            // chooses the input filters from originalTextLength.
            appendOriginalMessage();
            setupComposeFields();
            ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.Messaging, AuditUtil.CommandActionType.Get, "new reply to message"));
        } else if (isTestResultQuestion)
        {
            setupComposeFields();

            // The test-result blurb is put in front only on a first load; restored text already
            // holds it, so the typed part stays after the prefilled sentence.
            if (TextHelper.isEmpty(messageText))
            {
                messageInput.setText(addedBlurb + messageInput.getText());
            }

            ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.MedicalAdviceRequest, AuditUtil.CommandActionType.Get, "new test result message"));
        } else if (typeCustomService)
        {
            setupComposeFields();

            ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.CustomerServiceRequest, AuditUtil.CommandActionType.Get, "custsvc-form"));
        } else
        {
            setupComposeFields();

            ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.MedicalAdviceRequest, AuditUtil.CommandActionType.Get, "medAdvice-form"));
        }

        // Only selector-based subjects have an index to restore; a typed subject was already put
        // back through subjectText in setupComposeFields.
        if (!customSubject)
        {
            subjectSelector.setSelectedIndex(selectedSubjectIndex);
        }

        // The provider picker exists only when neither a single recipient nor customer service
        // applies.
        if (!singleRecipient && !typeCustomService)
        {
            providerSelector.setSelectedIndex(selectedProviderIndex);
        }

        if (typeCustomService && topicSelector != null)
        {
            topicSelector.setSelectedIndex(selectedTopicIndex);
        }

        focusInitialField();

        updateTitle();

        setupAccessibility();

        dataLoaded = true;
    }

    @Override
    protected void onLoadFailed()
    {
        loadData();
    }

    public void loadData()
    {
        Bundle extras = getIntent().getExtras();

        // In H2G mode the organization is worked out again here: query parameters win over the
        // parcelled extra, and the result is never left null.
        if (ActivityUtils.isH2GEnabled())
        {
            if (extras != null)
            {
                ArrayList<Parameter> queryParameters = extras.getParcelableArrayList(QueryParameters);
                String orgId = "";
                String orgName = "";
                if (queryParameters != null)
                {
                    for (Parameter parameter : queryParameters)
                    {
                        if (H2GOrgId.equals(parameter.getName()))
                        {
                            // The id has spaces turned into "+" and the name has "+" turned into
                            // spaces, so an id read as "a b" becomes "a+b" and a name read as
                            // "New+Clinic" becomes "New Clinic".
                            orgId = parameter.getValue().replace(" ", "+");
                        } else if (H2GOrgName.equals(parameter.getName()))
                        {
                            orgName = parameter.getValue().replace("+", " ");
                        }
                    }
                }

                if (!StringUtils.isBlank(orgId))
                {
                    organization = new OrganizationInfo(orgId, orgName, true);
                } else
                {
                    organization = (OrganizationInfo) extras.getParcelable("extras_msgOrganization");
                }
            }

            if (organization == null)
            {
                organization = new OrganizationInfo(false);
            }
        }

        // Reply mode; providers must be read before getOriginalMessageText, which takes the first
        // provider's name.
        if (extras != null && extras.getInt(FromSelectPage) == 1)
        {
            // Reply to a message
            isReply = true;
            providers = extras.getParcelableArrayList(Providers);

            String subject = extras.getString(Subject);
            // An empty subject is replaced by the "no subject" string before the prefix is added.
            if (TextHelper.isEmpty(subject))
            {
                subject = getString(R.string.wp_messages_no_subject);
            }

            // In an English-only locale the prefix comes from an English context, so it matches
            // subjects that were written in English.
            String replyPrefix;
            if (LocaleUtil.getCurrentPELocale().isEnglishOnly())
            {
                replyPrefix = getEnglishContext().getString(R.string.wp_compose_replysubject);
            } else
            {
                replyPrefix = getString(R.string.wp_compose_replysubject);
            }

            // Stops the prefix from being doubled: with prefix P, subject "Lab" becomes P + "
            // Lab", while a subject that already starts with P is kept as it is.
            if (!subject.startsWith(replyPrefix))
            {
                subjectText = replyPrefix + " " + subject;
            } else
            {
                subjectText = subject;
            }

            parentMessageId = extras.getString("extras_original");
            originalMessage = getOriginalMessageText(extras);
            originalMessageType = Message.MessageType.getEnum(extras.getInt("extras_original_message_type"));
            originalAllowsAttachments = extras.getBoolean("extras_allow_attachments");

            String userWprExtra = extras.getString("extras_viewers_userwpr");
            String patientWprExtra = extras.getString("extras_viewers_patientwpr");
            viewers = extras.getParcelableArrayList("extras_viewers");
            // Viewers sent with the reply are prepared with the user and patient WPR values from
            // the same extras, so they can later be matched against the options.
            viewers = GetMessageViewersResponse.prepareViewers(viewers, userWprExtra, patientWprExtra);

            // A reply needs only the attachment settings; the recipient and subject come from the
            // original message.
            loadReplySettings();
        } else if (extras != null && extras.getInt(FromSelectPage) == 2)
        {
            // Question about a test result
            isTestResultQuestion = true;
            providers = extras.getParcelableArrayList(Providers);
            subjectText = extras.getString(Subject);
            addedBlurb = extras.getString("extras_body");
            if (addedBlurb == null)
            {
                addedBlurb = "";
            }
            // Because of the null check just above, this always equals addedBlurb.length().
            blurbLength = addedBlurb != null ? addedBlurb.length() : 0;

            loadRecipientsWithSubjects();
        } else if (extras != null && extras.getInt(FromSelectPage) == 3)
        {
            // Message to a given provider
            isMedicalAdviceRequest = true;
            // Given-provider mode: the first passed provider becomes initialRecipient, and
            // findMessageRecipient later uses it to narrow the loaded list.
            pendingProviderSelection = true;
            providers = extras.getParcelableArrayList(Providers);
            if (providers != null && !providers.isEmpty())
            {
                MessageRecipient recipient = providers.get(0);
                initialRecipient = recipient;
                if (recipient != null)
                {
                    // Giving the initial recipient the organization lets findMessageRecipient copy
                    // it onto a match that has none.
                    recipient.setOrganization(organization);
                }
            }

            loadRecipientsWithSubjects();
        } else if (extras != null && extras.getInt(FromSelectPage) == 4)
        {
            // Subject-only mode loads recipients without subjects, so setupComposeFields falls
            // back to a typed subject prefilled with this text.
            subjectText = extras.getString(Subject);
            loadRecipients();
        } else if (messageType == Message.MessageType.kMessageTypeCustomerService)
        {
            if (extras != null)
            {
                // The encrypted info goes into both the settings request and the sent message.
                encryptedMessageInfo = extras.getString("extras_encmsginfo", "");
            }
            loadCustomerServiceSettings();
        } else
        {
            loadRecipientsWithSubjects();
        }

        // The viewers request is separate from the main load and runs only when the session offers
        // the service; until it returns, the viewer row stays hidden.
        if (WPUser.isServiceAvailable(EpicServicesAvailable2017.MESSAGE_VIEWERS))
        {
            loadMessageViewers();
        }

        // Read here, and used by finish to ask the web view to reload after this screen closes.
        shouldRefreshWebview = extras != null && extras.getBoolean("extras_msgShouldRefreshWebview");

        updateExternalOrg();
    }

    @Override
    public void finish()
    {
        // The refresh request is made before the activity finishes, so it happens however the
        // screen was closed.
        if (shouldRefreshWebview)
        {
            WebViewUtil.requestRefresh(this);
        }
        super.finish();
    }

    @Override
    protected void onApiActivityResult(int requestCode, int resultCode, final Intent data)
    {
        FileChooserType takenType = FileChooserType.fromValue(requestCode);
        if (takenType != null && resultCode == RESULT_OK)
        {
            StoredFile storedFile = null;

            // Capture apps write to the URI created earlier, so the file is looked up by the
            // preference key rather than taken from the result intent. The key is removed so a
            // later result cannot reuse it.
            if (takenType == FileChooserType.ImageTaker || takenType == FileChooserType.VideoTaker)
            {
                String tempImageUri = SystemPreferences.getString("imageUri", "");
                if(!TextHelper.isEmpty(tempImageUri))
                {
                    storedFile = tempFiles.get(tempImageUri);
                    SystemPreferences.remove("imageUri");
                }
            }
            //检索照片/视频
            else if (data != null)
            {
                // Chooser results carry a URI in the returned intent, and that URI is turned into
                // a StoredFile in the shared cache.
                Uri dataUri = data.getData();
                storedFile = StoredFile.copyFromUri(
                        ComposeActivity.this,
                        FileUtil.FileType.MYCHART_INTERNAL_CACHE_SHARED,
                        dataUri);
            }

            // A missing or vanished file shows a snackbar and adds nothing.
            if (storedFile == null || !storedFile.hasFile())
            {
                Snackbar.make(attachmentScrollView, R.string.wp_attach_filenotfounderror, Snackbar.LENGTH_SHORT).show();
                return;
            }

            // Validate the file
            final AttachmentFile attachmentFile = new AttachmentFile(ComposeActivity.this, storedFile);
            boolean fileValidated;
            Attachment.AttachmentType attachmentType;
            // Both image chooser types validate as images; every other type, that is the video
            // taker and video chooser, validates as video.
            if (takenType == FileChooserType.ImageTaker || takenType == FileChooserType.ImageChooser)
            {
                attachmentType = Attachment.AttachmentType.IMAGE;
                fileValidated = validateImage(attachmentFile);
            }
            else
            {
                attachmentType = Attachment.AttachmentType.VIDEO;
                fileValidated = validateVideo(attachmentFile);
            }
            attachmentFile.setType(attachmentType);

            // Load/add the attachment
            if (fileValidated)
            {
                // The storage check happens only after validation passes, and a failure leaves the
                // strip as it is.
                if (!DeviceUtil.isExternalStorageAvailable())
                {
                    Snackbar.make(attachmentScrollView, R.string.wp_generic_toast_extstoragenotavailable, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // Shows the spinner in place of the strip; addAttachment hides it again on both
                // success and failure.
                setAttachmentLoading(true);
                // A file with no local path is copied into the cache first. Otherwise the
                // Attachment is built on a background thread and handed to addAttachment on the UI
                // thread.
                if (TextHelper.isEmpty(attachmentFile.getPath()))
                {
                    loadAttachmentFromFile(attachmentFile);
                }
                else
                {
                    new AsyncTask<AttachmentFile, Void, Attachment>()
                    {
                        @Override
                        protected Attachment doInBackground(AttachmentFile... params)
                        {
                            AttachmentFile attachmentFile = params[0];
                            return createAttachment(attachmentFile);
                        }

                        @Override
                        protected void onPostExecute(Attachment attachment)
                        {
                            ComposeActivity.this.addAttachment(attachment);
                        }
                    }.execute(attachmentFile);
                }
            }

        }
    }

    private void loadAttachmentFromFile(AttachmentFile attachmentFile)
    {
        // Copies the file into the shared cache; the callbacks build the Attachment or report
        // failure to addAttachment.
        DeviceUtil.copyToCache(this, attachmentFile, FileUtil.FileType.MYCHART_INTERNAL_CACHE_SHARED,
                new ResultCallback()
                {
                    private Attachment attachment = null;

                    @Override
                    public void onSuccess(AttachmentFile data)
                    {
                        attachment = createAttachment(data);
                    }

                    @Override
                    public void onCancelled(AttachmentFile data)
                    {
                        ComposeActivity.this.addAttachment(attachment);
                    }

                    @Override
                    public void onComplete(AttachmentFile data)
                    {
                        ComposeActivity.this.addAttachment(attachment);
                    }

                    @Override
                    public void onError(IOException e)
                    {
                        // Passing null makes addAttachment show the file-not-found snackbar and
                        // clear the spinner.
                        ComposeActivity.this.addAttachment(null);
                    }
                });
    }

    private Attachment createAttachment(AttachmentFile attachmentFile)
    {
        return new Attachment(this, attachmentFile);
    }

    @Override
    public void onUserCanceledTypeSelection()
    {
    }

    @Override
    public void onUserChoseType(FileChooserType type)
    {
        if (type == null)
        {
            return;
        }

        Intent launchIntent = null;
        Uri uri;
        switch (type)
        {
            case ImageTaker:
                // A null URI leaves launchIntent null, which leads to the error toast below.
                uri = createTempImageUri("jpg");
                launchIntent = uri == null ? null : FileUtil.createImageCaptureIntent(uri);
                break;
            case ImageChooser:
                String[] imgExtensions = getImageExtensionArray();
                launchIntent = FileUtil.createImageIntent(imgExtensions);
                break;
            case VideoTaker:
                uri = createTempImageUri("mp4");
                launchIntent = uri == null ? null : FileUtil.createVideoCaptureIntent(uri);
                break;
            case VideoChooser:
                String[] vidExtensions = getVideoExtensionArray();
                launchIntent = FileUtil.createVideoIntent(vidExtensions);
                break;
        }

        if (launchIntent != null)
        {
            // startActivityForResult can throw when no app handles the intent; the return skips
            // the toast only on success.
            try
            {
                startActivityForResult(launchIntent, type.getValue());
                return;
            } catch (Exception ex)
            {
                // Falls through to the error toast
            }
        }

        Toast.makeText(ComposeActivity.this, com.brivitra.patientengagement.core.R.string.wp_core_filechooser_attachmenterror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for both the message and the subject. Every edit resets the idle timer, so typing keeps
     * the session alive. Only the subject (updateTitle true) also refreshes the title on text and
     * key events.
     */
    private void addTextWatcher(EditText subjectInput, final boolean updateTitle)
    {
        // Keep the title in sync with the subject as keys are pressed
        if (updateTitle)
        {
            subjectInput.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    return ComposeActivity.this.onSubjectKey(v, keyCode, event);
                }
            });
        }

        subjectInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (updateTitle)
                {
                    ComposeActivity.this.updateTitle();
                }
                IdleTimeoutManager.resetTimer();
            }
        });
    }

    /**
     * Returns false so the key event still reaches the EditText after the title is refreshed.
     */
    private boolean onSubjectKey(View v, int keyCode, KeyEvent event)
    {
        updateTitle();
        return false;
    }

    /**
     * Requires initialRecipient and providers to be non-null, as in the given-provider mode. The
     * first pass matches the initial id against each provider id; the second uses
     * initialRecipient.matches. If neither pass matches, the full list is kept.
     */
    private void findMessageRecipient() {
        // Keep only the recipient matching the initial one. If the match has no organization,
        // it takes the organization of the initial recipient.

        // First match by ID
        for (MessageRecipient mr : providers)
        {
            if (!initialRecipient.getObjectId().equals(mr.getProviderID())) continue;

            if (mr.getOrganization() == null) {
                mr.setOrganization(initialRecipient.getOrganization());
            }

            // Cutting the list to one entry is what makes setupComposeFields show a fixed
            // recipient with singleRecipient set.
            providers.clear();
            providers.add(mr);
            return;
        }

        // Otherwise fall back to the initial recipient's own matching
        for (MessageRecipient mr : providers)
        {
            if (initialRecipient.matches(mr)) {
                providers.clear();
                providers.add(mr);
                return;
            }
        }
    }

    /**
     * A typed subject is taken from the input; otherwise the selected category's name is used, so
     * index 2 gives subjects.get(2).getName(). A blank or missing subject falls back to the title
     * for the message type.
     */
    private void updateTitle()
    {
        // Get the current subject
        String newSubject = null;
        if (customSubject)
        {
            newSubject = subjectInput.getText().toString();
        } else
        {
            int index = subjectSelector.getSelectedIndex();
            if (index > -1)
            {
                newSubject = subjects.get(index).getName();
            }
        }

        // Update the title
        if (StringUtils.isBlank(newSubject))
        {
            setTitle(getTitleForType(messageType));
        } else
        {
            setTitle(newSubject);
        }
    }

    private String getTitleForType(Message.MessageType type)
    {
        if (type == Message.MessageType.kMessageTypeCustomerService)
        {
            return CustomStrings.getCustomString(this, CustomStrings.StringType.CUST_SVC_TITLE);
        }

        return CustomStrings.getCustomString(this, CustomStrings.StringType.MED_ADVICE_TITLE);
    }

    private void setupProviderSelector()
    {
        toParent.setVisibility(View.VISIBLE);
        providerSelector = new RecipientSelectionDialog(toButton, R.string.wp_compose_tospinnerprompt, providerImage);
    }

    private void setupTopicSelector()
    {
        topicParent.setVisibility(View.VISIBLE);
        topicSelector = new ItemSelector(topicText, R.string.wp_message_topics);
    }

    private void updateViewersRow()
    {
        if (viewerOptions.size() == 0)
        {
            viewerParent.setVisibility(View.GONE);
        } else
        {
            viewerParent.setVisibility(View.VISIBLE);
            findViewById(R.id.wp_separator_for_viewers).setVisibility(View.VISIBLE);
            viewerListLabel
                    .setText(MessageUtils.joinViewerNames(ComposeActivity.this, selectedViewers));
            viewerListLabel.setOnClickListener(ComposeActivity.this::showViewersDialog);
        }
    }

    private void loadReplySettings()
    {
        if (ActivityUtils.isH2GEnabled()) {
            CustomAsyncTask asyncTask = new CustomAsyncTask(ComposeActivity.this, new ResponseCallback() {
                @Override
                public void onError(WebServiceResult wsResult) {
                    handleServiceResponse(wsResult, true);
                }

                public void onSuccess(String resultXml) {
                    GetMessageReplySettingsResponse replySettings = (GetMessageReplySettingsResponse) XmlUtils.parseObject(resultXml, "GetMessageReplySettingsResponse", GetMessageReplySettingsResponse.class);
                    setAttachmentSettings(replySettings.getAttachmentSettings());
                    // The server header replaces the default only for an external organization
                    // that sends a non-empty header.
                    if (organization != null && organization.isExternal() && !TextHelper.isEmpty(replySettings.getHeaderText())) {
                        messageHeader.setText(replySettings.getHeaderText());
                    }
                    dataReady = true;
                    onLoadSucceeded();
                }

                @Override
                public void onResponse(Object result) {
                    onSuccess((String) result);
                }
            });
            try {
                asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                asyncTask.executeXml("getMessageReplySettings", buildReplySettingsRequest(organization, parentMessageId), WPUser.getActiveIndex());
            } catch (IOException ioe) {
                handleServiceResponse(new WebServiceResult(ioe), true);
            }
        }
        else {
            CustomAsyncTask asyncTask = new CustomAsyncTask(ComposeActivity.this, new ResponseCallback() {
                @Override
                public void onError(WebServiceResult wsResult) {
                    handleServiceResponse(wsResult, true);
                }

                public void onSuccess(AttachmentSettings settings) {
                    setAttachmentSettings(settings);
                    dataReady = true;
                    onLoadSucceeded();
                }

                @Override
                public void onResponse(Object result) {
                    onSuccess((AttachmentSettings) result);
                }
            });
            // This path shows no loading dialog from the task; the layout's own settings spinner
            // stays visible until setupComposeFields hides it.
            asyncTask.setShowLoading(false);
            asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            asyncTask.executeGet("message/replySettings", null, AttachmentSettings.class, "AttachmentSettings", WPUser.getActiveIndex());
        }
    }

    private void loadRecipients()
    {
        if (ActivityUtils.isH2GEnabled()) {
            CustomAsyncTask asyncTask = new CustomAsyncTask(ComposeActivity.this, new ResponseCallback() {
                public void onSuccess(String resultXml) {
                    GetMedicalAdviceRecipientsResponse getRecip = (GetMedicalAdviceRecipientsResponse) XmlUtils.parseObject(resultXml, "GetMedicalAdviceRecipientsResponse", GetMedicalAdviceRecipientsResponse.class);
                    MedicalAdviceSettings result = getRecip.getSettings();
                    setAttachmentSettings(result.getAttachmentSettings());
                    providers = result.getRecipients();
                    // Other recipients are appended after the primary ones, so picker indices run
                    // over both lists in that order.
                    providers.addAll(result.getOtherRecipients());
                    // For an external organization, every recipient is stamped with it.
                    if (organization != null && organization.isExternal()) {
                        for (MessageRecipient mr : providers) {
                            mr.setOrganization(organization);
                        }
                    }
                    if (organization != null && organization.isExternal()) {
                        if (!(TextHelper.isEmpty(getRecip.getHeaderText()))) {
                            messageHeader.setText(getRecip.getHeaderText());
                        }
                    }
                    setupProviderSelector();
                    dataReady = true;
                    onLoadSucceeded();
                }

                @Override
                public void onError(WebServiceResult wsResult) {
                    handleServiceResponse(wsResult, true);
                }

                @Override
                public void onResponse(Object result) {
                    onSuccess((String) result);
                }
            });
            try {
                asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                asyncTask.executeXml("getMedicalAdviceRecipients", buildRecipientsRequest(organization), WPUser.getActiveIndex());
            } catch (IOException ioe) {
                WebServiceResult wsResult = new WebServiceResult(ioe);
                handleServiceResponse(wsResult, true);
            }
        }
        else {
            CustomAsyncTask recipArrayTask = new CustomAsyncTask(new ResponseCallback() {
                @Override
                public void onError(WebServiceResult wsResult) {
                    handleServiceResponse(wsResult, true);
                }

                public void onSuccess(MedicalAdviceSettings result) {
                    setAttachmentSettings(result.getAttachmentSettings());
                    providers = result.getRecipients();
                    providers.addAll(result.getOtherRecipients());
                    setupProviderSelector();
                    dataReady = true;
                    onLoadSucceeded();
                }

                @Override
                public void onResponse(Object result) {
                    onSuccess((MedicalAdviceSettings) result);
                }
            });
            recipArrayTask.executeGet("medicalAdviceRecipients", null, MedicalAdviceSettings.class, "MedicalAdviceSettings", WPUser.getActiveIndex());
        }
    }

    private void loadMessageViewers()
    {
        String code = getRequestTypeCode(messageType);
        MessageService.getMessageViewers(code, new MessageService.ViewersCallback()
        {
            @Override
            public void onViewersLoaded(GetMessageViewersResponse result)
            {
                // Viewers already passed in with a reply are kept; the server list is used only
                // when none were given.
                if (viewers.isEmpty())
                {
                    viewers = result.getViewers();
                }
                viewerSetting = result.getViewerSetting();
                confidentialitySetting = result.getConfidentialitySetting();
                userWpr = result.getUserWpr();
                patientWpr = result.getPatientWpr();
                viewerOptions = new ArrayList<>(MessageViewers.getViewers(ComposeActivity.this,
                        viewers, viewerSetting, userWpr, patientWpr));
                selectedViewers = new ArrayList<>(viewerOptions);

                updateViewersRow();
            }

            @Override
            public void onError(WebServiceResult wsResult)
            {
                if (viewerParent != null)
                {
                    viewerParent.setVisibility(View.GONE);
                }
            }
        }, organization);
    }

    private void loadRecipientsWithSubjects()
    {
        if (ActivityUtils.isH2GEnabled()) {
            CustomAsyncTask asyncTask = new CustomAsyncTask(ComposeActivity.this, new ResponseCallback() {
                public void onSuccess(String resultXml) {
                    GetMedicalAdviceRecipientsResponse getRecip = (GetMedicalAdviceRecipientsResponse) XmlUtils.parseObject(resultXml, "GetMedicalAdviceRecipientsResponse", GetMedicalAdviceRecipientsResponse.class);
                    MedicalAdviceSettings result = getRecip.getSettings();
                    setAttachmentSettings(result.getAttachmentSettings());
                    providers = result.getRecipients();
                    providers.addAll(result.getOtherRecipients());
                    if (organization != null && organization.isExternal()) {
                        for (MessageRecipient mr : providers) {
                            mr.setOrganization(organization);
                        }
                    }
                    setupProviderSelector();

                    // The subjects list may come back empty, and in that case setupComposeFields
                    // switches to a typed subject.
                    subjects = result.getSubjects();
                    if (organization != null && organization.isExternal()) {
                        if (!(TextHelper.isEmpty(getRecip.getHeaderText()))) {
                            messageHeader.setText(getRecip.getHeaderText());
                        }
                    }
                    dataReady = true;
                    onLoadSucceeded();
                }

                @Override
                public void onError(WebServiceResult wsResult) {
                    handleServiceResponse(wsResult, true);
                }

                @Override
                public void onResponse(Object result) {
                    onSuccess((String) result);
                }
            });
            try {
                asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                asyncTask.executeXml("getMedicalAdviceRecipients", buildRecipientsRequest(organization), WPUser.getActiveIndex());
            } catch (IOException ioe) {
                WebServiceResult wsResult = new WebServiceResult(ioe);
                handleServiceResponse(wsResult, true);
            }
        }
         else {
            CustomAsyncTask recipArrayTask = new CustomAsyncTask(new ResponseCallback() {
                @Override
                public void onError(WebServiceResult wsResult) {
                    handleServiceResponse(wsResult, true);
                }

                public void onSuccess(MedicalAdviceSettings result) {
                    setAttachmentSettings(result.getAttachmentSettings());
                    providers = result.getRecipients();
                    providers.addAll(result.getOtherRecipients());
                    setupProviderSelector();

                    subjects = result.getSubjects();
                    dataReady = true;
                    onLoadSucceeded();
                }

                @Override
                public void onResponse(Object result) {
                    onSuccess((MedicalAdviceSettings) result);
                }
            });
            recipArrayTask.executeGet("medicalAdviceRecipients", null, MedicalAdviceSettings.class, "MedicalAdviceSettings", WPUser.getActiveIndex());
        }
    }

    private void loadCustomerServiceSettings()
    {
        CustomAsyncTask asyncTask = new CustomAsyncTask(new ResponseCallback()
        {
            @Override
            public void onError(WebServiceResult wsResult)
            {
                handleServiceResponse(wsResult, true);
            }

            public void onSuccess(String resultXml)
            {
                CustomerServiceSettings result = (CustomerServiceSettings) XmlUtils.parseObject(resultXml, "CustomerServiceSettings", CustomerServiceSettings.class);

                if (result == null)
                {
                    handleServiceResponse(new WebServiceResult(new Exception("Failed to get customer service settings")), true);
                    return;
                }

                // We don't present any subjects
                
                setAttachmentSettings(null);
                topics = result.getTopics();

                // With one topic the row is shown and setupComposeFields fills in the fixed text;
                // with several, a selector is created; with none, the row stays hidden.
                if (ComposeActivity.this.topics.size() == 1)
                {
                    ComposeActivity.this.topicParent.setVisibility(View.VISIBLE);
                } else if (ComposeActivity.this.topics.size() > 1)
                {
                    setupTopicSelector();
                }
                dataReady = true;
                onLoadSucceeded();
            }

            @Override
            public void onResponse(Object result)
            {
                onSuccess((String) result);
            }
        });
        try
        {
            XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
            xmlWriter.startDocument();
            xmlWriter.startTag("GetCustomerServiceSettingsRequest");
            xmlWriter.writeElement("EncMsgInfo", encryptedMessageInfo);

            // The organization elements are written only for an external organization.
            if (organization.isExternal())
            {
                xmlWriter.writeElement("IsExternal", String.valueOf(organization.isExternal()));
                xmlWriter.writeElement("OrgID", organization.getOrganizationID());
            }

            xmlWriter.endTag("GetCustomerServiceSettingsRequest");
            xmlWriter.endDocument();

            String xml = xmlWriter.toString();
            asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            asyncTask.executeXml("GetCustomerServiceSettings", xml, WPUser.getActiveIndex());
        } catch (Exception e)
        {
            handleServiceResponse(new WebServiceResult(e), true);
        }
    }

    private static String buildRecipientsRequest(OrganizationInfo organizationInfo) throws IOException
    {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
        xmlWriter.startDocument();
        xmlWriter.startTag("GetMedicalAdviceRecipientsRequest");
        xmlWriter.writeElement("IsExternal", String.valueOf(organizationInfo.isExternal()));
        xmlWriter.writeElement("OrgID", organizationInfo.getOrganizationID());
        xmlWriter.endTag("GetMedicalAdviceRecipientsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    private static String buildReplySettingsRequest(OrganizationInfo organizationInfo, String originalMessageId) throws IOException
    {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
        xmlWriter.startDocument();
        xmlWriter.startTag("GetMessageReplySettingsRequest");
        xmlWriter.writeElement("IsExternal", String.valueOf(organizationInfo.isExternal()));
        xmlWriter.writeElement("OrgID", organizationInfo.getOrganizationID());
        xmlWriter.writeElement("OriginalMessageID", originalMessageId);
        xmlWriter.endTag("GetMessageReplySettingsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    private static String getMessageTypeCode(Message.MessageType type, boolean isReply)
    {
        if (isReply)
        {
            return "-1";
        } else if (type == Message.MessageType.kMessageTypeCustomerService)
        {
            return "14";
        } else
        {
            return "11";
        }
    }

    private static String getRequestTypeCode(Message.MessageType type)
    {
        if (type == Message.MessageType.kMessageTypeCustomerService)
        {
            return "24";
        } else
        {
            return "";
        }
    }

    private void setAttachmentSettings(AttachmentSettings settings)
    {
        attachmentsAllowed = true;

        // No attachments for customer service messages
        if (messageType != null && messageType == Message.MessageType.kMessageTypeCustomerService)
        {
            attachmentsAllowed = false;
            return;
        }

        if (isReply && !originalAllowsAttachments)
        {
            attachmentsAllowed = false;
            return;
        }

        // Security points are checked only for a non-external organization; a reply to an e-visit
        // needs the e-visit upload point instead of the general one.
        if (!organization.isExternal())
        {
            boolean isEvisit = originalMessageType == Message.MessageType.kMessageTypeEvisit;
            boolean canUploadForEvisit = MyChartPerson.hasSecurityPoint("IMAGEUPLOADEVISIT", WPUser.getCurrentPerson());
            boolean canUpload = MyChartPerson.hasSecurityPoint("IMAGEUPLOAD", WPUser.getCurrentPerson());
            if (isEvisit ? !canUploadForEvisit : !canUpload)
            {
                attachmentsAllowed = false;
                return;
            }
        }

        if (settings != null)
        {
            attachmentSettings = settings;
            allowPhotos = settings.allowsPhotos();
            allowVideos = attachmentSettings.allowsVideos();
            // Capture needs both a camera and capture support.
            allowCapture = DeviceUtil.hasCamera(getApplicationContext()) && DeviceUtil.isCaptureSupported();
            // The last gate needs storage, a maximum above zero and at least one allowed media
            // type; for example, a maximum of 0 disables attachments even when photos are allowed.
            attachmentsAllowed = DeviceUtil.isExternalStorageAvailable() && attachmentSettings.getMaxAttachments() > 0 && (allowPhotos || allowVideos);
        } else
        {
            attachmentsAllowed = false;
        }
    }

    private void bindViews()
    {
        subjectInput = (EditText) findViewById(R.id.Compose_SubjectNone);
        messageInput = (EditText) findViewById(R.id.Compose_Message);
        composeLayout = (LinearLayout) findViewById(R.id.Compose_LinearLayout);
        viewerListLabel = (TextView) findViewById(R.id.Compose_ViewerListLabel);
        viewerParent = findViewById(R.id.Compose_ViewerParent);
        viewerParent.setVisibility(View.GONE);
        topicText = (TextView) findViewById(R.id.Compose_TopicText);
        topicParent = findViewById(R.id.Compose_TopicParent);
        topicParent.setVisibility(View.GONE);
        toButton = (TextView) findViewById(R.id.Compose_ToButton);
        toButton.setVisibility(View.GONE);
        toParent = findViewById(R.id.wp_Compose_ToParent);
        toParent.setVisibility(View.GONE);
        toText = (TextView) findViewById(R.id.Compose_ToText);
        providerImage = (ProviderImageView) findViewById(R.id.wp_provider_image);
        attachmentGroup = findViewById(R.id.Compose_AttachmentGroup);
        attachmentGroup.setVisibility(View.GONE);
        attachmentList = (LinearLayout) findViewById(R.id.Compose_AttachmentList);
        attachmentScrollLabel = (TextView) findViewById(R.id.Compose_AttachmentScrollLabel);
        attachmentScrollView = (CustomHorizontalScrollView) findViewById(R.id.Compose_AttachmentScrollView);
        attachmentLeftArrow = (ImageView) findViewById(R.id.Compose_AttachmentLeftArrow);
        attachmentRightArrow = (ImageView) findViewById(R.id.Compose_AttachmentRightArrow);
        attachmentLoading = findViewById(R.id.wp_compose_attachmentloading);
        h2gView = (LinearLayout) findViewById(R.id.Compose_h2g_view);
        externalOrgText = (TextView) findViewById(R.id.Compose_external_org);
        externalDataIcon = (ImageView) findViewById(R.id.Compose_external_data_icon);

        TextView regardingTitle = (TextView) findViewById(R.id.Compose_RegardingText);
        // A new WPUser stands in when there is no current person, so the name lookup never gets
        // null.
        MyChartPerson mainPerson = (MyChartPerson) Optional.ofNullable(WPUser.getCurrentPerson()).orElse(new WPUser());
        regardingTitle.setText(mainPerson.getFullname());

        // Get the type of message we're sending.
        readMessageTypeExtra();

        // Read the organization as extra.
        readOrganizationExtra();

        messageHeader = findViewById(R.id.Compose_MessageHeader);
        messageHeader.setText(getHeaderText(messageType));

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            messageHeader.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }

        TextView subjectButton = (TextView) findViewById(R.id.Compose_SubjectButton);
        subjectSelector = new ItemSelector(subjectButton, R.string.wp_compose_subjectspinnerprompt);

        // The header listener is attached here if attachments are already allowed at binding time,
        // and again in setupComposeFields; each thumbnail's own click handler also opens the chooser.
        if (attachmentsAllowed)
        {
            attachmentScrollLabel.setOnClickListener(this::onAttachmentsHeaderClicked);
        }
    }

    private void onAttachmentsHeaderClicked(View headerLabel)
    {
        openFileChooser();
    }

    private void setupAccessibility()
    {
        if (AccessibilityUtil.isTouchExplorationEnabled(this))
        {
            ViewCompat.setAccessibilityDelegate(composeLayout, new AccessibilityDelegateCompat()
            {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event)
                {
                    // Set focus to the message input
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                            && child.getId() == messageInput.getId())
                    {
                        messageInput.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) ComposeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        messageInput.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                messageInput.setSelection(messageInput.getText().length() - originalTextLength);
                            }
                        });
                    }

                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }
    }

    private void scrollAttachmentsToEnd() {
        // Posted from addAttachment, so the scroll happens after the new thumbnail has been laid
        // out.
        attachmentScrollView.fullScroll(View.FOCUS_RIGHT);
    }

    private void updateAttachmentLabelInput()
    {
        String label = attachments.get(currentAttachmentIndex).getLabel();
        if (StringUtils.isBlank(label))
        {
            attachmentLabelInput.setText("");
        } else
        {
            attachmentLabelInput.setText(label);
        }

        attachmentLabelInput.setHint(getDefaultAttachmentLabel(currentAttachmentIndex));
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2011_Service);
        xmlWriter.setWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        xmlWriter.startDocument();
        xmlWriter.startTag("SendMessageWithAttachments");

        writeMessageFields(xmlWriter);

        xmlWriter.startTag("Attachments");
        byte[] buffer = new byte[1023];
        for (int x = 0; x < attachments.size(); x++) {
            Attachment attachment = attachments.get(x);
            xmlWriter.startTag("Attachment");

            xmlWriter.startTag("Base64Data");
            xmlWriter.writeAttachment(getContentResolver(), 1023, buffer, attachment);
            xmlWriter.endTag("Base64Data");

            xmlWriter.writeElement("FileType", attachment.getExtension());
            // Blank labels are sent as the same default name that the UI shows.
            xmlWriter.writeElement("Label", StringUtils.isBlank(attachment.getLabel()) ? getDefaultAttachmentLabel(x) : attachment.getLabel());
            xmlWriter.endTag("Attachment");
        }
        xmlWriter.endTag("Attachments");
        xmlWriter.writeElement("IsExternal", Boolean.toString(organization.isExternal()));
        xmlWriter.writeElement("OrgID", organization.getOrganizationID());

        xmlWriter.endTag("SendMessageWithAttachments");
        xmlWriter.endDocument();
        xmlWriter.flush();
    }

    private void writeMessageFields(XmlWriter xmlWriter) throws IOException
    {
        String messageTypeCode = getMessageTypeCode(messageType, isReply);
        String body = messageInput.getText().toString();
        // Proxy users get a notice prepended to the body
        if (WPUser.getCurrentUserOrNew().isInProxyContext() && !WebServer.getCurrentOrNew().getTurnOffMobileAppReviewCard())
        {
            body = getString(R.string.wp_compose_messagesentbyproxynotice, WPUser.getCurrentUserOrNew().getFullname(),
                    PatientNameUtil.getLegalOrFullName(WPUser.getCurrentPatientOrNew())) + "\n\n" + body;
        }

        String subject;
        String subjectId;
        if (customSubject)
        {
            subject = subjectInput.getText().toString();
            subjectId = "";
        } else
        {
            // validateMessage has already rejected a negative index, so both lookups are within
            // range.
            subject = subjects.get(subjectSelector.getSelectedIndex()).getName();
            subjectId = subjects.get(subjectSelector.getSelectedIndex()).getKey();
        }

        String recipientId;
        if (!messageTypeCode.equals("14"))
        {
            int recipientIndex;
            // With one recipient there is no picker, so index 0 is the only choice.
            if (singleRecipient)
            {
                recipientIndex = 0;
            } else
            {
                recipientIndex = providerSelector.getSelectedIndex();
            }
            recipientId = providers.get(recipientIndex).getObjectId();
        } else
        {
            recipientId = "";
        }

        xmlWriter.writeElement("To", recipientId);
        xmlWriter.writeElement("ReplyTo", "");
        xmlWriter.writeElement("Subject", subject);
        xmlWriter.writeElement("Body", body);
        xmlWriter.writeElement("MessageType", messageTypeCode);
        xmlWriter.writeElement("ParentMessageID", parentMessageId);
        xmlWriter.writeElement("Confidential", "");
        xmlWriter.writeElement("Viewers", MessageViewers.serializeViewers(selectedViewers, viewers, userWpr, patientWpr));
        xmlWriter.writeElement("SubjectID", subjectId);

        if (messageTypeCode.equals("14"))
        {
            if (topicSelector != null)
            {
                selectedTopicIndex = topicSelector.getSelectedIndex();
            }
            if (topics.size() > 0)
            {
                if (selectedTopicIndex < 0)
                {
                    throw new IllegalArgumentException("No selected topic.");
                }
                xmlWriter.writeElement("TopicID", topics.get(selectedTopicIndex).getId());
            }
            if (!StringUtils.isBlank(encryptedMessageInfo))
            {
                xmlWriter.writeElement("EncMsgInfo", encryptedMessageInfo);
            }
        }
    }

    private void setupComposeFields() {
        // Sets the input filters first, then shows the form, then picks the subject control, the
        // recipient or topic display, and finally the attachment strip.
        boolean typeCustomService = messageType == Message.MessageType.kMessageTypeCustomerService;

        // Set the message length limit to be called out.
        String messageMaxLength = Integer.toString(MAX_MESSAGE_LENGTH);
        // When quoted original text is present, keep it from being edited
        if (originalTextLength > 0)
        {
            messageInput.setFilters(new InputFilter[]{new LengthToastFilter(this, originalTextLength + MAX_MESSAGE_LENGTH, getString(R.string.wp_compose_maxmessagelength, messageMaxLength)),
                    new MaxLengthFilter(originalTextLength - 1), new CharacterSetInputFilter(this)});
        } else
        {
            messageInput.setFilters(new InputFilter[]{new LengthToastFilter(this, blurbLength + MAX_MESSAGE_LENGTH, getString(R.string.wp_compose_maxmessagelength, messageMaxLength)), new CharacterSetInputFilter(this)});
        }
        // Hiding the spinner and showing the form happen here for every mode.
        settingsLoading.setVisibility(View.GONE);
        parentLayout.setVisibility(View.VISIBLE);

        addTextWatcher(messageInput, false);

        // Can only use the subject selector when it is not a CS message and the subjects are present
        if (subjects != null && !subjects.isEmpty() && !typeCustomService)
        {
            setupSelectorWithFocus(subjectSelector, ActivityUtils.getCategoryNames(subjects), true);
        } else {
            //When custom subject is true, subjectSelector should not be visible on the UI
            customSubject = true;
            subjectSelector.getView().setVisibility(View.GONE);

            // Set the subject length limit to be called out
            String subjectMaxLength = Integer.toString(MAX_SUBJECT_LENGTH);
            subjectInput.setFilters(new InputFilter[]{new LengthToastFilter(this, MAX_SUBJECT_LENGTH, getString(R.string.wp_compose_maxsubjectlength, subjectMaxLength)), new CharacterSetInputFilter(this)});
            subjectInput.setText(subjectText);

            subjectInput.setVisibility(View.VISIBLE);
            addTextWatcher(subjectInput, true);
        }

        // 对于普通医疗建议消息，只有一个接收方时，选择自动完成-设置收件人显示。
        if (typeCustomService)
        {
            // Several topics get a selector. One topic is shown as fixed text and counts as
            // selected at index 0. No topics leaves the row hidden, and validation then needs no
            // topic.
            if (topics.size() > 1)
            {
                setupSelector(topicSelector, topics);
                findViewById(R.id.wp_separator_for_topic).setVisibility(View.VISIBLE);
            } else if (topics.size() == 1)
            {
                topicText.setText(topics.get(0).getName());
                selectedTopicIndex = 0;
                findViewById(R.id.wp_separator_for_topic).setVisibility(View.VISIBLE);
            }
        } else if (providers.size() > 1)
        {
            for (MessageRecipient recipient : providers) {
                recipient.prepareDisplayName(this);
            }
            setupRecipientSelector(((RecipientSelectionDialog) providerSelector), providers);
        } else if (providers.size() == 1)
        {
            MessageRecipient recipient = providers.get(0);

            toText.setVisibility(View.VISIBLE);
            toText.setText(recipient.getDisplayName(ComposeActivity.this));
            if (ImageLoader.isProviderPhotosEnabled()) {
                providerImage.setVisibility(View.VISIBLE);
                providerImage.setProvider(recipient, recipient.getDisplayName(ComposeActivity.this));
            } else {
                providerImage.setVisibility(View.GONE);
            }

            singleRecipient = true;
        } else
        {
            //如果没有可选选项提供者，则显示错误对话框
            showErrorMessageWithTitle(R.string.wp_compose_alert_noselectableprovider_message, R.string.wp_compose_alert_noselectableprovider_title);
        }

        if (attachmentsAllowed)
        {
            createAttachmentDialogs();
            attachmentScrollLabel.setOnClickListener(this::onAttachmentsHeaderClicked);

            // Load the existing attachments
            attachmentList.removeAllViews();

            int thumbnailCount = Math.min(attachmentSettings.getMaxAttachments(), attachments.size() + 1);
            for (int x = 0; x < thumbnailCount; x++)
            {
                addAttachmentThumbnail();
            }
            attachmentScrollView.setOnScrollChangedListener(this::onScrollChanged);
            updateAttachmentHeader();

            attachmentGroup.setVisibility(View.VISIBLE);
            findViewById(R.id.wp_separator_for_attachement).setVisibility(View.VISIBLE);
        }
    }

    private void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        updateScrollArrows();
    }

    private void focusInitialField()
    {
        switch (initialFocus)
        {
            case RegardingBox:
                if (messageType == Message.MessageType.kMessageTypeCustomerService)
                {
                    topicSelector.showPicker(this, topicSelector.getView());
                }
                break;
            case SubjectBox:
                subjectInput.requestFocus();
                break;
            case MessageBox:
                messageInput.requestFocus();
                break;
            case SubjectSelection:
                this.subjectSelector.showPicker(this, subjectSelector.getView());
                break;
            case ViewerBox:
                this.viewerListLabel.callOnClick();
                break;
            case ProviderSelection:
                this.providerSelector.showPicker(this, providerSelector.getView());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isRemoteSessionSupported()
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Send is blocked, with the error dialog shown instead, until data has loaded and after a
        // reply send has failed.
        if (item.getItemId() == R.id.ComposeMenu_Send)
        {
            if (!dataReady || !canRetrySend)
            { showSendErrorDialog(); }

            else { sendMessage(); }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UserContext context = ContextProvider.getInstance().getUserContext(WebServer.getCurrentServer(), WPUser.getCurrentUser());
        if (context != null) {
            FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, ComposeActivity.this, context);
        }
    }

    private boolean validateMessage(boolean showAlerts)
    {
        int length = messageInput.getText().length();
        Message.MessageType customerService = Message.MessageType.kMessageTypeCustomerService;

        if (messageType != customerService && !singleRecipient && providerSelector.getSelectedIndex() < 0)
        {
            if (showAlerts)
            {
                showErrorResource(R.string.wp_compose_alert_recipient);
            }
            return false;
        }

        // Syncs the field from the selector so that writeMessageFields later sends the same topic
        // that was checked here.
        if (topicSelector != null)
        {
            selectedTopicIndex = topicSelector.getSelectedIndex();
        }

        if (messageType == customerService && topics.size() > 0 && selectedTopicIndex < 0)
        {
            if (showAlerts)
            {
                showErrorResource(R.string.wp_compose_alert_choosetopic);
            }
            return false;
        }

        if (!customSubject && subjectSelector.getSelectedIndex() < 0)
        {
            if (showAlerts)
            {
                showErrorResource(R.string.wp_compose_alert_choosesubject);
            }
            return false;
        }

        if (customSubject && subjectInput.getText().length() == 0)
        {
            if (showAlerts)
            {
                showErrorResource(R.string.wp_compose_alert_entersubject);
            }
            return false;
        }

        if (customSubject && StringUtils.isBlank(subjectInput.getText()))
        {
            if (showAlerts)
            {
                showErrorResource(R.string.wp_compose_alert_entersubject);
            }
            return false;
        }

        // For a new message, originalTextLength is 0, so this catches an empty box.
        if (length == originalTextLength & !isReply)
        {
            if (showAlerts)
            {
                showErrorResource(R.string.wp_compose_alert_nomessage);
            }
            return false;
        }

        if (StringUtils.isBlank(messageInput.getText()))
        {
            if (showAlerts)
            {
                showErrorResource(R.string.wp_compose_alert_messagewhitespace);
            }
            return false;
        }

        // A reply shorter than its quote means text was deleted from the quoted part.
        if (isReply && length < originalTextLength)
        {
            if (showAlerts)
            {
                showErrorResource(R.string.wp_compose_alert_nomessage);
            }
            return false;
        }

        // Only whitespace typed above the quoted original text
        if (isReply && StringUtils.isBlank(messageInput.getText().toString().substring(0, length - originalTextLength + 1)))
        {
            if (showAlerts)
            {
                showErrorResource(R.string.wp_compose_alert_messagewhitespace);
            }
            return false;
        }

        // Nothing added to the prefilled text
        if (length == blurbLength + originalTextLength && messageInput.getText().toString().equals(addedBlurb + quotedOriginalText))
        {
            if (showAlerts)
            {
                showErrorResource(R.string.wp_compose_alert_nomessage);
            }
            return false;
        }

        return true;
    }

    private String getMessageText()
    {
        String text = "";
        if (messageInput != null)
        {
            String fullText = messageInput.getText().toString();
            int end = fullText.length() - originalTextLength;
            if (end > 0 && end <= fullText.length())
            {
                if (isReply)
                {
                    // Keep the text typed above the quoted original text
                    int endWithSeparator = end + 2;
                    if (endWithSeparator > fullText.length())
                    {
                        return "";
                    }
                    String withSeparator = fullText.substring(0, endWithSeparator);
                    // When the two characters after the typed part are not the separator, the cut
                    // moves one character further.
                    if (!withSeparator.endsWith("\n\n"))
                    {
                        end++;
                        text = withSeparator.substring(0, end);
                    } else
                    {
                        text = withSeparator.substring(0, end);
                    }
                } else
                {
                    text = fullText.substring(0, end);
                }
            }
        }
        return text;
    }

    private void sendMessage()
    {
        if (!validateMessage(true))
        {
            return;
        }

        // Send the message
        CustomAsyncTask asyncTask = new CustomAsyncTask(ComposeActivity.this, getString(R.string.wp_compose_sending), new ResponseCallback()
        {
            public void onSuccess(String resultXml)
            {
                if (TextHelper.normalizeString(resultXml).contains(">true</"))
                { // Didn't fail
                    DialogHelper.showDialog(ComposeActivity.this,
                            R.string.wp_compose_title_messagesent,
                            R.string.wp_compose_alert_messagesent,
                            R.string.wp_compose_alert_messagesent_ok,
                            new DialogHelper.DismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    BroadcastManager.sendBroadcastAction(ComposeActivity.this, "epic.mychart.android.library.broadcast.ComposeActivity#ACTION_USER_SENT_MESSAGE");
                                    finish();
                                }

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            }
                    );
                } else
                { // Failed. Let them try to send it again
                    if (messageType == Message.MessageType.kMessageTypeCustomerService)
                    {
                        ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.CustomerServiceRequest, AuditUtil.CommandActionType.Put, "failed sending a message"));
                    } else
                    {
                        ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.MedicalAdviceRequest, AuditUtil.CommandActionType.Put, "failed sending a message"));
                    }

                    // A failed reply cannot be sent again; onOptionsItemSelected checks
                    // canRetrySend.
                    if (isReply)
                    {
                        canRetrySend = false;
                    }

                    // In this branch sendFailed is false, so showSendErrorDialog picks the
                    // no-reply message for a reply; the onError branch sets it true and gets the
                    // generic message.
                    sendFailed = false;
                    showSendErrorDialog();
                }
            }

            @Override
            public void onError(WebServiceResult wsResult)
            { // Failed. Let them try to send it again
                if (messageType == Message.MessageType.kMessageTypeCustomerService)
                {
                    ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.CustomerServiceRequest, AuditUtil.CommandActionType.Put, "failed sending a message"));
                } else
                {
                    ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.MedicalAdviceRequest, AuditUtil.CommandActionType.Put, "failed sending a message"));
                }

                if (isReply)
                {
                    canRetrySend = false;
                }

                sendFailed = true;
                showSendErrorDialog();
            }

            @Override
            public void onResponse(Object result)
            {
                onSuccess((String) result);
            }
        });

        // Sending with attachments requires a special send mechanism
        if (attachments.size() > 0)
        {
            asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            asyncTask.executeStream("sendMessageWithAttachments", this, WPUser.getActiveIndex());
        } else
        {
            try
            {
                XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2010_Service);
                xmlWriter.startDocument();
                xmlWriter.startTag("SendMessage");

                writeMessageFields(xmlWriter);
                xmlWriter.writeElement("IsExternal", Boolean.toString(organization.isExternal()));
                xmlWriter.writeElement("OrgID", organization.getOrganizationID());


                xmlWriter.endTag("SendMessage");
                xmlWriter.endDocument();

                String xml = xmlWriter.toString();
                asyncTask.executeXml("SendMessage", xml, WPUser.getActiveIndex());
            } catch (Exception e)
            {
                // Any exception while building, including the missing-topic check, ends here, with
                // the same effect as a failed response.
                if (isReply)
                {
                    canRetrySend = false;
                }
                sendFailed = true;
                showSendErrorDialog();
            }
        }
    }

    private void showSendErrorDialog()
    {
        DialogHelper.DismissListener dismissListener = null;
        int messageId;

        if (isReply && !sendFailed)
        {
            messageId = R.string.wp_compose_sendingnoreply;
            dismissListener = new DialogHelper.DismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    Intent dismissIntent = new Intent();
                    dismissIntent.putExtra("epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", true);
                    setResult(RESULT_CANCELED, dismissIntent);
                }

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            };
        } else
        {
            messageId = R.string.wp_compose_sendingerror;
        }

        DialogHelper.showDialog(ComposeActivity.this, 0, messageId, 0, dismissListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (messageType == Message.MessageType.kMessageTypeReply))
        {
            ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.Messaging, AuditUtil.CommandActionType.Get, "reply-cancel"));
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && (messageType == Message.MessageType.kMessageTypeMedicalAdvice))
        {
            ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.MedicalAdviceRequest, AuditUtil.CommandActionType.Get, "Cancel med advice request"));
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && (messageType == Message.MessageType.kMessageTypeCustomerService))
        {
            ActivityUtils.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.CustomerServiceRequest, AuditUtil.CommandActionType.Get, "Cancel customer service request"));
        }
        return super.onKeyDown(keyCode, event);
    }

    private void appendOriginalMessage()
    {
        quotedOriginalText = "\n\n" + originalMessage;
        originalTextLength = quotedOriginalText.length();
        messageInput.setText(messageInput.getText() + quotedOriginalText);
        Spannable text = messageInput.getText();

        // Show the quoted text in the original-message color
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wp_OriginalMessageText, null)), text.length() - originalTextLength + 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void readOrganizationExtra()
    {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            organization = (OrganizationInfo) extras.getParcelable("extras_msgOrganization");
            if (organization == null)
            {
                organization = new OrganizationInfo(false);
            }
        }
    }

    private void readMessageTypeExtra()
    {
        // Get the type of message we're sending.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            String messageTypeString = extras.getString("extras_messagetype");
            if (!TextHelper.isEmpty(messageTypeString))
            {
                messageType = Message.MessageType.valueOf(messageTypeString);
            }
        }
    }

    //region RemoteSession
    private void updateExternalOrg() {
        // Only an external organization shows the bar with the logo and name.
        if (organization.isExternal()) {
            CommunityUtil.loadOrgLogo(this, organization, externalDataIcon);
            externalOrgText.setText(organization.getOrganizationName());

            h2gView.setVisibility(View.VISIBLE);
        }
    }
    //endregion RemoteSession

    private void onAttachmentThumbnailClicked(ImageView attachmentThumbnail, View view)
    {
        // The tag is the thumbnail's position. A filled slot opens the options dialog, titled with
        // that attachment's label; the trailing "add" slot, whose tag equals the attachment count,
        // opens the file chooser.
        if ((Integer) attachmentThumbnail.getTag() < attachments.size())
        {
            currentAttachmentIndex = (Integer) attachmentThumbnail.getTag();
            String attachmentLabel = getAttachmentLabel(currentAttachmentIndex);
            attachmentOptionsDialog.setTitle(attachmentLabel);
            attachmentOptionsDialog.show();
        } else
        {
            openFileChooser();
        }
    }

    private void updateAttachmentHeader()
    {
        // The header, which also opens the chooser, disappears once the maximum is reached.
        if (attachments.size() < attachmentSettings.getMaxAttachments())
        {
            attachmentScrollLabel.setVisibility(View.VISIBLE);
        } else
        {
            attachmentScrollLabel.setVisibility(View.GONE);
        }

        String hintEnd = String.format(getString(R.string.wp_attach_hintend), Integer.toString(attachmentSettings.getMaxAttachments() - attachments.size()));
        if (attachments.size() == 0)
        {
            String hintStart = getString(R.string.wp_attach_hintstart);
            attachmentScrollLabel.setText(String.format("%1$s %2$s", hintStart, hintEnd), TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) attachmentScrollLabel.getText();
            spannable.setSpan(new ForegroundColorSpan(UiUtil.getColorFromAttr(this, android.R.attr.textColorPrimary)), 0, hintStart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            attachmentScrollLabel.setText(spannable);
        } else
        {
            attachmentScrollLabel.setText(hintEnd);
        }

        attachmentScrollView.post(ComposeActivity.this::updateScrollArrows);
    }

    private void bindAttachmentThumbnail(int index)
    {
        ImageView attachmentThumbnail = (ImageView) attachmentList.getChildAt(index);

        if (index < attachments.size())
        {
            Attachment attachment = attachments.get(index);
            Bitmap thumbnail = attachment.getThumbnail(this);
            if (thumbnail != null)
            {
                attachmentThumbnail.setImageBitmap(thumbnail);
            } else
            {
                // No thumbnail available; use a placeholder for the type
                if (attachment.getType() == Attachment.AttachmentType.VIDEO)
                {
                    attachmentThumbnail.setImageResource(R.drawable.wp_no_thumbnail_video);
                } else
                {
                    attachmentThumbnail.setImageResource(R.drawable.wp_no_thumbnail_image);
                }
            }

            attachmentThumbnail.setContentDescription(getAttachmentLabel(index));
        } else
        {
            attachmentThumbnail.setImageResource(R.drawable.wp_add_attachment);
            attachmentThumbnail.setBackgroundResource(R.color.wp_message_compose_thumbnail_background);
            attachmentThumbnail.setContentDescription(getString(R.string.wp_attach_hintstart));
        }
    }

    private void addAttachmentThumbnail()
    {
        int attachmentIndex = attachmentList.getChildCount();
        ImageView attachmentThumbnail = new ImageView(this);
        attachmentThumbnail.setTag(attachmentIndex);
        int side = Math.round(getResources().getDimension(R.dimen.wp_compose_attachmentside));
        int margin = Math.round(getResources().getDimension(R.dimen.wp_compose_attachmentleftrightmargin));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
        params.setMargins(margin, 0, margin, 0);
        attachmentThumbnail.setLayoutParams(params);
        attachmentThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        attachmentThumbnail.setOnClickListener(view -> onAttachmentThumbnailClicked(attachmentThumbnail, view));

        attachmentList.addView(attachmentThumbnail);
        bindAttachmentThumbnail(attachmentIndex);
    }

    private void onAttachmentFocusChanged(View attachmentThumbnail, boolean focused)
    {
        updateTitle();
    }

    private static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    private void onAttachmentOptionSelected(DialogInterface dialog, int which)
    {
        Attachment attachment = attachments.get(currentAttachmentIndex);
        switch (which)
        {
            case 0: // Preview
                String extension = TextHelper.normalizeString(attachment.getExtension());
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                ActivityUtils.startExternalActivity(this, ImageResizer.getViewIntent(attachment.getUri(), mimeType), null, false, 0, CustomFeature.WPFeatureType.APP);
                break;
            case 1: // Change label
                updateAttachmentLabelInput();
                attachmentLabelDialog.setTitle(R.string.wp_attach_changelabeltitle);
                attachmentLabelDialog.show();
                break;
            case 2: // Delete
                removeCurrentAttachment();
                break;
        }
    }

    private boolean validateImage(AttachmentFile attachmentFile)
    {
        long size = attachmentFile.getSize();
        String extension = attachmentFile.getExtension();
        String errorMessage;
        if (!attachmentSettings.isImageExtensionAllowed(extension))
        {
            errorMessage = getString(R.string.wp_attach_wrongimageextension, extension, joinList(attachmentSettings.getImageExtensions()));
        } else if (size > attachmentSettings.getMaxImageSize())
        {
            errorMessage = getString(R.string.wp_attach_imagetoolarge, Long.toString(size), Long.toString(attachmentSettings.getMaxImageSize()));
        } else if (FileTypeDetector.isSignatureExempt(attachmentFile) || FileTypeDetector.matchesSignature(attachmentFile, attachmentSettings.getImageExtensions()))
        {
            return true;
        } else
        {
            errorMessage = getString(R.string.wp_attach_wrongimagesignature, extension, joinList(attachmentSettings.getImageExtensions()));
        }

        if (!TextHelper.isEmpty(errorMessage))
        {
            showAlertMessage(errorMessage, "", false);
        }
        return false;
    }

    private boolean validateVideo(AttachmentFile attachmentFile)
    {
        long size = attachmentFile.getSize();
        String extension = attachmentFile.getExtension();
        String errorMessage;
        if (!attachmentSettings.isVideoExtensionAllowed(extension))
        {
            errorMessage = getString(R.string.wp_attach_wrongvideoextension, extension, joinList(attachmentSettings.getVideoExtensions()));
        } else if (size > attachmentSettings.getMaxVideoSize())
        {
            errorMessage = getString(R.string.wp_attach_videotoolarge, Long.toString(size), Long.toString(attachmentSettings.getMaxVideoSize()));
        } else if (FileTypeDetector.isSignatureExempt(attachmentFile) || FileTypeDetector.matchesSignature(attachmentFile, attachmentSettings.getVideoExtensions()))
        {
            return true;
        } else
        {
            errorMessage = getString(R.string.wp_attach_wrongvideosignature, extension, joinList(attachmentSettings.getVideoExtensions()));
        }

        if (!TextHelper.isEmpty(errorMessage))
        {
            showAlertMessage(errorMessage, "", false);
        }
        return false;
    }

    private String joinList(List items)
    {
        StringBuilder builder = new StringBuilder();
        int size = items.size();
        for (int i = 0; i < size; i++)
        {
            builder.append((String) items.get(i));
            if (i != size - 1)
            {
                builder.append(CustomStrings.getCustomString(this, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
            }
        }
        return builder.toString();
    }

    private void updateScrollArrows()
    {
        View lastView = attachmentScrollView.getChildAt(attachmentScrollView.getChildCount() - 1);
        if (lastView.getRight() <= attachmentScrollView.getWidth() + attachmentScrollView.getScrollX())
        {
            attachmentRightArrow.setVisibility(View.INVISIBLE);
        } else
        {
            attachmentRightArrow.setVisibility(View.VISIBLE);
        }

        View firstView = attachmentScrollView.getChildAt(0);
        if (firstView.getLeft() == attachmentScrollView.getScrollX())
        {
            attachmentLeftArrow.setVisibility(View.INVISIBLE);
        } else
        {
            attachmentLeftArrow.setVisibility(View.VISIBLE);
        }
    }

    private void removeCurrentAttachment()
    {
        attachments.remove(currentAttachmentIndex);
        for (int x = currentAttachmentIndex; x <= attachments.size(); x++)
        {
            bindAttachmentThumbnail(x);
        }
        if (attachments.size() + 1 < attachmentSettings.getMaxAttachments())
        {
            attachmentList.removeViewAt(attachments.size() + 1);
        }
        updateAttachmentHeader();
    }

    private String getAttachmentLabel(int attachmentIndex)
    {
        String attachmentLabel = attachments.get(attachmentIndex).getLabel();

        if (StringUtils.isBlank(attachmentLabel))
        {
            return getDefaultAttachmentLabel(attachmentIndex);
        }

        return attachmentLabel;
    }

    private String getDefaultAttachmentLabel(int attachmentIndex)
    {
        Attachment.AttachmentType type = attachments.get(attachmentIndex).getType();
        int siblingIndex = 1;
        for (int i = 0; i < attachmentIndex; i++)
        {
            if (attachments.get(i).getType() == type)
            {
                siblingIndex++;
            }
        }

        switch (type)
        {
            case IMAGE:
                return getString(R.string.wp_attach_image, siblingIndex);
            case VIDEO:
                return getString(R.string.wp_attach_video, siblingIndex);
            case PDF:
                return getString(R.string.wp_attach_pdf, siblingIndex);
        }

        return "";
    }

    private void onLabelConfirmed(DialogInterface dialogInterface, int which)
    {
        Attachment attachment = attachments.get(currentAttachmentIndex);
        attachment.setLabel(attachmentLabelInput.getText().toString());
        dialogInterface.dismiss();
    }

    private void createAttachmentDialogs()
    {
        // Create attachment dialog
        if (attachmentDialog == null)
        {
            attachmentDialog = AttachmentDialogFragment.newInstance(allowCapture, allowPhotos, allowVideos, false);
        }

        // Create the attachment options dialog
        CharSequence[] items = new CharSequence[]{getString(R.string.wp_attach_preview), getString(R.string.wp_attach_changelabel), getString(R.string.wp_attach_delete)};
        AlertDialog.Builder attachmentMenuBuilder = new AlertDialog.Builder(this);
        attachmentMenuBuilder.setTitle("temp"); // Placeholder title, replaced before the dialog is shown
        attachmentMenuBuilder.setItems(items, this::onAttachmentOptionSelected);

        attachmentOptionsDialog = attachmentMenuBuilder.create();

        // Create the label dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        attachmentLabelInput = new EditText(this);
        String maxLength = Integer.toString(MAX_ATTACHMENT_LABEL_LENGTH);
        attachmentLabelInput.setFilters(new InputFilter[]{new LengthToastFilter(this, MAX_ATTACHMENT_LABEL_LENGTH, getString(R.string.wp_attach_maxlabellength, maxLength)), new CharacterSetInputFilter(this)});
        dialogBuilder.setView(attachmentLabelInput);
        dialogBuilder.setPositiveButton(R.string.wp_generic_ok, this::onLabelConfirmed);
        dialogBuilder.setNegativeButton(R.string.wp_generic_cancel, ComposeActivity::dismissDialog);

        attachmentLabelDialog = dialogBuilder.create();
    }

    private void addAttachment(Attachment attachment)
    {
        if (attachment == null)
        {
            Snackbar.make(attachmentScrollView, R.string.wp_attach_filenotfounderror, Snackbar.LENGTH_SHORT).show();
        } else
        {
            attachments.add(attachment);
            bindAttachmentThumbnail(attachments.size() - 1);

            if (attachmentSettings.getMaxAttachments() > attachments.size())
            {
                addAttachmentThumbnail();
            }

            currentAttachmentIndex = attachments.size() - 1;
            updateAttachmentHeader();

            attachmentScrollView.post(ComposeActivity.this::scrollAttachmentsToEnd);

            updateAttachmentLabelInput();

            attachmentLabelDialog.setTitle(R.string.wp_attach_addlabeltitle);
            attachmentLabelDialog.show();
        }

        setAttachmentLoading(false);
    }

    private void setAttachmentLoading(boolean loading)
    {
        attachmentGroup.setVisibility(loading ? View.GONE : View.VISIBLE);
        attachmentLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private String[] getImageExtensionArray()
    {
        List<String> extensions = attachmentSettings.getImageExtensions();
        return extensions.toArray(new String[0]);
    }

    private String[] getVideoExtensionArray()
    {
        List<String> extensions = attachmentSettings.getVideoExtensions();
        return extensions.toArray(new String[0]);
    }

    private void openFileChooser()
    {
        Set<FileChooserType> chosenTypes = new HashSet<>();

        if (allowPhotos)
        {
            chosenTypes.add(FileChooserType.ImageChooser);
            if (allowCapture)
            {
                chosenTypes.add(FileChooserType.ImageTaker);
            }
        }

        if (allowVideos)
        {
            chosenTypes.add(FileChooserType.VideoChooser);
            if (allowCapture)
            {
                chosenTypes.add(FileChooserType.VideoTaker);
            }
        }

        FileUtil.showChooserTypeSelection(this, chosenTypes);
    }

    private Uri createTempImageUri(String extension)
    {
        StoredFile storedFile = new StoredFile(this, FileUtil.FileType.MYCHART_INTERNAL_CACHE_SHARED, extension);
        Uri tempImageUri = storedFile.getProviderUri(this);
        if (tempImageUri == null)
        {
            return null;
        }

        String uriString = tempImageUri.toString();
        tempFiles.put(uriString, storedFile);

        SystemPreferences.putString("imageUri", uriString);

        return tempImageUri;
    }

    private void setupSelector(ItemSelector selector, List entries)
    {
        selector.getView().setVisibility(View.VISIBLE);
        ViewModelBindable bindable = new ViewModelBindable(ComposeActivity.this, selector);
        selector.getView().setOnClickListener(bindable);
        selector.setItems(entries);
    }

    private void setupSelectorWithFocus(ItemSelector selector, List entries, boolean updateTitle)
    {
        selector.getView().setVisibility(View.VISIBLE);
        selector.getView().setOnClickListener(new ViewModelBindable(ComposeActivity.this, selector));

        if (updateTitle)
        {
            selector.getView().setOnFocusChangeListener(this::onAttachmentFocusChanged);
            selector.setOnItemSelectedListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    updateTitle();
                }
            });
        }

        selector.setItems(entries);
    }

    private void setupRecipientSelector(RecipientSelectionDialog selector, List recipients)
    {
        selector.getView().setVisibility(View.VISIBLE);
        ViewModelBindable bindable = new ViewModelBindable(ComposeActivity.this, selector);
        selector.getView().setOnClickListener(bindable);
        findViewById(R.id.wp_separator_for_recipient).setVisibility(View.VISIBLE);
        if (ImageLoader.isProviderPhotosEnabled())
        {
            selector.getProviderImage().setVisibility(View.VISIBLE);
            selector.getProviderImage().setOnClickListener(bindable);
        }
        selector.setItems(recipients);
    }

    public static Intent createIntentForSubject(Intent intent, String subjectString, int fromActivity)
    {
        intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeMedicalAdvice.toString());
        intent.putExtra("extras_subject", subjectString);
        intent.putExtra("extras_fromActivity", fromActivity);

        return intent;
    }

    public static boolean canRequestMedicalAdvice()
    {
        return MyChartPerson.hasSecurityPoint("MEDICALADVICE", WPUser.getCurrentPerson());
    }

    private String getOriginalMessageText(Bundle extras)
    {
        String origString;
        if (LocaleUtil.getCurrentPELocale().isEnglishOnly())
        {
            origString = getEnglishContext().getString(R.string.wp_compose_origmsgtemplate,
                    extras.getString("extras_datesent"),
                    MessageUtils.getRecipientName(providers.get(0)),
                    extras.getString("extras_to_name"),
                    extras.getString(Subject),
                    extras.getString("extras_body"));
        } else
        {
            origString = getString(R.string.wp_compose_origmsgtemplate,
                    extras.getString("extras_datesent"),
                    MessageUtils.getRecipientName(providers.get(0)),
                    extras.getString("extras_to_name"),
                    extras.getString(Subject),
                    extras.getString("extras_body"));
        }

        return origString;
    }

    private Context getEnglishContext()
    {
        Configuration conf = new Configuration(this.getResources().getConfiguration());
        conf.setLocale(Locale.ENGLISH);
        return this.createConfigurationContext(conf);
    }

    private String getHeaderText(Message.MessageType messageType)
    {
        if (messageType == Message.MessageType.kMessageTypeCustomerService)
        {
            return CustomStrings.getCustomString(this, CustomStrings.StringType.CUSTOMER_SERVICE_HEADER);
        } else if (organization != null && organization.isExternal())
        {
            return getString(R.string.wp_compose_h2g_header, organization.getOrganizationName());
        } else
        {
            return CustomStrings.getCustomString(this, CustomStrings.StringType.MEDICAL_ADVICE_HEADER);
        }
    }

    public static Intent createIntent(Context context) {
        // Plain intent with no extras, which loadData treats as a plain medical advice message.
        return new Intent(context, ComposeActivity.class);
    }

    public static Intent makeIntent(Context context, Message.MessageType type)
    {
        Intent result = createIntent(context);
        result.putExtra(MessageType, type.toString());
        return result;
    }

    public static Intent makeIntent(Context context, IMessagingComponentAPI.IMessageProvider provider)
    {
        Intent result = makeIntent(context, Message.MessageType.kMessageTypeMedicalAdvice);
        putProviderExtras(result, provider);
        return result;
    }

    public static Intent putProviderExtras(Intent providerIntent, IMessagingComponentAPI.IMessageProvider provider)
    {
        if (provider != null)
        {
            MessageRecipient recipient = new MessageRecipient(provider);
            ArrayList<MessageRecipient> providerList = new ArrayList<>(1);
            providerList.add(recipient);
            providerIntent.putParcelableArrayListExtra(Providers, providerList);
            providerIntent.putExtra(MessageType, Message.MessageType.kMessageTypeMedicalAdvice.toString());
            providerIntent.putExtra(FromSelectPage, 3);
            providerIntent.putExtra("extras_msgOrganization", new OrganizationInfo(provider.getPEOrganizationForMessage()));
        }
        return providerIntent;
    }

    public static Intent makeOrganizationIntent(Context context, Message.MessageType messageType, OrganizationInfo organizationInfo)
    {
        Intent result = createIntent(context);
        result.putExtra("extras_msgOrganization", organizationInfo);
        result.putExtra("extras_messagetype", messageType.toString());
        return result;
    }

    public static Intent createIntentForTestResult(Context context, TestResultDetail resultDetail)
    {
        Intent result = ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeMedicalAdvice);

        ArrayList<MessageRecipient> recipient = null;
        if(resultDetail.getProviderInfo()!=null){
            recipient = resultDetail.getProviderInfo().getProviders();
        }

        String resultName = resultDetail.getName();
        String dateString = DateUtil.formatDate(context, resultDetail.getResultDate());

        String resultSubject = String.format(context.getString(R.string.wp_testdetail_composesubject), resultName);

        String body = null;
        if (dateString.length() == 0)
        {
            body = context.getString(R.string.wp_testdetail_composebodynodate, resultName);
        } else if (resultDetail.isDateOnly())
        {
            body = context.getString(R.string.wp_testdetail_composebodydateonly, resultName, dateString);
        } else
        {
            String timeString = DateUtil.formatDateWithType(context, resultDetail.getResultDate(), DateUtil.DateFormatType.TIME);

            body = context.getString(R.string.wp_testdetail_composebody,
                    resultDetail.getName(),
                    dateString,
                    timeString);
        }

        //向Compose Activity添加recip和preset消息内容
        if (recipient != null)
        {
            result.putParcelableArrayListExtra(Providers, recipient);
        }
        result.putExtra(FromSelectPage, 2);
        result.putExtra("extras_body", body);
        result.putExtra(Subject, resultSubject);

        if (ActivityUtils.isH2GEnabled()) {
            result.putExtra("extras_msgOrganization", resultDetail.getOrganization());
        }
        return result;
    }

    @Override
    protected void onDestroy()
    {
        if (attachmentLabelDialog != null)
        {
            attachmentLabelDialog.dismiss();
        }

        if (attachmentOptionsDialog != null)
        {
            attachmentOptionsDialog.dismiss();
        }

        if (isFinishing())
        {
            DeviceUtil.clearFileCache(this);
        }

        super.onDestroy();
    }

    @Override
    public void onViewersSelected(ArrayList viewerOptions)
    {
        selectedViewers = viewerOptions;
        viewerListLabel.setText(MessageUtils.joinViewerNames(ComposeActivity.this, viewerOptions));
    }

    private void showViewersDialog(View v)
    {
        ViewersDialogFragment f = ViewersDialogFragment.newInstance(viewerOptions, selectedViewers, confidentialitySetting);
        f.setRetainInstance(true);
        f.show(getSupportFragmentManager(), "messages.ViewerFragment");
    }
    @Override
    public void onConfigurationChanged(Configuration revertedConfig)
    {
        super.onConfigurationChanged(revertedConfig);
        attachmentScrollView.postDelayed(this::updateScrollArrows, 100);
    }

    /**
     * Extra keys shared by the intent factories and loadData; MessageType and Subject hold the
     * same strings that are also written as literals elsewhere.
     */
    private static final String Providers = "extras_providers";
    private static final String QueryParameters = "queryparameters";
    private static final String H2GOrgId = "h2g_org_id";
    private static final String H2GOrgName = "remoteOrgName";
    private static final String MessageType = "extras_messagetype";
    private static final String Subject = "extras_subject";
    private static final String FromSelectPage = "extras_fromActivity";

    /**
     * Character limits enforced through LengthToastFilter; the message limit is raised by the
     * quote or blurb length in setupComposeFields.
     */
    private static final int MAX_MESSAGE_LENGTH = 5000;
    private static final int MAX_SUBJECT_LENGTH = 100;
    private static final int MAX_ATTACHMENT_LABEL_LENGTH = 30;

    // Set when opened for a given provider; the matching recipient is picked once loaded
    private boolean pendingProviderSelection;
    /**
     * The first entry of the Providers extra in given-provider mode; findMessageRecipient matches
     * it against the loaded list. It stays null in the other modes.
     */
    private MessageRecipient initialRecipient;
}
