// The saved-organizations list: in edit mode a row dragged up or down is reordered through the screen's SelectionHandler.
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import epic.mychart.android.library.custominterfaces.SelectionHandler;

/**
 * Intercepts a vertical drag in edit mode, then reports each row the finger passes over to the
 * SelectionHandler and tells it when the drag ends; outside edit mode, or without a handler, it
 * behaves as a plain ListView.
 */
public class ReorderableOrganizationListView extends ListView {
    private SelectionHandler dragListener;
    private boolean editMode;
    private boolean dragging;
    private int downPosition = INVALID_POSITION;
    private float downY;
    /**
     * Distance in pixels, scaled to the screen density, that a finger must move before a press
     * counts as a drag.
     */
    private final int touchSlop;

    public ReorderableOrganizationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Entering or leaving edit mode drops any drag in progress.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        dragging = false;
    }

    public void setOnDragListener(SelectionHandler dragListener) {
        this.dragListener = dragListener;
    }

    /** The rows of the adapter, without the footer rows. */
    private int getRowCount() {
        // Footer views come after the adapter's rows, so a position at or past this count lands on
        // a footer and is not a row.
        return getCount() - getFooterViewsCount();
    }

    private boolean isRow(int position) {
        return position != INVALID_POSITION && position < getRowCount();
    }

    /**
     * In edit mode a press becomes a drag once the finger moves past the touch slop and the
     * handler accepts the row; taps still reach the row's own buttons.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!editMode || dragListener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Remembers where the press started; the drag test on later moves uses this row
                // and this y, not the current ones.
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 24 px, a finger moving from y 100 to y 130 passes the distance
                // test, provided the press began on a row and the handler's isSelected accepts
                // that row.
                if (!dragging && isRow(downPosition) && Math.abs(ev.getY() - downY) > touchSlop
                        && dragListener.isSelected(downPosition)) {
                    dragging = true;
                    // Returning true takes the rest of the gesture away from the child views,
                    // which get a cancel event, and sends the following events to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (isRow(position)) {
                    // Called on every move over a row, so the handler can receive the same
                    // position many times in a row.
                    dragListener.removeItem(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Passing the row count as both bounds is how the end of the drag reaches the
                // handler.
                dragListener.setRange(getRowCount(), getRowCount());
                break;
            default:
                break;
        }
        // While dragging, every event is consumed here and never reaches the ListView's own
        // handling, so the list does not scroll.
        return true;
    }
}
