package co.kr.veldazo.sled;
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Most command methods follow one pattern: check the sled, record the command, set a per-command
 * state, write, then block in startSdResponseThread and read getOutput(). A failed write is
 * followed by setState(0, getState()) before -1 is returned.
 */
class SerProtocol extends SledBase {
    private static final String TAG = SerProtocol.class.getSimpleName();

    protected final SerialHandler serialHandler = new SerialHandler(this);

    private Thread readThread;
    
    int state = 0;
    int maxRetries = 2;
    int errorCount = 0;
    private boolean bandChanged = false;
    private String deviceName;
    boolean busy = false;
    int channelCount, errorCode, cmdIndex;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected int bcState = 0;
    ITriggerAction triggerAction = null;
    private final Object lock = new Object();

    /**
     * Any mode other than 1 takes the configured-Q path. Returns 0 even when the individual writes
     * fail; only an unavailable sled gives -1.
     */
    protected int setSimpleInventory(int mode) {
        Logger.log(3,false,TAG,"indySetSimpleInventory");
        if (!isSledAvailable())
            return -1;

        if(mode == 1) {
            setState(0,getState());

            // Each setting write is bracketed by setState(1024, 0) and setState(0, 1024); keep the
            // pair around any write added here.
            setState(1024,0);
            // Mode 1 zeroes all three Q parameters instead of reading them from ReaderConfig.
            setQValue("0","0","0");
            setState(0,1024);

            setRegSetting(0x28,Integer.toString(1),null,null,"0");

            setState(0,getState());
            setState(1024, 0);
            writeSelectFlags();
            setState(0, 1024);
        }
        else {
            setState(0,getState());

            setState(1024,0);
            setQValue(Integer.toString(ReaderConfig.getValueA()),Integer.toString(ReaderConfig.getValueB()),Integer.toString(ReaderConfig.getValueC()));
            setState(0,1024);

            setState(0,getState());
            setState(1024, 0);
            writeSelectFlagsConditional();
            setState(0, 1024);
        }

        return 0;
    }

    private CopyOnWriteArrayList<byte[]> responseQueue;
    private SdResponseThread connection;
    private BarcodeResponseThread barcodeResponseThread;
    private AccessCmdResponseThread accessCmdResponseThread;
    private AccessCmdResponseThreadE710 accessCmdE710Thread;
    private AccessCmdTimeoutResponseThread accessCmdTimeoutThread;
    String customPassword;

    /**
     * Interface mode 1 writes with writeData and mode 2 with writeByMode. Any other mode sends
     * nothing, counts as a failed write and returns -1.
     */
    @Override
    protected int sendSettingCommand(byte[] data) {
        int bytesWritten = 0;

        setState(0,getState());
        setState(66112,0);
        int interfaceType = getMode();
        switch(interfaceType) {
            case 1:
                bytesWritten = writeData(data);
                break;
            case 2:
                bytesWritten = writeByMode(data);
                break;
            default:
                break;
        }

        if (bytesWritten <= 0) {
            setState(0, getState());
            return -1;
        }

        // Blocks for up to 2600 ms, because the response thread is joined for its timeout plus 100
        // ms.
        startSdResponseThread(2500);
        if(getOutput() == null) {
            return -1;
        }

        return ByteUtils.toInt(getOutput());
    }

    @Override
    protected int sendSdCommandShort(byte[] data) {
        int bytesWritten;

        // A 10 ms pause comes before the state is changed for this command.
        ByteUtils.sleep(10);

        setState(0,getState());
        setState(66128,0);

        int interfaceType = getMode();
        switch(interfaceType) {
            case 1:
                bytesWritten = writeData(data);
                break;
            case 2:
                bytesWritten = writeByMode(data);
                break;
            default:
                bytesWritten = 0;
                break;
        }

        if (bytesWritten <= 0) {
            setState(0, getState());
            return -1;
        }

        startSdResponseThread(2500);
        if(getOutput() == null) {
            return -1;
        }

        return ByteUtils.toInt(getOutput());
    }

    @Override
    protected int sendSdCommandLong(byte[] data) {
        int bytesWritten;

        setState(0,getState());
        setState(66144,0);

        int interfaceType = getMode();
        switch(interfaceType) {
            case 1:
                bytesWritten = writeData(data);
                break;
            case 2:
                bytesWritten = writeByMode(data);
                break;
            default:
                bytesWritten = 0;
                break;
        }

        if (bytesWritten <= 0) {
            setState(0, getState());
            return -1;
        }

        // The long variant waits up to 20000 ms (joined for 20100 ms). It is otherwise the same as
        // the short one.
        startSdResponseThread(20000);
        if(getOutput() == null) {
            return -1;
        }

        return ByteUtils.toInt(getOutput());
    }

    /**
     * Uses the same state as sendSdCommandLong but only the 2500 ms wait.
     */
    @Override
    protected int sendSdCommandAlt(byte[] data) {
        int bytesWritten;

        setState(0,getState());
        setState(66144,0);

        int interfaceType = getMode();

        switch(interfaceType) {
            case 1:
                bytesWritten = writeData(data);
                break;
            case 2:
                bytesWritten = writeByMode(data);
                break;
            default:
                bytesWritten = 0;
                break;
        }

        if (bytesWritten <= 0) {
            setState(0, getState());
            return -1;
        }

        startSdResponseThread(2500);

        if(getOutput() == null) {
            return -1;
        }

        return ByteUtils.toInt(getOutput());
    }

    // Maps an ISO country code to the reader's region index
    protected int getRegionCode(String region) {
        // A null region throws NullPointerException from the String switch. Matching is
        // case-sensitive, so "kr" falls to 250. The indices are fixed per country, not by
        // position: 14 and 38 are never returned, SV maps to 40 and PY maps to 39.
        switch (region) {
             case "KR": return 0;

             case "AE":
             case "AD":
             case "IQ":
             case "BA":
             case "BG":
             case "DE":
             case "GB":
             case "IS":
             case "AT":
             case "LB":
             case "GR":
             case "ES":
             case "NL":
             case "KW":
             case "OM":
             case "TN":
             case "TR":
             case "UA":
             case "IT":
             case "SA":
             case "KZ":
             case "BY":

             case "HU":
             case "FI":
             case "ME":        // Montenegro
             case "LV":
             case "LU":
             case "LT":
             case "MD":        // Moldova
             case "MK":
             case "MT":
             case "NO":
             case "AM":
             case "AZ":
             case "GE":
             case "CZ":
             case "CY":
             case "CH":        // switzerland
             case "SE":
             case "SI":
             case "SK":
             case "RS":

             case "EE":        // estonia
             case "MC":        // monaco
             case "HR":        // croatia
             case "RO":        // romania
             case "PL":        // poland
             case "PT":        // portugal
             case "QA":        // Qatar
             case "BE":        // Belgium
             case "XK":        // Kosovo
             case "NG":        // Nigeria
             case "AL":        // Albania
             case "BH":        // Bahrain
             case "FR":        // France
             case "IE":        // Ireland
             case "DK":        // Denmark
                return 1;

             case "US":
             case "CA":
             case "MX":
             case "PA":
             case "AR":
             case "CO":
             case "CR":
             case "HN":
             case "DO":
                return 2;

             case "AU": return 3;    //Australia
             case "BD": return 4;    //Bangladesh
             case "BR": return 5;    //Brazil
             case "BN": return 6;    //Brunei
             case "CN": return 7;    //China
             case "HK": return 8;    //Hongkong
             case "IN": return 9;    //India
             case "ID": return 10;    //Indonesia
             case "IR": return 11;    //Iran
             case "IL": return 12;    //Israel
             case "JP": return 13;    //Japan
             case "JO": return 15;    //Jordan
             case "MY": return 16;    //Malaysia
             case "MA": return 17;    //Morocco
             case "NZ": return 18;    //New Zealand
             case "PK": return 19;    //Pakistan
             case "PE": return 20;    //Peru
             case "PH": return 21;    //Philippines
             case "SG": return 22;    //Singapore
             case "ZA": return 23;    //South Africa
             case "TW": return 24;    //Taiwan
             case "TH": return 25;    //Thailand
             case "UY": return 26;    //Uruguay

             case "VE": return 27;    //Venezuela
             case "VN": return 28;    //Vietnam
             case "RU": return 29;    //Russia

             case "DZ": return 30;    //Algeria
             case "EG": return 31;    //Egypt
             case "CL": return 32;    //Chile
             case "GT": return 33;    //Guatemala
             case "MO": return 34;    //Macau
             case "NI": return 35;    //Nicaragua
             case "KH": return 36;    //Cambodia
             case "MM": return 37;    // Myanmar
             case "SV": return 40;    //El Salvador
             case "PY": return 39;    //Paraguay
             default:   return 250;    //reserved
         }
    }

    /**
     * Only 0xA3 is accepted. Failures come back as the string "-1", never null. An unknown command
     * returns before any state is set.
     */
    protected String processSbCmdString(byte command){
        Logger.log(3, false, TAG, "processSBCmdString");

        String response = Integer.toString(-1);

        if (!isSledAvailable())
        {
            return response;
        }

        // The command is recorded before it is validated, so a rejected command still replaces the
        // previous record.
        CommandState.reset();
        CommandState.record(command);

        switch(command){
            case (byte) 0xA3:    //0xA3, Adapter Query
                setState(66608,0);
                break;
            default:
                return Integer.toString(-1);
        }

        int result = writeEncodedByte(command);

        if (result <= 0)
        {
            setState(0, getState());
            return Integer.toString(-1);
        }

        startSdResponseThread(0);
        Logger.log(3, false, TAG, "end processSBCmdString");

        if(getOutput() == null) {
            return Integer.toString(-1);
        }

        return getOutput();
    }


    //=============================================================
    //	Send command to Reader
    //	No data to send
    //=============================================================
    protected int processSbCmd(byte command) {
        // Command bytes are signed: case -60 is 0xC4 and case 16 is 0x10. The two groups differ
        // only in the state they set before the write.
        Logger.log(3, false, TAG, "processSBCmd 1");
        int response = -1;

        if (!isSledAvailable())
        {
            return response;
        }

        CommandState.reset();
        CommandState.record(command);

        switch (command) {
            case -60:
            case -59:
            case -56:
            case -48:
            case -47:
            case -46:
            case -40:
            case -28:
            case -27:
            case -23:
            case -22:
            case 16:
            case 17:
                setState(66624, 0);
                break;
                
            case -45:
            case -43:
                setState(66608, 0);
                break;
            default:
                setState(0, getState());
                return response;
        }

        int result = writeEncodedByte(command);

        if (result <= 0)
        {
            setState(0, getState());
            return response;
        }

        startSdResponseThread(0);
        Logger.log(3, false, TAG, "end processSBCmd");

        if (getOutput() == null)
            return response;

        return ByteUtils.toInt(getOutput());
    }

    protected int processSbCmdWithData(byte command, byte[] data) {
        // -128 is 0x80. Only -57 (0xC7) takes the 66608 state; the rest share 66624.
        Logger.log(3, false, TAG, "processSBCmd b");
        int response = -1;

        if (!isSledAvailable())
        {
            return response;
        }

        CommandState.reset();
        CommandState.record(command);

        switch (command) {
            case -128:
            case -64:
            case -63:
            case -58:
            case -55:
            case -9:
                setState(66624, 0);
                break;
            case -57:
                setState(66608, 0);
                break;
            default:
                setState(0, getState());
                return response;
        }

        int result = writeEncoded(command, data);
        if (result <= 0)
        {
            setState(0, getState());
            return response;
        }

        startSdResponseThread(0);
        Logger.log(3, false, TAG, "end processSBCmd b");

        if (getOutput() == null)
            return response;

        return ByteUtils.toInt(getOutput());
    }
    
    protected String processSdCmdString(byte command) {
        // Unlike the int variants, this returns null when getOutput() is null. Failures before the
        // wait return "-1".
        Logger.log(3, false, TAG, "processSDCmdString 1");

        int response = -1;
        String QueryResult = "";

        if (!isSledAvailable())
        {
            return Integer.toString(response);
        }

        CommandState.reset();
        CommandState.record(command);

        switch (command) {
            case -71:
                setState(66832, 0);
                break;
            case -69:
                setState(66864, 0);
                break;
            case -67:
                setState(66896, 0);
                break;
            case -65:
                setState(66928, 0);
                break;
            case 0:
                setState(65616, 0);
                break;
            case 9:
                setState(66080, 0);
                break;
            case 16:
                setState(65856, 0);
                break;
            case 23:
                setState(66400, 0);
                break;
            case 24:
                setState(66560, 0);
                break;

            default:
                setState(0, getState());
                return Integer.toString(response);
        }

        int result = writeCmdByte(command);
        if (result <=0)
        {
            setState(0, getState());
            return Integer.toString(response);
        }

        startSdResponseThread(0);
        Logger.log(3, false, TAG, "end processSDCmdString 1");

        QueryResult = getOutput();

        return QueryResult;
    }

    //=============================================================
    //	Send command to Reader
    //	No data to send
    //=============================================================
    protected int processSdCmd(byte command) {
        // Commands -77 and 29 do not wait for a reply, and 112 reloads settings after a 0 reply.
        // time_out stays 0 unless a case sets it.
        Logger.log(3, false, TAG, "processSDCmd 1::cmd = " + command);
        int result = -1;
        long time_out = 0;

        if (!isSledAvailable())
        {
            return result;
        }

        CommandState.reset();
        CommandState.record(command);

        switch (command) {
            case -128:
                setState(65792, 0);
                // Command byte followed by four parameter bytes
                byte[] params = getCommandParams();
                // getCommandParams() must return at least four bytes, or the indexing throws
                // ArrayIndexOutOfBoundsException. This case waits for its reply here instead of at
                // the shared write below.
                if (writeData(new byte[]{command, params[0], params[1], params[2], params[3]}) <= 0) {
                    setState(0, getState());
                    return -1;
                }
                startSdResponseThread(0);
                if (getOutput() == null)
                    return -1;
                return ByteUtils.toInt(getOutput());
            case -124:
                setState(65808, 0);
                time_out = 10000;
                break;
            case -111:
                setState(66048, 0);
                break;
            case -96:
                setState(66448, 0);
                time_out = 1000;
                break;
            case -77:
                // Posts the callback before writing. It returns 0 without checking the write
                // result or waiting for a reply.
                notifyCallback(4, 89, 0, null);
                setState(66640, 0);
                writeCmdByte((byte) -77);
                return 0;
            case -75:
                setState(66672, 0);
                break;
            case -73:
                setState(66704, 0);
                break;
            case -31:
                setState(66160, 0);
                time_out = 2500;
                break;
            case -30:
                setState(66176, 0);
                time_out = 2500;
                break;
            case -29:
                setState(66192, 0);
                time_out = 2500;
                break;
            case -28:
                setState(66304, 0);
                time_out = 2500;
                break;
            case -27:
                setState(66320, 0);
                time_out = 2500;
                break;
            case 1:
                setState(65632, 0);
                break;
            case 2:
                setState(65648, 0);
                break;
            case 7:
                setState(65680, 0);
                break;
            case 8:
                setState(65584, 0);
                time_out = 300;
                break;
            case 17:
                setState(65920, 0);
                break;
            case 18:
                setState(65936, 0);
                break;
            case 19:
                setState(65904, 0);
                break;
            case 20:
                setState(66064, 0);
                break;
            case 21:
                setState(66368, 0);
                break;
            case 22:
                setState(66384, 0);
                break;
            case 25:
                setState(66944, 0);
                break;
            case 28:
                setState(66592, 0);
                break;
            case 29:
                // Clears the state before writing, so no response is awaited; 0 means only that
                // the write went out.
                setState(0, getState());
                result = writeCmdByte(command);

                if(result <= 0)
                    return -1;
                return 0;
            case 31:
                setState(67360, 0);
                break;
            case 112:
                setState(65552, 0);
                break;
            case 113:
                setState(65568, 0);
                break;

            default:
                setState(0, getState());
                return -1;
        }

        result = writeCmdByte(command);

        if (result <= 0)
        {
            setState(0, getState());
            return -1;
        }

        startSdResponseThread(time_out);
        Logger.log(3, false, TAG, "end processSDCmd 1");

        if (getOutput() == null)
            return -1;

        int response = ByteUtils.toInt(getOutput());

        if(command == 112 && response == 0) {
            // After a 0 reply to 112, a 200 ms pause comes before loadSettings().
            ByteUtils.sleep(200);
            loadSettings();
        }
        
        return response;
    }


    protected int processSdCmdWithParam(byte command, byte data) {
        // Sends exactly two bytes, the command and then the single parameter, e.g. {-123, 5}.
        Logger.log(3, false, TAG, "processSDCmd 2");

        int result = -1;

        if (!isSledAvailable())
        {
            return result;
        }

        CommandState.reset();
        CommandState.record(command);

        switch (command) {
            case -123:
                setState(65824, 0);
                break;
            case -122:
                setState(65840, 0);
                break;
            case -119:
                setState(65888, 0);
                break;
            case -117:
                setState(67344, 0);
                break;
            case -112:
                setState(65872, 0);
                break;
            case -109:
                setState(66336, 0);
                break;
            case -108:
                setState(66352, 0);
                break;
            case -106:
                setState(66576, 0);
                break;
            case -76:
                setState(66656, 0);
                break;
            case -74:
                setState(66688, 0);
                break;

            default:
                setState(0, getState());
                return result;
        }

        result = writeData(new byte[]{command, data});

        if (result <= 0)
        {
            setState(0, getState());
            return -1;
        }

        startSdResponseThread(0);
        Logger.log(3, false, TAG, "end processSDCmd 2");

        if (getOutput() == null)
            return -1;

        return ByteUtils.toInt(getOutput());
    }

    protected int processSdCmdWithData2(byte command, byte[] data) {
        Logger.log(3, false, TAG, "processSDCmd 3");
        int response = -1;

        if (!isSledAvailable())
        {
            return response;
        }

        CommandState.reset();
        CommandState.record(command);

        switch (command) {
            case -72:
                setState(66816, 0);
                break;
            case -70:
                setState(66848, 0);
                break;
            case -68:
                setState(66880, 0);
                break;
            case -66:
                setState(66912, 0);
                break;
            default:
                setState(0, getState());
                return response;
        }

        // A null data sends the command byte alone. Otherwise the command is prepended: -72 with
        // {1, 2} sends {-72, 1, 2}.
        byte[] send = null;
        if(data != null) {
            send = new byte[data.length + 1];
            send[0] = command;
            for(int i = 0; i < data.length; i++){
                send[i+1] = data[i];
            }
        } else {
            send = new byte[]{command};
        }

        response = writeData(send);

        if (response <= 0)
        {
            setState(0, getState());
            return -1;
        }

        startSdResponseThread(0);
        Logger.log(3, false, TAG, "end processSDCmd 3");

        if (getOutput() == null)
            return -1;

        return ByteUtils.toInt(getOutput());
    }

    /**
     * Any earlier thread is cancelled first. No thread starts when getState() is 0. The join runs
     * while holding this object's monitor, so other synchronized start and stop calls wait up to
     * timeout + 100 ms.
     */
    private synchronized void startIndySettingThread(long timeout) {
        Logger.log(3, false, TAG, "startIndySettingResponseThread");

        stopIndySettingThread();

        if(getState() != 0) {
            indySettingThread = new IndySettingResponseThread(this, timeout);
            indySettingThread.setName("IndySettingResponseThread");
            indySettingThread.start();
            try {
                if (indySettingThread.isAlive()) {
                    indySettingThread.join(indySettingThread.getTimeout() + 100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopIndySettingThread() {
        Logger.log(3, false, TAG, "stopIndySettingResponseThread");
        if (indySettingThread != null) {
            indySettingThread.cancel();
            indySettingThread = null;
        }
    }

    /**
     * Any earlier response thread is cancelled first. When getState() is 0 no thread starts and
     * the caller reads getOutput() without waiting. The join holds this object's monitor, so every
     * other synchronized start or stop call waits up to timeout + 100 ms, e.g. 2600 ms for 2500.
     */
    private synchronized void startSdResponseThread(long timeout) {
        Logger.log(3, false, TAG, "startSDResponseThread");

        stopSdResponseThread();

        if(getState() != 0) {
            connection = new SdResponseThread(this, timeout);
            connection.setName("SDResponseThread");
            connection.start();
            try {
                if (connection.isAlive()) {
                    connection.join(connection.getTimeout() + 100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopSdResponseThread() {
        Logger.log(3, false, TAG, "stopSDResponseThread");
        if (connection != null) {
            connection.cancel();
            connection = null;
        }
    }

    /**
     * Same start, join and monitor rules as startSdResponseThread.
     */
    private synchronized void startInventoryResponseThread(long timeout) {

        Logger.log(3, false, TAG, "startINVResponseThread");

        stopInventoryResponseThread();

        if(getState() != 0) {
            inventoryStopThread = new InventoryStopResponseThread(this, timeout);
            inventoryStopThread.setName("InventoryStopResponseThread");
            inventoryStopThread.start();
            try {
                if (inventoryStopThread.isAlive()) {
                    inventoryStopThread.join(inventoryStopThread.getTimeout() + 100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopInventoryResponseThread() {
        Logger.log(3, false, TAG, "stopINVResponseThread");
        if (inventoryStopThread != null) {
            inventoryStopThread.cancel();
            inventoryStopThread = null;
        }
    }

    /**
     * Any previous read thread is stopped and closed before a new one starts. The name
     * "SerialReadThread" is what clearThreadCollection matches on.
     */
    private synchronized void startReadThread() {
        Logger.log(3, false, TAG, "startReadThread");
        stopReadThread();
        readThread = new CommandState(this, serialHandler);
        readThread.setName("SerialReadThread");
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
    }

    /**
     * join() has no timeout, so this blocks until the read thread ends after reset(). close() runs
     * even when the join is interrupted.
     */
    private synchronized void stopReadThread() {
        Logger.log(3, false, TAG, "stopReadThread");
        if (readThread != null) {
            try {
                ((CommandState) readThread).reset();
                if(readThread.isAlive())
                    readThread.join();
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            ((CommandState) readThread).close();
            readThread = null;
        }
    }

    /**
     * The running flag is raised before the old thread is cancelled. The stop methods clear it
     * only under the same monitor, so the new thread starts whenever getState() is nonzero. Unlike
     * the SD response thread, it is not joined, and this method returns at once.
     */
    private synchronized void startAccessCmdE710Thread(long timeout){
        setAccessCmdRunning(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");
        if(accessCmdE710Thread != null){
            accessCmdE710Thread.cancel();
            if (accessCmdE710Thread.isAlive()) {
                try {
                    accessCmdE710Thread.join(accessCmdE710Thread.getTimeout() + 100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdE710Thread = null;
        }
        Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710::GetState = "+getState()+" ,getAccessCmdRunningState = "+isAccessCmdRunning());
        
        if(getState() != 0 && isAccessCmdRunning()) {
            accessCmdE710Thread = new AccessCmdResponseThreadE710(this, timeout);
            accessCmdE710Thread.setName("AccessCmdResponseThreadE710");
            accessCmdE710Thread.start();
        }
    }

    /**
     * Clears the running flag first, then cancels the thread and waits up to its timeout plus 100
     * ms.
     */
    private synchronized void stopAccessCmdE710Thread(){
        setAccessCmdRunning(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");
        if(accessCmdE710Thread != null) {
            accessCmdE710Thread.cancel();
            if(accessCmdE710Thread.isAlive()){
                try {
                    accessCmdE710Thread.join(accessCmdE710Thread.getTimeout() + 100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdE710Thread = null;
        }
    }
    
    /**
     * Same flag and start rules as startAccessCmdE710Thread; the new thread is not joined.
     */
    private synchronized void startAccessCmdThread(long timeout){
        setAccessCmdRunning(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThread");
        if(accessCmdResponseThread != null){
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }
        Logger.log(3, false, TAG, "startAccessCmdResponseThread::GetState="+getState()+" ,getAccessCmdRunningState="+isAccessCmdRunning());
        if(getState() != 0 && isAccessCmdRunning()) {
            accessCmdResponseThread = new AccessCmdResponseThread(this, timeout);
            accessCmdResponseThread.setName("AccessCmdResponseThread");
            accessCmdResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdThread(){
        setAccessCmdRunning(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThread");
        if(accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if(accessCmdResponseThread.isAlive()){
                try {
                    accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }  
            }
            accessCmdResponseThread = null;
        }
    }
    /**
     * Does not raise the running flag, so this starts only while an access command is already
     * running.
     */
    private synchronized void startAccessCmdTimeoutThread(long timeout){
        Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
        stopAccessCmdTimeoutThread();

        if(getState() != 0 && isAccessCmdRunning()) {
            accessCmdTimeoutThread = new AccessCmdTimeoutResponseThread(this, timeout);
            accessCmdTimeoutThread.setName("AccessCmdTimeoutResponseThread");
            accessCmdTimeoutThread.start();
        }
    }

    private synchronized void stopAccessCmdTimeoutThread(){
        Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");
        if(accessCmdTimeoutThread != null) {
            accessCmdTimeoutThread.cancel();
            if (accessCmdTimeoutThread.isAlive()) {
                try {
                    accessCmdTimeoutThread.join(accessCmdTimeoutThread.getTimeout() + 100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdTimeoutThread = null;
        }
    }

    /**
     * Dispatches on the thread name. It only closes the thread: the field keeps its reference, and
     * the thread is not joined.
     */
    protected void clearThreadCollection() {
        if(readThread != null) {
            if(readThread.getName().equals("SerialReadThread")) {
                Logger.log(3,false,TAG,"clearThreadCollection::SerialReadThread");
                ((CommandState)readThread).close();
            }
            else if(readThread.getName().equals("SerialReadThreadE710")) {
                Logger.log(3,false,TAG,"clearThreadCollection::SerialReadThreadE710");
                ((SerialReadThreadE710)readThread).close();
            }
        }
    }

    /**
     * obj must be null or a String. Any other type throws ClassCastException, which is not caught
     * here. An empty string is delivered as null.
     */
    @Override
    protected void notifyCallback(int what, int arg1, int arg2, Object obj) {
        try {
            if (obj != null) {
                if (((String) obj).isEmpty())
                    obj = null;
            }
            if (handler != null)
                handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        } catch (NullPointerException e) {
            Logger.log(0,true,TAG,"mHandler is null");
        }
    }

    /**
     * Passes obj through unchanged, so any type is allowed here.
     */
    @Override
    protected void notifyCallbackEx(int what, int arg1, int arg2, Object obj) {
        try {
            if (handler != null)
                handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        } catch (NullPointerException e) {
            Logger.log(0,true,TAG,"mHandler is null");
        }
    }

    /**
     * Follows the same String-or-null rule as notifyCallback. The message is delivered after delay
     * ms. When no handler is set, it is dropped and only logged.
     */
    protected void sendMessage(int what, int arg1, int arg2, Object obj, long delay) {
        Logger.log(3, false, TAG, "sendMessage");

        try {
            if (obj != null) {
                if (((String) obj).isEmpty())
                    obj = null;
            }

            // if thirdparty app's mHandler remains
            //		then pass the message
            if (handler != null) {
                Logger.log(3, false, TAG, "sendMessage to Thirdpaty");
                handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2, obj), delay);
            } else {
                Logger.log(3, false, TAG, "sendMessage::Handler is NULL!!!");
            }
        } catch(NullPointerException e) {
            Logger.log(0,true,TAG,"mHandler is null");
        }
    }

    /**
     * Starts only when getBCState() is 3. The thread is not joined, so the caller returns at once.
     */
    private synchronized void startBarcodeResponseThread(long timeout) {
        Logger.log(3, true, TAG, "startBCResponseThread");
        stopBarcodeThread();
        if(getBCState() == 3) {
            barcodeResponseThread = new BarcodeResponseThread(this, timeout);
            barcodeResponseThread.setName("BarcodeResponseThread");
            barcodeResponseThread.start();
        }
    }
}
