// One page of the SDK login pager: a favourite organization's username/password form, or (with no organization) the add-organization card.
package com.brivitra.patientengagement.authentication.login.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.views.UsernameAndLoginContainer;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * Keeps its organization in a field for direct use and also stores the organization's id in the
 * arguments, because the field does not survive when the fragment is recreated.
 */
public class OrgFragment extends Fragment {

    private static final String ORG_ID_KEY = "ORG_ID_KEY";

    @Nullable
    private OrganizationLogin _org;
    private ScrollView _scrollView;
    private TextView _orgName;
    private UsernameAndLoginContainer _loginContainer;

    /** A null organization makes this page the add-organization card. */
    public static OrgFragment newInstance(@Nullable OrganizationLogin org) {
        OrgFragment fragment = new OrgFragment();
        // Set directly on the instance and lost on recreation, which is why onCreate can rebuild
        // it from the stored id.
        fragment._org = org;
        Bundle arguments = new Bundle();
        // A null organization stores a null id, so a recreated add-organization card stays a card
        // because onCreate skips the lookup.
        arguments.putString(ORG_ID_KEY, org != null ? org.getOrgId() : null);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page restored by the pager gets its organization back from the login screen's model.
        String orgId = getArguments() != null ? getArguments().getString(ORG_ID_KEY) : null;
        if (_org == null && orgId != null) {
            // The lookup uses the activity-scoped LoginLiveModel, so every page of the pager reads
            // the same model.
            _org = new ViewModelProvider(requireActivity()).get(LoginLiveModel.class).getOrganization(orgId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_login_org_fragment, container, false);
        _scrollView = root.findViewById(R.id.wp_org_scroll_view);
        _orgName = root.findViewById(R.id.wp_org_name);
        _loginContainer = root.findViewById(R.id.wp_username_and_login_container);
        CoreButton addOrgButton = root.findViewById(R.id.wp_add_org_card_button);
        CoreButton loginButton = root.findViewById(R.id.wp_login_button);
        loginButton.setText(getString(R.string.wp_login_login_button));
        addOrgButton.setText(getString(R.string.wp_login_accessibility_add_org_card));
        // Exactly one of the add-organization button or the login form is shown, depending on
        // whether an organization is set.
        addOrgButton.setVisibility(_org == null ? View.VISIBLE : View.GONE);
        _loginContainer.setVisibility(_org == null ? View.GONE : View.VISIBLE);
        addOrgButton.setOnClickListener(v -> {
            // If no host implementation is registered, the click does nothing.
            IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
            if (hostingApplication != null) {
                startActivity(hostingApplication.getOrgSelectionIntent(requireContext()));
            }
        });
        populateViews();
        return root;
    }

    /** Binds the organization's name and login form again (after its data or login methods changed). */
    public void populateViews() {
        // Returns early before onCreateView has run or on the add-organization card, since there
        // is nothing to bind.
        if (_org == null || _loginContainer == null) {
            return;
        }
        _orgName.setText(_org.getOrgName());
        _loginContainer.bind(_org);
    }

    public void onLoginMethodsChanged() {
        populateViews();
    }

    public boolean isCorrectOrgId(String orgId) {
        // A page without an organization never matches, and a null orgId makes equals return
        // false.
        return _org != null && _org.getOrgId().equals(orgId);
    }

    public void putFocusBackBeforeLoginAttempt() {
        if (_loginContainer != null) {
            _loginContainer.putFocusBackBeforeLoginAttempt();
        }
    }

    public void scrollToTop() {
        if (_scrollView != null) {
            // Scrolls back to the top; before the view exists, the call does nothing.
            _scrollView.scrollTo(0, 0);
        }
    }

    /** While the organizations are being managed, the login form is hidden. */
    public void toggleEditMode(boolean isEditing) {
        if (_loginContainer != null && _org != null) {
            // INVISIBLE keeps the form's space, so the page does not reflow while editing; the
            // add-organization card is never changed.
            _loginContainer.setVisibility(isEditing ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
