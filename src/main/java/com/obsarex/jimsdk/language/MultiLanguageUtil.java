package com.obsarex.jimsdk.language;

import androidx.core.os.ConfigurationCompat;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

/** The language the screens show, as a type number. */
public final class MultiLanguageUtil {

    /** English, and every language the app has no texts of (its default texts are English). */
    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_CHINESE_SIMPLIFIED = 1;
    public static final int LANGUAGE_CHINESE_TRADITIONAL = 2;

    private static final MultiLanguageUtil INSTANCE = new MultiLanguageUtil();

    private MultiLanguageUtil() {
    }

    public static MultiLanguageUtil getInstance() {
        return INSTANCE;
    }

    public int getLanguageType() {
        Locale locale = ConfigurationCompat.getLocales(Utils.getApp().getResources().getConfiguration()).get(0);
        if (locale == null || !"zh".equals(locale.getLanguage())) {
            return LANGUAGE_ENGLISH;
        }
        String country = locale.getCountry();
        boolean traditional = "Hant".equals(locale.getScript())
                || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
        return traditional ? LANGUAGE_CHINESE_TRADITIONAL : LANGUAGE_CHINESE_SIMPLIFIED;
    }
}
