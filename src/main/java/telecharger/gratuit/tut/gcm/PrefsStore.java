/*
 * Stores the GCM sender id and the push server URL in the private preference file "gcm". Both
 * getters return an empty string until a setter has run. apply writes to disk in the background,
 * but a later get in the same process already sees the new value.
 */
package telecharger.gratuit.tut.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the GCM sender id and the push server's URL in the app's preferences.
 */
public class PrefsStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static void setSenderId(Context context, String senderId) {
        prefs(context).edit().putString("senderId", senderId).apply();
    }

    public static String getSenderId(Context context) {
        return prefs(context).getString("senderId", "");
    }

    public static void setServerUrl(Context context, String serverUrl) {
        prefs(context).edit().putString("serverUrl", serverUrl).apply();
    }

    public static String getServerUrl(Context context) {
        return prefs(context).getString("serverUrl", "");
    }
}
