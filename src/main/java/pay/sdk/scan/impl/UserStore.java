/*
 * Keeps user and identifier in public fields, loaded from the private "ppay_user" preferences and
 * null when absent. Each setter changes its field at once and writes the same key with apply,
 * which persists the value in the background.
 */
package pay.sdk.scan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's user code and identifier from the pay server, kept in SharedPreferences.
 */
public class UserStore {
    public String user;
    public String identifier;
    private final SharedPreferences preferences;

    public UserStore(Activity activity) {
        preferences = activity.getSharedPreferences("ppay_user", Context.MODE_PRIVATE);
        user = preferences.getString("user", null);
        identifier = preferences.getString("identifier", null);
    }

    public void setUser(String user) {
        this.user = user;
        preferences.edit().putString("user", user).apply();
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
        preferences.edit().putString("identifier", identifier).apply();
    }
}
