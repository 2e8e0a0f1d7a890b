/*
 * Lists Pharmacy rows with radio buttons, optionally followed by one extra row whose root is an
 * EditText for typing a pharmacy by hand. The choice is either an index into the list or the free
 * text, and the two are kept apart: setting an index clears the text, and confirming non-blank
 * text clears the index. Once the free-text row is bound, the adapter keeps that EditText, so
 * hasFreeText and getFreeTextPharmacy read its live contents. resetFreeText drops the reference so
 * the next bind attaches a fresh one.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

import java.util.ArrayList;

public class PharmacyAdapter extends ArrayAdapter {
	private final Context context;
	private final ArrayList pharmacies;
	/**
	 * Position of the checked pharmacy; -1 after clearSelection matches no row, so no radio button
	 * is checked.
	 */
	private int selectedIndex;
	/**
	 * The free-text row's EditText, captured on its first bind; null before that and after
	 * resetFreeText.
	 */
	private EditText freeTextInput;
	private boolean hasFreeTextRow;
	
	/**
	 * Set when the user confirms free text with Enter or Done, and read by submitFreeText.
	 */
	private boolean commentPending;
	
	public PharmacyAdapter(Context context, int resource, ArrayList pharmacies, int selectedIndex, boolean hasFreeTextRow) {
		super(context, resource, pharmacies);
		
		this.context = context;
		this.pharmacies = pharmacies;
		this.selectedIndex = selectedIndex;
		this.hasFreeTextRow = hasFreeTextRow;
	}

	@Override
	public int getViewTypeCount() {
		// A second view type exists only with the free-text row, so a pharmacy row is never handed
		// to getFreeTextView for reuse, or the reverse.
		return hasFreeTextRow ? 2 : 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The position just past the last pharmacy is the free-text row; with 3 pharmacies,
		// position 3 is type 1. getCount reaches it only when hasFreeTextRow is set.
		if (position == pharmacies.size()) {
			return 1;
		}
		
		return 0;
	}
	
	@Override
	public int getCount() {
		if (hasFreeTextRow) {
			return pharmacies.size() + 1;
		} else {
			return pharmacies.size();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		int type = getItemViewType(position);
		
		switch (type) {
		case 0:
			rowView = getPharmacyView(position, rowView, parent);
			break;
		case 1:
			rowView = getFreeTextView(rowView, parent);
			break;
		}
		
		return rowView;
	}
	
	private View getPharmacyView(final int position, View convertView, ViewGroup parent) {
		final PharmacyViewHolder holder;
		View rowView;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.wp_med_pharmacy_row, parent, false);
			holder = new PharmacyViewHolder();
			holder.nameText = (TextView) rowView.findViewById(R.id.medicationpharmacyrow_text);
			holder.detailText = (TextView) rowView.findViewById(R.id.medicationpharmacyrow_detailedText);
			holder.hoursText = (TextView) rowView.findViewById(R.id.medicationpharmacyrow_hours);
			holder.selectRadioButton = (RadioButton) rowView.findViewById(R.id.medicationpharmacyrow_selectRadioButton);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (PharmacyViewHolder)rowView.getTag();
		}

		Pharmacy pharmacy = (Pharmacy)this.pharmacies.get(position);
		holder.nameText.setText(pharmacy.getName());
		
		// Replace no result text
		String hoursText = pharmacy.getHours();
		String addressText = pharmacy.getAddress();
		// A placeholder replaces blank hours, but hours are shown only for pharmacies the user did
		// not add.
		if (StringUtils.isBlank(hoursText)) {
			hoursText = context.getString(R.string.wp_medicationrefill_noPharmacyHour);
		}
		
		// A user-added pharmacy shows a fixed label in place of its address and hides the hours.
		if (pharmacy.isUserPharmacy()) {
			holder.detailText.setText(R.string.wp_medicationrefill_userPharmacy);
			holder.detailText.setVisibility(View.VISIBLE);
			holder.hoursText.setVisibility(View.GONE);
		} else {
			if (!StringUtils.isBlank(addressText)) {
				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText(addressText);
			} else {
				holder.detailText.setVisibility(View.GONE);
			}
			
			holder.hoursText.setVisibility(View.VISIBLE);
			holder.hoursText.setText(hoursText);
		}
		  
		// Comparing each position with selectedIndex checks at most one radio button.
		holder.selectRadioButton.setChecked(position == this.selectedIndex);
		
		return rowView;
	}
	
	private View getFreeTextView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.wp_med_pharmacy_free_text_row, parent, false);
		}
		
		// The listener and filter are attached only on the first bind, and the row view itself is
		// cast, so the free-text layout's root must be an EditText.
		if (this.freeTextInput == null) {
			
			this.freeTextInput = (EditText) convertView;
			this.freeTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_DONE) {
						// Remember that the user has entered free text.
						PharmacyAdapter.this.commentPending = true;
						String comments = v.getText().toString();
						if (!StringUtils.isBlank(comments)) {
							// Non-blank text clears the pharmacy selection, refreshes the list so
							// the radio buttons uncheck, and then sets the text on the field
							// again. Returning false leaves the action unconsumed, so default
							// editor handling still runs.
							clearSelection();
							notifyDataSetChanged();
							PharmacyAdapter.this.freeTextInput.setText(comments);
						}
					}

					return false;
				}

			});
			
			this.freeTextInput.setFilters(new InputFilter[] {new CharacterSetInputFilter(this.context)});
		}
		
		return convertView;
	}
	
	public boolean hasFreeText() {
		// Blank text counts as no free text.
		return this.freeTextInput != null && !StringUtils.isBlank(this.freeTextInput.getText());
	}
	
	public void clearFreeText() {
		if (this.freeTextInput != null) {
			this.freeTextInput.getText().clear();
		}
	}
	
	public void resetFreeText() {
		this.freeTextInput = null;
		this.commentPending = false;
	}
	
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		// Choosing a pharmacy clears any typed text, keeping the two choices exclusive.
		this.clearFreeText();
	}
	
	public int getSelectedIndex() {
		return this.selectedIndex;
	}
	
	public Pharmacy getFreeTextPharmacy() {
		if (this.freeTextInput != null && !StringUtils.isBlank(this.freeTextInput.getText())) {
			// A new Pharmacy is built from the current text on each call; null is returned when
			// the row was never bound or the text is blank.
			return new Pharmacy(this.freeTextInput.getText().toString());
		} else {
			return null;
		}
	}
	
	public void clearSelection() {
		this.selectedIndex = -1;
	}
	
	public void submitFreeText() {
		// The selection is cleared only if free text was confirmed and is non-blank;
		// commentPending stays true after that. Without a bound field or a pending flag, the flag
		// is reset to false.
		if (this.freeTextInput != null && this.commentPending) {
			// Entered free text replaces the selected pharmacy.
			String comments = this.freeTextInput.getText().toString();
			if (!StringUtils.isBlank(comments)) {
				clearSelection();
				this.freeTextInput.setText(comments);
			}
		} else {
			this.commentPending = false;
		}
	}
	
	static class PharmacyViewHolder {
		TextView nameText;
		TextView detailText;
		TextView hoursText;
		RadioButton selectRadioButton;
	}
}
