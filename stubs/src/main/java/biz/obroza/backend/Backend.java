// Stands in for the vendor's backend as a whole: the HTTP API (cloud.example/manageSystem/app), the MQTT broker
// (mqtt.broker.example:1883) and the purifiers on it, on 127.0.0.1. Runs alone from main() or in-process from tests.
package biz.obroza.backend;

import biz.obroza.backend.mqtt.DeviceStandIn;
import biz.obroza.backend.mqtt.MqttBroker;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    private final Store store = new Store();
    private final List<Store.Device> devices = new ArrayList<>();
    private final List<DeviceStandIn> standIns = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private MqttBroker broker;
    private int mqttPort;

    private Backend() {
    }

    /** Starts the HTTP API, the MQTT broker and one device stand-in per seeded device; port 0 = a free loopback port. */
    public static Backend start(int httpPort, int mqttPort) {
        Backend b = new Backend();
        try {
            b.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.executor = Executors.newFixedThreadPool(4);
        b.http.setExecutor(b.executor);
        b.http.createContext("/manageSystem/", new ApiServer(b.store));
        b.http.createContext(ApiServer.PICTURES, ApiServer::picture);
        b.http.start();
        b.broker = new MqttBroker(b.store);
        b.mqttPort = b.broker.start(mqttPort);
        for (Store.Device d : b.store.seededDevices()) {
            DeviceStandIn standIn = DeviceStandIn.start("tcp://127.0.0.1:" + b.mqttPort, d.mqttClientId, d.categoryCode,
                    b.store.lives(d), () -> b.store.locked(d));
            b.devices.add(d);
            b.standIns.add(standIn);
            b.store.online(d, standIn);
        }
        return b;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int mqttPort() {
        return mqttPort;
    }

    /** The last SMS code sent to this phone (the SMS gateway's stand-in), or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    public void stop() {
        for (int i = 0; i < standIns.size(); i++) {
            store.online(devices.get(i), null);
            standIns.get(i).stop();
        }
        broker.stop();
        http.stop(0);
        executor.shutdown();
    }

    /** Ports from the arguments (http, mqtt) or the system properties backend.http.port / backend.mqtt.port. */
    public static void main(String[] args) {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.http.port", 8080);
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("backend.mqtt.port", 1883);
        Backend b = start(httpPort, mqttPort);
        System.out.println("Backend HTTP on http://127.0.0.1:" + b.httpPort() + "/manageSystem/app/v1/");
        System.out.println("Backend MQTT on tcp://127.0.0.1:" + b.mqttPort());
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
    }
}
