/*
 * Converts raw MQTT payload bytes to and from device values: a one-byte online flag, a one-byte
 * control command, and two fixed big-endian status layouts, one read from five bytes and one from
 * nineteen. Every method is static and keeps no state. The parse methods index the array directly,
 * so a payload shorter than its layout throws ArrayIndexOutOfBoundsException, which the caller has
 * to catch.
 */
package biz.obroza.newwind.mqtt3;

import android.annotation.SuppressLint;

import biz.obroza.newwind.model.mqtt.MqttDevicesStatus;
import biz.obroza.newwind.model.mqtt.MqttNewWindDevicesStatus;

public class MqttCmdUtil {


    /**
     * Marker annotation with no members and the default class retention, so it marks which bytes
     * are commands but does no check when the program runs.
     */
    public @interface ControlCmd {}


    /**
     * 解析空气净化设备上下线状态
     */
    public static boolean parseOnlineState(byte[] payload) {
        // Exactly one byte is accepted; an empty or longer array is rejected instead of being
        // read.
        if (payload.length != 1) {
            throw new IllegalArgumentException("payload 不是正确的设备联网报文");
        }
        // Only the value 1 means online; 0, 2 or any other byte yields false.
        if (payload[0] == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 生成控制命令体
     */
    public static byte[] buildCmdPayload(@SuppressLint("SupportAnnotationUsage") @ControlCmd byte cmd) {
        // The command byte is the whole payload, with no header or checksum.
        return new byte[] { cmd };
    }


    /**
     * 解析小旋风设备状态
     */
    public static MqttDevicesStatus parseDevicesStatus(byte[] payload) {
        // Reads bytes 0 to 4 only, so the payload needs at least five bytes. For example, a first
        // byte of 0x2B gives open, speed 1, locked, UV off and mode 1.
        MqttDevicesStatus status = new MqttDevicesStatus();
        // bit0  ：开关量 0:off  1: on
        status.isOpen = (byte) (payload[0] & 0x01) == 1;
        // bit1-2：风速档位
        byte tmp = (byte) ((payload[0] >> 1) & 0x03);
        // A raw speed of 0 matches no branch, so speed keeps whatever value the new status object
        // starts with.
        if (tmp == 1) {
            status.speed = 1;
        } else if (tmp == 2) {
            status.speed = 2;
        } else if (tmp == 3) {
            status.speed = 3;
        }
        // bit3 ：0: 无儿童锁 1 有儿童锁
        status.isLocked = (byte) ((payload[0] >> 3) & 1) == 1;
        // bit4 ：开关量 0:off 1: on
        status.isUVOn = (byte) ((payload[0] >> 4) & 1) == 1;
        // bit5-6：模式
        byte modeTmp = (byte) ((payload[0] >> 5) & 0x03);
        // The wire mode is remapped, not copied: raw 0 becomes 2, raw 1 stays 1, raw 2 becomes 3,
        // and raw 3 falls back to 1.
        if (modeTmp == 0) {
            status.mode = 2;
        } else if (modeTmp == 1) {
            status.mode = 1;
        } else if (modeTmp == 2) {
            status.mode = 3;
        } else {
            // 无对应模式时按模式1处理
            status.mode = 1;
        }

        // 剩余时间 byte 1-2
        status.leftTime = (short) (((payload[1] & 0xFF) << 8) | (payload[2] & 0xFF));

        // PM2.5数值 byte3-4, 超过999或为负时为999
        short pm25 = (short) ((payload[3] & 0xFF) << 8 | (payload[4] & 0xFF));
        // The two bytes are packed into a signed short, so 0x80 0x00 reads as -32768 and is
        // clamped here, just like 0x03 0xE8, which is 1000.
        if (pm25 >= 1000 || pm25 < 0) {
            pm25 = 999;
        }
        status.pm25Val = pm25;

        return status;
    }

    /**
     * 解析新风设备状态
     */
    public static MqttNewWindDevicesStatus parseNewWindDevicesStatus(byte[] payload) {
        // Reads bytes 0 to 18, so the payload needs nineteen bytes. The first byte has the same
        // bit layout as the five-byte format plus bit 7.
        MqttNewWindDevicesStatus status = new MqttNewWindDevicesStatus();
        // bit0  ：开关量 0:off  1: on
        status.isOpen = (byte) (payload[0] & 0x01) == 1;
        // bit1-2：风速档位
        byte tmp = (byte) ((payload[0] >> 1) & 0x03);
        if (tmp == 1) {
            status.speed = 1;
        } else if (tmp == 2) {
            status.speed = 2;
        } else if (tmp == 3) {
            status.speed = 3;
        }
        // bit3 ：0: 无儿童锁 1 有儿童锁
        status.isLocked = (byte) ((payload[0] >> 3) & 1) == 1;
        // bit4 ：开关量 0:off 1: on
        status.isUVOn = (byte) ((payload[0] >> 4) & 1) == 1;

        // bit5-6：模式
        byte modeTmp = (byte) ((payload[0] >> 5) & 0x03);
        // Unlike the five-byte format, raw modes 0 to 2 are kept as they are; only raw 3 falls
        // back to 1.
        if (modeTmp == 0) {
            status.mode = 0;
        } else if (modeTmp == 1) {
            status.mode = 1;
        } else if (modeTmp == 2) {
            status.mode = 2;
        } else {
            // 无对应模式时按模式1处理
            status.mode = 1;
        }
        status.isKidLockOn = ((byte) ((payload[0] >> 7) & 1) == 1);

        // byte 1-2
        status.lowScreenTime = (short) (((payload[1] & 0xFF) << 8) | (payload[2] & 0xFF));

        // PM2.5数值 byte3-4, 超过999或为负时为999
        short pm25 = (short) ((payload[3] & 0xFF) << 8 | (payload[4] & 0xFF));
        if (pm25 >= 1000 || pm25 < 0) {
            pm25 = 999;
        }
        status.pm25Val = pm25;

        // byte 5-6
        status.uvScreenTime = (short) (((payload[5] & 0xFF) << 8) | (payload[6] & 0xFF));

        // CO2数值 byte 7-8, 超过5000或为负时为5000
        short co2Val = (short) ((payload[7] & 0xFF) << 8 | (payload[8] & 0xFF));
        // For example, bytes 0x13 0x89 make 5001 and are stored as 5000. Here 5000 itself is kept,
        // while the PM2.5 check treats 1000 as out of range.
        if (co2Val > 5000 || co2Val < 0) {
            co2Val = 5000;
        }
        status.co2Val = co2Val;

        // Masking reads the byte unsigned, so temperature and humidity range from 0 to 255.
        status.temperatureVal = (short) (payload[9] & 0xFF);
        status.humidityVal = (short) (payload[10] & 0xFF);

        // 二代24位剩余时间
        status.midScreenTime = ((payload[11] & 0xFF) << 16) | ((payload[12] & 0xFF) << 8) | (payload[13] & 0xFF);
        // Three big-endian bytes in an int give 0 to 16777215 and can never turn negative, unlike
        // the 16-bit fields stored as short.
        status.highScreenTime = ((payload[14] & 0xFF) << 16) | ((payload[15] & 0xFF) << 8) | (payload[16] & 0xFF);
        // Bytes 17 and 18 are the last ones read, which is why the handler requires at least 19
        // bytes before choosing this parser.
        status.carbonScreenTime = (short) (((payload[17] & 0xFF) << 8) | (payload[18] & 0xFF));
        return status;
    }
}
