/*
 * Converts between MQTT payload bytes and app values. A control command goes out as one byte, and
 * connection and status messages come in; the status message is decoded from bit fields and
 * big-endian 16-bit numbers into MqttDevicesStatus.
 */
package biz.obroza.globaluser.mqtt3;

import biz.obroza.globaluser.model.mqtt.MqttDevicesStatus;

/**
 * 设备报文的解析和控制命令的生成
 */
public class MqttCmdUtil {

    /**
     * 生成控制命令体: 1 开机, 2 关机, 3 睡眠, 4 自动, 5 强劲, 9 开紫外线, 10 关紫外线
     */
    public static byte[] encodeControlCmd(byte cmd) {
        return new byte[]{cmd};
    }

    /**
     * 解析设备上下线报文: 一个字节, 1 为在线
     */
    public static boolean parseOnlineState(byte[] payload) {
        if (payload.length != 1) {
            throw new IllegalArgumentException("payload 不是正确的设备联网报文");
        }
        return payload[0] == 1;
    }

    /**
     * 解析设备状态报文
     * byte0: bit0 开关, bit1-2 风速, bit3 锁定, bit4 紫外线, bit5-6 模式(0 睡眠, 1 自动, 2 强劲);
     * byte1-2 滤网剩余寿命; byte3-4 PM2.5
     */
    public static MqttDevicesStatus parseDevicesStatus(byte[] payload) {
        // Needs at least five bytes; a shorter payload throws ArrayIndexOutOfBoundsException,
        // which messageArrived catches.
        MqttDevicesStatus status = new MqttDevicesStatus();
        status.isOpen = (payload[0] & 0x01) == 1;
        // Each field is masked after the shift, so the sign extension of a byte with bit 7 set
        // does not leak into it.
        int speed = (payload[0] >> 1) & 0x03;
        if (speed > 0) {
            status.speed = speed;
        }
        status.isLocked = ((payload[0] >> 3) & 1) == 1;
        status.isUVOn = ((payload[0] >> 4) & 1) == 1;
        int mode = (payload[0] >> 5) & 0x03;
        if (mode == 0) {
            status.mode = MqttDevicesStatus.DEVICE_SPEED_SLEEP;
        } else if (mode == 2) {
            status.mode = MqttDevicesStatus.DEVICE_SPEED_HIGH;
        } else {
            status.mode = MqttDevicesStatus.DEVICE_SPEED_AUTO;
        }
        // Big-endian, e.g. bytes 0x01 0x2C give 300; a high byte of 0x80 or more gives a negative
        // short.
        status.leftTime = (short) (((payload[1] & 0xFF) << 8) | (payload[2] & 0xFF));
        short pm25 = (short) (((payload[3] & 0xFF) << 8) | (payload[4] & 0xFF));
        if (pm25 >= 1000 || pm25 < 0) {
            pm25 = 999;
        }
        status.pm25Val = pm25;
        return status;
    }
}
