// Stands in for the vendor broker's link to its user and device store: what MqttBroker asks the backend's store.
package biz.obroza.backend.mqtt;

import java.util.Collection;

public interface BrokerDirectory {

    /** hash(password) as registered for this phone, or null when the phone is not a registered user. */
    String pwSecretOf(String phone);

    /** True when the client id is the mqttClientId of a known device. */
    boolean isDevice(String clientId);

    /** Phones of the users bound to this device; they get its dev/up/* messages without subscribing. */
    Collection<String> phonesOfDevice(String mqttClientId);

    /** A device's dev/up/sta payload as the broker passes it on (the store keeps its readings). */
    void statusOf(String mqttClientId, byte[] payload);
}
