// Stand-in for the Grant runtime-permission library: onGranted when every permission is granted,
// onDenied with one that is refused.
package com.anthonycr.grant;

public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
