package com.obsarex.base.helper;

public final class TextFilter {

    private TextFilter() {
    }

    /** Trims and drops control characters, keeping newlines and the mention separator U+000B. */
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
