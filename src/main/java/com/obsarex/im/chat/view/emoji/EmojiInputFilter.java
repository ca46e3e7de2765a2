package com.obsarex.im.chat.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.obsarex.im.chat.R;

/** Shows each emoji text of the inserted text as its image (the text itself stays as typed). */
public class EmojiInputFilter implements InputFilter {

    /** The emoji as they travel in messages, index-aligned with emojiResIds. */
    public static String[] emojiTexts = {"[joy]", "[heart_eyes]", "[sweat_smile]", "[yum]", "[scream]", "[smirk]", "[sob]"};
    /** The image of each emoji text. */
    public static int[] emojiResIds = {R.drawable.e_02_joy, R.drawable.e_03_heart_eyes, R.drawable.e_04_sweat_smile,
            R.drawable.e_07_yum, R.drawable.e_12_scream, R.drawable.e_14_smirk, R.drawable.e_23_sob};

    private final Context context;
    private final int sizePx;

    public EmojiInputFilter(Context context, float sizeSp) {
        this.context = context;
        sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, context.getResources().getDisplayMetrics());
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder text = null;
        String plain = source.subSequence(start, end).toString();
        for (int i = 0; i < emojiTexts.length; i++) {
            for (int at = plain.indexOf(emojiTexts[i]); at >= 0; at = plain.indexOf(emojiTexts[i], at + 1)) {
                if (text == null) {
                    text = new SpannableStringBuilder(source, start, end);
                }
                Drawable drawable = ContextCompat.getDrawable(context, emojiResIds[i]);
                drawable.setBounds(0, 0, sizePx, sizePx);
                text.setSpan(new ImageSpan(drawable), at, at + emojiTexts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // null keeps the source as it is.
        return text;
    }
}
