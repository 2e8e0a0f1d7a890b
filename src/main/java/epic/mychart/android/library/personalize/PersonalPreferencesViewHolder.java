/*
 * Shows and edits one person's personalization as a RecyclerView row: name, access-expiration and
 * refusal messages, a photo or initials avatar, a nickname field, a color picker and a shortcuts
 * button. The constructor binds views, tints the color buttons and wires click listeners once,
 * while bind fills in per-person data each time the holder is reused. Edits are written into the
 * bound PersonalPreferences through setUpdatedNickname or setUpdatedColorIndex, and then the
 * listener gets onPreferencesChanged. Photo and shortcut clicks are forwarded to the listener with
 * the bound preferences. setListener and bind must run before any interaction, because listenerRef
 * and preferencesRef are null until then.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PersonalPreferencesViewHolder extends RecyclerView.ViewHolder {

    private final @NonNull MyChartTextView nameTextView;
    private final @NonNull LinearLayout expirationContainer;
    private final @NonNull MyChartTextView expirationMessageView;
    private final @NonNull MyChartTextView refusalMessageView;
    private final @NonNull ImageView photoImageView;
    private final @NonNull CoreButton photoButton;
    private final @NonNull MyChartEditTextView nicknameEditText;
    private final @NonNull MyChartTextView colorLabelView;
    private final @NonNull LinearLayout colorPickerView;
    private final @NonNull CoreButton shortcutsButton;

    /**
     * Both are held weakly, so get() can return null once the owner releases them. loadPhoto and
     * updatePhotoButtonText check for that, but the color and nickname handlers require the object
     * to still be alive.
     */
    private WeakReference<PersonalPreferences> preferencesRef;
    private WeakReference<PersonalPreferencesListener> listenerRef;
    /**
     * Holds the ImageButton children of colorPickerView in layout order. updateColorSelection
     * reads position i as color index i+1, so the buttons must appear in their tag order.
     */
    private List<ImageButton> colorButtons;
    /**
     * Kept so bind can detach it before setting text in code; otherwise that setText would be
     * reported as a user edit.
     */
    private TextWatcher nicknameWatcher;

    PersonalPreferencesViewHolder(@NonNull Context context, @NonNull View itemView) {
        super(itemView);

        // Bind views
        nameTextView = itemView.findViewById(R.id.wp_name_text_view);
        expirationContainer = itemView.findViewById(R.id.wp_expiration_message_container);
        expirationMessageView = itemView.findViewById(R.id.wp_expiration_message_text_view);
        refusalMessageView = itemView.findViewById(R.id.wp_refusal_message_text_view);
        photoImageView = itemView.findViewById(R.id.wp_photo_image_view);
        photoButton = itemView.findViewById(R.id.wp_photo_button);
        nicknameEditText = itemView.findViewById(R.id.wp_nickname_edit_text);
        colorLabelView = itemView.findViewById(R.id.wp_color_text_view);
        colorPickerView = itemView.findViewById(R.id.wp_color_picker_view);
        shortcutsButton = itemView.findViewById(R.id.wp_change_shortcuts_button);

        // Configure views
        setLabels();
        applyOrganizationTheme(context);
        // Must run before setClickListeners, which iterates colorButtons and needs it non-null.
        populateColorButtons(context);

        // Listeners
        setClickListeners(context);

        // Inputs
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(20);
        // Filters run in array order: the character-set filter first, then the 20-character cap
        // that matches NicknameUpdater's limit.
        InputFilter[] filters = new InputFilter[]{
                new CharacterSetInputFilter(context), lengthFilter
        };
        nicknameEditText.getEditText().setFilters(filters);

        // Starts hidden; bind decides whether to show it.
        shortcutsButton.setVisibility(View.GONE);
    }

    /**
     * Returns null unless the person is a WPPatient whose proxy status matches EXPIRING_SOON
     * case-insensitively and whose expiration string is non-blank. When all hold, that string is
     * formatted into the message.
     */
    private String getExpirationMessage(Context context, IPEPerson person) {
        if (!(person instanceof WPPatient)) { return null; }
        WPPatient patient = (WPPatient) person;
        if (!AccessStatus.EXPIRING_SOON.toString().equalsIgnoreCase(patient.getProxyRelationshipStatusString())) { return null; }
        if (StringUtils.isBlank(patient.getAccessExpirationString())) { return null; }
        return context.getString(R.string.wp_personalize_access_expiration_message, patient.getAccessExpirationString());
    }

    private void setLabels() {
        nicknameEditText.setHint(R.string.wp_personalize_nickname_label);
        colorLabelView.setText(R.string.wp_personalize_color_label);
    }

    /**
     * Returns null unless the patient has service areas and the allowed-area list is non-empty.
     */
    private String getRefusalMessage(Context context, IPEPerson person) {
        if (!(person instanceof WPPatient)) { return null; }
        WPPatient patient = (WPPatient) person;
        if (!patient.hasServiceAreas()) { return null; }
        if (patient.getAllowedServiceAreas().size() == 0) { return null; }
        String serviceAreaText = ActivityUtils.getServiceAreaText(context, patient);
        return context.getString(R.string.wp_personalize_refusal_message, serviceAreaText);
    }

    private void applyOrganizationTheme(@NonNull Context context) {
        // The theme itself is never read; its presence only decides whether the expiration text
        // gets the error color.
        if (ContextProvider.get().getCurrentContext() == null ||
                ContextProvider.get().getCurrentContext().getOrganization() == null  ||
                ContextProvider.get().getCurrentContext().getOrganization().getTheme() == null) { return; }
        
        expirationMessageView.setTextColor(context.getColor(R.color.wp_ErrorTextColor));
    }

    /**
     * Each bind removes the previous watcher and adds a single one; each text change then calls
     * updateNickname once.
     */
    private void addNicknameWatcher() {
        nicknameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String nickname = charSequence.toString();
                updateNickname(PersonalPreferencesViewHolder.this, nickname);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        nicknameEditText.getEditText().addTextChangedListener(nicknameWatcher);
    }

    private void populateColorButtons(@NonNull Context context) {
        colorButtons = new ArrayList<>();
        // With no server instance colorButtons stays empty, and setClickListeners iterates it.
        if (WebServer.instance == null) { return; }
        // Only ImageButton children are collected; other children in the picker are skipped.
        for (int i = 0; i < colorPickerView.getChildCount(); i++) {
            View view = colorPickerView.getChildAt(i);
            if (view instanceof ImageButton) {
                ImageButton button = (ImageButton) view;
                colorButtons.add(button);
            }
        }
        int colorButtonsCount = colorButtons.size();
        for (ImageButton button : colorButtons) {
            // Each tag must be a numeric string, or parseInt throws. mutate() keeps the tint from
            // reaching other drawables that share the same background state.
            int index = Integer.parseInt((String) button.getTag());
            int color = WebServer.instance.getThemeInstance().getPersonColor(context, index);
            button.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The description receives the button's index and the total count, for example 3 and
            // 8.
            button.setContentDescription(context.getString(R.string.wp_personalize_color_accessibility_label, String.valueOf(index), String.valueOf(colorButtonsCount)));
        }
    }

    private void updatePhotoButtonText() {
        PersonalPreferences preferences = preferencesRef.get();
        if (preferences == null) { return; }

        // PHOTO_SET shows the edit label; every other status shows the add label.
        if (preferences.getPhotoStatus() == PersonalPhotoStatus.PHOTO_SET) {
            photoButton.setText(R.string.wp_personalize_edit_photo_button);
        } else {
            photoButton.setText(R.string.wp_personalize_add_photo_button);
        }
    }

    private void setClickListeners(@NonNull Context context) {
        photoButton.setOnClickListener(view -> onPhotoClick(view));
        shortcutsButton.setOnClickListener(view -> onShortcutsClick(view));
        // A single listener serves every button and reads the color index from the clicked view's
        // tag.
        View.OnClickListener colorClickListener = view -> onColorButtonClick(context, view);
        for (ImageButton button : colorButtons) {
            button.setOnClickListener(colorClickListener);
        }
    }

    //region Interactions
    private void onPhotoClick(@NonNull View view) {
        // A null listener drops the request; preferencesRef.get() may still pass null to the
        // listener.
        if (listenerRef.get() != null) {
            listenerRef.get().onPhotoRequested(preferencesRef.get());
        }
    }

    private void onShortcutsClick(@NonNull View view) {
        if (listenerRef.get() != null) {
            listenerRef.get().onShortcutsRequested(preferencesRef.get());
        }
    }

    private void onColorButtonClick(@NonNull Context context, @NonNull View view) {
        String viewTag = (String) view.getTag();
        int colorIndex = Integer.parseInt(viewTag);
        onColorSelected(context, colorIndex);
    }

    /**
     * Order matters: the new color is stored first, so the checkmark, name color and initials
     * avatar redrawn next all use it, and the listener is told last.
     */
    private void onColorSelected(@NonNull Context context, int colorIndex) {
        preferencesRef.get().setUpdatedColorIndex(colorIndex);
        updateColorSelection(context);
        loadPhoto(context);
        if (listenerRef.get() != null) {
            listenerRef.get().onPreferencesChanged();
        }
    }

    private void updateColorSelection(@NonNull Context context) {
        WebServer server = WebServer.instance;
        if (server == null) { return; }
        // The current color maps back to a one-based button index. For example, index 3 selects
        // colorButtons.get(2), and 0 or less leaves every button unselected.
        int selectionIndex = server.getThemeInstance().getPersonColorIndex(context, preferencesRef.get().getColor(context));
        // Every button is cleared first so that at most one shows the checkmark.
        for (ImageButton button : colorButtons) {
            button.setSelected(false);
            button.setImageDrawable(null);
        }
        // Index is one-based
        if (selectionIndex > 0) {
            ImageButton button = colorButtons.get(selectionIndex - 1);
            button.setSelected(true);
            button.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.wp_checkmark));
        }

        //Set nameTextView text color
        nameTextView.setTextColor(preferencesRef.get().getColor(context));
    }
    //endregion

    void setListener(PersonalPreferencesListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    void bind(@NonNull Context context, @NonNull PersonalPreferences preferences, @NonNull UserContext currentUserContext) {
        // Must come first, because loadPhoto, updatePhotoButtonText and updateColorSelection below
        // all read preferencesRef.
        preferencesRef = new WeakReference<>(preferences);

        // name
        String fullname = preferences.getPerson().getFullname();
        nameTextView.setText(fullname);
        nameTextView.setContentDescription(context.getString(R.string.wp_personalize_name_accessibility_label, fullname));

        // Expiration message
        String expiration = getExpirationMessage(context, preferences.getPerson());
        // The text is reset as well as hidden, so a recycled holder doesn't keep another person's
        // message.
        if (expiration != null) {
            expirationMessageView.setText(expiration);
            expirationContainer.setVisibility(View.VISIBLE);
        } else {
            // Clear any old messaging.
            expirationMessageView.setText("");
            expirationContainer.setVisibility(View.GONE);
        }

        String refusal = getRefusalMessage(context, preferences.getPerson());
        if (refusal != null) {
            refusalMessageView.setText(refusal);
            refusalMessageView.setVisibility(View.VISIBLE);
        } else {
            refusalMessageView.setText("");
            refusalMessageView.setVisibility(View.GONE);
        }

        // Load the photo and display it
        loadPhoto(context);

        //Update photo button.  If user doesn't have photo upload security point, hide photo button.
        if(WPUser.hasSecurityPointForUser("PHOTOUPLOAD", WPUser.getCurrentUser())) {
            // The button text is refreshed only while it is visible.
            photoButton.setVisibility(View.VISIBLE);
            updatePhotoButtonText();
        } else {
            photoButton.setVisibility(View.GONE);
        }

        // nickname
        if (nicknameWatcher != null) {
            // The old watcher must be removed before setText. Otherwise the programmatic text
            // would be saved as an edit, and watchers would pile up across rebinds.
            nicknameEditText.getEditText().removeTextChangedListener(nicknameWatcher);
        }
        String nickname = preferences.getNickname();
        String currentFullname = preferences.getPerson().getFullname();
        // A nickname equal to the full name is shown as an empty field, with the full name as the
        // hint, so an empty field reads as "no nickname".
        if (nickname == null || nickname.equals(currentFullname)) {
            nicknameEditText.getEditText().setText("");
        } else {
            nicknameEditText.getEditText().setText(preferences.getNickname());
        }

        //Set hint display
        nicknameEditText.getEditText().setHint(preferences.getPerson().getFullname());

        // Attached only after the text is set, so only user typing reaches updateNickname.
        addNicknameWatcher();

        // Color
        updateColorSelection(context);

        // Shortcuts
        IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        WebServer server = WebServer.instance;
        // Shortcuts are hidden when there is no home page API or server, when onboarding access
        // isn't allowed, or when a self-submitted app's server has no homepage.
        if (homePageAPI == null || server == null ||
                homePageAPI.getOnboardingAccess(currentUserContext) != ComponentAccessResult.ACCESS_ALLOWED ||
                (MyChartManager.isSelfSubmittedApp() && !server.isHomepageAvailable())) {
            shortcutsButton.setVisibility(View.GONE);
        } else {
            shortcutsButton.setVisibility(View.VISIBLE);
            // Stays null for people who aren't IPEPatient, and the title lookup then receives
            // null.
            PatientContext patientContext = null;
            IPEPerson person = preferences.getPerson();
            if (person instanceof IPEPatient) {
                patientContext = ContextProvider.get().getPatientContext(
                        currentUserContext.getOrganization(),
                        currentUserContext.getUser(),
                        (IPEPatient) person);
            }
            shortcutsButton.setText(homePageAPI.getHomePageTitle(patientContext, context));
        }
    }

    //region Nickname handling methods
    private void saveNickname(String nickname) {
        // Records the change in the bound preferences, which is how edits reach the owner.
        preferencesRef.get().setUpdatedNickname(nickname);

        //Notify delegate change
        if (listenerRef.get() != null) {
            listenerRef.get().onPreferencesChanged();
        }

    }

    /**
     * Static entry point used by the text watcher; it forwards to the given holder.
     */
    static void updateNickname(PersonalPreferencesViewHolder holder, String nickname) {
        holder.saveNickname(nickname);
    }
    //endregion

    //Load Photo Methods.
    private void loadPhoto(@NonNull Context context) {
        PersonalPreferences preferences = preferencesRef.get();
        if (preferences == null) { return; }

        Bitmap photoBitmap;

        // A stored photo wins. Otherwise a 150dp initials bitmap is drawn from the nickname in the
        // person's current color, so a color change repaints it.
        if (preferences.getPhoto(context) != null) {
            photoBitmap = preferences.getPhoto(context);
        } else {
            String letters = preferences.getNickname();
            int imageSize = (int)UiUtil.dpToPx(context, 150);
            photoBitmap = UiUtil.createInitialsBitmap(context, null, preferences.getColor(context), letters, imageSize);
        }

        RoundedBitmapDrawable roundedPhotoDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), photoBitmap);
        // Clipped to a circle for both real photos and initials.
        roundedPhotoDrawable.setCircular(true);
        photoImageView.setImageDrawable(roundedPhotoDrawable);
    }
}
