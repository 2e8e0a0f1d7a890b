/*
 * Holds the views of one message row in a RecyclerView and fills them from a Message. Callers pick
 * bindInbox or bindSent. Each sets the folder-specific sender line, photo, unread marker and task
 * icon, then hands off to the shared bind step. That step fills in the subject, body preview,
 * external-organization icon, attachment icon, date and transition name. The holder keeps the
 * bound message and the action listener, so taps and long presses on the row go back to the
 * listener with that message. The selected flag, with setSelected and resetPosition, tracks which
 * delete label is showing and returns the row to its resting x offset.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.Date;

public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

	//==================================================================================================
	// Fields
	//==================================================================================================

	private View cellRoot;
	/**
	 * Unread indicator for inbox rows. The constructor colors it from the theme, and bindInbox may
	 * recolor it from the organization theme.
	 */
	private View unreadView;
	private ProviderImageView providerImage;
	private ImageView taskIcon;
	private ImageView attachmentIcon;
	private TextView fromView;
	private TextView subjectView;
	private TextView bodyView;
	private TextView dateView;
	private ImageView externalIcon;
	/**
	 * Unread marker used only for Sent rows, in place of unreadView.
	 */
	private View providerUnreadView;
	private ImageView providerUnreadImage;
	/**
	 * Two delete labels on either side of the row. After bind, only one of them is visible at a
	 * time.
	 */
	private TextView deleteLeft;
	private TextView deleteRight;

	private Context context;
	private Message message; //The message that this view is representing. Used when the container clicks.
	private MessageService.MessageActionListener listener; //A listener to hook container and footer events.
	/**
	 * Mirrors which delete label is visible: true means deleteRight shows. bind resets it to true.
	 */
	private boolean selected;

	//======================================
	// Construction
	//======================================

	MessageViewHolder(Context context, View view, MessageService.MessageActionListener actionListener, MessageService.MessageFolder currentFolder) {
		super(view);

		this.context = context;
		this.listener = actionListener;

		cellRoot = view.findViewById(R.id.wp_message_cell_root);
		unreadView = view.findViewById(R.id.wp_unread_view);
		providerImage = (ProviderImageView)view.findViewById(R.id.wp_provider_image);
		taskIcon = (ImageView)view.findViewById(R.id.wp_task_icon_view);
		attachmentIcon = (ImageView)view.findViewById(R.id.wp_attachment_icon_view);
		fromView = (TextView)view.findViewById(R.id.wp_from_view);
		subjectView = (TextView)view.findViewById(R.id.wp_subject_view);
		bodyView = (TextView)view.findViewById(R.id.wp_body_view);
		dateView = (TextView)view.findViewById(R.id.wp_date_view);
		externalIcon = (ImageView) view.findViewById(R.id.wp_external_data_icon);
		providerUnreadView = view.findViewById(R.id.wp_provider_unread_view);
		providerUnreadImage = (ImageView) view.findViewById(R.id.wp_provider_unread_imageview);
		deleteLeft = (TextView) view.findViewById(R.id.wp_message_delete_cell_left);
		deleteRight = (TextView) view.findViewById(R.id.wp_message_delete_cell_right);

		// The whole row view takes clicks. onClick and onLongClick act only once a message has
		// been bound.
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		IPETheme theme = ContextProvider.getTheme();
		// With no theme, the indicator keeps the color from the layout.
		if (theme != null) {
			unreadView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
		}
	}

	//======================================
	// Common Binding
	//======================================

	private String formatRelativeDate(Date date) {
		// Formats the date in the relative style and passes the text through TextHelper.capitalize
		// before it is shown.
		String dateString = DateUtil.formatDateWithType(context, date,
				DateUtil.DateFormatType.RELATIVE);

		return TextHelper.capitalize(dateString);
	}

	/**
	 * Fills the parts common to both folders. bindInbox and bindSent call it last, after their own
	 * setup.
	 */
	private void bind(Message message) {
		// Stored so click callbacks report the message currently shown, since a recycled holder is
		// rebound to other rows.
		this.message = message;

		String subject = message.getSubject();
		// The body goes through linkify and back to a plain String, so only its text shows in the
		// preview.
		String body = MessageService.linkify(context, message.getBody(), null).toString();
		String dateString = formatRelativeDate(message.getDate());

		// An empty subject shows a placeholder string rather than a blank line.
		if (!TextHelper.isEmpty(subject)) {
            this.subjectView.setText(subject);
        }
        else {
            this.subjectView.setText(R.string.wp_messages_no_subject);
        }

        if (!StringUtils.isBlank(body)) {
            this.bodyView.setText(body);
            this.bodyView.setVisibility(View.VISIBLE);
        }
        else {
            // Clearing the text keeps a recycled holder from showing the previous row's body.
            this.bodyView.setText("");

            // Only hide the body view if we are not using the provider image view.
            if (!WPUser.hasFeature(EpicServicesAvailable2016.PROVIDER_PHOTOS)) {
            	this.bodyView.setVisibility(View.GONE);
			}
        }

        // Only show the external icon if the message is received from an external org.
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER) && message.getOrganization().isExternal()) {
        	externalIcon.setVisibility(View.VISIBLE);
        	// The content description names the source organization, so screen readers announce
        	// where the message came from.
        	String contentDescription = context.getString(R.string.wp_h2g_received_from,
					message.getOrganization().getOrganizationName());
        	externalIcon.setContentDescription(contentDescription);
		} else {
        	externalIcon.setVisibility(View.GONE);
		}

        if (message.getHasAttachments()) {
            // The drawable is set first, because tintDrawable works on the drawable the view
            // currently holds.
            attachmentIcon.setImageResource(R.drawable.wp_attachments_paperclip);
            UiUtil.tintDrawable(itemView.getContext(), attachmentIcon.getDrawable());
            attachmentIcon.setVisibility(View.VISIBLE);
        }
        else {
            attachmentIcon.setVisibility(View.GONE);
        }

        dateView.setText(dateString);

		// Each row gets the message object id as its transition name, so the cell can serve as a
		// shared element when a message opens.
		cellRoot.setTransitionName(message.getObjectId());

		// Every bind returns the row to the selected state, with the right delete label showing
		// and the cell at x 0. This undoes any offset left from the previous message.
		deleteLeft.setVisibility(View.INVISIBLE);
		deleteRight.setVisibility(View.VISIBLE);
		selected = true;
		resetPosition();
	}

	public void resetPosition() {
		// Setting x back to 0 removes a horizontal offset, and invalidate asks for a redraw at the
		// new position.
		cellRoot.setX(0f);
		cellRoot.invalidate();
	}

	public View getCellRoot() {
		return cellRoot;
	}

	//======================================
	// Binding
	//======================================

	void bindInbox(Message message) {
		// Hides the Sent unread marker, so a holder last bound for Sent does not keep showing it.
		providerUnreadView.setVisibility(View.GONE);

        //The from is controlled by fromRecipient in inbox
        fromView.setText(message.getFromRecipient().composeDisplayText(context));
		// When an organization is active, its theme color replaces the one set in the constructor.
		OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
		if (orgContext != null && orgContext.getOrganization() != null) {
			IPETheme theme = orgContext.getOrganization().getTheme();
			unreadView.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
		}


		// With provider photos on, the image is bound with the sender's display text. Otherwise
		// the image is removed from the layout.
		if (ImageLoader.isProviderPhotosEnabled()) {
			providerImage.bind(message, message.getFromRecipient().composeDisplayText(context));
			providerImage.setVisibility(View.VISIBLE);
		}
		else {
			providerImage.setVisibility(View.GONE);
		}


		// Unread messages use the headline style and show the indicator. Read messages use the
		// body style and an INVISIBLE indicator that still keeps its space.
		if (!message.getRead()) {
			fromView.setTextAppearance(R.style.WP_Text_Headline);
			unreadView.setVisibility(View.VISIBLE);
		}
		else {
			fromView.setTextAppearance(R.style.WP_Text_Body);
			unreadView.setVisibility(View.INVISIBLE);
		}

		// The task icon appears only for messages with an incomplete task, tinted the same way as
		// the attachment icon.
		if (message.getHasIncompleteTask()) {
			taskIcon.setImageResource(R.drawable.wp_task_icon);
			UiUtil.tintDrawable(itemView.getContext(), taskIcon.getDrawable());
			taskIcon.setVisibility(View.VISIBLE);
		}
		else {
			taskIcon.setVisibility(View.GONE);
		}

		bind(message);
	}

	void bindSent(Message message) {
		// In Sent the inbox indicator is GONE rather than INVISIBLE, so it takes no space.
		// providerUnreadView marks unread instead.
		unreadView.setVisibility(View.GONE);

        //The from is controlled by "to" in Sent
        fromView.setText(message.getToRecipient().composeDisplayText(context));

		if (ImageLoader.isProviderPhotosEnabled()) {
			providerImage.bind(message, message.getToRecipient().getName());
			providerImage.setVisibility(View.VISIBLE);
		}
		else {
			providerImage.setVisibility(View.GONE);
		}

		if (!message.getRead()) {
			fromView.setTextAppearance(R.style.WP_Text_Headline);
			providerUnreadView.setVisibility(View.VISIBLE);
			// An unread sent message shows the provider unread marker with its image tinted white.
			providerUnreadImage.setColorFilter(ContextCompat.getColor(context, R.color.wp_White));
		}
		else {
			fromView.setTextAppearance(R.style.WP_Text_Body);
			providerUnreadView.setVisibility(View.GONE);
		}


		// Sent rows never show the task icon, which clears one left over from an inbox binding.
		taskIcon.setVisibility(View.GONE);

		bind(message);
	}

	/**
	 * Swaps the visible delete label, and repeated calls with the current value do nothing. For
	 * example, setSelected(false) after bind shows deleteLeft and hides deleteRight. A second
	 * setSelected(false) returns early and changes nothing.
	 */
	public void setSelected(boolean value) {
		if (value) {
			if (selected) {
				return;
			}
			selected = true;
			deleteLeft.setVisibility(View.INVISIBLE);
			deleteRight.setVisibility(View.VISIBLE);
		}
		else {
			if (!selected) {
				return;
			}
			selected = false;
			deleteLeft.setVisibility(View.VISIBLE);
			deleteRight.setVisibility(View.INVISIBLE);
		}
	}

	//======================================
	// OnClick Handling
	//======================================

	@Override
    public void onClick(View view) {
        // Does nothing for an unbound holder or when there is no listener. The cell root is passed
        // so the listener can use it as the shared element.
        if (message != null && listener != null) {
            listener.onMessageClick(message, cellRoot);
        }
    }

	//======================================
	// OnLongClick Handling
	//======================================

    @Override
    public boolean onLongClick(View view) {
        // Returns true only when the listener was called, which marks the long press as consumed.
        // Otherwise the event is left unconsumed.
        if (message != null && listener != null) {
            listener.onMessageAction(message, this);
            return true;
        }
        return false;
    }
}
