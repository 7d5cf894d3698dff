// Stand-in for a runtime-permission helper library: answers with what the device has granted.
package com.a.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class a_2 {
    public static a_2 a() {
        return new a_2();
    }

    public void a(Activity activity, String[] permissions, b callback) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                callback.a(permission);
                return;
            }
        }
        callback.a();
    }
}
