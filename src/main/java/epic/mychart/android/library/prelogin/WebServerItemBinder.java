// Fills an organization row of the phonebook list (WebServerListAdapter) with the organization's name.
package epic.mychart.android.library.prelogin;

import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class WebServerItemBinder {
    public void bind(int position, View view, WebServer server) {
        ((TextView) view.findViewById(R.id.WebServerListItem_Name)).setText(server.getOrganizationName());
    }
}
