/*
 * Returns the host device serial, first through a settings service and, if that method is missing,
 * through a sled service. Each failure path returns its own fixed "unknown_" marker, so callers
 * can tell which path failed.
 */
package co.kr.veldazo.sled;

import android.content.Context;

import com.bluebird.sled.SledManager;
import com.bluebird.system.SettingManager;

class HostSerialProvider {

    Context context;

    private static final String logTag = "f";

    public HostSerialProvider(Context context) {
        this.context = context;
    }

    /**
     * A null serial from either service is logged and returned unchanged.
     */
    String getHostSerial() {
        String hostSerial = null;
        try {
            SettingManager settingManager = (SettingManager) context.getSystemService("customizing");
            hostSerial = settingManager.getDeviceSerial();
            Logger.log(3, true, logTag, "getHostSerial_0 = " + hostSerial);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            try {
                SledManager sledManager = (SledManager) context.getSystemService("sled");
                hostSerial = sledManager.BBGetHostSerialNum();
                Logger.log(3, true, logTag, "getHostSerial_1 = " + hostSerial);
            } catch (NoSuchMethodError e2) {
                e2.printStackTrace();
                return "unknown_nsm0";
            } catch (NoClassDefFoundError e2) {
                e2.printStackTrace();
                return "unknown_ncd0";
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return "unknown_ncd1";
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown_re";
        }
        Logger.log(3, true, logTag, "getHostSerial_2 = " + hostSerial);
        return hostSerial;
    }
}
