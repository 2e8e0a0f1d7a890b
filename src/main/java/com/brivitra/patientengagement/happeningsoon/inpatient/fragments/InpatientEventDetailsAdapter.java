/*
 * Turns the loaded details of an inpatient event into a flat list of rows for a RecyclerView.
 * rebuildItems always starts the list with an event header row, then appends sections from the
 * appointment details or, only when those are absent, from the surgery details. Each section is a
 * section header row followed by one row per procedure, note, provider or instruction. Each row is
 * an AdapterItem whose integer viewType selects both the layout in onCreateViewHolder and the
 * binding in onBindViewHolder. The fragment calls setAppointmentDetails or setSurgeryDetails when
 * a web call succeeds, which rebuilds the list and refreshes the view.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientAppointmentEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsAppointmentProcedure;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsSurgicalProcedure;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientSurgeryEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.InstructionsViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.ProcedureViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.ProviderViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.SectionHeaderViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsViewHolder;

import java.util.ArrayList;

/**
 * Recycler View Adapter that displays inpatient event details in recycler view inside AppointmentDetailsFragment
 */
public class InpatientEventDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Passed through to the view holders for binding; the event feeds the header row and the
     * encounter context feeds the provider, education and HTML instruction rows.
     */
    private EncounterContext encounterContext;
    private InpatientEvent event;
    /**
     * Flattened rows in display order; null until rebuildItems runs with a non-null context, and
     * replaced by a new list on each rebuild.
     */
    private ArrayList<AdapterItem> items;
    /**
     * At most one of these drives the rows: appointment details win when both are set.
     */
    private InpatientAppointmentEventDetails appointmentDetails;
    private InpatientSurgeryEventDetails surgeryDetails;
    /**
     * Used to read the section header strings; while it is null no rows are built and the list
     * reports zero items.
     */
    private Context context;
    /**
     * Receives provider row clicks; the fragment passes itself here.
     */
    private ProviderClickListener listener;
    private IComponentHost componentHost;
    /**
     * Handed to procedure rows that have education links, together with componentHost and the
     * encounter context.
     */
    private Fragment fragment;

    /**
     * Builds the initial list right away, so before any details arrive the list holds just the
     * event header row.
     */
    InpatientEventDetailsAdapter(EncounterContext encounterContext, Context context, InpatientEvent event,
                                 ProviderClickListener listener, IComponentHost host, Fragment frag) {
        this.encounterContext = encounterContext;
        this.context = context;
        this.event = event;
        this.listener = listener;
        this.componentHost = host;
        this.fragment = frag;
        if (context != null) {
            rebuildItems();
        }
    }

    /**
     * Stores the details and rebuilds every row; once appointment details are set, surgery rows
     * are no longer shown, since rebuildItems checks appointment details first.
     */
    void setAppointmentDetails(InpatientAppointmentEventDetails details) {
        appointmentDetails = details;
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Surgery rows appear only while no appointment details are stored.
     */
    void setSurgeryDetails( InpatientSurgeryEventDetails details) {
        surgeryDetails = details;
        rebuildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 while items is null; getItemCount is 0 then, so RecyclerView requests no
        // positions.
        if (items != null) {
            return items.get(position).viewType;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The theme stays null when there is no organization context or organization; it is only
        // passed to section header rows.
        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        IPETheme theme = null;
        if (orgContext != null) {
            IPEOrganization org = orgContext.getOrganization();
            if (org != null) {
                theme = org.getTheme();
            }
        }
        // Reset on every bind so a recycled holder always starts from the same white background
        // before the row is bound.
        int backgroundColor = holder.itemView.getResources().getColor(R.color.wp_White);
        holder.itemView.setBackgroundColor(backgroundColor);
        switch (items.get(position).viewType) {
            // Cases must match the view types set by AdapterItem and the layouts chosen in
            // onCreateViewHolder.
            case 0:
                ((EventDetailsViewHolder) holder).bind(event);
                break;
            case 1:
                ((SectionHeaderViewHolder) holder).bindHeader(items.get(position).headerText, theme);
                break;
            case 2:
                InpatientEventDetailsAppointmentProcedure apptProcedure = items.get(position).appointmentProcedure;
                InpatientEventDetailsSurgicalProcedure surgeryProcedure = items.get(position).surgicalProcedure;
                // A type 2 item holds either an appointment or a surgical procedure, so only one
                // of these branches runs. Education binding comes first and only when the
                // procedure has a link.
                if (apptProcedure != null) {
                    if (apptProcedure.hasLink()) {
                        ((ProcedureViewHolder) holder).bindEducation(apptProcedure, componentHost, encounterContext, fragment);
                    }
                    ((ProcedureViewHolder) holder).bindAppointmentProcedure(apptProcedure);
                }
                if (surgeryProcedure != null) {
                    if (surgeryProcedure.hasLink()) {
                        ((ProcedureViewHolder) holder).bindEducation(surgeryProcedure, componentHost, encounterContext, fragment);
                    }
                    ((ProcedureViewHolder) holder).bindSurgicalProcedure(surgeryProcedure);
                }
                break;
            case 3:
                String procedureNote = items.get(position).procedureNote;
                ((ProcedureViewHolder) holder).bindProcedureNote(procedureNote);
                break;
            case 4:
                InpatientEventDetailsProvider provider = items.get(position).provider;
                ((ProviderViewHolder) holder).bindProvider(provider, encounterContext, listener);
                break;
            case 5:
                String htmlInstructions = items.get(position).htmlInstructions;
                String plainInstructions = items.get(position).plainInstructions;

                // createInstructions fills exactly one of the two strings, so either HTML or plain
                // text is bound, never both; a null instruction string binds nothing.
                if (htmlInstructions != null) {
                    ((InstructionsViewHolder) holder).bindHtmlInstructions(htmlInstructions, encounterContext);
                } else if (plainInstructions != null) {
                    ((InstructionsViewHolder) holder).bindPlainInstructions(plainInstructions);
                }
                break;
            default:
                // Reached only if a viewType outside 0 to 5 gets into the list.
                throw new IllegalArgumentException("Invalid Viewtype");
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case 0: {
                View item = inflater.inflate(R.layout.event_details_header_view_holder, viewGroup, false);
                return new EventDetailsViewHolder(item);
            }
            case 1: {
                View item = inflater.inflate(R.layout.event_details_section_header, viewGroup, false);
                return new SectionHeaderViewHolder(item);
            }
            // Procedures and procedure notes share one layout and ProcedureViewHolder; they differ
            // only in which bind method onBindViewHolder calls.
            case 2:
            case 3: {
                View item = inflater.inflate(R.layout.event_details_appointment_procedure, viewGroup, false);
                return new ProcedureViewHolder(item);
            }
            case 4: {
                View item = inflater.inflate(R.layout.event_details_appointment_provider, viewGroup, false);
                return new ProviderViewHolder(item);
            }
            case 5: {
                View item = inflater.inflate(R.layout.event_details_appointment_instructions_view_holder, viewGroup, false);
                return new InstructionsViewHolder(item);
            }
            default:
                throw new IllegalArgumentException("Invalid Viewtype");
        }
    }

    /**
     * Rebuilds the whole list from scratch. Example: appointment details with two procedures, one
     * provider, an appointment note and HTML prep instructions give nine rows: header, Procedures
     * header, two procedures, Providers header, provider, Instructions header, plain note, HTML
     * prep.
     */
    private void rebuildItems() {
        // Without a context the section header strings can't be read, so items is left as it was.
        if (context == null) {
            return;
        }
        items = new ArrayList<>();
        items.add(AdapterItem.createHeader());
        if (appointmentDetails != null) {
            addAppointmentItems();
        } else if (surgeryDetails != null) {
            addSurgeryItems();
        }
        notifyDataSetChanged();
    }

    /**
     * Method to add all the items for Appointments
     * to recycler view adapter class
     */
    private void addAppointmentItems() {
        // Add procedures section name
        if (appointmentDetails.hasProcedures()) {
            // Procedures take precedence: procedure notes are listed only when there are no
            // procedures, and both use the same Procedures header.
            items.add(AdapterItem.createSectionHeader(context.getString(R.string.wp_happening_soon_appointment_details_procedures)));
            // Adding this section, add all the procedures of the event in a list
            ArrayList<InpatientEventDetailsAppointmentProcedure> procedures = appointmentDetails.getProcedures();
            for (InpatientEventDetailsAppointmentProcedure procedure : procedures) {
                items.add(AdapterItem.createAppointmentProcedure(procedure));
            }
        } else if (appointmentDetails.hasProcedureNotes()) {
            items.add(AdapterItem.createSectionHeader(context.getString(R.string.wp_happening_soon_appointment_details_procedures)));
            ArrayList<String> procedureNotes = appointmentDetails.getProcedureNotes();
            for (String procedureNote : procedureNotes) {
                items.add(AdapterItem.createProcedureNote(procedureNote));
            }
        }

        // Add providers section name
        if (appointmentDetails.hasProviders()) {
            // Each provider row is later bound with the click listener, so tapping it reaches the
            // fragment's onProviderClicked.
            items.add(AdapterItem.createSectionHeader(context.getString(R.string.wp_happening_soon_appointment_details_providers)));

            // Adding providers section, add all the providers of the event in a list
            ArrayList<InpatientEventDetailsProvider> providers = appointmentDetails.getProviders();
            for (InpatientEventDetailsProvider provider : providers) {
                items.add(AdapterItem.createProvider(provider));
            }
        }

        // Add Instructions section name
        if (appointmentDetails.hasPrepInstructions() || appointmentDetails.hasAppointmentNote()) {
            // The section appears when prep instructions or an appointment note exist; the note
            // row always comes before the prep row.
            items.add(AdapterItem.createSectionHeader(context.getString(R.string.wp_happening_soon_appointment_details_instructions)));
            // Add Appointment Note to instructions section
            if (appointmentDetails.hasAppointmentNote()) {
                items.add(AdapterItem.createInstructions(appointmentDetails.getAppointmentNote(), false));
            }

            // Prep Instructions
            if (appointmentDetails.hasPrepInstructions()) {
                // Add prep instructions in html format
                if (appointmentDetails.getPrepInstructionsHtml() != null) {
                    // HTML prep text is preferred and plain text is used only when HTML is null.
                    // If hasPrepInstructions is true but both are null, the header is added
                    // without a prep row.
                    items.add(AdapterItem.createInstructions(appointmentDetails.getPrepInstructionsHtml(), true));
                }
                // Add prep instructions in plain text, if html isn't present
                else if (appointmentDetails.getPrepInstructionsPlainText() != null) {
                    items.add(AdapterItem.createInstructions(appointmentDetails.getPrepInstructionsPlainText(), false));
                }
            }
        }
    }


    /**
     * Method to add all the items for Surgery
     * to recycler view adapter class
     */
    private void addSurgeryItems() {
        // Add procedures section name
        if (surgeryDetails.hasProcedures()) {
            // Surgery details have no procedure notes or appointment note, so the sections here
            // are only procedures, providers and prep instructions, in that order.
            items.add(AdapterItem.createSectionHeader(context.getString(R.string.wp_happening_soon_appointment_details_procedures)));
            // Adding this section, add all the procedures of the event in a list
            ArrayList<InpatientEventDetailsSurgicalProcedure> surgeryProcedures = surgeryDetails.getProcedures();
            for (InpatientEventDetailsSurgicalProcedure procedure : surgeryProcedures) {
                items.add(AdapterItem.createSurgicalProcedure(procedure));
            }
        }
        // Add providers section name
        if (surgeryDetails.hasProviders()) {
            items.add(AdapterItem.createSectionHeader(context.getString(R.string.wp_happening_soon_appointment_details_providers)));

            // Adding providers section, add all the providers of the event in a list
            ArrayList<InpatientEventDetailsProvider> providers = surgeryDetails.getProviders();
            for (InpatientEventDetailsProvider provider : providers) {
                items.add(AdapterItem.createProvider(provider));
            }
        }
        // Add Instructions section name
        if (surgeryDetails.hasPrepInstructions()) {
            // Prep rows follow the same HTML-before-plain rule as for appointments.
            items.add(AdapterItem.createSectionHeader(context.getString(R.string.wp_happening_soon_appointment_details_instructions)));

            if (surgeryDetails.hasPrepInstructions()) {
                // Add prep instructions in html format
                if (surgeryDetails.getPrepInstructionsHtml() != null) {
                    items.add(AdapterItem.createInstructions(surgeryDetails.getPrepInstructionsHtml(), true));
                }
                // Add prep instructions in plain text, if html isn't present
                else if (surgeryDetails.getPrepInstructionsPlainText() != null) {
                    items.add(AdapterItem.createInstructions(surgeryDetails.getPrepInstructionsPlainText(), false));
                }
            }
        }
    }

    /**
     * One row of the list. Only the payload field that matches viewType is set and the rest stay
     * null; viewType 0 is the event header, 1 a section header, 2 a procedure, 3 a procedure note,
     * 4 a provider and 5 instructions.
     */
    private static class AdapterItem {
        InpatientEventDetailsAppointmentProcedure appointmentProcedure;
        InpatientEventDetailsSurgicalProcedure surgicalProcedure;
        String procedureNote;
        InpatientEventDetailsProvider provider;
        String plainInstructions;
        String htmlInstructions;
        String headerText;

        int viewType;

        static AdapterItem createHeader() {
            AdapterItem item = new AdapterItem();
            item.viewType = 0;
            return item;
        }

        /**
         * Appointment and surgical procedures share view type 2; onBindViewHolder tells them apart
         * by which of the two procedure fields is non-null.
         */
        static AdapterItem createAppointmentProcedure(InpatientEventDetailsAppointmentProcedure procedure) {
            AdapterItem item = new AdapterItem();
            item.viewType = 2;
            item.appointmentProcedure = procedure;
            return item;
        }

        static AdapterItem createProvider(InpatientEventDetailsProvider provider) {
            AdapterItem item = new AdapterItem();
            item.viewType = 4;
            item.provider = provider;
            return item;
        }


        static AdapterItem createSurgicalProcedure(InpatientEventDetailsSurgicalProcedure procedure) {
            AdapterItem item = new AdapterItem();
            item.viewType = 2;
            item.surgicalProcedure = procedure;
            return item;
        }

        static AdapterItem createSectionHeader(String headerText) {
            AdapterItem item = new AdapterItem();
            item.viewType = 1;
            item.headerText = headerText;
            return item;
        }

        /**
         * isHtml decides which of the two instruction fields is filled, and that in turn picks the
         * bind method in onBindViewHolder.
         */
        static AdapterItem createInstructions(String instructions, boolean isHtml) {
            AdapterItem item = new AdapterItem();
            item.viewType = 5;
            if (isHtml) {
                item.htmlInstructions = instructions;
            } else {
                item.plainInstructions = instructions;
            }
            return item;
        }

        static AdapterItem createProcedureNote(String procedureNote) {
            AdapterItem item = new AdapterItem();
            item.viewType = 3;
            item.procedureNote = procedureNote;
            return item;
        }
    }
}
