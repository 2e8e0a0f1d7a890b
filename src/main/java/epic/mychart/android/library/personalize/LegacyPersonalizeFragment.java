/*
 * Lets the signed-in user personalize each patient on the account with a nickname, an avatar color
 * and a photo, then sends those changes to the server. restoreState builds per-patient arrays
 * indexed by patient index, either from WPPatient.getPatients() or from a saved bundle, and
 * onCreateView inflates one card per patient from them. Edits only update the card in place and
 * add the patient index to one of three change sets. Photo edits pass through an options dialog,
 * the camera or a picker, and a crop activity, with uris carried between steps in
 * SystemPreferences and a uri-to-StoredFile map. saveChanges starts one update per changed item,
 * and checkSaveComplete counts the callbacks before finishing the activity or showing an error.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.ResultCallback;
import epic.mychart.android.library.customobjects.AttachmentFile;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.dialogs.MyChartDialogBuilder;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.fragments.FragmentHost;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.ImageResizer;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ViewHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own click listener for card views and for both dialogs it builds, and as the file
 * chooser listener, so each callback has to tell its sources apart by view id or button index.
 */
public class LegacyPersonalizeFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnClickListener, FileUtil.FileChooserTypeSelectionListener
{

    /**
     * Each change set holds patient indices from getPatientIndex. Those indices are also used as
     * child positions in _container, so card order is expected to match patient index order.
     */
    private final Set<Integer> _changedColors = new HashSet<>(WPPatient.getPatients().size());
    private final Set<Integer> _changedNicknames = new HashSet<>(WPPatient.getPatients().size());
    private final Set<Integer> _changedImages = new HashSet<>(WPPatient.getPatients().size());
    /**
     * Sum of the three change set sizes, fixed when saveChanges starts; checkSaveComplete acts
     * only when the callback count reaches exactly this value.
     */
    private int _expectedSaves;
    /**
     * Counts callbacks received for the current save. It is reset to 0 in saveChanges and
     * incremented atomically in checkSaveComplete.
     */
    private final AtomicInteger _pendingSaves = new AtomicInteger();
    /**
     * Set by any failing callback and left set until the next saveChanges, so one failure makes
     * the whole save report an error.
     */
    private boolean _saveFailed;
    private LinearLayout _container;
    /**
     * Raw list of WPPatient objects copied from WPPatient.getPatients(); onCreateView and
     * restoreState cast each element back to WPPatient.
     */
    private ArrayList _patients;
    /**
     * Per patient index, the position of the chosen color in the proxy color table;
     * ViewHelper.getProxyColorByIndex turns it back into a color value.
     */
    private int[] _colorIndices;
    /**
     * Per patient index, the generated view id of that card's nickname field; 0 means none has
     * been assigned yet.
     */
    private int[] _nicknameIds;
    /**
     * Per patient index, the photo uri picked in this session. Null means no new photo, so
     * getPatientBitmap falls back to the patient's stored photo; Uri.EMPTY is written when the
     * user deletes the photo.
     */
    private Uri[] _newImages;
    /**
     * The option labels are compared by text in onClick(DialogInterface) to work out which photo
     * action was picked, since the list positions shift with _canTakePhoto and _hasPhoto.
     */
    private String _takePhotoLabel;
    private String _chooseLabel;
    private String _deleteLabel;
    /**
     * Both flags decide which entries getPhotoOptions returns; onClick(DialogInterface) rebuilds
     * the same list, so they must not change between showing the dialog and handling the click.
     */
    boolean _hasPhoto;
    boolean _canTakePhoto;
    /**
     * The patient whose photo button opened the options dialog; every later step of the photo
     * flow, up to setPatientPhoto, applies its result to this patient.
     */
    private WPPatient _selectedPatient;
    /**
     * Host activity set in onAttach and cleared in onDetach; checkSaveComplete notifies it only
     * when it is non-null.
     */
    private PersonalizeListener _listener;
    /**
     * The two flags below record whether each dialog was added when state was saved, so onStart
     * can show it again after recreation.
     */
    private FragmentHost _dialogFragment; //Dialog, only 1 of 1 possible shown...
    private boolean _isDialogAdded = false; //Need separate vars for if it is ready to be used <=> added
    private FragmentHost _progressFragment; //Another, possibly simultaneous dialog...
    private boolean _isProgressAdded = false; //like the one above
    private boolean _isFinishAfterSave = false;
    /**
     * Maps a provider uri string to the StoredFile behind it, so a uri handed to another activity
     * can later be turned back into a file. It is saved in the bundle as a Serializable.
     */
    private HashMap _uriExternalFileMap = new HashMap();
    
    /**
     * Fragment manager tags; restoreState uses them to find both dialog hosts again after the
     * activity is recreated.
     */
    private static final String DIALOG_FRAGTAG = ".springboard.LegacyPersonalizeFragment#_dialogFragment";
    private static final String PROGRESS_FRAGTAG = ".springboard.LegacyPersonalizeFragment#_progressFragment";
    /**
     * Bundle keys written by onSaveInstanceState and read back by restoreState.
     */
    private static final String _SIS_DIALOG_ADDED = ".springboard.LegacyPersonalizeFragment#_isDialogAdded";
    private static final String _SIS_PROGRESS_ADDED = ".springboard.LegacyPersonalizeFragment#_isProgressAdded";
    private static final String _SIS_NICKNAME_IDS = ".springboard.LegacyPersonalizeFragment#_nicknameIds";
    private static final String _SIS_SHOWING_MSGS_PATIENT = ".springboard.LegacyPersonalizeFragment#_selectedPt";
    private static final String _SIS_PATIENT_IDS_CHANGED_IMAGES = ".springboard.LegacyPersonalizeFragment#_ptNdxChangedImage";
    private static final String _SIS_PATIENT_IDS_CHANGED_NICKNAMES = ".springboard.LegacyPersonalizeFragment#_ptNdxChangedNickname";
    private static final String _SIS_PATIENT_IDS_CHANGED_COLORS = ".springboard.LegacyPersonalizeFragment#_ptNdxChangedColor";
    private static final String _SIS_PHOTO_URIS = ".springboard.LegacyPersonalizeFragment#_newImages";
    private static final String _SIS_COLOR_INDICES = ".springboard.LegacyPersonalizeFragment#_colorIndices";
    private static final String _SIS_FINISH_AFTER_SAVE = ".springboard.LegacyPersonalizeFragment#_isFinishAfterSave";
    private static final String _SIS_EXTERNAL_FILE_MAP = ".springboard.LegacyPersonalizeFragment#_uriExternalFileMap";

    /**
     * Creates the fragment with an empty argument bundle; all of its state comes from WPPatient
     * and the saved bundle instead.
     */
    public static LegacyPersonalizeFragment newInstance() {
        Bundle args = new Bundle();
        LegacyPersonalizeFragment fragment = new LegacyPersonalizeFragment();
        fragment.setArguments(args);
        // The instance is retained across configuration changes. This keeps _patients and the
        // state arrays, which onCreateView needs, without rebuilding them from a saved bundle.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        super.onPostLoginActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case 1: // image capture
                case 2: // image chooser
                    if (DeviceUtil.isExternalStorageAvailable()) {
                        StoredFile storedFile = null;
                        // A picked image is copied into a temporary StoredFile, and its provider
                        // uri is registered in the map the same way the camera and crop outputs
                        // are.
                        if (requestCode == 2) {
                            Uri uri = data.getData();
                            storedFile = StoredFile.copyFromUri(this.getContext(), FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, uri);
                            if (storedFile != null && storedFile.hasFile()) {
                                _uriExternalFileMap.put(storedFile.getProviderUri(this.getContext()).toString(), storedFile);
                            }
                        } else {
                            // The camera path cannot use data.getData(); it looks up the file that
                            // onUserChoseType registered under the uri string stored in
                            // "usericonlocation".
                            String externalId = SystemPreferences.getString("usericonlocation", "");
                            if (!TextHelper.isEmpty(externalId)) {
                                storedFile = (StoredFile) _uriExternalFileMap.get(externalId);
                                // Clearing the key means a later result cannot pick up this same
                                // file again.
                                SystemPreferences.remove("usericonlocation");
                            }
                        }
                        if (storedFile != null && storedFile.hasFile()) {
                            // Both paths end here with a StoredFile that exists. It is wrapped as
                            // an image attachment so the crop step can ask it for a content uri.
                            AttachmentFile attachmentFile = new AttachmentFile(this.getContext(), storedFile);
                            attachmentFile.setType(Attachment.AttachmentType.IMAGE);
                            // With no file path the image is first copied to cache asynchronously,
                            // and cropping starts in the success callback; a copy error shows a
                            // toast and leaves the photo unchanged.
                            if (TextHelper.isEmpty(attachmentFile.getPath())) {
                                DeviceUtil.copyToCache(getActivity(), attachmentFile, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, new ResultCallback() {
                                    @Override
                                    public void onSuccess(AttachmentFile file) {
                                        LegacyPersonalizeFragment.this.cropPhoto(file);
                                    }

                                    @Override
                                    public void onCancelled(AttachmentFile file) {
                                    }

                                    @Override
                                    public void onError(IOException exception) {
                                        Toast.makeText(LegacyPersonalizeFragment.this.getContext(), R.string.wp_main_toast_couldntretrieveimage, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                cropPhoto(attachmentFile);
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3: // cropped image
                    //Save the user's picture location
                    setPatientPhoto(Uri.parse(SystemPreferences.getString("croppedusericonlocation", "")));
                    SystemPreferences.remove("croppedusericonlocation");
                    break;
            }
        }
    }

    /**
     * Launches a square crop whose side comes from an integer resource. It falls back to the
     * uncropped file when the output file could not be created, when no crop intent is available,
     * or when launching it throws.
     */
    private void cropPhoto(AttachmentFile file) {
        int imageSize = getContext().getResources().getInteger( R.integer.wp_croppedpatientside);
        // The cropped image goes to a new temporary file, kept in the map under its uri string.
        StoredFile output = new StoredFile(getContext(), FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, "jpg");
        // The output file must exist before the intent is built; otherwise intent stays null and
        // the else branch uses the original image.
        Intent intent = output.hasFile() ? ImageResizer.createCropIntent(getContext(), file.getContentUri(getContext()), output.getProviderUri(getContext()), imageSize, imageSize, false) : null;
        if (intent != null) {
            // The output file is registered before launch so its uri string can be resolved to a
            // StoredFile later.
            _uriExternalFileMap.put(output.getProviderUri(getContext()).toString(), output);
            try {
                startActivityForResult(intent, 3);
                // Written only after startActivityForResult returns without throwing, so the key
                // is set only for a crop that actually started; the uri comes from the intent's
                // "output" extra.
                SystemPreferences.putString("croppedusericonlocation", ((Uri) intent.getParcelableExtra("output")).toString());
            } catch (Exception ex) {
                setPatientPhoto(file.getFileUri());
            }
        } else {
            setPatientPhoto(file.getFileUri());
        }
    }

    @Override
    public void onUserChoseType(FileChooserType fileChooserType) {
        // Without a context the fragment is no longer attached, so no file or intent can be
        // created.
        if (this.getContext() == null) {
            // Early exit
            return;
        }
        if(fileChooserType == FileChooserType.ImageTaker) {
            StoredFile storedFile = new StoredFile(this.getContext(), FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, "jpg");
            if (storedFile.hasFile()) {
                Uri imageUri = storedFile.getProviderUri(this.getContext());
                String uriStr = imageUri.toString();
                _uriExternalFileMap.put(uriStr, storedFile);
                SystemPreferences.putString("usericonlocation", uriStr);
                Intent imgIntent = FileUtil.createImageCaptureIntent(imageUri);
                try {
                    // A failed camera launch is swallowed here, with no toast.
                    startActivityForResult(imgIntent, 1);
                } catch (Exception ex) {
                    //ignore
                }
            } else {
                Toast.makeText(getContext(), R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
            }
        } else if (fileChooserType == FileChooserType.ImageChooser) {
            // Builds a chooser intent with an empty type array; it is launched with code 2 only
            // when non-null.
            Intent chooseIntent = FileUtil.createImageIntent(new String[0]);
            if (chooseIntent != null) {
                startActivityForResult(chooseIntent, 2);
            }
        }
    }

    @Override
    public void onUserCanceledTypeSelection() {
        //Do nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UserContext userContext = ContextProvider.get().getUserContext(WebServer.getCurrentServer(), WPUser.getCurrentUser());
        if (userContext != null) {
            FileUtil.handleFragmentPermissionResult(requestCode, permissions, grantResults, this, userContext);
        }
    }

    @Override
    public void onClick(View v) {
        // The add and edit buttons open the same options dialog; which entries it shows depends on
        // whether the patient currently has a photo.
        if (v.getId() == R.id.wp_fragment_personalize_item_btnadd || v.getId() == R.id.wp_fragment_personalize_item_btnedit) {
            showPhotoOptions(v);
        } else if (v.getId() == R.id.wp_fragment_personalize_item_color) {
            onColorSwatchClicked(v);
        }
    }

    /**
     * Each swatch carries its patient and its swatch index as view tags. Example: patient 1 at
     * index 2 taps swatch 4, so _colorIndices[1] becomes 4, index 1 joins _changedColors, swatch 4
     * expands, swatch 2 in that card shrinks, and the avatar is redrawn in the new color. Tapping
     * the current swatch does nothing, but going back to the first color later still leaves the
     * index marked as changed.
     */
    private void onColorSwatchClicked(View view) {
        //Get the new selection and last selection
        WPPatient patient = (WPPatient) view.getTag(R.id.wp_key_tag_patient);
        int newIndex = (Integer) view.getTag(R.id.wp_key_tag_colorindex);
        int oldIndex = _colorIndices[patient.getPatientIndex()];
        if (newIndex != oldIndex) {
            //Get the colors for each new/old selections
            final int newColor = ViewHelper.getProxyColorByIndex(getContext(), newIndex);
            int oldColor = ViewHelper.getProxyColorByIndex(getContext(), oldIndex);
            _changedColors.add(patient.getPatientIndex());
            _colorIndices[patient.getPatientIndex()] = newIndex;
            // The card is found by treating the patient index as its position in _container, and
            // the old swatch by treating the old color index as its position in the grid.
            View grandparent = _container.getChildAt(patient.getPatientIndex());
            PatientItemHolder holder = PatientItemHolder.holderOf(grandparent);
            ViewGroup parent = PatientItemHolder.getColorGrid(holder);
            ImageView oldView = (ImageView) parent.getChildAt(oldIndex);
            selectColorSwatch((ImageView) view, newColor);
            deselectColorSwatch(oldView, oldColor);
            // The avatar is redrawn because its placeholder is tinted with the patient's color.
            PatientItemHolder.getPhoto(holder).setImageDrawable(ViewHelper.createAvatar(getContext(), getPatientBitmap(patient), ViewHelper.getProxyColorByIndex(getContext(), _colorIndices[patient.getPatientIndex()]), patient.getNickname()));
        }
    }

    /**
     * Tints the selected drawable with the swatch color and plays an overshooting expand.
     * fillAfter keeps the swatch at its enlarged size after the animation ends instead of snapping
     * back.
     */
    private void selectColorSwatch(ImageView imageView, int color) {
        Drawable front = ViewHelper.tintDrawable(getContext().getDrawable(R.drawable.wp_legacy_personalize_item_color_selected), color);
        imageView.setSelected(true);
        imageView.setImageDrawable(front);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_expand);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setInterpolator(new OvershootInterpolator(4f));
        imageView.startAnimation(anim);
    }

    /**
     * Mirror of selectColorSwatch using the unselected drawable and the contract animation. This
     * one is attached with setAnimation rather than started with startAnimation.
     */
    private void deselectColorSwatch(ImageView imageView, int color) {
        Drawable front = ViewHelper.tintDrawable(getContext().getDrawable(R.drawable.wp_legacy_personalize_item_color_unselected), color);
        imageView.setImageDrawable(front);
        imageView.setSelected(false);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_contract);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        imageView.setAnimation(anim);
    }

    /**
     * Remembers the patient from the button's tag and whether it has a photo, then shows the
     * options list in a FragmentHost under DIALOG_FRAGTAG, with this fragment receiving the item
     * clicks.
     */
    private void showPhotoOptions(View v) {
        _selectedPatient = (WPPatient) v.getTag(R.id.wp_key_tag_patient);
        _hasPhoto = getPatientBitmap(_selectedPatient) != null;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setItems(getPhotoOptions(),
                this);
        _dialogFragment = FragmentHost.newInstance();
        _dialogFragment.setDialogBuilder(alertBuilder);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        manager.beginTransaction()
                .add(_dialogFragment, DIALOG_FRAGTAG)
                .commit();
    }

    /**
     * Builds one of four lists, always in the order take, choose, delete. Example: a device with a
     * camera and a patient without a photo gets two entries, take and choose, so position 1 means
     * choose.
     */
    private CharSequence[] getPhotoOptions() {
        if (_canTakePhoto) {
            if (_hasPhoto) {
                return new CharSequence[]{_takePhotoLabel, _chooseLabel, _deleteLabel};
            } else {
                return new CharSequence[]{_takePhotoLabel, _chooseLabel};
            }
        } else {
            if (_hasPhoto) {
                return new CharSequence[]{_chooseLabel, _deleteLabel};
            } else {
                return new CharSequence[]{_chooseLabel};
            }
        }
    }

    /**
     * Rebuilds all per-patient state. With a bundle it restores the sets, arrays, flags and file
     * map; without one it starts from the patient list with nothing changed. In both cases it then
     * resets the labels, camera support and the dialog fragment references.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            _isDialogAdded = savedInstanceState.getBoolean(_SIS_DIALOG_ADDED);
            _isProgressAdded = savedInstanceState.getBoolean(_SIS_PROGRESS_ADDED);
            _selectedPatient = savedInstanceState.getParcelable(_SIS_SHOWING_MSGS_PATIENT);
            _changedColors.clear();
            _changedImages.clear();
            _changedNicknames.clear();
            // These lines rely on onSaveInstanceState having written all three lists.
            _changedColors.addAll(savedInstanceState.getIntegerArrayList(_SIS_PATIENT_IDS_CHANGED_COLORS));
            _changedNicknames.addAll(savedInstanceState.getIntegerArrayList(_SIS_PATIENT_IDS_CHANGED_NICKNAMES));
            _changedImages.addAll(savedInstanceState.getIntegerArrayList(_SIS_PATIENT_IDS_CHANGED_IMAGES));
            // if there's namedParcelables, we restore
            // otherwise, go with the default
            Parcelable[] namedParcelables = savedInstanceState.getParcelableArray(_SIS_PHOTO_URIS);
            // A Parcelable[] cannot be cast to Uri[], so elements are copied one by one;
            // System.arraycopy checks each element's type as it stores it.
            if (namedParcelables != null) {
                _newImages = new Uri[namedParcelables.length];
                System.arraycopy(namedParcelables, 0, _newImages, 0, namedParcelables.length);
            } else {
                // Without saved photos, every patient starts with a null entry, meaning no new
                // photo.
                _newImages = new Uri[WPPatient.getPatients().size()];
            }
            _nicknameIds = savedInstanceState.getIntArray(_SIS_NICKNAME_IDS);
            _colorIndices = savedInstanceState.getIntArray(_SIS_COLOR_INDICES);
            _isFinishAfterSave = savedInstanceState.getBoolean(_SIS_FINISH_AFTER_SAVE);
            _uriExternalFileMap = (HashMap) savedInstanceState.getSerializable(_SIS_EXTERNAL_FILE_MAP);
            // The patient list is always reread from WPPatient and not from the bundle, so the
            // restored arrays assume the same patients at the same indices.
            _patients = new ArrayList(WPPatient.getPatients());
        } else {
            // A fresh start builds the state from the patient list. Each patient's current color is converted
            // to its index in the proxy color table.
            _patients = new ArrayList(WPPatient.getPatients());
            int size = _patients.size();
            _newImages = new Uri[size];
            _nicknameIds = new int[size];
            // Zero is the marker addPatientItem replaces with a generated view id the first time
            // it builds each card.
            Arrays.fill(_nicknameIds, 0);
            _colorIndices = new int[size];
            int proxyColor;
            for (Object compatPatient : _patients) {
                // Each patient's current color is looked up by account id and stored at that
                // patient's index.
                proxyColor = ViewHelper.resolveColor(getContext(), ((WPPatient) compatPatient).getAccountId());
                _colorIndices[((WPPatient) compatPatient).getPatientIndex()] = ViewHelper.findProxyColorIndex(getContext(), proxyColor);
            }
            _uriExternalFileMap = new HashMap();
        }
        // Runs on both paths; a device needs both a camera and capture support to offer the
        // take-photo option.
        _canTakePhoto = DeviceUtil.hasCamera(getContext()) && DeviceUtil.isCaptureSupported();
        _takePhotoLabel = getString(R.string.wp_titledmychartactivity_iconmenuphoto);
        _chooseLabel = getString(R.string.wp_titledmychartactivity_iconmenuchoose);
        _deleteLabel = getString(R.string.wp_fragment_patientinfo_deletephoto);
        // After recreation, dialog hosts still in the activity's fragment manager are found again
        // by tag, so onStart and checkSaveComplete can work with them.
        _dialogFragment = (FragmentHost) getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_FRAGTAG);
        _progressFragment = (FragmentHost) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_FRAGTAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        _isDialogAdded = false;
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wp_personalize, menu);
        IPETheme ipeTheme = ContextProvider.getCurrentTheme();
        UiUtil.applyThemeToMenu(this.getContext(), menu, ipeTheme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.wp_menu_personalize_save) {
            saveChanges();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PersonalizeListener) {
            _listener = (PersonalizeListener) context;
        } else {
            throw new IllegalArgumentException(context.toString() + " must implement " + PersonalizeListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener means a save finishing while detached skips the onChangesSaved
        // call.
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CharSequence[] selections = getPhotoOptions();
        // The list is rebuilt and each entry matched by its text, because a given position stands
        // for different actions depending on the flags.
        if (which >= 0 && which < selections.length) {
            String selection = selections[which].toString();
            if (selection.equals(_takePhotoLabel)) {
                FileUtil.chooseFileTypeFragment(this,
                        Collections.singleton(FileChooserType.ImageTaker));
            } else if (selection.equals(_chooseLabel)) {
                FileUtil.chooseFileTypeFragment(this,
                        Collections.singleton(FileChooserType.ImageChooser));
            } else if (selection.equals(_deleteLabel)) {
                // Uri.EMPTY records a deletion; setPatientPhoto redraws the avatar from whatever
                // bitmap that uri yields.
                setPatientPhoto(Uri.EMPTY);
            }
        } else if(which == DialogInterface.BUTTON_POSITIVE) {
            //The user wants to save
            _isFinishAfterSave = true;
            saveChanges();
        } else if(which == DialogInterface.BUTTON_NEGATIVE) {
            //The user does not want to save
            getActivity().finish();
        }
        // Runs for every branch, including out-of-range indices.
        dialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(_SIS_DIALOG_ADDED, _dialogFragment != null && _dialogFragment.isAdded());
        outState.putBoolean(_SIS_PROGRESS_ADDED, _progressFragment != null && _progressFragment.isAdded());
        outState.putIntegerArrayList(_SIS_PATIENT_IDS_CHANGED_COLORS, new ArrayList<>(_changedColors));
        outState.putIntegerArrayList(_SIS_PATIENT_IDS_CHANGED_IMAGES, new ArrayList<>(_changedImages));
        outState.putIntegerArrayList(_SIS_PATIENT_IDS_CHANGED_NICKNAMES, new ArrayList<>(_changedNicknames));
        outState.putParcelableArray(_SIS_PHOTO_URIS, _newImages);
        outState.putIntArray(_SIS_NICKNAME_IDS, _nicknameIds);
        outState.putIntArray(_SIS_COLOR_INDICES, _colorIndices);
        outState.putBoolean(_SIS_FINISH_AFTER_SAVE, _isFinishAfterSave);
        // The values in the map must be serializable for the bundle to store them.
        outState.putSerializable(_SIS_EXTERNAL_FILE_MAP, _uriExternalFileMap);
    }

    @Override
    public void onStart() {

        super.onStart();
        if(_dialogFragment != null && _isDialogAdded && !_dialogFragment.isAdded()) {
            _dialogFragment.show(getActivity().getSupportFragmentManager(),
                    DIALOG_FRAGTAG);
        }
        if (_progressFragment != null && _isProgressAdded && !_progressFragment.isAdded()) {
            _progressFragment.show(getActivity().getSupportFragmentManager(), PROGRESS_FRAGTAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_legacy_personalize_fragment, container, false);
        _container = (LinearLayout) rootView.findViewById(R.id.wp_fragment_personalize_container);
        IPETheme ipeTheme = ContextProvider.getCurrentTheme();
        if (ipeTheme != null) {
            View root = rootView.findViewById(R.id.wp_fragment_personalize_root);
            root.setBackgroundColor(ipeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        // Cards are added in list order, and later lookups reach a card through its patient index,
        // so the two orders have to match.
        for (WPPatient patient : (WPPatient[]) _patients.toArray(new WPPatient[0])) {
            addPatientItem(_container, inflater, patient);
        }
        return rootView;
    }

    /**
     * Builds one patient card: nickname field, name, refusal caption, avatar and photo buttons,
     * color swatches and an access warning. The holder is cached on the card so later lookups by
     * position reuse the same view references.
     */
    private void addPatientItem(LinearLayout collection, LayoutInflater inflater, WPPatient patient) {
        //Inflate the layout and connect the views
        CardView itemView = (CardView) inflater.inflate(
                R.layout.wp_legacy_patient_preference_item,
                collection,
                false);
        PatientItemHolder holder = PatientItemHolder.holderOf(itemView);
        //Setup the nickname
        int id = _nicknameIds[patient.getPatientIndex()];
        if (id == 0) {
            id = View.generateViewId();
        }
        PatientItemHolder.getNickname(holder).setId(id);
        _nicknameIds[patient.getPatientIndex()] = id;
        // Nicknames are limited to an allowed character set and 20 characters; getNicknameText
        // applies the same 20-character limit to its fallback.
        PatientItemHolder.getNickname(holder).setFilters(
                new InputFilter[] {
                    new CharacterSetInputFilter(getContext()),
                    new InputFilter.LengthFilter(20)}
        );
        // The nickname field is shown only when the edit preferences service is available;
        // otherwise it is GONE and no watcher is added.
        if (NicknameUpdater.hasEditPreferencesService()) {
            PatientItemHolder.getNickname(holder).setVisibility(View.VISIBLE);
            // Set the nickname
            PatientItemHolder.getNickname(holder).setText(patient.getNickname());
            PatientItemHolder.getNickname(holder).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Required override
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //Required override
                }

                @Override
                public void afterTextChanged(Editable s) {
                    //Record the change
                    _changedNicknames.add(patient.getPatientIndex());

                }
            });
        } else {
            PatientItemHolder.getNickname(holder).setVisibility(View.GONE);
        }
        //Set the patient name
        PatientItemHolder.getPatientName(holder).setText(patient.getFullname());
        //Set the self proxy caption if necessary
        String refusalMessage = getRefusalMessage(patient);
        if (!StringUtils.isBlank(refusalMessage)) {
            PatientItemHolder.getProxyMessage(holder).setVisibility(View.VISIBLE);
            PatientItemHolder.getProxyMessage(holder).setText(refusalMessage);
        } else {
            PatientItemHolder.getProxyMessage(holder).setVisibility(View.GONE);
        }
        IPETheme ipeTheme = ContextProvider.getCurrentTheme();
        if (ipeTheme != null) {
            int tintColor = ipeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            // The edit button text takes the theme tint color only when a theme exists.
            PatientItemHolder.getEditButton(holder).setTextColor(tintColor);
        }
        //Retrieve the image from memory
        Bitmap bitmap = getPatientBitmap(patient);
        //Set the selection of the photo button based on whether or not they have a portrait
        AvatarDrawable avatarDrawable = ViewHelper.createAvatar(getContext(), bitmap, ViewHelper.getProxyColorByIndex(getContext(), _colorIndices[patient.getPatientIndex()])  , patient.getNickname());
        PatientItemHolder.getPhoto(holder).setImageDrawable(avatarDrawable);
        // Photo state is derived from the same bitmap just used for the avatar, so a pending new
        // photo counts as a photo.
        updatePhotoState(holder, bitmap);
        //Set the listeners and data
        PatientItemHolder.getAddButton(holder).setOnClickListener(this);
        PatientItemHolder.getEditButton(holder).setOnClickListener(this);
        //Set up the color selection
        PatientItemHolder.getNickname(holder).clearFocus();
        // The add and edit buttons are tagged with the patient so showPhotoOptions knows whose
        // photo to change.
        PatientItemHolder.getAddButton(holder).setTag(R.id.wp_key_tag_patient, patient);
        PatientItemHolder.getEditButton(holder).setTag(R.id.wp_key_tag_patient, patient);
        addColorSwatches(holder, inflater, patient);
        // The warning shows only when the relationship status string equals
        // AccessStatus.EXPIRING_SOON, and then includes the expiration text.
        if (patient.getProxyRelationshipStatusString() != null &&
                AccessStatus.EXPIRING_SOON.toString().equals(patient.getProxyRelationshipStatusString())) {
            PatientItemHolder.getAccessWarning(holder).setVisibility(View.VISIBLE);
            PatientItemHolder.getAccessExpiresText(holder).setText(
                    getContext().getString(
                            R.string.wp_personalize_access_expiration_message,
                            patient.getAccessExpirationString()
                    )
            );
        } else {
            PatientItemHolder.getAccessWarning(holder).setVisibility(View.GONE);
        }
        //Add the item to the collection
        collection.addView(itemView);
    }

    /**
     * Sets photo opacity and button visibility. Photo uploads are allowed when the user has the
     * PHOTOUPLOAD security point or the PROVIDER_PHOTOS feature is absent. With a photo: alpha 1
     * and edit shown only if allowed. Without one: alpha 0.75 and add shown only if allowed. The
     * add and edit buttons are never both visible.
     */
    private void updatePhotoState(PatientItemHolder holder, Bitmap bitmap) {
        float alpha;
        int addButtonVisibility, editButtonVisibility;
        boolean canSetPhoto = WPUser.hasSecurityPointForUser("PHOTOUPLOAD", WPUser.getCurrentUser()) ||
                !WPUser.hasFeature(EpicServicesAvailable2016.PROVIDER_PHOTOS);

        //If there is a bitmap (a photo)
        if (bitmap != null) {
            alpha=1.0f;
            addButtonVisibility=View.GONE;
            if (canSetPhoto) {
                //Show edit button
                editButtonVisibility=View.VISIBLE;
            } else {
                //Hide edit button
                editButtonVisibility=View.GONE;
            }

        //If there is no bitmap (no photo)
        } else {
            alpha=0.75f;
            if (canSetPhoto) {
                //Hide edit button
                editButtonVisibility=View.GONE;
                //Show add button
                addButtonVisibility=View.VISIBLE;
            } else {
                //Hide edit button
                editButtonVisibility=View.GONE;
                //Hide add button
                addButtonVisibility=View.GONE;
            }
        }
        PatientItemHolder.getPhoto(holder).setAlpha(alpha);
        PatientItemHolder.getEditButton(holder).setVisibility(editButtonVisibility);
        PatientItemHolder.getAddButton(holder).setVisibility(addButtonVisibility);
    }


    /**
     * Builds the swatch grid. A table of length one hides the grid and its label, and that check
     * counts zero entries too. Example: a table of 6 with one zero entry gives 5 swatches, each
     * label reading i+1 of 5, and the swatch whose position equals the patient's stored index is
     * drawn selected.
     */
    private void addColorSwatches(PatientItemHolder holder, LayoutInflater inflater, WPPatient patient) {
        TypedArray typedArray;
        ArrayList<Integer> colors;
        int length = ViewHelper.getProxyColors(this.getContext()).length();
        if(length == 1) {
            PatientItemHolder.getColorGrid(holder).setVisibility(View.GONE);
            //Hide the title
            PatientItemHolder.getColorLabel(holder).setVisibility(View.GONE);
        } else {
            // Swatch size comes from a dimension resource, rounded to whole pixels for the grid's
            // item width.
            int size = Math.round(getResources().getDimension(R.dimen.wp_personalize_button_size));
            PatientItemHolder.getColorGrid(holder).setItemWidth(size);
            typedArray = ViewHelper.getProxyColors(this.getContext());
            colors = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                int color = typedArray.getColor(i, 0);
                // Zero entries in the color table are skipped. Swatch index i counts only the kept
                // colors, and so does the accessibility label's total.
                if (color != 0) {
                    colors.add(color);
                }
            }
            int index = _colorIndices[patient.getPatientIndex()];
            int i = 0;
            for (int value : colors) {
                ImageView swatchView = (ImageView) inflater.inflate(
                        R.layout.wp_legacy_patient_preference_colorpicker,
                        PatientItemHolder.getColorGrid(holder),
                        false);
                swatchView.setTag(R.id.wp_key_tag_patient, patient);
                // The tag is the position among non-zero colors, which onColorSwatchClicked stores
                // directly into _colorIndices.
                swatchView.setTag(R.id.wp_key_tag_colorindex, i);
                swatchView.setOnClickListener(this);
                swatchView.setContentDescription(
                        getContext().getString(
                                R.string.wp_personalize_color_accessibility_label,
                                String.valueOf(i + 1),
                                String.valueOf(colors.size())));
                // Every swatch is built through the select or deselect helper, so it starts with
                // the matching drawable and animation state.
                if (i == index) {
                    selectColorSwatch(swatchView, value);
                } else {
                    deselectColorSwatch(swatchView, value);
                }
                PatientItemHolder.getColorGrid(holder).addView(swatchView);
                i++;
            }
        }
    }

    /**
     * Returns the empty string when the patient is null or has no service areas, and otherwise a
     * message naming the patient by display name.
     */
    private String getRefusalMessage(WPPatient pt) {
        String text = "";
        if (pt != null && pt.hasServiceAreas())
            //If the user refuses to be treated as someone else, let them know what might happen
            text = getContext().getString(R.string.wp_personalize_refusal_message,
                    ActivityUtils.getPatientDisplayName(getContext(), pt));
        return text;
    }

    /**
     * Applies a picked, cropped or deleted photo to _selectedPatient's card: decodes the uri,
     * redraws the avatar in the current color, updates the buttons, and records the uri for
     * saving.
     */
    private void setPatientPhoto(final Uri uri) {
        //Retrieve the bitmap and update the photo
        Bitmap bitmap = ActivityUtils.getBitmapFromUri(getContext(), uri);
        // The card is found by the selected patient's index, so _selectedPatient must already be
        // set, which showPhotoOptions or restoreState does.
        PatientItemHolder holder = PatientItemHolder.holderOf(
                (CardView) _container.getChildAt(_selectedPatient.getPatientIndex()));
        // Update the photo view to show the new photo
        int color = ViewHelper.getProxyColorByIndex(getContext(), _colorIndices[_selectedPatient.getPatientIndex()]);
        PatientItemHolder.getPhoto(holder).setImageDrawable(ViewHelper.createAvatar(getContext(),
                bitmap,
                color,
                _selectedPatient.getNickname()));
        // Change the state of the image button
        updatePhotoState(holder, bitmap);

        //Save the new image location
        if (!_changedImages.contains(_selectedPatient.getPatientIndex())) {
            _changedImages.add(_selectedPatient.getPatientIndex());
        }
        // Later reads through getPatientBitmap and the save loop see this uri in place of the
        // stored photo.
        _newImages[_selectedPatient.getPatientIndex()] = uri;
    }

    /**
     * Reads the nickname from the card's field, trimmed. A blank field falls back to the full name
     * shown on the card, cut to 20 characters and trimmed again. Example: a 25-character name
     * whose 20th character is a space is sent as its first 19 characters.
     */
    private String getNicknameText(int index) {
        String nickname = PatientItemHolder.getNickname(PatientItemHolder.holderOf(_container.getChildAt(index))).getText().toString().trim();
        if (nickname.isEmpty()) {
            nickname = PatientItemHolder.getPatientName(PatientItemHolder.holderOf(_container.getChildAt(index))).getText().toString().trim();
            if(nickname.length() > 20) {
                nickname = nickname.substring(0, 20).trim();
            }
        }
        return nickname;
    }

    /**
     * A photo picked in this session wins over the patient's stored photo; the stored photo is
     * requested with false and no listener, and null means no photo.
     */
    private Bitmap getPatientBitmap(WPPatient patient) {
        Bitmap bitmap;
        int index = patient.getPatientIndex();
        Uri filePath = _newImages[index];
        if (filePath == null) {
            bitmap = patient.getPhoto(this.getContext(), false, (IImageLoaderListener) null);
        } else {
            bitmap = ActivityUtils.getBitmapFromUri(getContext(), filePath);
        }
        return bitmap;
    }



    /**
     * True when any patient has a changed color, image or nickname.
     */
    public boolean hasUnsavedChanges() {
        return
            !_changedColors.isEmpty()
                || !_changedImages.isEmpty()
                || !_changedNicknames.isEmpty();
    }

    /**
     * With pending changes, shows a save-or-discard dialog and returns false so the caller stays.
     * The buttons come back to onClick(DialogInterface): save calls saveChanges, discard finishes
     * the activity. This dialog uses its own tag, so restoreState and onStart do not track it.
     */
    public boolean canLeave() {
        if(hasUnsavedChanges()) {
            // ask the user to save changes, if desired
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
            alertBuilder
                    .setMessage(R.string.wp_personalize_unsaved_updates_message)
                    .setPositiveButton(R.string.wp_personalize_unsaved_updates_save_button, this)
                    .setNegativeButton(R.string.wp_personalize_unsaved_updates_discard_button, this);
            FragmentHost saveDialog = FragmentHost.newInstance();
            saveDialog.setDialogBuilder(alertBuilder);
            FragmentManager manager = getActivity().getSupportFragmentManager();
            saveDialog.show(manager, ".springboard.LegacyPersonalizeFragment#saveDialog");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called once for each finished callback. Only the call whose increment makes the count equal
     * _expectedSaves acts. Example: two nickname edits and one color edit give an expected count
     * of 3, so the third callback decides. It shows success only if no callback failed.
     */
    private void checkSaveComplete() {
        if (_pendingSaves.incrementAndGet() == _expectedSaves) {
            if (!_saveFailed) {
                Toast.makeText(getContext(), R.string.wp_fragment_personalize_changessaved, Toast.LENGTH_SHORT).show();
                if (_progressFragment != null && _progressFragment.isAdded()) {
                    _progressFragment.dismiss();
                }
                if (_listener != null) {
                    // The union reports each changed patient once, even when several of its fields
                    // changed.
                    HashSet<Integer> indexesUpdated = new HashSet<>();
                    indexesUpdated.addAll(_changedColors);
                    indexesUpdated.addAll(_changedImages);
                    indexesUpdated.addAll(_changedNicknames);
                    _listener.onChangesSaved(indexesUpdated);
                    // The sets are cleared only when a listener was notified; after a failure they
                    // are kept, so saving again resends every change.
                    _changedColors.clear();
                    _changedNicknames.clear();
                    _changedImages.clear();
                }
                getActivity().finish();
            } else {
                if (_progressFragment != null && _progressFragment.isAdded()) {
                    _progressFragment.dismiss();
                }
                // On failure the screen stays open with an error alert; the change sets stay as
                // they were.
                displayOkAlertForFragment(R.string.wp_personalize_error_failed_save, 0, false, new Object[0]);
            }
        }
    }

    /**
     * Reuses an existing host, found by restoreState or built by an earlier save, and otherwise
     * creates one with a non-cancelable dialog so the user cannot dismiss it while the save runs.
     */
    private void showProgressDialog() {
        if (_progressFragment == null) {
            _progressFragment = FragmentHost.newInstance();
            AlertDialog.Builder builder = new MyChartDialogBuilder(getContext());
            builder.setCancelable(false);
            _progressFragment.setDialogBuilder(builder);
        }
        _progressFragment.show(getActivity().getSupportFragmentManager(), PROGRESS_FRAGTAG);
    }

    /**
     * Resets the failure flag and counter, then fixes the expected callback count as the sum of
     * the three set sizes. A count of zero finishes the activity at once with no progress dialog.
     */
    private void saveChanges() {
        _saveFailed = false;
        _expectedSaves = _changedColors.size() + _changedNicknames.size() + _changedImages.size();
        _pendingSaves.set(0);
        if (_expectedSaves == 0) {
            getActivity().finish();
        } else {
            showProgressDialog();
            NicknameUpdater.PhotoUploadCallback photoCallback = new NicknameUpdater.PhotoUploadCallback() {
            };
            // Each changed image index is turned into a patient with getPatientAt, and its
            // recorded uri, Uri.EMPTY for a deletion, is passed to getPhotoUploadTask.
            for (int index : _changedImages) {
                WPPatient pt = WPUser.getCurrentUserOrNew().getPatientAt(index);
                Uri uri = _newImages[index];
                NicknameUpdater.getPhotoUploadTask(getContext(), pt, uri, photoCallback);
            }
            NicknameUpdater.NicknameUpdateCallback nicknameCallback = new NicknameUpdater.NicknameUpdateCallback() {

                @Override
                public void onSucceeded() {
                    checkSaveComplete();
                }

                @Override
                public void onFailure() {
                    _saveFailed = true;
                    checkSaveComplete();
                }
            };
            for (int index : _changedNicknames) {
                WPPatient pt = WPUser.getCurrentUserOrNew().getPatientAt(index);
                // The nickname is read from the card's text field at save time.
                String nickname = getNicknameText(index);
                NicknameUpdater.setNickname(pt, nickname, nicknameCallback);
            }
            NicknameUpdater.ColorUpdateCallback colorCallback = new NicknameUpdater.ColorUpdateCallback() {
                @Override
                public void onSucceeded() {
                    checkSaveComplete();
                }

                @Override
                public void onFailure() {
                    _saveFailed = true;
                    checkSaveComplete();
                }
            };
            for (int index : _changedColors) {
                WPPatient pt = WPUser.getCurrentUserOrNew().getPatientAt(index);
                // The stored swatch index is turned back into a color value, and the value is what
                // gets sent.
                int color = ViewHelper.getProxyColorByIndex(getContext(), _colorIndices[index]);
                NicknameUpdater.setColorIndex(pt, color, colorCallback);
            }
        }
    }

    /**
     * Implemented by the host activity; receives the patient indices whose color, photo or
     * nickname was saved.
     */
    public interface PersonalizeListener {
        void onChangesSaved(HashSet<Integer> indexesChanged);
    }

    /**
     * Caches one card's child views so repeated lookups by position skip findViewById.
     */
    private static class PatientItemHolder {
        private final ImageView photo;
        private final View addButton;
        private final Button editButton;
        private final TextView nickname;
        private final TextView patientName;
        private final TextView proxyMessage;
        private final SmartGridLayout colorGrid;
        private final TextView colorLabel;
        private final RelativeLayout accessWarning;
        private final TextView accessExpiresText;

        private PatientItemHolder(View v) {
            this.photo = (ImageView) v.findViewById(R.id.wp_fragment_personalize_item_ptphoto);
            this.addButton = v.findViewById(R.id.wp_fragment_personalize_item_btnadd);
            this.editButton = (Button) v.findViewById(R.id.wp_fragment_personalize_item_btnedit);
            this.nickname = (TextView) v.findViewById(R.id.wp_fragment_personalize_item_nickname);
            this.patientName = (TextView) v.findViewById(R.id.wp_fragment_personalize_item_patientname);
            this.proxyMessage = (TextView) v.findViewById(R.id.wp_fragment_personalize_item_selfproxymessage);
            this.colorGrid = (SmartGridLayout) v.findViewById(R.id.wp_fragment_personalize_item_colors);
            this.colorLabel = (TextView) v.findViewById(R.id.wp_fragment_personalize_item_colorlabel);
            this.accessWarning = (RelativeLayout) v.findViewById(R.id.wp_patient_access_warning);
            this.accessExpiresText = (TextView) v.findViewById(R.id.wp_patient_access_expires_text);
        }

        static ImageView getPhoto(PatientItemHolder holder) {
            return holder.photo;
        }
        static View getAddButton(PatientItemHolder holder) {
            return holder.addButton;
        }
        static Button getEditButton(PatientItemHolder holder) {
            return holder.editButton;
        }
        static TextView getNickname(PatientItemHolder holder) {
            return holder.nickname;
        }
        static TextView getPatientName(PatientItemHolder holder) {
            return holder.patientName;
        }
        static TextView getProxyMessage(PatientItemHolder holder) {
            return holder.proxyMessage;
        }
        static SmartGridLayout getColorGrid(PatientItemHolder holder) {
            return holder.colorGrid;
        }
        static TextView getColorLabel(PatientItemHolder holder) {
            return holder.colorLabel;
        }
        static RelativeLayout getAccessWarning(PatientItemHolder holder) {
            return holder.accessWarning;
        }
        static TextView getAccessExpiresText(PatientItemHolder holder) {
            return holder.accessExpiresText;
        }
        static PatientItemHolder holderOf(final View view) {
            return getOrCreateHolder(view);
        }

        /**
         * The holder is created on first request and stored in the card's own tag, so every later
         * holderOf call on that card returns the same instance.
         */
        private static PatientItemHolder getOrCreateHolder(final View view) {
            Object tag = view.getTag(R.id.wp_key_tag_viewholder);
            if (tag == null) {
                tag = new PatientItemHolder(view);
                view.setTag(R.id.wp_key_tag_viewholder, tag);
            }
            return (PatientItemHolder) tag;
        }
    }
}
