/*
 * Static helpers that create a PrecomputedText.Params.Builder for a TextPaint and call build() on
 * one. The built Params are discarded. PrecomputedText needs API 28.
 */
package app.tasks;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class TextParamsHelper {
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void build(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
