package telecharger.gratuit.tut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class Util {
    private static final Random random = new Random();

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isFacebookInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalledFromStore(Context context) {
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /**
     * Stores "esUnCopo": 1 when the app came from the store, else 0. installShortcut reads it.
     */
    public static void saveCopoState(Context context, SharedPreferences prefs) {
        prefs.edit().putInt("esUnCopo", isInstalledFromStore(context) ? 1 : 0).apply();
    }

    public static String getSearchProvider(Context context) {
        return context.getString(R.string.search_provider);
    }

    public static String getHomeUrl(Context context) {
        return context.getString(R.string.home_url);
    }

    public static void showSnackbar(Context context, View view, String text, String length) {
        Snackbar.make(view, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Both bounds are included.
     */
    public static int randomBetween(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static void showRateDialog(final Activity activity, final int visitCount) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.trackEvent("Rate", "Action", "Rate on visit " + visitCount, activity);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rate_no, null)
                .show();
    }

    /**
     * The message is a JSON object with a title and a message. Anything else shows nothing.
     */
    public static void showJsonMessage(String json, Activity activity) {
        try {
            JSONObject message = new JSONObject(json);
            new AlertDialog.Builder(activity)
                    .setTitle(message.getString("title"))
                    .setMessage(message.getString("message"))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isMediaUrl(String url) {
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase().matches(".*\\.(mp3|mp4|m4a|aac|ogg|oga|wav|flac|3gp|webm|mkv|avi)");
    }

    /**
     * Stands in for the app's hidden literal table, which the first commit does not hold: an
     * opaque token for the index, never empty, that no URL holds.
     */
    public static String getEncodedLiteral(int index) {
        return "\u0000hidden-literal-" + index;
    }

    /**
     * Stands in for the decoder of the hidden literals, whose key the first commit does not hold:
     * it returns its argument unchanged.
     */
    public static String decryptRc4(String encoded) {
        return encoded;
    }
}
