/*
 * Groups web servers under titles for an expandable list. The constructor sorts the map's titles,
 * drops titles that have no servers, and copies each remaining group's servers into a parallel
 * list, so group i in groupTitles always pairs with child list i in childLists. Every getter reads
 * those two lists by position. Group rows show the title, and child rows are filled by
 * WebServerItemBinder.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Expandable list adapter for WebServers grouped by title.
 *
 */
public class WebServerListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List groupTitles = new ArrayList();
    private final List childLists = new ArrayList();
    private final int itemLayoutId;
    private final WebServerItemBinder childBinder;

    public WebServerListAdapter(Context context, Map orgs) {
        this.context = context;
        itemLayoutId = R.layout.wp_web_server_list_item;
        childBinder = new WebServerItemBinder();

        ArrayList<String> groupTitles = new ArrayList<>(orgs.keySet());
        // Canonical decomposition makes a precomposed accented letter equal its base-plus-accent
        // form. SECONDARY strength counts accent differences but ignores case, so "north" and
        // "North" sort together.
        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(groupTitles, collator);

        // Put them in the arrays from which the adapter will pull them
        // The groups need to be indexed the same, so empty groups are skipped.
        for (String title : groupTitles) {
            List servers = (List) orgs.get(title);
            if (!servers.isEmpty()) {
                // Index of the child list for this group
                int childListIndex = childLists.size();
                childLists.add(new ArrayList());
                this.groupTitles.add(title);

                for (Object serverObj : servers) {
                    // Map values must hold WebServer objects; anything else fails this cast.
                    WebServer server = (WebServer)serverObj;
                    ((ArrayList) childLists.get(childListIndex)).add(server);
                }
            }
        }
    }

    public Object getChild(int groupPosition, int childPosition) {
        return ((ArrayList) childLists.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the server's hashCode and group ids from the title's hashCode.
        // hasStableIds reports false, so these ids are not declared stable.
        return ((WebServer)((ArrayList) childLists.get(groupPosition)).get(childPosition)).hashCode();
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflation with no parent happens only when no recycled view is given; the binder
            // then fills the row for its position either way.
            convertView = inflater.inflate(itemLayoutId, null);
        }
        childBinder.bind(childPosition, convertView, (WebServer) ((ArrayList) childLists.get(groupPosition)).get(childPosition));
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return ((ArrayList) childLists.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return ((String)groupTitles.get(groupPosition)).hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wp_expandable_list_group, parent, false);
            // The title TextView is kept as the view's tag so that recycled group rows reach it
            // without another findViewById.
            convertView.setTag(convertView.findViewById(R.id.ExpandableListGroup_Title));
        }

        TextView title = (TextView) convertView.getTag();
        title.setText((CharSequence) groupTitles.get(groupPosition));
        // Right gravity is set only when the resources mark the layout as right-to-left; otherwise
        // the layout's own gravity stays.
        if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
