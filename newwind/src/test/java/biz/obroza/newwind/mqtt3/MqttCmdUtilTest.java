/*
 * Tests MqttCmdUtil on payloads built by hand: the five-byte cyclone status, the nineteen-byte
 * new-wind status, the one-byte online report and the one-byte command. The status tests pack
 * flags into byte 0 with shifts and big-endian numbers into the later bytes. They then check the
 * parsed fields and the caps.
 */
package biz.obroza.newwind.mqtt3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import biz.obroza.newwind.model.mqtt.MqttDevicesStatus;
import biz.obroza.newwind.model.mqtt.MqttNewWindDevicesStatus;
import org.junit.Test;

public class MqttCmdUtilTest {

    /**
     * Narrows each int to a byte so that values such as 0xE7 or 0xFA can be written without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void cycloneStatusReadsBitsLifeAndPm25() {
        // power, speed 3, locked, UV, mode bits 2 (strong); life 0x0149 = 329; pm25 0x0038 = 56
        MqttDevicesStatus s = MqttCmdUtil.parseDevicesStatus(bytes(0x01 | 3 << 1 | 1 << 3 | 1 << 4 | 2 << 5, 0x01, 0x49, 0x00, 0x38));
        assertTrue(s.isOpen);
        assertEquals(3, s.speed);
        assertTrue(s.isLocked);
        assertTrue(s.isUVOn);
        assertEquals(3, s.mode);
        assertEquals(329, s.leftTime);
        assertEquals(56, s.pm25Val);

        // mode bits 0 is sleep (2), 3 falls back to auto (1)
        assertEquals(2, MqttCmdUtil.parseDevicesStatus(bytes(0, 0, 0, 0, 0)).mode);
        assertEquals(1, MqttCmdUtil.parseDevicesStatus(bytes(3 << 5, 0, 0, 0, 0)).mode);
        assertFalse(MqttCmdUtil.parseDevicesStatus(bytes(0, 0, 0, 0, 0)).isOpen);
    }

    @Test
    public void pm25OfBothLayoutsIsCappedAt999() {
        assertEquals(999, MqttCmdUtil.parseDevicesStatus(bytes(0, 0, 0, 0x03, 0xE7)).pm25Val);
        // 0x03E7 is 999 and passes unchanged, while 0x03E8 (1000) and 0x8000 (32768) are both cut
        // to 999.
        assertEquals(999, MqttCmdUtil.parseDevicesStatus(bytes(0, 0, 0, 0x03, 0xE8)).pm25Val);
        assertEquals(999, MqttCmdUtil.parseDevicesStatus(bytes(0, 0, 0, 0x80, 0x00)).pm25Val);
        byte[] newWind = new byte[19];
        newWind[3] = 0x27;
        newWind[4] = 0x10;
        // Bytes 3-4 hold 0x2710, i.e. 10000, which the new-wind layout also cuts to 999.
        assertEquals(999, MqttCmdUtil.parseNewWindDevicesStatus(newWind).pm25Val);
    }

    @Test
    public void newWindStatusReadsAllNineteenBytes() {
        // Byte 0 is 1+2+16+64+128 = 211 with bit 3 clear, so isLocked is false while bit 7 sets
        // kid lock. The pairs at bytes 1-2, 3-4, 5-6 and 7-8 give 73, 23, 88 and 0x028A = 650, and
        // byte 9, 0xFA, reads unsigned as 250.
        MqttNewWindDevicesStatus s = MqttCmdUtil.parseNewWindDevicesStatus(bytes(
                0x01 | 1 << 1 | 1 << 4 | 2 << 5 | 1 << 7, // power, speed low, UV, fresh air, kid lock
                0x00, 73, 0x00, 23, 0x00, 88, 0x02, 0x8A, 0xFA, 48,
                0x00, 0x00, 85, 0x01, 0x23, 0x45, 0x00, 64));
        assertTrue(s.isOpen);
        assertEquals(MqttNewWindDevicesStatus.NEWWIND_SPEED_LOW, s.speed);
        assertFalse(s.isLocked);
        assertTrue(s.isUVOn);
        assertEquals(MqttNewWindDevicesStatus.NEWWIND_MODE_NEW, s.mode);
        assertTrue(s.isKidLockOn);
        assertEquals(73, s.lowScreenTime);
        assertEquals(23, s.pm25Val);
        assertEquals(88, s.uvScreenTime);
        assertEquals(650, s.co2Val);
        assertEquals(250, s.temperatureVal);
        assertEquals(48, s.humidityVal);
        assertEquals(85, s.midScreenTime);
        // a second-generation device's 24-bit life
        assertEquals(0x012345, s.highScreenTime);
        assertEquals(64, s.carbonScreenTime);

        byte[] mode3 = new byte[19];
        mode3[0] = 3 << 5;
        // As in the cyclone layout, mode bits 3 give auto.
        assertEquals(MqttNewWindDevicesStatus.NEWWIND_MODE_AUTO, MqttCmdUtil.parseNewWindDevicesStatus(mode3).mode);
    }

    @Test
    public void co2IsCappedAt5000() {
        // 0x1388 is exactly 5000; 0x1389 (5001) and 0xFFFF (65535) are cut to 5000, while 0x1387
        // (4999) is kept.
        assertEquals(5000, co2(0x13, 0x88));
        assertEquals(5000, co2(0x13, 0x89));
        assertEquals(5000, co2(0xFF, 0xFF));
        assertEquals(4999, co2(0x13, 0x87));
    }

    private static int co2(int high, int low) {
        byte[] payload = new byte[19];
        // Only bytes 7-8 are set, and the rest of the nineteen bytes stay zero.
        payload[7] = (byte) high;
        payload[8] = (byte) low;
        return MqttCmdUtil.parseNewWindDevicesStatus(payload).co2Val;
    }

    @Test
    public void onlineReportIsOneByteAndCommandsAreOneByte() {
        assertTrue(MqttCmdUtil.parseOnlineState(bytes(1)));
        assertFalse(MqttCmdUtil.parseOnlineState(bytes(0)));
        // Only 1 means online and 2 counts as offline, while a payload longer than one byte is
        // rejected with IllegalArgumentException.
        assertFalse(MqttCmdUtil.parseOnlineState(bytes(2)));
        try {
            MqttCmdUtil.parseOnlineState(bytes(1, 1));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A command payload is just its command byte.
        assertArrayEquals(bytes(0x02), MqttCmdUtil.buildCmdPayload((byte) 0x02));
        assertArrayEquals(bytes(19), MqttCmdUtil.buildCmdPayload((byte) 19));
    }
}
