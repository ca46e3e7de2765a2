package com.obsarex.base.helper;

/** Cleans text the user is about to send. */
public final class TextFilter {

    private TextFilter() {
    }

    /**
     * Trims the text and drops control characters, keeping newlines and the mention separator
     * (vertical tab, U+000B) that the input bar puts after each @ mention.
     */
    public static String filter(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.trim().toCharArray()) {
            if (!Character.isISOControl(c) || c == '\n' || c == '\u000b') {
                out.append(c);
            }
        }
        return out.toString();
    }
}
