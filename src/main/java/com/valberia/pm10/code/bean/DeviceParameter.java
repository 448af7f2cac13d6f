/*
 * Holds the settings a device supports and packs them into an Android Parcel so they can be passed
 * between components. A Parcel is read back by position, so writeToParcel and the Parcel
 * constructor must handle the fields in the same order; CREATOR calls that constructor. Each of
 * the three nested enums writes only its ordinal and is rebuilt through its own CREATOR, which
 * readParcelable finds through the class loader passed to it. The int fields are stored as given,
 * with no range checks.
 */
package com.valberia.pm10.code.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 设备支持的参数
 */

public class DeviceParameter implements Parcelable {

    /**
     * Enum fields and the language list stay null, and int fields 0, until the setters run.
     */
    public DeviceParameter() {
    }

    /**
     * Reads in the same order writeToParcel writes: language, filter, antialiasing, type, save
     * duration, heartbeat sound, analysis, orientation, the two thresholds, then the list. Adding
     * or moving a field means changing both methods the same way, or every later value is read
     * from the wrong position.
     */
    protected DeviceParameter(Parcel in) {
        deviceDisplayLanguage = in.readParcelable(DeviceDisplayLanguage.class.getClassLoader());
        deviceFilter = in.readInt();
        deviceAntialiasing = in.readInt();
        deviceMeatureType = in.readInt();
        deviceSaveDuration = in.readParcelable(DeviceSaveDuration.class.getClassLoader());
        deviceHeartbeatSound = in.readParcelable(DeviceHeartbeatSound.class.getClassLoader());
        deviceAnalysis = in.readInt();
        deviceOrientation = in.readInt();
        deviceheartHurryThreshold = in.readInt();
        deviceheartSlowThreshold = in.readInt();
        // readArrayList returns a raw ArrayList, so the element type is not checked here; the
        // entries are whatever writeList stored, which for this class are Integer values.
        deviceSupportLanguages = in.readArrayList(Integer.class.getClassLoader());
    }

    /**
     * Lets Android rebuild a DeviceParameter, or make an array for them, when reading from a
     * Parcel.
     */
    public static final Creator<DeviceParameter> CREATOR = new Creator<DeviceParameter>() {
        @Override
        public DeviceParameter createFromParcel(Parcel in) {
            return new DeviceParameter(in);
        }

        @Override
        public DeviceParameter[] newArray(int size) {
            return new DeviceParameter[size];
        }
    };

    /**
     * Three constants with ordinals 0 to 2; their order is the parcel format, so reordering or
     * inserting constants changes which constant a stored number maps back to.
     */
    public enum DeviceSaveDuration implements Parcelable {
        TENSECONDS, FIFTEENSECONDS, THIRTYSECONDS;

        private int mValue;

        DeviceSaveDuration(int value) {
            this.mValue = value;
        }

        DeviceSaveDuration() {
        }

        public static final Creator<DeviceSaveDuration> CREATOR = new Creator<DeviceSaveDuration>() {
            @Override
            public DeviceSaveDuration createFromParcel(Parcel in) {
                // For example, a stored 1 gives FIFTEENSECONDS; a number outside 0 to 2 makes the
                // array index throw ArrayIndexOutOfBoundsException.
                return DeviceSaveDuration.values()[in.readInt()];
            }

            @Override
            public DeviceSaveDuration[] newArray(int size) {
                return new DeviceSaveDuration[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // createFromParcel looks the constant up by its ordinal
            dest.writeInt(ordinal());
        }
    }

    /**
     * CLOSE is ordinal 0 and OPEN is ordinal 1, so a parcel holding 1 restores OPEN.
     */
    public enum DeviceHeartbeatSound implements Parcelable {
        CLOSE, OPEN;

        private int mValue;

        DeviceHeartbeatSound(int value) {
            this.mValue = value;
        }

        DeviceHeartbeatSound() {
        }

        public static final Creator<DeviceHeartbeatSound> CREATOR = new Creator<DeviceHeartbeatSound>() {
            @Override
            public DeviceHeartbeatSound createFromParcel(Parcel in) {
                // Any stored number other than 0 or 1 throws ArrayIndexOutOfBoundsException here.
                return DeviceHeartbeatSound.values()[in.readInt()];
            }

            @Override
            public DeviceHeartbeatSound[] newArray(int size) {
                return new DeviceHeartbeatSound[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // createFromParcel looks the constant up by its ordinal
            dest.writeInt(ordinal());
        }
    }

    /**
     * Seven constants, ordinals 0 (CHINESE) to 6 (JAPANESE); FRENCH, for instance, is written as
     * 3.
     */
    public enum DeviceDisplayLanguage implements Parcelable {
        CHINESE, ENGLISH, ITALIAN, FRENCH, POLISH, GERMAN, JAPANESE;

        private int mValue;

        DeviceDisplayLanguage(int value) {
            this.mValue = value;
        }

        DeviceDisplayLanguage() {
        }

        public static final Creator<DeviceDisplayLanguage> CREATOR = new Creator<DeviceDisplayLanguage>() {
            @Override
            public DeviceDisplayLanguage createFromParcel(Parcel in) {
                // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException rather than
                // returning null.
                return DeviceDisplayLanguage.values()[in.readInt()];
            }

            @Override
            public DeviceDisplayLanguage[] newArray(int size) {
                return new DeviceDisplayLanguage[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // createFromParcel looks the constant up by its ordinal
            dest.writeInt(ordinal());
        }
    }

    /**
     * These fields are read and written only through the accessors and the parcel methods; none is
     * checked against the enums or against the supported language list.
     */
    private DeviceDisplayLanguage deviceDisplayLanguage;
    private int deviceFilter;
    private int deviceAntialiasing;
    private int deviceMeatureType;
    private DeviceSaveDuration deviceSaveDuration;
    private DeviceHeartbeatSound deviceHeartbeatSound;
    private int deviceAnalysis;
    private int deviceOrientation;
    private int deviceheartHurryThreshold;
    private int deviceheartSlowThreshold;
    private ArrayList<Integer> deviceSupportLanguages;

    public DeviceDisplayLanguage getDeviceDisplayLanguage() {
        return deviceDisplayLanguage;
    }

    public void setDeviceDisplayLanguage(DeviceDisplayLanguage deviceDisplayLanguage) {
        this.deviceDisplayLanguage = deviceDisplayLanguage;
    }

    public int getDeviceFilter() {
        return deviceFilter;
    }

    public void setDeviceFilter(int deviceFilter) {
        this.deviceFilter = deviceFilter;
    }

    public int getDeviceAntialiasing() {
        return deviceAntialiasing;
    }

    public void setDeviceAntialiasing(int deviceAntialiasing) {
        this.deviceAntialiasing = deviceAntialiasing;
    }

    public int getDeviceMeatureType() {
        return deviceMeatureType;
    }

    public void setDeviceMeatureType(int deviceMeatureType) {
        this.deviceMeatureType = deviceMeatureType;
    }

    public DeviceSaveDuration getDeviceSaveDuration() {
        return deviceSaveDuration;
    }

    public void setDeviceSaveDuration(DeviceSaveDuration deviceSaveDuration) {
        this.deviceSaveDuration = deviceSaveDuration;
    }

    public DeviceHeartbeatSound getDeviceHeartbeatSound() {
        return deviceHeartbeatSound;
    }

    public void setDeviceHeartbeatSound(DeviceHeartbeatSound deviceHeartbeatSound) {
        this.deviceHeartbeatSound = deviceHeartbeatSound;
    }

    public int getDeviceAnalysis() {
        return deviceAnalysis;
    }

    public void setDeviceAnalysis(int deviceAnalysis) {
        this.deviceAnalysis = deviceAnalysis;
    }

    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    public void setDeviceOrientation(int deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    public int getDeviceheartHurryThreshold() {
        return deviceheartHurryThreshold;
    }

    public void setDeviceheartHurryThreshold(int deviceheartHurryThreshold) {
        this.deviceheartHurryThreshold = deviceheartHurryThreshold;
    }

    public int getDeviceheartSlowThreshold() {
        return deviceheartSlowThreshold;
    }

    public void setDeviceheartSlowThreshold(int deviceheartSlowThreshold) {
        this.deviceheartSlowThreshold = deviceheartSlowThreshold;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object and in
     * what writeToParcel later writes.
     */
    public ArrayList<Integer> getDeviceSupportLanguages() {
        return deviceSupportLanguages;
    }

    /**
     * Keeps the caller's list rather than a copy, with the same sharing as the getter.
     */
    public void setDeviceSupportLanguages(ArrayList<Integer> deviceSupportLanguages) {
        this.deviceSupportLanguages = deviceSupportLanguages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each enum goes through writeParcelable, which records its class before the ordinal so
        // that readParcelable can find the matching CREATOR.
        dest.writeParcelable(deviceDisplayLanguage, flags);
        dest.writeInt(deviceFilter);
        dest.writeInt(deviceAntialiasing);
        dest.writeInt(deviceMeatureType);
        dest.writeParcelable(deviceSaveDuration, flags);
        dest.writeParcelable(deviceHeartbeatSound, flags);
        dest.writeInt(deviceAnalysis);
        dest.writeInt(deviceOrientation);
        dest.writeInt(deviceheartHurryThreshold);
        dest.writeInt(deviceheartSlowThreshold);
        // writeList writes the element count and then each Integer, which readArrayList in the
        // constructor reads back in the same order.
        dest.writeList(deviceSupportLanguages);
    }


}
