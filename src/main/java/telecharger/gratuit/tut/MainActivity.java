/*
 * An activity that hosts an in-app web browser with a URL or search bar, back, forward, home,
 * reload and stop buttons, and a suggestion list built from past entries kept in
 * SharedPreferences. onCreate counts launches, shows rate prompts, and, only when a connection
 * exists at that moment, starts push registration, fetches a server message, sets up analytics and
 * loads Facebook and AdColony ads. Page navigation goes through a custom WebViewClient that hands
 * mail, phone, SMS and map links to other apps, starts media and file downloads through
 * DownloadManager after a storage permission request, and counts page loads to decide when
 * interstitials appear. Pressing back with no web history opens an exit dialog, and exitRequested
 * lets the ad listeners end the app once an exit ad closes or fails.
 */
package telecharger.gratuit.tut;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.graphics.Bitmap;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.leakcanary.LeakCanary;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import telecharger.gratuit.tut.gcm.DeviceInfoReporter;
import telecharger.gratuit.tut.gcm.GcmRegistrar;
import telecharger.gratuit.tut.gcm.PrefsStore;
import telecharger.gratuit.tut.gcm.RegistrationCallback;

/**
 * Most state lives in fields shared between onCreate, the button listeners and the WebView
 * callbacks, so the ad objects, tracker and logger stay null when onCreate ran without a
 * connection.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static and assigned only in the online branch of onCreate; trackEvent checks it for null, so
     * events sent before that point, or after an offline start, are dropped.
     */
    public static Tracker tracker;

    ImageButton starsButton;
    ImageButton shareButton;
    Context appContext;
    Activity activity;
    WebView webView;
    AutoCompleteTextView urlField;

    private LinearLayout adContainer;
    private LinearLayout nativeAdView;

    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;

    /**
     * Loaded in onCreate and written back in onStop and onDestroy; being a set, a repeated entry
     * is stored once.
     */
    private Set<String> searchHistory;
    SharedPreferences prefs;

    /**
     * Created in onCreate just before the tracker, so whenever trackEvent finds the tracker
     * non-null this logger has been set as well.
     */
    private static AppEventsLogger appEventsLogger;
    private GoogleAnalytics analytics;
    private RequestQueue requestQueue;

    /**
     * Launch counter read from the "cuantasVeces" preference and incremented once per onCreate.
     */
    private int visitCount;

    // Variable intersticial
    private int interstitialCounter = 1;

    /**
     * This is only ever set to true, when the exit dialog is answered "Yes". From then on, any ad
     * close, error or click handled below ends the app.
     */
    private boolean exitRequested = false;

    /**
     * Rebuilds the suggestion adapter only when the value is new, so resubmitting the same text
     * costs nothing.
     */
    private void addSearchToHistory(String value) {
        if (!searchHistory.contains(value)) {
            searchHistory.add(value);
            updateSuggestions();
        }
    }

    /**
     * Sends one event to both Google Analytics and the Facebook app events logger; with no
     * connection or no tracker the call does nothing and nothing is queued for later.
     */
    public static void trackEvent(String category, String action, String label, Context context) {
        if (Util.hasNetworkConnection(context)) {
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());

                Bundle params = new Bundle();
                params.putString("Category", category);
                params.putString("Action", action);
                params.putString("Label", label);

                // Every event goes under the single name "Studio", with the three strings carried
                // as parameters.
                appEventsLogger.logEvent("Studio", params);
            }
        }
    }

    /**
     * Creates the Facebook interstitial only when Util reports the Facebook app installed;
     * otherwise interstitialAd stays null and showInterstitial returns false, sending callers to
     * AdColony.
     */
    private void loadInterstitial() {
        if (Util.isFacebookInstalled(activity)) {
            interstitialAd = new InterstitialAd(activity, activity.getResources().getString(R.string.facebook_inter));

            InterstitialAdListener adListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // After a normal dismissal a new ad is loaded right away, so the next
                    // showInterstitial has one ready; after the exit dialog's "Yes" the app ends
                    // instead.
                    if (exitRequested) {
                        finish();
                        System.exit(0);
                    } else {
                        interstitialAd.loadAd();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // If exiting, no dismissal callback will follow a failed ad, so the app has to
                    // end here.
                    trackEvent("FaceBook Ads", "Interstitial", "Error: " + adError, appContext);

                    if (exitRequested) {
                        finish();
                        System.exit(0);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    trackEvent("FaceBook Ads", "Interstitial", "Click", appContext);

                    // Clicking an ad during exit ends the app instead of returning to the browser.
                    if (exitRequested) {
                        finish();
                        System.exit(0);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            interstitialAd.setAdListener(adListener);
            interstitialAd.loadAd();
        }
    }

    /**
     * Makes a fresh adapter from the set's current contents on each call; suggestion order follows
     * HashSet iteration, not the order entries were typed.
     */
    private void updateSuggestions() {
        AutoCompleteTextView textView = findViewById(R.id.text_url);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, searchHistory.toArray(new String[searchHistory.size()]));
        textView.setAdapter(adapter);
    }

    /**
     * apply writes asynchronously, so this is cheap enough to call from both onStop and onDestroy.
     */
    private void saveSearchHistory() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("SearchHistory", searchHistory);
        editor.apply();
    }

    /**
     * Reached from the go button and the Enter key on the URL field; hiding the keyboard uses
     * getCurrentFocus, which assumes a view holds focus at that moment.
     */
    final void submitUrl() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The entry joins the history before the connection check, so text typed while offline is
        // still remembered.
        addSearchToHistory(urlField.getText().toString());

        if (Util.hasNetworkConnection(this)) {
            View viewWelcome = findViewById(R.id.welcome_screen);
            viewWelcome.setVisibility(View.INVISIBLE);

            View viewWeb = findViewById(R.id.web_view);
            viewWeb.setVisibility(View.VISIBLE);

            String scheme;
            String url = urlField.getText().toString();

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                // The dot is escaped because split takes a regular expression, where a bare dot
                // would match every character.
                scheme = url.split("\\.")[0];

                if (url.equals(scheme)) {
                    trackEvent("Navegador", "Buscar", url, appContext);
                    // Uri.encode makes the query safe to append, for example "red cats" becomes
                    // "red%20cats" after the provider prefix.
                    url = Util.getSearchProvider(appContext) + Uri.encode(url);
                } else {
                    trackEvent("Navegador", "Navegar", url, appContext);
                    url = "http://" + url;
                }
            }

            webView.loadUrl(url);
        } else {
            Util.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.no_internet)), "LONG");
        }
    }

    /**
     * Kept as fields so onCreate can attach the same listener objects to the toolbar buttons.
     */
    private View.OnClickListener searchListener = new View.OnClickListener() {
        public void onClick(View v) {
            submitUrl();
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            goBack();
        }
    };

    private View.OnClickListener forwardListener = new View.OnClickListener() {
        public void onClick(View v) {
            goForward();
        }
    };

    private View.OnClickListener homeListener = new View.OnClickListener() {
        public void onClick(View v) {
            loadHome();
        }
    };

    private View.OnClickListener reloadListener = new View.OnClickListener() {
        public void onClick(View v) {
            reloadPage();
        }
    };

    private View.OnClickListener stopListener = new View.OnClickListener() {
        public void onClick(View v) {
            stopPage();
        }
    };

    /**
     * Does nothing at the start of the history, unlike the hardware back key, which then opens the
     * exit dialog.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * Reveals the web view over the welcome screen before loading the home address from Util, the
     * same swap submitUrl performs.
     */
    private void loadHome() {
        if (Util.hasNetworkConnection(this)) {
            View viewWelcome = findViewById(R.id.welcome_screen);
            viewWelcome.setVisibility(View.INVISIBLE);

            View viewWeb = findViewById(R.id.web_view);
            viewWeb.setVisibility(View.VISIBLE);

            webView.loadUrl(Util.getHomeUrl(appContext));
        } else {
            Util.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.no_internet)), "LONG");
        }
    }

    private void reloadPage() {
        if (Util.hasNetworkConnection(this)) {
            webView.reload();
        } else {
            Util.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.no_internet)), "SHORT");
        }
    }

    /**
     * Clearing the field is temporary; the next onPageStarted writes the new page's URL back into
     * it.
     */
    private void stopPage() {
        webView.stopLoading();
        urlField.setText("");
    }

    /**
     * False when no Facebook interstitial was created or its show call reports that nothing was
     * displayed; showAdForStep then falls back to AdColony.
     */
    private boolean showInterstitial() {
        return interstitialAd != null && interstitialAd.show();
    }

    /**
     * Requests a new AdColony interstitial on every call and shows it as soon as the request is
     * filled, so there is no preloading.
     */
    private void showAdColonyAd() {
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onClosed(AdColonyInterstitial adColonyAd) {
                if (exitRequested) {
                    finish();
                    System.exit(0);
                } else {
                    // Locks the screen to portrait after the ad closes.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void onClicked(AdColonyInterstitial adColonyAd) {
                trackEvent("AdColony", "Interstitial", "Click", appContext);
            }

            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyAd) {
                adColonyAd.show();
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                trackEvent("AdColony", "Interstitial", "Error", appContext);

                // An unfilled request during exit produces no close callback, so the app is ended
                // here instead.
                if (exitRequested) {
                    finish();
                    System.exit(0);
                }
            }
        };

        AdColony.requestInterstitial(getString(R.string.adcolony_zone), listener);
    }

    private boolean isPlayServicesAvailable() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);

        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Two stages: GcmRegistrar produces a registration id, then DeviceInfoReporter sends it to the
     * server; every outcome, including an empty id, is reported as a "Register GCM" event.
     */
    private void registerGcm() {
        if (isPlayServicesAvailable()) {
            GcmRegistrar.getInstance(appContext).register(new RegistrationCallback() {

                @Override
                public void onSuccess(String registrationId) {
                    // Send it a registration id to your server
                    if (registrationId != null && !registrationId.isEmpty()) {

                        DeviceInfoReporter.getInstance(appContext).sendToServer(registrationId, new RegistrationCallback() {

                            @Override
                            public void onSuccess(String msg) {
                                trackEvent("Register GCM", "Ok", msg, appContext);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                trackEvent("Register GCM", "Fail", errorMessage, appContext);
                            }
                        });

                    } else {
                        trackEvent("Register GCM", "Fail", "Empty", appContext);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    trackEvent("Register GCM", "Fail", errorMessage, appContext);
                }

            });
        }
    }

    /**
     * Step 1 tries the Facebook interstitial and falls back to AdColony; any other step goes
     * straight to AdColony. With no connection nothing is shown.
     */
    public void showAdForStep(int step) {
        if (Util.hasNetworkConnection(activity)) {
            switch (step) {
                case 1:
                    if (!showInterstitial()) {
                        showAdColonyAd();
                    }
                    break;
                case 2:
                    showAdColonyAd();
                    break;
                default:
                    showAdColonyAd();
                    break;
            }
        }
    }

    /**
     * Both thresholds come from string resources. With first_inter 3 and next_inter 5, the third
     * http(s) navigation shows step 1, and navigations 8, 13, 18 pick a step through
     * Util.randomBetween(1, 2).
     */
    public void maybeShowInterstitial() {
        int nextInter = Integer.valueOf(getString(R.string.next_inter));
        int firstInter = Integer.valueOf(getString(R.string.first_inter));

        if (interstitialCounter == firstInter) {
            showAdForStep(1);
        } else if ((interstitialCounter - firstInter) % nextInter == 0) {
            showAdForStep(Util.randomBetween(1, 2));
        }

        // Incremented after the check, so the first call tests the counter's starting value of 1.
        interstitialCounter++;
    }

    /**
     * Runs only on the first launch with a connection, after Util.saveCopoState has already run
     * earlier in onCreate; it needs the "esUnCopo" preference to be 1 and
     * Util.isInstalledFromStore to agree.
     */
    public void installShortcut() {
        SharedPreferences preferences = getSharedPreferences("Browser", MODE_PRIVATE);

        int installedFromStore = preferences.getInt("esUnCopo", 0);

        if (installedFromStore == 1) {
            if (Util.isInstalledFromStore(this)) {
                // The shortcut opens the configured server address with "m" appended in whatever
                // app handles ACTION_VIEW.
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server) + "m"));

                Intent shortcutIntent = new Intent();
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, downloadIntent);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_next_download));
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_int));
                // Asks the launcher not to add a second copy if a shortcut with this name already
                // exists.
                shortcutIntent.putExtra("duplicate", false);
                // Uses the legacy launcher broadcast; launchers that ignore it add nothing, but
                // the event below is still sent.
                shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                getApplicationContext().sendBroadcast(shortcutIntent);

                // Register the installed shortcut
                trackEvent("Icon", "Installed", "True", appContext);
            }
        }
    }

    protected void installLeakCanary() {
        // LeakCanary's analysis runs in a separate process, and installing there too would watch
        // the analyzer itself.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(getApplication());
        }
    }

    @Override
    public void onBackPressed() {
        // Web history takes priority, so the exit dialog appears only on the first page of the
        // session.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.exit, null);
            final Button yes = dialogLayout.findViewById(R.id.yes);
            final Button more = dialogLayout.findViewById(R.id.more);
            final Button no = dialogLayout.findViewById(R.id.no);

            dialog.setContentView(dialogLayout);
            dialog.show();

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    trackEvent("Exit", "Action", "Yes", appContext);

                    // Set before the ad is shown, so an ad started from "Yes" finishes the app in
                    // its listener instead of returning to the browser.
                    exitRequested = true;

                    // The exit ad is shown only when the exit_inter resource is "1" and a
                    // connection exists; the AdColony listener then ends the app when the ad
                    // closes or is not filled.
                    if (getString(R.string.exit_inter).equals("1") && Util.hasNetworkConnection(MainActivity.this)) {
                        showAdForStep(2);
                    } else {
                        finish();
                    }
                }
            });

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent("Exit", "Action", "More", appContext);

                    dialog.dismiss();

                    // Two separate events are logged for this one button, one under "Exit" and one
                    // under "Exit menu".
                    trackEvent("Exit menu", "Button", "More", appContext);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.exit_url)));
                    // Opens the configured exit address in another app, then closes this activity.
                    startActivity(intent);
                    finish();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent("Exit", "Action", "No", appContext);
                    // Only closes the dialog.
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appContext = getApplicationContext();
        activity = MainActivity.this;

        installLeakCanary();

        prefs = getSharedPreferences("Browser", MODE_PRIVATE);

        // Written back at once so the count survives even if this launch ends abruptly.
        visitCount = prefs.getInt("cuantasVeces", 0);
        visitCount++;

        prefs.edit().putInt("cuantasVeces", visitCount).apply();

        // Launch 1 records state through Util.saveCopoState; even launches 2 through 20 show the
        // rate dialog, and after launch 20 it is no longer shown automatically.
        if (visitCount == 1) {
            Util.saveCopoState(this, prefs);
        } else if (visitCount == 2 || visitCount == 4 || visitCount == 6 || visitCount == 8 || visitCount == 10 || visitCount == 12 || visitCount == 14 || visitCount == 16 || visitCount == 18 || visitCount == 20) {
            Util.showRateDialog(this, visitCount);
        }

        // The sender id and push endpoint are stored before registerGcm runs further down.
        PrefsStore.setSenderId(appContext, appContext.getResources().getString(R.string.sender));
        PrefsStore.setServerUrl(appContext, appContext.getResources().getString(R.string.server) + "push");

        // Copied into a new HashSet so later additions do not modify the set instance returned by
        // SharedPreferences.
        searchHistory = new HashSet<>(prefs.getStringSet("SearchHistory", new HashSet<String>()));
        updateSuggestions();

        /**************************************************************************************************************
         *  If you have internet connection, GCM registration starts.                                                 *
         *  First interstitial and native ads are loaded                                                              *
         **************************************************************************************************************/
        if (Util.hasNetworkConnection(this)) {
            // Everything in this block depends on a connection at creation time; a connection that
            // appears later does not create the tracker or the ads.
            registerGcm();

            if (visitCount == 1) {
                installShortcut();
            }

            // The message is fetched from the server base address followed by the package name and
            // ".json".
            String msgUrl = getResources().getString(
                    R.string.server) + getPackageName() + ".json";

            StringRequest req = new StringRequest(msgUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    try {
                        // Re-encoding as ISO-8859-1 then decoding as UTF-8 reinterprets bytes read
                        // as Latin-1, for example "Ã©" becomes %C3%A9 and then "é".
                        String msg = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                        Util.showJsonMessage(msg, activity);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            trackEvent("Mensaje", "Error", String.valueOf(error), appContext);
                        }
                    }
            );

            // Request message. The queue's threads are stopped in onDestroy.
            requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(req);

            // Facebook initialization
            FacebookSdk.sdkInitialize(this);
            appEventsLogger = AppEventsLogger.newLogger(this);
            AppEventsLogger.activateApp(this);

            loadInterstitial();

            // Google Analytics initialization
            analytics = GoogleAnalytics.getInstance(this);

            // Queued analytics hits are dispatched every 1800 seconds, that is every 30 minutes.
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker(getResources().getString(R.string.g_analytics));
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);

            adContainer = findViewById(R.id.ads);

            nativeAd = new NativeAd(this, getString(R.string.facebook_native));
            nativeAd.loadAd();

            AdColony.configure(this, getString(R.string.adcolony_app), getString(R.string.adcolony_zone));

            AdListener nativeAdListener = new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Clears any earlier view registration before the ad is bound to the freshly
                    // inflated layout.
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }

                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    // Inflated against adContainer for its layout parameters but not attached,
                    // then added explicitly on the next line.
                    nativeAdView = (LinearLayout) inflater.inflate(R.layout.fbnative, adContainer, false);
                    adContainer.addView(nativeAdView);

                    ImageView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdBody.setText(nativeAd.getAdBody());

                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                    // The AdChoices container is looked up in the activity layout, not inside the
                    // inflated ad view.
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(MainActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdBody);
                    clickableViews.add(nativeAdCallToAction);

                    // Taps on any of these four views count as clicks on the native ad.
                    nativeAd.registerViewForInteraction(nativeAdView, clickableViews);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    trackEvent("Facebook Ads", "Native", "Error: " + adError, appContext);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    trackEvent("Facebook Ads", "Native", "Click", appContext);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            nativeAd.setAdListener(nativeAdListener);
        }

        // From here on the setup runs whether or not the device is online.
        urlField = findViewById(R.id.text_url);
        ImageButton browseBtn = findViewById(R.id.btn_go);
        ImageButton backBtn = findViewById(R.id.btn_back);
        ImageButton forwardBtn = findViewById(R.id.btn_forward);
        ImageButton homeBtn = findViewById(R.id.btn_home);
        ImageButton reloadBtn = findViewById(R.id.btn_refresh);
        ImageButton stopBtn = findViewById(R.id.btn_stop);
        final TextView label = findViewById(R.id.label_overlay);
        final ProgressBar progress = findViewById(R.id.progress_bar);

        progress.setVisibility(View.INVISIBLE);
        progress.setProgress(0);

        browseBtn.setOnClickListener(searchListener);
        backBtn.setOnClickListener(backListener);
        forwardBtn.setOnClickListener(forwardListener);
        homeBtn.setOnClickListener(homeListener);
        reloadBtn.setOnClickListener(reloadListener);
        stopBtn.setOnClickListener(stopListener);

        urlField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Reacting only to key-down keeps the matching key-up from submitting a second
                // time; returning true consumes the Enter key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    submitUrl();

                    return true;
                }
                return false;
            }
        });

        label.setVisibility(View.INVISIBLE);

        webView = findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Together with the multiple-windows setting below, scripts cannot open pop-up windows.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(false);

        // Cancelling each dialog and returning true means no dialog is drawn and the page sees
        // alerts dismissed, confirms answered false and prompts answered with null.
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100; onPageStarted resets it and onPageFinished hides
                // the bar.
                progress.setProgress(newProgress);
            }

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Silenciar alertas
                result.cancel();
                return true;
            }

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Silenciar confirmaciones
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Silenciar prompts
                result.cancel();
                return true;
            }
        });

        // The same object is installed as both the WebViewClient and the DownloadListener, so page
        // links and server-side downloads share one permission and DownloadManager path.
        DownloadWebClient webClient = new DownloadWebClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.INVISIBLE);
                label.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; the checks below
                // run in sequence and any one of them can set isLeaving.
                boolean isLeaving = false;
                if (MailTo.isMailTo(url)) {
                    isLeaving = true;
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // Missing mailto parts default to empty strings, so every extra is non-null.
                    String to = mt.getTo() != null ? mt.getTo() : "";
                    String subject = mt.getSubject() != null ? mt.getSubject() : "";
                    String body = mt.getBody() != null ? mt.getBody() : "";
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                    i.putExtra(Intent.EXTRA_TEXT, body);
                    i.setType("message/rfc822");
                    startActivity(Intent.createChooser(i, "Send email using:"));
                }
                if (url.startsWith("tel:")) {
                    isLeaving = true;
                    Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(tel);
                }

                if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                    isLeaving = true;
                    Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(sms);
                }

                if (url.startsWith("map:")) {
                    isLeaving = true;
                    // Drops the four-character "map:" prefix, so "map:Paris" becomes a maps query
                    // for "Paris".
                    url = url.substring(4);
                    String mapsUrl = "http://maps.google.com/maps?q=" + url;
                    Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl));
                    startActivity(map);
                }

                // URLs containing this decoded literal are swallowed: nothing is loaded and
                // nothing else is opened.
                if (url.contains(Util.decryptRc4(Util.getEncodedLiteral(7)))) {
                    isLeaving = true;
                }

                // Any remaining non-http scheme is blocked and shown in a toast; schemes already
                // handed to another app skip this because isLeaving is already true.
                if (!isLeaving && !url.startsWith("http")) {
                    isLeaving = true;
                    Toast.makeText(MainActivity.this, "Unhandled URL scheme: " + url, Toast.LENGTH_SHORT).show();
                }

                // Each http or https navigation moves the interstitial counter forward, media
                // links included.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    maybeShowInterstitial();
                }

                // Media URLs are downloaded instead of displayed, after the storage permission is
                // granted.
                if (Util.isMediaUrl(url)) {
                    final String finalURL = url;

                    isLeaving = true;

                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    trackEvent("Permission", "Action", "Granted", appContext);
                                    Util.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.init_desc)), "SHORT");

                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(finalURL));
                                    String fileName = finalURL.substring(finalURL.lastIndexOf('/') + 1, finalURL.length());
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                    manager.enqueue(request);
                                }

                                @Override
                                public void onDenied(String permission) {
                                    trackEvent("Permission", "Action", "Denied", appContext);
                                    Toast.makeText(MainActivity.this, String.valueOf(getResources().getText(R.string.no_permission)), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
                return isLeaving;
            }

            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Matching requests receive an empty text/plain response with no data stream, so
                // the resource is not fetched and nothing is rendered.
                if (url.contains(Util.decryptRc4(Util.getEncodedLiteral(6)))) {
                    return new WebResourceResponse("text/plain", "UTF-8", null);
                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page moves focus off the URL field and shows the address being loaded.
                webView.requestFocus();
                urlField.setText(url);
                label.setVisibility(View.VISIBLE);
                progress.setProgress(0);
                progress.setVisibility(View.VISIBLE);
            }

        };
        webView.setWebViewClient(webClient);
        webView.setDownloadListener(webClient);

        starsButton = findViewById(R.id.app_stars);
        starsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Home menu", "Action", "Rate stars", appContext);
                Util.showRateDialog(activity, visitCount);
            }
        });

        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Home menu", "Action", "Share", appContext);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_body) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.setType("text/plain");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        AppEventsLogger.deactivateApp(this);
        // History is saved before the WebView and the request queue are torn down; onStop saves it
        // too, in case this method is never reached.
        saveSearchHistory();
        if (webView != null) {
            webView.destroy();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppEventsLogger.deactivateApp(this);

        // Pausing happens only while online, whereas onResume always resumes.
        if (Util.hasNetworkConnection(this)) {
            webView.onPause();
            webView.pauseTimers();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumed whatever the connection, since onPause may have paused them while online.
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        saveSearchHistory();
    }

    /**
     * Handles downloads the WebView cannot display itself, such as responses served with a file
     * content type.
     */
    class DownloadWebClient extends WebViewClient implements DownloadListener {
        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            trackEvent("Permission", "Action", "Granted", appContext);
                            Util.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.init_desc)), "SHORT");

                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(url));

                            try {
                                // Only validates the address; malformed ones are skipped
                                new URL(url);
                                // As with media links, the saved name is the text after the last
                                // slash of the URL.
                                String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                                DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                manager.enqueue(request);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            trackEvent("Permission", "Action", "Denied", appContext);
                            Toast.makeText(MainActivity.this, "Sorry, we need the Storage Permission to do that", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

}
