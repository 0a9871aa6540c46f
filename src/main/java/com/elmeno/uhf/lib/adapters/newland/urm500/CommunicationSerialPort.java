/*
 * Drives a UHF reader module over a serial port by switching its power through a sysfs file,
 * opening the port through SerialNative and keeping the raw integer descriptor, which every read
 * and write wraps again in a FileDescriptor. write queues the command on a single-thread executor.
 * keepReading runs a blocking loop that sends incoming bytes either to the ring buffer (inventory
 * mode) or to the fixed RESULT_BYTE array (command mode). readNormalBuffer waits in cooperateWait
 * for a terminator byte or a timeout, then returns the bytes gathered so far. The writer, the
 * reader loop and the waiting caller all share the mode flags, sendCmdLen and LEN_ACCUMULATION.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import com.elmeno.uhf.lib.SerialNative;
import com.elmeno.uhf.lib.adapters.newland.urf520.BaseCommunication;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CommunicationSerialPort extends BaseCommunication{
    private static final String POWER_PATH = "/sys/bus/platform/devices/newland-platform/uhf_power";
    private  static final String POWER_ON = "1";
    private final String POWER_OFF = "0";
    /**
     * 1024 * 128 gives the ring buffer 131072 slots for inventory data.
     */
    static int RING_BUFFER_SIZE = 1024 * 128;
    /**
     * Number of valid bytes at the start of RESULT_BYTE, never above RESULT_BYTE_LEN; it is
     * volatile so the reader thread's updates reach the waiting caller and the helper thread.
     */
    static volatile int LEN_ACCUMULATION;
    /**
     * Holds -1 until an open succeeds; reads, writes and close all take the descriptor from here.
     */
    private static AtomicInteger mFileDescriptor = new AtomicInteger(-1);

    /**
     * Set by each getIns call and cleared to null by stopNoPowerOff.
     */
    static CommunicationSerialPort thiz;
    private static File mFile;
    private static FileWriter mFw;
    private static String TAG = "CommunicationSerialPort";
    int RESULT_BYTE_LEN = 1024;
    /**
     * Command-mode reply buffer, refilled with 0xFF by resetNormalBuffer before each command.
     */
    byte[] RESULT_BYTE = new byte[RESULT_BYTE_LEN];
    RingBuffer<Byte> RING_BUFFER = new RingBuffer<>(RING_BUFFER_SIZE);
    /**
     * 串口是否连接成功的标志位
     */
    private volatile boolean isConnected = false;

    /**
     * 是否在盘存 ，用来判断返回的数据放在哪个Buff里
     */
    private volatile boolean isInving = false;
    /**
     * Length of the last command sent; isReceiveFinished uses it as both the minimum reply length
     * and the scan start point.
     */
    private static volatile int sendCmdLen = 0;
    /**
     * The monitor is the instance itself, so any code that synchronizes on this object shares it
     * with cooperateWait.
     */
    private final Object THREAD_LOCK = this;
    /**
     * One worker thread keeps writes in the order they were submitted; once stopNoPowerOff shuts
     * it down, no further write can be queued.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private volatile boolean isStopInvMem = false;
    /**
     * Counts bytes put into the ring buffer since the last command-mode chunk; it is only logged
     * and reset.
     */
    int accumulationLenDebugPut = 0;

    /**
     * Static, so the power-off step runs only on the first construction in the process.
     */
    private static boolean hasPowerOffed = false;

    private CommunicationSerialPort(String devicePath, int baudrate) {
        try {
            // The first construction cycles power: off, a 200 ms pause, then on before the port is
            // opened.
            if (!hasPowerOffed) {
                // 只执行一次
                powerOff();
                Thread.sleep(200);
                hasPowerOffed = true;
            }
            powerOn();
            int fd = zw_COM_Open(devicePath, baudrate);
            Log.i(TAG, "CommunicationSerialPort: open fd: " + fd);
            // Gives the module 200 ms after opening before the descriptor is published for use.
            Thread.sleep(200);
            mFileDescriptor.set(fd);
            // isConnected is set only on a successful open; otherwise keepReading's loop never
            // runs.
            if (fd != -1) {
                isConnected = true;
            }
            mFile = new File("/sdcard/" + mFileName);
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }

    }

    public static AtomicInteger getFileDescriptor() {
        return mFileDescriptor;
    }

    /**
     * Each call builds a new instance and opens the port again, then deletes and recreates the log
     * file so each session's hex dump starts empty; mFw appends to it.
     */
    public static CommunicationSerialPort getIns(String devicePath, int baudrate) {
        thiz = new CommunicationSerialPort(devicePath, baudrate);
        mFile.delete();
        try {
            if (!mFile.exists()) {
                mFile.createNewFile(); // 新建这个文件
            }
            mFw = new FileWriter(mFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thiz;
    }

    @Override
    public boolean write(byte[] writeBuff, boolean isInv, boolean isStopInvMem) {
        // Mode flags and the buffer reset are set on the caller's thread before queuing, so a
        // readNormalBuffer that follows at once already sees the new mode; the task sets them
        // again when it actually runs.
        resetNormalBuffer();
        this.isInving = isInv;
        this.isStopInvMem = isStopInvMem;
        sendCmdLen = writeBuff == null ? 0 : writeBuff.length;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    resetNormalBuffer();
                    CommunicationSerialPort.this.isInving = isInv;
                    CommunicationSerialPort.this.isStopInvMem = isStopInvMem;
                    zw_COM_write(writeBuff);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        // Returns true without waiting; the result of zw_COM_write is not passed back.
        return true;
    }

    @Override
    public void keepReading() {

            // The Binder calling identity is cleared for the whole read session and restored in
            // finally.
            long callingIdentity = Binder.clearCallingIdentity();
            FileInputStream fileInputStream = null;
            try {
                Log.d(TAG, String.format("keepReading: %d", mFileDescriptor.get()));
                if (mFileDescriptor.get() != -1) {
                    Class<FileDescriptor> fileDescriptorClass = FileDescriptor.class;
                    // setInt$ is a hidden Android FileDescriptor method, reached by reflection to
                    // wrap the raw int descriptor.
                    Method setInt = fileDescriptorClass.getMethod("setInt$", Integer.TYPE);
                    FileDescriptor fd = new FileDescriptor();
                    setInt.invoke(fd, mFileDescriptor.get());

                    fileInputStream = new FileInputStream(fd);
                    byte[] bytes = new byte[RESULT_BYTE_LEN];
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    long l = System.currentTimeMillis();
                    long startTime = System.currentTimeMillis();

                    int lenEachTime = 0;
                    // Runs until stopNoPowerOff clears isConnected; a read of zero or less sleeps
                    // 10 ms and tries again.
                    while (isConnected) {
                        lenEachTime = fileInputStream.read(bytes);
                        if (lenEachTime <= 0) {
                            Log.i(TAG, "lenEachTime: " + lenEachTime);
                            Thread.sleep(10);
                            continue;
                        }
                        Log.i(TAG, "lenEachTime: " + lenEachTime);

                        // Checked again after the blocking read returns, so data that arrives
                        // after a stop is not stored.
                        if (!isConnected) {
                            Log.i(TAG, "keepReading: " + String.format("break isConnected:%b", isConnected));
                            break;
                        }
                        Log.i(TAG, "keepReading: " + String.format("isInving:%b,isStopInvMem:%b", isInving, isStopInvMem));
                        // In inventory mode every byte goes to the ring buffer and, when the
                        // inherited mToFile flag is set, is also written as hex to the log file,
                        // with a flush after each byte.
                        if (isInving) {
                            for (int i = 0; i < lenEachTime; i++) {
                                RING_BUFFER.put(bytes[i]);
                                accumulationLenDebugPut++;
                                if (mToFile) {
                                    mFw.write(HexUtil.byte2HexString(bytes[i]));
                                    mFw.flush();
                                }
                            }
                        } else {
                            Log.i(TAG, "keepReading: " + String.format("accumulationLenDebugPut %d", accumulationLenDebugPut));
                            accumulationLenDebugPut = 0;
                            // Copying is clipped at the array end: with pos 1000 and a 100-byte
                            // chunk, only min(100, 24) = 24 bytes are copied and LEN_ACCUMULATION
                            // becomes 1024, after which later chunks add nothing.
                            int pos = LEN_ACCUMULATION;
                            // With isStopInvMem set, the bytes are not copied, but
                            // LEN_ACCUMULATION still advances.
                            if (!isStopInvMem) {
                                System.arraycopy(bytes, 0, RESULT_BYTE, pos, Math.min(lenEachTime, RESULT_BYTE_LEN - pos));
                            }
                            LEN_ACCUMULATION = Math.min(pos + lenEachTime, RESULT_BYTE_LEN);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit from the loop, whether normal or through an exception, before
                // the input stream is closed.
                URF520CMDs.BaseCMD.KEEP_READING = true;
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Binder.restoreCallingIdentity(callingIdentity);
            }
    }

    @Override
    public void stop() {
        // Same teardown as stopNoPowerOff, followed by writing "0" to the power node.
        stopNoPowerOff();
        powerOff();
    }
    public void stopNoPowerOff() {
        // Clearing isConnected ends keepReading once its current read returns, and it also makes
        // any running cooperateWait helper wake its caller.
        isConnected = false;
        isInving = false;
        resetNormalBuffer();
        // Writes already queued may still run, but no new ones are accepted.
        singleThreadExecutor.shutdown();
        try {
            if (mFw != null) mFw.close();
            boolean zw_com_close = zw_COM_close();
            Log.i(TAG, "stopNoPowerOff: " + String.format("zw_COM_close:%b", zw_com_close));
            thiz = null;
        } catch (RemoteException | IOException e) {
            e.printStackTrace();
        }

    }
    private void resetNormalBuffer() {
        for (int i = 0; i < RESULT_BYTE_LEN; i++) {
            RESULT_BYTE[i] = (byte) 0XFF;
            LEN_ACCUMULATION = 0;
        }
    }

    @Override
    public byte[] readNormalBuffer() {

        try {
            cooperateWait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int len = LEN_ACCUMULATION;
        byte[] validBytes = new byte[len];
        System.arraycopy(RESULT_BYTE, 0, validBytes, 0, len);
        return validBytes;
    }

    @Override
    public RingBuffer<Byte> getRingBuffer() {
        return RING_BUFFER;
    }

    /**
     * A fresh FileOutputStream over the shared descriptor is made for each write; the method
     * returns false if any step throws.
     */
    public boolean zw_COM_write(byte[] writeBuff) throws RemoteException {

        long callingIdentity = Binder.clearCallingIdentity();
        FileOutputStream fileOutputStream = null;
        boolean isOK = false;
        try {
            // Clears the reply buffer just before the bytes go out, so the reply is stored from
            // index 0.
            resetNormalBuffer();

            Class<FileDescriptor> fileDescriptorClass = FileDescriptor.class;
            Method setInt = fileDescriptorClass.getMethod("setInt$", Integer.TYPE);
            FileDescriptor fd = new FileDescriptor();
            setInt.invoke(fd, mFileDescriptor.get());
            Log.i(TAG, "zw_COM_write: " + String.format("mFileDescriptor:%d", mFileDescriptor.get()));
            fileOutputStream = new FileOutputStream(fd);
            fileOutputStream.write(writeBuff);
            fileOutputStream.flush();
            isOK = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
            Binder.restoreCallingIdentity(callingIdentity);
        }

        return isOK;
    }

    /**
     * Turns the FileDescriptor from SerialNative into its raw int through the hidden getInt$
     * method; a null descriptor or any exception gives -1.
     */
    public static int zw_COM_Open(String dev, int baudrate) throws RemoteException {
        long callingIdentity = Binder.clearCallingIdentity();
        int fd = -1;
        try {
            Log.i(TAG, String.format("zw_COM_Open: %s, %d", dev, baudrate));
            FileDescriptor fdes = SerialNative.getInstance().openSerial(dev, baudrate, 0);
            Log.i(TAG, "zw_COM_Open: " + String.format("fdes is null :%b", fdes == null));
            if (fdes == null) return -1;
            Class<FileDescriptor> fileDescriptorClass = FileDescriptor.class;
            Method getInt$ = fileDescriptorClass.getMethod("getInt$");
            fd = (int) getInt$.invoke(fdes);
            Log.i(TAG, "zw_COM_Open: " + String.format("mFileDescriptor:%d", fd));
        } catch (Exception e) {
            e.printStackTrace();
            fd = -1;
        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }

        return fd;
    }

    /**
     * Returns false if the native close throws.
     */
    public boolean zw_COM_close() throws RemoteException {
        long callingIdentity = Binder.clearCallingIdentity();
        boolean res = false;
        try {
            Log.d(TAG, String.format("zw_COM_close: %d", mFileDescriptor.get()));
            res = SerialNative.getInstance().closeSerial(mFileDescriptor.get());
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }
        return res;
    }

    /**
     * Returns true only when the first line of the power node is exactly "1"; a missing file or a
     * read error gives false.
     */
    public static boolean isPowerOn(){
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(POWER_PATH);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (fileReader == null) {
            return false;
        }

        BufferedReader bufferedReader = new BufferedReader(fileReader);
        String readLine;
        try {
            readLine = bufferedReader.readLine();
            Log.i(TAG, "isPowerOn: " + readLine);
            return POWER_ON.equals(readLine);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes "1" to the power node and returns false if opening or writing fails.
     */
    private boolean  powerOn() {
        try {
            FileWriter fileWriter = new FileWriter(POWER_PATH);
            fileWriter.write(POWER_ON);
            fileWriter.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean powerOff() {
        Log.i(TAG, "powerOff: " + POWER_PATH + "-" + POWER_OFF);
        try {
            FileWriter fileWriter = new FileWriter(POWER_PATH);
            fileWriter.write(POWER_OFF);
            fileWriter.close();
            Log.i(TAG, "powerOff: success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only logged and reset by cooperateWait; no decision reads it.
     */
    boolean runCoo = true;
    /**
     * A helper thread polls every 10 ms and notifies THREAD_LOCK (this instance's monitor) once a
     * condition ends the wait. The caller blocks at most TIME_OUT_THREAD_WAIT_MILLIS. Clearing
     * the per-call running flag afterwards stops that call's helper if the timeout came first.
     */
    private void cooperateWait() throws InterruptedException {
        final AtomicBoolean running = new AtomicBoolean(true);
        runCoo = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "cooperateWait run : " + runCoo);
                while (running.get()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The wait ends on any of four conditions: stop-inventory mode, a complete
                    // reply, a disconnect, or a switch to inventory mode.
                    if(isStopInvMem || isReceiveFinished(sendCmdLen) || !isConnected || isInving){
                        synchronized (THREAD_LOCK){
                            if (running.get()) {
                                // notify wakes a single thread waiting on this instance's monitor.
                                THREAD_LOCK.notify();
                            }
                        }
                        break;
                    }
                }
            }
        }).start();
        synchronized (THREAD_LOCK) {
            Log.i(TAG, "cooperateWait: command wait time out " + TIME_OUT_THREAD_WAIT_MILLIS);
            THREAD_LOCK.wait(TIME_OUT_THREAD_WAIT_MILLIS);
            runCoo = false;
            running.set(false);

        }
    }

    /**
     * Needs at least sendCmdLen bytes, then looks for one of three terminator values from two
     * bytes before that length onward: with sendCmdLen 8 and 10 bytes gathered, it checks indices
     * 6 through 9.
     */
    private boolean isReceiveFinished(int sendCmdLen) {
        if (LEN_ACCUMULATION >= sendCmdLen) {
            int startIndex = sendCmdLen - 2;
            for (int i = startIndex; i < LEN_ACCUMULATION; i++) {
                if (RESULT_BYTE[i] == 0X06 || RESULT_BYTE[i] == 0X15 || RESULT_BYTE[i] == 0X05) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new formatter on each call and formats the current time as "yyyy-MM-dd HH:mm:ss".
     */
    private String getDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }
}
