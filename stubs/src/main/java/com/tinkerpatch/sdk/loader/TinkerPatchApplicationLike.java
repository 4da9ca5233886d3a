// Stand-in for TinkerPatch's com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike (not served by any registry
// here): the application's handle that TinkerPatch.init takes.
package com.tinkerpatch.sdk.loader;

public class TinkerPatchApplicationLike {

    private static final TinkerPatchApplicationLike applicationLike = new TinkerPatchApplicationLike();

    public static TinkerPatchApplicationLike getTinkerPatchApplicationLike() {
        return applicationLike;
    }
}
