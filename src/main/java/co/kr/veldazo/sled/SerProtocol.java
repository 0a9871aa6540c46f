package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bluebird.sled.SledManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

class SerProtocol extends SledBase {
   
   private static final String TAG = SerProtocol.class.getSimpleName();
   
   /**
    * Holds SerProtocol weakly so queued messages do not keep it alive. Messages arriving after it
    * is collected are ignored.
    */
   protected static class SerialHandler extends Handler {
      private final WeakReference<SerProtocol> mHandler;
      public SerialHandler(SerProtocol handler) {
         mHandler = new WeakReference<SerProtocol>(handler);
      }
      
      @Override
      public void handleMessage(Message msg) {
         SerProtocol adaptor = mHandler.get();
         if (adaptor != null) {
            adaptor.handleMessage2(msg);
         }
      }
   };
   
   protected static final Object bcStateLock = new Object();
   
   private Thread mReader;
   private SdResponseThread mThread;
   private AccessCmdResponseThread mAccessThread;
   private AccessCmdResponseThreadE710 mAccessThreadE710;
   private AccessCmdTimeoutResponseThread mAccessThread2;
   private SledManager sledManager;
   private boolean hotswapActive;
   private BarcodeResponseThread mBarcodeThread;
   
   int accessBank;
   int accessOffset;
   int accessLength;
   String customPassword;
   private String deviceName;
   private String frequencyText = null;
   
   protected final SerialHandler mH = new SerialHandler(this);
   // frame sequence number
   int state = 0;
   
   int maxRetries = 2;
   int errorCount = 0;
   
   private boolean bandChanged = false;      
   boolean busy = false;
   private boolean inventoryRunning = false;         
   private final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Reposts itself every 4000 ms on the main looper while inventoryRunning is true. Clearing the
    * flag stops the chain at the next tick.
    */
   private final Runnable keepAliveTask = new Runnable() {
      @Override
      public void run() {
         if (!inventoryRunning) return;
         sendKeepAlive();
         mainHandler.postDelayed(this, 4000); // 4 초마다 반복
      }
   };
   
   protected int bcState = 0;
   ITriggerAction triggerAction = null;
   private final Object lock = new Object();
   private CopyOnWriteArrayList<byte[]> mQueue;
   private ArrayList<String> mChannelList;
   private PortConnector mPort;
   
   public SerProtocol(Context context, Handler handler){
      SledLog.log(3,false,TAG,"SerProtocol");
      this.sledMode = 0;
      setEnabled(false);
      state = 0;
      this.bandChanged = false;                                   

      mQueue = new CopyOnWriteArrayList<byte[]>();                  
      mChannelList = new ArrayList<String>();
      
      // Settings objects exist before the port connects, since incoming frames are parsed into
      // them, for example notifySetting in handleSbResponse.
      modeSetting = new ModeSetting();
      carrierSetting = new CarrierSetting();
      powerSetting = new PowerSetting();
      scanSetting = new ScanSetting();
      displaySetting = new DisplaySetting();
      notifySetting = new NotifySetting();
      buzzerSetting = new BuzzerSetting();
      setOutput("-1");
      
      this.context = context;
      this.mHandler = handler;
      mPort = new PortConnector(this.context, mH);
      mPort.connect();
      ready = false;
      
      //barcode
      barcodeController = new BarcodeController(this.context, this);
      barcodeController.registerReceiver();
      barcodeController.openBarcode((BCResumeListener) null);
   }

   int getMaxRetries() {
      return maxRetries;
   }
   
   void setMaxRetries(int value) {
      maxRetries = value;
   }
   
   int getErrorCount() {      

      return errorCount;
   } 
   
   /**
    * Maps the sled type byte: 0x55 gives 1, 0x00 gives 2 when maxRetries is 1 and 3 otherwise, and
    * any other byte gives 0.
    */
   void setSledType(byte b) {           
      StringBuilder sb = new StringBuilder();
      sb.append(String.format("%02X", (b & 0xff)));
      if (sb.toString().equals("55")) {
         errorCount = 1;
      } else if (sb.toString().equals("00")) {
         if (getMaxRetries() == 1) {
            errorCount = 2;
         } else {
            errorCount = 3;
         }
      } else {         
         errorCount = 0;
      }
      SledLog.log(3,false,TAG,"setSledType :" + errorCount);
   }
   
   
   
   /**
    * Returns false without writing anything when the sled is unavailable or scanSetting is null.
    * The register writes are spaced 20 ms apart.
    */
   protected boolean setSettingsDefault() {
      SledLog.log(3,false,TAG,"setSettingsDefaultE710");
      
      if (!isSledAvailable()) {
         return false;
      }

      if (scanSetting == null) {
         return false;
      } else {
         scanSetting.loadDefaults();
      }
            
      displaySetting.loadDefaults();
      
      setRegSetting(25, Integer.toString(0), null, null, "0");
      ByteUtils.sleep(20L);
      setRegSetting(33, Integer.toString(scanSetting.getHostCommOption()), "0", "15", "0");
      ByteUtils.sleep(20L);
      setRegSetting(52, Integer.toString(scanSetting.getCodeLength()), null, null, "0");
      ByteUtils.sleep(20L);      
      setRegSetting(19, Integer.toString(scanSetting.getAdfBaudrate()), null, null, "0");
      ByteUtils.sleep(20L);   
      setRegSetting(51, Integer.toString(scanSetting.getCodeFormat()), null, null, "0");
      ByteUtils.sleep(20L);
      setRegSetting(40, Integer.toString(scanSetting.getSharePrfEnable()), null, null, "0");
      ByteUtils.sleep(20L);
      setRegSetting(27, "1", null, "0", "0");
      ByteUtils.sleep(20L);
      // The tag group is sent scaled by 10, so group 3 is written as "30".
      setRegSetting(31, Integer.toString(scanSetting.getTagGroup() * 10), null, null, "0");         
      ByteUtils.sleep(20L);
      
      return true;
   }
   
   /**
    * A response is stored only while a command is pending. One arriving after the state returns to
    * 0 is dropped.
    */
   protected void setCommandResponse(CommandResponse result) {
      if (getState() != 0) {
         commandResponse = result;
      }      
   }
   
   protected CommandResponse getCommandResponse() {
      return commandResponse;
   }

   
   /**
    * Reads the single value byte of a fixed-length response as an unsigned decimal string, for
    * example 0xFF gives "255". It returns a value only when the big-endian length field equals the
    * real array length. A maxRetries other than 1 or 2 gives null.
    */
   private String getResult(byte[] data) {
      SledLog.log(3,false,TAG,"getResult");
      
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      
      try {
         /*
          * Get value
          */                
         
         int set = getMaxRetries();
         switch (set) {                     
            case 1:                                      
               // Layout for maxRetries 1: length at bytes 3..4, value at byte 6. For maxRetries 2
               // both positions move up by one byte.
               int length2 = (data[4] & 0xff) + (data[3] & 0xff) * 256;
               if (length2 == data.length) {                  
                  value = Long.toString(Long.parseLong(String.format("%02X", data[6]), 16));
               }         
               break;
            case 2:                  
               int length1 = (data[5] & 0xff) + (data[4] & 0xff) * 256;
               if (length1 == data.length) {                                    
                  value = Long.toString(Long.parseLong(String.format("%02X", data[7]), 16));
               }         
               break;         
         }         
      } catch (NegativeArraySizeException ex) {
      } catch (NumberFormatException ex) {
      } 
      
      return value;
   }
   
   /**
    * Always uses the bytes 3..4 length layout whatever maxRetries is. The length-9 case goes
    * through getResult, which does follow maxRetries. A length below 8 gives null.
    */
   private String getPayloadSDCommon(byte[] data) {
      SledLog.log(3,false,TAG,"getPayloadSDCommon");
      
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      
      try {
         /*
          * Get value
          */      
         int length = (data[4] & 0xff) + (data[3] & 0xff) * 256;
         if (length > 9) {
            /*
             * get variable length response
             */
            int TMP_NUM = length - 9;
            byte[] byteGroup = new byte[TMP_NUM];
            
            System.arraycopy(data, 7, byteGroup, 0, TMP_NUM);
            long resultVal;
            
            if (TMP_NUM > 1) {
               /*
                * get rtc response
                */
               StringBuilder sb = new StringBuilder();
               for (int i = 0; i < TMP_NUM; i++) {
                  sb.append(String.format("%02X", byteGroup[i]));
               }
               SledLog.log(3,false,TAG,"rtc data = " + sb.toString());
               resultVal = Long.parseLong(sb.toString(), 16);
            } else {
               /*
                * single character response
                */               
               resultVal = Long.parseLong(String.format("%02X", byteGroup[0]), 16);
            }
            
            value = Long.toString(resultVal);
         } else if (length == 9) {
            /*
             * get fixed length response
             */
            value = getResult(data);
         } else if (length == 8) {
            /*
             * special case(response length is 8)
             */
            value = "0";
         }
      } catch (NegativeArraySizeException ex) {
      } catch (NumberFormatException ex) {
      } 
                  
      return value;      
   }


   /**
    * Only maxRetries 2 is handled; any other value returns null. Unlike getPayload, the payload
    * comes back as an uppercase hex string rather than a number.
    */
   private String getPayloadRegionInfo(byte[] data) {
      SledLog.log(3,false,TAG,"getPayloadRegionInfo");
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      
      try {
         int set = getMaxRetries();
         if (set == 2) {             
            int length = (data[5] & 0xff) + (data[4] & 0xff) * 256;
         
            if (length > 10) {
               // Payload starts at index 8 and is length - 10 bytes long. For example, a length of
               // 13 copies bytes 8..10.
               int TMP_NUM = length - 10;
               byte[] byteGroup = new byte[TMP_NUM];               
               System.arraycopy(data, 8, byteGroup, 0, TMP_NUM);
               
               StringBuilder sb = new StringBuilder();
               for (int i = 0; i < TMP_NUM; i++) {
                  sb.append(String.format("%02X", byteGroup[i]));
               }
               SledLog.log(3,false,TAG,"getPayloadRegionInfo::val = " + sb.toString());
               value = sb.toString();
            } else if (length == 10) {               
               value = getResult(data);
            } else if (length == 9) {
               value = "0";
            }
         }
      } catch (NegativeArraySizeException ex) {
         ex.getMessage();
      } catch (NumberFormatException ex) {
         ex.getMessage();
      }

      return value;
   }

   
   /**
    * maxRetries selects the header layout. With 2 the length field, the payload start and every
    * length threshold sit one higher than with 1.
    */
   private String getPayload(byte[] data) {
      SledLog.log(3,false,TAG,"getPayload");
      
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      
      try {
         /*
          * Get value
          */
         int set = getMaxRetries();
         switch (set) {         
         case 1:                                      
            int length2 = (data[4] & 0xff) + (data[3] & 0xff) * 256;
            if (length2 > 9) {  
               /*
                * get variable length response
                */
               int TMP_NUM = length2 - 9;
               byte[] byteGroup = new byte[TMP_NUM];                    
               System.arraycopy(data, 7, byteGroup, 0, length2 - 9);
               
               long resultVal;
               if (TMP_NUM > 1) {
                  /*
                   * get rtc response
                   */
                  StringBuilder sb = new StringBuilder();
                  for (int i = 0; i < TMP_NUM; i++) {
                     sb.append(String.format("%02X", byteGroup[i]));
                  }
                  SledLog.log(3,false,TAG,"rtc data = " + sb.toString());
                  resultVal = Long.parseLong(sb.toString(), 16);
               } else {
                  /*
                   * single character response
                   */               
                  resultVal = Long.parseLong(String.format("%02X", byteGroup[0]), 16);
               }
               
               value = Long.toString(resultVal);
            } else if (length2 == 9) {
               //fixed length response
               value = getResult(data);
            } else if (length2 == 8) {
               //special case(response length is 8)
               value = "0";
            }
            break;
         case 2:
            int length = (data[5] & 0xff) + (data[4] & 0xff) * 256;
            if (length > 10) {
               /*
                * get variable length response
                */
               int TMP_NUM = length - 10;
               byte[] byteGroup = new byte[TMP_NUM];  
               System.arraycopy(data, 8, byteGroup, 0, length - 10);
               
               long result;
               if (TMP_NUM > 1) {
                  StringBuilder sb = new StringBuilder();
                  for (int i = 0; i < TMP_NUM; i++) {
                     sb.append(String.format("%02X", byteGroup[i]));
                  }
                  SledLog.log(3,false,TAG,"data = " + sb.toString());
                  result = Long.parseLong(sb.toString(), 16);
               } else {
                  result = Long.parseLong(String.format("%02X", byteGroup[0]), 16);
               }
               
               value = Long.toString(result);
            } else if (length == 10) {
               //fixed length response
               value = getResult(data);
            } else if (length == 9) {
               //special case(response length is 9)
               value = "0";
            }
            break;
         }
      } catch (NegativeArraySizeException ex) {
         ex.getMessage();
      } catch (NumberFormatException ex) {
         ex.getMessage();
      }
      
      return value;
   }
   
   /**
    * Each payload byte is appended as one character. A short response of 7 or 8 bytes gives the
    * decimal value of byte 6. A parse error returns "". A length that matches no branch also gives
    * "", and only null or empty input gives null.
    */
   private String getVersionPayload(byte[] data) {
      SledLog.log(3,false,TAG,"getVersionPayload");
      
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      StringBuilder sb = new StringBuilder();
      
      try {                  
         /*
          * Get value
          */      
         
         int set = getMaxRetries();
         switch (set) {         
            case 1:                                      
               int length2 = (data[4] & 0xff) + (data[3] & 0xff) * 256;
               if (length2 > 9) {  
                  /*
                   * get variable length response
                   */
                  int TMP_NUM = length2 - 9;
                  byte[] byteGroup = new byte[TMP_NUM];                    
                  System.arraycopy(data, 7, byteGroup, 0, length2 - 9);
                  for (int i = 0; i < TMP_NUM; i++) {
                     sb.append((char)ByteUtils.parseInt(String.format("%02X", byteGroup[i]), 16));                  
                  }                  
               } else if (length2 > 6 && length2 < 9) {
                  sb.append(Integer.toString(data[6] & 0xff));
               }
               
            break;
         case 2:
            int length = (data[5] & 0xff) + (data[4] & 0xff) * 256;
            if (length > 9) {
               /*
                * get variable length response
                */
               int TMP_NUM = length - 9;
               byte[] byteGroup = new byte[TMP_NUM];  
               System.arraycopy(data, 7, byteGroup, 0, TMP_NUM);
               for (int i = 0; i < TMP_NUM; i++) {
                  sb.append((char)ByteUtils.parseInt(String.format("%02X", byteGroup[i]), 16));                  
                  SledLog.log(3,false,TAG,"getVersionPayload = " + sb.toString());
               }              
            } else if (length > 6 && length < 9) {
               sb.append(Integer.toString(data[6] & 0xff));
            }
            break;
         }
         
         value = sb.toString();
         
      } catch (NegativeArraySizeException ex) {
         ex.printStackTrace();
         value = "";
      } catch (NumberFormatException ex) {
         ex.printStackTrace();
         value = "";
      } 
      
      return value;
   }
   
   /**
    * A payload is decoded as characters. A fixed-length response whose code byte is 0xFF gives
    * "NOT_SUPPORTED_API". Every other outcome, including a parse error, gives "".
    */
   private String getPresetPayload(byte[] data) {
      SledLog.log(3,false,TAG,"getPresetPayload");
      
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      StringBuilder sb = new StringBuilder();
      
      try {
         /*
          * Get value
          */         
         int set = getMaxRetries();
         switch (set) {         
            case 1:                                      
               int length2 = (data[4] & 0xff) + (data[3] & 0xff) * 256;
               if (length2 > 9) {  
                  /*
                   * get variable length response
                   */
                  int TMP_NUM = length2 - 9;
                  byte[] byteGroup = new byte[TMP_NUM];                    

                  System.arraycopy(data, 7, byteGroup, 0, length2 - 9);
                  for (int i = 0; i < TMP_NUM; i++) {
                     sb.append((char)ByteUtils.parseInt(String.format("%02X", byteGroup[i]), 16));                  
                  }               
               } else if (length2 == 9){
                  int errorCode = data[6] & 0xff;
                  if(errorCode == 0xFF) sb.append("NOT_SUPPORTED_API");
               }
               
            break;
         case 2:
            int length = (data[5] & 0xff) + (data[4] & 0xff) * 256;
            if (length > 10) {
               /*
                * get variable length response
                */
               int TMP_NUM = length - 10;
               byte[] byteGroup = new byte[TMP_NUM];  
               System.arraycopy(data, 8, byteGroup, 0, length - 10);
               for (int i = 0; i < TMP_NUM; i++) {
                  sb.append((char)ByteUtils.parseInt(String.format("%02X", byteGroup[i]), 16));                  
               }              
            } else if (length == 10){
               int errorCode = data[7] & 0xff;
               if(errorCode == 0xFF) sb.append("NOT_SUPPORTED_API");
            }
            break;
         }
         
         value = sb.toString();
      } catch (NegativeArraySizeException ex) {
         value = "";
      } catch (NumberFormatException ex) {
         value = "";
      } 
      
      return value;
   }
   
   
   /**
    * Uppercase hex of bytes start (inclusive) to end (exclusive). start >= end gives "".
    */
   private String getTIDPayload(byte[] data, int start, int end) {
      SledLog.log(3,false,TAG,"getTIDPayload");
      
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;      
      StringBuilder sb = new StringBuilder();
      
      try {
         for (int i = start; i < end; i++) {
            sb.append(String.format("%02X", (data[i] & 0xff)));                              
         }
      } catch (NegativeArraySizeException ex) {
      } catch (NumberFormatException ex) {
      } 
      value = sb.toString();
      
      return value;
   }
   
   
   /**
    * Return codes: -1 when the sled is unavailable, -2 for null or empty input, otherwise the
    * transmitFrame result. Leading byte 0x00 becomes frame byte 3. sendBytesWithFlag puts 0x01
    * there instead.
    */
   @Override
   protected int sendBytes(byte[] sbeInst) {

      if (!isSledAvailable()) {
         return -1;
      }

      if (sbeInst != null && sbeInst.length > 0) {
         byte SPE_HEADER[] = new byte[sbeInst.length + 1];
         SPE_HEADER[0] = (byte) 0x00;
         System.arraycopy(sbeInst, 0, SPE_HEADER, 1, sbeInst.length);

         return transmitFrame(SPE_HEADER);
      }

      return -2;
   }
   
   protected int sendByteCommand(byte reqByte) {

      if (!isSledAvailable()) {
         return -1;
      }

      byte SPE_HEADER[] = new byte[2];
      
      SPE_HEADER[0] = (byte) 0x00;
      SPE_HEADER[1] = reqByte;

      return transmitFrame(SPE_HEADER);
   }
   
   @Override
   protected int sendBytesWithFlag(byte[] inst) {
      
      if (!isSledAvailable()) {
         return -1;
      }
      
      if (inst != null && inst.length > 0) {
         byte SPE_HEADER[] = new byte[inst.length + 1];
         SPE_HEADER[0] = (byte) 0x01;
         System.arraycopy(inst, 0, SPE_HEADER, 1, inst.length);
         
         return transmitFrame(SPE_HEADER);
      }
      
      return -2;
   }

   /**
    * Builds one frame: 0xA3, 0xA0, sequence byte, the first byte of sbeInst, a big-endian total
    * length, the rest of sbeInst, then a two-byte big-endian checksum. sbeInst must hold at least
    * one byte; every caller in this class prepends a flag byte. Example: sbeInst {0x00, 0x10}
    * gives a 9-byte frame, with bytes 0..6 summed into bytes 7 and 8.
    */
   private final byte[] buildFrame(byte[] sbeInst){
      byte[] cmd;
      // Six header bytes plus (sbeInst.length - 1) payload bytes plus two checksum bytes equals 7
      // + sbeInst.length.
      int SBE_Size = 7 + sbeInst.length;
      int i = 0, checksumCalc = 0;  
      cmd = new byte[SBE_Size];
      
      cmd[i++] = (byte)0xA3; //header
      cmd[i++] = (byte)0xA0; //start/stop
      // The sequence byte stays within 0..255. Once the counter reaches 256 it is reset to 0 and
      // 0x00 is sent.
      if (this.state < 256) {
         cmd[i++] = (byte)(this.state++ & 0xff);
      } else {
         this.state = 0;
         cmd[i++] = (byte)0x00;         
      }
      cmd[i++] = sbeInst[0];                  
      cmd[i++] = (byte)((SBE_Size >> 8) & 0xff);
      cmd[i++] = (byte)(SBE_Size & 0xff);
               
      System.arraycopy(sbeInst, 1, cmd, i, sbeInst.length - 1);         
      
      // checksum over everything before the two checksum bytes
      for (i = 0; i < sbeInst.length + 5; i++) {
         checksumCalc = checksumCalc + (cmd[i] & 0xff);
      }
              
      // The checksum takes the last two bytes. Only its low 16 bits are kept, so a longer frame's
      // sum wraps silently.
      i = sbeInst.length + 5;
      cmd[i++] = (byte)((checksumCalc >> 8) & 0xff);            
      cmd[i++] = (byte)(checksumCalc & 0xff);
      
      return cmd;
   }

   /**
    * Returns the last BBSledWrite result, or -1 if the write throws a NullPointerException. After
    * ten attempts that all return 0 or less, that non-positive value is returned and the frame is
    * logged anyway.
    */
   private int transmitFrame(byte[] command){
      int i;            
      byte[] buf;
      int value = -1;
      
      buf = buildFrame(command);
      if(buf != null && buf.length > 0){
         try{
            // writeLock keeps frames from different threads from interleaving on the sled link.
            synchronized (writeLock) {  /* Used when writing data to Sled */
               for(i = 0; i < 10; i++){
                  value = sledManager.BBSledWrite(buf);
                  if (value > 0) {
                     break;
                  }
               }
               ByteUtils.logBytes(buf, buf.length);
               return value;
            }
         }catch (NullPointerException ex){
         }
      }
      return -1;   
   }


   /**
    * Always returns 0. The output reset to "-1" at the start is what a caller sees when a frame
    * ends early.
    */
   protected int handleSbResponse(byte[] command){
      setOutput("-1");
      
      int status;
      notifySetting.parse(command);
      
      status = notifySetting.getStatus();
      
      // A non-zero status clears the pending command without publishing an output.
      if (status != 0){ // error status: reset state
         setState(0, getState());
         return 0;
      }
      
      // With flag bit 0 set, the frame leaves both the state and the "-1" output untouched.
      if ((notifySetting.getFlags() & 0x01) == 0x01) {
         return 0;
      }
      
      int type = notifySetting.getType();
      switch (type){
         // Types 5, 6, 7 and 11 return before the state is cleared, so they never complete a
         // pending command.
         case 5:
            notifyCallback(4, 88, 0, (Object)notifySetting.getValue());
            return 0;
         case 7:
         case 11:
         case 6:            
            return 0;
         case 3:            
            setOutput(Integer.toString(status));            
            break;
         case 4:
            notifySetting.parseRegionInfo();
            setOutput(Integer.toString(status));
            break;
         case 12:
            notifyCallback(4, 88, -32, (Object)null);
            setOutput(Integer.toString(status));
            break;
         case 9:
            setOutput(notifySetting.getLockConfig());
            break;
         case 2:            
            setOutput(Integer.toString(status));
            notifySetting.parseVersion();
            notifySetting.parseModel();
            notifySetting.parseSerial();
            notifySetting.parseBuildInfo();
            break;
         case 8:
            // A keep-alive state of 0 resets the mode settings. The published output is the
            // keep-alive result, not the status.
            if(notifySetting.getKeepAliveState() == 0)
            {
               modeSetting.reset();
            }
            setOutput(Integer.toString(notifySetting.getKeepAliveResult()));
            break;
         case 10:
            setOutput(Integer.toString(status));
            break;                                                                                              
        case 1:
        	setOutput(Integer.toString(status));
        	break;
         default :
            setOutput(Integer.toString(status));
            break;
      }
      
      // When flag bits 1..0 equal binary 10, the command stays pending after its output is set.
      // Any other combination clears it below.
      if ((notifySetting.getFlags() & 0x03) == 0x02) {
         return 0;
      }
      
      setState(0, getState());                
      return 0;            
   }
   
   /**
    * This local state is the pending command from getState(), not the frame sequence field of the
    * same name.
    */
   protected int analyzeSdCommon(byte[] responseBytes) {
      int state = getState();
      setOutput("-1");
      
      SledLog.log(3,false,TAG,"analyzeSDCommon::state = " + state);
    
      switch(state){
         case 65552:
            // A short response or an unexpected command byte returns with the state still set, so
            // the command stays pending and the output stays "-1".
            if (responseBytes.length < 6) return 0;
            if (!isValidCommand(state, responseBytes[5])) return 0;

            if (responseBytes != null) {
               // Byte 6 is read only when more than 7 bytes arrived.
               if (responseBytes.length > 7) { 
                  setSledType(responseBytes[6]);
               }
            }
            
            setOutput("0");
         
            break;
      
         case 65568:
            if (responseBytes.length < 6) return 0;
            if (!isValidCommand(state, responseBytes[5])) return 0;
         
            setOutput("0");
            break;
         
         case 65584:
            if (responseBytes.length < 6) return 0;
            if (!isValidCommand(state, responseBytes[5])) return 0;

            setOutput(getPayloadSDCommon(responseBytes));                  
            break;
      }
   
      // Any state reaching here, including one not listed above, is cleared to 0.
      setState(0, getState());
      return 0;
   }
}
