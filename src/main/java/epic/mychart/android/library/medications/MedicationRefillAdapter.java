/*
 * Binds each MedicationForRefill in the refill list to a recycled row, showing its name, optional
 * detail and refills-remaining lines, and a checkbox reflecting its selection. When the
 * med-level-comments feature is on and the row is selected, a themed comment button appears.
 * Tapping it opens a dialog, and accepting the dialog writes the text into the refill and updates
 * that row's views directly, without waiting for getView to run again. The comment state lives on
 * the refill objects, and getView re-reads it on every bind.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.messages.LengthToastFilter;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.ArrayList;

public class MedicationRefillAdapter extends ArrayAdapter {
	/**
	 * The same list given to the superclass; getView reads items from it by position and casts
	 * each one to MedicationForRefill.
	 */
	private final ArrayList medications;
	/**
	 * Used to inflate rows and the popup, resolve strings and colors, and build the comment
	 * AlertDialog.
	 */
	private final Context context;
	
	public MedicationRefillAdapter(Context context, int resource, ArrayList medications) {
		super(context, resource, medications);
		
		this.medications = medications;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MedicationRefillViewHolder holder;
        final MedicationForRefill refill;
		View rowView = convertView;
		
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder kept in the tag, so every view below must be reset on each bind or it keeps the
		// previous item's values.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.wp_med_refill_row, parent, false);
			holder = new MedicationRefillViewHolder();
			holder.nameText = (TextView) rowView.findViewById(R.id.medicationrefillrow_text);
			holder.detailText = (TextView) rowView.findViewById(R.id.medicationrefillrow_detailedText);
			holder.refillsText = (TextView) rowView.findViewById(R.id.medicationrefillrow_refillsRemaining);
			holder.selectCheckBox = (CheckBox) rowView.findViewById(R.id.medicationrefillrow_selectCheckBox);
			holder.commentButton = (TextView) rowView.findViewById(R.id.medicationrefillrow_addCommentButton);
			holder.commentText = (TextView) rowView.findViewById(R.id.medicationrefillrow_enteredCommentText);
			rowView.setTag(holder);
		} else {
			holder = (MedicationRefillViewHolder)rowView.getTag();
		}
		// The branded color is reapplied on every bind, so recycled rows also get the current
		// theme's tint.
		holder.commentButton.setTextColor(ContextProvider.getCurrentTheme().getBrandedColor(this.context, IPETheme.BrandedColor.BAR_TINT_COLOR));
		refill = (MedicationForRefill)this.medications.get(position);
		holder.nameText.setText(refill.getDisplayName(getContext()));
		// Blank detail or refills text collapses its line with GONE instead of leaving an empty
		// gap.
		if (!StringUtils.isBlank(refill.getDetailText())) {
			holder.detailText.setVisibility(View.VISIBLE);
			holder.detailText.setText(refill.getDetailText());
		} else {
			holder.detailText.setVisibility(View.GONE);
		}
		
		if (!StringUtils.isBlank(refill.getRefillsRemainingText())) {
			holder.refillsText.setVisibility(View.VISIBLE);
			holder.refillsText.setText(refill.getRefillsRemainingText());
		} else {
			holder.refillsText.setVisibility(View.GONE);
		}
		
		// The checkbox only mirrors isSelected here; nothing in this adapter writes its state
		// back.
		holder.selectCheckBox.setChecked(refill.isSelected());

		//show add comment button
		if(WPUser.hasFeature(EpicServicesAvailable2017.MED_LEVEL_COMMENTS)) {
			// The listener is replaced on each bind and captures this bind's holder and refill, so
			// a tap edits the item the row shows now.
			holder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentPopup(holder, refill);
                }
            });
			// For a selected row, the label reads "edit" and the comment line is shown when a
			// comment exists; otherwise the label reads "add" and the comment line is hidden.
			if( refill.isSelected()) {
				holder.commentButton.setVisibility(View.VISIBLE);
				if (!TextHelper.isEmpty(refill.getComment())) {
					holder.commentButton.setText(getContext().getString(R.string.wp_medicationrefill_editCommentButtonLabel));
					holder.commentText.setText(getContext().getString(R.string.wp_medicationrefill_commentText, refill.getComment()));
					holder.commentText.setVisibility(View.VISIBLE);
				}
				else {
					holder.commentButton.setText(getContext().getString(R.string.wp_medicationrefill_addCommentButtonLabel));
					holder.commentText.setVisibility(View.GONE);
				}
			}
			else {
				// Unselected rows reset the label and hide both views, so a recycled row shows
				// nothing from its previous item.
				holder.commentButton.setText(getContext().getString(R.string.wp_medicationrefill_addCommentButtonLabel));
				holder.commentText.setVisibility(View.GONE);
				holder.commentButton.setVisibility(View.GONE);
			}
		}
		else {
			// With the feature off, the comment views stay hidden whatever the selection.
			holder.commentText.setVisibility(View.GONE);
			holder.commentButton.setVisibility(View.GONE);
		}

		holder.commentButton.setTag(position);
		return rowView;
	}

	private void showCommentPopup(final MedicationRefillViewHolder holder, final MedicationForRefill refill) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View commentView = inflater.inflate(R.layout.wp_med_refill_comment_popup, null);

		final EditText commentEntry = (EditText) commentView.findViewById(R.id.medicationrefill_commententry);
		// Entry is limited by the character-set filter and capped at 500 characters; the same 500
		// is formatted into the length message.
		commentEntry.setFilters(new InputFilter[] {new CharacterSetInputFilter(context), new LengthToastFilter(context, 500, context.getString(R.string.wp_medicationrefill_refillCommentsMaxlength, String.valueOf(500)))});

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.context);



		// The title carries the medication's display name. Accept passes the typed text to
		// updateCommentViews, while the negative button has no listener, so it only dismisses and
		// leaves the comment unchanged.
		alertBuilder.setTitle(this.context.getString(R.string.wp_medicationrefill_addCommentPopupTitle, refill.getDisplayName(this.context))).setView(commentView).setPositiveButton(R.string.wp_medicationrefill_addCommentPopupAcceptButtonLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				updateCommentViews(holder, refill, commentEntry.getText().toString());

			}
		}).setNegativeButton(R.string.wp_medicationrefill_addCommentPopupDismissButtonLabel, null);

		AlertDialog dialog = alertBuilder.create();

		dialog.show();

		// Prefilling the existing comment means accepting without edits keeps it as it was.
		if(!TextHelper.isEmpty(refill.getComment())){
			commentEntry.setText(refill.getComment());
		}

		// Focus comes before showSoftInput so the keyboard opens for the comment field.
		commentEntry.requestFocus();
		InputMethodManager inputManager =  (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(commentEntry, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Text that is blank, including whitespace only, stores "" on the refill, so getView later
	 * treats the row as having no comment; other text is stored as entered and shown at once.
	 */
	private void updateCommentViews(MedicationRefillViewHolder holder, MedicationForRefill refill, String comment) {

		if(refill != null) {
			if(!StringUtils.isBlank(comment)) {
				refill.setComment(comment);
				holder.commentButton.setText(R.string.wp_medicationrefill_editCommentButtonLabel);
				holder.commentText.setText(context.getString(R.string.wp_medicationrefill_commentText, refill.getComment()));
				holder.commentText.setVisibility(View.VISIBLE);
			}else{
				refill.setComment("");
				holder.commentButton.setText(R.string.wp_medicationrefill_addCommentButtonLabel);
				holder.commentText.setVisibility(View.GONE);
				holder.commentText.setText("");
			}
		}
	}

	/**
	 * Caches a row's child views in its tag so they are found only once per inflated row.
	 */
	static class MedicationRefillViewHolder {
		TextView nameText;
		TextView detailText;
		TextView refillsText;
		CheckBox selectCheckBox;
		TextView commentButton;
		TextView commentText;
	}
}
