/*
 * Describes one air-handling device: identity codes, service and role flags, indoor and outdoor
 * air, connection state, filter list and run state. Two kinds of MQTT status messages update it in
 * place through applyDevicesStatus and applyNewWindStatus. Those methods create the nested
 * run-status and indoor-air beans on first use and mark the device connected. RunStatusMapBean
 * keeps one internal mode code, 0 to 2, and translates it into each message type's own codes.
 * Equality and hashing rest on sn alone, and the whole tree, nested beans included, travels
 * through an Android Parcel.
 */
package biz.obroza.newwind.model.resp.base;

import android.os.Parcel;
import android.os.Parcelable;

import biz.obroza.newwind.model.mqtt.MqttDevicesStatus;
import biz.obroza.newwind.model.mqtt.MqttNewWindDevicesStatus;
import biz.obroza.newwind.model.resp.air.CityInfo;

import java.util.ArrayList;

public class DeviceInfo implements Parcelable {

    public String deviceId;
    public String mqttClientId;
    public String nickName;
    public String sn;
    public String classId;
    public String schoolId;
    public String areaId;
    public String categoryCode;
    public String modelCode;
    /**
     * Read as a code: 2 selects the service-map alert in hasAlert, and 1 is required by
     * isStandardDevice.
     */
    public int serviceType;
    public boolean isMock;
    /**
     * Any nonzero value grants the manager role in hasManagerRole.
     */
    public int isManager;
    public String areaName;
    public int cleanedAir;
    /**
     * Only consulted by hasAlert when serviceType is not 2; exactly 1 means an alert.
     */
    public int strainerAlert;
    public ClassServiceMapBean classServiceMap;
    public DeviceAirInfo indoorAirMap;
    public CityInfo outdoorAirMap;
    public ConnStatusMapBean connStatusMap;
    /**
     * May be null; resetStrainer then does nothing, and the parcel code writes a null list and
     * reads it back as null.
     */
    public ArrayList<StrainersBean> strainers;
    public RunStatusMapBean runStatusMap;

    public String getMqttClientId() {
        return mqttClientId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isServiceTypeTwo() {
        return serviceType == 2;
    }

    /**
     * Copies a device status message into the run-status and indoor-air beans, creating each if
     * absent; the message must not be null. Mode codes other than 1, 2 and 3 leave model as it
     * was, while speed, remaining filter life and UV state are copied as is. Of the indoor
     * readings only PM2.5 is updated; CO2, humidity and temperature keep their earlier values.
     */
    public void applyDevicesStatus(MqttDevicesStatus devicesStatus) {
        if (runStatusMap == null) {
            runStatusMap = new RunStatusMapBean();
        }
        runStatusMap.isLock = devicesStatus.isLocked;
        runStatusMap.isRunning = devicesStatus.isOpen;
        // device mode codes 2/1/3 map to model 0/1/2
        if (devicesStatus.mode == 2) {
            runStatusMap.model = 0;
        } else if (devicesStatus.mode == 1) {
            runStatusMap.model = 1;
        } else if (devicesStatus.mode == 3) {
            runStatusMap.model = 2;
        }
        runStatusMap.windSpeed = devicesStatus.speed;
        runStatusMap.filterRemainderLife = devicesStatus.leftTime;
        runStatusMap.uvRunning = devicesStatus.isUVOn;
        // Applying any status marks the device as connected, creating the connection bean if
        // needed.
        setConnected(true);

        if (indoorAirMap == null) {
            indoorAirMap = new DeviceAirInfo();
        }
        indoorAirMap.pm25 = devicesStatus.pm25Val;
    }

    /**
     * Same flow as applyDevicesStatus for the other message type, whose mode codes 0 to 2 equal
     * the internal ones. Mode and speed change only for values in range, so a speed of 0 or 4
     * keeps the old windSpeed. It also copies child lock, the four filter-stage lives and UV life,
     * and updates all four indoor readings; filterRemainderLife is left untouched.
     */
    public void applyNewWindStatus(MqttNewWindDevicesStatus newWindDevicesStatus) {
        if (runStatusMap == null) {
            runStatusMap = new RunStatusMapBean();
        }
        runStatusMap.isLock = newWindDevicesStatus.isLocked;
        runStatusMap.isRunning = newWindDevicesStatus.isOpen;
        if (newWindDevicesStatus.mode == 0) {
            runStatusMap.model = 0;
        } else if (newWindDevicesStatus.mode == 1) {
            runStatusMap.model = 1;
        } else if (newWindDevicesStatus.mode == 2) {
            runStatusMap.model = 2;
        }
        if (newWindDevicesStatus.speed == 1) {
            runStatusMap.windSpeed = 1;
        } else if (newWindDevicesStatus.speed == 2) {
            runStatusMap.windSpeed = 2;
        } else if (newWindDevicesStatus.speed == 3) {
            runStatusMap.windSpeed = 3;
        }
        runStatusMap.childLock = newWindDevicesStatus.isKidLockOn;
        runStatusMap.higherStrainerLife = newWindDevicesStatus.highScreenTime;
        runStatusMap.mediumStrainerLife = newWindDevicesStatus.midScreenTime;
        runStatusMap.lowerStrainerLife = newWindDevicesStatus.lowScreenTime;
        runStatusMap.carbonStrainerLife = newWindDevicesStatus.carbonScreenTime;
        runStatusMap.isLock = newWindDevicesStatus.isLocked;
        runStatusMap.uvLife = newWindDevicesStatus.uvScreenTime;
        runStatusMap.uvRunning = newWindDevicesStatus.isUVOn;
        setConnected(true);

        if (indoorAirMap == null) {
            indoorAirMap = new DeviceAirInfo();
        }
        indoorAirMap.pm25 = newWindDevicesStatus.pm25Val;
        indoorAirMap.co2 = newWindDevicesStatus.co2Val;
        indoorAirMap.humidity = newWindDevicesStatus.humidityVal;
        indoorAirMap.temperature = newWindDevicesStatus.temperatureVal;
    }

    /**
     * Refills the first strainer whose modelCode matches to its maxLife, e.g. remainLife 20 of
     * maxLife 100 becomes 100. The loop stops after one match, so a second strainer with the same
     * code is not reset; a null list, a null code or no match changes nothing.
     */
    public void resetStrainer(String modelCode) {
        if (strainers == null || modelCode == null) {
            return;
        }

        for (StrainersBean item : strainers) {
            if (modelCode.equals(item.modelCode)) {
                item.remainLife = item.maxLife;
                break;
            }
        }
    }

    public void setConnected(boolean connected) {
        if (connStatusMap == null) {
            connStatusMap = new ConnStatusMapBean();
        }
        connStatusMap.connected = connected;
    }

    /**
     * With serviceType 2 the alert comes from the class service map and is false when that map is
     * absent; any other type uses strainerAlert. Either way only the value 1 counts.
     */
    public boolean hasAlert() {
        if (isServiceTypeTwo()) {
            return classServiceMap != null && classServiceMap.isAlert == 1;
        } else {
            return strainerAlert == 1;
        }
    }

    /**
     * True only for serviceType 1 on category 001 with model 002.
     */
    public boolean isStandardDevice() {
        return serviceType == 1 && isTargetModel();
    }

    public boolean isTargetModel() {
        return "001".equals(categoryCode) && "002".equals(modelCode);
    }

    /**
     * Two devices are equal when their sn strings match, whatever the other fields; a null sn
     * makes this return false for every argument, and hashCode returns 0 for it.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DeviceInfo) {
            DeviceInfo info = (DeviceInfo) o;
            if (sn != null && sn.equals(info.sn)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCategoryThree() {
        return "003".equals(categoryCode);
    }

    /**
     * Returns 0 when the service map is absent, the same as a real zero.
     */
    public int getRemainDays() {
        return classServiceMap == null ? 0 : classServiceMap.remainDays;
    }

    /**
     * Returns 0 when no run status has been received or parceled.
     */
    public int getFilterRemainderLife() {
        return runStatusMap == null ? 0 : runStatusMap.filterRemainderLife;
    }

    @Override
    public int hashCode() {
        return sn == null ? 0 : sn.hashCode();
    }

    public int getCleanedAir() {
        return cleanedAir;
    }

    public boolean isConnected() {
        // False until a connection bean exists, which setConnected or either status method
        // creates.
        return connStatusMap == null ? false : connStatusMap.connected;
    }

    public boolean hasManagerRole() {
        return isManager != 0;
    }

    /**
     * Connection flag wrapper; the boolean crosses the Parcel as one byte, nonzero meaning true.
     */
    public static class ConnStatusMapBean implements Parcelable {
        public boolean connected;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.connected ? (byte) 1 : (byte) 0);
        }

        public ConnStatusMapBean() {
        }

        protected ConnStatusMapBean(Parcel in) {
            this.connected = in.readByte() != 0;
        }

        public static final Creator<ConnStatusMapBean> CREATOR = new Creator<ConnStatusMapBean>() {
            @Override
            public ConnStatusMapBean createFromParcel(Parcel source) {
                return new ConnStatusMapBean(source);
            }

            @Override
            public ConnStatusMapBean[] newArray(int size) {
                return new ConnStatusMapBean[size];
            }
        };
    }

    /**
     * Run state shared by both status message types: model holds the internal mode 0 to 2 and
     * windSpeed 1 to 3. The getters below turn these into message codes and display labels.
     */
    public static class RunStatusMapBean implements Parcelable {
        public boolean isLock;
        public int uvLife;
        public boolean isRunning;
        public boolean childLock;
        public int lowerStrainerLife;
        public boolean uvRunning;
        public int mediumStrainerLife;
        public int higherStrainerLife;
        public int filterRemainderLife;
        public int carbonStrainerLife;
        public int model;
        public int windSpeed;

        /**
         * Maps the internal mode to the first message type's codes, which coincide, so 0, 1 and 2
         * pass through. Any other value, e.g. 5, yields 1.
         */
        @MqttNewWindDevicesStatus.NewWindMode
        public int getNewWindMode() {
            int newWindMode = 1;
            if (model == 0) {
                newWindMode = 0;
            } else if (model == 1) {
                newWindMode = 1;
            } else if (model == 2) {
                newWindMode = 2;
            }
            return newWindMode;
        }

        /**
         * Reverses the mapping in applyDevicesStatus: model 0 gives 2, 1 gives 1 and 2 gives 3, so
         * a round trip keeps the device code. Any other model value yields 1.
         */
        @MqttDevicesStatus.DeviceMode
        public int getDeviceMode() {
            int newWindMode = 1;
            if (model == 1) {
                newWindMode = 1;
            } else if (model == 0) {
                newWindMode = 2;
            } else if (model == 2) {
                newWindMode = 3;
            }
            return newWindMode;
        }

        /**
         * Speeds 1 to 3 pass through; anything else, including the int default 0 of a bean never
         * updated, yields 2.
         */
        @MqttNewWindDevicesStatus.NewWindSpeed
        public int getNewWindSpeed() {
            int newWingSpeed = 2;
            if (windSpeed == 1) {
                newWingSpeed = 1;
            } else if (windSpeed == 2) {
                newWingSpeed = 2;
            } else if (windSpeed == 3) {
                newWingSpeed = 3;
            }
            return newWingSpeed;
        }

        /**
         * Checks in priority order: a locked device shows the lock label even when off, and an off
         * device shows the off label whatever its mode. Only then does model choose, and an
         * unknown model falls back to the model 1 label.
         */
        public String getStatusLabel() {
            if (isLock) {
                return "设备锁定";
            } else if (!isRunning) {
                return "关机状态";
            } else if (model == 0) {
                return "净化模式";
            } else if (model == 1) {
                return "自动模式";
            } else if (model == 2) {
                return "新风模式";
            } else {
                return "自动模式";
            }
        }

        /**
         * Same priority and fallback as getStatusLabel; only the labels for models 0 and 2 differ.
         */
        public String getAlternateStatusLabel() {
            if (isLock) {
                return "设备锁定";
            } else if (!isRunning) {
                return "关机状态";
            } else if (model == 0) {
                return "睡眠模式";
            } else if (model == 1) {
                return "自动模式";
            } else if (model == 2) {
                return "强劲模式";
            } else {
                return "自动模式";
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Booleans go out as single bytes; the Parcel constructor must read every field in this
         * exact order and type.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.isLock ? (byte) 1 : (byte) 0);
            dest.writeInt(this.uvLife);
            dest.writeByte(this.isRunning ? (byte) 1 : (byte) 0);
            dest.writeByte(this.childLock ? (byte) 1 : (byte) 0);
            dest.writeInt(this.lowerStrainerLife);
            dest.writeByte(this.uvRunning ? (byte) 1 : (byte) 0);
            dest.writeInt(this.mediumStrainerLife);
            dest.writeInt(this.higherStrainerLife);
            dest.writeInt(this.filterRemainderLife);
            dest.writeInt(this.carbonStrainerLife);
            dest.writeInt(this.model);
            dest.writeInt(this.windSpeed);
        }

        public RunStatusMapBean() {
        }

        protected RunStatusMapBean(Parcel in) {
            this.isLock = in.readByte() != 0;
            this.uvLife = in.readInt();
            this.isRunning = in.readByte() != 0;
            this.childLock = in.readByte() != 0;
            this.lowerStrainerLife = in.readInt();
            this.uvRunning = in.readByte() != 0;
            this.mediumStrainerLife = in.readInt();
            this.higherStrainerLife = in.readInt();
            this.filterRemainderLife = in.readInt();
            this.carbonStrainerLife = in.readInt();
            this.model = in.readInt();
            this.windSpeed = in.readInt();
        }

        public static final Creator<RunStatusMapBean> CREATOR = new Creator<RunStatusMapBean>() {
            @Override
            public RunStatusMapBean createFromParcel(Parcel source) {
                return new RunStatusMapBean(source);
            }

            @Override
            public RunStatusMapBean[] newArray(int size) {
                return new RunStatusMapBean[size];
            }
        };
    }

    /**
     * One filter element: modelCode is the key resetStrainer matches, and remainLife is refilled
     * from maxLife.
     */
    public static class StrainersBean implements Parcelable {
        public int strainerId;
        public String sn;
        public String modelCode;
        public int remainLife;
        public int maxLife;

        /**
         * Fixed strainer model codes, strings in the same form as modelCode that resetStrainer
         * compares with equals.
         */
        public static String getStrainerModelCode2() {
            return "002";
        }

        public static String getStrainerModelCode3() {
            return "003";
        }

        public static String getStrainerModelCode4() {
            return "004";
        }

        public static String getStrainerModelCode5() {
            return "005";
        }

        public static String getStrainerModelCode6() {
            return "006";
        }

        public static String getStrainerModelCode7() {
            return "007";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.strainerId);
            dest.writeString(this.sn);
            dest.writeString(this.modelCode);
            dest.writeInt(this.remainLife);
            dest.writeInt(this.maxLife);
        }

        public StrainersBean() {
        }

        protected StrainersBean(Parcel in) {
            this.strainerId = in.readInt();
            this.sn = in.readString();
            this.modelCode = in.readString();
            this.remainLife = in.readInt();
            this.maxLife = in.readInt();
        }

        public static final Creator<StrainersBean> CREATOR = new Creator<StrainersBean>() {
            @Override
            public StrainersBean createFromParcel(Parcel source) {
                return new StrainersBean(source);
            }

            @Override
            public StrainersBean[] newArray(int size) {
                return new StrainersBean[size];
            }
        };
    }

    /**
     * Service details for a class: isAlert drives hasAlert for service type 2 and remainDays feeds
     * getRemainDays; serviceEnd is parceled as a long.
     */
    public static class ClassServiceMapBean implements Parcelable {

        public long serviceEnd;
        public String classServiceId;
        public int openType;
        public int remainDays;
        public int isAlert;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.serviceEnd);
            dest.writeString(this.classServiceId);
            dest.writeInt(this.openType);
            dest.writeInt(this.remainDays);
            dest.writeInt(this.isAlert);
        }

        public ClassServiceMapBean() {
        }

        protected ClassServiceMapBean(Parcel in) {
            this.serviceEnd = in.readLong();
            this.classServiceId = in.readString();
            this.openType = in.readInt();
            this.remainDays = in.readInt();
            this.isAlert = in.readInt();
        }

        public static final Creator<ClassServiceMapBean> CREATOR = new Creator<ClassServiceMapBean>() {
            @Override
            public ClassServiceMapBean createFromParcel(Parcel source) {
                return new ClassServiceMapBean(source);
            }

            @Override
            public ClassServiceMapBean[] newArray(int size) {
                return new ClassServiceMapBean[size];
            }
        };
    }

    /**
     * Nested beans go through writeParcelable, which records each class name and accepts null, so
     * any of them may be absent. The read order in the Parcel constructor must mirror this list
     * exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.mqttClientId);
        dest.writeString(this.nickName);
        dest.writeString(this.sn);
        dest.writeString(this.classId);
        dest.writeString(this.schoolId);
        dest.writeString(this.areaId);
        dest.writeString(this.categoryCode);
        dest.writeString(this.modelCode);
        dest.writeInt(this.serviceType);
        dest.writeByte(this.isMock ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isManager);
        dest.writeString(this.areaName);
        dest.writeInt(this.cleanedAir);
        dest.writeInt(this.strainerAlert);
        dest.writeParcelable(this.classServiceMap, flags);
        dest.writeParcelable(this.indoorAirMap, flags);
        dest.writeParcelable(this.outdoorAirMap, flags);
        dest.writeParcelable(this.connStatusMap, flags);
        // writeTypedList stores a null list as a marker that createTypedArrayList turns back into
        // null.
        dest.writeTypedList(this.strainers);
        dest.writeParcelable(this.runStatusMap, flags);
    }

    public DeviceInfo() {
    }

    protected DeviceInfo(Parcel in) {
        this.deviceId = in.readString();
        this.mqttClientId = in.readString();
        this.nickName = in.readString();
        this.sn = in.readString();
        this.classId = in.readString();
        this.schoolId = in.readString();
        this.areaId = in.readString();
        this.categoryCode = in.readString();
        this.modelCode = in.readString();
        this.serviceType = in.readInt();
        this.isMock = in.readByte() != 0;
        this.isManager = in.readInt();
        this.areaName = in.readString();
        this.cleanedAir = in.readInt();
        this.strainerAlert = in.readInt();
        // Each nested read passes the class loader of the expected type so the recorded class name
        // can be resolved.
        this.classServiceMap = in.readParcelable(ClassServiceMapBean.class.getClassLoader());
        this.indoorAirMap = in.readParcelable(DeviceAirInfo.class.getClassLoader());
        this.outdoorAirMap = in.readParcelable(CityInfo.class.getClassLoader());
        this.connStatusMap = in.readParcelable(ConnStatusMapBean.class.getClassLoader());
        this.strainers = in.createTypedArrayList(StrainersBean.CREATOR);
        this.runStatusMap = in.readParcelable(RunStatusMapBean.class.getClassLoader());
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
