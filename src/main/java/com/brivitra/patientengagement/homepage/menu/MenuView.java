// The patient menu of the home page: a search field over the person's menu groups and items; choosing an item tells the menu listener.
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.Locale;

/**
 * Built entirely in code as a bold title, a single-line search field and a scrolling list of
 * groups; every edit to the search rebuilds the list from menuGroups.
 */
public class MenuView extends LinearLayout {

    private final IPEPerson selectedPerson;
    private final MenuGroup[] menuGroups;
    private final MenuListener listener;
    private final EditText searchField;
    private final LinearLayout groupsLayout;
    private boolean itemLaunched = false;

    public MenuView(Context context, UserContext userContext, IPEPerson selectedPerson, MenuGroup[] menuGroups,
                    String menuTitle, MenuListener listener) {
        super(context);
        this.selectedPerson = selectedPerson;
        // A null array is replaced with an empty one, so showGroups can loop over it without a
        // null check.
        this.menuGroups = menuGroups != null ? menuGroups : new MenuGroup[0];
        this.listener = listener;
        setOrientation(VERTICAL);
        // Starts invisible and stays that way until show() makes it visible and fades it in.
        setVisibility(INVISIBLE);

        TextView title = new TextView(context);
        title.setText(menuTitle);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        addView(title);

        searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged rebuilds the list, once per edit; the other two callbacks
                // are required by TextWatcher and do nothing.
                showGroups();
            }
        });
        addView(searchField);

        ScrollView scrollView = new ScrollView(context);
        groupsLayout = new LinearLayout(context);
        groupsLayout.setOrientation(VERTICAL);
        scrollView.addView(groupsLayout);
        // A height of 0 with weight 1 lets the scroll view fill whatever space is left below the
        // title and the search field.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // The search field is still empty here, so the first fill lists every non-null item of
        // every group.
        showGroups();
    }

    public IPEPerson getSelectedPerson() {
        return selectedPerson;
    }

    /**
     * @return the text typed into the menu's search field
     */
    public String getSearch() {
        return searchField.getText().toString();
    }

    public void show() {
        setVisibility(VISIBLE);
        // Alpha is set to 0 before animating, so each call fades the view in from fully
        // transparent over 200 ms.
        setAlpha(0f);
        animate().alpha(1f).setDuration(200).start();
    }

    /**
     * Marks that an item of this menu was opened.
     */
    public void setItemLaunched(boolean itemLaunched) {
        this.itemLaunched = itemLaunched;
    }

    /**
     * Lists the groups with the items that match the search (by text or synonym); groups without a match are left out.
     */
    private void showGroups() {
        groupsLayout.removeAllViews();
        // The search is trimmed and lower-cased once using the default locale, and matches
        // lower-cases each candidate the same way.
        String search = getSearch().trim().toLowerCase(Locale.getDefault());
        for (MenuGroup group : menuGroups) {
            if (group == null || group.getMenuItems() == null) {
                continue;
            }
            // The header is created at the first matching item, so a group whose items all fail
            // the search adds no header.
            TextView header = null;
            for (MenuItem item : group.getMenuItems()) {
                if (item == null || !matches(item, search)) {
                    continue;
                }
                if (header == null) {
                    header = new TextView(getContext());
                    header.setText(group.getDisplayText());
                    header.setTypeface(Typeface.DEFAULT_BOLD);
                    groupsLayout.addView(header);
                }
                TextView row = new TextView(getContext());
                row.setText(item.getDisplayText());
                // A tap calls listener directly with the MenuItem itself as the chosen action, so
                // this view needs a non-null listener.
                row.setOnClickListener(v -> listener.onMenuItemSelected(v.getContext(), selectedPerson, item));
                groupsLayout.addView(row);
            }
        }
    }

    private static boolean matches(MenuItem item, String search) {
        // An empty search matches every item; otherwise matching is by substring, so "lab" matches
        // the text "Lab Results" or the synonym "Labs".
        if (search.isEmpty()) {
            return true;
        }
        if (item.getDisplayText() != null && item.getDisplayText().toLowerCase(Locale.getDefault()).contains(search)) {
            return true;
        }
        // Null synonym arrays and null entries are skipped rather than treated as matches.
        if (item.getSynonyms() != null) {
            for (String synonym : item.getSynonyms()) {
                if (synonym != null && synonym.toLowerCase(Locale.getDefault()).contains(search)) {
                    return true;
                }
            }
        }
        return false;
    }
}
