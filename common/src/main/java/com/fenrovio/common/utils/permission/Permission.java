/*
 * The runtime permissions the apps ask for. toString gives the manifest name and fromString maps
 * a manifest name back to its constant (null for any other name).
 */
package com.fenrovio.common.utils.permission;

import android.Manifest;

public enum Permission {
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    CAMERA(Manifest.permission.CAMERA),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String name;

    Permission(String name) {
        this.name = name;
    }

    public static Permission fromString(String manifestPermission) {
        for (Permission permission : values()) {
            if (permission.name.equals(manifestPermission)) {
                return permission;
            }
        }
        return null;
    }

    /**
     * 清单中的权限名
     */
    @Override
    public String toString() {
        return name;
    }
}
