/*
 * Adapts flowsheet custom list options to the platform single-choice row layout, replacing the
 * text the base adapter would set from toString with each option's display name.
 */
package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import epic.mychart.android.library.trackmyhealth.CustomListOption;

import java.util.List;

/**
 * Single-choice list of a flowsheet row's custom list options, each shown by its display name.
 */
public class CustomListAdapter extends ArrayAdapter<CustomListOption> {

    public CustomListAdapter(Context context, List options) {
        super(context, android.R.layout.simple_list_item_single_choice, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform layout's root is a CheckedTextView, so the cast to TextView holds, and the
        // check mark state is left to the list.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDisplayName());
        return view;
    }
}
