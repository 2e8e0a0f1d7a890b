/*
 * Shows each country code from a list as one row holding the country's name and flag. The same
 * list is handed to the ArrayAdapter base, so the base's item count and lookups match the codes
 * read in getView. Items must be String codes, since getView casts each one.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.util.ArrayList;

public class CountryAdapter extends ArrayAdapter {
    private final ArrayList countryCodes;
    private final Context context;

    public CountryAdapter(Context context, ArrayList countryCodes) {
        super(context, R.layout.wp_web_server_countries, countryCodes);
        this.context = context;
        this.countryCodes = countryCodes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is never reused.
        View rowView = inflater.inflate(R.layout.wp_web_server_countries, parent, false);
        TextView countryText = (TextView) rowView.findViewById(R.id.wp_countryLabel);
        ImageView countryImage = (ImageView) rowView.findViewById(R.id.wp_countryFlag);
        String countryCode = (String) countryCodes.get(position);
        countryText.setText(ActivityUtils.getCountryName(countryCode));
        countryImage.setImageResource(ActivityUtils.getCountryFlagResource(countryCode));
        return rowView;
    }
}
