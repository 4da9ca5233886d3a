/*
 * Receives one request's outcome as lists of granted, denied, permanently denied and requested
 * permissions.
 */
package com.fenrovio.common.utils.permission;

import java.util.ArrayList;

public interface PermissionCallback {
    void onResult(ArrayList<Permission> granted, ArrayList<Permission> denied, ArrayList<Permission> deniedPermanently,
                  ArrayList<Permission> requested);
}
