// The education titles of a hospital stay, one row each; tapping a title opens its book.
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.book.BookFragment;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesList;

/**
 * Shows one tappable row per title of the stay, and reads its stay and screen title from the
 * arguments set by newInstance; a fragment created without those arguments makes requireArguments
 * throw in onAttach.
 */
public class TitlesFragment extends Fragment {
    private static final String KEY_ENCOUNTER_CONTEXT = "TitlesFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "TitlesFragment.KEY_ACTIVITY_TITLE";

    private EncounterContext encounterContext;
    private String activityTitle;
    private IComponentHost host;
    private LinearLayout list;

    public static TitlesFragment newInstance(EncounterContext encounterContext, String activityTitle) {
        TitlesFragment fragment = new TitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the activity does not implement IComponentHost, host stays null and every later
        // host call is skipped, so rows do nothing on tap and load errors are not reported.
        if (context instanceof IComponentHost) {
            host = (IComponentHost) context;
        }
        // Reading the arguments here, before onCreateView, means encounterContext is already set
        // when the view model is asked for titles.
        encounterContext = requireArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        activityTitle = requireArguments().getString(KEY_ACTIVITY_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_education_titles_fragment, container, false);
        list = view.findViewById(R.id.wp_education_titles_list);
        // The view model is scoped to the activity, not to this fragment, so the titles load once
        // per activity and survive this fragment's view being recreated, for example after
        // returning from a book.
        TitlesViewModel titlesViewModel = new ViewModelProvider(requireActivity()).get(TitlesViewModel.class);
        // The handler is replaced each time the view is created, and it passes load failures to
        // the host only when one is attached.
        titlesViewModel.setErrorHandler(ex -> {
            if (host != null) {
                host.handleWebServiceError(ex);
            }
        });
        // Observing with the view's lifecycle stops updates once the view is gone; a new view gets
        // the last loaded list delivered again.
        titlesViewModel.getTitles(encounterContext).observe(getViewLifecycleOwner(), this::showTitles);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the screen title is shown again when the user comes back
        // from a book.
        if (host != null && activityTitle != null) {
            host.showTitle(activityTitle);
        }
    }

    private void showTitles(EducationTitlesList titles) {
        // Earlier rows are cleared so that a list delivered again does not add duplicate rows.
        list.removeAllViews();
        for (EducationTitle title : titles.getTitles()) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.wp_education_titles_cell, list, false);
            row.setText(title.getText());
            row.setOnClickListener(v -> {
                if (host != null) {
                    // The book gets the same stay and screen title and opens with DRILLDOWN
                    // navigation.
                    host.navigateTo(BookFragment.newInstance(title, encounterContext, activityTitle), NavigationType.DRILLDOWN);
                }
            });
            list.addView(row);
        }
    }
}
