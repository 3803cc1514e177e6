/*
 * Supplies the fixed list of languages a user can pick, and reads the chosen language code from a
 * private preferences file, with English as the fallback.
 */
package app.prefs;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;

import android.content.Context;

import java.util.List;

public final class LanguageOptions {
    // Language code, native name and English name.
    public static final List<Triple<String, String, String>> languages = CollectionsKt.listOf(new Triple[]{
            new Triple<>("en", "English", "English"),
            new Triple<>("hi", "हिन्दी", "Hindi"),
            new Triple<>("mr", "मराठी", "Marathi"),
            new Triple<>("gu", "ગુજરાતી", "Gujarati"),
            new Triple<>("bn", "বাংলা", "Bengali"),
            new Triple<>("ta", "தமிழ்", "Tamil"),
            new Triple<>("te", "తెలుగు", "Telugu"),
            new Triple<>("kn", "ಕನ್ನಡ", "Kannada"),
            new Triple<>("ml", "മലയാളം", "Malayalam")});

    public static String getSelectedLanguage(Context context) {
        // Going through the application context opens the same preferences file whichever context
        // is passed in; a missing key yields "en".
        String string = context.getApplicationContext().getSharedPreferences("lang_prefs", Context.MODE_PRIVATE).getString("selected_lang", "en");
        // getString can still return null if null was stored, so this check keeps the result
        // non-null.
        return string == null ? "en" : string;
    }
}
