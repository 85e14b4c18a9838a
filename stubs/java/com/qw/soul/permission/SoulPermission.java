// Stand-in for SoulPermission (com.qw.soul.permission, not served): checks the real grants with
// ContextCompat.checkSelfPermission and reports them; it shows no request dialog of its own.
package com.qw.soul.permission;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callback.CheckRequestPermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class SoulPermission {

    private static volatile SoulPermission instance;
    private static Application application;

    private SoulPermission() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static SoulPermission getInstance() {
        if (instance == null) {
            synchronized (SoulPermission.class) {
                if (instance == null) {
                    instance = new SoulPermission();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return application;
    }

    /** Grant state of one permission, as the package manager knows it now. */
    public Permission checkSinglePermission(String permissionName) {
        boolean granted = application != null && ContextCompat.checkSelfPermission(application, permissionName)
                == PackageManager.PERMISSION_GRANTED;
        return new Permission(permissionName,
                granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    }

    /**
     * Calls onAllPermissionOk with every permission when all are granted, else onPermissionDenied
     * with the refused ones.
     */
    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        // Only checks: unlike the library, which asks for the missing permissions and reports
        // after the user answers, this never shows a request, so refused ones stay refused.
        List<Permission> all = new ArrayList<>();
        List<Permission> refused = new ArrayList<>();
        for (String name : permissions.getPermissionsString()) {
            Permission permission = checkSinglePermission(name);
            all.add(permission);
            if (!permission.isGranted()) {
                refused.add(permission);
            }
        }
        if (refused.isEmpty()) {
            listener.onAllPermissionOk(all.toArray(new Permission[0]));
        } else {
            listener.onPermissionDenied(refused.toArray(new Permission[0]));
        }
    }

    /** Opens this app's page in the system settings, where its permissions are switched. */
    public void goPermissionSettings() {
        goApplicationSettings();
    }

    /** Opens this app's page in the system settings. */
    public void goApplicationSettings() {
        if (application == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", application.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
