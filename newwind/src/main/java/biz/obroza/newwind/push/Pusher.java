/*
 * Two calls a push adapter must implement: register, and onAppStart, invoked by PushManager.start.
 */
package biz.obroza.newwind.push;

public interface Pusher {
    void register();
    void onAppStart();
}
