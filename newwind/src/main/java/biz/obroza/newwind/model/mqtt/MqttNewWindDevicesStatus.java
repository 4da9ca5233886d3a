/*
 * Plain field holder for a unit's state: power, mode, fan speed, lock, sensor readings and several
 * screen times, with integer constants for the mode and speed values. It has no logic and no
 * Parcelable support, so callers set and read the public fields directly.
 */
package biz.obroza.newwind.model.mqtt;

public class MqttNewWindDevicesStatus {

    public boolean isOpen;
    @MqttNewWindDevicesStatus.NewWindMode
    public int mode;
    @MqttNewWindDevicesStatus.NewWindSpeed
    public int speed;
    public boolean isLocked;
    public short pm25Val;
    public short co2Val;
    public short humidityVal;
    public short temperatureVal;
    public boolean isUVOn;
    public boolean isKidLockOn;
    public short carbonScreenTime;
    public int highScreenTime;
    public int midScreenTime;
    public short uvScreenTime;
    public short lowScreenTime;

    /**
     * 清洁模式
     */
    public static final int NEWWIND_MODE_CLEAN = 0;
    /**
     * 自动模式
     */
    public static final int NEWWIND_MODE_AUTO = 1;
    /**
     * 新风模式
     */
    public static final int NEWWIND_MODE_NEW = 2;


    /**
     * Marker annotation with no members, so nothing checks that mode holds one of the constants
     * above.
     */
    public @interface NewWindMode {

    }

    /**
     * 低速
     */
    public static final int NEWWIND_SPEED_LOW = 1;
    /**
     * 中速
     */
    public static final int NEWWIND_SPEED_MID = 2;
    /**
     * 高速
     */
    public static final int NEWWIND_SPEED_HIGH = 3;

    public @interface NewWindSpeed {

    }

}
