/*
 * Shows one editable card per person from the UserContext argument in a grid and lets the user
 * change, replace or delete each person's photo, then save every changed card. A photo is picked
 * from storage or taken with the camera, copied into temporaryPhotoFile, sent to a crop activity,
 * decoded to a Bitmap and applied to selectedPreferences. These two fields link the launchers'
 * separate result callbacks and are written to the saved-state bundle. Saving sends only changed
 * preferences through PreferencesSaver; on success each one is stored locally, a broadcast goes
 * out and the activity finishes. A loading dialog is shown when a flow starts and is hidden where
 * each flow ends.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.AttachmentFile;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.FragmentHost;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.ImageResizer;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Passing this fragment to FileUtil.chooseFileTypeFragment makes it the
 * FileChooserTypeSelectionListener, so the chosen type comes back through onUserChoseType.
 */
public class PersonalizeFragment extends Fragment implements IComponentFragment, FileUtil.FileChooserTypeSelectionListener
{
    /**
     * Filled once in onCreate with one entry per person who is not of REL_ID type. Adapter
     * positions and the saved index in saveState are positions in this list, so its order must not
     * change.
     */
    private final ArrayList<PersonalPreferences> personalPreferencesList = new ArrayList<>();
    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private IComponentHost componentHost;
    /**
     * The card whose photo is being edited. It is set in showPhotoOptions before the options
     * dialog opens and is read when a photo is applied or deleted.
     */
    @Nullable
    private PersonalPreferences selectedPreferences;

    /**
     * Limits the photo disclaimer to once per fragment instance. It is not written by saveState.
     */
    private boolean disclaimerShown;
    /**
     * Holds the picked image's copy or the camera's output file until cropping. It is parcelled in
     * saveState so a camera result that arrives after recreation can still find the file.
     */
    @Nullable
    protected StoredFile temporaryPhotoFile;

    /**
     * Each launcher is registered while the fragment is constructed, because the Activity Result
     * API needs registration before the fragment is started.
     */
    ActivityResultLauncher<Intent> imageChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            PersonalizeFragment.this::onImageChosen
    );

    ActivityResultLauncher<Intent> takePhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            PersonalizeFragment.this::onCameraResult
    );

    ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            PersonalizeFragment.this::onCropResult
    );

    /**
     * The "userContext" key is the one getUserContextArgument reads back.
     */
    @NonNull
    public static PersonalizeFragment newInstance(UserContext userContext) {
        PersonalizeFragment fragment = new PersonalizeFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // If the host context does not implement IComponentHost, componentHost stays null and the
        // title, the photo options dialog and the unsaved-changes dialog are all skipped.
        if (context instanceof IComponentHost)
        {
            componentHost = (IComponentHost)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the user is not fully authenticated, the options menu is never enabled, the list
        // stays empty and saved state is not restored.
        if(!WPUser.getCurrentUserOrNew().isFullyAuthenticated()) {
            return;
        }

        setHasOptionsMenu(true);

        if (getUserContextArgument() != null && getUserContextArgument().getPersonList() != null) {
            for(IPEPerson person : getUserContextArgument().getPersonList()) {
                if(!Objects.equals(person.getAccountIdType(), IAuthenticationComponentAPI.IDType.REL_ID)) {
                    PersonalPreferences preferences = new PersonalPreferences(getContext(), person);
                    personalPreferencesList.add(preferences);
                }
            }
        }

        // This must run after the list is filled, because the saved selection is stored as an
        // index into personalPreferencesList.
        restoreState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.wp_personalize_fragment, container, false);

        recyclerView = view.findViewById(R.id.wp_recycler_view);

        // componentHost and the arguments are already available here, because onAttach and
        // onCreate run before onCreateView.
        setScreenTitle();
        applyBackgroundColor(view);

        setupRecyclerView();

        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gets two columns and portrait one, so the layout manager is rebuilt on every
        // configuration change.
        updateGridColumns(newConfig.orientation);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the selected card's index and the temporary file are written to the bundle.
        saveState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wp_personalize, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.wp_menu_personalize_save);
        // Save is enabled only while at least one card reports changes. onPreferencesChanged
        // invalidates the menu so this check runs again after each edit.
        saveItem.setEnabled(hasUnsavedChanges());

        IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.applyThemeToMenu(getContext(), menu, theme);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getItemId() == R.id.wp_menu_personalize_save)
        {
            // Only preferences whose hasChanges returns true are sent.
            savePreferences(getEnabledPreferences());
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean isReadyToUnload()
    {
        // With pending changes, the save/discard dialog is shown and true is returned. Otherwise
        // false is returned and no dialog appears.
        if (hasUnsavedChanges())
        {
            showUnsavedChangesDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onHostDetached()
    {
    }

    private void launchImageChooser() {
        // The loading dialog stays up until onImageChosen fails or the crop flow ends in
        // applyPhoto or onCropResult.
        LoadingDialog.showLoading(this);
        imageChooserLauncher.launch(FileUtil.createImageIntent(new String[0]));
    }

    // Decode into a software-allocated bitmap.
    private static void useSoftwareAllocator(
            ImageDecoder decoder,
            ImageDecoder.ImageInfo imageInfo,
            @SuppressWarnings("unused") ImageDecoder.Source source
    ) {
        // Without this, ImageDecoder may decode into hardware memory, whose pixels the CPU cannot
        // read.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    /**
     * Returns empty for a null URI and also for any decode exception, so callers only need to
     * handle an absent bitmap.
     */
    private static Optional<Bitmap> decodeBitmap(Context context, @Nullable Uri bitmapUri) {
        if (bitmapUri == null) {
            return Optional.empty();
        }

        try {
            ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(), bitmapUri);
            // The method reference fits ImageDecoder.OnHeaderDecodedListener and runs once the
            // header is read, before pixels are decoded.
            Bitmap bitmap = ImageDecoder.decodeBitmap(source, PersonalizeFragment::useSoftwareAllocator);
            return Optional.of(bitmap);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private void onImageChosen(ActivityResult result) {
        Optional<Context> ctx = Optional.ofNullable(getContext());

        // A cancelled picker or a detached fragment ends the flow here, and the loading dialog is
        // hidden.
        if (result.getResultCode() != Activity.RESULT_OK || ctx.isEmpty()) {
            dismissLoading();
            return;
        }

        // The picked image's URI is the data of the result Intent. A result with no Intent or no
        // URI leads to the early return below.
        Optional<Uri> pictureUri = Optional.ofNullable(result.getData())
                .map(Intent::getData);

        if (result.getResultCode() != Activity.RESULT_OK || pictureUri.isEmpty()) {
            dismissLoading();
            return;
        }

        // Cropping works on this copy rather than on the picker's URI. A null return means the
        // copy failed, and the flow stops.
        temporaryPhotoFile = StoredFile.copyFromUri(
                ctx.get(), FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, pictureUri.get()
        );

        if (temporaryPhotoFile == null) {
            dismissLoading();
            return;
        }

        // The loading dialog is intentionally left visible, because the crop result will hide it.
        startCrop();
    }

    private void launchCamera(Context context) {
        LoadingDialog.showLoading(this);

        // The output file is created before the camera starts and stored in the field, because the
        // camera result carries no image and onCameraResult crops this file.
        StoredFile sharedPicturePath = new StoredFile(context, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, "jpg");

        temporaryPhotoFile = sharedPicturePath;

        // If no file could be created, external storage is reported as unavailable and the camera
        // is never launched.
        if (!sharedPicturePath.hasFile()) {
            dismissLoading();
            ToastUtil.makeToast(context, getString(R.string.wp_generic_toast_extstoragenotavailable), Toast.LENGTH_LONG).show();
            return;
        }

        // The provider URI gives the camera app a place to write the full-size image.
        Uri pictureUri = sharedPicturePath.getProviderUri(context);
        Intent cameraIntent = FileUtil.createImageCaptureIntent(pictureUri);

        takePhotoLauncher.launch(cameraIntent);
    }

    private void cropTemporaryPhoto(Context context) {
        // Wraps the temporary file as an image attachment, which is the form
        // ImageResizer.createCropIntent takes.
        AttachmentFile sharedPicturePath = new AttachmentFile(context, temporaryPhotoFile);
        sharedPicturePath.setAttachmentType(Attachment.AttachmentType.IMAGE);

        AccessibilityUtil.announce(context, R.string.wp_personalize_crop_photo_accessibility_text);

        try {
            // If building or launching the crop intent throws, for example when no activity can
            // handle it, the uncropped file is decoded and applied directly. The user still gets a
            // photo, just without cropping.
            Intent cropIntent = ImageResizer.createCropIntent(context, sharedPicturePath, 1024, 1024, null, true);
            cropLauncher.launch(cropIntent);
        } catch (Exception e) {
            e.printStackTrace();
            setPhotoFromUri(context, sharedPicturePath.getUri(context));
        }
    }

    @Nullable
    private static Bitmap decodeBitmapOrNull(Context context, @Nullable Uri bitmapUri) {
        // Returns null wherever decodeBitmap would return empty.
        return decodeBitmap(context, bitmapUri).orElse(null);
    }

    private static Bitmap getBitmapFromBundle(Bundle bundle) {
        // Reads the inline "data" extra as a Bitmap. BundleCompat handles the typed getParcelable
        // call across API levels.
        return BundleCompat.getParcelable(bundle, "data", Bitmap.class);
    }

    /**
     * A missing result Intent or missing extras gives an empty Optional instead of a null
     * dereference.
     */
    static private Optional<Bitmap> getBitmapFromResult(ActivityResult result) {
        return Optional.ofNullable(result.getData())
                .map(Intent::getExtras)
                .map(PersonalizeFragment::getBitmapFromBundle);
    }

    private void onCropResult(ActivityResult result) {
        Optional<Context> ctx = Optional.ofNullable(getContext());

        if (result.getResultCode() != Activity.RESULT_OK || ctx.isEmpty()) {
            dismissLoading();
            return;
        }

        // The inline bitmap is preferred. Otherwise the result's data URI is decoded. If both are
        // missing, applyPhoto gets null, only hides the loading dialog, and leaves the card
        // unchanged.
        Optional<Bitmap> croppedBitmap = getBitmapFromResult(result);

        Uri uriFallback = Optional.ofNullable(result.getData())
                .map(Intent::getData)
                // Used to decode the bitmap when the result carries none.
                .orElse(null);

        applyPhoto(
                ctx.get(),
                croppedBitmap.orElseGet(() -> decodeBitmapOrNull(ctx.get(), uriFallback))
        );
    }

    private void startCrop() {
        // If the fragment is detached, nothing is launched.
        Optional.ofNullable(getContext())
                .ifPresent(this::cropTemporaryPhoto);
    }

    private void setPhotoFromUri(Context context, Uri photoUri) {
        // A decode failure becomes null, which applyPhoto treats as "no photo".
        Bitmap bitmap = decodeBitmap(context, photoUri).orElse(null);

        applyPhoto(context, bitmap);
    }
    private void applyPhoto(Context context, Bitmap bitmap) {
        // The disclaimer is shown before the card changes. A null bitmap skips both steps, but the
        // loading dialog is still hidden below.
        if (bitmap != null) {
            showPhotoDisclaimer(context);
            // selectedPreferences comes from showPhotoOptions, or from restoreState after
            // recreation.
            setPhoto(selectedPreferences, bitmap);
        }

        LoadingDialog.hideLoading(this);
    }

    @Override
    public void onUserCanceledTypeSelection() {
        // No action needed
    }

    @Override
    public void onUserChoseType(FileChooserType type) {
        // Only the two image types start a flow. Any other type falls through with no action.
        switch(type) {
            case ImageChooser:
                launchImageChooser();
                break;
            case ImageTaker:
                takeNewPhoto();
                break;
        }
    }

    // Disclaimer is shown for the Personalization screen.
    private void showPhotoDisclaimer(Context context)
    {
        // The flag is set only after the alert is actually shown. A blank custom message leaves it
        // false, so later photos check the message again.
        if (disclaimerShown)
        {
            return;
        }

        String message = CustomStrings.getString(context, CustomStrings.StringType.PERSONALIZE_PHOTO_DISCLAIMER);
        if (StringUtils.isBlank(message)) {
            return;
        }

        AlertUtil.AlertDialogFragment alertDialog = AlertUtil.createAlertWithTheme(context, ContextProvider.getCurrentTheme(), null, message, true);
        alertDialog.setOkButton(context, null);
        alertDialog.show(getChildFragmentManager(),null);

        disclaimerShown = true;
    }

    private void takeNewPhoto()
    {
        Optional.ofNullable(getContext())
                .ifPresent(this::launchCamera);
    }

    private void deletePhoto(PersonalPreferences personalPreferences)
    {
        // The photo is cleared on the model first, then the card and the Save item are refreshed.
        personalPreferences.deletePhoto();
        refreshPreference(personalPreferences);

        Optional.ofNullable(getContext())
                .ifPresent(PersonalizeFragment::announceDeletedPhoto);
    }

    private static void announceDeletedPhoto(Context context) {
        AccessibilityUtil.announce(
                context,
                R.string.wp_personalize_delete_photo_accessibility_text
        );
    }

    private void setPhoto(PersonalPreferences personalPreferences, Bitmap newPhoto)
    {
        personalPreferences.setUpdatedPhoto(newPhoto);
        refreshPreference(personalPreferences);
    }

    private void refreshPreference(PersonalPreferences changedPrefs)
    {
        // indexOf uses equals on PersonalPreferences. The resulting position redraws that card,
        // and onPreferencesChanged re-evaluates whether Save is enabled.
        int changedIndex = personalPreferencesList.indexOf(changedPrefs);
        photoPreferencesAdapter.notifyItemChanged(changedIndex);

        preferencesCallback.onPreferencesChanged();
    }

    /**
     * selectedIndex indexes availableOptions, which was built in the same order as the dialog
     * labels. This keeps label and action aligned.
     */
    private void onPhotoOptionSelected(ArrayList<EditPhotoPromptItem> availableOptions, DialogInterface dialog, int selectedIndex) {
        switch(availableOptions.get(selectedIndex)) {
            case TAKE_NEW_PHOTO:
                // A single-type set is passed. The chosen type returns to onUserChoseType, which
                // starts the camera or the picker.
                FileUtil.chooseFileTypeFragment(this, Collections.singleton(FileChooserType.ImageTaker));
                break;
            case SELECT_EXISTING_PHOTO:
                FileUtil.chooseFileTypeFragment(this, Collections.singleton(FileChooserType.ImageChooser));
                break;
            case DELETE_PHOTO:
                // Deletes from the card saved in showPhotoOptions, not from a parameter of this
                // callback.
                deletePhoto(selectedPreferences);
                break;
        }
    }

    private void showPhotoOptions(PersonalPreferences personalPreferences)
    {
        Context context = getContext();
        // Without both a context and a host, no dialog is built and selectedPreferences is left as
        // it was.
        if (context != null && componentHost != null)
        {
            FragmentHost fragment = FragmentHost.newInstance();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            fragment.setBuilder(builder);

            builder.v(R.string.wp_personalize_photo_options_alert_title);

            ArrayList<EditPhotoPromptItem> availableOptions = new ArrayList<>();
            // Take-photo is offered only when selecting is also possible and a camera exists.
            // Delete is offered only if a photo is set. For example, a device with a camera and a
            // card without a photo gives [SELECT_EXISTING_PHOTO, TAKE_NEW_PHOTO], so tapping index
            // 1 takes a photo.
            if (DeviceUtil.canSelectPhotos())
            {
                availableOptions.add(EditPhotoPromptItem.SELECT_EXISTING_PHOTO);
                if (DeviceUtil.hasCamera(context)) {
                    availableOptions.add(EditPhotoPromptItem.TAKE_NEW_PHOTO);
                }
            }
            if (personalPreferences.getPhotoStatus() == PersonalPhotoStatus.PHOTO_SET)
            {
                availableOptions.add(EditPhotoPromptItem.DELETE_PHOTO);
            }

            builder.m(getString(R.string.wp_generic_cancel), null);
            // Recorded before the dialog appears, so the later picker, camera, crop and delete
            // callbacks, and saveState, all refer to this card.
            selectedPreferences = personalPreferences;

            DialogInterface.OnClickListener promptItemSelectedCallback = (
                    (dialog, index) -> onPhotoOptionSelected(availableOptions, dialog, index)
            );

            // The labels are mapped from availableOptions in order, so item i in the dialog is
            // availableOptions.get(i) in onPhotoOptionSelected.
            builder.setItems(
                    availableOptions
                            .stream()
                            .map((EditPhotoPromptItem item) -> getPromptItemLabel(context, item))
                            .toArray(PersonalizeFragment::createCharSequenceArray),
                    promptItemSelectedCallback
            );

            // The host shows the FragmentHost that wraps the configured builder, as an alert.
            componentHost.navigateTo(fragment, NavigationType.ALERT);
        }
    }

    @NonNull
    private static String getPromptItemLabel(Context context, EditPhotoPromptItem item) {
        return item.getString(context);
    }

    /**
     * Array generator for Stream.toArray, so the labels come out as the CharSequence[] that
     * setItems takes.
     */
    private static CharSequence[] createCharSequenceArray(int length) {
        return new CharSequence[length];
    }

    private void saveUnsavedChanges(DialogInterface dialog, int which)
    {
        // Same path as the Save menu item. The activity finishes only after a successful save.
        savePreferences(getEnabledPreferences());
    }

    private void discardChanges(DialogInterface dialog, int which)
    {
        // Discarding finishes the activity without saving, so no preference is written.
        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    private UserContext getUserContextArgument()
    {
        // Returns null when there are no arguments or the key is missing. Callers check for null
        // before using it.
        if (getArguments() != null && getArguments().containsKey("userContext"))
        {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }

    private void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState == null) {
            return;
        }

        // The default of -1 and the bounds check ignore an index that does not fit the current
        // list, such as when the list stays empty for an unauthenticated user.
        int personalizedPreferenceIndex = savedInstanceState.getInt("personalPreferencesIndexUndergoingPhotoUpdate", -1);

        if (personalizedPreferenceIndex >= 0 && personalizedPreferenceIndex < personalPreferencesList.size()) {
            selectedPreferences = personalPreferencesList.get(personalizedPreferenceIndex);
        }

        // May be null, when no photo flow was in progress at save time.
        temporaryPhotoFile = savedInstanceState.getParcelable("temporaryPhotoFile");
    }

    private void saveState(Bundle outState) {
        if (selectedPreferences != null) {
            // indexOf may return -1. restoreState rejects negative values, so no card is selected.
            int index = personalPreferencesList.indexOf(selectedPreferences);
            outState.putInt("personalPreferencesIndexUndergoingPhotoUpdate", index);
        }

        if (temporaryPhotoFile != null) {
            outState.putParcelable("temporaryPhotoFile", temporaryPhotoFile);
        }
    }

    private void savePreferences(List<PersonalPreferences> enabledPrefs)
    {
        // The save is asynchronous. Local commit happens only in onSuccess, so a failed request
        // leaves every card's changes pending.
        PreferencesSaver.Companion.savePreferences(enabledPrefs, new PreferencesSaver.SaveCallback() {
            @Override
            public void onSuccess() {
                commitPreferences();
            }

            @Override
            public void onFailure() {
                showSaveError();
            }
        });

        // The loading dialog is hidden by commitPreferences or by showSaveError.
        LoadingDialog.showLoading(this);
    }

    private void commitPreferences()
    {
        // The changed list is recomputed here. It can be null when the fragment is detached, in
        // which case nothing is stored locally.
        LoadingDialog.hideLoading(this);

        List<PersonalPreferences> enabledPrefs = getEnabledPreferences();

        if (enabledPrefs != null) {
            for (PersonalPreferences prefs : enabledPrefs) {
                // Each card is stored locally only after the request succeeded, so local state
                // follows the saved result.
                prefs.save();
            }
        }

        Optional.ofNullable(getContext())
                .ifPresent(PersonalizeFragment::broadcastPreferencesUpdated);

        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    private static void broadcastPreferencesUpdated(Context context) {
        // Other components learn of the update through this broadcast action.
        BroadcastManager.sendBroadcast(
                context,
                "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED"
        );
    }

    private void showSaveError()
    {
        LoadingDialog.hideLoading(this);
        // The activity stays open with changes intact, so the user can retry Save.
        ToastUtil.makeToast(getContext(), getString(R.string.wp_personalize_error_failed_save), Toast.LENGTH_LONG).show();
    }

    private void showUnsavedChangesDialog()
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        String title = getString(R.string.wp_personalize_unsaved_updates_title);
        String message = getString(R.string.wp_personalize_unsaved_updates_message);

        // Unlike the disclaimer, this alert is built from the user context argument rather than
        // the current theme.
        AlertUtil.AlertDialogFragment alertDialog = AlertUtil.createAlertWithContext(
                context,
                getUserContextArgument(),
                title,
                message,
                true
        );

        // Save runs the normal save path. Discard finishes the activity and drops the edits.
        alertDialog.setPositiveButton(getString(R.string.wp_personalize_unsaved_updates_save_button), this::saveUnsavedChanges);
        alertDialog.setNegativeButton(getString(R.string.wp_personalize_unsaved_updates_discard_button), this::discardChanges);

        if (componentHost != null)
        {
            componentHost.navigateTo(alertDialog, NavigationType.ALERT);
        }
    }

    private void setupRecyclerView()
    {
        // The adapter is set here, while updateGridColumns supplies the layout manager afterwards.
        recyclerView.setAdapter(photoPreferencesAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            // Pixel spacing is computed once, when the decoration is created. Each side gets half,
            // so two neighbours are 10dp apart horizontally (5+5) and 20dp apart vertically.
            private final int horizontalSpacing = (int)UiUtil.dpToPixels(getContext(), 10);
            private final int verticalSpacing = (int)UiUtil.dpToPixels(getContext(), 20);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                outRect.left = horizontalSpacing / 2;
                outRect.right = horizontalSpacing / 2;
                outRect.top = verticalSpacing / 2;
                outRect.bottom = verticalSpacing / 2;
            }
        });

        // The starting column count comes from the orientation at creation time.
        // onConfigurationChanged updates it later.
        if (getContext() != null) {
            updateGridColumns(getContext().getResources().getConfiguration().orientation);
        }
    }

    private final RecyclerView.Adapter<PersonalPreferencesViewHolder> photoPreferencesAdapter = new RecyclerView.Adapter<PersonalPreferencesViewHolder>()
    {
        @Override
        public int getItemCount()
        {
            return personalPreferencesList.size();
        }

        @Override
        public PersonalPreferencesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated with no parent, so the item's root layout params are not taken from the
            // RecyclerView.
            View view = View.inflate(getContext(), R.layout.wp_personal_preferences_item, null);
            return new PersonalPreferencesViewHolder(getContext(), view);
        }

        @Override
        public void onBindViewHolder(@NonNull PersonalPreferencesViewHolder holder, int position)
        {
            // A detached fragment has no context to bind with, so the holder is left as it is.
            if (getContext() == null)
            {
                return;
            }

            PersonalPreferences personalPreferences = personalPreferencesList.get(position);
            PersonalPreferencesViewHolder viewHolder = holder;

            viewHolder.bind(getContext(), personalPreferences, getUserContextArgument());
            // The same callback object is given to every holder, so photo, shortcut and change
            // events from any card end up in this fragment.
            viewHolder.setCallback(preferencesCallback);
        }
    };

    private void onCameraResult(ActivityResult result) {
        // The camera wrote straight into temporaryPhotoFile, so a successful result goes straight
        // to cropping that file.
        if (result.getResultCode() != Activity.RESULT_OK) {
            dismissLoading();
            return;
        }

        startCrop();
    }

    // Number of columns to use in preferences grid.
    private void updateGridColumns(int screenOrientation)
    {
        boolean isPortrait = screenOrientation == Configuration.ORIENTATION_PORTRAIT;
        // Only portrait gets one column. Landscape, and any other orientation value, gets two.
        int columns = isPortrait ? 1 : 2;

        StaggeredGridLayoutManager layout =
                new StaggeredGridLayoutManager(columns,
                                               StaggeredGridLayoutManager.VERTICAL);
        // A new layout manager is set on every call instead of changing the existing one's span
        // count.
        recyclerView.setLayoutManager(layout);
    }

    private void applyBackgroundColor(View view)
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        // If the context, user context, organization or theme is missing, the layout's own
        // background is left unchanged.
        OrganizationContext userContext = getUserContextArgument();
        if (userContext == null)
        {
            return;
        }

        IPEOrganization organization = userContext.getOrganization();
        if (organization == null)
        {
            return;
        }

        IPETheme theme = organization.getTheme();
        if (theme == null)
        {
            return;
        }

        // The organization's branded background colour as a packed ARGB int.
        @ColorInt int backgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
        view.setBackgroundColor(backgroundColor);
    }

    private void setScreenTitle() {
        if (componentHost != null) {
            // Skipped if the host does not implement IComponentHost.
            componentHost.setComponentTitle(getString(R.string.wp_personalize_title));
        }
    }

    private void dismissLoading() {
        // Hides the loading dialog on the early-return paths of the photo flows.
        LoadingDialog.hideLoading(this);
    }

    /**
     * The dialog's photo actions. Each one holds the string resource for its label.
     */
    private enum EditPhotoPromptItem {
        TAKE_NEW_PHOTO(R.string.wp_personalize_take_photo_button),
        SELECT_EXISTING_PHOTO(R.string.wp_personalize_select_photo_button),
        DELETE_PHOTO(R.string.wp_personalize_delete_photo_button);

        final int stringResource;

        EditPhotoPromptItem(int stringResource) {
            this.stringResource = stringResource;
        }

        public String getString(Context context) {
            return context.getString(stringResource);
        }
    }

    private boolean hasUnsavedChanges()
    {
        // When detached there is no list to check, which counts as no unsaved changes.
        List<PersonalPreferences> enabledPrefs = getEnabledPreferences();
        if (enabledPrefs == null)
        {
            return false;
        }

        // True if at least one card has changes. For example, one edited photo among three cards
        // gives a list of size 1.
        return getEnabledPreferences().size() > 0;
    }


    // Compile a list of preferences that have changes to save.
    private List<PersonalPreferences> getEnabledPreferences()
    {
        Context context = getContext();
        if (context == null)
        {
            return null;
        }
        // Returns null when detached and an empty list when nothing changed. Callers handle both
        // cases.
        List<PersonalPreferences> enabledPrefs = new ArrayList<>();
        for (PersonalPreferences prefs : personalPreferencesList)
        {
            if (prefs.hasChanges(context))
            {
                enabledPrefs.add(prefs);
            }
        }
        return enabledPrefs;
    }

    /**
     * Shared by all view holders. It routes card actions into this fragment's photo dialog, deep
     * links and menu refresh.
     */
    private final PreferencesCallbackHolder preferencesCallback = new PreferencesCallbackHolder()
    {
        @Override
        public void onPhotoRequested(PersonalPreferences prefs)
        {
            // A null card is ignored, so no options dialog opens.
            if (prefs == null)
            {
                return;
            }

            showPhotoOptions(prefs);
        }

        @Override
        public void onShortcutsRequested(PersonalPreferences prefs)
        {
            if (prefs == null)
            {
                return;
            }

            IPEPerson person = prefs.getPerson();

            Map<DeepLinkParam, String> parameters = new HashMap<>();
            // The deep link carries the person's identifier and asks to switch to that person
            // before opening the shortcuts screen.
            parameters.put(DeepLinkParam.WprId, person.getIdentifier());

            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);

            String destination = new WPAPIActivityIdentifier.ChangeShortcuts().deepLinkUrl();
            // With no deep-link URL there is no destination, and the request is dropped silently.
            if (destination == null)
            {
                return;
            }

            DeepLink link = new DeepLink(destination, parameters, options);
            executeDeepLink(getContext(), link);
        }

        @Override
        public void onPreferencesChanged()
        {
            if (getActivity() != null)
            {
                // Invalidating the menu makes onPrepareOptionsMenu run again, which enables or
                // disables Save.
                getActivity().invalidateOptionsMenu();
            }
        }
    };

    private void executeDeepLink(Context context, DeepLink link)
    {
        // On failure, an alert is shown only if the result provides a non-empty message. Otherwise
        // the failure is silent.
        WPAPIDeepLinkExecuteResult linkResult = DeepLinkManager.executeLink(context, link);
        if (linkResult != WPAPIDeepLinkExecuteResult.ExecuteSuccess)
        {
            String errorMessage = linkResult.getErrorMessage(context);
            if (!TextHelper.isEmpty(errorMessage))
            {
                DialogHelper.showAlert(context, context.getString(R.string.wp_generic_failure_title), errorMessage);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission result goes to FileUtil only when a user context argument exists.
        if (getUserContextArgument() != null) {
            FileUtil.handleFragmentPermissionResult(requestCode, permissions, grantResults, this, getUserContextArgument());
        }
    }
}
