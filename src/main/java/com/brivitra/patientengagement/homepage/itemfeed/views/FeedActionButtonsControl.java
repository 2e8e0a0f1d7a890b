// Row of action buttons under a feed cell; a tapped button hands its action to the feature selection listener.
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.menu.MenuAction;

import java.util.List;

/**
 * The buttons are created in code rather than inflated, so the row needs no child layout, and each
 * setActions call rebuilds the whole row from the list it is given.
 */
public class FeedActionButtonsControl extends LinearLayout {

    public FeedActionButtonsControl(Context context) {
        // Delegates to the two-argument constructor so that both constructors set the horizontal
        // orientation.
        this(context, null);
    }

    public FeedActionButtonsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows one button per action; a tap selects the action for the given person.
     */
    public void setActions(List<ActionButtonItem> actions, FeatureSelectionListener listener, IPEPerson person) {
        // Clearing first means a repeated call, such as a feed cell being bound again, replaces
        // the old buttons instead of adding to them.
        removeAllViews();
        for (ActionButtonItem action : actions) {
            Button button = new Button(getContext());
            button.setText(action.getDisplayText());
            // The lambda captures this action and person when the button is built, and a null
            // listener leaves the button visible but doing nothing on tap.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    // The button's item is handed over as a MenuAction, so the listener treats it
                    // like a menu choice; ErrorFeedCell, for example, sends the error type's name
                    // as the id and an empty launch URI.
                    listener.onMenuItemSelected(v.getContext(), person, action);
                }
            });
            addView(button);
        }
    }

    /**
     * An action of a feed cell's button, offered as a menu action.
     */
    public static class ActionButtonItem implements MenuAction {
        /**
         * All three values are fixed at construction and only read afterwards.
         */
        private final String id;
        private final String displayText;
        private final String launchUri;

        public ActionButtonItem(String id, String displayText, String launchUri) {
            this.id = id;
            this.displayText = displayText;
            this.launchUri = launchUri;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayText() {
            return displayText;
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            // Feed buttons carry no icon, so anything asking for it must accept null.
            return null;
        }

        @Override
        public String getLaunchUri() {
            return launchUri;
        }

        @Override
        public String[] getSynonyms() {
            // Returns a new empty array on each call, so a feed button has no synonyms.
            return new String[0];
        }
    }
}
