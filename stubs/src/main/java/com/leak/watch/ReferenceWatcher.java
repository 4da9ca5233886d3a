// Stand-in for com.leak.watch.ReferenceWatcher (no known artifact): holds weak references to the objects it is
// given to watch, dropping each one once the garbage collector has cleared it, so the watched objects that are
// still held elsewhere stay listed.
package com.leak.watch;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ReferenceWatcher {

    private final ReferenceQueue<Object> queue = new ReferenceQueue<Object>();
    private final Set<Reference<?>> watched = new HashSet<Reference<?>>();

    public synchronized void watch(Object watchedReference) {
        Reference<?> cleared;
        while ((cleared = queue.poll()) != null) {
            watched.remove(cleared);
        }
        watched.add(new WeakReference<Object>(watchedReference, queue));
    }
}
