/*
 * Handles the external-jump dialog's result by opening the confirmed Uri through a view Intent
 * from the stored activity. Cancelling does nothing.
 */
package com.brivitra.patientengagement.core.extensibility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.utilities.IntentUtil;

public class GenericExternalJumpDialogFragmentListener implements ExternalJumpDialogFragment.Listener {
    private FragmentActivity activity;

    @Override
    public void onExternalJumpCancelled(Uri uri) {
        // no-op
    }

    @Override
    public void onExternalJumpConfirmed(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs fileDownloadArgs) {
        Intent intent = IntentUtil.createViewIntent(uri);
        // A FragmentActivity is a Context, so it can start the Intent directly. Nothing starts
        // when activity is null.
        Context context = this.activity;
        if(context != null) {
            context.startActivity(intent);
        }
    }
}
