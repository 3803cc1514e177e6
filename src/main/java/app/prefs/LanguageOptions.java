package app.prefs;

import a.c0_2;

import android.content.Context;

import java.util.List;

/**
 * The list order is the display order. The first value of each entry is the code stored under
 * selected_lang.
 */
public final class LanguageOptions {
    // Language code, native name and English name.
    public static final List<m5.h_2<String, String, String>> languages = c0_2.z(new m5.h_2[]{
            new m5.h_2<>("en", "English", "English"),
            new m5.h_2<>("hi", "हिन्दी", "Hindi"),
            new m5.h_2<>("mr", "मराठी", "Marathi"),
            new m5.h_2<>("gu", "ગુજરાતી", "Gujarati"),
            new m5.h_2<>("bn", "বাংলা", "Bengali"),
            new m5.h_2<>("ta", "தமிழ்", "Tamil"),
            new m5.h_2<>("te", "తెలుగు", "Telugu"),
            new m5.h_2<>("kn", "ಕನ್ನಡ", "Kannada"),
            new m5.h_2<>("ml", "മലയാളം", "Malayalam")});

    /**
     * Never returns null, and returns "en" when nothing is stored. The stored code is not checked
     * against languages.
     */
    public static String getSelectedLanguage(Context context) {
        String string = context.getApplicationContext().getSharedPreferences("lang_prefs", 0).getString("selected_lang", "en");
        return string == null ? "en" : string;
    }
}
