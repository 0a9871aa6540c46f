/*
 * Starts firmware and profile updates for the sled, each on its own worker thread, so the caller
 * gets a status code at once. Every entry point first checks isSledAvailable and that its source
 * file or content URI can be opened. It returns -1 or -13 when a check fails and 0 once the thread
 * has started. The worker runs a start, write and finish sequence on a DYNUpdater, FirmwareUpdater
 * or FirmwareUpgrader, wrapped in setActive(true) and setActive(false). It reports the start step
 * through notifyCallback and the overall outcome through notifyCallback or sendDelayedMessage, and
 * the package variants also tell an UpdateCallback or UpdateCallbackOld.
 */
package co.kr.veldazo.sled;
import android.net.Uri;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class BTProtocol extends BaseProtocol {
    private static final String TAG = BTProtocol.class.getSimpleName();

    /**
     * Both handlers are built with this instance when the object is constructed, so they already
     * exist before any update method can run.
     */
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler handler2 = new BTHandler(this);

    boolean flag = false;
    int count = 0;
    int firstValue;
    int secondValue;
    int thirdValue;

    String address = "00:00:00:00:00:00";
    protected int mode = 0;

    ITriggerAction triggerAction = null;

    /**
     * Writes the profile at path on a background thread and returns -1 if the sled is unavailable,
     * -13 if nothing exists at path, otherwise 0. The real outcome arrives later as code 55
     * carrying 0 or -1.
     */
    protected int updateDYNProfile(final String path) {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile");

        if (!isSledAvailable()) {
            return -1;
        }

        // The existence check runs on the caller's thread, so a bad path fails synchronously with
        // -13 and no worker thread or callback is involved.
        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false, result = false, endResult = false;

                DYNUpdater dynUpdater = new DYNUpdater(BTProtocol.this);

                // start runs before setActive(true); if it fails, writeProfile is skipped and
                // result stays false, but finish is still called on every path.
                startResult = dynUpdater.start();
                setActive(true);
                if (startResult) {
                    // Code 53 reports only the start step, with 0 after a successful start and -1
                    // after a failed one; the write outcome comes later under code 55.
                    notifyCallback(0, 53, 0, null);
                    result = dynUpdater.writeProfile(path);
                } else  {
                    notifyCallback(0, 53, -1, null);
                }

                endResult = dynUpdater.finish();
                setActive(false);

                // All three steps must succeed for a 0 outcome; for example start true, write true
                // and finish false still yields -1. Both outcomes are posted with a 1000 ms delay.
                if (startResult && result && endResult) {
                    sendDelayedMessage(0, 55, 0, null, 1000L);
                } else {
                    sendDelayedMessage(0, 55, -1, null, 1000L);
                }
            }
        };
        thread.setName("indyUpdateDYNProfile");
        thread.start();

        return 0;
    }

    /**
     * Runs the same sequence as updateDYNProfile but calls writeProfile with no path, so there is
     * no file check and the method can only return -1 or 0.
     */
    protected int updateDYNProfileStaged() {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile");

        if (!isSledAvailable()) {
            return -1;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false, result = false, endResult = false;

                DYNUpdater dynUpdater = new DYNUpdater(BTProtocol.this);

                startResult = dynUpdater.start();
                setActive(true);
                if (startResult) {
                    notifyCallback(0, 53, 0, null);
                    result = dynUpdater.writeProfile();
                } else  {
                    notifyCallback(0, 53, -1, null);
                }

                endResult = dynUpdater.finish();
                setActive(false);

                if (startResult && result && endResult) {
                    sendDelayedMessage(0, 55, 0, null, 1000L);
                } else {
                    sendDelayedMessage(0, 55, -1, null, 1000L);
                }
            }
        };
        thread.setName("indyUpdateDYNProfile");
        thread.start();

        return 0;
    }

    /**
     * Updates firmware from a file path after first running updateDynProfile1 on the worker.
     * verify and alt go to FirmwareUpdater, and alt also switches the reported codes from 48 and
     * 50 to 66 and 68.
     */
    protected int updateFWWithDYN(final String path, final boolean verify, final boolean alt) {
        Logger.log(3, false, TAG, "sledUpdateFWWithDYN 1");

        if (!isSledAvailable()) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        // The version is read on the caller's thread before the worker starts. Protocol 1 uses
        // processSDCmdString, protocol 2 uses processSdCommand, and any other value leaves it
        // null, which FirmwareUpdater receives as is.
        final String fwVersion;
        int protocol = getProtocolVersion();
        if (protocol == 1) {
            fwVersion = processSDCmdString((byte) 0);
        } else if (protocol == 2) {
            fwVersion = processSdCommand((byte) 0);
        } else {
            fwVersion = null;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false, result = false, endresult = false;

                FirmwareUpdater fwUpdater = new FirmwareUpdater(BTProtocol.this, fwVersion, verify, alt);

                // setActive(true) comes before updateDynProfile1 and prepare here, so the sled
                // stays marked active for the profile step too. updateFW sets the flag only after
                // prepare.
                setActive(true);
                updateDynProfile1();
                startResult = fwUpdater.prepare(path);

                if (startResult) {
                    if (alt) {
                        notifyCallback(1, 66, 0, null);
                    } else {
                        notifyCallback(1, 48, 0, null);
                    }
                    result = fwUpdater.write(path);
                } else {
                    if (alt) {
                        notifyCallback(1, 66, -1, null);
                    } else {
                        notifyCallback(1, 48, -1, null);
                    }
                }

                // finish is called even when prepare failed; in that case result is still false,
                // so the outcome is a failure.
                endresult = fwUpdater.finish();
                setActive(false);

                // Success is posted through sendDelayedMessage after 2000 ms, while failure goes
                // out at once through notifyCallback, so listeners hear of a failure sooner than
                // of a success.
                if (startResult && result && endresult) {
                    if (alt) {
                        sendDelayedMessage(1, 68, 0, null, 2000L);
                    } else {
                        sendDelayedMessage(1, 50, 0, null, 2000L);
                    }
                } else {
                    if (alt) {
                        notifyCallback(1, 68, -1, null);
                    } else {
                        notifyCallback(1, 50, -1, null);
                    }
                }
            }
        };
        thread.setName("sledUpdateFWWithDYN 1");
        thread.start();

        return 0;
    }

    /**
     * Same flow as updateFWWithDYN, but the image is named by a content URI and reached through
     * the context's ContentResolver instead of a file path.
     */
    protected int updateFWWithDYNFromUri(final Uri uri, final boolean verify, final boolean alt) {
        Logger.log(3, false, TAG, "sledUpdateFWWithDYN 2");

        if (!isSledAvailable()) {
            return -1;
        }

        // Only checks that the content can be opened
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A FileNotFoundException from openInputStream is caught and leaves is null, so missing
        // content maps to -13 just like a missing file in the path variants.
        if (is == null) {
            return -13;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final String fwVersion;
        int protocol = getProtocolVersion();
        if (protocol == 1) {
            fwVersion = processSDCmdString((byte) 0);
        } else if (protocol == 2) {
            fwVersion = processSdCommand((byte) 0);
        } else {
            fwVersion = null;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false, result = false, endresult = false;

                FirmwareUpdater fwUpdater = new FirmwareUpdater(BTProtocol.this, fwVersion, verify, alt);

                setActive(true);
                updateDynProfile1();
                // prepare and write receive context and uri themselves; the stream opened above is
                // not passed to the worker.
                startResult = fwUpdater.prepare(context, uri);

                if (startResult) {
                    if (alt) {
                        notifyCallback(1, 66, 0, null);
                    } else {
                        notifyCallback(1, 48, 0, null);
                    }
                    result = fwUpdater.write(context, uri);
                } else {
                    if (alt) {
                        notifyCallback(1, 66, -1, null);
                    } else {
                        notifyCallback(1, 48, -1, null);
                    }
                }

                endresult = fwUpdater.finish();
                setActive(false);

                if (startResult && result && endresult) {
                    if (alt) {
                        sendDelayedMessage(1, 68, 0, null, 2000L);
                    } else {
                        sendDelayedMessage(1, 50, 0, null, 2000L);
                    }
                } else {
                    if (alt) {
                        notifyCallback(1, 68, -1, null);
                    } else {
                        notifyCallback(1, 50, -1, null);
                    }
                }
            }
        };
        thread.setName("sledUpdateFWWithDYN 2");
        thread.start();

        return 0;
    }

    /**
     * Plain firmware update without the DYN profile step; otherwise it uses the same return codes,
     * version lookup and callback codes as updateFWWithDYN.
     */
    protected int updateFW(final String path, final boolean verify, final boolean alt) {
        Logger.log(3, false, TAG, "sledUpdateFW 1");

        if (!isSledAvailable()) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        final String fwVersion;
        int protocol = getProtocolVersion();
        if (protocol == 1) {
            fwVersion = processSDCmdString((byte) 0);
        } else if (protocol == 2) {
            fwVersion = processSdCommand((byte) 0);
        } else {
            fwVersion = null;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false, result = false, endresult = false;

                // The worker waits 900 ms before building the updater; the MCU and RFID package
                // workers begin with the same pause.
                ByteUtils.sleep(900L);
                FirmwareUpdater fwUpdater = new FirmwareUpdater(BTProtocol.this, fwVersion, verify, alt);

                // prepare runs before setActive(true), so the sled is not marked active during
                // this step, unlike in the DYN variants.
                startResult = fwUpdater.prepare(path);
                setActive(true);
                if (startResult) {
                    if (alt) {
                        notifyCallback(1, 66, 0, null);
                    } else {
                        notifyCallback(1, 48, 0, null);
                    }
                    result = fwUpdater.write(path);
                } else {
                    if (alt) {
                        notifyCallback(1, 66, -1, null);
                    } else {
                        notifyCallback(1, 48, -1, null);
                    }
                }

                endresult = fwUpdater.finish();
                setActive(false);

                if (startResult && result && endresult) {
                    if (alt) {
                        sendDelayedMessage(1, 68, 0, null, 2000L);
                    } else {
                        sendDelayedMessage(1, 50, 0, null, 2000L);
                    }
                } else {
                    if (alt) {
                        notifyCallback(1, 68, -1, null);
                    } else {
                        notifyCallback(1, 50, -1, null);
                    }
                }
            }
        };
        thread.setName("sledUpdateFW 1");
        thread.start();

        return 0;
    }

    /**
     * Updates the MCU part of a package file at path, using the "MCU" entry in pkgList for the
     * offset and size. If there is no such entry, callback.onComplete runs on the caller's thread
     * and 0 is returned with no worker thread, so the caller continues as if this stage had
     * succeeded.
     */
    protected int updateMCUFirmware(final String path, final List<PkgEntryInfo> pkgList, final boolean verify, final boolean alt, final UpdateCallbackOld callback) {
        Logger.log(3, false, TAG, "UpdatePackageMCUFW");

        if (!isSledAvailable()) {
            return -1;
        }

        // The file must exist and be openable with FileInputStream; either failure returns -13
        // before any package lookup or callback.
        try {
            File file = new File(path);
            if (!file.exists()) {
                return -13;
            }
            new FileInputStream(file).close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -13;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // findPkgEntry matches the type string exactly and case-sensitively, so an entry typed
        // "mcu" would not be found and would take the skip path below.
        final PkgEntryInfo pkg = findPkgEntry(pkgList, "MCU");
        if (pkg == null) {
            Logger.log(3, true, TAG, "@UpdatePackageMCUFW::MCU Pkg is null");
            callback.onComplete(path, pkgList);
            return 0;
        }

        Logger.log(3, true, TAG, "@UpdatePackageMCUFW::pkg = " + pkg.toString());

        // The version is built in a non-final temporary and then copied into a final local so that
        // the anonymous thread can capture it. Protocols other than 1 or 2 leave it null.
        String tempFirmwareVersion = null;
        int protocol = getProtocolVersion();
        if (protocol == 1) {
            tempFirmwareVersion = processSDCmdString((byte) 0);
        } else if (protocol == 2) {
            tempFirmwareVersion = processSdCommand((byte) 0);
        }

        Logger.log(3, true, TAG, "@@UpdatePackageMCUFW::finalFirmwareVersion = "+tempFirmwareVersion);

        final String finalFirmwareVersion = tempFirmwareVersion;
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false, result = false, endResult = false;

                ByteUtils.sleep(900L);
                FirmwareUpdater mcuFWUpdater = new FirmwareUpdater(BTProtocol.this, finalFirmwareVersion, verify, alt);

                // erase and program get the same entry offset and size, and the worker calls
                // program only after a successful erase.
                startResult = mcuFWUpdater.erase(context, path, pkg.getFWStratOffset(), pkg.getFWSize());
                setActive(true);
                if (startResult) {
                    if (alt) {
                        notifyCallback(1, 66, 0, null);
                    } else {
                        notifyCallback(1, 48, 0, null);
                    }
                    result = mcuFWUpdater.program(context, path, pkg.getFWStratOffset(), pkg.getFWSize());
                } else {
                    if (alt) {
                        notifyCallback(1, 66, -1, null);
                    } else {
                        notifyCallback(1, 48, -1, null);
                    }
                }

                // Here verify takes the place of finish as the closing step, and it runs even when
                // erase failed.
                endResult = mcuFWUpdater.verify();
                setActive(false);

                Logger.log(3, true, TAG, "@UpdatePackageMCUFW::startResult = " + startResult + " ,result = " + result + " ,endResult = " + endResult);

                // On success the delayed message is only queued for 10000 ms, and then
                // callback.onComplete runs at once on the worker thread. The callback therefore
                // reaches the caller well before code 50 or 68 is posted.
                if (startResult && result && endResult) {
                    if (alt) {
                        sendDelayedMessage(1, 68, 0, null, 10000L);
                    } else {
                        sendDelayedMessage(1, 50, 0, null, 10000L);
                    }

                    callback.onComplete(path, pkgList);
                } else {
                    // On failure, code 50 or 68 with -1 is sent immediately and is followed by
                    // onError on the worker thread.
                    if (alt) {
                        notifyCallback(1, 68, -1, null);
                    } else {
                        notifyCallback(1, 50, -1, null);
                    }

                    callback.onError("MCU update fail!");
                }
            }
        };
        thread.setName("UpdatePackageMCUFW");
        thread.start();

        return 0;
    }

    /**
     * URI counterpart of updateMCUFirmware: it takes an UpdateCallback whose onComplete receives
     * the uri instead of a path, and erase and program read the image through context and uri.
     */
    protected int updateMCUFirmwareFromUri(final Uri uri, final List<PkgEntryInfo> pkgList, final boolean verify, final boolean alt, final UpdateCallback callback) {
        Logger.log(3, false, TAG, "UpdatePackageMCUFW");

        if (!isSledAvailable()) {
            return -1;
        }

        // Only checks that the content can be opened
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (is == null) {
            return -13;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Same shortcut as the path variant: a missing "MCU" entry completes synchronously with
        // onComplete and returns 0 without starting a thread.
        final PkgEntryInfo pkg = findPkgEntry(pkgList, "MCU");
        if (pkg == null) {
            Logger.log(3, true, TAG, "@UpdatePackageMCUFW::MCU Pkg is null");
            callback.onComplete(uri, pkgList);
            return 0;
        }
        Logger.log(3, true, TAG, "@UpdatePackageMCUFW::pkg = " + pkg.toString());

        String tempFirmwareVersion = null;
        int protocol = getProtocolVersion();
        if (protocol == 1) {
            tempFirmwareVersion = processSDCmdString((byte) 0);
        } else if (protocol == 2) {
            tempFirmwareVersion = processSdCommand((byte) 0);
        }

        Logger.log(3, true, TAG, "@@UpdatePackageMCUFW::finalFirmwareVersion = "+tempFirmwareVersion);

        final String finalFirmwareVersion = tempFirmwareVersion;
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false, result = false, endResult = false;

                ByteUtils.sleep(900L);
                FirmwareUpdater mcuFWUpdater = new FirmwareUpdater(BTProtocol.this, finalFirmwareVersion, verify, alt);

                startResult = mcuFWUpdater.erase(context, uri, pkg.getFWStratOffset(), pkg.getFWSize());
                setActive(true);
                if (startResult) {
                    if (alt) {
                        notifyCallback(1, 66, 0, null);
                    } else {
                        notifyCallback(1, 48, 0, null);
                    }
                    result = mcuFWUpdater.program(context, uri, pkg.getFWStratOffset(), pkg.getFWSize());
                } else {
                    if (alt) {
                        notifyCallback(1, 66, -1, null);
                    } else {
                        notifyCallback(1, 48, -1, null);
                    }
                }

                endResult = mcuFWUpdater.verify();
                setActive(false);

                Logger.log(3, true, TAG, "@UpdatePackageMCUFW::FW result::start = " + startResult + " ,result = " + result + " ,endResult = " + endResult);

                if (startResult && result && endResult) {
                    if (alt) {
                        sendDelayedMessage(1, 68, 0, null, 10000L);
                    } else {
                        sendDelayedMessage(1, 50, 0, null, 10000L);
                    }

                    callback.onComplete(uri, pkgList);
                } else {
                    if (alt) {
                        notifyCallback(1, 68, -1, null);
                    } else {
                        notifyCallback(1, 50, -1, null);
                    }

                    callback.onError("MCU update fail!");
                }
            }
        };
        thread.setName("UpdatePackageMCUFW");
        thread.start();

        return 0;
    }

    /**
     * Scans the list in order and returns the first entry whose getFWType equals type, or null if
     * none matches. A null list or null type returns null at once. Because the comparison is
     * type.equals(...), an entry with a null type is skipped rather than throwing. For example,
     * with entries typed RFID then MCU, "MCU" returns the second entry.
     */
    public PkgEntryInfo findPkgEntry(List<PkgEntryInfo> pkgEntryList, String type) {
        if( pkgEntryList == null || type == null ) {
            return null;
        }
        for( PkgEntryInfo pkgEntryInfo : pkgEntryList ) {
            if( type.equals(pkgEntryInfo.getFWType())) {
                return pkgEntryInfo;
            }
        }
        return null;
    }

    /**
     * Updates the RFID part of a package file with FirmwareUpgrader, which takes no verify or alt
     * flags. The protocol version is read inside the worker rather than by the caller.
     */
    protected int updateRFIDFirmware(final String path, final List<PkgEntryInfo> pkgList, final UpdateCallbackOld callback) {
        Logger.log(3, false, TAG, "UpdatePackageRFIDFW ");

        if (!isSledAvailable()) {
            return -1;
        }

        try {
            File file = new File(path);
            if (!file.exists()) {
                return -13;
            }
            new FileInputStream(file).close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -13;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing "RFID" entry completes synchronously through onComplete and returns 0, the
        // same way the MCU methods skip their stage.
        final PkgEntryInfo pkg = findPkgEntry(pkgList, "RFID");
        if (pkg == null) {
            Logger.log(3, true, TAG, "@UpdatePackageRFIDFW::RFID Pkg is null");
            callback.onComplete(path, pkgList);
            return 0;
        }
        Logger.log(3, true, TAG, "@UpdatePackageRFIDFW::pkg = " + pkg.toString());

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false, result = false, endResult = false;

                ByteUtils.sleep(900L);
                FirmwareUpgrader firmwareUpdater = new FirmwareUpgrader(BTProtocol.this);

                // The protocol is read after the 900 ms pause. Protocol 1 uses startV1 with no
                // arguments but writeV1 with the package slice, while protocol 2 passes the slice
                // to startV2 as well. For any other value all three results stay false and the
                // update is reported as failed.
                int protocol = getProtocolVersion();
                if(protocol == 1) {
                    startResult = firmwareUpdater.startV1();
                } else if (protocol == 2) {
                    startResult = firmwareUpdater.startV2(context, path, pkg.getFWStratOffset(), pkg.getFWSize());
                }

                setActive(true);
                if (startResult) {
                    // Code 23 reports the start step with 0 or -1; the overall outcome comes later
                    // under code 25.
                    notifyCallback(0, 23, 0, null);
                    if (protocol == 1) {
                        result = firmwareUpdater.writeV1(context, path, pkg.getFWStratOffset(), pkg.getFWSize());
                    } else if (protocol == 2) {
                        result = firmwareUpdater.writeV2(context, path, pkg.getFWStratOffset(), pkg.getFWSize());
                    }
                } else {
                    notifyCallback(0, 23, -1, null);
                }

                if (protocol == 1) {
                    endResult = firmwareUpdater.finishV1();
                } else if (protocol == 2) {
                    endResult = firmwareUpdater.finishV2();
                }

                // sendCommand(36) is sent after the finish step on every path, success or failure,
                // and before setActive(false).
                sendCommand(36);
                setActive(false);

                Logger.log(3, true, TAG, "@UpdatePackageRFIDFW::FW result::start = " + startResult + " ,result = " + result + " ,endResult = " + endResult);

                // Both outcomes are posted after 25000 ms, but onComplete or onError runs
                // immediately on the worker thread, so the package callback always comes before
                // code 25.
                if (startResult && result && endResult) {
                    sendDelayedMessage(0, 25, 0, null, 25000L);
                    callback.onComplete(path, pkgList);
                } else  {
                    sendDelayedMessage(0, 25, -1, null, 25000L);
                    callback.onError("@RFID update fail");
                }
            }
        };
        thread.setName("UpdatePackageRFIDFW");
        thread.start();

        return 0;
    }

    /**
     * URI counterpart of updateRFIDFirmware: it validates the content through the ContentResolver
     * and passes context and uri to the V1 and V2 write calls and to startV2.
     */
    protected int updateRFIDFirmwareFromUri(final Uri uri, final List<PkgEntryInfo> pkgList, final UpdateCallback callback) {
        Logger.log(3, false, TAG, "UpdatePackageRFIDFW ");

        if (!isSledAvailable()) {
            return -1;
        }

        // Only checks that the content can be opened
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (is == null) {
            return -13;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing "RFID" entry calls onComplete with the uri on the caller's thread and returns
        // 0 without starting a thread.
        final PkgEntryInfo pkg = findPkgEntry(pkgList, "RFID");
        if (pkg == null) {
            Logger.log(3, true, TAG, "@UpdatePackageRFIDFW::RFID Pkg is null");
            callback.onComplete(uri, pkgList);
            return 0;
        }
        Logger.log(3, true, TAG, "@UpdatePackageRFIDFW::pkg = " + pkg.toString());

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false, result = false, endResult = false;

                ByteUtils.sleep(900L);
                FirmwareUpgrader firmwareUpdater = new FirmwareUpgrader(BTProtocol.this);
                int protocol = getProtocolVersion();

                if (protocol == 1) {
                    startResult = firmwareUpdater.startV1();
                } else if (protocol == 2) {
                    startResult = firmwareUpdater.startV2(context, uri, pkg.getFWStratOffset(), pkg.getFWSize());
                }

                setActive(true);
                if (startResult) {
                    notifyCallback(0, 23, 0, null);
                    if (protocol == 1) {
                        result = firmwareUpdater.writeV1(context, uri, pkg.getFWStratOffset(), pkg.getFWSize());
                    } else if (protocol == 2) {
                        result = firmwareUpdater.writeV2(context, uri, pkg.getFWStratOffset(), pkg.getFWSize());
                    }
                } else {
                    notifyCallback(0, 23, -1, null);
                }

                if (protocol == 1) {
                    endResult = firmwareUpdater.finishV1();
                } else if (protocol == 2) {
                    endResult = firmwareUpdater.finishV2();
                }

                // As in the path variant, command 36 is sent on every path after the finish step
                // and before the active flag is cleared.
                sendCommand(36);
                setActive(false);

                Logger.log(3, true, TAG, "@UpdatePackageRFIDFW::startResult = " + startResult + " ,result = " + result + " ,endResult = " + endResult);

                if (startResult && result && endResult) {
                    sendDelayedMessage(0, 25, 0, null, 25000L);
                    callback.onComplete(uri, pkgList);
                } else  {
                    sendDelayedMessage(0, 25, -1, null, 25000L);
                    callback.onError("@RFID update fail");
                }
            }
        };
        thread.setName("UpdatePackageRFIDFW");
        thread.start();

        return 0;
    }
}
