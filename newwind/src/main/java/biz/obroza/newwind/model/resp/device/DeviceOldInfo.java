/*
 * Holds one of the user's devices: identity, ownership, status flags, filter and fan settings, the
 * service period, its area, and embedded air-quality and city objects. It is Parcelable, and the
 * constructor and writeToParcel must walk the fields in the same fixed order. That order is not
 * the order in which the fields are declared. Equality and hash codes depend only on sN, so
 * collections treat two instances with the same sN as the same device.
 */
package biz.obroza.newwind.model.resp.device;

import android.os.Parcel;
import android.os.Parcelable;

import biz.obroza.newwind.model.resp.air.AirInfo;
import biz.obroza.newwind.model.resp.air.CityInfo;

/**
 * 用户设备列表数据模型
 */
public class DeviceOldInfo implements Parcelable {
    /**
     * deviceID : 0
     * nickName : JTemplate.SEStr
     * type : 0
     * typeName : JTemplate.SEStr
     * serviceType : 0
     * name : JTemplate.SEStr
     * isManager : JTemplate.BoolStr
     * sN : JTemplate.SEStr
     * clientID : JTemplate.SEStr
     * picUrl : JTemplate.SEStr
     * isLock : JTemplate.BoolStr
     * isConnected : JTemplate.BoolStr
     * filterRemainderLife : 0
     * windSpeed : 0
     * model : 0
     * hasDetector : JTemplate.BoolStr
     * isWorking : JTemplate.BoolStr
     * serviceStartDT : JTemplate.LNMBStr
     * serviceEndDT : JTemplate.LNMBStr
     * areaCode : JTemplate.SEStr
     * areaName : JTemplate.SEStr
     * uvIsWorking : JTemplate.BoolStr
     * cleanedAir : JTemplate.LNMBStr
     * curAirInfo : {"pm25":0,"temperature":0,"humidity":0,"co2":0,"hcho":0,"pm1":0,"pm10":0,"un":0,"tvoc":0,"uv":0,"no2":0,"so2":0,"co":0}
     */

    public String deviceID;
    public String nickName;
    public int type;
    public String typeName;
    public int serviceType;
    public String name;
    /**
     * A boolean field is parceled as one byte, with 1 for true and 0 for false.
     */
    public boolean isManager;
    public String sN;
    public String clientID;
    public String picUrl;
    public boolean isLock;
    public boolean isConnected;
    public int filterRemainderLife;
    public int windSpeed;
    public int model;
    public boolean hasDetector;
    public AirInfo curAirInfo;  // 当前空气质量
    public String schoolClassID;
    public boolean isWorking;
    /**
     * The service start and end values are parceled as longs, and nothing here converts them.
     */
    public long serviceStartDT;
    public long serviceEndDT;
    public String areaCode;
    public String areaName;

    public CityInfo airMap;

    public boolean uvIsWorking;
    public long cleanedAir;

    /**
     * This defaults to false for new instances and is carried through parceling, so the flag
     * survives being passed between components.
     */
    public boolean isMock = false;  // 是否模拟基站数据

    public DeviceOldInfo() {
    }

    /**
     * The read order must mirror writeToParcel exactly. airMap is declared before uvIsWorking but
     * is read last, after isMock, because that is where writeToParcel puts it.
     */
    protected DeviceOldInfo(Parcel in) {
        deviceID = in.readString();
        nickName = in.readString();
        type = in.readInt();
        typeName = in.readString();
        serviceType = in.readInt();
        name = in.readString();
        // Any nonzero byte reads back as true, which matches the 1/0 bytes written in
        // writeToParcel.
        isManager = in.readByte() != 0;
        sN = in.readString();
        clientID = in.readString();
        picUrl = in.readString();
        isLock = in.readByte() != 0;
        isConnected = in.readByte() != 0;
        filterRemainderLife = in.readInt();
        windSpeed = in.readInt();
        model = in.readInt();
        hasDetector = in.readByte() != 0;
        // The AirInfo class loader lets the nested object be rebuilt. A null curAirInfo written
        // with writeParcelable reads back as null.
        curAirInfo = in.readParcelable(AirInfo.class.getClassLoader());
        schoolClassID = in.readString();
        isWorking = in.readByte() != 0;
        serviceStartDT = in.readLong();
        serviceEndDT = in.readLong();
        areaCode = in.readString();
        areaName = in.readString();
        uvIsWorking = in.readByte() != 0;
        cleanedAir = in.readLong();
        isMock = in.readByte() != 0;
        airMap = in.readParcelable(CityInfo.class.getClassLoader());
    }

    public static final Creator<DeviceOldInfo> CREATOR = new Creator<DeviceOldInfo>() {
        @Override
        public DeviceOldInfo createFromParcel(Parcel in) {
            return new DeviceOldInfo(in);
        }

        @Override
        public DeviceOldInfo[] newArray(int size) {
            return new DeviceOldInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only sN is compared. If this object's sN is null, the result is false even when the other
     * object is this same instance. Two devices with the same sN are equal even when every other
     * field differs.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeviceOldInfo) {
            DeviceOldInfo o = (DeviceOldInfo) obj;
            return sN != null && sN.equals(o.sN);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This uses the same field as equals, so equal objects have equal hashes. A null sN hashes
        // to 0.
        return sN == null ? 0 : sN.hashCode();
    }

    /**
     * The write order defines the parcel layout that the Parcel constructor reads back. isMock and
     * then airMap come last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceID);
        dest.writeString(nickName);
        dest.writeInt(type);
        dest.writeString(typeName);
        dest.writeInt(serviceType);
        dest.writeString(name);
        dest.writeByte((byte) (isManager ? 1 : 0));
        dest.writeString(sN);
        dest.writeString(clientID);
        dest.writeString(picUrl);
        dest.writeByte((byte) (isLock ? 1 : 0));
        dest.writeByte((byte) (isConnected ? 1 : 0));
        dest.writeInt(filterRemainderLife);
        dest.writeInt(windSpeed);
        dest.writeInt(model);
        dest.writeByte((byte) (hasDetector ? 1 : 0));
        dest.writeParcelable(curAirInfo, flags);
        dest.writeString(schoolClassID);
        dest.writeByte((byte) (isWorking ? 1 : 0));
        dest.writeLong(serviceStartDT);
        dest.writeLong(serviceEndDT);
        dest.writeString(areaCode);
        dest.writeString(areaName);
        dest.writeByte((byte) (uvIsWorking ? 1 : 0));
        dest.writeLong(cleanedAir);
        // Writes 1 for a mock device and 0 otherwise, which the constructor reads back with the
        // nonzero test.
        dest.writeByte(isMock ? (byte) 1 : (byte) 0);
        dest.writeParcelable(airMap, flags);
    }
}
