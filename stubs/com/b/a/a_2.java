// Stand-in for an ad SDK's one-time start (an ad service, not rebuilt): a(Context) says whether it
// ran, a(Application) runs it.
package com.b.a;

import android.app.Application;
import android.content.Context;

public class a_2 {
    private static boolean started;

    public static boolean a(Context context) {
        return started;
    }

    public static void a(Application application) {
        started = true;
    }
}
