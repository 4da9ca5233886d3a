/*
 * Callback for presenting a permission rationale, which is passed as an empty marker object.
 */
package com.fenrovio.common.utils.permission;

public interface RationaleListener {
    void showRationale(Rationale rationale);

    public static interface Rationale {}
}
