/*
 * Robolectric tests that drive MainActivity through launch, browsing, the toolbar buttons, its web
 * view clients, downloads, ads, rating, the exit dialog and analytics. Many reactions are posted
 * to the main looper rather than run inline, so the tests call idle() after actions. Work from
 * real threads, such as GCM registration or the local AppServer, needs waitFor instead. The tests
 * read results from the "Browser" preferences and from Robolectric shadows (last loaded URL,
 * started activities, toasts, dialogs, logs). Robolectric resets that state between tests.
 */
package telecharger.gratuit.tut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Runs every task already queued on the main looper. Without it, posted snackbars, ad
     * callbacks and dialog clicks would not have happened yet when the assertions run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about 10 seconds, idling the looper each round so
     * replies posted from background threads are delivered. If the condition is already true, the
     * loop does not run; if it never becomes true, the final assert fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The activity's own preference file. The tests read "cuantasVeces" (visit count), "esUnCopo"
     * (store install flag) and "SearchHistory" from it.
     */
    private static SharedPreferences browserPrefs() {
        return app().getSharedPreferences("Browser", Context.MODE_PRIVATE);
    }

    /**
     * Registers a bare package with the shadow package manager, so getPackageInfo lookups such as
     * Util.isFacebookInstalled find it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static void goOffline() {
        // A null active network makes Util.hasNetworkConnection return false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    private static WebViewClient client(MainActivity activity) {
        return shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * Idles first so a snackbar posted by the click exists. Returns null when no snackbar text
     * view is in the activity.
     */
    private static String snackbar(MainActivity activity) {
        idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static AppServer startServer() throws Exception {
        return new AppServer(Uri.parse(app().getString(R.string.server)).getPort());
    }

    /**
     * Robolectric reports no installer, and "com.android.vending".equals(null) is false, so
     * esUnCopo is 0 and no shortcut broadcast is expected. The first launch leaves the visit count
     * at 1.
     */
    @Test
    public void launchShowsWelcomeCountsVisitAndSavesInstallSource() {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_screen).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.web_view).getVisibility());
        assertEquals(1, browserPrefs().getInt("cuantasVeces", 0));
        assertEquals(0, browserPrefs().getInt("esUnCopo", -1));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void firstLaunchFromStoreAsksForShortcut() {
        // With the store as installer, isInstalledFromStore is true. The test expects esUnCopo 1
        // and an INSTALL_SHORTCUT broadcast whose target is the server URL plus "m".
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
        MainActivity activity = launch();
        assertEquals(1, browserPrefs().getInt("esUnCopo", 0));
        Intent shortcut = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(activity.getString(R.string.server) + "m", target.getDataString());
    }

    /**
     * Play Services is not installed here, so the registration list must stay empty. The server's
     * welcome message still arrives as a dialog. waitFor is needed because that message comes back
     * from another thread.
     */
    @Test
    public void serverMessageShowsAndNothingIsPushedWithoutPlayServices() throws Exception {
        AppServer server = startServer();
        try {
            launch();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertTrue(server.registrations.isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pushRegistrationReachesServer() throws Exception {
        // The Play Services package must be present before the activity starts GCM registration.
        install("com.google.android.gms");
        AppServer server = startServer();
        try {
            launch();
            waitFor(() -> !server.registrations.isEmpty());
            String registration = server.registrations.get(0);
            // The body is form-encoded, so the regex expects the id to begin with 123456789012
            // followed by a colon encoded as %3A.
            assertTrue(registration, registration.matches(".*regId=123456789012%3A[^&]+.*"));
            assertTrue(registration, registration.contains("package=telecharger.gratuit.tut"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void browseKeepsHistoryAcrossLaunches() {
        // Built through a controller rather than launch() so the test can later pause and stop
        // this same instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity).setCurrentFocus(activity.urlField);
        activity.urlField.setText("example.com");
        activity.findViewById(R.id.btn_go).performClick();
        assertEquals("http://example.com", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());

        activity.urlField.setText("kittens");
        // Enter in the URL field must act like the go button, and a word is expected to load as a
        // search-provider query.
        activity.urlField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(activity.getString(R.string.search_provider) + "kittens", shadowOf(activity.webView).getLastLoadedUrl());

        // Pausing and stopping must pause the web view and save both typed entries as a string
        // set. The next launch's suggestion adapter then holds 2 entries.
        controller.pause().stop();
        assertTrue(shadowOf(activity.webView).wasOnPauseCalled());
        assertEquals(Set.of("example.com", "kittens"), browserPrefs().getStringSet("SearchHistory", null));
        MainActivity next = launch();
        assertEquals(2, next.urlField.getAdapter().getCount());
    }

    @Test
    public void offlineBrowseShowsSnackbarAndKeepsEntry() {
        goOffline();
        MainActivity activity = launch();
        shadowOf(activity).setCurrentFocus(activity.urlField);
        activity.urlField.setText("example.com");
        activity.findViewById(R.id.btn_go).performClick();
        // Offline, the go button shows a snackbar and loads nothing, yet the typed text is still
        // added to the suggestions (count 1).
        assertEquals("No internet connection", snackbar(activity));
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(1, activity.urlField.getAdapter().getCount());
    }

    @Test
    public void navigationButtons() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_home).performClick();
        assertEquals(activity.getString(R.string.home_url), shadowOf(activity.webView).getLastLoadedUrl());
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        shadowOf(activity.webView).setCanGoBack(true);
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        activity.urlField.setText("typed");
        activity.findViewById(R.id.btn_stop).performClick();
        // The stop button is expected to clear the URL field.
        assertEquals("", activity.urlField.getText().toString());

        goOffline();
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals("No internet connection", snackbar(activity));
        // Offline, refresh shows the snackbar instead of reloading, so the reload count stays at
        // 1.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void pageProgressAndSilencedDialogs() {
        MainActivity activity = launch();
        View label = activity.findViewById(R.id.label_overlay);
        android.widget.ProgressBar progress = activity.findViewById(R.id.progress_bar);
        // The client is called directly, which stands for the web view starting a page. The field
        // must show the page URL and the label overlay must appear until onPageFinished hides it
        // along with the progress bar.
        client(activity).onPageStarted(activity.webView, "http://example.com/", null);
        assertEquals("http://example.com/", activity.urlField.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(40, progress.getProgress());
        client(activity).onPageFinished(activity.webView, "http://example.com/");
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());

        JsResult result = Shadow.newInstanceOf(JsResult.class);
        // Returning true and cancelling the result means the page's confirm() gets false and no
        // dialog appears.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onJsConfirm(activity.webView, "", "?", result));
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void linksForOtherApps() {
        MainActivity activity = launch();
        WebViewClient client = client(activity);
        // Each non-web scheme must be consumed (true) and handed to another app. mailto goes
        // through a chooser, tel to the dialer, and smsto passes its URI unchanged.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "mailto:a@b.c?subject=Hi"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "smsto:123"));
        assertEquals("smsto:123", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "map:Paris"));
        // A "map:" link is expected to become a maps query with the text after the colon, so
        // "map:Paris" gives q=Paris.
        assertEquals("http://maps.google.com/maps?q=Paris", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "ftp://h/f"));
        // An unknown scheme is still consumed, but only raises a toast. The count of 0 above shows
        // the earlier schemes raised none.
        assertEquals("Unhandled URL scheme: ftp://h/f", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsGoToDownloadManagerWhenPermitted() {
        MainActivity activity = launch();
        // Robolectric grants no permissions by default, so this grant is what lets the
        // PermissionsManager class call onGranted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("http://h/d/file.pdf", "", "", "application/pdf", 1);
        // A link whose path ends in a media suffix (see Util.isMediaUrl) is consumed and
        // downloaded. The .html link returns false, so the web view loads it itself.
        assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView, "http://h/a/song.mp3"));
        assertFalse(client(activity).shouldOverrideUrlLoading(activity.webView, "http://h/a/page.html"));
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, manager.getRequestCount());
        // Each download is expected to be saved under the last segment of its URL path.
        assertEquals("file.pdf", shadowOf(manager.getRequest(0)).getDestination().getLastPathSegment());
        assertEquals("song.mp3", shadowOf(manager.getRequest(1)).getDestination().getLastPathSegment());
    }

    @Test
    public void downloadsRefusedWithoutPermission() {
        MainActivity activity = launch();
        // With no permission granted, PermissionsManager calls onDenied. The test expects the
        // no_permission toast and no DownloadManager request.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("http://h/d/file.pdf", "", "", "application/pdf", 1);
        assertEquals(activity.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /**
     * Feeds each URL to shouldOverrideUrlLoading, as link clicks would, then idles once so the
     * posted ad request and close callbacks run.
     */
    private static void navigate(MainActivity activity, String... urls) {
        for (String url : urls) {
            client(activity).shouldOverrideUrlLoading(activity.webView, url);
        }
        idle();
    }

    @Test
    public void adsBetweenPagesFallBackToAdColonyAndNativeAdFillsHome() {
        MainActivity activity = launch();
        // Portrait orientation is how these tests see an interstitial on screen. With the ftp link
        // in between, it is expected only after the fourth link, while three http links are enough
        // in backWalksHistoryThenExitDialogNoAndMore.
        navigate(activity, "http://a.com/1", "ftp://a.com/x", "http://a.com/2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        navigate(activity, "https://a.com/3");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        TextView title = activity.findViewById(R.id.ads).findViewById(R.id.native_ad_title);
        // The native ad in the home layout must be filled. Clicking its call to action must log an
        // analytics event labelled Click.
        assertEquals("Placeholder ad", title.getText().toString());
        activity.findViewById(R.id.native_ad_call_to_action).performClick();
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.contains("label=Click")));
    }

    @Test
    public void firstAdSlotUsesFacebookWhenInstalled() {
        // With the Facebook app present, three links are expected to leave the orientation
        // unspecified, where the same three links give portrait without it.
        install("com.facebook.katana");
        MainActivity activity = launch();
        navigate(activity, "http://a.com/1", "http://a.com/2", "http://a.com/3");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void hiddenLiteralsAreBlocked() {
        MainActivity activity = launch();
        // A request whose path holds decoded literal 6 must be answered by a response with no
        // data. An ordinary path gets null, which lets the web view fetch it normally.
        WebResourceResponse blocked = client(activity).shouldInterceptRequest(activity.webView, "http://h/" + Util.decryptRc4(Util.getEncodedLiteral(6)));
        assertNull(blocked.getData());
        assertNull(client(activity).shouldInterceptRequest(activity.webView, "http://h/page"));
        // A link holding decoded literal 7 must be consumed rather than loaded.
        assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView, "http://h/" + Util.decryptRc4(Util.getEncodedLiteral(7))));
    }

    @Test
    public void rateDialogOnSecondLaunchAndStarsAndShare() {
        // A stored count of 1 makes this launch the second visit, which is when the rating dialog
        // is expected.
        browserPrefs().edit().putInt("cuantasVeces", 1).commit();
        MainActivity activity = launch();
        assertEquals("Do you like this app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        activity.findViewById(R.id.app_stars).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // AlertDialog routes button clicks through a handler on the main looper, so idle is needed
        // before the market intent has been started.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=telecharger.gratuit.tut", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing must send text that ends with the app's store details path.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=telecharger.gratuit.tut"));
    }

    @Test
    public void backWalksHistoryThenExitDialogNoAndMore() {
        MainActivity activity = launch();
        shadowOf(activity.webView).setCanGoBack(true);
        // While the web view can go back, Back must step back through its history instead of
        // opening the exit dialog.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        shadowOf(activity.webView).setCanGoBack(false);

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        // After "No", a closed ad must leave the app running.
        navigate(activity, "http://a.com/1", "http://a.com/2", "http://a.com/3");
        // Portrait means the interstitial was shown. Its close must not finish the activity after
        // "No" was chosen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // "More" must open exit_url and finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(activity.getString(R.string.exit_url), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitYesOfflineEndsApp() {
        goOffline();
        MainActivity activity = launch();
        activity.onBackPressed();
        // Offline, "Yes" is expected to end the app straight away.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsReachBothLoggersAndMessageErrorIsTracked() throws Exception {
        MainActivity activity = launch();
        // No AppServer runs in this test, so fetching the message fails. The test waits for the
        // "Mensaje" analytics event recording that failure.
        waitFor(() -> ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.contains("category=Mensaje")));
        MainActivity.trackEvent("Cat", "Act", "Lab", activity);
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.contains("category=Cat, action=Act, label=Lab")));
        // trackEvent must log to both the GoogleAnalytics and AppEventsLogger tags.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.contains("Label=Lab")));

        goOffline();
        MainActivity.trackEvent("Gone", "Act", "Lab", activity);
        // With no connection, trackEvent must log nothing to analytics.
        assertFalse(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.contains("Gone")));
    }

    @Test
    public void randomBetweenIncludesBothBounds() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // Both values must appear in 200 draws. The chance of seeing only one is 2 × 0.5^200,
            // which is negligible.
            seen.add(Util.randomBetween(1, 2));
        }
        assertEquals(Set.of(1, 2), seen);
    }
}
