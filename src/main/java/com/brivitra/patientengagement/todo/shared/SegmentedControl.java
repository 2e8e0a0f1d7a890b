/*
 * Draws a row of text segments with shaped ends and keeps one highlighted as the selection.
 * populate builds the segments once from at least two strings, using the current text size and
 * colors. enableTouch then routes touches on any segment to setSelection, which repaints every
 * segment and tells the handler when the index changes. The selected segment is filled with the
 * tint color and shows its text in the off color, and the others are the reverse.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl extends LinearLayout implements View.OnTouchListener{
    private OnSegmentSelectedListener handler;

    private int textSize;
    private int tintColor;
    private int offColor;
    private int selection;
    private List<SegmentButton> buttons;

    /**
     * Defaults: 14 sp text, a blue tint, a light grey off color and selection 0.
     */
    public SegmentedControl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.textSize = 14;
        this.tintColor = Color.rgb(0, 128, 255);
        this.offColor = Color.rgb(233, 233, 233);
        this.selection  = 0;
        buttons = new ArrayList<>();
    }

    /**
     * Paints every segment back to the off fill with tint text, then inverts the chosen one. An
     * index outside the list throws IndexOutOfBoundsException from buttons.get.
     */
    private void highlightSelection(int selection){
        for(TextView tv : buttons){
            GradientDrawable gradientDrawable = (GradientDrawable) tv.getBackground();
            gradientDrawable.setColor(offColor);
            tv.setTextColor(tintColor);
        }

        TextView tv = buttons.get(selection);
        GradientDrawable gradientDrawable = (GradientDrawable) tv.getBackground();
        gradientDrawable.setColor(tintColor);
        tv.setTextColor(offColor);
    }

    /**
     * Removes the touch listener from the control and from every segment.
     */
    public void disableTouch(){
        this.setOnTouchListener(null);
        for(SegmentButton btn : buttons){
            btn.setOnTouchListener(null);
        }
    }

    /**
     * Runs only once and only for two or more options; a second call or a shorter list returns
     * with no change. Segments are added in list order, so in a right-to-left layout the first
     * option gets the right-end shape and the last gets the left-end shape.
     */
    public void populate(List<String> options){
        if(buttons.size() != 0)
            return;

        if(options.size() < 2)
            return;

        int i = 0;
        for(String s : options){
            SegmentButton button = new SegmentButton(getContext());
            Configuration configuration =  getContext().getResources().getConfiguration();
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // The -2 pixel side margins pull each segment into its neighbours so that adjacent
            // 4-pixel strokes overlap.
            layoutParams.setMargins(-2,0,-2,0);
            button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            button.setPadding(0, 15, 0, 15);
            button.setTextSize(textSize);
            button.setText(s);
            button.setTextColor(tintColor);

            Drawable background;
            if(i == 0) {
                if(configuration.getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    background = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_right_segment, null);
                } else {
                    background = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_left_segment, null);
                }
            }
            else if(i == (options.size()-1)) {
                if(configuration.getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    background = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_left_segment, null);
                } else {
                    background = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_right_segment, null);
                }
            }
            else {
                background = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_mid_segment, null);
            }

            button.setLayoutParams(layoutParams);

            // mutate gives this segment its own drawable state, so changing its fill or stroke
            // does not change other segments loaded from the same resource.
            button.setBackground(background.mutate());
            GradientDrawable drawable = (GradientDrawable)button.getBackground();
            drawable.setStroke( 4, tintColor);
            // The segment at the current selection starts with the inverted colors.
            if(i == selection){
                drawable.setColor(tintColor);
                button.setTextColor(offColor);
            }

            this.addView(button);
            button.setFocusable(true);
            buttons.add(button);

            i++;
        }
    }

    /**
     * Must run after populate, because only segments already built get the listener.
     */
    public void enableTouch(){
        this.setOnTouchListener(this);
        for(SegmentButton btn : buttons){
            btn.setOnTouchListener(this);
        }
    }

    public int getSelection(){
        return selection;
    }

    public void setHandler(OnSegmentSelectedListener onSegmentSelectedListener){
         handler = onSegmentSelectedListener;
    }

    public void setOffColor(int color){
        offColor = color;
    }

    /**
     * Repaints first, then notifies the handler only when the index differs. selection is updated
     * after that call, so getSelection inside the handler still returns the old index. The handler
     * must be set before the index changes.
     */
    public void setSelection(int idx) {

        highlightSelection(idx);
        if(selection != idx) {
            handler.onSelectionChanged(idx);
        }
        selection = idx;
    }

    /**
     * Read only by populate, so the size applies to segments built afterwards.
     */
    public void setTextSize(int size) {
        textSize = size;
    }

    /**
     * Read by populate and by each later repaint in highlightSelection.
     */
    public void setTintColor(int color) {
        tintColor = color;
    }

    /**
     * Each touch event that reaches a segment, including down, move and up, selects that segment,
     * triggers its click and consumes the event. Events on the control itself match no segment and
     * return false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.performClick();
        int i =0;
        for(View v : buttons){
            if(v == view){
                setSelection(i);
                v.performClick();
                return true;
            }

            i++;
        }

        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Gets onTouchEvent only when no touch listener has consumed the event first. It then calls
     * its click listener and reports the event as handled only if a listener is attached, which is
     * what callOnClick returns.
     */
    private class SegmentButton extends AppCompatTextView {
        public SegmentButton(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            super.onTouchEvent(motionEvent);
            return callOnClick();
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }

    public interface OnSegmentSelectedListener{
        void onSelectionChanged(int idx);
    };
}
