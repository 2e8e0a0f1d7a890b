/*
 * Displays one education title as a paged book. The element list and the title arrive
 * asynchronously, from a fragment-scoped BookViewModel and an activity-scoped TitlesViewModel.
 * refreshView lays out navigation and loads the web page only once the list, the title and an
 * unsuppressed web view fragment are all present. The flip buttons, seek bar and table-of-contents
 * dialog all change pages through goToPage, which moves currentIndex, hands web arguments for the
 * current element to the web view fragment and redraws the page counter. Status broadcasts for the
 * current element append to its history, go to a StatusUpdateBatcher when one exists, and trigger
 * a recheck of whether the whole title is complete.
 */
package com.brivitra.patientengagement.education.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.EducationStatus;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.titles.TitlesViewModel;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Fragment showing a single EducationTitle, using an internal web browser.
 */
public class BookFragment extends Fragment implements TableOfContentsFragment.TableOfContentsListener, IComponentFragment {
    /**
     * Bundle keys: the title id, both contexts and the activity title are read from the arguments
     * in onCreate, while KEY_CURRENT_INDEX is only written to and read from saved instance state.
     */
    private static final String KEY_TITLE_ID = "BookFragment.KEY_TITLE_ID";
    private static final String KEY_PATIENT_CONTEXT = "BookFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "BookFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_CURRENT_INDEX = "BookFragment.KEY_CURRENT_INDEX";
    private static final String KEY_ACTIVITY_TITLE = "BookFragment.KEY_ACTIVITY_TITLE";

    /**
     * A value of -1 means no page is chosen yet; prepareNavigation later resolves it to the
     * title's stored index or to 0, and onSaveInstanceState keeps it across recreation.
     */
    private int currentIndex = -1;
    private View loadingView;
    private View controlsHolder;
    private ImageButton pageFlipBackButton;
    private ImageButton pageFlipForwardButton;
    private TextView pageIndexText;
    private SeekBar pageSeekBar;
    /**
     * Both the element list and the title stay null until their LiveData delivers, and refreshView
     * does nothing until both are set.
     */
    private EducationElementList elementList;
    private EducationTitle title;
    private String titleId;
    private PatientContext patientContext;
    private EncounterContext encounterContext;
    /**
     * Looked up from the inflated layout in onCreateView, so it is null before the view exists;
     * loadWebPage dereferences it without a check and relies on its callers having checked it.
     */
    private MyChartWebViewFragment webViewFragment;
    /**
     * Captured in onCreateOptionsMenu, so it is null until the options menu has been built.
     */
    private MenuItem contentsMenuItem;
    private IComponentHost host;
    private String activityTitle;
    /**
     * Created only for encounter instances; for patient instances status changes are only appended
     * to the element's own history.
     */
    private StatusUpdateBatcher statusTracker;

    // when we get an intent letting us know the element's status has changed then update the element status.
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        // The element's iedId is compared case-insensitively with the broadcast id, so updates for
        // other elements are ignored; a missing status extra defaults to 0, which setPointStatus
        // maps to Unread.
        private void updateStatus(Intent intent, EducationElement eduElement) {
            int statusInt = intent.getIntExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_STATUS", 0);
            String id = intent.getStringExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_IED_ID");
            if (id != null && id.equalsIgnoreCase(eduElement.getIedId())) {
                setPointStatus(statusInt);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this one action is handled, and when no page is current yet (list not loaded or
            // index unresolved) the Optional skips the update.
            if ("com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE"
                    .equals(BroadcastGlobalsKt.getBroadcastAction(intent))) {
                Optional.ofNullable(getCurrentElement()).ifPresent(eduElement -> updateStatus(intent, eduElement));
            }
        }
    };

    /**
     * Routes each emitted list through onElementListLoaded, which drops null emissions.
     */
    private final Observer<EducationElementList> elementListObserver = BookFragment.this::onElementListLoaded;
    /**
     * Observer which will be notified after the titles list has loaded.
     */
    private final Observer<EducationTitlesList> titlesObserver = new Observer<EducationTitlesList>() {
        @Override
        public void onChanged(EducationTitlesList educationTitlesList) {
            // A null list is ignored; otherwise the title matching titleId is looked up and
            // setTitle retries refreshView.
            if (educationTitlesList == null) {
                return;
            }
            BookFragment.this.setTitle(educationTitlesList.findTitle(titleId));
        }
    };

    /**
     * Navigate to the next page in the book.
     */
    private void nextPage() {
        if (elementList == null) {
            return;
        }

        // Stops at the last page: with 5 elements and currentIndex 4, nextPageIndex 5 is not below
        // 5, so nothing happens.
        int nextPageIndex = currentIndex + 1;
        if (nextPageIndex < elementList.getElements().size()) {
            goToPage(nextPageIndex);
        }
    }

    /**
     * Maps the integer codes 0 to 4 onto Unread, Read, Done, Hidden and Question; any other value,
     * such as 7, leaves newStatus null, so no history entry is added.
     */
    public void setPointStatus(int statusInt) {
        EducationStatusEnum newStatus = null;
        switch (statusInt) {
            case 0:
                newStatus = EducationStatusEnum.Unread;
                break;
            case 1:
                newStatus = EducationStatusEnum.Read;
                break;
            case 2:
                newStatus = EducationStatusEnum.Done;
                break;
            case 3:
                newStatus = EducationStatusEnum.Hidden;
                break;
            case 4:
                newStatus = EducationStatusEnum.Question;
                break;
        }

        if (newStatus != null) {
            updateElementStatus(newStatus);
        }
    }

    /**
     * Builds an encounter-based instance; onCreate gives such instances a StatusUpdateBatcher, and
     * the table of contents opens in encounter mode.
     */
    public static BookFragment newInstance(EducationTitle title, EncounterContext encounterContext, String activityTitle) {
        BookFragment fragment = new BookFragment();

        // Supply the title identifier as an argument.
        Bundle args = new Bundle();
        args.putString(KEY_TITLE_ID, title.getId());
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        fragment.setArguments(args);

        args.putString(KEY_ACTIVITY_TITLE, activityTitle);

        return fragment;
    }

    /*
     * If all of the view data is fully loaded, refresh our view.  Otherwise, refreshing isn't necessary.
     */
    private void refreshView() {
        // A suppressed web view fragment blocks the refresh. Otherwise the index is resolved, the
        // page counter and seek bar are updated, and the table of contents may be opened, in that
        // order.
        if (elementList != null && title != null && webViewFragment != null && !webViewFragment.isSuppressed()) {
            prepareNavigation();
            updatePageDisplay(currentIndex, true);
            showTocIfNeeded();
        }
    }

    /**
     * Builds a patient-based instance; without an encounter context no StatusUpdateBatcher is
     * created and the automatic table of contents in showTocIfNeeded never opens.
     */
    public static BookFragment newPatientInstance(EducationTitle title, PatientContext patientContext, String activityTitle) {
        BookFragment fragment = new BookFragment();

        // Supply the title identifier as an argument.
        Bundle args = new Bundle();
        args.putString(KEY_TITLE_ID, title.getId());
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);

        args.putString(KEY_ACTIVITY_TITLE, activityTitle);

        fragment.setArguments(args);

        return fragment;
    }

    private void registerStatusReceiver(Context context) {
        BroadcastManager.registerReceiver(context, statusReceiver,
                "com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE");
    }

    /**
     * Needs a loaded title. The dialog gets the encounter context with true, or the patient
     * context with false, and is shown under the tag that dismissTableOfContents later looks up.
     */
    private void showTableOfContents() {
        if (title == null) {
            return;
        }
        TableOfContentsFragment contentsFragment;
        if (encounterContext != null) {
            contentsFragment = TableOfContentsFragment.newInstance(encounterContext, true);
        } else {
            contentsFragment = TableOfContentsFragment.newInstance(patientContext, false);
        }
        contentsFragment.show(getChildFragmentManager(), "TableOfContents");
    }

    private void onBackClick(View view) {
        this.onPreviousClick();
    }

    /**
     * Update the status of the current element, then check for completion
     * @param newStatus The new status
     */
    private void updateElementStatus(EducationStatusEnum newStatus) {
        // With no current page the status is dropped. Otherwise the status is stamped with the
        // current time, appended to the element's history and handed to the batcher, and then
        // updateCompletion rechecks every element.
        EducationElement element = getCurrentElement();
        if (element == null) return;

        EducationStatus status = new EducationStatus(newStatus, new Date());
        element.getStatusHistory().add(status);
        if (statusTracker != null) {
            statusTracker.recordStatus(newStatus, element);
        }
        updateCompletion();
    }

    private void loadWebPage(EducationElement element) {
        PatientContext patientContext = getCurrentContext();
        if (patientContext == null || element == null) {
            return;
        }

        // The element's current status is sent as its status code so the page can show it; a null
        // context or element returns before any arguments are built.
        String pointStatus = EducationStatusEnum.getStatusCode(element.getStatus());

        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("iedID", element.getIedId()));

        String reactionMode = (encounterContext != null) ? "2" : "0"; // 2 if encounter context was passed, 0 for patient context
        parameters.add(new Parameter("ResponseButtonStyle", reactionMode));
        parameters.add(new Parameter("PointStatus", pointStatus));

        IPEOrganization organization = getCurrentContext().getOrganization();
        // The key and encounter identifiers are added only when the organization reports the
        // EMMI_EDUCATION feature, and the two encounter identifiers only when the current context
        // is an EncounterContext.
        if (organization != null && organization.isFeatureAvailable(SupportedFeature.EMMI_EDUCATION)) {
            parameters.add(new Parameter("iedKey", element.getIedKey()));

            if (getCurrentContext() instanceof EncounterContext) {
                String csnStr = ((EncounterContext) getCurrentContext()).getEncounter().getIdentifier();

                parameters.add(new Parameter("NowEncounterCSN", csnStr));

                String uciStr = ((EncounterContext) getCurrentContext()).getEncounter().getSecondaryIdentifier();
                parameters.add(new Parameter("NowEncounterUCI", uciStr));
            }
        }

        // Setting new web arguments is what changes the page shown; webViewFragment must be
        // non-null here, which goToPage checks and refreshView guarantees.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "patienteducation", parameters);
        webViewFragment.setWebArgs(webArgs);
    }

    private void onElementListLoaded(EducationElementList data) {
        if (data != null) {
            setElementList(data);
        }
    }

    /**
     * Find the index into the element list for the given menuKey
     * @param menuKey The key to match
     * @return The index, or null if no element matches.
     */
    private Integer findElementIndex(String menuKey) {
        Integer index = null;
        if (elementList != null) {
            List<EducationElement> list = elementList.getElements();
            for (int i = 0; i < list.size(); i++) {
                EducationElement element = list.get(i);
                // The table of contents hands over the page's element id; the first matching element wins.
                if (StringUtils.equalsNullSafe(element.getElementId(), menuKey)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void onNextClick(View v) {
        nextPage();
    }

    private void setElementList(EducationElementList elementList) {
        this.elementList = elementList;
        refreshView();
    }

    @Override
    public void onHostDetached() {
        // N/A
    }

    /**
     * Assumes onCreateView found the web view fragment. It returns true only after stepping back
     * in the suppressed web view's history, and false when the view is not suppressed or has no
     * history.
     */
    @Override
    public boolean isReadyToUnload() {
        WebView webView = webViewFragment.getWebView();

        if (webViewFragment.isSuppressed()) {
            webViewFragment.setDownloadingBlob(false);
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onElementSelected(String menuKey) {
        // Navigate to the element
        Integer index = findElementIndex(menuKey);
        if (index != null) {
            goToPage(index);
        }

        // Close the TOC
        dismissTableOfContents();
    }

    @Override
    public EducationElementList getElementList() {
        return elementList;
    }

    @Override
    public EducationTitle getTitle() {
        return title;
    }

    // Fragment lifecycle

    /**
     * Called to do initial creation of a fragment.  This is called after onAttach(Activity) and before
     * onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the
     *                    state.  If this is the first time, savedInstanceState is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the options menu so the contents item can be added once the menu is built.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // A restored index overrides the -1 default so prepareNavigation resumes on the same
            // page.
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, -1);
        }
        Bundle args = getArguments();
        if (args != null) {
            this.titleId = args.getString(KEY_TITLE_ID);
            patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
            encounterContext = args.getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = args.getString(KEY_ACTIVITY_TITLE);
            if (encounterContext != null) {
                // Only encounter instances batch status updates, since the batcher is built from
                // the encounter context.
                statusTracker = new StatusUpdateBatcher(encounterContext);
            }
        }
        // The receiver is registered only when a Context is available, matching onDestroy, which
        // unregisters only under the same condition.
        Optional.ofNullable(getContext()).ifPresent(this::registerStatusReceiver);

        setLoadingVisible(true);
        // Starts both loads; either may deliver immediately if its value is already cached.
        this.setupViewModels();
    }

    /**
     * Called to create the UI view for the fragment.
     * @param inflater The LayoutInflater that can be used to inflate views in the fragment's UI.
     * @param container The parent ViewGroup of this fragment's UI.
     * @param savedInstanceState This fragment's previously saved state or null.
     * @return The fragment's root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_education_book_fragment, container, false);

        controlsHolder = view.findViewById(R.id.wp_education_book_controlsholder);
        pageFlipBackButton = view.findViewById(R.id.wp_education_book_pageflipbackbutton);
        pageFlipForwardButton = view.findViewById(R.id.wp_education_book_pageflipforwardbutton);
        pageIndexText = view.findViewById(R.id.wp_education_book_pageindex);
        pageSeekBar = view.findViewById(R.id.wp_education_book_seekbar);
        loadingView = view.findViewById(R.id.wp_education_book_loading);
        // The web view fragment is declared in the layout, so it is found through the child
        // fragment manager rather than created here.
        webViewFragment = (MyChartWebViewFragment) getChildFragmentManager()
                .findFragmentById(R.id.wp_education_book_webviewfragment);
        if(webViewFragment!=null) {
            webViewFragment.setManager(new EducationWebViewFragmentManager());
        }

        if (getCurrentContext() != null && getCurrentContext().getOrganization() != null) {
            IPETheme orgTheme = getCurrentContext().getOrganization().getTheme();
            if (orgTheme != null) {
                int borderColor = orgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                // Disabled buttons get the tint at alpha 128 out of 255, roughly half opacity,
                // while enabled ones get the full brand color.
                ColorStateList borderColorStateList = new ColorStateList(
                        new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                        new int[]{ColorUtils.setAlphaComponent(borderColor, 128), borderColor});

                pageFlipBackButton.setImageTintList(borderColorStateList);
                pageFlipForwardButton.setImageTintList(borderColorStateList);
                pageSeekBar.getProgressDrawable().setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
                pageSeekBar.getThumb().setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
            }
        }

        pageFlipBackButton.setOnClickListener(this::onBackClick);
        pageFlipForwardButton.setOnClickListener(this::onNextClick);
        // While dragging, only the page label follows the thumb; the page itself loads when the
        // drag ends on a different index.
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Updating the page display without refreshing the web view.
                    BookFragment.this.updatePageDisplay(seekBar.getProgress(), false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() != BookFragment.this.currentIndex) {
                    BookFragment.this.goToPage(seekBar.getProgress());
                }
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflating only when the item is missing avoids a duplicate contents entry when the menu
        // is rebuilt.
        if (menu.findItem(R.id.wp_education_book_menu_contents) == null) {
            inflater.inflate(R.menu.wp_education_book_menu, menu);
        }
        contentsMenuItem = menu.findItem(R.id.wp_education_book_menu_contents);

        // The contents item is hidden until the list has at least one element.
        if (elementList == null || elementList.getElements().size() < 1) {
            contentsMenuItem.setVisible(false);
        } else {
            contentsMenuItem.setVisible(true);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.applyThemeToMenu(getContext(), menu, theme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is required for showing titles and handling web service errors, so attaching to
        // any other Context fails immediately.
        if (context instanceof IComponentHost) {
            host = (IComponentHost)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    /**
     * Called when the Fragment is no longer resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pending status changes are sent right away because the fragment may not come back.
        if (statusTracker != null) {
            statusTracker.flushNow();
        }
        if (webViewFragment != null) {
            // Tells the loaded page to pause any playing media.
            webViewFragment.evaluateJavascript("$$WP.Education.Utilities.PauseMedia()", null);
        }
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (host != null && activityTitle != null) {
            host.showTitle(activityTitle);
        }

        // The full loading overlay is hidden once the fragment resumes; the controls are shown
        // separately by setLoadingVisible.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_INDEX, currentIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a Context there is nothing to unregister with, so the receiver is left
        // registered.
        if(getContext() == null) {
            return;
        }
        BroadcastManager.unregisterReceiver(getContext(),statusReceiver);
    }

    /**
     * Called when the fragment is no longer attached to its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (webViewFragment != null) {
            // Stops loading in the web view so a detached fragment does not keep fetching.
            webViewFragment.stopLoading();
        }

        if (statusTracker != null) {
            // Unlike onPause, this only requests a flush rather than performing one immediately.
            statusTracker.requestFlush();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_education_book_menu_contents) {
            showTableOfContents();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     *  Navigate to the previous page in the book.
     */
    private void onPreviousClick() {
        // On the first page (index 0) nothing happens.
        if (currentIndex > 0) {
            goToPage(currentIndex - 1);
        }
    }

    private void setupViewModels() {
        if (getActivity() != null) {
            // The titles view model is scoped to the activity, so an already-loaded titles list is
            // shared; the book view model below is scoped to this fragment.
            TitlesViewModel titlesViewModel = new ViewModelProvider(getActivity()).get(TitlesViewModel.class);
            titlesViewModel.setErrorHandler(this::onLoadError);

            observeTitles();
        }
        // Set up the book view model for fetching content
        BookViewModel bookViewModel = new ViewModelProvider(this).get(BookViewModel.class);
        bookViewModel.setErrorHandler(this::onLoadError);
        observeElementList();
    }

    /**
     * Observe header information for the book (TitlesViewModel).
     */
    private void observeTitles() {
        if (getActivity() == null) {
            return;
        }

        // The encounter context is checked first; with neither context nothing is observed and the
        // title stays null.
        LiveData<EducationTitlesList> titlesLiveData = null;
        TitlesViewModel titlesViewModel = new ViewModelProvider(getActivity()).get(TitlesViewModel.class);

        if (encounterContext != null) {
            titlesLiveData = titlesViewModel.getTitles(encounterContext);
        } else if (patientContext != null) {
            titlesLiveData = titlesViewModel.getTitlesForPatient(patientContext);
        }

        if (titlesLiveData != null) {
            titlesLiveData.observe(this, titlesObserver);
            // An already-cached value is applied at once instead of waiting for the observer.
            if (titlesLiveData.getValue() != null) {
                this.setTitle(titlesLiveData.getValue().findTitle(titleId));
            }
        }
    }

    private void setTitle(EducationTitle title) {
        this.title = title;
        refreshView();
    }


    /**
     * Navigate to a specific page index.
     * @param index The new page index
     */
    private void goToPage(int index) {
        // Requests for the current page or a negative index are ignored, and the size check below
        // ignores indexes past the end.
        if (index == currentIndex || index < 0) {
            return;
        }

        if (elementList != null && index < elementList.getElements().size()) {
            // Navigate to the article.
            currentIndex = index;
            EducationElement element = getCurrentElement();

            if (element == null) {
                return;
            }

            if (webViewFragment != null) {
                loadWebPage(element);
            }

            // Make sure that the title's elementIndex is up to date.
            if (title != null) {
                // Storing the index on the title lets prepareNavigation fall back to it when
                // currentIndex is unresolved, and it makes showTocIfNeeded skip the automatic
                // dialog.
                title.setElementIndex(index);
            }

            // Passing true moves the seek bar thumb to the new page as well.
            updatePageDisplay(index, true);
        }
    }

    private void dismissTableOfContents() {
        FragmentManager fragmentManager = getChildFragmentManager();
        TableOfContentsFragment tocFragment = (TableOfContentsFragment)fragmentManager.findFragmentByTag("TableOfContents");
        if (tocFragment != null) {
            tocFragment.dismiss();
        }
    }

    private void prepareNavigation() {
        // Controls stay disabled until updatePageDisplay re-enables them.
        setControlsEnabled(false);

        // Without a current index, fall back to the title's index, then to the first page.
        if (currentIndex < 0 && title != null) {
            currentIndex = title.getElementIndex();
        }
        // For example, a currentIndex of -1 with a stored title index of 3 resumes on page 3; with
        // a stored -1 it starts at 0.
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        // Update the web view for this index.
        final EducationElement element = getCurrentElement();
        // If the stored index is past the end, getCurrentElement returns null and loadWebPage
        // returns without loading.
        loadWebPage(element);
    }

    /**
     * If necessary, show the table of contents dialog for this title.
     */
    private void showTocIfNeeded() {
        // Opens the dialog automatically only for encounter instances, only when the title has no
        // stored index, only when the list does not ask to skip it, and only for books of more
        // than one page.
        if (encounterContext != null) {
            final EducationElementList list = getElementList();

            if (title != null && list != null && title.getElementIndex() < 0 && !list.shouldSkipTableOfContents()) {
                if (list.getElements().size() > 1) {
                    this.showTableOfContents();
                }
            }
        }
    }

    /**
     * Get the current EducationElement for this book at the current page index.
     * @return The current page, or null
     */
    private EducationElement getCurrentElement() {
        if (elementList == null) {
            return null;
        }

        EducationElement retVal = null;
        List<EducationElement> list = elementList.getElements();
        // The size check rejects an index past the end, and a negative index (not yet resolved
        // by prepareNavigation) is rejected as well.
        if (list != null && currentIndex >= 0 && list.size() > currentIndex) {
            retVal = list.get(currentIndex);
        }

        return retVal;
    }

    private PatientContext getCurrentContext() {
        if (encounterContext != null) {
            // The encounter context is returned as a PatientContext, so it takes precedence
            // whenever both are present.
            return encounterContext;
        }

        if (patientContext != null) {
            return patientContext;
        }

        return null;
    }

    /**
     * Observe the article list to know when it loads.
     */
    private void observeElementList() {
        // Same pattern as observeTitles, keyed by titleId; with neither context the list never
        // loads.
        LiveData<EducationElementList> elementListLiveData = null;
        BookViewModel bookViewModel = new ViewModelProvider(this).get(BookViewModel.class);
        if (encounterContext != null) {
            elementListLiveData = bookViewModel.getBook(titleId, encounterContext);
        } else if (patientContext != null) {
            elementListLiveData = bookViewModel.getBookForPatient(titleId, patientContext);
        }

        if (elementListLiveData != null) {
            elementListLiveData.observe(this, elementListObserver);
            if (elementListLiveData.getValue() != null) {
                this.setElementList(elementListLiveData.getValue());
            }
        }
    }

    /**
     * Check whether every article in the book is done and update the title's completion accordingly.
     */
    private void updateCompletion() {
        if (elementList == null || title == null) {
            return;
        }

        // An empty list counts as complete. A null status counts as Unread, so for example
        // statuses Done, null, Done give false.
        boolean isComplete = true;
        for (EducationElement element: elementList.getElements()) {
            EducationStatusEnum status = element.getStatus() != null ? element.getStatus() : EducationStatusEnum.Unread;
            if (status != EducationStatusEnum.Done) {
                isComplete = false;
                break;
            }
        }

        title.setComplete(isComplete);
    }

    /**
     * Update the page display of the current page index.
     * @param index The page index.
     */
    private void updatePageDisplay(int index, boolean setProgressValue) {
        // Every update here involves the element list, so just bail out if it is null.
        if (elementList == null) {
            setLoadingVisible(true);
            return;
        }
        setLoadingVisible(false);

        setControlsEnabled(true);

        // The maximum is size - 1 so progress equals the 0-based page index: 4 elements give a
        // maximum of 3.
        pageSeekBar.setMax(elementList.getElements().size() - 1);
        if (setProgressValue) {
            pageSeekBar.setProgress(currentIndex, true);
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // Page numbers shown are 1-based: index 2 of 4 elements fills the label with "3" and "4".
        String pageNum = String.format(Locale.getDefault(), "%d", index + 1);
        String pageCount = String.format(Locale.getDefault(), "%d", elementList.getElements().size());
        String pageIndexString = context.getString(R.string.wp_education_book_navigation_current_page_number_label, pageNum, pageCount);
        pageIndexText.setText(pageIndexString);
    }

    /**
     * While loading, the page controls and the contents menu item are hidden, and they reappear
     * when loading ends.
     */
    private void setLoadingVisible(boolean visible) {
        if (controlsHolder != null) {
            controlsHolder.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (contentsMenuItem != null) {
            contentsMenuItem.setVisible(!visible);
        }
    }

    private void setControlsEnabled(boolean enabled) {
        if (pageSeekBar != null) {
            pageSeekBar.setEnabled(enabled);
        }

        if (pageFlipForwardButton != null) {
            if (enabled && elementList != null) {
                // Forward is enabled only before the last page: with 3 elements, index 2 disables
                // it, while index 1 enables it.
                pageFlipForwardButton.setEnabled(currentIndex < elementList.getElements().size() - 1);
            } else {
                pageFlipForwardButton.setEnabled(false);
            }
        }
        if (pageFlipBackButton != null) {
            pageFlipBackButton.setEnabled(enabled && currentIndex > 0);
        }
        if (contentsMenuItem != null) {
            contentsMenuItem.setEnabled(enabled);
        }
        if (getActivity() != null) {
            // Rebuilding the options menu reruns onCreateOptionsMenu, which reapplies the contents
            // item's visibility and theme.
            getActivity().invalidateOptionsMenu();
        }
    }

    private void onLoadError(WebServiceFailedException wsfe) {
        // The host gets the first chance to handle the error; a toast is shown only when there is
        // no host or it declines and an activity is still attached.
        loadingView.setVisibility(View.GONE);
        if (host == null || !host.handleWebServiceError(wsfe)) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
