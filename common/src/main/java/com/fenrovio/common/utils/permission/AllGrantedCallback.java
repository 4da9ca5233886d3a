/*
 * Reports whether every requested permission ended up granted.
 */
package com.fenrovio.common.utils.permission;

public interface AllGrantedCallback {
    void onAllGranted(boolean isAllGranted);
}
