package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import java.util.Date;

public class ScheduledItem implements EquivalenceCheck {

    private int position ;

    private Date dueDate ;
    /**
     * Due time that this item is scheduled for
     *
     * @return The time the item is scheduled for it
     */
    public Date getDueDate () { return dueDate ; }

    /**
     * Get the position that this item should be displayed at
     *
     * @return The position this item should be displayed at
     */
    public int getPosition () { return position ; }

    @Override
    public boolean isEquivalentTo (EquivalenceCheck other) {
        // Always false, so no two scheduled items are ever treated as equivalent.
        return false ;
    }



    /**
     * Gets the text that describes what type of item this is
     *
     * @param context Context to use for resource access
     *
     * @return The item description
     */
    public String getDisplayText (Context context) {
        // Always returns null; callers must not assume a display string.
        return null ;
    }
}
