/*
 * Builds a dropdown panel that either lists persons to switch between or, when no choice among
 * persons is needed, lists feature actions directly. The constructor inflates the layout.
 * configureHeader then copies and sorts the person list and sets the title, setFeatures collects
 * the menu actions, and updateFeatureList picks the mode: features as rows with the tab bar
 * hidden, or persons as rows with the features moved into the tab bar. This order matters because
 * each step reads fields that the previous step fills. Title, row and tab clicks only forward to
 * the HeaderActionListener and never change this view's fields.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.BottomNavigationView;
import com.brivitra.patientengagement.core.ui.INavigationItemClickListener;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomePageLinks;
import com.brivitra.patientengagement.homepage.QuickLinkLayout;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.MenuAction;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class HeaderSelectionView extends FrameLayout implements INavigationItemClickListener {

    /**
     * Wraps one inflated feature row, looking up its icon, label and spacer once so that
     * bindFeature can fill them.
     */
    public static class FeatureItemHolder {
        private View view;
        private ImageLoaderImageView imageView;
        private MyChartTextView textView;
        private View bottomSpacer;

        public FeatureItemHolder(View view) {
            this.view = view;
            imageView = (ImageLoaderImageView)view.findViewById(R.id.wp_image);
            textView = (MyChartTextView)view.findViewById(R.id.wp_text);
            bottomSpacer = view.findViewById(R.id.wp_bottom_spacer);
        }

        public void bindFeature(final MenuAction action, boolean isLast, final int color) {
            IImageDataSource data = action.getIcon(view.getContext());
            // A missing icon makes the image INVISIBLE rather than GONE, so its space stays
            // reserved in the row.
            if(data == null) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // Each loaded bitmap is tinted in place with the row color, and the processor
                // returns the same drawable it was given.
                imageView.loadImage(data, null, null, null, new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable processImage(BitmapDrawable drawable) {
                        UiUtil.tintDrawable(drawable, color);
                        return drawable;
                    }
                });
            }
            textView.setText(action.getDisplayText());
            // The display text also serves as the row's spoken accessibility description.
            view.setContentDescription(action.getDisplayText());
            // The last row hides its bottom spacer, so no gap follows the final item.
            bottomSpacer.setVisibility(isLast ? GONE : VISIBLE);
        }
    }

    /**
     * Wraps one person row: avatar, name, spacer and an error icon that is shown when that
     * person's features failed to load.
     */
    public static class PersonItemHolder {
        private View view;
        private com.brivitra.patientengagement.core.ui.PersonImageView personImageView;
        private MyChartTextView textView;
        private View bottomSpacer;
        private ImageView errorImage;

        public PersonItemHolder(View view) {
            this.view = view;
            personImageView = (PersonImageView)view.findViewById(R.id.wp_person_view);
            textView = (MyChartTextView)view.findViewById(R.id.wp_text);
            bottomSpacer = view.findViewById(R.id.wp_bottom_spacer);
            errorImage = view.findViewById(R.id.wp_feature_error_imageview);
        }

        public void bindPerson(IPEPerson person, boolean isSelected, boolean isLast, boolean hasError) {
            personImageView.setPerson(person, QuickLinkLayout.getLayoutHeight(personImageView.getContext()));
            textView.setText(person.getNickname(textView.getContext(), true));
            if (isSelected) {
                // A selected row gets a faint tint of the person's own color at alpha 40 of 255.
                // For example, a person color of (200, 30, 60) becomes argb(40, 200, 30, 60),
                // about 16 percent opacity.
                view.setBackgroundColor(Color.argb(40, Color.red(person.getColor(view.getContext())),
                    Color.green(person.getColor(view.getContext())), Color.blue(person.getColor(view.getContext()))));
                textView.setFontRamp(FontRamp.Body);
                // Screen readers hear whether this row is the current selection and whether its
                // connection failed; an unselected row without a failure is read as the bare
                // nickname.
                String selectedText = person.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED ?
                        textView.getResources().getString(R.string.wp_homepage_accessibility_proxy_selection_currently_selected_connection_error,
                        person.getNickname(textView.getContext(), true)) :  textView.getResources().getString(R.string.wp_homepage_accessibility_proxy_selection_currently_selected, person.getNickname(textView.getContext(), true));;
                view.setContentDescription(selectedText);
            } else {
                view.setBackgroundColor(0);
                textView.setFontRamp(FontRamp.Subtle);
                String notSelectedText = person.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED ?
                        textView.getResources().getString(R.string.wp_homepage_accessibility_proxy_selection_connection_error,
                        person.getNickname(textView.getContext(), true)) : person.getNickname(textView.getContext(), true);
                view.setContentDescription(notSelectedText);
            }
            bottomSpacer.setVisibility(isLast ? View.GONE : View.VISIBLE);
            // INVISIBLE keeps the error icon's space reserved whether or not this row has an
            // error.
            errorImage.setVisibility(hasError ? View.VISIBLE: View.INVISIBLE);
        }
    }

    private IPEPerson selectedPerson;
    /**
     * Copy of the context's person list, sorted by comparePersons; it is an empty array when the
     * context has no list.
     */
    private IPEPerson[] persons;
    private UserContext userContext;
    /**
     * Set in configureHeader when the selected person is found in the person list or is the
     * context's user; shouldShowPersonList reads it.
     */
    private boolean userInPersonList = false;
    private LinearLayout listContent;
    private MyChartTextView headerText;
    private BottomNavigationView tabBar;
    private HeaderActionListener listener;
    private View contentView;
    /**
     * Raw list of MenuAction items in display order. An item's index is also its tab-bar id, which
     * onNavigationItemClicked relies on.
     */
    private List features;
    /**
     * Feature id that is looked up in the menus model to find the one menu action offered here.
     */
    private static String menuFeatureId = "32804";
    /**
     * selectedPerson must be non-null whenever the context has a user or a non-empty person list,
     * because its identifier is read in configureHeader.
     */
    public HeaderSelectionView(Context context, final UserContext userContext, IPEPerson selectedPerson, MenusLiveModel menusLiveModel, HeaderActionListener listener) {
        super(context);
        this.listener = listener;
        this.userContext = userContext;
        // The layout is inflated without a parent and then attached at full width and wrap-content
        // height, so the panel is only as tall as its content.
        contentView = LayoutInflater.from(context).inflate(R.layout.wp_hmp_proxy_selection_window, null);
        addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerText = (MyChartTextView)contentView.findViewById(R.id.wp_menu_header_text);
        tabBar = (BottomNavigationView)contentView.findViewById(R.id.wp_tab_bar);
        listContent = (LinearLayout)contentView.findViewById(R.id.wp_list_content);

        configureHeader(userContext, selectedPerson);
        setFeatures(menusLiveModel);
        updateFeatureList(userContext);

        setBackgroundColor(getResources().getColor(R.color.wp_transparent_white));
    }

    /**
     * Builds features in a fixed order. First comes the menu action for menuFeatureId, if the
     * model exists and returns one for the current user. Next comes a fingerprint action when the
     * application API reports fingerprint disabled, then an onboarding action when the API asks
     * for onboarding. With no model and no API the list is empty.
     */
    private void setFeatures (MenusLiveModel menusLiveModel) {

        List<MenuAction> features = new ArrayList<>();
        if (menusLiveModel != null) {
            MenuAction menuAction = menusLiveModel.getFeature(menuFeatureId, userContext.getUser());
            if (menuAction != null) {
                features.add(menuAction);
            }
        }

        // A null API skips both the fingerprint item and the onboarding item instead of failing.
        IApplicationComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        if (api != null &&  !api.isFingerprintEnabled()) {
            features.add(HomePageLinks.getFingerprintAction(getContext()));
        }

        //Onboarding screen
        if (api != null && api.shouldShowOnboarding()) {
            features.add(HomePageLinks.getOnboardingAction(getContext()));
        }
        this.features = features;
    }

    /**
     * Ranks whichever person shares an identifier with the current persons[0] ahead of the other.
     * Otherwise it orders by nickname ignoring case, with ObjectUtil.firstNonNull giving an
     * empty-string fallback for the nickname. Example: "bob" and "Alice" sort as Alice before bob.
     */
    private int comparePersons(IPEPerson person1, IPEPerson person2)
    {
        // the first person of the list always stays first
        if (Objects.equals(person1.getIdentifier(), persons[0].getIdentifier())){
            return -1;
        } else if (Objects.equals(person2.getIdentifier(), persons[0].getIdentifier())) {
            return 1;
        }

        String name1 = (String)ObjectUtil.firstNonNull(person1.getNickname(getContext(), true), "");
        String name2 = (String)ObjectUtil.firstNonNull(person2.getNickname(getContext(), true), "");
        return name1.compareToIgnoreCase(name2);
    }

    private void sortPersons() {
        Arrays.sort(persons, (person1, person2) -> comparePersons(person1, person2));
    }

    /**
     * Chooses the panel mode. Without a person list, the features become rows and the tab bar is
     * hidden. With one, each feature becomes a tab item whose id is its index in features, and the
     * rows show persons.
     */
    private void updateFeatureList(UserContext user) {
        if(!shouldShowPersonList()) {
            tabBar.setVisibility(GONE);
            populateFeatureItems(features, user);
        } else {
            List<BottomNavigationView.NavigationItem> navItems = new ArrayList<>();
            for(int i = 0; i < features.size(); i++) {
                navItems.add(new BottomNavigationView.NavigationItem(
                     i,
                    ((MenuAction)features.get(i)).getIcon(getContext()),
                    ((MenuAction)features.get(i)).getDisplayText().toString(),
                    0,
                    ((MenuAction)features.get(i)).getDisplayText().toString()
                ));
            }
            // The tab tint uses the context user's color and falls back to black when there is no
            // user; feature rows use the same rule.
            int color = Color.BLACK;
            if(user.getUser() != null) {
                color = user.getUser().getColor(getContext());
            }

            // 32 dp is converted to pixels for the screen density before it is passed to the tab
            // bar.
            tabBar.populateItems(navItems, Color.WHITE, color, color, false, true, (int)UiUtil.dpToPx(getContext(), 32));
            // Tab clicks come back through onNavigationItemClicked.
            tabBar.setListener(this);
            populatePersonItems(persons, selectedPerson);
        }
    }

    /**
     * Copies the context's person list into persons, noting by identifier whether the selected
     * person is among them, and sorts it. It then also counts the selected person as listed when
     * that person is the context's user. shouldShowPersonList can choose the title only after both
     * checks.
     */
    private void configureHeader(UserContext user, IPEPerson selectedPerson) {
        if(user.getPersonList() != null) {
            persons = new IPEPerson[user.getPersonList().size()];
            for(int i = 0; i < user.getPersonList().size(); i++) {
                persons[i] = user.getPersonList().get(i);
                if(persons[i].getIdentifier().equals(selectedPerson.getIdentifier())) {
                    userInPersonList = true;
                }
            }
        } else {
            persons = new IPEPerson[0];
        }

        sortPersons();
        this.selectedPerson = selectedPerson;
        IPEPerson me = user.getUser();
        if(me != null && Objects.equals(me.getIdentifier(), selectedPerson.getIdentifier())) {
            userInPersonList = true;
        }

        // Title priority: the feature-option prompt when no person list is shown, then the account
        // prompt when the user has no patient, then the organization's custom prompt if an
        // organization is available. Otherwise the title is left unchanged.
        if(!shouldShowPersonList()) {
            headerText.setText(getResources().getString(R.string.wp_home_header_select_from_feature_options));
            headerText.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_select_option_or_cancel));
        } else if(hasNoPatient()) {
            headerText.setText(getResources().getString(R.string.wp_home_header_select_an_account));
            headerText.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_select_account_or_cancel));
        } else if(ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            String headerString = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SELECT_PATIENT_TO_VIEW);
            headerText.setText(headerString);
            String accString = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SELECT_PATIENT_TO_VIEW_ACCESSIBILITY);
            headerText.setContentDescription(accString);
        }
        // The title acts as a button that forwards to onHeaderClicked, and it is marked with the
        // button role for accessibility.
        headerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onHeaderClicked();
            }
        });
        AccessibilityUtil.setAccessibilityRole(headerText, AccessibilityUtil.Role.BUTTON);
    }

    /**
     * Clears and rebuilds one row per feature, with icons tinted in the user's color or black. A
     * click passes the action to onMenuItemSelected with a null second argument.
     */
    private void populateFeatureItems(List<MenuAction> features, UserContext user) {
        listContent.removeAllViews();
        int color = Color.BLACK;
        if(user.getUser() != null) {
            color = user.getUser().getColor(getContext());
        }

        for(int i = 0; i < features.size(); i++) {
            final MenuAction action = features.get(i);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            FeatureItemHolder holder = new FeatureItemHolder(inflater.inflate(R.layout.wp_hmp_feature_selection_item, null, false));

            holder.bindFeature(action, i == (features.size() - 1), color);

            holder.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMenuItemSelected(view.getContext(), null, action);
                }
            });
            AccessibilityUtil.setAccessibilityRole(holder.view, AccessibilityUtil.Role.BUTTON);

            listContent.addView(holder.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Clears and rebuilds one row per person in sorted order. A row counts as selected when its
     * identifier equals that of selected, so selected must be non-null and every person needs an
     * identifier. A click passes that person to onPersonSelected.
     */
    private void populatePersonItems(IPEPerson[] persons, IPEPerson selected) {
        listContent.removeAllViews();

        for(int i = 0; i < persons.length; i++) {
            final IPEPerson person = persons[i];

            LayoutInflater inflater = LayoutInflater.from(getContext());
            PersonItemHolder holder = new PersonItemHolder(inflater.inflate(R.layout.wp_hmp_proxy_selection_item, null, false));

            boolean isSelected = person.getIdentifier().equals(selected.getIdentifier());
            boolean isLast = i == (persons.length - 1);
            boolean featureLoadFailed = person.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED;
            holder.bindPerson(person, isSelected, isLast, featureLoadFailed);

            holder.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPersonSelected(person);
                }
            });
            AccessibilityUtil.setAccessibilityRole(holder.view, AccessibilityUtil.Role.BUTTON);

            listContent.addView(holder.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * True only when the context has a user whose patient is null; a missing user gives false.
     */
    public boolean hasNoPatient() {
        return userContext.getUser() != null && userContext.getUser().getPatient() == null;
    }

    /**
     * The person list shows when there is more than one person or the selected person is neither
     * listed nor the user, unless the organization has both central features available. Example: a
     * single person who is also selected gives false, so features are listed; two persons give
     * true unless both features are available. persons must already be set.
     */
    public boolean shouldShowPersonList() {
        boolean mychartCentralV1 = userContext != null && userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) && userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_V1);
        return (persons.length > 1 || !userInPersonList) && !mychartCentralV1;
    }

    public void focusHeaderText() {
        // Moves input focus to the title, which is the header's click target.
        headerText.requestFocus();
    }

    @Override
    public void onNavigationItemClicked(int position) {
        // Any position outside the bounds of features is ignored, so an unknown tab id does
        // nothing.
        if(position < features.size() && position >= 0) {
            MenuAction action = (MenuAction)features.get(position);
            listener.onMenuItemSelected(getContext(), null, action);
        }
    }
}
