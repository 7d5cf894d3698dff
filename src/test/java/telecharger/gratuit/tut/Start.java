/*
 * Runs the app the way a device with Play Services and a network would, and prints what ends up on
 * screen instead of asserting. It installs the Play Services package, starts AppServer on the port
 * of the app's server string, and launches MainActivity with a launcher intent. It then alternates
 * 50 ms sleeps with looper idles 60 times, about 3 seconds, so background replies are delivered.
 * Last it prints the visible view tree, the latest dialog if it is showing, and the latest toast.
 */
package telecharger.gratuit.tut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The app's start (mvn -B test -Dtest=Start, left out of the test run): starts the server
 * stand-in, launches MainActivity as the launcher does on a device online with Play Services, lets
 * the queued work run and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        AppServer server = new AppServer(Uri.parse(app.getString(R.string.server)).getPort());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Passing the launcher intent means getIntent in the activity sees MAIN with the LAUNCHER
        // category, as on a device.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        print(activity.getWindow().getDecorView(), "screen");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView(), "dialog");
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    /**
     * Depth-first walk. A view that is not shown (itself or an ancestor not visible) is skipped
     * along with its whole subtree. TextViews, which include buttons and edit fields, print their
     * text. Other views print only when they have an id, but their children are still visited.
     */
    private static void print(View view, String where) {
        if (!view.isShown()) {
            return;
        }
        // View.NO_ID is -1, so views without an id are named by their class. An id above 0 is
        // looked up as its resource entry name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        if (view instanceof TextView) {
            System.out.println(where + ": " + name + " \"" + ((TextView) view).getText() + "\"");
        } else if (view.getId() > 0) {
            System.out.println(where + ": " + name);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), where);
            }
        }
    }
}
