// Pager adapter of the SDK login screen: one page per favourite organization, then the add-organization card when it is shown.
package com.brivitra.patientengagement.authentication.login.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brivitra.patientengagement.authentication.login.fragments.OrgFragment;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;

import java.util.ArrayList;
import java.util.List;

public class OrgViewPagerAdapter extends FragmentStateAdapter {

    private final List<OrganizationLogin> _orgs = new ArrayList<>();
    private boolean _showAddOrg;

    public OrgViewPagerAdapter(@NonNull Fragment fragment, boolean showAddOrg) {
        super(fragment);
        _showAddOrg = showAddOrg;
    }

    public void setOrgs(List<OrganizationLogin> orgs) {
        _orgs.clear();
        _orgs.addAll(orgs);
        notifyDataSetChanged();
    }

    public void setShowAddOrg(boolean showAddOrg) {
        if (_showAddOrg != showAddOrg) {
            _showAddOrg = showAddOrg;
            notifyDataSetChanged();
        }
    }

    /** The organization on the page, or null for the add-organization card (or a position out of range). */
    @Nullable
    public OrganizationLogin getOrgAtPosition(int position) {
        return position >= 0 && position < _orgs.size() ? _orgs.get(position) : null;
    }

    public boolean containsOrg(String orgId) {
        for (OrganizationLogin org : _orgs) {
            if (org.getOrgId().equals(orgId)) {
                return true;
            }
        }
        return false;
    }

    /** The add-organization card has an id of its own, so an organization page taking its place is made anew. */
    @Override
    public long getItemId(int position) {
        return position < _orgs.size() ? _orgs.get(position).getOrgId().hashCode() : Long.MAX_VALUE;
    }

    @Override
    public boolean containsItem(long itemId) {
        if (itemId == Long.MAX_VALUE) {
            return _showAddOrg;
        }
        for (OrganizationLogin org : _orgs) {
            if (org.getOrgId().hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return OrgFragment.newInstance(getOrgAtPosition(position));
    }

    @Override
    public int getItemCount() {
        return _orgs.size() + (_showAddOrg ? 1 : 0);
    }
}
