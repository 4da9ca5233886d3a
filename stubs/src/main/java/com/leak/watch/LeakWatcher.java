// Stand-in for com.leak.watch.LeakWatcher (no known artifact): gives the application its ReferenceWatcher.
package com.leak.watch;

import android.app.Application;

public class LeakWatcher {

    public static ReferenceWatcher install(Application application) {
        return new ReferenceWatcher();
    }
}
