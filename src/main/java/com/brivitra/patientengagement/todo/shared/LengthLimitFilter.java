/*
 * Input filter that still truncates text through the platform LengthFilter, and also shows a
 * centred toast when an insertion would push the field past its maximum.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

public class LengthLimitFilter extends InputFilter.LengthFilter {
    private Toast toast;
    private final int maxLength;

    public LengthLimitFilter(Context ctx, int max, String message) {
        super(max);
        maxLength = max;
        toast = ToastUtil.makeText(ctx, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = end - start;
        // The length after the edit is the current length, plus the inserted characters, minus the
        // replaced span. For example, a field of 8 characters where 2 are replaced by 5 gives 8 +
        // (5 - 2) = 11.
        int newLength = dest.length() + (keep - (dend - dstart));

        // Pure deletions have a keep of zero, so they never show the toast.
        if (toast != null && keep != 0 && newLength > maxLength) {
            toast.show();
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
