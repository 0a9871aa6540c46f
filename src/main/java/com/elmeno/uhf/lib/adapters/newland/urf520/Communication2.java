/*
 * Keeps one TCP socket to a reader and splits the bytes that arrive between two destinations.
 * write sets the inventory flags and queues each command on a single-thread executor. keepReading
 * loops on whichever thread calls it: while an inventory runs it sends bytes to a shared ring
 * buffer, and otherwise to a fixed 1024-byte response array. readNormalBuffer waits until the
 * response looks complete, inventory starts, the stop flag is set, the link drops or the timeout
 * passes, and then returns a copy of what was gathered. The instance, stream and byte count are
 * static, so every caller of getIns shares them.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class Communication2 extends BaseCommunication{
    private static final String TAG = "Communication2";
    private static FileWriter mFw;
    private static File mFile;
    static Stream stream;
    static Communication2 thiz;
    /**
     * Opens the socket at once; if that throws, the error is only logged and stream stays null,
     * which getIns then checks.
     */
    private Communication2(String ip, int port){
        try {
            stream = getStream(ip, port);
        } catch (IOException e) {
            Log.e(TAG, "Communication2: " + e.getMessage());
        }
    }

    int RESULT_BYTE_LEN = 1024;
    byte[] RESULT_BYTE = new byte[RESULT_BYTE_LEN];
    /**
     * Number of bytes received for the current non-inventory command, capped at
     * RESULT_BYTE.length; resetNormalBuffer zeroes it, and readNormalBuffer and both
     * isReceiveFinished methods read it.
     */
    static volatile int LEN_ACCUMULATION;
    static int RING_BUFFER_SIZE = 10 * 1024;
    /**
     * Receives inventory-mode bytes with a capacity of 10 * 1024 = 10240; consumers take them
     * through getRingBuffer.
     */
    RingBuffer<Byte> RING_BUFFER = new RingBuffer<>(RING_BUFFER_SIZE);

    /**
     * The first call builds the instance and recreates the log file, deleting any old copy. Later
     * calls use ip and port only to reconnect a socket that is not connected. If no socket could
     * be opened, the instance is dropped and null is returned, so the next call tries again.
     */
    public static Communication2 getIns(String ip, int port){
        if(thiz == null){
            thiz = new Communication2(ip, port);

            mFile = new File("/sdcard/zw_log520.txt");
            try {
                mFile.delete();
                if (!mFile.exists())
                    mFile.createNewFile();
                mFw = new FileWriter(mFile, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(stream != null && stream.socket != null){
            if(!stream.socket.isConnected()){
                try {
                    stream.socket.connect(new InetSocketAddress(ip, port));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return thiz;

        }else{
            thiz = null;
            return null;
        }

    }

    private volatile boolean isConnected = true;
    private volatile boolean isInving = false;
    private volatile boolean isStopInvMem = false;
    /**
     * Length of the last command written; isReceiveFinished(int) counts a response as long enough
     * once LEN_ACCUMULATION reaches it.
     */
    private static volatile int sendCmdLen;
    /**
     * Because the lock is this, it is the same monitor that the synchronized resetNormalBuffer
     * uses.
     */
    private final Object THREAD_LOCK = this;
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    @Override
    public boolean write(byte[] data, boolean isInv, boolean isStopInv) {
        sendCmdLen = (data==null ? 0 : data.length);
        resetNormalBuffer();
        isInving = isInv;
        isStopInvMem = isStopInv;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "singleThreadExecutor: " + Thread.currentThread().getId());
                    resetNormalBuffer();
                    isInving = isInv;
                    isStopInvMem = isStopInv;
                    stream.outputStream.write(data, 0, data==null ? 0 : data.length);
                    stream.outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    int accumulationLenDebug = 0;
    int accumulationLenDebugPut = 0;
    @Override
    public void keepReading() {
        try {
            // Each read takes at most 256 bytes, so bytesServer never overflows.
            int lenServer = 256;
            Byte[] bytesServer = new Byte[lenServer];
            while (isConnected) {
                byte[] buf = new byte[lenServer];
                long t0 = System.currentTimeMillis();
                // At end of stream read returns -1, which marks the connection closed and ends
                // the loop.
                int lenEachTime = stream.inputStream.read(buf);
                if (lenEachTime < 0) {
                    isConnected = false;
                    return;
                }
                Log.i(TAG, "keepReading: " + String.format("read %d ms",System.currentTimeMillis() - t0));
                long t1 = System.currentTimeMillis();
                for (int i = 0; i < lenEachTime; i++) {
                    bytesServer[i] = buf[i];
                }
                Log.i(TAG, "keepReading: " + String.format("copy %d ms",System.currentTimeMillis() - t1));


                Log.i(TAG, "lenEachTime: " + lenEachTime);
                if(lenEachTime > 0) {
                    if(!isConnected){
                        return;
                    }

                    // isInving is checked once per chunk, so a whole chunk goes to whichever
                    // destination the flag picks at that moment.
                    if (isInving) {
                        accumulationLenDebug = accumulationLenDebug + lenEachTime;
                        long t2 = System.currentTimeMillis();
                        for (int i = 0; i < lenEachTime; i++) {
                            RING_BUFFER.put(bytesServer[i]);
                            accumulationLenDebugPut++;
                        }
                        long t3 = System.currentTimeMillis();
                        Log.i(TAG, "keepReading: " + String.format("available %d, remainingCapacity %d",RING_BUFFER.available(), RING_BUFFER.remainingCapacity()));
                        Log.i(TAG, "keepReading: " + (String.format("RING_BUFFER.put %d ms",t3 - t2)));
                    } else {
                        Log.i(TAG, "keepReading: " + String.format("accumulationLenDebug %d,accumulationLenDebugPut %d",accumulationLenDebug, accumulationLenDebugPut));
                        accumulationLenDebug = 0;
                        accumulationLenDebugPut = 0;
                        //非盘存 写入RESULT_BYTE
                        synchronized (THREAD_LOCK) {
                        // Copies only what fits: with LEN_ACCUMULATION at 1000 and a 256-byte
                        // chunk, copyLen is 24 and the count is capped at 1024, so the rest is
                        // lost. When isStopInvMem is set, nothing is copied but the count still
                        // grows, so the length check can still pass.
                        int copyLen = Math.min(lenEachTime, RESULT_BYTE.length - LEN_ACCUMULATION);
                        if(!isStopInvMem && copyLen > 0) {
                            System.arraycopy(buf, 0, RESULT_BYTE, LEN_ACCUMULATION, copyLen);
                        }
                        LEN_ACCUMULATION = Math.min(LEN_ACCUMULATION + lenEachTime, RESULT_BYTE.length);
                        }
                    }
                }else{
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "keepReading: " + isInving );
            e.printStackTrace();
        } finally {
            URF520CMDs.BaseCMD.KEEP_READING = true;
        }
    }

    @Override
    public void stop() {
        try {
            stream.outputStream.close();
            stream.inputStream.close();
            stream.socket.close();
            if (mFw != null) mFw.close();
            singleThreadExecutor.shutdown();
            thiz = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills the response array with -1 and zeroes the count. It holds the same monitor as
     * THREAD_LOCK, so it cannot run while keepReading is copying a chunk.
     */
    private synchronized void resetNormalBuffer(){
        for (int i = 0; i < RESULT_BYTE_LEN; i++) {
            RESULT_BYTE[i]=-1;
            LEN_ACCUMULATION = 0;
        }
    }

    /**
     * 返回这条命令的数据
     */
    @Override
    public byte[] readNormalBuffer() {
        // Blocks for at most TIME_OUT_THREAD_WAIT_MILLIS, then copies the first LEN_ACCUMULATION
        // bytes, read once so the array size and copy length agree; the result is empty if nothing
        // arrived.
        try {
            cooperateWait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int len = LEN_ACCUMULATION;
        byte[] res = new byte[len];
        System.arraycopy(RESULT_BYTE, 0, res, 0, len);
        return res;
    }

    /**
     * 返回环形数据
     */
    @Override
    public RingBuffer<Byte> getRingBuffer() {
        return RING_BUFFER;
    }

    /**
     * 线程等待
     */
    private void cooperateWait() throws InterruptedException {
        // A helper thread polls every 10 ms while the caller waits on THREAD_LOCK for at most
        // TIME_OUT_THREAD_WAIT_MILLIS. The helper stops polling and notifies when the stop flag is
        // set, the response both reaches sendCmdLen bytes and holds an end byte, the link drops,
        // inventory starts, or its own deadline passes.
        final AtomicBoolean waiting = new AtomicBoolean(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long deadline = System.currentTimeMillis() + TIME_OUT_THREAD_WAIT_MILLIS;
                do {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!isStopInvMem && !(isReceiveFinished(sendCmdLen) && isReceiveFinished()) && isConnected && !isInving
                        && System.currentTimeMillis() < deadline);
                // A helper whose caller already timed out must not wake the next caller.
                synchronized (THREAD_LOCK){
                    if (waiting.get()) {
                        THREAD_LOCK.notify();
                    }
                }
            }
        }).start();


        synchronized (THREAD_LOCK){
            THREAD_LOCK.wait(TIME_OUT_THREAD_WAIT_MILLIS);
            waiting.set(false);
        }
    }

    // =====
    // 辅助函数
    // =====
    /**
     * 是否接收完成，返回了指定长度
     */
    private boolean isReceiveFinished(int len) {
        // With a sendCmdLen of 0, as after a null command, this is true at once.
        return LEN_ACCUMULATION >= len;
    }
    /**
     * Scans only the bytes counted so far for any of three end bytes; slots that were reset and
     * never filled hold -1 and never match.
     */
    private boolean isReceiveFinished() {
        byte end1 = 0x06;
        byte end2 = 0x15;
        byte end3 = 0x05;
        for (int i = 0; i < LEN_ACCUMULATION; i++) {
            if (RESULT_BYTE[i] == end1 || RESULT_BYTE[i] == end2 || RESULT_BYTE[i] == end3) {
                return true;
            }
        }
        return false;
    }

    class Stream{
        OutputStream outputStream;
        InputStream inputStream;
        Socket socket;

        public Stream(OutputStream outputStream, InputStream inputStream, Socket socket) {
            this.outputStream = outputStream;
            this.inputStream = inputStream;
            this.socket = socket;
        }
    }


    /**
     * new Socket(ip, port) connects right away and throws on failure, so any Stream this returns
     * is already connected.
     */
    private Stream getStream(String ip, int port) throws IOException {
        Socket socket = new Socket(ip, port);
        System.out.println("isConnected:" + socket.isConnected());
        InputStream inputStream = socket.getInputStream();
        DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
        return new Stream(outputStream, inputStream, socket);
    }

}
