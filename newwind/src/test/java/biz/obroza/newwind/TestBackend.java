package biz.obroza.newwind;

import biz.obroza.backend.Backend;

/**
 * The backend replacement for tests: started once per JVM on free loopback ports, with the app's server settings
 * pointed at it. Call {@link #get()} before the app first touches ApiClient (its Retrofit keeps the first URL).
 */
public final class TestBackend {

    private static Backend backend;

    private TestBackend() {
    }

    public static synchronized Backend get() {
        if (backend == null) {
            backend = Backend.start(0, 0);
            String http = "http://127.0.0.1:" + backend.httpPort() + "/manageSystem/app/";
            System.setProperty("newwind.api.url", http + "v1/");
            System.setProperty("newwind.version.url", http + "system/queryVersion/1");
            System.setProperty("newwind.mqtt.uri", "tcp://127.0.0.1:" + backend.mqttPort());
        }
        return backend;
    }
}
