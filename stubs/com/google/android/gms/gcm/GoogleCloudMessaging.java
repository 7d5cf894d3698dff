// Stand-in for Google Cloud Messaging's client (Google's service, not served): register gives a
// new registration token for a sender id, and fails for an empty one.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // Made locally with no network, so nothing else can fail.
        return senderId + ":" + UUID.randomUUID();
    }
}
