/*
 * Shows one organization's medications as a card list, with an empty-state message, an optional
 * filter warning, an admitted-patient banner and a refill button. newInstance packs a
 * CommunityMedication, the tab count and the failed organizations into the fragment arguments.
 * onAttach reads the feature and security flags and creates the medications list, and onCreateView
 * unpacks the arguments. onViewCreated then builds the adapter and list view, and refreshContent
 * fills the list and the banner. Row positions from clicks and context menus index straight into
 * the medications list. Each detail or refill screen is opened only after that list has been put
 * into MedicationStore.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment displaying list of medications.
 */
public class MedicationsFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    private Context context;
    private View rootView;
    /**
     * Created in onAttach and handed to the adapter in setupListView; loadMedications clears and
     * refills this same object rather than assigning a new list.
     */
    private ArrayList medications;
    private BottomButton refillButton;
    private CommunityMedication communityMedication;
    private MedicationCardAdapter medicationAdapter;
    private boolean happyTogetherEnabled;
    private boolean refillEnabled;
    /**
     * Only ever set to true, in loadMedications when some medication canRefill; it decides whether
     * the bottom button opens the refill screen or shows the empty-list alert.
     */
    private boolean hasRefillableMedication;
    /**
     * Number of pager tabs, defaulting to 1 when the argument is absent; a value above 1 with the
     * happy-together feature chooses the empty-list text that names the organization.
     */
    private int communityTabSize;
    private boolean admittedForMedRefill;
    /**
     * Replaced by the argument list in onCreateView; isFailedOrganization compares entries by
     * organization ID.
     */
    private List failedOrganizations = new ArrayList<>();

    /**
     * Opens the Refill Request Activity.
     */
    private void openRefillRequest(Medication medication)
    {
        // Makes the full list available to MedRefillListActivity; a null medication adds no
        // preselection extra, which is what the bottom refill button passes.
        MedicationStore.setMedications(medications);

        Intent refillRequestIntent = new Intent(getActivity(), MedRefillListActivity.class);
        if (medication != null)
            refillRequestIntent.putExtra("SelectMedication", medication);

        startActivity(refillRequestIntent);
    }

    private String getAdmittedWarningText()
    {
        // getString needs an attached fragment, so a detached one gets an empty string instead.
        if(getContext() == null)
        {
            return "";
        }

        else if(WPUser.getCurrentUserOrNew().isInProxyContext() && WPUser.getCurrentPatient() != null)
        {
            // The proxy wording is used only when a current patient exists, and that patient's
            // nickname fills the string's placeholder.
            return getString(R.string.wp_medications_admitted_dont_take_meds_warning_proxy,
                    WPUser.getCurrentPatientOrNew().getNickname());
        }

        else
        {
            return getString(R.string.wp_medications_admitted_dont_take_meds_warning);
        }
    }

    private void showEmptyMessage(String message)
    {
        // This view is also the list's empty view; showing it while hiding the list and the refill
        // button requires setupListView to have run first, since refillButton is assigned there.
        TextView noMedText = (TextView)rootView.findViewById(R.id.Medications_EmptyView);
        noMedText.setText(message);
        noMedText.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.Medications_MedicationHeadersList).setVisibility(View.GONE);
        refillButton.setVisibility(View.GONE);
    }

    /**
     * Shows a banner indicating that the user is admitted if the user is admitted (or admitted for med refill)
     * and has at least one medication.
     */
    private void updateAdmittedBanner()
    {
        // The banner needs the patient to be admitted or the organization to be flagged admitted
        // for refill, and it also needs at least one medication; nothing here hides it again.
        MyChartPatient me = WPUser.getCurrentPatient();
        boolean isAdmitted = (me != null && me.isAdmitted());
        TextView admittedBanner = (TextView)rootView.findViewById(R.id.Medications_AdmittedBanner);

        if ((isAdmitted || admittedForMedRefill) && !medications.isEmpty())
        {
            String bannerText = getAdmittedWarningText();
            // Because this runs after loadMedications, hiding the button here overrides any
            // VISIBLE state that loadMedications just set.
            if (refillEnabled)
            {
                // Include the admitted refill error text
                bannerText += "\n" + CustomStrings.getString(context, CustomStrings.StringType.RX_REFILL_ERROR_ADMITTED);
                // Don't show the refill button
                refillButton.setVisibility(View.GONE);
            }

            admittedBanner.setText(bannerText);
            admittedBanner.setVisibility(View.VISIBLE);
        }
    }

    private void refreshContent()
    {
        // The order matters because updateAdmittedBanner reads the freshly loaded list's emptiness
        // and may hide the refill button that loadMedications showed.
        loadMedications();
        updateAdmittedBanner();
    }

    /**
     * Sets up listView to display viewable content when no results are available and list interactions.
     */
    private void setupListView()
    {
        // refillEnabled may already be false at this point, because onCreateView turns it off for
        // external organizations before onViewCreated calls this method.
        medicationAdapter = new MedicationCardAdapter(context, medications, refillEnabled, admittedForMedRefill);

        refillButton = (BottomButton)rootView.findViewById(R.id.Medications_Refill);
        refillButton.setText(CustomStrings.getString(getActivity(), CustomStrings.StringType.RX_REFILL_BUTTON_DESCRIPTION));

        final ListView listView = (ListView)rootView.findViewById(R.id.Medications_MedicationHeadersList);

        if (listView != null)
        {
            View emptyView = rootView.findViewById(R.id.Medications_EmptyView);
            listView.setEmptyView(emptyView);
            listView.setOnItemClickListener(this);
            listView.setAdapter(medicationAdapter);
            // The 300dp value is converted to pixels for the device before it is passed to the
            // button.
            refillButton.attachToListView(listView, (int) UiUtil.dpToPixels(context, 300f));
            refillButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The flag is read at click time, so it reflects the last loadMedications;
                    // when it is false, an OK alert shows the empty refill-list string instead.
                    if (canRequestRefill(MedicationsFragment.this))
                    {
                        requestRefill(MedicationsFragment.this, null);
                    }
                    else
                    {
                        MedicationsFragment.this.displayOkAlertForFragment(R.string.wp_medicationrefill_listEmpty, 0, false);
                    }
                }
            });
            listView.setNestedScrollingEnabled(true);
            listView.startNestedScroll(View.SCROLL_AXIS_NONE);

            // A long press on a row then builds its menu in onCreateContextMenu, which uses the
            // row position.
            registerForContextMenu(listView);                 // Attach the context menu
        }
    }

    /**
     * Loads medications from the community medication object and displays it onto a text list.
     * If no medications, a message is displayed.
     */
    @SuppressWarnings("unchecked")
    private void loadMedications()
    {
        // The list is refilled in place so the adapter built from it sees the new contents after
        // notifyDataSetChanged.
        medications.clear();
        medications.addAll(communityMedication.getMedications());

        // if medications were possibly filtered, display the info text
        if (communityMedication.isPossiblyFiltered())
        {
            // The warning is only ever made visible here; its background takes the theme's warning
            // colour only when a current theme exists.
            TextView medsFilterWarning = (TextView)rootView.findViewById(R.id.Medications_FilterWarning);
            medsFilterWarning.setVisibility(View.VISIBLE);

            IPETheme theme = ContextProvider.getCurrentTheme();
            if(theme != null)
            {
                medsFilterWarning.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
            }
        }

        // This check comes before the emptiness check, so a failed organization shows the
        // connection-failed text even if medications were returned.
        if (isFailedOrganization(communityMedication.getOrganizationInfo()))
        {
            showEmptyMessage(getString(R.string.wp_medicationbody_community_connection_failed_message));
        }
        else if (medications.isEmpty()) // if there were no medications
        {
            //Determine appropriate message
            String emptyStr;
            boolean inProxyContext = WPUser.getCurrentUserOrNew().isInProxyContext();
            // Example: with happy-together on, communityTabSize 3 and a proxy user, the text
            // carries the patient nickname and organization name. With communityTabSize 1, the
            // plain empty text is used instead.
            if (happyTogetherEnabled && communityTabSize > 1)
            {
                if (inProxyContext)
                {
                    emptyStr = String.format(getString(R.string.wp_medications_community_empty_proxy),
                            WPUser.getCurrentPatientOrNew().getNickname(),
                            communityMedication.getOrganizationInfo().getOrganizationName());
                }
                else
                {
                    emptyStr = String.format(getString(R.string.wp_medications_community_empty_you),
                            communityMedication.getOrganizationInfo().getOrganizationName());
                }
            }
            else
            {
                emptyStr = inProxyContext ? String.format(getString(R.string.wp_medications_empty_proxy),
                        WPUser.getCurrentPatientOrNew().getNickname()) : getString(R.string.wp_medications_empty_you);
            }

            //Show message
            showEmptyMessage(emptyStr);
        }
        else //Medications were found
        {
            // The list was changed in place, so the adapter must be told to redraw.
            medicationAdapter.notifyDataSetChanged();

            //Determine if we need to add or remove the refill button.
            if(refillEnabled)
            {
                //Check for refillable medications
                int numRefillable = 0;
                // Example: with four medications of which one can refill, numRefillable ends at 1,
                // so the single-refill label is used. With two refillable, the general label set
                // in setupListView stays.
                for (Medication medication : (ArrayList<Medication>) medications) {
                    if (medication.canRefill()) {
                        hasRefillableMedication = true;
                        numRefillable++;
                    }
                }

                //Show or hide the refill button
                if(hasRefillableMedication && medications.size() >= 1)
                {
                    // If there's exactly one medication total or exactly one refillable medication,
                    // then use the single refill button text
                    if (medications.size() == 1 || numRefillable == 1)
                    {
                        refillButton.setText(CustomStrings.getString(getActivity(),
                                                             CustomStrings.StringType.RX_REFILL_BUTTON_DESCRIPTION_SINGLE));
                    }
                    // The button is never hidden on this path when refill is enabled but nothing
                    // is refillable; it keeps whatever visibility it had.
                    refillButton.setVisibility(View.VISIBLE);
                }
            }
            else //Medication refill disabled. Hide the refill button
            {
                // Refill being disabled hides the button even when some medications could be
                // refilled.
                refillButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns false until a loadMedications call has found a refillable medication.
     */
    static boolean canRequestRefill(MedicationsFragment medicationsFragment)
    {
        return medicationsFragment.hasRefillableMedication;
    }

    static void requestRefill(MedicationsFragment medicationsFragment, Medication medication)
    {
        medicationsFragment.openRefillRequest(medication);
    }

    /**
     * Values go into the argument Bundle, which onCreateView reads back. failedOrganizations is
     * copied into an ArrayList because putParcelableArrayList requires one, so a null list throws
     * in that constructor.
     */
    public static MedicationsFragment newInstance(CommunityMedication communityMedication, int communityTabSize, List failedOrganizations)
    {
        MedicationsFragment fragment = new MedicationsFragment();

        // Create bundle and add arguments
        Bundle args = new Bundle();
        args.putParcelable("MED_LIST", communityMedication);
        args.putInt("MED_COMMUNITY_TAB_SIZE", communityTabSize);
        args.putParcelableArrayList("FAILED_ORGS", new ArrayList(failedOrganizations));
        fragment.setArguments(args);

        return fragment;
    }

    /*
     * Add bottom padding to the list equal to the height of the admitted banner, if present.
     */
    private void addBannerPaddingListener(final View container)
    {
        // The listener removes itself on the first layout, so the padding is computed once. By
        // then onViewCreated has already set the banner text, so the measurement includes it.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ListView medicationsList = (ListView)container.findViewById(R.id.Medications_MedicationHeadersList);
                TextView admittedWarning = (TextView)container.findViewById(R.id.Medications_AdmittedBanner);

                if (admittedWarning != null && medicationsList != null)
                {
                    // Find the size of the banner based on the width of the container by forcing
                    // a measurement
                    admittedWarning.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(),
                                                                             View.MeasureSpec.EXACTLY),
                                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    // Set the list bottom padding to the banner measured height plus some buffer
                    if (getContext() != null && getContext().getResources() != null)
                    {
                        int buffer = getContext().getResources().getDimensionPixelSize(
                            R.dimen.wp_general_padding_double);
                        // Bottom padding is the double padding plus the banner height; for
                        // example, a buffer of 32px and a banner of 120px give 152px.
                        medicationsList.setPadding(medicationsList.getPaddingLeft(),
                                                   medicationsList.getPaddingTop(),
                                                   medicationsList.getPaddingRight(),
                                                   buffer + admittedWarning.getMeasuredHeight());
                    }
                }
            }
        });
    }

    /**
     * Opens the Medication Body Activity for the selected medication.
     */
    private void openMedicationDetails(Medication medication)
    {
        MedicationStore.setMedications(medications);

        Intent medBodyIntent = new Intent(getActivity(), MedicationBodyActivity.class);
        medBodyIntent.putExtra("Medication", medication);
        // The organization and the admitted-for-refill flag come from this tab's
        // CommunityMedication, not from the current patient.
        medBodyIntent.putExtra("Organization", communityMedication.getOrganizationInfo());
        medBodyIntent.putExtra(".medications.MedicationBodyActivity#isAdmittedForMedRefill", communityMedication.isAdmittedForMedRefill());
        startActivity(medBodyIntent);
    }

    private boolean isFailedOrganization(OrganizationInfo orgInfo)
    {
        // This is a linear scan that returns false for an empty list; the orgInfo ID must be
        // non-null because equals is called on it.
        for (Iterator it = failedOrganizations.iterator(); it.hasNext();)
        {
            OrganizationInfo info = (OrganizationInfo)it.next();
            if (orgInfo.getOrganizationID().equals(info.getOrganizationID()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // onAttach runs before onCreateView, so these flags and the list exist when the arguments
        // are read and setupListView runs.
        this.context = context;
        happyTogetherEnabled = WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER);
        refillEnabled = MyChartPerson.hasSecurityPoint("MEDSREFILL", WPUser.getCurrentPerson());
        medications = new ArrayList<>(); //create the medications list for the adapter.
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Context item selections are offered to each fragment in turn, so fragments the user is
        // not looking at return false and let the visible one handle it.
        if (!getUserVisibleHint())
            return false;

        AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The row position indexes straight into medications, which is also the adapter's list.
        Medication medication = (Medication)medications.get(info.position);
        int itemId = item.getItemId();
        if (itemId == R.id.ShowDetails)
        {
            openMedicationDetails(medication);
            return true;
        }
        else if (itemId == R.id.RequestRefill)
        {
            openRefillRequest(medication);
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        if(getActivity() == null)
        {
            return;
        }

        // Inflate the menu from resources
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.wp_medications, menu);

        // The refill item is retitled with the configurable refill text, then removed below when
        // it cannot be used.
        MenuItem requestRefill = menu.findItem(R.id.RequestRefill);
        if(requestRefill != null)
        {
            requestRefill.setTitle(CustomStrings.getString(getActivity(), CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_ENABLED));
        }

        // Check whether the selected medication can be refilled.
        AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu info is cast to AdapterContextMenuInfo for the row position, as the menu is
        // registered on a ListView.
        Medication medication = (Medication)medications.get(info.position);

        // If refill not enabled or medication unrefillable, hide menu item.
        if (!refillEnabled || !medication.canRefill())
            menu.removeItem(R.id.RequestRefill);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When there are no arguments, the inflated view is returned and the fields keep their
        // defaults.
        rootView = inflater.inflate(R.layout.wp_med_medications, container, false);

        Bundle args = getArguments();
        if (args == null)
        {
            return rootView;
        }

        // Get the arguments!
        communityMedication = args.getParcelable("MED_LIST");
        communityTabSize = args.getInt("MED_COMMUNITY_TAB_SIZE", 1);
        failedOrganizations = args.getParcelableArrayList("FAILED_ORGS");

        // Disable refill for external organizations when happy together is enabled
        if (happyTogetherEnabled && communityMedication.getOrganizationInfo().isExternal())
        {
            // Refill is disabled here, before onViewCreated, so the adapter and the refill button
            // both see it off for external organizations.
            refillEnabled = false;
        }

        admittedForMedRefill = communityMedication.isAdmittedForMedRefill();
        MyChartPatient me = WPUser.getCurrentPatient();
        // The padding listener is added only when the banner may appear, using the same admitted
        // checks as updateAdmittedBanner.
        if ((me != null && me.isAdmitted()) || admittedForMedRefill)
            addBannerPaddingListener(rootView);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // A tap on a row opens the details for the medication at that position.
        openMedicationDetails((Medication)medications.get(position));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // setupListView assigns refillButton and the adapter, which refreshContent then uses.
        setupListView();
        refreshContent();
    }

}
