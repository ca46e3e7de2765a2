/*
 * Caps a text field's length while keeping EmojiInputFilter's emoji images: the inserted text is
 * trimmed first, then the parent spans what remains.
 */
package com.obsarex.im.chat.view.emoji;

import android.content.Context;
import android.text.Spanned;

/** EmojiInputFilter for the input, which also keeps the whole text within maxLength chars. */
public class EmojiLargeInputFilter extends EmojiInputFilter {

    private final int maxLength;

    public EmojiLargeInputFilter(Context context, float sizeSp, int maxLength) {
        super(context, sizeSp);
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left once the replaced range is gone: maxLength 10, dest of 8 chars and nothing
        // replaced give 2.
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        }
        if (keep < end - start) {
            end = start + keep;
            CharSequence cut = super.filter(source, start, end, dest, dstart, dend);
            // Null from the parent would keep the whole source, so the cut part is returned
            // instead.
            return cut != null ? cut : source.subSequence(start, end);
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
