// Stand-in for TinkerPatch's com.tinkerpatch.sdk.TinkerPatch (not served by any registry here): the hot-patch
// client. There is no patch server here, so no patch is ever fetched or applied, and the settings that only
// shape how a patch would be loaded or applied have nothing to act on.
package com.tinkerpatch.sdk;

import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;

public class TinkerPatch {

    private static TinkerPatch tinkerPatch;

    private TinkerPatch() {
    }

    public static TinkerPatch init(TinkerPatchApplicationLike applicationLike) {
        tinkerPatch = new TinkerPatch();
        return tinkerPatch;
    }

    public static TinkerPatch with() {
        return tinkerPatch;
    }

    public TinkerPatch reflectPatchLibrary() {
        return this;
    }

    public TinkerPatch setAppChannel(String appChannel) {
        return this;
    }

    public TinkerPatch addIgnoreAppChannel(String appChannel) {
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean rollbackOnScreenOff) {
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean restartOnScreenOff) {
        return this;
    }

    /**
     * Asks the patch server for a patch: none is served here, so nothing is fetched.
     */
    public void fetchPatchUpdate(boolean immediately) {
    }
}
