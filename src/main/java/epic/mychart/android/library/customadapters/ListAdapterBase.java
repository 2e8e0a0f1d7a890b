// A ListView adapter base: inflates one row layout per item, keeps a view holder as the row's tag and lets subclasses bind.
package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * Subclasses supply createViewHolder for a new row and bindItem to fill it; rows are recycled, so
 * bindItem must set every view of the row each time.
 */
public abstract class ListAdapterBase extends ArrayAdapter<Object> {

    private final int rowLayout;

    @SuppressWarnings("unchecked")
    public ListAdapterBase(Context context, @LayoutRes int rowLayout, List<?> items) {
        // The unchecked cast lets a list of any element type back this Object adapter.
        super(context, rowLayout, (List<Object>) items);
        this.rowLayout = rowLayout;
    }

    protected abstract Object createViewHolder(View row);

    protected abstract void bindItem(int position, Object item, Object holder, Context context);

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        // A holder is created only for a freshly inflated row; a recycled convertView keeps the
        // holder stored in its tag earlier.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
            row.setTag(createViewHolder(row));
        }
        bindItem(position, getItem(position), row.getTag(), parent.getContext());
        return row;
    }
}
