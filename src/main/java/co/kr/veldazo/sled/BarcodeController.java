/*
 * Drives a barcode service entirely through broadcast intents: open, close, status and trigger
 * requests each carry a sequence number (100, 200, 300, 400, 500), and the anonymous receiver
 * matches the service's replies by action and that number. Replies update the shared handle, the
 * opened flag and currentState, and are forwarded to sledCallback or to a one-shot resume
 * listener. Parameter reads and writes instead call a system service directly and return negative
 * codes: -35 when not opened, -1 for no context, a missing class or a null service, and -36 for a
 * missing method. registerReceiver must run before openBarcode, or the handle and open
 * confirmation are never received.
 */
package co.kr.veldazo.sled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bluebird.payment.barcode.BarcodeRemoteServiceManager;

class BarcodeController {

    private static final String logTag = "c";

    /**
     * Static, so one monitor is shared by every instance; it guards only the writes to
     * currentState.
     */
    private static final Object lock = new Object();

    /**
     * Holds one of "STATUS_OPEN", "STATUS_CLOSE" or "STATUS_TRIGGER_ON", and is written only
     * through setBarcodeCurrentState from the receiver.
     */
    private String currentState;

    private Context context = null;

    private BaseProtocol sledCallback = null;

    /**
     * Service-issued handle, 0 until the first reply. It is taken from success replies and from
     * error -8, and is echoed back in close, trigger and repeat-open requests.
     */
    private int handle = 0;

    /**
     * Set as soon as the open broadcast is sent, not when the service confirms it. It gates every
     * parameter method and is cleared by closeBarcode and by the seq 301 status branch.
     */
    protected boolean opened;

    /**
     * Lets unregisterReceiver return early and lets registerReceiver drop an earlier registration
     * first.
     */
    private boolean receiverRegistered;

    /**
     * One-shot: completed with 0 on an open success (seq 100) or with -36 on error -2, then
     * nulled. closeBarcode, reInit and a later openBarcode drop it without calling it.
     */
    private BCResumeListener resumeListener;

    /**
     * Does not register the receiver; a caller must call registerReceiver before replies can
     * arrive.
     */
    BarcodeController(Context context, BaseProtocol callback) {
        Logger.log(3, false, logTag, "BarcodeController");
        this.context = context;
        sledCallback = callback;
        opened = false;
        resumeListener = null;
    }

    protected void reInit(Context context, BaseProtocol callback) {
        Logger.log(3, false, logTag, "reInit");
        // Unregistering happens before the context is swapped, because the receiver is registered
        // on the old context. The receiver is not re-registered, and opened and handle are kept.
        unregisterReceiver();
        this.context = context;
        sledCallback = callback;
        resumeListener = null;
    }

    protected void openBarcode(BCResumeListener listener) {
        Logger.log(3, false, logTag, "openBarcode");

        // Replaces any pending listener, so an earlier one is never completed.
        resumeListener = listener;
        final String ACTION_BARCODE_OPEN = "kr.co.bluebird.android.bbapi.action.BARCODE_OPEN";
        final String EXTRA_HANDLE = "EXTRA_HANDLE";
        final String EXTRA_SEQ = "EXTRA_INT_DATA3";

        Intent openIntent = new Intent();
        openIntent.setAction(ACTION_BARCODE_OPEN);
        // A repeat open passes the known handle; a first open sends no handle extra.
        if (opened == true) {
            openIntent.putExtra(EXTRA_HANDLE, handle);
        }
        // Seq 100 marks the reply so the receiver sets STATUS_OPEN and completes resumeListener.
        openIntent.putExtra(EXTRA_SEQ, 100);
        context.sendBroadcast(openIntent);
        // Set without waiting for the reply, so parameter calls pass the opened check at once.
        opened = true;
    }

    protected void closeBarcode() {
        Logger.log(3, false, logTag, "closeBarcode");
        // Broadcasts only when opened and a context exists, but the listener and flag are cleared
        // in every case.
        if (context != null && opened == true) {
            final String ACTION_BARCODE_CLOSE = "kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE";
            final String EXTRA_HANDLE = "EXTRA_HANDLE";
            final String EXTRA_SEQ = "EXTRA_INT_DATA3";

            Intent closeIntent = new Intent();
            closeIntent.setAction(ACTION_BARCODE_CLOSE);
            closeIntent.putExtra(EXTRA_HANDLE, handle);
            // Seq 200 makes a success reply set STATUS_CLOSE.
            closeIntent.putExtra(EXTRA_SEQ, 200);
            context.sendBroadcast(closeIntent);
        }
        resumeListener = null;
        opened = false;
    }

    /**
     * Queries with handle 0 and seq 300. The reply's status 0 marks the barcode closed and
     * re-opens it; status 1 marks it open.
     */
    protected void sendBarcodeGetStatus() {
        Logger.log(3, true, logTag, "sendBarcodeGetStatus #2");
        final String ACTION_BARCODE_GET_STATUS = "kr.co.bluebird.android.action.BARCODE_GET_STATUS";
        final String EXTRA_SEQ = "EXTRA_INT_DATA3";
        final String EXTRA_HANDLE = "EXTRA_HANDLE";

        if (context != null) {
            Intent getStateIntent = new Intent();
            getStateIntent.setAction(ACTION_BARCODE_GET_STATUS);
            getStateIntent.putExtra(EXTRA_HANDLE, 0);
            getStateIntent.putExtra(EXTRA_SEQ, 300);
            context.sendBroadcast(getStateIntent);
        }
    }

    protected void setBarcodeCurrentState(String state) {
        Logger.log(3, false, logTag, "setBarcodeCurrentState");
        synchronized (lock) {
            currentState = state;
        }
    }

    /**
     * Sends 1 in the target extra (release sends 0) and immediately reports code 81 through
     * sendTriggerPress, without waiting for the service.
     */
    protected void triggerPress() {
        Logger.log(3, false, logTag, "triggerPress");

        final String ACTION_BARCODE_TRIGGER = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_TRIGGER";
        final String EXTRA_HANDLE = "EXTRA_HANDLE";
        final String EXTRA_TARGET = "EXTRA_INT_DATA2";
        final String EXTRA_SEQ = "EXTRA_INT_DATA3";
        Intent triggerIntent = new Intent();
        triggerIntent.setAction(ACTION_BARCODE_TRIGGER);
        triggerIntent.putExtra(EXTRA_HANDLE, handle);
        triggerIntent.putExtra(EXTRA_TARGET, 1);
        triggerIntent.putExtra(EXTRA_SEQ, 400);
        context.sendBroadcast(triggerIntent);

        sendTriggerPress();
    }

    /**
     * Same notification that the receiver sends for a hardware scan-key press.
     */
    protected void sendTriggerPress() {
        Logger.log(3, false, logTag, "sendTriggerPress");
        sledCallback.notifyCallback(2, 81, 0, null);
    }

    protected void triggerRelease(boolean keepScanning) {
        Logger.log(3, false, logTag, "triggerRelease");

        final String ACTION_BARCODE_TRIGGER = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_TRIGGER";
        final String EXTRA_HANDLE = "EXTRA_HANDLE";
        final String EXTRA_TARGET = "EXTRA_INT_DATA2";
        final String EXTRA_SEQ = "EXTRA_INT_DATA3";
        Intent triggerIntent = new Intent();
        triggerIntent.setAction(ACTION_BARCODE_TRIGGER);
        triggerIntent.putExtra(EXTRA_HANDLE, handle);
        triggerIntent.putExtra(EXTRA_TARGET, 0);
        triggerIntent.putExtra(EXTRA_SEQ, 500);
        context.sendBroadcast(triggerIntent);

        // With keepScanning true, the service is still told to release, but code 82 is not
        // reported.
        if (keepScanning == false) {
            sendTriggerRelease();
        }
    }

    protected void sendTriggerRelease() {
        Logger.log(3, false, logTag, "sendTriggerRelease");
        sledCallback.notifyCallback(2, 82, 0, null);
    }

    /**
     * Shared pattern for the parameter methods: opened is checked before context, so an unopened
     * controller returns -35 even without a context. Otherwise the service's own result is
     * returned.
     */
    protected int getBarcodeParam(int id, String value) {
        Logger.log(3, false, logTag, "getBarcodeParam");
        if (!opened) return -35;

        if (context == null) return -1;

        try {
            BarcodeRemoteServiceManager barcodeManager = (BarcodeRemoteServiceManager) context.getSystemService("barcodeRemoteService");
            return barcodeManager.bcGetParameter(id, value);
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, logTag, "Can't find BarcodeService class");
            return -1;
        } catch (NoSuchMethodError e) {
            return -36;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    protected int setBarcodeParamStr(int id, String param, String value) {
        Logger.log(3, false, logTag, "setBarcodeParamStr");
        if (!opened) return -35;

        if (context == null) return -1;

        try {
            BarcodeRemoteServiceManager barcodeManager = (BarcodeRemoteServiceManager) context.getSystemService("barcodeRemoteService");
            return barcodeManager.bcSetParameterEx(id, param, value);
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, logTag, "Can't find BarcodeService class");
            return -1;
        } catch (NoSuchMethodError e) {
            return -36;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /**
     * String variant: errors come back as decimal text, for example "-35" when not opened, so
     * callers must tell codes from real values.
     */
    protected String getBarcodeParamStr(int id, String param) {
        Logger.log(3, false, logTag, "getBarcodeParamStr");
        if (!opened) return Integer.toString(-35);

        if (context == null) return Integer.toString(-1);

        try {
            BarcodeRemoteServiceManager barcodeManager = (BarcodeRemoteServiceManager) context.getSystemService("barcodeRemoteService");
            return barcodeManager.bcGetParameterEx(id, param);
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, logTag, "Can't find BarcodeService class");
            return Integer.toString(-1);
        } catch (NoSuchMethodError e) {
            return Integer.toString(-36);
        } catch (NullPointerException e) {
            return Integer.toString(-1);
        }
    }

    protected int setBarcodeParameter(int id, String value) {
        Logger.log(3, false, logTag, "barcodeSetParameter");
        if (!opened) return -35;

        if (context == null) return -1;

        try {
            BarcodeRemoteServiceManager barcodeManager = (BarcodeRemoteServiceManager) context.getSystemService("barcodeRemoteService");
            return barcodeManager.setParameter(id, value);
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, logTag, "Can't find BarcodeService class");
            return -1;
        } catch (NoSuchMethodError e) {
            return -36;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /**
     * Same codes as getBarcodeParamStr, but it asks by id alone through getParameter.
     */
    protected String getBarcodeParameter(int id) {
        Logger.log(3, false, logTag, "getBarcodeParamStr");
        if (!opened) return Integer.toString(-35);

        if (context == null) return Integer.toString(-1);

        try {
            BarcodeRemoteServiceManager barcodeManager = (BarcodeRemoteServiceManager) context.getSystemService("barcodeRemoteService");
            return barcodeManager.getParameter(id);
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, logTag, "Can't find BarcodeService class");
            return Integer.toString(-1);
        } catch (NoSuchMethodError e) {
            return Integer.toString(-36);
        } catch (NullPointerException e) {
            return Integer.toString(-1);
        }
    }

    /**
     * The service's answer is returned unchanged; -35, -1 and -36 keep the meanings used by the
     * other parameter methods.
     */
    protected int hasCameraModule() {
        Logger.log(3, false, logTag, "barcodeGetSupportedDevicesInfo");
        if (!opened) {
            return -35;
        }

        if (context == null) {
            return -1;
        }

        try {
            BarcodeRemoteServiceManager barcodeManager = (BarcodeRemoteServiceManager) context.getSystemService("barcodeRemoteService");
            return barcodeManager.hasBarcodeCameraModule();
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, logTag, "Can't find BarcodeService class");
            return -1;
        } catch (NoSuchMethodError e) {
            Logger.log(0, true, logTag, "NOT_SUPPORTED_API");
            return -36;
        } catch (NullPointerException e) {
            Logger.log(0, true, logTag, "NullPointerException");
            e.printStackTrace();
            return -1;
        }
    }

    protected void registerReceiver() {
        Logger.log(3, false, logTag, "registerReceiver");

        // A registration this instance knows about is removed first, so repeated calls do not
        // stack receivers.
        if (receiverRegistered) unregisterReceiver();
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA");
            filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS");
            filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED");
            filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_DEFAULT_PROFILE_SETTING_COMPLETE");
            filter.addAction("kr.co.bluebird.android.action.BARCODE_CALLBACK_GET_STATUS");
            filter.addAction("kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_START");
            filter.addAction("kr.co.bluebird.android.barcodeservice.KEY_SCAN_PRESS");
            filter.addAction("kr.co.bluebird.android.barcodeservice.KEY_SCAN_RELEASE");
            filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_PARAMETER");
            try {
                // A second, guarded unregister covers a registration the flag does not reflect.
                // IllegalArgumentException, meaning it was not registered, is only logged.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.log(3, true, logTag, "already unregister BarcodeControllerReceiver");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(3, true, logTag, "Exception unregister BarcodeControllerReceiver");
            }

            Logger.log(3, true, logTag, "register BarcodeControllerReceiver 0");
            // RECEIVER_EXPORTED lets broadcasts from the separate service app reach this receiver.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
        }
    }

    protected void unregisterReceiver() {
        Logger.log(3, false, logTag, "unregisterReceiver");
        if (!receiverRegistered) {
            return;
        }
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.log(0, true, logTag, "Receiver is not registered");
            }
        }

        // Cleared even when the platform reports that the receiver was not registered.
        receiverRegistered = false;
    }

    // Handles the callbacks broadcast by the barcode service
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Defaults to 0 when absent, which matches no request sequence.
            int seq = intent.getIntExtra("EXTRA_INT_DATA3", 0);

            Logger.log(3, true, logTag, "#Barcode::onReceive action = " + action + " ,seq = " + seq);
            if ("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA".equals(action)) {
                final String EXTRA_BARCODE_SYMBOLOGY = "EXTRA_INT_DATA2";

                byte[] data = intent.getByteArrayExtra("EXTRA_BARCODE_DECODING_DATA");
                int symbology = intent.getIntExtra(EXTRA_BARCODE_SYMBOLOGY, -1);
                if (sledCallback != null) {
                    // Decoded bytes become a String in the platform default charset, followed by
                    // the symbology. For example, bytes "12345" with symbology 3 give
                    // "12345;sym:3"; a missing symbology gives ";sym:-1".
                    sledCallback.notifyCallback(2, 80, 0, new StringBuilder(new String(data)).append(";sym:").append(symbology).toString());
                }
            } else if ("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS".equals(action)) {
                final String EXTRA_HANDLE = "EXTRA_HANDLE";
                // The handle is refreshed from every success reply, whatever request it answers.
                handle = intent.getIntExtra(EXTRA_HANDLE, 0);
                if (seq == 100) {
                    setBarcodeCurrentState("STATUS_OPEN");
                    if (resumeListener != null) {
                        resumeListener.onCompleted(0);
                        resumeListener = null;
                    }
                } else if (seq == 200) {
                    setBarcodeCurrentState("STATUS_CLOSE");
                }
            } else if ("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED".equals(action)) {
                final String EXTRA_ERROR_CODE = "EXTRA_INT_DATA2";
                final String EXTRA_SEQ = "EXTRA_INT_DATA3";
                final String EXTRA_HANDLE = "EXTRA_HANDLE";
                // A missing code defaults to 0 and falls through to the unhandled log.
                int error_code = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
                intent.getIntExtra(EXTRA_SEQ, 0);

                // Errors map as follows: -6 reports code 80 with -32; -2 completes the listener
                // with -36; -7 marks the barcode closed; -5 reports code 85 with -12 and stops
                // resume.
                if (error_code == -6) {
                    if (sledCallback != null) {
                        sledCallback.notifyCallback(2, 80, -32, null);
                    }
                } else if (error_code == -2) {
                    Logger.log(1, true, logTag, "Barcode Error Not Supported");
                    if (resumeListener != null) {
                        resumeListener.onCompleted(-36);
                        resumeListener = null;
                    }
                } else if (error_code == -7) {
                    setBarcodeCurrentState("STATUS_CLOSE");
                } else if (error_code == -8) {
                    // Error -8 takes the handle and sets state by seq just like a success reply,
                    // but never completes the listener.
                    handle = intent.getIntExtra(EXTRA_HANDLE, 0);
                    if (seq == 100) {
                        setBarcodeCurrentState("STATUS_OPEN");
                    } else if (seq == 200) {
                        setBarcodeCurrentState("STATUS_CLOSE");
                    }
                } else if (error_code == -5) {
                    if (sledCallback != null) {
                        sledCallback.notifyCallback(2, 85, -12, null);
                        sledCallback.stopBcResume();
                    }
                } else {
                    Logger.log(1, true, logTag, "Barcode Unhandled result");
                }
            } else if ("kr.co.bluebird.android.action.BARCODE_CALLBACK_GET_STATUS".equals(action)) {
                final int BARCODE_OPEN_STATUS = 1;
                final int BARCODE_CLOSE_STATUS = 0;
                final String EXTRA_STATUS = "EXTRA_INT_DATA2";
                int status = intent.getIntExtra(EXTRA_STATUS, 0);
                Logger.log(3, true, logTag, "ACTION_BARCODE_CALLBACK_GET_STATUS::seq = " + seq + " ,status = " + status);
                // Seq 301 answers the follow-up query sent from the profile-complete branch. A
                // nonzero status sets STATUS_TRIGGER_ON, closes the barcode with the current
                // handle and seq 200, and returns before the seq 300 handling.
                if (seq == 301 && status != 0) {
                    setBarcodeCurrentState("STATUS_TRIGGER_ON");
                    {
                        final String ACTION_BARCODE_CLOSE = "kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE";
                        final String EXTRA_HANDLE = "EXTRA_HANDLE";
                        final String EXTRA_SEQ = "EXTRA_INT_DATA3";

                        // The received intent itself is changed and rebroadcast, so its other
                        // reply extras travel with the close request.
                        intent.setAction(ACTION_BARCODE_CLOSE);
                        intent.putExtra(EXTRA_HANDLE, handle);
                        intent.putExtra(EXTRA_SEQ, 200);
                        BarcodeController.this.context.sendBroadcast(intent);
                        // Cleared here directly, without closeBarcode, so resumeListener is left
                        // in place.
                        opened = false;
                    }
                    return;
                }
                // Reply to sendBarcodeGetStatus. Statuses other than 0 and 1 change nothing.
                if (seq == 300) {
                    if (status == BARCODE_CLOSE_STATUS) {
                        Logger.log(3, true, logTag, "ACTION_BARCODE_CALLBACK_GET_STATUS #3 => BARCODE_CLOSE_STATUS");
                        sledCallback.setBarcodeStatus(0);
                        setBarcodeCurrentState("STATUS_CLOSE");
                        // Re-opens with a null listener, which also discards any pending listener,
                        // so no completion is reported.
                        openBarcode(null);
                    } else if (status == BARCODE_OPEN_STATUS) {
                        Logger.log(3, true, logTag, "ACTION_BARCODE_CALLBACK_GET_STATUS #3 => BARCODE_OPEN_STATUS");
                        sledCallback.setBarcodeStatus(1);
                        setBarcodeCurrentState("STATUS_OPEN");
                    }
                }
            } else if ("kr.co.bluebird.android.bbapi.action.BARCODE_DEFAULT_PROFILE_SETTING_COMPLETE".equals(action)) {
                // A profile-complete notice tagged 300 triggers a status query tagged 301, whose
                // reply is handled in the branch above.
                if (seq == 300) {
                    final String ACTION_BARCODE_GET_STATUS = "kr.co.bluebird.android.action.BARCODE_GET_STATUS";
                    final String EXTRA_HANDLE = "EXTRA_HANDLE";
                    final String EXTRA_SEQ = "EXTRA_INT_DATA3";

                    intent.setAction(ACTION_BARCODE_GET_STATUS);
                    intent.putExtra(EXTRA_HANDLE, handle);
                    intent.putExtra(EXTRA_SEQ, 301);
                    BarcodeController.this.context.sendBroadcast(intent);
                }
            } else if ("kr.co.bluebird.android.barcodeservice.KEY_SCAN_PRESS".equals(action)) {
                // Hardware key broadcasts report the same codes, 81 and 82, as triggerPress and
                // triggerRelease.
                if (sledCallback != null) {
                    sledCallback.notifyCallback(2, 81, 0, null);
                }
            } else if ("kr.co.bluebird.android.barcodeservice.KEY_SCAN_RELEASE".equals(action)) {
                if (sledCallback != null) {
                    sledCallback.notifyCallback(2, 82, 0, null);
                }
            } else if ("kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_START".equals(action)) {
                if (sledCallback != null) {
                    sledCallback.startBlConnector();
                }
            } else if ("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_PARAMETER".equals(action)) {
                String EXTRA_BARCODE_CAMERA_MODULE = "EXTRA_STR_DATA1";
                // May be null when the extra is absent; it is forwarded as is with code 83.
                String cameraModule = intent.getStringExtra(EXTRA_BARCODE_CAMERA_MODULE);
                if (sledCallback != null) {
                    sledCallback.notifyCallback(2, 83, 0, cameraModule);
                }
            }
        }
    };
}
