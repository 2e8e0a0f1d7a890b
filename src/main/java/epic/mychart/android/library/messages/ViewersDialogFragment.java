package epic.mychart.android.library.messages;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;

import java.util.ArrayList;

/**
 * A DialogFragment for showing/selecting multiple users to view a message.
 */
public class ViewersDialogFragment extends DialogFragment {
	/**
	 * An interface for notifying that the list of selected viewers has been chosen.
	 */
	public interface ViewerSelectionListener {
		void onViewersSelected(ArrayList<MessageViewer> selectedViewers);
	}

	//List of all the viewers that could be displayed
	private ArrayList viewers;
	/**
	 * Runs parallel to the viewers list, one flag per index, and is rebuilt each time the dialog
	 * is created.
	 */
	private boolean[] checkedState;
	private CharSequence[] viewerNames;
	//Confidential setting. Depending on confidentiality setting, users can or cannot modify viewers's list.
	private GetMessageViewersResponse.ConfidentialitySetting setting;
	private ViewerSelectionListener listener;

	/**
	 *
	 * @param displayableViewers This is the profile of the possible viewers
	 * @param selectedViewers This is a subset of the displayableViewers
	 */
	public static ViewersDialogFragment newInstance(ArrayList displayableViewers, ArrayList selectedViewers, GetMessageViewersResponse.ConfidentialitySetting setting) {

		ViewersDialogFragment dialog = new ViewersDialogFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList("displayableViewers", displayableViewers);
		args.putParcelableArrayList("selectedViewers", selectedViewers);
		args.putInt("confidentialitySetting", setting.getType());
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onAttach(Context context) {
		// The host activity must implement the listener, or attaching fails immediately.
		if (!(context instanceof ViewerSelectionListener))
			throw new ClassCastException(context.toString()
					+ " must implement " + ViewerSelectionListener.class
                    .getName());

		// Cast the passed in activity to be the listener
		listener = (ViewerSelectionListener) context;

		super.onAttach(context);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		viewers = this.getArguments().getParcelableArrayList("displayableViewers");
		setting = GetMessageViewersResponse.ConfidentialitySetting.toConfidentialitySetting(this.getArguments().getInt("confidentialitySetting"));
		checkedState = buildCheckedState(this.getArguments().getParcelableArrayList("selectedViewers"), viewers);

		viewerNames = MessageUtils.getViewerNames(viewers);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// With setting NO, show the viewers without selection under the non-selectable title.
		// Otherwise, show a checkable list of viewers.
		if (setting == GetMessageViewersResponse.ConfidentialitySetting.NO) {
			builder.setTitle( getString(R.string.wp_messages_viewers_title_non_selectable));
			builder.setItems(viewerNames, null);
		} else {
			builder.setTitle( getString(R.string.wp_message_viewers_alert_title));
			ListView listView = new ListView(getActivity());
			final ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, viewerNames) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					CheckedTextView textView;
					// The inflated row's view is used, not its parent, so a recycled convertView
					// is the CheckedTextView itself.
					if (convertView == null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View view = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
                        textView = (CheckedTextView) view.findViewById(android.R.id.text1);
					}
					else {
						textView = (CheckedTextView) convertView;
					}

					// The first position cannot be toggled.
					if (position == 0) {
						textView.setEnabled(false);
					} else {
						textView.setEnabled(true);
					}

					textView.setText(viewerNames[position]);
					// The check state comes from the array rather than the ListView, so it stays
					// correct as rows are recycled.
					textView.setChecked(checkedState[position]);

					return textView;
				}
			};

			listView.setAdapter(adapter);

			listView.setOnItemClickListener((parent, view, position, id) -> onViewerClicked(adapter, parent, view, position, id));

			builder.setView(listView);
		}

		// Add Ok button
		builder.setPositiveButton(R.string.wp_generic_ok
                , new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								((ViewerSelectionListener) getActivity()).onViewersSelected(getSelectedViewers());
								dismiss();
							}
						}
                );

		return builder.create();
	}

	//Get selected viewers
	private ArrayList getSelectedViewers() {
		ArrayList selectedViewers = new ArrayList();
		for (int index = 0; index < viewers.size(); index++) {
			if(checkedState[index])
				selectedViewers.add(viewers.get(index));
		}
		return selectedViewers;
	}

	//method that deals with clicking on each item (select/deselect viewer)
	private void onViewerClicked(ArrayAdapter adapter, AdapterView parent, View view, int position, long id) {

		// The first entry's state is fixed by the initial selection.
		if (position == 0)
			return;

		view.setSelected(!checkedState[position]);

		// Manually flip the state of the checked state
		checkedState[position] = !checkedState[position];
		adapter.notifyDataSetChanged();
	}

	//="========================
	// Utils
	//="========================


	/**
	 * Builds the initial checked state boolean array based on a list of selected viewers
	 * compared to a list of viewers.
	 * @param selectedViewers The viewers that would be viewing a message
	 * @param currentViewers The viewers that can be displayed.
	 * @return The checked-state array
	 */
	private boolean[] buildCheckedState(ArrayList selectedViewers, ArrayList currentViewers) {
		final boolean[] newCheckedState = new boolean[currentViewers.size()];
		for (int index = 0; index < currentViewers.size(); index++) {
			// Matching relies on the viewers' equals; a selected viewer missing from the
			// displayable list is dropped.
			newCheckedState[index] = selectedViewers.contains(currentViewers.get(index));
		}
		return newCheckedState;
	}

}
