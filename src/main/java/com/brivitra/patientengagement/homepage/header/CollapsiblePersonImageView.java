/*
 * A PersonImageView whose setPerson always sizes the person's image from the quick-link layout
 * height instead of taking a size from the caller.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.homepage.QuickLinkLayout;

public class CollapsiblePersonImageView extends PersonImageView {

    public CollapsiblePersonImageView(Context context) {
        super(context);
    }

    public CollapsiblePersonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsiblePersonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passes QuickLinkLayout.getLayoutHeight for this view's context to displayPerson, so every
     * person shown here gets the same size value.
     */
    public void setPerson(IPEPerson person) {
        displayPerson(person, QuickLinkLayout.getLayoutHeight(getContext()));
    }

}
