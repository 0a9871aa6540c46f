package com.elmeno.uhf.lib;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

/** The connected module's description; the same fields as a config entry, parcelable. */
public class UHFModuleInfo extends UHFConfigInfo implements Parcelable {

    public UHFModuleInfo() {
    }

    public UHFModuleInfo(UHFConfigInfo cfg) {
        moduleType = cfg.moduleType;
        packageName = cfg.packageName;
        power_driver = cfg.power_driver;
        serial_path = cfg.serial_path;
        read_lock_action = cfg.read_lock_action;
        service_action = cfg.service_action;
        settings_action = cfg.settings_action;
    }

    protected UHFModuleInfo(Parcel in) {
        moduleType = in.readString();
        packageName = in.readString();
        power_driver = in.readString();
        serial_path = in.readString();
        read_lock_action = in.readString();
        service_action = in.readString();
        settings_action = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleType);
        dest.writeString(packageName);
        dest.writeString(power_driver);
        dest.writeString(serial_path);
        dest.writeString(read_lock_action);
        dest.writeString(service_action);
        dest.writeString(settings_action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UHFModuleInfo> CREATOR = new Creator<UHFModuleInfo>() {
        @Override
        public UHFModuleInfo createFromParcel(Parcel in) {
            return new UHFModuleInfo(in);
        }

        @Override
        public UHFModuleInfo[] newArray(int size) {
            return new UHFModuleInfo[size];
        }
    };
}
