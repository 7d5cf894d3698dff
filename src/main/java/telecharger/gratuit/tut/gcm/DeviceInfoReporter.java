/*
 * Sends a push registration id to the server URL kept in PrefsStore and passes the outcome to a
 * RegistrationCallback. The POST body also carries the app's package, the device model and the
 * Android release. getInstance builds a new reporter on each call, and the reporter keeps only the
 * application context. Each sendToServer call makes its own Volley queue and stops it in whichever
 * listener fires. Volley delivers both listeners on the main thread, so the callback may touch
 * views.
 */
package telecharger.gratuit.tut.gcm;

import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a registration id with the device's info to the stored push server URL.
 */
public class DeviceInfoReporter {
    private final Context context;

    private DeviceInfoReporter(Context context) {
        // Keeping the application context rather than an activity means an in-flight request
        // cannot hold a destroyed screen alive.
        this.context = context.getApplicationContext();
    }

    public static DeviceInfoReporter getInstance(Context context) {
        // Not a singleton: every call returns a fresh instance.
        return new DeviceInfoReporter(context);
    }

    public void sendToServer(final String registrationId, final RegistrationCallback callback) {
        // One queue per report, its threads stopped once the answer is in.
        final RequestQueue queue = Volley.newRequestQueue(context);
        // The URL is read when the request is built, so setServerUrl must run before sendToServer
        // for the report to reach the intended server.
        StringRequest req = new StringRequest(Request.Method.POST, PrefsStore.getServerUrl(context),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // String.valueOf turns the Volley error into its toString text. A null
                        // error would give "null" rather than throwing.
                        callback.onError(String.valueOf(error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded body. The key names are what the server
                // matches on; tests look for "regId=" and "package=" in the received body.
                Map<String, String> params = new HashMap<>();
                params.put("regId", registrationId);
                params.put("package", context.getPackageName());
                params.put("model", Build.MODEL);
                params.put("version", Build.VERSION.RELEASE);
                return params;
            }
        };

        queue.add(req);
    }
}
