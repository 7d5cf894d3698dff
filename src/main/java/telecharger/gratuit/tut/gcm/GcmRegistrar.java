/*
 * Fetches a GCM registration id for the sender id in PrefsStore. GoogleCloudMessaging.register
 * blocks on network I/O, so it runs on a new thread. The id, or the IOException's message, is
 * posted to the main looper so the callback always runs on the main thread. Every call starts
 * another thread, and nothing stops overlapping registrations.
 */
package telecharger.gratuit.tut.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets a GCM registration id for the stored sender id off the main thread, and answers on the
 * main thread.
 */
public class GcmRegistrar {
    private final Context context;

    private GcmRegistrar(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmRegistrar getInstance(Context context) {
        return new GcmRegistrar(context);
    }

    public void register(final RegistrationCallback callback) {
        // Bound to the main looper whatever thread calls register, so the callbacks never run on
        // the worker thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String id = GoogleCloudMessaging.getInstance(context).register(PrefsStore.getSenderId(context));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // getMessage may be null, so callers should not assume a non-null
                            // error text.
                            callback.onError(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
