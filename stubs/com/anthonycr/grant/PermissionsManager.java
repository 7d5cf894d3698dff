// Stand-in for the Grant runtime-permission library: answers with what the device has granted.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsManager {
    public static PermissionsManager getInstance() {
        return new PermissionsManager();
    }

    /**
     * Never prompts; any missing permission denies at once, whereas Grant asks the user.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                action.onDenied(permission);
                return;
            }
        }
        action.onGranted();
    }
}
