/*
 * Input filter that rejects an entire insertion when any character in it is a Unicode space
 * separator. Returning "" drops the inserted text, while returning null keeps it unchanged.
 */
package app.login.callbacks;

import android.text.InputFilter;
import android.text.Spanned;

public final class NoSpaceInputFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence sequence, int start, int end, Spanned spanned, int dstart, int dend) {
        if (sequence.length() != 0) {
            for (int i = start; i < end; i += 1) {
                // isSpaceChar matches space, line and paragraph separators but not tabs. So
                // pasting "a b" inserts nothing, while "a\tb" is accepted.
                if (Character.isSpaceChar(sequence.charAt(i))) {
                    return "";
                }
            }
        }

        return null;
    }
}
