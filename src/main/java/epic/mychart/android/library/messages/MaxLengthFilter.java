package epic.mychart.android.library.messages;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that rejects an edit, keeping the existing text, while the text after the edited range is shorter
 * than the limit.
 */
public class MaxLengthFilter implements InputFilter {
    private int _maxLength;

    public MaxLengthFilter(int maxLength) {
        _maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence src, int sStart, int sEnd, Spanned dest, int dStart, int dEnd) {
        // A limit of zero or less disables the check; returning the replaced slice of dest undoes
        // the edit, while null accepts it unchanged.
        if (_maxLength > 0 && (dest.length() - dEnd) < _maxLength) {
            return dest.subSequence(dStart, dEnd);
        }
        return null;
    }
}
