package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Thin front end over SerProtocol. Every command helper returns -7 when protocol is null or the
 * call throws, so callers cannot tell a missing link from a failed call. Argument checks return -3
 * on rejection.
 */
public class Reader extends AbstractReader implements ISerialManager {
    private static final String TAG;
    private static final String[] STRING_TABLE;
    private static Reader instance;
    private static final Object instanceLock;
    protected static final Object lock;
    private SerProtocol protocol;
    private int clientIndex;
    private StateMonitor stateMonitor;
    private boolean opened = false;
    private Context m_context;
    private Handler m_handler;
    private String m_sSerialNumber;

    /**
     * Returns false when protocol is null, so a missing link is reported by the command itself
     * rather than as a block.
     */
    private boolean isCommandBlocked() {
        if (protocol != null && protocol.isProcessing()) {
            Log.write(0, true, TAG, "Can't process command. blocked. Other command is processing.");
            Log.write(0, true, TAG, "Current state = " + protocol.getCurrentState());
            return true;
        }
        return false;
    }

    /**
     * Exactly 8 characters are required. Null or any other length gives -3.
     */
    private int checkKillPassword(String password) {
        Log.write(3, true, TAG, "checkKillPassword");
        if (password != null && password.length() == 8) {
            return 0;
        }
        Log.write(0, true, TAG, "killPassword length error. Correct length = SDConsts.KILL_PASSWORD_LENGTH");
        return -3;
    }

    /**
     * Same rule as the kill password: exactly 8 characters, and null fails.
     */
    private int checkAccessPassword(String password) {
        Log.write(3, true, TAG, "checkAccessPassword");
        if (password != null && password.length() == 8) {
            return 0;
        }
        Log.write(0, true, TAG, "accessPassword length error. Correct length = SDConsts.ACCESS_PASSWORD_LENGTH");
        return -3;
    }

    /**
     * Accepts 0 to 3 inclusive. Anything else gives -3.
     */
    private int checkMemType(int memType) {
        Log.write(3, true, TAG, "checkMemType");
        if (memType <= 3 && memType >= 0) {
            return 0;
        }
        Log.write(0, true, TAG, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
        return -3;
    }

    /**
     * Accepts 0 to 65535 inclusive, the range of an unsigned 16-bit value.
     */
    private int checkSeqID(int seqId) {
        Log.write(3, true, TAG, "checkSeqID");
        if (seqId <= 65535 && seqId >= 0) {
            return 0;
        }
        Log.write(0, true, TAG, "seqId range = 0 ~ 65535R");
        return -3;
    }

    /**
     * The string helpers report -7 as its decimal text "-7". Callers must compare against
     * Integer.toString, not parse a number.
     */
    private String processSBCmdString(byte command) {
        Log.write(3, true, TAG, "processSBCmdString b");
        Integer.toString(-1);
        try {
            if (protocol != null) {
                return protocol.processSBCmdString(command);
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return Integer.toString(-7);
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return Integer.toString(-7);
        }
    }

    private int processSBCmd(byte command) {
        Log.write(3, true, TAG, "processSBCmd b");
        try {
            if (protocol != null) {
                return protocol.processSBCmd(command);
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSBCmdWithData(byte command, byte[] data) {
        Log.write(3, true, TAG, "processSBCmd b[]");
        try {
            if (protocol != null) {
                return protocol.processSBCmd(command, data);
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    /**
     * In mode 1 a protocol result of 22 is reported as -36. All other results pass through
     * unchanged. The same remap is repeated in every SD and E710 helper that returns an int.
     */
    private int processSDCmd(byte command) {
        Log.write(3, true, TAG, "processSDCmd b");
        try {
            if (protocol != null) {
                int result = protocol.processSDCmd(command);
                if (protocol.getMode() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSDCmdWithParam(byte command, byte param) {
        Log.write(3, true, TAG, "processSDCmd b b");
        try {
            if (protocol != null) {
                int result = protocol.processSDCmd(command, param);
                if (protocol.getMode() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSDCmdWithData(byte command, byte[] data) {
        Log.write(3, true, TAG, "processSDCmd b b[]");
        try {
            if (protocol != null) {
                int result = protocol.processSDCmd(command, data);
                if (protocol.getMode() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    /**
     * "-1" becomes "Error" and "-32" becomes "Timeout error". Any other text is returned as it
     * came, including other negative codes in text form.
     */
    private String processSDCmdString(byte command) {
        Log.write(3, true, TAG, "processSDCmdString b");
        Integer.toString(-1);
        try {
            if (protocol != null) {
                String result = protocol.processSDCmdString(command);
                if (Integer.toString(-1).equals(result)) {
                    result = "Error";
                } else if (Integer.toString(-32).equals(result)) {
                    result = "Timeout error";
                }
                return result;
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return Integer.toString(-7);
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return Integer.toString(-7);
        }
    }

    private String processSBCmdStringE710(byte command) {
        Log.write(3, true, TAG, "processSBCmdString b");
        Integer.toString(-1);
        try {
            if (protocol != null) {
                return protocol.processSBCmdStringE710(command);
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return Integer.toString(-7);
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return Integer.toString(-7);
        }
    }

    private int processSBCmdE710(byte command) {
        Log.write(3, true, TAG, "processSBCmdE710 b");
        try {
            if (protocol != null) {
                int result = protocol.processSBCmdE710(command);
                if (protocol.getMode() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSBCmdE710WithData(byte command, byte[] data) {
        Log.write(3, true, TAG, "processSBCmdE710 b[]");
        try {
            if (protocol != null) {
                int result = protocol.processSBCmdE710(command, data);
                if (protocol.getMode() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSDCmdE710(byte cmd) {
        Log.write(3, true, TAG, "processSDCmdE710 b");
        try {
            if (protocol != null) {
                int ret = protocol.processSDCmdE710(cmd);
                if (protocol.getMode() == 1 && ret == 22) {
                    return -36;
                }
                return ret;
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSDCmdE710WithParam(byte cmd, byte param) {
        Log.write(3, true, TAG, "processSDCmdE710 b b");
        try {
            if (protocol != null) {
                int result = protocol.processSDCmdE710(cmd, param);
                if (protocol.getMode() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSDCmdE710WithData(byte cmd, byte[] data) {
        Log.write(3, true, TAG, "processSDCmdE710 b b[]");
        try {
            if (protocol != null) {
                int result = protocol.processSDCmdE710(cmd, data);
                if (protocol.getMode() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private String processSDCmdStringE710(byte command) {
        Log.write(3, true, TAG, "processSDCmdStringE710 b");
        Integer.toString(-1);
        try {
            if (protocol != null) {
                String result = protocol.processSDCmdStringE710(command);
                if (Integer.toString(-1).equals(result)) {
                    result = "Error";
                } else if (Integer.toString(-32).equals(result)) {
                    result = "Timeout error";
                }
                return result;
            }
            Log.write(0, true, TAG, "Serial is not exist ...");
            return Integer.toString(-7);
        } catch (Exception e) {
            Log.write(0, true, TAG, "_Serial is not exist ...");
            return Integer.toString(-7);
        }
    }

    /**
     * The region comes from the protocol and is checked against the host serial. A null serial
     * skips the check. A rejected serial returns -1 without touching the power limit.
     */
    private int resolveRegionCodeByHost(int readerType) {
        try {
            int region = protocol.getRegion(readerType);
            String serial = SD_GetHostSerialNumber();
            if (serial != null && !checkSerialForRegion(region, serial)) {
                return -1;
            }
            return applyPowerLimitForRegion(region, readerType);
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int resolveRegionCodeByDevice(int readerType) {
        try {
            int region = protocol.getRegion(readerType);
            // The serial is fetched with command 9 as text. A failed read still gives a non-null
            // string such as "-7" or "Error", and that string then goes through the region check.
            String serial = processSDCmdString((byte) 9);
            if (serial != null && !isRegionChangeAllowed(region, serial)) {
                return -1;
            }
            return applyPowerLimitForRegion(region, readerType);
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int resolveRegionCodeByVersion(int readerType) {
        try {
            int region = protocol.getRegionE710(readerType);
            // Same flow as the device variant, but region and serial both go through the E710
            // commands.
            String serial = processSDCmdStringE710((byte) 9);
            if (serial != null && !isRegionAvailable(region, serial)) {
                return -1;
            }
            return applyPowerLimitForRegion(region, readerType);
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    // Chooses the power limit from the region code and, for region 0 and 1, from the reader type.
    private int applyPowerLimitForRegion(int region, int readerType) {
        // Regions with no branch here, including codes 2, 4, 5 and 9, fall to the last branch and
        // get 30. For example, region 0 with reader type 35 gives 14, and region 1 with type 36
        // gives 26.
        if (region == 7) {
            return setPowerLimit(26);
        } else if (region == 0) {
            if (readerType == 35) {
                return setPowerLimit(14);
            } else if (readerType == 33) {
                return setPowerLimit(20);
            } else if (readerType == 28 || readerType == 22 || readerType == 10) {
                return setPowerLimit(26);
            } else if (readerType == 34) {
                return setPowerLimit(27);
            } else if (readerType == 19) {
                return setPowerLimit(22);
            } else {
                return setPowerLimit(30);
            }
        } else if (region == 1) {
            if (readerType == 36 || readerType == 37) {
                return setPowerLimit(26);
            } else {
                return setPowerLimit(30);
            }
        } else if (region == 3) {
            return setPowerLimit(24);
        } else if (region == 6) {
            return setPowerLimit(17);
        } else if (region == 8) {
            return setPowerLimit(27);
        } else {
            return setPowerLimit(30);
        }
    }

    /**
     * Command 8 is sent once. On -32 or -1 the protocol state is reset, and the same code is still
     * returned to the caller.
     */
    private int retryStatusQuery() {
        int ret = -1;
        try {
            ret = processSDCmd((byte) 8);
            if (ret == -32 || ret == -1) {
                protocol.resetState();
            }
            return ret;
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return ret;
        }
    }

    /**
     * The first 8 characters of ro.build.display.id are taken before the SDK test, so this throws
     * on a shorter id even on API 26 and later. A non-numeric prefix makes parseInt throw, and
     * nothing here catches it.
     */
    private boolean isRfrSupportedByImage() {
        String image = SystemProperties.get("ro.build.display.id").substring(0, 8);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        // Below API 26, only API 22, 23 and 25 can pass, each with its own threshold. For example,
        // API 23 with prefix 20180130 fails and 20180131 passes. API 24 and anything else below 26
        // always fail.
        if (Build.VERSION.SDK_INT != 22 || Integer.parseInt(image) <= 20180129) {
            if (Build.VERSION.SDK_INT != 23 || Integer.parseInt(image) <= 20180130) {
                if (Build.VERSION.SDK_INT != 25 || Integer.parseInt(image) <= 20180208) {
                    Log.write(0, true, TAG, "RFRxxx is not available with current image version. Please update the version to use RFRxxx.");
                    return false;
                }
                return true;
            }
            return true;
        }
        return true;
    }

    /**
     * Caches the SD_GetVersion result in m_sSerialNumber. A null or short result clears the cache,
     * so the next call asks again.
     */
    private boolean checkVersionAtLeast(int deVer) {
        if (m_sSerialNumber == null) {
            m_sSerialNumber = SD_GetVersion();
        }
        if (m_sSerialNumber == null || m_sSerialNumber.length() < 15) {
            m_sSerialNumber = null;
            return false;
        }
        // Characters 7 to 14 of the first 15 form the number compared with deVer. For example,
        // "ABCDEFG12345678x" yields 12345678. Non-digits there make the check false.
        String curVer = m_sSerialNumber.substring(0, 15);
        try {
            if (Integer.parseInt(curVer.substring(7, curVer.length())) >= deVer) {
                return true;
            }
            return false;
        } catch (NumberFormatException e) {
            Log.write(0, true, TAG, "NumberFormatException");
            return false;
        }
    }

    /**
     * Registering a null receiver for the battery action returns the last battery intent without
     * keeping a receiver. The flags overload exists only from API 26.
     */
    private int getBatteryLevel() {
        Intent batteryIntent;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.write(3, true, TAG, "Serial::checkBatteryLevel 0");
                batteryIntent = m_context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), 2);
            } else {
                Log.write(3, true, TAG, "Serial::checkBatteryLevel 1");
                batteryIntent = m_context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            }
            // A missing "level" extra gives 0. A null intent throws here and ends as -1.
            return batteryIntent.getIntExtra("level", 0);
        } catch (Exception e) {
            Log.write(0, true, TAG, "Serial::checkBatteryLevel Exception ...");
            return -1;
        }
    }

    // A firmware image is recognised by "RFR900"/"RFR901" in its last 15 bytes.
    private boolean isRfr90xFile(String fullPath) {
        File file = new File(fullPath);
        if (!file.exists()) {
            return false;
        }
        int size = (int) file.length();
        byte[] buffer = new byte[size];
        try {
            InputStream fis = new FileInputStream(file);
            fis.read(buffer);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Files of 15 bytes or fewer are rejected. For a 1000-byte file, bytes 985 to 999 form the
        // footer.
        if (size <= 15) {
            return false;
        }
        byte[] b_footer = new byte[15];
        System.arraycopy(buffer, size - 15, b_footer, 0, 15);
        String fileFooter = toAsciiString(b_footer);
        if (fileFooter == null || (!fileFooter.contains("RFR900") && !fileFooter.contains("RFR901"))) {
            return false;
        }
        return true;
    }

    /**
     * Same 15-byte footer test as isRfr90xFile. Here the size comes from available() on the
     * content stream, and an unopenable URI gives false.
     */
    private boolean isRfr90xUri(Uri fileUri) {
        InputStream iStr;
        try {
            iStr = m_context.getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            iStr = null;
        }
        if (iStr == null) {
            return false;
        }
        int size;
        byte[] buffer;
        try {
            size = iStr.available();
            buffer = new byte[size];
            iStr.read(buffer);
            iStr.close();
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
        if (size <= 15) {
            return false;
        }
        byte[] b_footer = new byte[15];
        System.arraycopy(buffer, size - 15, b_footer, 0, 15);
        String fileFooter = toAsciiString(b_footer);
        if (fileFooter == null || (!fileFooter.contains("RFR900") && !fileFooter.contains("RFR901"))) {
            return false;
        }
        return true;
    }

    /**
     * Each byte goes through its two-digit hex form and is parsed back in base 16 to one char. For
     * example, 0x52 becomes "52" and then 'R', and -1 formats as "FF".
     */
    private String toAsciiString(byte[] buffer) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            builder.append((char) NumberUtil.parseInt(String.format("%02X", Byte.valueOf(buffer[i])), 16));
        }
        return builder.toString();
    }

    // The region suffix follows the last 'R' of the serial number.
    String getRegionFromSerial(String serial) {
        String region = null;
        int start = 0;
        int i = serial.length() - 1;
        while (i > 0) {
            if (serial.charAt(i) != 'R') {
                i--;
            } else {
                start = i + 1;
                String name = serial.substring(start, serial.length());
                if (name.startsWith("J1")) {
                    region = "J1";
                } else if (name.startsWith("J2")) {
                    region = "J2";
                } else if (name.startsWith("CL")) {
                    region = "CL";
                } else if (name.startsWith("W")) {
                    region = "W";
                } else if (name.startsWith("N")) {
                    region = "N";
                } else if (name.startsWith("DZ")) {
                    region = "DZ";
                } else if (name.startsWith("EG")) {
                    region = "EG";
                } else if (name.startsWith("MA")) {
                    region = "MA";
                } else if (name.startsWith("C")) {
                    region = "C";
                } else if (name.startsWith("IL")) {
                    region = "IL";
                }
                Log.write(0, true, TAG, "region start = " + start + " ,region = " + region);
                return region;
            }
        }
        return region;
    }

    /**
     * Region codes 0 to 9 each accept one prefix family. A serial containing "HF550XR" but not the
     * exact prefix for the region is refused without a log line. Serials without "HF550XR" fall
     * back to the suffix after the last 'R'. Any other region code logs and returns false.
     */
    private boolean checkSerialForRegion(int region, String serial) {
        boolean b_region_available = false;
        String name;
        if (region == 0) {
            // FCC
            if (serial.contains("HF550XANLHNR")) {
                b_region_available = true;
            } else if (serial.contains("HF550XRN")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("N")) {
                    Log.write(0, true, TAG, "This device can't change to FCC.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 1) {
            // EU
            if (serial.contains("HF550XANLHWR") || serial.contains("HF550XANLCR")) {
                b_region_available = true;
            } else if (serial.contains("HF550XRW")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("W")) {
                    Log.write(0, true, TAG, "This device can't change to EU.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 2) {
            // For example, region 2 accepts "HF550XRJ1..." but refuses "HF550XRJ2...", which is
            // accepted only by region 3.
            if (serial.contains("HF550XRJ1")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("J1")) {
                    Log.write(0, true, TAG, "This device can't change to J1.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 3) {
            if (serial.contains("HF550XANLBJ2R")) {
                b_region_available = true;
            } else if (serial.contains("HF550XRJ2")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("J2")) {
                    Log.write(0, true, TAG, "This device can't change to J2.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 4) {
            if (serial.contains("HF550XRC")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("C")) {
                    Log.write(0, true, TAG, "This device can't change to C.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 5) {
            if (serial.contains("HF550XREG")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("EG")) {
                    Log.write(0, true, TAG, "This device can't change to EG.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 6) {
            if (serial.contains("HF550XRDZ")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("DZ")) {
                    Log.write(0, true, TAG, "This device can't change to DZ.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 7) {
            if (serial.contains("HF550XRMA")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("MA")) {
                    Log.write(0, true, TAG, "This device can't change to MA.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 8) {
            if (serial.contains("HF550XRCL")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("CL")) {
                    Log.write(0, true, TAG, "This device can't change to CL.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 9) {
            if (serial.contains("HF550XRIL")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("IL")) {
                    Log.write(0, true, TAG, "This device can't change to IL.");
                } else {
                    b_region_available = true;
                }
            }
        } else {
            Log.write(0, true, TAG, "This device(" + region + ") has abnormal serial number(" + serial + ")");
        }
        return b_region_available;
    }
}
