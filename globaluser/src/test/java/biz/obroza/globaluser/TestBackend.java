package biz.obroza.globaluser;

import biz.obroza.backend.Backend;

/**
 * The backend replacement for tests: started once per JVM on free loopback ports, with globaluser.api.url pointed
 * at it. Call {@link #get()} before the app first touches ApiClient (its Retrofit keeps the URL it starts with).
 */
public final class TestBackend {

    private static Backend backend;

    private TestBackend() {
    }

    public static synchronized Backend get() {
        if (backend == null) {
            backend = Backend.start(0, 0);
            System.setProperty("globaluser.api.url", "http://127.0.0.1:" + backend.httpPort() + "/manageSystem/app/v1/");
        }
        return backend;
    }
}
