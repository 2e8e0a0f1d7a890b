/*
 * Builds a row of patient tabs in code, with one TextView per entry of WPPatient.getPatients(), so
 * tab i stands for patient i. All drawing goes through bindTab, which reads the patient list again
 * and styles a single tab using the shared selectedIndex. A selection change therefore rebinds
 * only the old and new tabs, and each didChange method rebinds one tab. The listener is the host
 * activity, picked up in onAttach and dropped in onDetach.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.utilities.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar of the user's patients above the springboard: one tab per patient in that patient's
 * color, the selected one in bold. Tapping a tab, or switchToPatientAtIndex, reports the page to
 * the host activity through PatientBarListener.
 */
public class PatientBarFragment extends Fragment
{
    public interface PatientBarListener
    {
        void onPatientPageSelected(List currentDescriptors, int index);
    }

    /**
     * Null when the host does not implement PatientBarListener, and again after detach; while it
     * is null, selections are not reported.
     */
    private PatientBarListener listener;
    private LinearLayout tabs;
    /**
     * Starts at 0, so the first patient's tab is bold when the view is first built.
     */
    private int selectedIndex = 0;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof PatientBarListener)
        {
            listener = (PatientBarListener) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        HorizontalScrollView scrollView = new HorizontalScrollView(inflater.getContext());
        tabs = new LinearLayout(inflater.getContext());
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(tabs);
        // 8dp converted to pixels; at a density of 2.0 this gives 16 px of padding on each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        List<WPPatient> patients = WPPatient.getPatients();
        for (int i = 0; i < patients.size(); i++)
        {
            final int index = i;
            TextView tab = new TextView(inflater.getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            // index is a per-iteration copy, so each tab's click selects its own patient rather
            // than the loop's last value.
            tab.setOnClickListener(v -> switchToPatientAtIndex(index));
            tabs.addView(tab);
            bindTab(i);
        }
        return scrollView;
    }

    /**
     * Selects the patient's tab and tells the listener that page is now shown.
     */
    public void switchToPatientAtIndex(int index)
    {
        int oldIndex = selectedIndex;
        selectedIndex = index;
        // Rebinding the old tab first clears its bold; when index equals oldIndex, the same tab is
        // simply bound twice.
        bindTab(oldIndex);
        bindTab(index);
        if (listener != null)
        {
            // Reports an empty descriptor list along with the index; the listener is told even
            // when the views are not built yet or the index has no tab.
            listener.onPatientPageSelected(new ArrayList(), index);
        }
    }

    public void didChangePatientNickname(int index)
    {
        bindTab(index);
    }

    public void didChangePatientImage(int index)
    {
        bindTab(index);
    }

    public void didChangePatientColor(int index)
    {
        bindTab(index);
    }

    private void bindTab(int index)
    {
        List<WPPatient> patients = WPPatient.getPatients();
        // Returns early for calls made before onCreateView (tabs is null) and for indexes past
        // either the tabs or the current patient list.
        if (tabs == null || index < 0 || index >= tabs.getChildCount() || index >= patients.size())
        {
            return;
        }
        WPPatient patient = patients.get(index);
        TextView tab = (TextView) tabs.getChildAt(index);
        tab.setText(patient.getNickname());
        tab.setBackgroundColor(ViewHelper.resolveColor(tab.getContext(), patient.getAccountId()));
        tab.setTextColor(patient.getTextColor(tab.getContext()));
        tab.setTypeface(null, index == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
    }
}
