/*
 * Stores the logged-in user's id, name, mobile and balance in a private preferences file. It reads
 * back only the name and mobile, each null until a session has been saved.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserSessionStore {
    public final SharedPreferences prefs;

    public UserSessionStore(Context context) {
        this.prefs = context.getSharedPreferences("laxmi777_prefs", Context.MODE_PRIVATE);
    }

    public final String getUserName() {
        return this.prefs.getString("user_name", null);
    }

    public final String getUserMobile() {
        return this.prefs.getString("user_mobile", null);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so the
     * getters see the new session immediately. The balance is kept as text.
     */
    public final void saveUserSession(int userId, String name, String mobile, String balance) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("is_logged_in", true);
        editor.putString("user_name", name);
        editor.putString("user_mobile", mobile);
        editor.putInt("user_id", userId);
        editor.putString("user_balance", balance);
        editor.apply();
    }
}
