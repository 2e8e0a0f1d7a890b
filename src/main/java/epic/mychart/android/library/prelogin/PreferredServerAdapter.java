// Rows of the saved-organizations list: each organization's name, with a delete button and a dimmed dragged row in edit mode.
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.List;

/**
 * Holds the caller's list itself, not a copy, so moveItem reorders the caller's servers directly
 * and the caller sees the new order.
 */
public class PreferredServerAdapter extends BaseAdapter {
    private final Context context;
    private final List<WebServer> servers;
    private boolean editMode;
    /**
     * -1 means no row is being dragged; it never matches a real position, so every row is then
     * drawn at full opacity.
     */
    private int draggedPosition = -1;

    public PreferredServerAdapter(Context context, List<WebServer> servers, boolean editMode) {
        this.context = context;
        this.servers = servers;
        this.editMode = editMode;
    }

    /**
     * Only stores the flag; rows pick it up in getView when the list next redraws.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void startDrag(int position) {
        draggedPosition = position;
        notifyDataSetChanged();
    }

    public void endDrag() {
        draggedPosition = -1;
        notifyDataSetChanged();
    }

    /** Moves the row at from to the position to; the dragged row follows it. */
    public void moveItem(int from, int to) {
        // Indexes out of range are ignored, with no redraw.
        if (from < 0 || from >= servers.size() || to < 0 || to >= servers.size()) {
            return;
        }
        // remove shifts later rows up before add inserts; with [A, B, C], moving 0 to 2 gives [B,
        // C] and then [B, C, A].
        servers.add(to, servers.remove(from));
        if (draggedPosition == from) {
            draggedPosition = to;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after a move a server's id changes with its place.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given, which is why the text, delete button visibility and
        // alpha are set on every call and not only at inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wp_preferred_server_list_item, parent, false);
        }
        WebServer server = servers.get(position);
        ((TextView) convertView.findViewById(R.id.PreferredServer_Name)).setText(server.getOrganizationName());
        convertView.findViewById(R.id.PreferredServer_Delete).setVisibility(editMode ? View.VISIBLE : View.GONE);
        convertView.setAlpha(position == draggedPosition ? 0.5f : 1f);
        return convertView;
    }
}
