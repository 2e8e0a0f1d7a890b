/*
 * Handles the visit-ended dialog's return-home button: it signs out of the MyChartRef session when
 * that component is registered, then asks the fragment's component host to reset its title using
 * the fragment's id.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.DialogInterface;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

class ReturnHomeClickListener implements DialogInterface.OnClickListener{

    /**
     * The fragment the dialog was shown from; its context and component host are used.
     */
    final MyChartNowFullscreenFragment fragment;

    ReturnHomeClickListener(MyChartNowFullscreenFragment patientNowFullscreenFragment) {
        this.fragment = patientNowFullscreenFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // End MyChart Ref Session
        IMyChartRefComponentAPI componentApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI.class);
        if (componentApi != null) {
            componentApi.signOut(fragment.getContext());
        }
        if (fragment.getComponentHost() != null) {
            // Skipped when the fragment has no component host.
            fragment.getComponentHost().setTitleResource(fragment.getId());
        }
    }
}
