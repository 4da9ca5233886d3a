/*
 * Runs runtime permission requests through one shared singleton. getInstance binds a context,
 * permissions() sets the list, and request() asks the platform for whatever is not yet held. The
 * static onRequestPermissionsResult then sorts the answers into lists and fires the callbacks.
 * State stays in the instance fields between request() and the result, so the platform result must
 * be forwarded here for anything to be reported.
 */
package com.fenrovio.common.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Collections;

public class PermissionHelper {

    private Context context;
    private PermissionCallback callback;
    /**
     * Shared by all callers. getInstance replaces its context on every call, and destroy() drops
     * it so the next call starts with no callbacks.
     */
    private static PermissionHelper instance;
    private ArrayList<Permission> requested;
    private ArrayList<Permission> granted;
    private ArrayList<Permission> denied;
    private ArrayList<Permission> deniedPermanently;
    private ArrayList<Permission> failed;
    private AllGrantedCallback allGrantedCallback;
    private RationaleListener rationaleListener;
    private boolean pendingRationale = false;

    public static PermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        instance.setContext(context);
        return instance;
    }

    /**
     * Only requestCode 100, the code request() passes to the platform, is handled. The arrays are
     * read index by index, so grantResults must be at least as long as permissions.
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (instance != null && requestCode == 100) {

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // 用户已授权
                    instance.granted.add(Permission.fromString(permissions[i]));
                } else {
                    // A denial for which the platform reports no rationale should be shown is
                    // counted as permanent. The cast requires the bound context to be an Activity.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) instance.context, permissions[i])) {
                        instance.deniedPermanently.add(Permission.fromString(permissions[i]));
                    }
                    instance.denied.add(Permission.fromString(permissions[i]));
                    instance.failed.add(Permission.fromString(permissions[i]));

                }
            }
            // Notifies when nothing failed or no rationale is pending. Otherwise the flag is
            // cleared first, so the next round ends in notifyResult instead of repeating.
            if (instance.failed.size() == 0 || !instance.pendingRationale) {
                instance.notifyResult();
            } else {
                instance.pendingRationale = false;
                // A rationale is offered only when at least one denial is not permanent; otherwise
                // the request is simply repeated.
                if (instance.rationaleListener != null &&
                        instance.deniedPermanently.size() != instance.denied.size()) {
                    instance.rationaleListener.showRationale(new RationaleListener.Rationale() {
                    });
                } else {
                    instance.request();
                }
            }
        }
    }

    /**
     * 释放资源
     */
    public static void destroy() {
        if (instance != null) {
            instance.context = null;
            instance = null;
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @NonNull
    private String[] getNotGrantedPermissions() {
        ArrayList<String> notGranted = new ArrayList<>();
        // Already-held permissions go straight into granted, so a later result only adds the newly
        // granted ones.
        for (Permission permission : requested) {
            if (!PermissionChecker.isGranted(context, permission)) {
                notGranted.add(permission.toString());
            } else {
                granted.add(permission);
            }
        }

        return notGranted.toArray(new String[ notGranted.size() ]);
    }

    /**
     * New lists are created rather than cleared, so lists handed to an earlier callback are not
     * changed by a new request.
     */
    private void resetLists() {
        granted = new ArrayList<>();
        denied = new ArrayList<>();
        deniedPermanently = new ArrayList<>();
        failed = new ArrayList<>();
    }

    /**
     * 通知权限检查结果
     */
    private void notifyResult() {
        if (allGrantedCallback != null) {
            // granted holds both pre-held and newly granted entries. For example, 3 requested, 1
            // already held, 1 allowed and 1 denied gives 2 versus 3, so the result is false.
            allGrantedCallback.onAllGranted(requested.size() == granted.size());
        }
        if (callback != null) {
            callback.onResult(granted, denied, deniedPermanently, requested);
        }
    }


    public PermissionHelper setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Must be called before request(), which iterates requested; each call replaces the list.
     */
    public PermissionHelper permissions(Permission... permissions) {
        requested = new ArrayList<>();
        Collections.addAll(requested, permissions);

        return this;
    }


    public void request() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            resetLists();
            String[] permissions = getNotGrantedPermissions();
            if (permissions.length == 0) {
                notifyResult();
            } else {
                ActivityCompat.requestPermissions((Activity) context, permissions, 100);
            }
        }else{
            // Below M, every requested permission counts as granted and the callbacks fire
            // synchronously.
            resetLists();
            granted.addAll(requested);
            notifyResult();
        }

    }
}
