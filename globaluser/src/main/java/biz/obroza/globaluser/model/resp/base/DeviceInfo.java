/*
 * Describes one device with its settings, state, service period and latest AirInfo reading, and
 * can be passed as a Parcelable. Identity rests on sN alone: equals and hashCode both look only at
 * it, so two objects with the same sN match in sets and maps whatever their other fields hold. The
 * type helpers test serviceType, sometimes together with typeName. getModName maps the lock,
 * working and model fields to a Chinese display label.
 */
package biz.obroza.globaluser.model.resp.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * typeName:
 *
 * 001: normal person device 002: person device with pm2.5 detect
 *
 * model:
 *
 * 0: sleep model
 * 1: auto model
 * 2: power model
 *
 * serviceType:
 * 1: person device
 * 2: class device
 */

public class DeviceInfo implements Parcelable {
    public int type;
    public String typeName;
    public int serviceType;
    public String deviceID;
    public String nickName;
    public String name;
    public boolean isManager;
    public String sN;
    public String clientID;
    public String picUrl;
    public boolean isLock;
    public boolean isConnected;
    public int filterRemainderLife;
    public int windSpeed;
    public int model;
    public AirInfo curAirInfo;
    public String schoolClassID;
    public boolean hasDetector;
    public boolean isWorking;
    public long serviceStartDT;
    public long serviceEndDT;
    public String areaCode;
    public String areaName;
    public boolean uvIsWorking;

    public DeviceInfo() {
    }

    /**
     * The read order here differs from the field declaration order, but it matches writeToParcel
     * one for one. Booleans travel as a single byte, and any non-zero byte reads back as true.
     */
    protected DeviceInfo(Parcel in) {
        deviceID = in.readString();
        nickName = in.readString();
        type = in.readInt();
        typeName = in.readString();
        serviceType = in.readInt();
        name = in.readString();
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
        // Uses AirInfo's class loader so the nested Parcelable can be rebuilt; a null curAirInfo
        // that was written by writeParcelable comes back as null.
        curAirInfo = in.readParcelable(AirInfo.class.getClassLoader());
        schoolClassID = in.readString();
        isWorking = in.readByte() != 0;
        serviceStartDT = in.readLong();
        serviceEndDT = in.readLong();
        areaCode = in.readString();
        areaName = in.readString();
        uvIsWorking = in.readByte() != 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int hashCode() {
        // Agrees with equals because both use only sN; a null sN hashes to 0.
        return sN == null ? 0 : sN.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the other object is a DeviceInfo and this sN is non-null and equals its
        // sN; all other fields are ignored.
        if (o instanceof DeviceInfo) {
            DeviceInfo cmp = (DeviceInfo) o;
            return sN != null && sN.equals(cmp.sN);
        }

        return false;
    }

    public boolean isPersonNormal() {
        // Both conditions must hold: serviceType 1 and typeName exactly "001". A null typeName
        // gives false rather than throwing, because the literal is the receiver of equals.
        return 1 == serviceType && "001".equals(typeName);
    }

    public boolean isPersonWithDetector() {
        // Same test as isPersonNormal, but with typeName "002"; a device can match at most one of
        // the two.
        return 1 == serviceType && "002".equals(typeName);
    }

    public String getModName() {
        // Checks run in priority order. A locked device reports locked whatever else is set;
        // otherwise a device that is not working reports off; a working one reports its model's
        // label. Example: isLock false, isWorking true and model 1 gives the auto-mode label.
        if (isLock) {
            return "设备锁定";
        } else if (isWorking) {
            if (0 == model) {
                return "睡眠模式";
            } else if (1 == model) {
                return "自动模式";
            } else if (2 == model) {
                return "强劲模式";
            }
        } else {
            return "关闭状态";
        }
        // Reached only when the device is working and model falls outside 0 to 2; for example,
        // model 3 gives this offline label.
        return "设备离线";
    }

    public boolean isSchoolDevice() {
        // Decided by serviceType 2 alone; typeName is not consulted.
        return 2 == serviceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor reads. A new field must go in at the
        // same position in both methods.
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
    }
}
