/*
 * Handles the storage permission request started from the statement PDF screen. When access is
 * granted it opens the fragment's current PDF file through DeviceUtil, and when access is denied
 * it shows a short toast. Permanent denial and cancellation are ignored, so the user gets no
 * feedback in those cases.
 */
package epic.mychart.android.library.billing;

import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.utilities.PermissionUtil;

class StoragePermissionCallback implements PermissionUtil.PermissionRequestCallback
    {

        final StatementPdfFragment statementPdfFragment;

        StoragePermissionCallback(StatementPdfFragment statementPdfFragment)
        {
            this.statementPdfFragment = statementPdfFragment;
        }

        @Override
        public void onPermissionGranted()
        {
            // The file is read at the moment access is granted, not when this callback was built.
            DeviceUtil.openFile(statementPdfFragment.requireContext(), StatementPdfFragment.getPdfFile(statementPdfFragment));
        }

        @Override
        public void onPermissionDenied()
        {
            ToastUtil.makeText(statementPdfFragment.getContext(), R.string.wp_pdf_no_permission, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPermissionPermanentlyDenied() {

        }

        @Override
        public void onPermissionRequestCanceled() {

        }

    }
