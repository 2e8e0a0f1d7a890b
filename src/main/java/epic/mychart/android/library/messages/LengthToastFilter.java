/*
 * Warns with a centered short toast when an edit would exceed the maximum length, then defers to
 * the standard length filter, which still trims the input.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

public class LengthToastFilter extends InputFilter.LengthFilter {

    private final int _maxLength;
    private Toast _toast;

    public LengthToastFilter(Context context, int max, String error) {
        super(max);
        _maxLength = max;
        _toast = Toast.makeText(context, error, Toast.LENGTH_SHORT);
        _toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Inserted minus replaced length: typing one character into a full field of max 10 gives 1
        // and a total of 11, so the toast shows; deletions have end equal to start and never
        // toast.
        int keep = (end - start) - (dend - dstart);
        int total = (dest.length() + keep);
        if (_toast != null && (end - start) != 0 && total > _maxLength) {
            _toast.show();
        }

        return super.filter(source, start, end, dest, dstart, dend);
    }
}
