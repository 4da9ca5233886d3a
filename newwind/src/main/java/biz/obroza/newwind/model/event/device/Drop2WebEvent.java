/*
 * Holds no data; an instance can signal only through its type.
 */
package biz.obroza.newwind.model.event.device;

public class Drop2WebEvent {
}
