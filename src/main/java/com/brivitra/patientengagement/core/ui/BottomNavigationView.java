/*
 * Builds a row of equally weighted tab views from NavigationItem data, each wrapped in a holder
 * that binds its icon, label, badge count and selection styling. A tap on an unselected tab goes
 * from its holder to this view's onNavigationItemClicked. That method forwards the id to the
 * external listener and then deselects holders with other ids and selects holders with that id.
 * populateItems (or setItems) must run before any click, because onNavigationItemClicked reads
 * itemViewHolders without a null check, while updateCount tolerates an earlier call. Selection
 * changes animate label text size and icon top margin over 300 ms.
 */
package com.brivitra.patientengagement.core.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * BottomNavigationView is a class replicates the standard BottomNavigationView.
 */
public class BottomNavigationView extends LinearLayout implements INavigationItemClickListener {

    /**
     * Holders in the same order as the items passed to populateItems; replaced with a new list on
     * each populateItems call.
     */
    List itemViewHolders;
    /**
     * External receiver of tab ids; may stay null, in which case clicks only change selection.
     */
    INavigationItemClickListener listener;


    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses defaults: inactive color and icon size from resources, a ripple on tap, and no subtle
     * label coloring.
     */
    public void setItems(List items, int currItemId, int activeColor) {
        populateItems(items, currItemId, activeColor, getContext().getResources().getColor(R.color.wp_TabBarItemColor), true, false, getContext().getResources().getDimensionPixelSize(R.dimen.wp_bottom_navigation_icon_size));
    }

    public void populateItems(List items, int currItemId, int activeColor, int inactiveColor, boolean rippleOnClick, boolean subtleActiveState, int iconSize){
       itemViewHolders = new ArrayList();
       LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // One params object is shared by every child, so each gets weight 1 and the free space is
       // split equally, e.g. four items get a quarter each.
       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       params.weight = 1; //Populate width evenly

       for (int i = 0; i < items.size(); i++) {

           // Inflated without attaching so that addView can apply the weighted params.
           View itemView = inflater.inflate(R.layout.wp_gen_bottom_navigation_item,this,false);
           addView(itemView,params);

           // This view is passed as the holder's listener, so taps route through
           // onNavigationItemClicked. A tab starts selected when its item id equals currItemId.
           NavigationItemViewHolder navigationItemViewHolder = new NavigationItemViewHolder((NavigationItem) items.get(i), itemView, NavigationItem.getId((NavigationItem) items.get(i)) == currItemId, activeColor, inactiveColor, rippleOnClick, subtleActiveState, iconSize, this);
           itemViewHolders.add(navigationItemViewHolder);

       }

    }

    /**
     * position is matched against item ids, not list indexes. For example, updateCount(5, 3) sets
     * the badge to 3 on every holder whose item id is 5, wherever it sits.
     */
    public void updateCount(int position, int newCount) {
        if (itemViewHolders != null) {

            for (int i = 0; i < itemViewHolders.size(); i++) {

                if (NavigationItem.getId(((NavigationItemViewHolder) itemViewHolders.get(i)).getItem()) == position) {
                    ((NavigationItemViewHolder) itemViewHolders.get(i)).setCount(newCount);
                }

            }

        }

    }

    public void setListener(INavigationItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNavigationItemClicked(int id) {
        // The external listener is told before the selection styling changes.
        if (listener != null) { this.listener.onNavigationItemClicked(id); }

        for (int i = 0; i < this.itemViewHolders.size(); i++) {

            // Only holders whose state disagrees with the clicked id are touched, so the animated
            // setSelected runs only on real changes.
            if (((NavigationItemViewHolder) itemViewHolders.get(i)).isSelected() && NavigationItem.getId(((NavigationItemViewHolder) itemViewHolders.get(i)).getItem()) != id) {
                ((NavigationItemViewHolder) itemViewHolders.get(i)).setSelected(false);
            }
            else if (!((NavigationItemViewHolder) itemViewHolders.get(i)).isSelected() && NavigationItem.getId(((NavigationItemViewHolder) itemViewHolders.get(i)).getItem()) == id) {
                ((NavigationItemViewHolder) itemViewHolders.get(i)).setSelected(true);
            }

        }

    }

    /**
     * Owns one inflated tab view and keeps its visuals in step with its NavigationItem and its
     * selected flag.
     */
    protected class NavigationItemViewHolder implements View.OnClickListener {

        private NavigationItem item;
        private View itemView;
        private boolean selected;
        private ImageLoaderImageView iconView;
        private MyChartTextView labelView;
        private TextView countView;
        private INavigationItemClickListener listener;

        private boolean isSelected() { return this.selected; }

        private ImageLoaderImageView getIconView() {
            return iconView;
        }

        private MyChartTextView getLabelView() { return labelView; }

        private int activeColor;
        private int inactiveColor;
        /**
         * When true, the label uses the subtle theme color in both states, while the icon is still
         * tinted active or inactive.
         */
        private boolean subtleSelectedText;

        public NavigationItemViewHolder(NavigationItem item, View itemView, boolean selected, int activeColor, int inactiveColor, boolean rippleOnClick, boolean subtleActiveState, int iconSize, INavigationItemClickListener listener) {
            this.item = item;
            this.itemView = itemView;
            this.selected = selected;
            this.listener = listener;
            this.activeColor = activeColor;
            this.inactiveColor = inactiveColor;
            this.subtleSelectedText = subtleActiveState;

            iconView = itemView.findViewById(R.id.wp_icon);

            // iconSize overrides the layout's icon width and height alike.
            ViewGroup.LayoutParams imageParams = iconView.getLayoutParams();

            imageParams.width = iconSize;
            imageParams.height = iconSize;

            iconView.setLayoutParams(imageParams);

            labelView = itemView.findViewById(R.id.wp_label);
            countView = itemView.findViewById(R.id.wp_count);

            // The ripple has no content or mask and uses the active color.
            if (rippleOnClick){

                ColorStateList selectedColor = ColorStateList.valueOf(this.activeColor);
                itemView.setBackground(new RippleDrawable(selectedColor,null,null));

            }

            itemView.setOnClickListener(this);
            AccessibilityUtil.setAccessibilityRole(itemView, AccessibilityUtil.Role.BUTTON);
            // Views must be looked up before binding. Passing false below applies the initial
            // colors without animating.
            bindContent();
            updateSelection(this.selected, false);

        }

        public NavigationItem getItem() {
            return this.item;
        }

        public void setSelected(boolean selected) {
            updateSelection(selected, true);
        }

        /**
         * Colors are reapplied on every call. Size and margin animations run only when animate is
         * true and the state actually flips. this.selected is written last because both branch
         * checks read the old value.
         */
        public void updateSelection(boolean newSelected, boolean animate) {

            int subtleColor = MyChartTextView.resolveStyle(FontRamp.Subtle).getTextColor(false);

            if (newSelected) {

                if (animate && !this.selected) {
                    // Grows the label from the inactive to the active text size and moves the icon
                    // from the inactive to the active top margin.
                    animateTextSize(this.labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive), this.labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));
                    animateTopMargin(this.labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive), this.labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active));

                }

                this.labelView.setTextColor((!subtleSelectedText) ?  activeColor : subtleColor);
                applyIconTint(activeColor);

            }
            else {

                if (animate && this.selected) {
                    animateTextSize(this.labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active), this.labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));
                    animateTopMargin(this.labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active), this.labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));

                }

                this.labelView.setTextColor((!subtleSelectedText) ?  inactiveColor : subtleColor);
                applyIconTint(inactiveColor);

            }

            this.selected = newSelected;

        }

        /**
         * Writes the count into the shared item, then rebinds the whole tab, including its icon
         * tint.
         */
        public void setCount(int newCount) {
            NavigationItem.setCount(item, newCount);
            bindContent();
        }

        @Override
        public void onClick(View view) {

            // Taps on the already selected tab are ignored, so neither listener hears them.
            if (!this.selected) {
                this.listener.onNavigationItemClicked(NavigationItem.getId(this.item));
            }

        }

        /**
         * Sizes come from getDimension in pixels, so they are applied with COMPLEX_UNIT_PX.
         */
        private void animateTextSize(float start, float end) {

            ValueAnimator anim = ValueAnimator.ofFloat(start, end);
            anim.setDuration(300);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    getLabelView().setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
                }
            });

            anim.start();

        }

        /**
         * The cast requires the icon's parent to be a RelativeLayout. Each frame truncates the
         * margin to whole pixels, e.g. 7.8 becomes 7.
         */
        private void animateTopMargin(float start, float end) {

            ValueAnimator anim2 = ValueAnimator.ofFloat(start, end);
            anim2.setDuration(300);

            anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) getIconView().getLayoutParams();

                    imageParams.topMargin = (int) value;
                    getIconView().setLayoutParams(imageParams);
                }
            });

            anim2.start();

        }

        //Apply given tint to the current icon
        private void applyIconTint(final int tint) {

            // A drawable takes precedence over an image source. The drawable is tinted and set at
            // once, while a loaded image is tinted in processImage before display.
            if (NavigationItem.getIconDrawable(item) != null) {
                Drawable d = NavigationItem.getIconDrawable(item);
                UiUtil.tintDrawable(d, tint);
                iconView.setImage(d);
            }
            else if (NavigationItem.getImageSource(item) != null) {

                iconView.loadImage(NavigationItem.getImageSource(item), null, null, null, new ImageLoaderImageView.IImageProcessor() {

                    @Override
                    public Drawable processImage(BitmapDrawable image) {
                        UiUtil.tintDrawable(image, tint);
                        return image;
                    }
                });

            }
            else {
                // With neither icon kind, the icon is cleared.
                iconView.setImage(null);
            }

        }

        /**
         * Called once at construction and again after every count change.
         */
        private void bindContent() {

            applyIconTint(this.selected ? activeColor : inactiveColor);
            this.labelView.setText(NavigationItem.getLabel(this.item));

            // A blank content description falls back to the label for accessibility.
            if (!StringUtils.isBlank(NavigationItem.getContentDescription(this.item))) {
                this.itemView.setContentDescription(NavigationItem.getContentDescription(this.item));
            }
            else {
                this.itemView.setContentDescription(NavigationItem.getLabel(this.item));
            }

            // Only positive counts show a badge. Zero or negative counts hide it with INVISIBLE,
            // which keeps its layout space.
            if (NavigationItem.getCount(this.item) > 0) {
                this.countView.setVisibility(View.VISIBLE);
                this.countView.setText(NavigationItem.getCount(this.item) + "");
            } else {
                this.countView.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * Represents a single navigation item, a logical unit containing the id,
     * icon (iconDrawable/imageSource), and label/contentDescription of the item.
     */
    public static class NavigationItem {

        private int id;
        private Drawable iconDrawable;
        private IImageDataSource imageSource;
        private String label;
        private String contentDescription;
        private int count;

        public NavigationItem(int id, Drawable iconDrawable, String label, int count) {
            this.id = id;
            this.iconDrawable = iconDrawable;
            this.label = label;
            this.count = count;
            this.contentDescription = "";
        }

        public NavigationItem(int id, IImageDataSource imageSource, String label, int count, String contentDescription) {
            this.id = id;
            this.imageSource = imageSource;
            this.label = label;
            this.count = count;
            this.contentDescription = contentDescription;
        }

        /**
         * The static accessors are private, so only the enclosing class can read or change an
         * item.
         */
        private static String getContentDescription(NavigationItem item) {
            return item.contentDescription;
        }

        private static int getCount(NavigationItem item) {
            return item.count;
        }

        private static Drawable getIconDrawable(NavigationItem item) {
            return item.iconDrawable;
        }

        private static IImageDataSource getImageSource(NavigationItem item) {
            return item.imageSource;
        }

        private static int getId(NavigationItem item) {
            return item.id;
        }

        private static String getLabel(NavigationItem item) {
            return item.label;
        }

        private static void setCount(NavigationItem item, int newCount) {
            item.count = newCount;
        }

    }

}
