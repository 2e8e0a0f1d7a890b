/*
 * Builds a tab bar. populateItems inflates one child view for each BottomNavigationItem and wraps
 * it in a BottomNavigationItemView, which shows its icon, label and badge count. A tap goes from
 * the item's onClick to this view's onValueChanged with the item id. That method first tells the
 * outside listener, then flips the selected state of each item whose state no longer matches,
 * animating label size and icon margin. setSelectedItem does the same flipping without telling the
 * listener. updateBadge changes a count and rebinds the matching items. The tint color is read
 * when each item view is built and again whenever it is selected.
 */
package com.brivitra.patientengagement.todo.shared;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.TodoUtil.DrawableTintUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout implements IntValueListener {
    public BottomNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Filled by populateItems and null until then; updateBadge and setSelectedItem check for null.
     */
    private List<BottomNavigationItemView> _items;
    /**
     * Outer listener told the id of each tapped item; it may be null.
     */
    private IntValueListener _listener;
    // -1 means no tint color has been set
    private int _tintColor = -1;

    /**
     * Each item view is inflated without attaching and then added with the shared weight-1 params,
     * so every tab gets an equal share. An item starts selected when its id equals
     * startingSelection. For example, ids 10, 20, 30 with startingSelection 20 select only the
     * middle tab. Each item view gets this view as its listener, which routes its taps to
     * onValueChanged.
     */
    public void populateItems(List<BottomNavigationItem> items, int startingSelection) {
        _items = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        for (int i = 0; i < items.size(); i++) {
            View view = inflater.inflate(R.layout.wp_todo_bottom_navigation_item, this, false);
            this.addView(view, layoutParams);
            _items.add(new BottomNavigationItemView(items.get(i), view,
                    BottomNavigationItem.getId(items.get(i)) == startingSelection, this));
        }
    }

    /**
     * Sets the count on every item whose id matches and rebinds it. It does nothing before
     * populateItems or when no id matches.
     */
    public void updateBadge(int itemId, int count)
    {
        if(_items != null) {
            for (int i = 0; i < _items.size(); i++) {
                if (BottomNavigationItem.getId(_items.get(i).getNavItem()) == itemId) {
                    _items.get(i).setCount(count);
                }
            }
        }
    }

    /**
     * Called by an item view's onClick with the tapped id. The outer listener hears first. After
     * that, only items in the wrong state change: a selected item with another id is deselected,
     * and an unselected item with this id is selected, each with animation. Tapping the tab that
     * is already selected changes nothing on screen but still notifies the listener.
     */
    @Override
    public void onValueChanged(int val) {
        if (_listener != null) {
            _listener.onValueChanged(val);
        }

        for (int i = 0; i < _items.size(); i++) {
            if (BottomNavigationItemView.isSelected(_items.get(i)) && BottomNavigationItem.getId(BottomNavigationItemView.getItem(_items.get(i))) != val) {
                _items.get(i).setSelected(false);
            } else if (!BottomNavigationItemView.isSelected(_items.get(i)) && BottomNavigationItem.getId(BottomNavigationItemView.getItem(_items.get(i))) == val) {
                _items.get(i).setSelected(true);
            }
        }
    }

    /**
     * Selects the item with this id without telling the listener. Does nothing before
     * populateItems has run.
     */
    public void setSelectedItem(int itemId) {
        if (_items == null) {
            return;
        }
        for (BottomNavigationItemView itemView : _items) {
            boolean matches = BottomNavigationItem.getId(BottomNavigationItemView.getItem(itemView)) == itemId;
            if (BottomNavigationItemView.isSelected(itemView) != matches) {
                itemView.setSelected(matches);
            }
        }
    }

    public void setListener(IntValueListener listener) {
        _listener = listener;
    }

    /**
     * Affects only item views built later and later selections, so call it before populateItems to
     * get the ripple background.
     */
    public void setTintColor(int color) { _tintColor = color; }

    /**
     * Binds one inflated tab view to its BottomNavigationItem and tracks whether it is selected.
     * It forwards clicks to the IntValueListener it was built with.
     */
    protected class BottomNavigationItemView implements View.OnClickListener {
        private BottomNavigationItem _item;
        private boolean _selected;
        private IntValueListener _listener;

        private ImageView _icon;
        private TextView _label;
        private TextView _count;

        BottomNavigationItemView(BottomNavigationItem item, View view, boolean isSelected, IntValueListener listener) {
            _item = item;
            _selected = isSelected;
            _listener = listener;

            _icon = (ImageView)view.findViewById(R.id.wp_icon);
            _label = (TextView)view.findViewById(R.id.wp_label);
            _count = (TextView)view.findViewById(R.id.wp_count);
            // When a tint is set, the tab gets a ripple in that color with no content or mask.
            int tintColor = getTintColor(BottomNavigationView.this);
            if(tintColor != -1){
               RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(tintColor), null, null);
               view.setBackground(rippleDrawable);
            }
            view.setOnClickListener(this);

            // bindViews sets the untinted icon first, and updateSelection then replaces it with a
            // tinted one. The order matters because bindViews resets the icon to its untinted
            // version.
            bindViews();
            updateSelection(_selected, false);
            // A tab that starts selected jumps straight to the active text size and icon top
            // margin, because updateSelection animates only on a change of state.
            if (_selected) {
                _label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));
                RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) _icon.getLayoutParams();
                iconParams.topMargin = (int) _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active);
                _icon.setLayoutParams(iconParams);
            }
        }

        BottomNavigationItem getNavItem() {
            return _item;
        }

        /**
         * After the count changes, selection is reapplied without animation so that a selected tab
         * keeps its tinted icon and label color.
         */
        void setCount(int count)
        {
            BottomNavigationItem.setCount(_item, count);
            bindViews();
            updateSelection(_selected, false);
        }

        /**
         * Animated path used by the outer view. updateSelection compares against the old _selected
         * to decide whether to animate.
         */
        public void setSelected(boolean selected) {
            updateSelection(selected, true);
        }

        /**
         * Animates from the inactive to the active sizes, or back, only when animated is true and
         * the state actually changes. A selected tab takes the tint color for label and icon only
         * when a tint is set; otherwise it keeps what bindViews left. An unselected tab uses the
         * wp_TabBarItemColor resource for both.
         */
        void updateSelection(boolean selected, boolean animated) {
            if (selected) {
                if (animated && !_selected) {
                    animateTextSize(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive),
                            _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));
                    animateTopMargin(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive),
                            _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active));
                }
                int tintColor = getTintColor(BottomNavigationView.this);

                if(tintColor != -1) {
                    _label.setTextColor(tintColor);
                    _icon.setImageDrawable(DrawableTintUtil.tintDrawable(BottomNavigationItem.getIcon(_item), getTintColor(BottomNavigationView.this)));
                }
            }
            else {
                if (animated && _selected) {
                    animateTextSize(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active),
                            _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));
                    animateTopMargin(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active),
                            _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));
                }
                int color = ContextCompat.getColor(BottomNavigationView.this.getContext(),
                        R.color.wp_TabBarItemColor);
                _label.setTextColor(color);
                _icon.setImageDrawable(DrawableTintUtil.tintDrawable(BottomNavigationItem.getIcon(_item), color));
            }

            // Stored last because both branches above read the previous value.
            _selected = selected;
        }

        @Override
        public void onClick(View view) {
            _listener.onValueChanged(BottomNavigationItem.getId(_item));
        }

        /**
         * Runs for 300 ms from startSize to endSize in pixels and sets the label's text size on
         * each frame.
         */
        private void animateTextSize(float startSize, float endSize) {
            ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    getLabel(BottomNavigationItemView.this).setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
                }
            });
            animator.start();
        }

        /**
         * The same 300 ms animation applied to the icon's top margin. Each value is truncated to
         * whole pixels, so 7.8 becomes 7.
         */
        private void animateTopMargin(float startSize, float endSize) {
            ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) getIcon(BottomNavigationItemView.this).getLayoutParams();
                    layoutParams.topMargin = (int)value;
                    getIcon(BottomNavigationItemView.this).setLayoutParams(layoutParams);
                }
            });
            animator.start();
        }

        /**
         * Resets the icon to the item's untinted drawable. The badge is shown only for a count
         * above zero; zero or a negative count makes it INVISIBLE, so it keeps its space. The
         * badge's end margin is minus three quarters of its last measured width. For example, a
         * width of 40 gives a margin end of -30, and before the badge is first measured that width
         * is 0.
         */
        private void bindViews(){
            _icon.setImageDrawable(BottomNavigationItem.getIcon(_item));
            _label.setText(BottomNavigationItem.getLabel(_item));
            if(BottomNavigationItem.getCount(_item) > 0)
            {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) _count.getLayoutParams();
                layoutParams.setMarginEnd(-(3*(_count.getMeasuredWidth())/4));
                _count.setLayoutParams(layoutParams);
                _count.setVisibility(VISIBLE);
                _count.setText(BottomNavigationItem.getCount(_item)+ "");
            }else {
                _count.setVisibility(INVISIBLE);
            }
        }

        static BottomNavigationItem getItem(BottomNavigationItemView view) { return view._item; }
        static ImageView getIcon(BottomNavigationItemView view) { return view._icon; }
        static TextView getLabel(BottomNavigationItemView view) { return view._label; }
        static boolean isSelected(BottomNavigationItemView view) { return view._selected; }
    }

    /**
     * Plain holder for one tab's id, icon, label and badge count. Only the count can change after
     * construction, through setCount.
     */
    public static class BottomNavigationItem {
        public BottomNavigationItem(int id, Drawable icon, String label, int count) {
            this._id = id;
            this._icon = icon;
            this._label = label;
            this._count = count;
        }

        static void setCount(BottomNavigationItem item, int count) {item._count = count;}
        static int getId(BottomNavigationItem item) { return item._id; }
        static int getCount(BottomNavigationItem item) {return item._count; }
        static String getLabel(BottomNavigationItem item) { return item._label; }
        static Drawable getIcon(BottomNavigationItem item) { return item._icon; }

        private int _id;
        private Drawable _icon;
        private String _label;
        private int _count;
    }

    /**
     * Lets the inner item views read the outer view's tint.
     */
    static int getTintColor(BottomNavigationView view) { return view._tintColor; }
}
