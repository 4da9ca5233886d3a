/*
 * Builds styled text piece by piece: each append adds text at the end, appendWithSpans also sets
 * the given spans over just that piece. The builder itself is the CharSequence handed to setText.
 */
package com.fenrovio.common.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class SpanBuilder extends SpannableStringBuilder {

    public SpanBuilder() {
        super();
    }

    public SpanBuilder(CharSequence text) {
        super(text);
    }

    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * 追加文字，并给这段文字设置样式
     */
    public SpanBuilder appendWithSpans(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
