/*
 * Host fragment for a component fragment handed to an embedding app (WPAPICareTeam): it shows the
 * wrapped fragment in its own container and serves the component's host calls, drilling down
 * within itself and opening new workflows and popovers in a ComponentActivity.
 */
package epic.mychart.android.library.components;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;

/**
 * Serves the component host calls through its child fragment manager: drilldowns stack up in its
 * frame, replacements clear the stack, alerts show as dialogs, and any other navigation type
 * starts a ComponentActivity.
 */
public class ComponentHostFragment extends Fragment implements IComponentHost {
    private static final String FRAGMENT_TAG = "fragmentTag";

    /** The fragment to show on first creation; after recreation the child manager restores it. */
    private Fragment wrappedFragment;

    /**
     * The fragment is kept only in a field, not in the arguments, so a host recreated by the
     * system has it null and relies on the child manager's saved state.
     */
    public static ComponentHostFragment wrapFragment(Fragment fragment) {
        ComponentHostFragment host = new ComponentHostFragment();
        host.wrappedFragment = fragment;
        return host;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.wp_component_frame);
        // Runs only on first creation: after recreation the child manager restores the child
        // itself, and replacing it again would build a second copy.
        if (savedInstanceState == null && wrappedFragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.wp_component_frame, wrappedFragment, FRAGMENT_TAG).commit();
        }
        return frame;
    }

    @Override
    public void showTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public boolean handleWebServiceError(WebServiceFailedException error) {
        FragmentManager fm = getChildFragmentManager();
        // A failed request takes the user back one drilldown level; with nothing stacked it
        // returns false, leaving the error unhandled here.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleFatalError(WebServiceFailedException error) {
        // Fatal errors are never handled by this host.
        return false;
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType type) {
        // Delegates with no shared-element transitions.
        navigateWithTransitions(fragment, type, null);
    }

    @Override
    public void navigateWithTransitions(Fragment fragment, NavigationType type, Pair<View, String>[] transitions) {
        FragmentManager fm = getChildFragmentManager();
        switch (type) {
            case DRILLDOWN:
                // A drilldown is added to the back stack so that handleWebServiceError or the back
                // button can return to the previous fragment.
                fm.beginTransaction().replace(R.id.wp_component_frame, fragment, FRAGMENT_TAG).addToBackStack(null).commit();
                break;
            case REPLACEMENT:
                // Pops every entry before replacing, so the new fragment becomes the root of the
                // frame.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction().replace(R.id.wp_component_frame, fragment, FRAGMENT_TAG).commit();
                break;
            case ALERT:
                // Only a DialogFragment can be shown as an alert; any other fragment sent with
                // this type is ignored.
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).show(fm, FRAGMENT_TAG);
                }
                break;
            default:
                // Any other type opens the fragment in a new ComponentActivity; requireContext
                // throws if the host is not attached.
                startActivity(ComponentActivity.createIntent(requireContext(), fragment));
                break;
        }
    }

    @Override
    public void setTitleResource(int titleResourceId) {
        if (getActivity() != null) {
            getActivity().setTitle(titleResourceId);
        }
    }
}
