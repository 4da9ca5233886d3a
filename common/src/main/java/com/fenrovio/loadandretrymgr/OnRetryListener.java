/*
 * Receives the retry view once, when LoadingManager creates it, so the caller can wire its
 * buttons.
 */
package com.fenrovio.loadandretrymgr;

import android.view.View;

public interface OnRetryListener {
    void onRetry(View retryView);
}
