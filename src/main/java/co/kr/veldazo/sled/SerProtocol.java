package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import co.kr.veldazo.sled.SelectionCriterias.Criteria;
import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;
import com.bluebird.sled.SledManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

class SerProtocol extends BaseProtocol {
   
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
   /**
    * Holds one inventory tag string between the inventory step and the access reply in state bit
    * 1. It is null otherwise.
    */
   private String deviceName;
   /**
    * The last carrier frequency text. It stays null until a carrier packet with four or more
    * digits arrives, and it is appended to tag reports only when set.
    */
   private String frequencyText = null;
   
   /**
    * Receives the delayed retry messages 5, 6, 22 to 27 and 32 posted by analyzePacket.
    */
   protected final SerialHandler serialHandler = new SerialHandler(this);
   int frameSequence = 0;
   
   int moduleType = 2;
   int interfaceType = 0;
   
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
   private CopyOnWriteArrayList<byte[]> responseQueue;
   private ArrayList<String> channelList;
   private PortConnector connector;
   
   public SerProtocol(Context context, Handler handler){
      Logger.log(3,false,TAG,"SerProtocol");
      this.sledMode = 0;
      setEnabled(false);
      frameSequence = 0;
      this.bandChanged = false;                                   

      responseQueue = new CopyOnWriteArrayList<byte[]>();                  
      channelList = new ArrayList<String>();
      
      // Settings objects exist before the port connects, since incoming frames are parsed into
      // them, for example notifySetting in handleSbResponse.
      modeSetting = new ModeSetting();
      carrierSetting = new CarrierSetting();
      powerSetting = new PowerSetting();
      scanSetting = new ScanSetting();
      displaySetting = new DisplaySetting();
      notifySetting = new NotifySetting();
      buzzerSetting = new BuzzerSetting();
      packetBuilder = new SbPacketBuilder();
      setOutput("-1");
      
      this.context = context;
      this.handler = handler;
      connector = new PortConnector(this.context, serialHandler);
      connector.connect();
      ready = false;
      
      //barcode
      barcodeController = new BarcodeController(this.context, this);
      barcodeController.registerReceiver();
      barcodeController.openBarcode(null);
   }

   int getMaxRetries() {
      return moduleType;
   }
   
   void setMaxRetries(int value) {
      moduleType = value;
   }
   
   int getErrorCount() {      

      return interfaceType;
   } 
   
   /**
    * Maps the sled type byte: 0x55 gives 1, 0x00 gives 2 when the module type is 1 and 3 otherwise, and
    * any other byte gives 0.
    */
   void applySledSubType(byte b) {           
      StringBuilder sb = new StringBuilder();
      sb.append(String.format("%02X", (b & 0xff)));
      if (sb.toString().equals("55")) {
         interfaceType = 1;
      } else if (sb.toString().equals("00")) {
         if (getModuleType() == 1) {
            interfaceType = 2;
         } else {
            interfaceType = 3;
         }
      } else {         
         interfaceType = 0;
      }
      Logger.log(3,false,TAG,"setSledType :" + interfaceType);
   }
   
   
   
   /**
    * Returns false without writing anything when the sled is unavailable or scanSetting is null.
    * The register writes are spaced 20 ms apart.
    */
   protected boolean setSettingsDefaultE710() {
      Logger.log(3,false,TAG,"setSettingsDefaultE710");
      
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
    * real array length. A module type other than 1 or 2 gives null.
    */
   private String getResult(byte[] data) {
      Logger.log(3,false,TAG,"getResult");
      
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      
      try {
         /*
          * Get value
          */                
         
         switch (getModuleType()) {                     
            case 1:                                      
               // Layout for module type 1: length at bytes 3..4, value at byte 6. For module type 2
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
    * Always uses the bytes 3..4 length layout whatever the module type is. The length-9 case goes
    * through getResult, which does follow the module type. A length below 8 gives null.
    */
   private String getPayloadSDCommon(byte[] data) {
      Logger.log(3,false,TAG,"getPayloadSDCommon");
      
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
               Logger.log(3,false,TAG,"rtc data = " + sb.toString());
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
    * Only module type 2 is handled; any other value returns null. Unlike getPayload, the payload
    * comes back as an uppercase hex string rather than a number.
    */
   private String getPayloadRegionInfo(byte[] data) {
      Logger.log(3,false,TAG,"getPayloadRegionInfo");
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      
      try {
         if (getModuleType() == 2) {             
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
               Logger.log(3,false,TAG,"getPayloadRegionInfo::val = " + sb.toString());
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
    * The module type selects the header layout. With 2 the length field, the payload start and every
    * length threshold sit one higher than with 1.
    */
   private String getPayload(byte[] data) {
      Logger.log(3,false,TAG,"getPayload");
      
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      
      try {
         /*
          * Get value
          */
         switch (getModuleType()) {         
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
                  Logger.log(3,false,TAG,"rtc data = " + sb.toString());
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
                  Logger.log(3,false,TAG,"data = " + sb.toString());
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
    * decimal value of byte 6 (with module type 2: 8 or 9 bytes, byte 7). A parse error returns "".
    * A length that matches no branch also gives "", and only null or empty input gives null.
    */
   private String getVersionPayload(byte[] data) {
      Logger.log(3,false,TAG,"getVersionPayload");
      
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      StringBuilder sb = new StringBuilder();
      
      try {                  
         /*
          * Get value
          */      
         
         switch (getModuleType()) {         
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
               int TMP_NUM = length - 10;
               byte[] byteGroup = new byte[TMP_NUM];  
               System.arraycopy(data, 8, byteGroup, 0, TMP_NUM);
               for (int i = 0; i < TMP_NUM; i++) {
                  sb.append((char)ByteUtils.parseInt(String.format("%02X", byteGroup[i]), 16));                  
                  Logger.log(3,false,TAG,"getVersionPayload = " + sb.toString());
               }              
            } else if (length > 7 && length < 10) {
               sb.append(Integer.toString(data[7] & 0xff));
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
      Logger.log(3,false,TAG,"getPresetPayload");
      
      if (data == null || data.length == 0) {
         return null;
      }
      
      String value = null;
      StringBuilder sb = new StringBuilder();
      
      try {
         /*
          * Get value
          */         
         switch (getModuleType()) {         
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
      Logger.log(3,false,TAG,"getTIDPayload");
      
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

         return sendFrameE710(SPE_HEADER);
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

      return sendFrameE710(SPE_HEADER);
   }
   
   @Override
   protected int sendCommand(byte[] inst) {
      
      if (!isSledAvailable()) {
         return -1;
      }
      
      if (inst != null && inst.length > 0) {
         byte SPE_HEADER[] = new byte[inst.length + 1];
         SPE_HEADER[0] = (byte) 0x01;
         System.arraycopy(inst, 0, SPE_HEADER, 1, inst.length);
         
         return sendFrameE710(SPE_HEADER);
      }
      
      return -2;
   }

   /**
    * Builds one frame: 0xA3, 0xA0, sequence byte, the first byte of sbeInst, a big-endian total
    * length, the rest of sbeInst, then a two-byte big-endian checksum. sbeInst must hold at least
    * one byte; every caller in this class prepends a flag byte. Example: sbeInst {0x00, 0x10}
    * gives a 9-byte frame, with bytes 0..6 summed into bytes 7 and 8.
    */
   private final byte[] buildFrameE710(byte[] sbeInst){
      byte[] cmd;
      // Six header bytes plus (sbeInst.length - 1) payload bytes plus two checksum bytes equals 7
      // + sbeInst.length.
      int SBE_Size = 7 + sbeInst.length;
      int i = 0, checksumCalc = 0;  
      cmd = new byte[SBE_Size];
      
      cmd[i++] = (byte)0xA3; //header
      cmd[i++] = (byte)0xA0; //start/stop
      // The sequence byte stays within 0..255. Once the counter reaches 256, 0x00 is sent and
      // counting restarts at 1.
      if (this.frameSequence < 256) {
         cmd[i++] = (byte)(this.frameSequence++ & 0xff);
      } else {
         this.frameSequence = 1;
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
   private int sendFrameE710(byte[] command){
      int i;            
      byte[] buf;
      int value = -1;
      
      try{
         // writeLock keeps frames from different threads from interleaving on the sled link, and
         // holds across the build so sequence bytes are unique and go out in order.
         synchronized (writeLock) {  /* Used when writing data to Sled */
            buf = buildFrameE710(command);
            if(buf != null && buf.length > 0){
               for(i = 0; i < 10; i++){
                  value = sledManager.BBSledWrite(buf);
                  if (value > 0) {
                     break;
                  }
               }
               ByteUtils.logBytes(buf, buf.length);
               return value;
            }
         }
      }catch (NullPointerException ex){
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
            notifyCallback(4, 88, 0, notifySetting.getValue());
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
            notifyCallback(4, 88, -32, null);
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
   
   protected int analyzeSdCommon(byte[] responseBytes) {
      int state = getState();
      setOutput("-1");
      
      Logger.log(3,false,TAG,"analyzeSDCommon::state = " + state);
    
      switch(state){
         case 65552:
            // A short response or an unexpected command byte returns with the state still set, so
            // the command stays pending and the output stays "-1".
            if (responseBytes.length < 6) return 0;
            if (!isValidCommand(state, responseBytes[5])) return 0;

            if (responseBytes != null) {
               // Byte 6 is read only when more than 7 bytes arrived.
               if (responseBytes.length > 7) { 
                  applySledSubType(responseBytes[6]);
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

/**
 * Serial protocol layer: it tracks which command is waiting for a reply in state and turns each
 * reply frame into a result string through setOutput.
 */
    int cmdIndex;
    int errorCode;
    private String message;
    private ProtocolData protocolData;

    // Parses a response frame for the command currently pending and stores the result text.
    protected int analyzeSDE710(byte[] buffer) {
        // Read once so every branch below tests the same value, even if another thread changes the
        // state while the frame is parsed.
        int currentState = this.getState();
        // Preset so that any early return leaves "-1" as the result. Those returns also skip the
        // state reset at the end, so the command stays pending and a later frame can still answer
        // it.
        this.setOutput("-1");
        Logger.log(3, false, TAG, "analyzeSDE710::state = " + currentState);
        if (currentState == 66112) {
            // The frame is accepted only if isValidCommand approves byte 6 for the pending state.
            // This first group stores the payload without the isConnected check that most later
            // branches make.
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.getPayload(buffer));
        } else if (currentState == 66128) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.getPayload(buffer));
        } else if (currentState == 66144) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.getPayload(buffer));
        } else if (currentState == 66640) {
            // The callback fires before validation, so it is raised for every frame seen in this
            // state, including frames that are then rejected.
            this.notifyCallback(4, 90, 0, null);
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.getPayload(buffer));
        } else if (currentState == 67392) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // Unlike the neighbouring branches, this one stores readString's result rather than
            // readPayload's or readText's, so a change of reader must be matched per branch.
            this.setOutput(this.getPayloadRegionInfo(buffer));
        } else if (currentState == 67376) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // For this set command the payload is not parsed; once the frame is accepted, the
            // result is always "0".
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO::result");
            this.setOutput("0");
        } else if (currentState == 67424) {
            Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION");
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // The version arrives as a hex string and is reported in decimal, e.g. "1A" becomes
            // "26". If readString gives null, the result stays "-1", but the state is still reset
            // below.
            String versionHex = this.getPayloadRegionInfo(buffer);
            if (versionHex != null) {
                String versionValue = Integer.toString(ByteUtils.parseInt(versionHex, 16), 10);
                Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION::result = " + versionHex + " ,val = " + versionValue);
                this.setOutput(versionValue);
            }
        } else if (currentState == 67408) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // The payload is read only for the log line; the caller always receives "0".
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO_VERSION::result = " + this.getPayloadRegionInfo(buffer));
            this.setOutput("0");
        } else if (currentState == 65552) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // applyByte runs only for frames longer than 7 bytes. The result is "0" either way, so
            // a short accepted frame still reports success.
            if (buffer != null && buffer.length > 7) {
                this.applySledSubType(buffer[6]);
            }
            this.setOutput("0");
        } else if (currentState == 65568) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput("0");
        } else if (currentState == 65584) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.getPayload(buffer));
        } else if (currentState == 66448) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.getPayload(buffer));
        } else if (currentState == 66064) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // In mode 1 the reply is answered from getChargingState() and the frame text is
            // ignored. In any other mode the frame text is the result.
            if (this.getInterfaceType() == 1) {
                this.setOutput(this.getChargingState());
            } else {
                this.setOutput(this.getPayload(buffer));
            }
        } else if (currentState == 66944) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.getPayload(buffer));
        } else if (currentState == 66080) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // Branches from here on return "-5" when isConnected rejects the frame. That is a
            // handled answer, so the state is still cleared; only a failed isValidCommand leaves
            // it pending.
            if (this.isConnected(buffer)) {
                this.setOutput(this.getVersionPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65616) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getVersionPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66832) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                // These states take their result from readDetail instead of readValue or readText.
                this.setOutput(this.getPresetPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66864) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPresetPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66896) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPresetPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66928) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPresetPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66400) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getVersionPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66560) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getVersionPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66704) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66672) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67088) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67104) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67120) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67136) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67152) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67168) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67184) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67200) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67216) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67328) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getVersionPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65632) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65648) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65664) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65680) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66384) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66048) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65792) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                // For these states success carries no data and is reported as "0", with "-5" when
                // isConnected fails.
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65808) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66688) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66656) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65824) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65888) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66576) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66592) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67344) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67360) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66816) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66848) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66880) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66912) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66336) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65904) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65920) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66368) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65936) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65872) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66352) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65840) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65856) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                // The result comes from getRtcPayload, the only branch that uses it.
                this.setOutput(this.getRtcPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66160) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66176) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66192) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66304) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66320) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.getPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        }
        // Reached after every accepted frame, whether the result is data, "0", "-5" or "-1" from a
        // null version. The pending command is cleared, so a second reply to it falls into the
        // default branch.
        this.setState(0, this.getState());
        // The return value is always 0 and carries no status; callers must read the result set
        // through setOutput.
        return 0;
    }

    /**
     * Writes a single zero byte to the serial link; per its log line, this traffic keeps the UART
     * from suspending.
     */
    private void sendKeepAlive() {
        try {
            this.sendBytes(new byte[]{(byte) 0});
            Logger.log(3, false, "PCP", " Keep-alive dummy sent to prevent UART Suspend");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    int channelCount;
    int retryCount = 0;


    protected int analyzeRfe710Frame(final byte[] rxdata) {
        // First byte: message type, second byte: code
        Logger.log(3, false, TAG, "analyzeRFE710");
        int msgLength = rxdata.length;
        int resMsgType = rxdata[0] & 0xFF;
        int resCompleteCode = rxdata[1] & 0xFF;

        Logger.log(3, false, TAG, " analyzeRFE710::msgType = " + resMsgType + " ,code = " + resCompleteCode);

        switch (resMsgType) {
            case 1: // 응답 메시지
                switch (resCompleteCode) {
                    // GET_VERSION
                    case 0: {
                        byte[] versionBuffer = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, versionBuffer, 0, versionBuffer.length);

                        if ((rxdata[2] & 0xFF) == 0) {
                            // 성공 케이스: 단말로부터 받은 버퍼를 스트링으로 변환
                            StringBuilder versionStr = new StringBuilder(versionBuffer.length);
                            for (byte b : versionBuffer) {
                                char c = (char) (b & 0xFF);
                                // 필터링: '.', null, '\n'은 제외
                                if (c != '.' && c != '\0' && c != '\n') {
                                    versionStr.append(Character.toString(c));
                                }
                            }
                            String tagMsgFilter = versionStr.toString().replaceAll("[a-zA-Z-_.\\s]", "");
                            Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION SUCCESS::RFID fw version = " + tagMsgFilter);
                            setOutput(tagMsgFilter);
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // START_INVENTORY
                    case 1:
                        this.inventoryRunning = true;

                        // 플래그 feed 시작
                        mainHandler.removeCallbacks(keepAliveTask);
                        mainHandler.postDelayed(keepAliveTask, 4000L);
                        if ((rxdata[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY FAIL");
                        }
                        break;

                    // STOP_INVENTORY
                    case 2: {
                        this.inventoryRunning = false;
                        mainHandler.removeCallbacks(keepAliveTask);
                        Logger.log(3, false, "PCP", " Keep-alive timer cancelled.");

                        int stopInventoryResult = rxdata[2] & 0xFF;
                        if (stopInventoryResult == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");
                        }
                        notifyCallback(0, 6, 0, Integer.toString(stopInventoryResult));
                        break;
                    }

                    // GET_RF_POWER
                    case 4: {
                        byte[] powerBuffer = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, powerBuffer, 0, powerBuffer.length);
                        int respResult = rxdata[2] & 0xFF;
                        if (respResult == 0) { // Success
                            int tagEpcCheckResult = ByteUtils.readInt(powerBuffer, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                settings.setRfPower(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS::v = " + tagEpcCheckResult);
                            int outputPower = settings.getRfPower() / 100;
                            setOutput(Integer.toString(outputPower));
                        } else { // FAIL
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL::resResult = " + respResult);
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_RF_POWER
                    case 5:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
                        } else { // FAIL
                            int respResult = rxdata[2] & 0xFF;
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL::resResult = " + respResult);
                        }
                        setState(0, getState());
                        break;

                    // GET_RF_MODE
                    case 6: {
                        byte[] rfModeBuffer = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, rfModeBuffer, 0, rfModeBuffer.length);
                        if ((rxdata[2] & 0xFF) == 0) {  // 성공
                            int tagEpcCheckResult = ByteUtils.readInt(rfModeBuffer, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                settings.setRfMode(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS::v = " + tagEpcCheckResult);
                            int rfmdGetData = settings.getRfMode();
                            setOutput(Integer.toString(rfmdGetData));
                        } else {  // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_RF_MODE
                    case 7: {
                        int respResult = rxdata[2] & 0xFF;
                        if (respResult == 0) { // 성공
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
                        } else { // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE FAIL::v = 0");
                        }
                        setOutput(Integer.toString(respResult));
                        setState(0, getState());
                        break;
                    }

                    // GET_TARGET
                    case 8: {
                        byte[] tagEpcCheckBuffer01 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer01, 0, tagEpcCheckBuffer01.length);
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer01, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                // Save target data to ReaderConfig
                                settings.setTarget(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS::v = " + tagEpcCheckResult);
                            int getTargetData = settings.getTarget();
                            setOutput(Integer.toString(getTargetData));
                        } else { // Fail 상태
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_TARGET
                    case 9:
                        if ((rxdata[2] & 0xFF) == 0) { // Success 상태
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
                        } else { // Fail 상태
                            int respResult = rxdata[2] & 0xFF;
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL::v = " + respResult);
                        }
                        setState(0, getState());
                        break;

                    // GET_SINGULATION
                    case 10: {
                        byte[] bytes = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, bytes, 0, bytes.length);
                        int result = rxdata[2] & 0xFF;   // 0이면 성공
                        int minQ   = rxdata[3] & 0xFF;
                        int startQ = rxdata[4] & 0xFF;
                        int maxQ   = rxdata[5] & 0xFF;
                        if (result == 0) { // 성공
                            Logger.log(3, true, "PCP", " CODE_E710_GET_SINGULATION SUCCESS::minQ = " + minQ + " ,startQ = " + startQ + " ,maxQ = " + maxQ);
                            // CommandState에 저장된 현재 명령에 따라 각 전역변수 업데이트 및 setOutput() 호출
                            int currentCmd = CommandState.getCommand();
                            switch (currentCmd) {
                                case 26:
                                    settings.setMinQ(minQ);
                                    setOutput(Integer.toString(settings.getMinQ()));
                                    break;
                                case 33:
                                    settings.setStartQ(startQ);
                                    setOutput(Integer.toString(settings.getStartQ()));
                                    break;
                                case 28:
                                    settings.setMaxQ(maxQ);
                                    setOutput(Integer.toString(settings.getMaxQ()));
                                    break;
                            }
                        } else { // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_SINGULATION
                    case 11:
                        if ((rxdata[2] & 0xFF) == 0) { // Success 상태
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
                        } else { // Fail 상태
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL::v = 0");
                        }
                        setState(0, getState());
                        break;

                    // GET_TOGGLE
                    case 12: {
                        byte[] tagEpcCheckBuffer00 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer00, 0, tagEpcCheckBuffer00.length);
                        if ((rxdata[2] & 0xFF) == 0) { // Success if response result equals 0
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer00, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                settings.setToggle(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS::v = " + tagEpcCheckResult);
                            int getTargetData = settings.getToggle();
                            setOutput(Integer.toString(getTargetData));
                        } else { // Fail state
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_TOGGLE
                    case 13:
                        if ((rxdata[2] & 0xFF) == 0) { // 결과 코드가 0이면 성공
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL::v = 0");
                        }
                        setState(0, getState());
                        break;

                    // GET_DUTY
                    case 14: {
                        byte[] tagEpcCheckBuffer03 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer03, 0, tagEpcCheckBuffer03.length);
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer03, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                settings.setDutyCycle(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY::v = " + tagEpcCheckResult);
                            int dutyData = settings.getDutyCycle();
                            setOutput(Integer.toString(dutyData));
                        } else { // failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_DUTY
                    case 15:
                        if ((rxdata[2] & 0xFF) == 0) { // 성공
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
                        } else { // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL::v = 0");
                        }
                        setState(0, getState());
                        break;

                    // GET_DWELL
                    case 16: {
                        byte[] tagEpcCheckBuffer04 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer04, 0, tagEpcCheckBuffer04.length);

                        if ((rxdata[2] & 0xFF) == 0) { // success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer04, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                settings.setDwell(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS::v = " + tagEpcCheckResult);
                            int dwellData = settings.getDwell();
                            setOutput(Integer.toString(dwellData));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_DWELL
                    case 17:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL::v = 0");
                        }
                        setState(0, getState());
                        break;

                    // GET_ACCESSTIMEOUT
                    case 18: {
                        byte[] tagEpcCheckBuffer05 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer05, 0, tagEpcCheckBuffer05.length);

                        if ((rxdata[2] & 0xFF) == 0) { // success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer05, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                settings.setAccessTimeout(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS::v = " + tagEpcCheckResult);
                            int getAccesstimeoutData = settings.getAccessTimeout();
                            setOutput(Integer.toString(getAccesstimeoutData));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_ACCESSTIMEOUT
                    case 19:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = 0");
                        }
                        setState(0, getState());
                        break;

                    // GET_SESSION
                    case 20: {
                        byte[] tagEpcCheckBuffer06 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer06, 0, tagEpcCheckBuffer06.length);

                        if ((rxdata[2] & 0xFF) == 0) { // success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer06, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                settings.setSession(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS::v = " + tagEpcCheckResult);
                            int getSessionData = settings.getSession();
                            setOutput(Integer.toString(getSessionData));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_SESSION
                    case 21:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL::v = 0");
                        }
                        setState(0, getState());
                        break;

                    // GET_SELECT_FLAG
                    case 22: {
                        byte[] tagEpcCheckBuffer07 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer07, 0, tagEpcCheckBuffer07.length);

                        if ((rxdata[2] & 0xFF) == 0) { // success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer07, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                settings.setSelectFlag(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS::v = " + tagEpcCheckResult);
                            int getSessionData = settings.getSelectFlag();
                            setOutput(Integer.toString(getSessionData));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_SELECT_FLAG
                    case 23:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = 0");
                        }
                        setState(0, getState());
                        break;

                    // SET_SELECT
                    case 25:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT FAIL");
                        }
                        break;

                    // CW_TEST_START
                    case 26: {
                        int cwTestStartRespCode = rxdata[2] & 0xFF; // 단말로부터 받은 응답 코드
                        if (cwTestStartRespCode == 0) { // 성공
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
                        } else { // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START FAIL::v = 0");
                        }
                        notifyCallback(0, 63, cwTestStartRespCode, null);
                        setState(0, getState());
                        break;
                    }

                    // CW_TEST_STOP
                    case 27:
                        if ((rxdata[2] & 0xFF) == 0) { // Success if response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
                        } else { // Fail state
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = 0");
                        }
                        setState(0, getState());
                        break;

                    // GET_SEL_PARM
                    case 28: {
                        byte[] tagEpcCheckBuffer11 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer11, 0, tagEpcCheckBuffer11.length);
                        // 단말 응답 메시지 내 결과코드는 index 2
                        if ((rxdata[2] & 0xFF) == 0) { // 성공 응답
                            byte index = tagEpcCheckBuffer11[0];
                            byte target = tagEpcCheckBuffer11[1];
                            byte action = tagEpcCheckBuffer11[2];
                            byte bank = tagEpcCheckBuffer11[3];
                            int startPos = ByteUtils.readInt(tagEpcCheckBuffer11, 7);
                            if (startPos > 0 && bank == 0x01) {
                                startPos = startPos - 0x10;
                            }

                            byte cnt = tagEpcCheckBuffer11[8];
                            byte truncate = tagEpcCheckBuffer11[9];
                            // mask 영역은 buffer[10] 부터
                            int maskLength = msgLength - 13;
                            byte[] mask = new byte[maskLength];
                            System.arraycopy(tagEpcCheckBuffer11, 10, mask, 0, maskLength);

                            String maskSTR;
                            if (this.busy) {
                                maskSTR = ByteUtils.toBitString(mask, cnt);
                            }
                            else {
                                startPos = startPos / 4;
                                maskSTR = ByteUtils.toHexString(mask);
                            }

                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::index= " + index +
                                    " ,target=" + target + " ,action=" + action +
                                    " ,bank=" + bank + " ,startPos=" + startPos +
                                    " ,cnt=" + cnt + " ,mask=" + (maskSTR != null ? maskSTR : "NO CRITERIA"));
                            // 만약 카운트가 0이 아니면 BitCriteria 객체를 생성하여 add 호출
                            if (cnt != 0) {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::ADD CRITERIA::INDEX =" + index);
                                BitCriteria bitCriteria = new BitCriteria(bank, maskSTR, startPos, cnt, action);
                                addCriteria(bitCriteria);
                                setOutput("1");
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::NO CRITERIA::INDEX =" + index);
                                setOutput("0");
                            }
                        } else { // 실패 응답
                            setOutput(null);
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_SEL_PARM
                    case 29:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
                        } else { // Fail state
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
                        }
                        break;

                    // REBOOT
                    case 30:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_REBOOT SUCCESS");
                            setOutput(Integer.toString(0));
                        } else { // Fail
                            Logger.log(3, false, "PCP", " CODE_E710_REBOOT FAIL");
                        }
                        setState(0, getState());
                        break;

                    // FW_UPDATE_START
                    case 32: {
                        int respResult = rxdata[2] & 0xFF;
                        if (respResult == 0) { // 성공 시 응답 코드 0
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
                            setOutput(Integer.toString(respResult));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
                            setOutput(null);
                        }
                        setState(0, getState());
                        break;
                    }

                    // FW_UPDATE_RECEIVE_FILE
                    case 33: {
                        int respResult = rxdata[2] & 0xFF;
                        if (respResult == 0) { // 성공 시 응답 코드 0
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");
                            setOutput(Integer.toString(respResult));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");
                            setOutput(null);
                        }
                        setState(0, getState());
                        break;
                    }

                    // FW_UPDATE_END
                    case 34: {
                        int respResult = rxdata[2] & 0xFF;
                        if (respResult == 0) { // 성공
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");
                            setOutput(Integer.toString(respResult));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");
                            setOutput(null);
                        }
                        setState(0, getState());
                        break;
                    }

                    // GET_REGION
                    case 35: {
                        byte[] tagEpcCheckBuffer20 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer20, 0, tagEpcCheckBuffer20.length);

                        int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer20, msgLength - 4);
                        if (tagEpcCheckResult != -1) {
                            settings.setRegion(tagEpcCheckResult);
                        }
                        Logger.log(3, false, "PCP", " CODE_E710_GET_REGION::v = " + tagEpcCheckResult);
                        int regionData = settings.getRegion();

                        setOutput(Integer.toString(regionData));

                        setState(0, getState());
                        break;
                    }

                    // SET_REGION
                    case 36: {
                        int tmpSetResult = rxdata[2] & 0xFF;
                        boolean isBandChange = this.bandChanged;
                        if (tmpSetResult == 0) {  // 성공 시: 0
                            if (!isBandChange) {
                                notifyCallback(0, 22, 0, null);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");

                        } else { // 실패 시: 그 외의 값
                            if (!isBandChange) {
                                notifyCallback(0, 22, -1, null);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL::v = 0");
                        }
                        setOutput(Integer.toString(tmpSetResult));
                        setState(0, getState());
                        this.bandChanged = false;
                        break;
                    }

                    // ACCESS_READ
                    case 37:
                        if ((rxdata[2] & 0xFF) == 0) { // Success if result code is 0
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
                        } else { // Fail state
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ FAIL");
                        }
                        break;

                    // ACCESS_WRITE
                    case 38:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
                        } else { // Fail state
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");
                        }
                        break;

                    // ACCESS_LOCK
                    case 39:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
                        } else { // Fail state
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");
                        }
                        break;

                    // ACCESS_KILL
                    case 40:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
                        } else { // Fail
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL FAIL");
                        }
                        break;

                    // GET_TAG_FOCUS
                    case 44: {
                        byte[] tagEpcCheckBuffer68 = new byte[4];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer68, 0, 4);
                        if ((rxdata[2] & 0xFF) == 0) {
                            // Success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer68, 3);
                            if (tagEpcCheckResult == 0 || tagEpcCheckResult == 1) {
                                settings.setTagFocus(tagEpcCheckResult);
                            }
                            Logger.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS SUCCESS::v = " + settings.getTagFocus());
                            setOutput(Integer.toString(tagEpcCheckResult));
                        } else {
                            Logger.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_TAG_FOCUS
                    case 45:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TAG_FOCUS SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TAG_FOCUS FAIL");
                        }
                        setOutput(Integer.toString((rxdata[2] & 0xFF)));
                        setState(0, getState());
                        break;

                    // GET_FAST_ID
                    case 46:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
                        }
                        setState(0, getState());
                        break;

                    // SET_FAST_ID
                    case 47:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
                        }
                        break;

                    // REMOVE_SELECT
                    case 52:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");
                        }
                        setState(0, getState());
                        break;

                    // GET_DEFAULT_CHANNELS
                    case 53: {
                        int currentState = getState();
                        if ((rxdata[2] & 0xFF) == 0) {
                            if (currentState == 512) {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");
                                int channelNumber = hasBytes(rxdata, 4) ? Math.min(rxdata[3] & 0xFF, (rxdata.length - 4) / 4) : 0;
                                int dataLength = channelNumber * 4;
                                byte[] channelBuffer = new byte[dataLength];
                                System.arraycopy(rxdata, 4, channelBuffer, 0, dataLength);
                                byte[] channelBytes = new byte[4];
                                int offset = 0;
                                int scaledChannel = 0;
                                for (int ch = 0; ch < channelNumber; ch++) {
                                    for (int k = 0; k < 4; k++) {
                                        channelBytes[k] = channelBuffer[offset];
                                        offset++;
                                    }
                                    int channel = ByteUtils.readInt(channelBytes, 3);
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::intCh = " + channel);
                                    if (channel > 0) {
                                        // scale the channel value to six digits
                                        int digits = (int) (Math.log10(channel) + 1.0);
                                        if (digits < 6) {
                                            if (digits == 5) {
                                                channel *= 10;
                                            } else if (digits == 4) {
                                                channel *= 100;
                                            } else if (digits == 3) {
                                                channel *= 1000;
                                            } else if (digits == 2) {
                                                channel *= 10000;
                                            } else if (digits == 1) {
                                                channel *= 100000;
                                            } else {
                                                Logger.log(3, true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::Range error 1");
                                            }
                                        } else if (digits > 6) {
                                            digits -= 6;
                                            int divisor = 10;
                                            for (int k = 0; k < digits; k++) {
                                                scaledChannel = channel / divisor;
                                                divisor *= 10;
                                            }
                                            channel = scaledChannel;
                                        }
                                    } else {
                                        Logger.log(3, true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::Range error 2");
                                    }
                                    String channelText = Integer.toString(channel);
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::channel = " + channelText);
                                    channelList.add(channelText);
                                }
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::STATE CHANGED");
                            }
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // GET_ENABLE_CHANNELS
                    case 54: {
                        int currentState = getState();
                        if ((rxdata[2] & 0xFF) == 0) {
                            if (currentState == 512) {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");
                                int channelNumber = hasBytes(rxdata, 4) ? Math.min(rxdata[3] & 0xFF, (rxdata.length - 4) / 4) : 0;
                                int dataLength = channelNumber * 4;
                                byte[] channelBuffer = new byte[dataLength];
                                System.arraycopy(rxdata, 4, channelBuffer, 0, dataLength);
                                byte[] channelBytes = new byte[4];
                                int offset = 0;
                                int scaledChannel = 0;
                                for (int ch = 0; ch < channelNumber; ch++) {
                                    for (int k = 0; k < 4; k++) {
                                        channelBytes[k] = channelBuffer[offset];
                                        offset++;
                                    }
                                    int channel = ByteUtils.readInt(channelBytes, 3);
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::intCh = " + channel);
                                    if (channel > 0) {
                                        // scale the channel value to six digits
                                        int digits = (int) (Math.log10(channel) + 1.0);
                                        if (digits < 6) {
                                            if (digits == 5) {
                                                channel *= 10;
                                            } else if (digits == 4) {
                                                channel *= 100;
                                            } else if (digits == 3) {
                                                channel *= 1000;
                                            } else if (digits == 2) {
                                                channel *= 10000;
                                            } else if (digits == 1) {
                                                channel *= 100000;
                                            } else {
                                                Logger.log(3, true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::Range error 1");
                                            }
                                        } else if (digits > 6) {
                                            digits -= 6;
                                            int divisor = 10;
                                            for (int k = 0; k < digits; k++) {
                                                scaledChannel = channel / divisor;
                                                divisor *= 10;
                                            }
                                            channel = scaledChannel;
                                        }
                                    } else {
                                        Logger.log(3, true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::Range error 2");
                                    }
                                    String channelText = Integer.toString(channel);
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::channel = " + channelText);
                                    channelList.add(channelText);
                                }
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::STATE CHANGED");
                            }
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_ENABLE_CHANNELS
                    case 55: {
                        int respResult = rxdata[2] & 0xFF;
                        if (respResult == 0) {
                            notifyCallback(0, 22, 0, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
                        } else {
                            notifyCallback(0, 22, -1, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL = " + respResult);
                        }
                        setState(0, getState());
                        break;
                    }

                    // BLOCK_WRITE
                    case 56:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
                        } else { // Fail
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
                        }
                        break;

                    // BLOCK_PERMAL_LOCK
                    case 57:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK SUCCESS");
                        } else { // Fail
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK FAIL");
                        }
                        break;

                    // BLOCK_ERASE
                    case 58:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
                        } else { // Fail
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
                        }
                        break;

                    // GET_RF_POWER_LIMIT
                    case 60: {
                        byte[] tagEpcCheckBuffer43 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer43, 0, tagEpcCheckBuffer43.length);
                        if ((rxdata[2] & 0xFF) == 0) { // success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer43, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                settings.setRfPowerLimit(tagEpcCheckResult / 100);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS::v = " + settings.getRfPowerLimit());
                            setOutput(Integer.toString(settings.getRfPowerLimit()));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_RF_POWER_LIMIT
                    case 61:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
                        }
                        setOutput(Integer.toString(rxdata[2] & 0xFF));
                        setState(0, getState());
                        break;

                    case 62: {
                        int resultCode = rxdata[2] & 0xFF;
                        if (resultCode == 0) { // 성공
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL" + " = " + resultCode);
                        }
                        setState(0, getState());
                        break;
                    }

                    case 68: {
                        byte resultCode = rxdata[2];
                        if ((resultCode & 0xFF) == 0) {
                            setOutput(Integer.toString(rxdata[3] & 0xFF));
                        } else {
                            setOutput(Integer.toString(resultCode & 0xFF));
                        }
                        setState(0, getState());
                        break;
                    }

                    case 69:
                        setOutput(Integer.toString(rxdata[2] & 0xFF));
                        setState(0, getState());
                        break;

                    // GET_ANT_PORT
                    case 72: {
                        int resultCode = rxdata[2] & 0xFF;
                        if (resultCode == 0) { // 성공
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT SUCCESS");
                            setOutput(Integer.toString(rxdata[3]));
                        } else {
                            setOutput(Integer.toString(mapErrorCode(resultCode)));
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT FAIL::v = " + resultCode);
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_ANT_PORT
                    case 73:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT FAIL::v = 0");
                        }
                        setState(0, getState());
                        break;

                    case 78:
                        // 플래그 feed 시작
                        this.inventoryRunning = true;
                        mainHandler.removeCallbacks(keepAliveTask);
                        mainHandler.postDelayed(keepAliveTask, 4000L);
                        if ((rxdata[2] & 0xFF) == 0) {
                            // Success
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
                        }
                        break;

                    case 79:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_BULK SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_BULK FAIL");
                        }
                        break;

                    // SWITCH_PRIVATE_MODE
                    case 80:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_PRIVATE_MODE SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_PRIVATE_MODE FAIL");
                        }
                        break;

                    // SWITCH_NORMAL_MODE
                    case 81:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_NORMAL_MODE SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_NORMAL_MODE FAIL");
                        }
                        break;

                    // GET_GEN2X_STATE
                    case 82: {
                        byte[] tagEpcCheckBuffer59 = new byte[msgLength - 2];
                        System.arraycopy(rxdata, 2, tagEpcCheckBuffer59, 0, tagEpcCheckBuffer59.length);
                        if ((rxdata[2] & 0xFF) == 0) { // success
                            int tagEpcCheckResult = ByteUtils.readWord(tagEpcCheckBuffer59, msgLength - 3);
                            if (tagEpcCheckResult != -1) {
                                settings.setGen2xState(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE SUCCESS::v = " + tagEpcCheckResult);
                            int getGen2XStateData = settings.getGen2xState();
                            setOutput(Integer.toString(getGen2XStateData));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE FAIL");
                            setOutput(Integer.toString(mapErrorCode(rxdata[2] & 0xFF)));
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_GEN2X_STATE
                    case 83:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_GEN2X_STATE SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_GEN2X_STATE FAIL");
                        }
                        setOutput(Integer.toString(mapErrorCode(rxdata[2] & 0xFF)));
                        setState(0, getState());
                        break;

                    // START_INVENTORY_ENCODING
                    case 84:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING FAIL");
                        }
                        setState(0, getState());
                        break;

                    case 85: {
                        byte[] inBufferO = new byte[2];
                        System.arraycopy(rxdata, 3, inBufferO, 0, 2);
                        int seqID = ByteUtils.readWord(inBufferO, 1);
                        int resultCode = rxdata[2] & 0xFF;
                        if (resultCode == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION SUCCESS" + "::SEQ ID = " + seqID);
                            notifyCallback(0, 66, 0, Integer.toString(seqID));
                        } else {
                            int oemError = resultCode;
                            if (resultCode == 0x07) {
                                oemError = -42;
                            } else if (resultCode == 0x08) {
                                oemError = -41;
                            } else if (resultCode == 0x09) {
                                oemError = -40;
                            }

                            Logger.log(3, false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION FAIL" + "::SEQ ID = " + seqID + " , Error = " + oemError);
                            notifyCallback(0, 66, oemError, Integer.toString(seqID));
                        }
                        break;
                    }

                    case 86:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING FAIL");
                        }
                        setState(0, getState());
                        break;

                    case 89:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            byte[] tagEpcCheckBuffer91 = new byte[4];
                            System.arraycopy(rxdata, 3, tagEpcCheckBuffer91, 0, 4);
                            int tmpSetResult = ByteUtils.readInt(tagEpcCheckBuffer91, 3);
                            setOutput(Integer.toString(tmpSetResult / 100));  // RF Power Divided by 100
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT_ID_POWER SUCCESS::power = " + tmpSetResult);
                        } else { // Failure
                            setOutput(Integer.toString((rxdata[2] & 0xFF)));
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT_ID_POWER FAIL");
                        }
                        setState(0, getState());
                        break;

                    case 96:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ANT_PORT_ID_POWER SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ANT_PORT_ID_POWER FAIL");
                        }
                        setOutput(Integer.toString((rxdata[2] & 0xFF)));
                        setState(0, getState());
                        break;

                    // GET_RF_MODE_EXPANSION
                    case 98: {
                        byte[] tagEpcCheckBuffer62 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer62, 0, tagEpcCheckBuffer62.length);

                        Logger.log(3, false, "PCP", "#####CODE_E710_GET_RF_MODE_EXPANSION::buffer#####");
                        ByteUtils.dumpHex(rxdata, rxdata.length);
                        Logger.log(3, false, "PCP", "#####CODE_E710_GET_RF_MODE_EXPANSION::RFData#####");
                        ByteUtils.dumpHex(tagEpcCheckBuffer62, tagEpcCheckBuffer62.length);

                        if ((rxdata[2] & 0xFF) == 0) {  // 성공
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer62, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                settings.setRfMode(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION SUCCESS::v = " + tagEpcCheckResult);
                            int rfmdGetData = settings.getRfMode();
                            setOutput(Integer.toString(rfmdGetData));
                        } else {  // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION FAIL");
                        }
                        setState(0, getState());
                        break;
                    }

                    // SET_RF_MODE_EXPANSION
                    case 99: {
                        int respResult = rxdata[2] & 0xFF;
                        Logger.log(3, false, "PCP", "#####CODE_E710_SET_RF_MODE_EXPANSION::buffer#####");
                        ByteUtils.dumpHex(rxdata, rxdata.length);

                        if (respResult == 0) { // 성공
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE_EXPANSION SUCCESS");
                            setOutput(Integer.toString(respResult));

                        } else { // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE_EXPANSION FAIL::v = " + respResult);
                            setOutput(Integer.toString(mapErrorCode(respResult)));
                        }
                        setState(0, getState());
                        break;
                    }

                    // GET_PKG_VERTION
                    case 100:
                        Logger.log(3, false, "PCP", " //////////////// CODE_E710_GET_PKG_VERTION //////////////");
                        ByteUtils.dumpHex(rxdata, rxdata.length);
                        if ((rxdata[2] & 0xFF) == 0) {
                            byte[] versionBuffer = new byte[4];
                            System.arraycopy(rxdata, 3, versionBuffer, 0, 4);
                            int packageVersion = ByteUtils.readInt(versionBuffer, 3);
                            settings.setPackageVersion(packageVersion);
                            Logger.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION SUCCESS::v = " + settings.getPackageVersion());
                            setOutput(Integer.toString(packageVersion));
                        } else {
                            setOutput(Integer.toString(1));
                            Logger.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION FAIL");
                        }
                        setState(0, getState());
                        break;

                    // SET_PKG_VERTION
                    case 101: {
                        Logger.log(3, false, "PCP", " //////////////// CODE_E710_SET_PKG_VERTION //////////////");
                        ByteUtils.dumpHex(rxdata, rxdata.length);
                        int respResult = rxdata[2] & 0xFF;
                        if (respResult == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_PKG_VERTION SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_PKG_VERTION FAIL");
                        }
                        setOutput(Integer.toString(respResult));
                        setState(0, getState());
                        break;
                    }

                    // TAM
                    case 102:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYINSERTION SUCCESS");
                            setOutput(Integer.toString(rxdata[2] & 0xFF));
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYINSERTION FAIL");
                            setOutput(null);
                        }
                        break;
                    case 103:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYVERIFICATION SUCCESS");
                            setOutput(Integer.toString(rxdata[2] & 0xFF));
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYVERIFICATION FAIL");
                            setOutput(null);
                        }
                        break;
                    case 104:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYACTIVATION SUCCESS");
                            setOutput(Integer.toString(rxdata[2] & 0xFF));
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYACTIVATION FAIL");
                            setOutput(null);
                        }
                        break;
                    case 105:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 SUCCESS");
                            setOutput(Integer.toString(rxdata[2] & 0xFF));
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 FAIL");
                            setOutput(null);
                        }
                        break;
                    case 106:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 SUCCESS");
                            setOutput(Integer.toString(rxdata[2] & 0xFF));
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 FAIL");
                            setOutput(null);
                        }
                        break;

                    case 129: {
                        int resState = rxdata[2] & 0xFF;
                        if (resState == 0) {
                            if (rxdata != null && rxdata.length > 3) {
                                int v = rxdata[3] & 0xFF;
                                if (v != -1) {
                                    settings.setVswr(v);
                                }
                                setOutput(Integer.toString(settings.getVswr()));
                                Logger.log(3, false, "PCP", "CODE_E710_GET_VSWR::v = " + v);
                            } else {
                                Logger.log(3, true, "PCP", "CODE_E710_GET_VSWR::Buffer arrayIndex over error");
                            }
                        } else {
                            setOutput(Integer.toString(resState));
                            Logger.log(3, false, "PCP", "CODE_E710_GET_VSWR FAIL" + " = " + resState);
                        }
                        setState(0, getState());
                        break;
                    }
                    case 130: {
                        int resState = rxdata[2] & 0xFF;
                        if (resState == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_VSWR SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_VSWR FAIL:: = " + resState);
                        }
                        setState(0, getState());
                        break;
                    }

                    case 131:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_START_WITH_TID_USER SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_START_WITH_TID_USER FAIL");
                        }
                        break;

                    default:
                        Logger.log(3, false, "PCP", " CODE DEFAULT");
                        setState(0, getState());
                        break;
                }
                break;

            case 2: // 보고(report) 메시지
                switch (resCompleteCode) {
                    // INVEN_DATA
                    case 3: {
                        if (!hasBytes(rxdata, 3) || !hasBytes(rxdata, (rxdata[2] & 0xFF) + 15)) {
                            Logger.log(3, true, "PCP", " CODE_E710_INVEN_DATA::Buffer arrayIndex over error");
                            break;
                        }
                        if (inventoryRunning) {
                            mainHandler.removeCallbacks(keepAliveTask);
                            mainHandler.postDelayed(keepAliveTask, 4000L);
                        }
                        int payloadLength = msgLength - 3;
                        System.arraycopy(rxdata, 3, new byte[payloadLength], 0, payloadLength);
                        int epcLength = rxdata[2] & 0xFF;
                        int pcEpcLength = epcLength + 2;
                        byte[] epcBuffer = new byte[pcEpcLength];
                        System.arraycopy(rxdata, 3, epcBuffer, 0, pcEpcLength);
                        StringBuilder builder = new StringBuilder(bytesToHex(epcBuffer, pcIncluded));
                        double rssi = (short) ((rxdata[epcLength + 6] & 0xFF) << 8 | rxdata[epcLength + 5] & 0xFF) / 10.0;
                        if (isRssiLimit && rssiLimit > rssi) {
                            Logger.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (settings.getRssiMode() > 0) {
                                builder.append(";rssi:");
                                builder.append(rssi);
                            }
                            int tidLengthPos = epcLength + 14;
                            int tidLength = rxdata[tidLengthPos] & 0xFF;
                            if (!hasBytes(rxdata, tidLengthPos + 1 + tidLength)) {
                                Logger.log(3, true, "PCP", " CODE_E710_INVEN_DATA::Buffer arrayIndex over error");
                                break;
                            }
                            if (tidLength != 0) {
                                byte[] tidBuffer = new byte[tidLength];
                                System.arraycopy(rxdata, epcLength + 15, tidBuffer, 0, tidLength);
                                builder.append("^custom=");
                                builder.append(bytesToHexString(tidBuffer, 0, tidLength));
                                Logger.log(3, false, "PCP", " TIDData::tidLength = " + tidLength + " ,tag = " + builder.toString());
                            } else {
                                Logger.log(3, false, "PCP", " TIDData is empty (tidLength = 0)");
                            }
                            if (tidLength > 0) {
                                tidLength++;
                            } else {
                                tidLength = 1;
                            }
                            int pos = tidLengthPos + tidLength;
                            byte[] pcBuffer = new byte[2];
                            System.arraycopy(rxdata, 3, pcBuffer, 0, 2);
                            boolean hasXpc = ByteUtils.hasXpc(pcBuffer);
                            if (rxdata.length >= pos + 1) {
                                int antennaId = rxdata[pos] & 0xFF;
                                builder.append(";antid:");
                                builder.append(antennaId);
                                pos = pos + 1;
                            }
                            int next;
                            boolean hasXpc2;
                            if (hasXpc) {
                                next = pos + 2;
                                if (rxdata.length >= next) {
                                    int xpc1 = (rxdata[pos + 1] & 0xFF) << 8 | rxdata[pos] & 0xFF;
                                    builder.append(";xpc1:");
                                    builder.append(xpc1);
                                    hasXpc2 = ByteUtils.hasXpc2(new byte[]{rxdata[pos + 1], rxdata[pos]});
                                } else {
                                    next = pos;
                                    hasXpc2 = false;
                                }
                            } else {
                                next = pos;
                                hasXpc2 = false;
                            }
                            if (hasXpc && hasXpc2) {
                                if (rxdata.length >= next + 2) {
                                    int xpc2 = (rxdata[next + 1] & 0xFF) << 8 | rxdata[next] & 0xFF;
                                    builder.append(";xpc2:");
                                    builder.append(xpc2);
                                    next = next + 2;
                                }
                            }
                            if (rxdata.length >= next + 3) {
                                int power = rxdata[next] & 0xFF;
                                builder.append(";power:");
                                builder.append(power);
                                int adc = (rxdata[next + 1] & 0xFF) << 8 | rxdata[next + 2] & 0xFF;
                                builder.append(";adc:");
                                builder.append(adc);
                            }
                            if (isEpcDecode) {
                                EPCData data = EPCConvert.getInstance().decode(builder.toString());
                                if (data != null && !TextUtils.isEmpty(data.getDecodeData())) {
                                    builder.append(";epcdc:");
                                    builder.append(data.getDecodeData());
                                }
                            }
                            if (isLocating) {
                                notifyCallbackEx(0, 17, 0, Integer.valueOf(ByteUtils.rssiToLevel(rssi)));
                            } else if (isLocationAppend) {
                                builder.append(";loc:");
                                builder.append(ByteUtils.rssiToLevel(rssi));
                                notifyCallback(0, 5, 0, builder.toString());
                            } else {
                                if (isPhase) {
                                    byte phase = (byte) (rxdata[epcLength + 9] & 0xFF);
                                    builder.append(":pha:");
                                    builder.append(phase);
                                    Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                                }
                                if (isFrequency) {
                                    byte[] freqBuffer = new byte[4];
                                    System.arraycopy(rxdata, epcLength + 10, freqBuffer, 0, 4);
                                    int freq = (freqBuffer[0] & 0xFF) + ((freqBuffer[1] & 0xFF) << 8)
                                            + ((freqBuffer[2] & 0xFF) << 16) + ((freqBuffer[3] & 0xFF) << 24);
                                    int digits = (int) (Math.log10(freq) + 1.0);
                                    int divisor = 10;
                                    if (digits == 5) {
                                        divisor = 100;
                                    } else if (digits == 6) {
                                        divisor = 1000;
                                    }
                                    if (digits >= 4) {
                                        builder.append(":freq:");
                                        frequencyText = String.format("%d.%0" + (Integer.toString(divisor).length() - 1) + "d", Integer.valueOf(freq / divisor), Integer.valueOf(freq % divisor));
                                        builder.append(frequencyText);
                                    }
                                }
                                notifyCallback(0, 5, 0, builder.toString());
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::epcLength = " + epcLength + " ,TAG = " + builder.toString());
                        }
                        break;
                    }

                    // ACCESS_REPORT
                    case 41: {
                        int s = getState();
                        int command = mapRFCmdToAccessCmd(CommandState.getCommand());

                        Logger.log(3, false, "PCP", " CODE_E710_ACCESS_REPORT::state = " + s + " ,cmdMsg = " + command);
                        stopAccessCmdE710Thread();

                        setState(0, getState());

                        if (s == 4) {
                            byte[] tempBuffer = new byte[msgLength - 3];
                            System.arraycopy(rxdata, 3, tempBuffer, 0, tempBuffer.length);
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT SUCCESS");
                                StringBuilder st = new StringBuilder();
                                for (byte b : tempBuffer) {
                                    st.append(String.format("%02X", (0xFF & b)));
                                }
                                notifyCallback(0, 7, 0, st.toString());

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT FAIL");
                                notifyCallback(0, 7, successData, null);

                            }
                        } else if (s == 8) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
                                notifyCallback(0, command, 0, null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
                                notifyCallback(0, command, successData, null);

                            }

                        } else if (s == 16) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
                                notifyCallback(0, 15, 0, null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
                                notifyCallback(0, 15, successData, null);

                            }
                        } else if (s == 32) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
                                notifyCallback(0, 16, 0, null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
                                notifyCallback(0, 16, successData, null);

                            }
                        } else if (s == 64) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
                                notifyCallback(0, 12, 0, null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
                                notifyCallback(0, 12, successData, null);

                            }
                        } else if (s == 128) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
                                notifyCallback(0, 14, 0, null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
                                notifyCallback(0, 14, successData, null);

                            }
                        } else if (s == 256) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
                                notifyCallback(0, 13, 0, null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
                                notifyCallback(0, 13, successData, null);

                            }
                        } else if (s == 4194304) {
                            byte[] tempBuffer = new byte[msgLength - 3];
                            System.arraycopy(rxdata, 3, tempBuffer, 0, tempBuffer.length);
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                for (byte b : tempBuffer) {
                                    String.format("%02X", (0xFF & b));
                                }
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_NXP_DNA_AUTHENTICATE_TAM1_REPORT SUCCESS");
                                notifyCallback(0, command, 0, null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_NXP_DNA_AUTHENTICATE_TAM1_REPORT FAIL");
                                notifyCallback(0, command, successData, null);
                            }
                        } else if (s == 8388608) {
                            byte[] tempBuffer = new byte[msgLength - 3];
                            System.arraycopy(rxdata, 3, tempBuffer, 0, tempBuffer.length);
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                StringBuilder st = new StringBuilder();
                                for (byte b : tempBuffer) {
                                    st.append(String.format("%02X", (0xFF & b)));
                                }
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_NXP_DNA_AUTHENTICATE_TAM2_REPORT SUCCESS");
                                notifyCallback(0, command, 0, st.toString());
                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_NXP_DNA_AUTHENTICATE_TAM2_REPORT FAIL");
                                notifyCallback(0, command, successData, null);
                            }
                        }
                        break;
                    }

                    // AUTHENTICATE_M775_REPORT
                    case 63: {
                        if (!hasBytes(rxdata, 4) || !hasBytes(rxdata, (rxdata[3] & 0xFF) + 26)) {
                            Logger.log(3, true, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::Buffer arrayIndex over error");
                            break;
                        }
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + (rxdata[2] & 0xFF));
                        int epcLength = rxdata[3] & 0xFF;
                        byte[] epcBuffer = new byte[epcLength];
                        System.arraycopy(rxdata, 4, epcBuffer, 0, epcLength);
                        StringBuilder builder = new StringBuilder("epc:" + bytesToHex(epcBuffer, false));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::EPC = " + builder);
                        byte[] tidBuffer = new byte[8];
                        System.arraycopy(rxdata, epcLength + 4, tidBuffer, 0, 8);
                        builder.append(";tid:");
                        builder.append(ByteUtils.toHexString(tidBuffer));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::TID = " + builder);
                        byte[] challengeBuffer = new byte[6];
                        System.arraycopy(rxdata, epcLength + 12, challengeBuffer, 0, 6);
                        builder.append(";challenge:");
                        builder.append(ByteUtils.toHexString(challengeBuffer));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::AUTH = " + builder);
                        byte[] responseBuffer = new byte[8];
                        System.arraycopy(rxdata, epcLength + 18, responseBuffer, 0, 8);
                        builder.append(";response:");
                        builder.append(ByteUtils.toHexString(responseBuffer));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::RESPONSE = " + builder);
                        notifyCallback(0, 56, 0, builder.toString());
                        break;
                    }

                    // INVENTORY_CUSTOM data
                    case 78: {
                        if (!hasBytes(rxdata, 3) || !hasBytes(rxdata, (rxdata[2] & 0xFF) + 15)) {
                            Logger.log(3, true, "PCP", " CODE_E710_INVENTORY_CUSTOM::Buffer arrayIndex over error");
                            break;
                        }
                        if (inventoryRunning) {
                            mainHandler.removeCallbacks(keepAliveTask);
                            mainHandler.postDelayed(keepAliveTask, 4000L);
                        }
                        int payloadLength = msgLength - 3;
                        System.arraycopy(rxdata, 3, new byte[payloadLength], 0, payloadLength);
                        int epcLength = rxdata[2] & 0xFF;
                        int pcEpcLength = epcLength + 2;
                        byte[] epcBuffer = new byte[pcEpcLength];
                        System.arraycopy(rxdata, 3, epcBuffer, 0, pcEpcLength);
                        StringBuilder builder = new StringBuilder(bytesToHex(epcBuffer, pcIncluded));
                        double rssi = (short) ((rxdata[epcLength + 6] & 0xFF) << 8 | rxdata[epcLength + 5] & 0xFF) / 10.0;
                        if (isRssiLimit && rssiLimit > rssi) {
                            Logger.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (settings.getRssiMode() > 0) {
                                builder.append(";rssi:");
                                builder.append(rssi);
                            }
                            int tidLength = rxdata[epcLength + 14] & 0xFF;
                            if (!hasBytes(rxdata, epcLength + 15 + tidLength)) {
                                Logger.log(3, true, "PCP", " CODE_E710_INVENTORY_CUSTOM::Buffer arrayIndex over error");
                                break;
                            }
                            if (tidLength != 0) {
                                byte[] tidBuffer = new byte[tidLength];
                                System.arraycopy(rxdata, epcLength + 15, tidBuffer, 0, tidLength);
                                builder.append("^custom=");
                                builder.append(bytesToHexString(tidBuffer, 0, tidLength));
                                Logger.log(3, false, "PCP", " tidData::tidLength = " + tidLength + " ,tag = " + builder.toString());
                            }
                            if (isEpcDecode) {
                                EPCData data = EPCConvert.getInstance().decode(builder.toString());
                                if (data != null && !TextUtils.isEmpty(data.getDecodeData())) {
                                    builder.append(";epcdc:");
                                    builder.append(data.getDecodeData());
                                }
                            }
                            if (isLocating) {
                                notifyCallbackEx(0, 17, 0, Integer.valueOf(ByteUtils.rssiToLevel(rssi)));
                            } else if (isLocationAppend) {
                                builder.append(";loc:");
                                builder.append(ByteUtils.rssiToLevel(rssi));
                                notifyCallback(0, 5, 0, builder.toString());
                            } else {
                                if (isPhase) {
                                    byte phase = (byte) (rxdata[epcLength + 9] & 0xFF);
                                    builder.append(":pha:");
                                    builder.append(phase);
                                    Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM::mIsPhase");
                                }
                                if (isFrequency) {
                                    byte[] freqBuffer = new byte[4];
                                    System.arraycopy(rxdata, epcLength + 10, freqBuffer, 0, 4);
                                    int freq = (freqBuffer[0] & 0xFF) + ((freqBuffer[1] & 0xFF) << 8)
                                            + ((freqBuffer[2] & 0xFF) << 16) + ((freqBuffer[3] & 0xFF) << 24);
                                    int digits = (int) (Math.log10(freq) + 1.0);
                                    int divisor = 10;
                                    if (digits == 5) {
                                        divisor = 100;
                                    } else if (digits == 6) {
                                        divisor = 1000;
                                    }
                                    if (digits >= 4) {
                                        builder.append(":freq:");
                                        frequencyText = String.format("%d.%0" + (Integer.toString(divisor).length() - 1) + "d", Integer.valueOf(freq / divisor), Integer.valueOf(freq % divisor));
                                        builder.append(frequencyText);
                                    }
                                }
                                notifyCallback(0, 18, 0, builder.toString());
                            }
                            Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + builder.toString());
                        }
                        break;
                    }

                    // EPC_TID_USER_DATA
                    case 132: {
                        if (!hasBytes(rxdata, 3) || !hasBytes(rxdata, (rxdata[2] & 0xFF) + 15)) {
                            Logger.log(3, true, "PCP", " CODE_E710_EPC_TID_USER_DATA::Buffer arrayIndex over error");
                            break;
                        }
                        if (inventoryRunning) {
                            mainHandler.removeCallbacks(keepAliveTask);
                            mainHandler.postDelayed(keepAliveTask, 4000L);
                        }
                        int payloadLength = msgLength - 3;
                        System.arraycopy(rxdata, 3, new byte[payloadLength], 0, payloadLength);
                        int epcLength = rxdata[2] & 0xFF;
                        int pcEpcLength = epcLength + 2;
                        byte[] epcBuffer = new byte[pcEpcLength];
                        System.arraycopy(rxdata, 3, epcBuffer, 0, pcEpcLength);
                        StringBuilder builder = new StringBuilder(bytesToHex(epcBuffer, pcIncluded));
                        double rssi = (short) ((rxdata[epcLength + 6] & 0xFF) << 8 | rxdata[epcLength + 5] & 0xFF) / 10.0;
                        Logger.log(3, false, TAG, " ,rssi = " + rssi);
                        if (isRssiLimit && rssiLimit > rssi) {
                            Logger.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (settings.getRssiMode() > 0) {
                                builder.append(";rssi:");
                                builder.append(rssi);
                            }
                            int tidLength = rxdata[epcLength + 14] & 0xFF;
                            int pos = epcLength + 15;
                            if (!hasBytes(rxdata, pos + tidLength + 1)) {
                                Logger.log(3, true, "PCP", " CODE_E710_EPC_TID_USER_DATA::Buffer arrayIndex over error");
                                break;
                            }
                            if (tidLength != 0) {
                                byte[] tidBuffer = new byte[tidLength];
                                System.arraycopy(rxdata, pos, tidBuffer, 0, tidLength);
                                pos += tidLength;
                                builder.append(";tid:");
                                builder.append(bytesToHexString(tidBuffer, 0, tidLength));
                                Logger.log(3, false, "PCP", " TIDData::tidLength = " + tidLength + " ,tag = " + builder.toString());
                            } else {
                                Logger.log(3, false, "PCP", " TIDData is empty (tidLength = 0)");
                            }
                            int userLength = rxdata[pos] & 0xFF;
                            int next = pos + 1;
                            if (!hasBytes(rxdata, next + userLength)) {
                                Logger.log(3, true, "PCP", " CODE_E710_EPC_TID_USER_DATA::Buffer arrayIndex over error");
                                break;
                            }
                            if (userLength != 0) {
                                byte[] userBuffer = new byte[userLength];
                                System.arraycopy(rxdata, next, userBuffer, 0, userLength);
                                next += userLength;
                                builder.append(";user:");
                                builder.append(bytesToHexString(userBuffer, 0, userLength));
                                Logger.log(3, false, "PCP", " USERData::userLength = " + userLength + " ,tag = " + builder.toString());
                            } else {
                                Logger.log(3, false, "PCP", " USERData is empty (tidLength = 0)");
                            }
                            byte[] pcBuffer = new byte[2];
                            System.arraycopy(rxdata, 3, pcBuffer, 0, 2);
                            boolean hasXpc = ByteUtils.hasXpc(pcBuffer);
                            if (rxdata.length >= next + 1) {
                                int antennaId = rxdata[next] & 0xFF;
                                builder.append(";antid:");
                                builder.append(antennaId);
                                next = next + 1;
                            }
                            int xpcEnd;
                            boolean hasXpc2;
                            if (hasXpc) {
                                xpcEnd = next + 2;
                                if (rxdata.length >= xpcEnd) {
                                    int xpc1 = rxdata[next] & 0xFF | (rxdata[next + 1] & 0xFF) << 8;
                                    builder.append(";xpc1:");
                                    builder.append(xpc1);
                                    hasXpc2 = ByteUtils.hasXpc2(new byte[]{rxdata[next + 1], rxdata[next]});
                                } else {
                                    xpcEnd = next;
                                    hasXpc2 = false;
                                }
                            } else {
                                xpcEnd = next;
                                hasXpc2 = false;
                            }
                            if (hasXpc && hasXpc2) {
                                if (rxdata.length >= xpcEnd + 2) {
                                    int xpc2 = (rxdata[xpcEnd + 1] & 0xFF) << 8 | rxdata[xpcEnd] & 0xFF;
                                    builder.append(";xpc2:");
                                    builder.append(xpc2);
                                    xpcEnd = xpcEnd + 2;
                                }
                            }
                            if (rxdata.length >= xpcEnd + 3) {
                                int power = rxdata[xpcEnd] & 0xFF;
                                builder.append(";power:");
                                builder.append(power);
                                int adc = (rxdata[xpcEnd + 1] & 0xFF) << 8 | rxdata[xpcEnd + 2] & 0xFF;
                                builder.append(";adc:");
                                builder.append(adc);
                            }
                            if (isEpcDecode) {
                                EPCData data = EPCConvert.getInstance().decode(builder.toString());
                                if (data != null && !TextUtils.isEmpty(data.getDecodeData())) {
                                    builder.append(";epcdc:");
                                    builder.append(data.getDecodeData());
                                }
                            }
                            if (isLocating) {
                                notifyCallbackEx(0, 17, 0, Integer.valueOf(ByteUtils.rssiToLevel(rssi)));
                            } else if (isLocationAppend) {
                                builder.append(";loc:");
                                builder.append(ByteUtils.rssiToLevel(rssi));
                                notifyCallback(0, 5, 0, builder.toString());
                            } else {
                                if (isPhase) {
                                    byte phase = (byte) (rxdata[epcLength + 9] & 0xFF);
                                    builder.append(":pha:");
                                    builder.append(phase);
                                    Logger.log(3, false, "PCP", " CODE_E710_EPC_TID_USER_DATA::mIsPhase");
                                }
                                if (isFrequency) {
                                    byte[] freqBuffer = new byte[4];
                                    System.arraycopy(rxdata, epcLength + 10, freqBuffer, 0, 4);
                                    int freq = (freqBuffer[0] & 0xFF) + ((freqBuffer[1] & 0xFF) << 8)
                                            + ((freqBuffer[2] & 0xFF) << 16) + ((freqBuffer[3] & 0xFF) << 24);
                                    int digits = (int) (Math.log10(freq) + 1.0);
                                    int divisor = 10;
                                    if (digits == 5) {
                                        divisor = 100;
                                    } else if (digits == 6) {
                                        divisor = 1000;
                                    }
                                    if (digits >= 4) {
                                        builder.append(":freq:");
                                        frequencyText = String.format("%d.%0" + (Integer.toString(divisor).length() - 1) + "d", Integer.valueOf(freq / divisor), Integer.valueOf(freq % divisor));
                                        builder.append(frequencyText);
                                    }
                                }
                                notifyCallback(0, 5, 0, builder.toString());
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_EPC_TID_USER_DATA::epcLength = " + epcLength + " ,TAG = " + builder.toString());
                        }
                        break;
                    }

                    // ALIVE_REPORT
                    case 240:
                        Logger.log(3, false, "PCP", " CODE_E710_ALIVE_REPORT");
                        break;

                    // ENCODING_INVENTORY_DATA
                    case 87: {
                        if (!hasBytes(rxdata, 3) || !hasBytes(rxdata, (rxdata[2] & 0xFF) + 15)) {
                            Logger.log(3, true, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::Buffer arrayIndex over error");
                            break;
                        }
                        int payloadLength = msgLength - 2;
                        byte[] payload = new byte[payloadLength];
                        System.arraycopy(rxdata, 2, payload, 0, payloadLength);
                        Logger.log(3, true, TAG, " analyzeRFE710::nRFReceive = " + msgLength + " ,pos = 2");
                        ByteUtils.dumpHex(payload, payloadLength);
                        int epcLength = payload[0] & 0xFF;
                        int pcEpcLength = epcLength + 2;
                        byte[] epcBuffer = new byte[pcEpcLength];
                        System.arraycopy(payload, 1, epcBuffer, 0, pcEpcLength);
                        StringBuilder builder = new StringBuilder(bytesToHex(epcBuffer, pcIncluded));
                        Logger.log(3, false, "PCP", "EPC = " + builder);
                        double rssi = (short) ((payload[epcLength + 4] & 0xFF) << 8 | payload[epcLength + 3] & 0xFF) / 10.0;
                        if (isRssiLimit && rssiLimit > rssi) {
                            Logger.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (settings.getRssiMode() > 0) {
                                builder.append(";rssi:");
                                builder.append(rssi);
                            }
                            Logger.log(3, false, "PCP", "EPC;RSSI = " + builder);
                            int phasePos = epcLength + 7;
                            int freqPos = epcLength + 8;
                            int customLength = payload[epcLength + 12] & 0xFF;
                            if (!hasBytes(payload, epcLength + 13 + customLength)) {
                                Logger.log(3, true, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::Buffer arrayIndex over error");
                                break;
                            }
                            if (customLength != 0) {
                                byte[] customBuffer = new byte[customLength];
                                System.arraycopy(payload, epcLength + 13, customBuffer, 0, customLength);
                                builder.append("^custom=");
                                builder.append(bytesToHexString(customBuffer, 0, customLength));
                                Logger.log(3, false, "PCP", " TIDValue::TIDLength = " + customLength + " ,tag = " + builder.toString());
                            }
                            if (isEpcDecode) {
                                EPCData data = EPCConvert.getInstance().decode(builder.toString());
                                if (data != null && !TextUtils.isEmpty(data.getDecodeData())) {
                                    builder.append(";epcdc:");
                                    builder.append(data.getDecodeData());
                                }
                            }
                            if (isLocating) {
                                notifyCallbackEx(0, 17, 0, Integer.valueOf(ByteUtils.rssiToLevel(rssi)));
                            } else if (isLocationAppend) {
                                builder.append(";loc:");
                                builder.append(ByteUtils.rssiToLevel(rssi));
                                notifyCallback(0, 5, 0, builder.toString());
                            } else {
                                if (isPhase) {
                                    byte phase = (byte) (payload[phasePos] & 0xFF);
                                    builder.append(":pha:");
                                    builder.append(phase);
                                    Logger.log(3, false, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::mIsPhase");
                                }
                                if (isFrequency) {
                                    byte[] freqBuffer = new byte[4];
                                    System.arraycopy(payload, freqPos, freqBuffer, 0, 4);
                                    int freq = (freqBuffer[0] & 0xFF) + ((freqBuffer[1] & 0xFF) << 8)
                                            + ((freqBuffer[2] & 0xFF) << 16) + ((freqBuffer[3] & 0xFF) << 24);
                                    int digits = (int) (Math.log10(freq) + 1.0);
                                    int divisor = 10;
                                    if (digits == 5) {
                                        divisor = 100;
                                    } else if (digits == 6) {
                                        divisor = 1000;
                                    }
                                    if (digits >= 4) {
                                        builder.append(":freq:");
                                        frequencyText = String.format("%d.%0" + (Integer.toString(divisor).length() - 1) + "d", Integer.valueOf(freq / divisor), Integer.valueOf(freq % divisor));
                                        builder.append(frequencyText);
                                    }
                                }
                                if (hasBytes(payload, epcLength + 14 + customLength)) {
                                    byte[] antennaBuffer = new byte[1];
                                    System.arraycopy(payload, epcLength + 13 + customLength, antennaBuffer, 0, 1);
                                    builder.append(";antid:");
                                    builder.append((byte) (antennaBuffer[0] & 0xFF));
                                }
                                notifyCallback(0, 64, 0, builder.toString());
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::epcLength = " + epcLength + " ,TAG = " + builder.toString());
                        }
                        break;
                    }

                    // BULK_ENCODING_REPORT
                    case 88: {
                        byte[] inBuffer = new byte[msgLength - 2];
                        System.arraycopy(rxdata, 2, inBuffer, 0, inBuffer.length);
                        int seqID = ByteUtils.readWord(inBuffer, msgLength - 4);
                        int resultCode = inBuffer[2] & 0xFF;
                        if (resultCode == 16) {
                            Logger.log(3, false, "PCP", " CODE_E710_BULK_ENCODING_REPORT SUCCESS" + "::SEQ ID = " + seqID);
                            notifyCallback(0, 65, 0, Integer.toString(seqID));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BULK_ENCODING_REPORT FAIL" + "::SEQ ID = " + seqID);
                            notifyCallback(0, 65, resultCode, Integer.toString(seqID));
                        }
                        break;
                    }
                }
                break;
        }
        return 0;

    }

    private static boolean hasBytes(byte[] data, int end) {
        return data != null && end >= 0 && data.length >= end;
    }




    private Thread readThread;
    private SdResponseThread connection;
    private AccessCmdResponseThread accessCmdResponseThread;
    private AccessCmdTimeoutResponseThread accessCmdTimeoutThread;
    private AccessCmdResponseThreadE710 accessCmdE710Thread;


    protected boolean enableSelection(boolean isEnabled, final int sourceIndex) {
        Logger.log(3, false, TAG, "enableSelectionE710");
        final int intValue = isEnabled ? 1 : 0;
        final byte[] array = new byte[6];
        array[0] = 0;
        array[1] = 25;
        final byte[] valueBytes = ByteUtils.intToBytes(intValue);
        System.arraycopy(valueBytes, 0, array, 2, valueBytes.length);
        return this.sendCommand(array) > 0;
    }

    protected String getRegSetting(final byte index) {
        Logger.log(3, false, TAG, "indyGetRegSettingInternalE710");
        if (this.isSledAvailable() == false) {
            return null;
        } else {
            this.setState(512, 0);
            if (this.sendCommand(new byte[] { 0, 28, index }) <= 0) {
                this.setState(0, this.getState());
                return null;
            }
            this.startIndySettingThread(0L);
            Logger.log(3, false, TAG, "end indyGetRegSettingInternalE710");
            if (this.getOutput() == null) {
                Logger.log(3, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
                return null;
            } else {
                return this.getOutput();
            }
        }
    }

    private SelectionCriterias readSelectionCriteria() {
        final SelectionCriterias selectionCriterias = new SelectionCriterias();
        for (byte index = 0; index < 8; ++index) {
            final String regSetting = this.getRegSetting(index);
            if (regSetting != null && regSetting.equals("1")) {
                final BitCriteria criteria = this.getBitCriteria();
                if (criteria != null) {
                    try {
                        Logger.log(3, true, TAG, "ADD CRITERIA TO LIST::type = " + criteria.getTypeName() + " ,mask = " + criteria.getMask() + " ,startPos = " + criteria.getStartPos() + " ,length = " + criteria.getLength() + " ,action = " + criteria.getAction() + "");
                        selectionCriterias.makeCriteriaChecked(criteria.getType(), criteria.getMask(), criteria.getStartPos(), criteria.getLength(), criteria.getAction());
                    }
                    catch (StringIndexOutOfBoundsException ex) {}
                }
                else {
                    Logger.log(3, true, TAG, "CRITERIA is NULL");
                }
            }
            else if (regSetting != null && regSetting.equals("0")) {
                Logger.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
            }
            else if (regSetting == null) {
                Logger.log(3, true, TAG, "GET SELECTION FAILED");
            }
        }
        return selectionCriterias;
    }

    private SelectionCriterias readSelectionCriteriaEx() {
        final SelectionCriterias selectionCriterias = new SelectionCriterias();
        for (byte index = 0; index < 8; ++index) {
            final String regSetting = this.getRegSetting(index);
            if (regSetting != null && regSetting.equals("1")) {
                final BitCriteria criteria = this.getBitCriteria();
                if (criteria != null) {
                    try {
                        Logger.log(3, true, TAG, "ADD CRITERIA TO LIST::type = " + criteria.getTypeName() + " ,mask = " + criteria.getMask() + " ,startPos = " + criteria.getStartPos() + " ,length = " + criteria.getLength() + " ,action = " + criteria.getAction() + "");
                        selectionCriterias.makeCriteriaChecked(criteria.getType(), criteria.getMask(), criteria.getStartPos(), criteria.getLength(), criteria.getAction());
                    }
                    catch (StringIndexOutOfBoundsException ex) {}
                }
                else {
                    Logger.log(3, true, TAG, "CRITERIA is NULL");
                }
            }
            else if (regSetting != null && regSetting.equals("0")) {
                Logger.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
            }
            else if (regSetting == null) {
                Logger.log(3, true, TAG, "GET SELECTION FAILED");
            }
        }
        return selectionCriterias;
    }

    protected int setRegBitSelection(final int command, final SelectionCriterias list) {
        Logger.log(3, false, TAG, "indySetRegBitSelSettingE710");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        this.setState(0, this.getState());
        this.commandState.reset();
        this.commandState.setCommand(command);
        this.setState(1024, 0);
        int result;
        if (command != 37) {
            result = 0;
        } else {
            this.copyBitSelection(list);
            result = this.applySelection();
        }
        this.setState(0, 1024);
        if (result > 0) {
            return 0;
        }
        return -1;
    }

    protected SelectionCriterias getRegBitSelection(final int command) {
        Logger.log(3, false, TAG, "indyGetRegBitSelSettingE710");
        SelectionCriterias selectionCriteria = null;
        if (this.isSledAvailable() == false) {
            return null;
        }
        this.busy = true;
        this.setState(0, this.getState());
        this.commandState.reset();
        this.commandState.setCommand(command);
        if (command == 30) {
            selectionCriteria = this.readSelectionCriteriaEx();
        }
        Logger.log(3, false, TAG, "end indyGetRegBitSelSettingE710");
        return selectionCriteria;
    }

    private void copyBitSelection(final SelectionCriterias selectionCriterias) {
        Logger.log(3, true, TAG, "copyBitSelectionE710::Criteria size = "
                + (selectionCriterias != null && selectionCriterias.getCriteria() != null ? selectionCriterias.getCriteria().size() : 0));
        if (selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias.getCriteria().size() > 0) {
            if (this.selectionCriterias != null) {
                if (this.selectionCriterias.getCriteria() != null && this.selectionCriterias.getCriteria().size() > 0) {
                    this.selectionCriterias.getCriteria().clear();
                }
            }
            else {
                this.selectionCriterias = new SelectionCriterias();
            }
            for (final SelectionCriterias.Criteria criteria : selectionCriterias.getCriteria()) {
                Logger.log(3, true, TAG, "copyBitSelectionE710::type = " + criteria.getSelectMemType() + " ,mask = " + criteria.getSelectMask() + " ,startPos = " + criteria.startPosValue() + " ,length = " + criteria.getSelectMaskLengthBit() + " ,action = " + criteria.getSelectAction() + "");
                this.selectionCriterias.makeBitCriteriaInternal(criteria.getSelectMemType(), criteria.getSelectMask(), criteria.startPosValue(), criteria.getSelectMaskLengthBit(), criteria.getSelectAction());
            }
        }
    }

    private int applySelection() {
        if (this.selectionCriterias == null || this.selectionCriterias.getCriteria() == null || this.selectionCriterias.getCriteria().size() <= 0) {
            return 1;
        }
        int result = 1;
        int index = 0;
        // One select command per criteria, sent in list order
        for (final SelectionCriterias.Criteria criteria : this.selectionCriterias.getCriteria()) {
            Logger.log(3, true, TAG, "setSelection::idx = " + index + " ,type = " + criteria.getSelectMemType() + " ,startBitPos = " + criteria.startPosValue() + " ,selectMaskBitLength = " + (int) criteria.maskLengthBitValue() + " ,mask = " + criteria.getSelectMask() + " ,action = " + criteria.getSelectAction() + "");
            final byte[] maskBytes = ByteUtils.hexToBytes(criteria.getSelectMask());
            final byte[] array = new byte[maskBytes.length + 12];
            array[0] = 0;
            array[1] = 29;
            array[2] = (byte)(index & 0xFF);
            array[3] = 4;
            array[4] = (byte)(criteria.getSelectAction() & 0xFF);
            array[5] = (byte)(criteria.getSelectMemType() & 0xFF);
            final byte[] startPosBytes = ByteUtils.intToBytes(criteria.startPosValue());
            System.arraycopy(startPosBytes, 0, array, 6, startPosBytes.length);
            array[10] = (byte) criteria.getSelectMaskLengthBit();
            array[11] = 0;
            System.arraycopy(maskBytes, 0, array, 12, maskBytes.length);
            result = this.sendCommand(array);
            ++index;
        }
        return result;
    }

    private int removeSelection() {
        Logger.log(3, false, TAG, "removeSelection");
        if (this.selectionCriterias != null) {
            this.selectionCriterias.getCriteria().clear();
        }
        return sendCommand(new byte[]{0x00, 52});
    }

    protected int startInventory(final boolean option1, final boolean option2, final boolean option3, final boolean option4, final boolean option5, final boolean option6) {
        Logger.log(3, false, TAG, "indyInventoryE710 2");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        this.setState(0, this.getState());
        ((SerialReadThreadE710)this.readThread).resumeReading();
        this.setState(2, 0);
        this.commandState.reset();
        this.commandState.setCommand(18);
        this.flag1 = option1;
        this.flag2 = option2;
        this.isLocating = option3;
        this.isLocationAppend = option4;
        this.isPhase = option5;
        this.isFrequency = option6;
        this.isRssiLimit = false;
        InventoryController.reset();
        this.sendCommand(new byte[]{0x00, 1});
        return 0;
    }

    protected int startInventoryEncoding(final boolean option1, final boolean option2, final boolean option3, final boolean option4, final boolean option5, final boolean option6) {
        Logger.log(3, true, TAG, "indyInventoryEncodingE710");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        this.setState(0, this.getState());
        ((SerialReadThreadE710)this.readThread).resumeReading();
        this.setState(66321, 0);
        this.commandState.reset();
        this.commandState.setCommand(18);
        this.flag1 = option1;
        this.flag2 = option2;
        this.isLocating = option3;
        this.isLocationAppend = option4;
        this.isPhase = option5;
        this.isFrequency = option6;
        this.isRssiLimit = false;
        InventoryController.reset();
        this.sendCommand(new byte[]{0x00, 84});
        return 0;
    }

    protected int stopEncoding() {
        Logger.log(3, false, TAG, "indyStopEncodingE710::GetState() = " + this.getState());
        if (this.isSledAvailable() == false) {
            return -1;
        }
        if (this.getState() != 2 && this.getState() != 66321 && this.getState() != 0 && this.getState() != 1) {
            return -11;
        }
        if (this.commandState == null) {
            this.commandState = new CommandSequence();
        }
        this.commandState.reset();
        this.commandState.setCommand(1);
        this.setState(0, this.getState());
        if (this.readThread != null) {
            ((SerialReadThreadE710)this.readThread).pause();
        }
        this.sendCommand(new byte[]{0x00, 86});
        return 0;
    }

    protected int startInventoryTimed(final boolean option1, final boolean option2, final int timedValue) {
        Logger.log(3, false, TAG, "indyInventoryE710 3");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        this.setState(0, this.getState());
        ((SerialReadThreadE710)this.readThread).resumeReading();
        this.setState(2, 0);
        this.commandState.reset();
        this.commandState.setCommand(18);
        this.flag1 = option1;
        this.flag2 = option2;
        this.isLocating = false;
        this.isLocationAppend = false;
        this.isPhase = false;
        this.isFrequency = false;
        this.isRssiLimit = true;
        this.rssiLimit = timedValue;
        InventoryController.reset();
        this.sendCommand(new byte[]{0x00, 1});
        return 0;
    }

    protected int stop() {
        Logger.log(3, false, TAG, "indyStopE710::GetState() = " + this.getState());
        if (this.isSledAvailable() == false) {
            return -1;
        }
        if (this.getState() != 2 && this.getState() != 0 && this.getState() != 1) {
            return -11;
        }
        if (this.commandState == null) {
            this.commandState = new CommandSequence();
        }
        this.commandState.reset();
        this.commandState.setCommand(1);
        this.setState(0, this.getState());
        if (this.readThread != null) {
            ((SerialReadThreadE710)this.readThread).pause();
        }
        this.sendCommand(new byte[]{0x00, 2});
        return 0;
    }

    protected boolean enableFastId(final boolean isEnabled) {
        Logger.log(3, false, TAG, "enableFastIDE710");
        final byte[] array = new byte[6];
        final int intValue = isEnabled ? 1 : 0;
        array[0] = 0;
        array[1] = 47;
        final byte[] valueBytes = ByteUtils.intToBytes(intValue);
        System.arraycopy(valueBytes, 0, array, 2, valueBytes.length);
        return this.sendCommand(array) > 0;
    }

    protected boolean enableCustom(final int mem, final int wordOffset, final int len, final String accessPwd) {
        Logger.log(3, false, TAG, "enableCustomE710");
        final int pwdValue = ByteUtils.hexToInt(accessPwd);
        final byte[] array = new byte[9];
        final byte[] pwdBytes = ByteUtils.intToBytes(pwdValue);
        array[0] = 0;
        array[1] = 77;
        array[2] = (byte) (mem & 0xFF);
        array[3] = (byte) (wordOffset & 0xFF);
        array[4] = (byte) (len & 0xFF);
        System.arraycopy(pwdBytes, 0, array, 5, pwdBytes.length);
        final int ret = this.sendCommand(array);
        Logger.log(3, true, TAG, "enableCustomE710::ret = " + ret);
        return ret > 0;
    }

    protected int inventoryCustomRead(final int mem, final int wordOffset, final int len, final int timeout, final String accessPwd) {
        Logger.log(3, false, TAG, "indyInventoryCustomReadE710 1");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        this.isLocating = false;
        this.isLocationAppend = false;
        this.isPhase = false;
        this.isFrequency = false;
        this.isRssiLimit = false;
        this.setState(0, 13238271);
        this.setState(1, 0);
        InventoryController.reset();
        this.commandState.reset();
        this.commandState.setCommand(47);
        ((SerialReadThreadE710)this.readThread).pause();
        final byte[] array2 = new byte[10];
        array2[0] = 0;
        array2[1] = -125;
        array2[2] = (byte)(mem & 0xFF);
        array2[3] = (byte)(wordOffset & 0xFF);
        array2[4] = (byte)(len & 0xFF);
        array2[5] = (byte)(timeout & 0xFF);
        try {
            final byte[] array = ByteUtils.intToBytes(ByteUtils.hexToInt(accessPwd.replaceAll(" ", "")));
            if (array == null || array.length != 4) {
                return -3;
            }
            System.arraycopy(array, 0, array2, 6, array.length);
        }
        catch (Exception ex) {
            Logger.log(0, false, TAG, "Password Parsing Error: " + ex.getMessage());
            return -3;
        }
        this.sendCommand(array2);
        return 0;
    }

    protected int setInventoryCustomRead(final int cmdIndex, final int channelCount, final int errorCode, final String customPassword) {
        Logger.log(3, false, TAG, "indyInventoryCustomReadE710");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        this.cmdIndex = cmdIndex;
        this.channelCount = channelCount;
        this.errorCode = errorCode;
        this.customPassword = customPassword;
        this.isLocating = false;
        this.isLocationAppend = false;
        this.isPhase = false;
        this.isFrequency = false;
        this.isRssiLimit = false;
        this.setState(0, 13238271);
        this.setState(1, 0);
        InventoryController.reset();
        this.commandState.reset();
        this.commandState.setCommand(47);
        ((SerialReadThreadE710)this.readThread).pause();
        InventoryController.reset();
        this.sendCommand(new byte[]{0x00, 78});
        return 0;
    }

    protected int readMemory(final int bank, final int addr, final int rCnt, final String password) {
        Logger.log(3, false, TAG, "indyReadE710");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        this.setState(0, this.getState());
        this.setState(4, 0);
        InventoryController.reset();
        this.commandState.reset();
        this.commandState.setCommand(13);
        final int pwdValue = ByteUtils.hexToInt(password);
        final byte[] array = new byte[12];
        final byte[] addrBytes = ByteUtils.intToBytes(addr);
        final byte[] pwdBytes = ByteUtils.intToBytes(pwdValue);
        array[0] = 0;
        array[1] = 37;
        array[2] = (byte) (bank & 0xFF);
        System.arraycopy(addrBytes, 0, array, 3, addrBytes.length);
        array[7] = (byte)(rCnt & 0xFF);
        System.arraycopy(pwdBytes, 0, array, 8, pwdBytes.length);
        this.sendCommand(array);
        this.startAccessCmdE710Thread(0L);
        return 0;
    }

    protected int setAccessSwitchMode(final String newPassword, final String oldPassword, final int bank, final int startBitPos, final int selectMaskBitLength, final String mask, final int command) {
        Logger.log(3, true, TAG, "indyWriteE710 3");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        if (newPassword == null || oldPassword == null) {
            Logger.log(3, true, TAG, "Access Pwd is null!");
            return -1;
        }
        if (command == 82) {
            if (newPassword.equals("00000000")) {
                Logger.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::It should be New-Password is Non zero!");
                return -1;
            }
            if (mask == null) {
                Logger.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::mask is null");
                return -4;
            }
        }
        else if (command == 83 && oldPassword.equals("00000000")) {
            Logger.log(3, true, TAG, "ACCESS_SWITCH_NORMAL_MODE::It should be Old-Password is Non zero!");
            return -1;
        }
        if (mask != null) {
            if (startBitPos > 64 - mask.length()) {
                return -5;
            }
            if (selectMaskBitLength > mask.length() * 4) {
                return -6;
            }
        }
        if (startBitPos < 0 || selectMaskBitLength < 0) {
            return -5;
        }
        // Bit pointer of the mask; the EPC bank starts after its 16-bit header
        int bitPointer = startBitPos * 4;
        if (bank == 1) {
            bitPointer += 16;
        }
        InventoryController.reset();
        this.commandState.reset();
        this.commandState.setCommand(command);
        this.setState(0, this.getState());
        this.setState(8, 0);
        final byte[] newPwdBytes = ByteUtils.intToBytes(ByteUtils.hexToInt(newPassword));
        final byte[] oldPwdBytes = ByteUtils.intToBytes(ByteUtils.hexToInt(oldPassword));
        byte[] array2;
        if (command == 82) {
            Logger.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_PRIVATE_MODE");
            final byte[] maskBytes = ByteUtils.hexToBytes(mask);
            array2 = new byte[newPwdBytes.length + 2 + oldPwdBytes.length + 3 + maskBytes.length];
            array2[0] = 0;
            array2[1] = 80;
            System.arraycopy(newPwdBytes, 0, array2, 2, newPwdBytes.length);
            System.arraycopy(oldPwdBytes, 0, array2, 2 + newPwdBytes.length, oldPwdBytes.length);
            final int offset = 2 + newPwdBytes.length + oldPwdBytes.length;
            array2[offset] = (byte)(bank & 0xFF);
            array2[offset + 1] = (byte)(bitPointer & 0xFF);
            array2[offset + 2] = (byte)(selectMaskBitLength & 0xFF);
            System.arraycopy(maskBytes, 0, array2, offset + 3, maskBytes.length);
        }
        else if (command == 83) {
            Logger.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_NORMAL_MODE");
            array2 = new byte[newPwdBytes.length + 2 + oldPwdBytes.length];
            array2[0] = 0;
            array2[1] = 81;
            System.arraycopy(newPwdBytes, 0, array2, 2, newPwdBytes.length);
            System.arraycopy(oldPwdBytes, 0, array2, 2 + newPwdBytes.length, oldPwdBytes.length);
        }
        else {
            Logger.log(3, true, TAG, "indyWriteE710 3::ERROR");
            array2 = null;
        }
        this.sendCommand(array2);
        this.startAccessCmdE710Thread(0L);
        return 0;
    }

    protected int writeLockPasswords(final int firstBank, final String firstData, final int secondBank, final String secondData, final int thirdBank, final String thirdData, final String accessPwd, final int bank, final int startBitPos, final int selectMaskBitLength, final String mask, final int command) {
        Logger.log(3, false, TAG, "indyWriteE710 2");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        if (mask == null) {
            Logger.log(3, true, TAG, "indyWriteE710 2::mask is null");
            return -4;
        }
        final int maxStartBitPos = 64 - mask.length();
        int result = -5;
        if (startBitPos > maxStartBitPos) {
            return -5;
        }
        if (selectMaskBitLength > mask.length() * 4) {
            return -6;
        }
        if (startBitPos >= 0 && selectMaskBitLength >= 0) {
            int bitPointer = startBitPos * 4;
            if (bank == 1) {
                bitPointer += 16;
            }
            InventoryController.reset();
            this.commandState.reset();
            this.commandState.setCommand(command);
            this.setState(0, this.getState());
            this.setState(8, 0);
            String firstTrimmed;
            byte[] firstBytes;
            int length;
            byte firstLength;
            byte firstBankByte;
            if (firstData != null && (firstTrimmed = firstData.replaceAll(" ", "")).length() > 0) {
                firstBytes = ByteUtils.hexToBytes(firstTrimmed);
                length = firstBytes.length;
                firstLength = (byte)(firstBytes.length & 0xFF);
                firstBankByte = (byte)(firstBank & 0xFF);
            } else {
                length = 0;
                firstLength = 0;
                firstBankByte = 0;
                firstBytes = null;
            }
            String secondTrimmed;
            byte[] secondBytes;
            byte secondLength;
            byte secondBankByte;
            if (secondData != null && (secondTrimmed = secondData.replaceAll(" ", "")).length() > 0) {
                secondBytes = ByteUtils.hexToBytes(secondTrimmed);
                length += secondBytes.length;
                secondLength = (byte)(secondBytes.length & 0xFF);
                secondBankByte = (byte)(secondBank & 0xFF);
            } else {
                secondBankByte = 0;
                secondLength = 0;
                secondBytes = null;
            }
            String thirdTrimmed;
            byte thirdLength;
            byte thirdBankByte;
            byte[] thirdBytes;
            if (thirdData != null && (thirdTrimmed = thirdData.replaceAll(" ", "")).length() > 0) {
                thirdBytes = ByteUtils.hexToBytes(thirdTrimmed);
                length += thirdBytes.length;
                thirdLength = (byte)(thirdBytes.length & 0xFF);
                thirdBankByte = (byte)(thirdBank & 0xFF);
            } else {
                thirdLength = 0;
                thirdBankByte = 0;
                thirdBytes = null;
            }
            String maskTrimmed;
            byte[] maskBytes;
            if (mask != null && (maskTrimmed = mask.replaceAll(" ", "")).length() > 0) {
                maskBytes = ByteUtils.hexToBytes(maskTrimmed);
                length += maskBytes.length;
            } else {
                maskBytes = null;
            }
            // 8-byte header, 4-byte password and 3 bytes of bank, bit pointer and mask length
            length += 15;
            final byte[] packet = new byte[length];
            packet[0] = 0;
            packet[1] = 79;
            packet[2] = firstLength;
            packet[3] = firstBankByte;
            packet[4] = secondLength;
            packet[5] = secondBankByte;
            packet[6] = thirdLength;
            packet[7] = thirdBankByte;
            int offset;
            if (firstBytes != null && firstBytes.length > 0) {
                System.arraycopy(firstBytes, 0, packet, 8, firstBytes.length);
                offset = firstBytes.length + 8;
            } else {
                offset = 8;
            }
            if (secondBytes != null && secondBytes.length > 0) {
                System.arraycopy(secondBytes, 0, packet, offset, secondBytes.length);
                offset += secondBytes.length;
            }
            if (thirdBytes != null && thirdBytes.length > 0) {
                System.arraycopy(thirdBytes, 0, packet, offset, thirdBytes.length);
                offset += thirdBytes.length;
            }
            final byte[] pwdBytes = ByteUtils.intToBytes(ByteUtils.hexToInt(accessPwd));
            System.arraycopy(pwdBytes, 0, packet, offset, pwdBytes.length);
            packet[offset + 4] = (byte) (bank & 0xFF);
            packet[offset + 5] = (byte) (bitPointer & 0xFF);
            packet[offset + 6] = (byte) (selectMaskBitLength & 0xFF);
            final int maskOffset = offset + 7;
            result = 0;
            if (maskBytes != null && maskBytes.length > 0) {
                System.arraycopy(maskBytes, 0, packet, maskOffset, maskBytes.length);
            }
            this.sendCommand(packet);
            this.startAccessCmdE710Thread(0L);
        }
        return result;
    }

    protected int encodeInformation(final int bank, final int startBitPos, final int selectMaskBitLength, final String newPassword, final String oldPassword, final int maskBank, final int maskPointer, final int maskLength, final String mask, final int command) {
        Logger.log(3, false, TAG, "indyEncodeInformationE710");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        InventoryController.reset();
        this.commandState.reset();
        this.commandState.setCommand(command);
        if (newPassword != null && newPassword.length() > 0) {
            final byte[] dataBytes = ByteUtils.hexToBytes(newPassword.replaceAll(" ", ""));
            if (mask != null && mask.length() > 0) {
                final byte[] maskBytes = ByteUtils.hexToBytes(mask.replaceAll(" ", ""));
                final byte[] array = new byte[dataBytes.length + 19 + maskBytes.length];
                array[0] = 0;
                array[1] = 85;
                final byte[] bankBytes = ByteUtils.intToCompactBytes(bank);
                if (bankBytes != null && bankBytes.length > 0) {
                    System.arraycopy(bankBytes, 0, array, 2, bankBytes.length);
                    final int bankLength = bankBytes.length;
                    array[2 + bankLength] = (byte)(startBitPos & 0xFF);
                    int offset = bankLength + 4;
                    array[bankLength + 3] = (byte)(selectMaskBitLength & 0xFF);
                    if (dataBytes != null && dataBytes.length > 0) {
                        System.arraycopy(dataBytes, 0, array, offset, dataBytes.length);
                        offset += dataBytes.length;
                        if (oldPassword != null && oldPassword.length() > 0) {
                            final byte[] pwdBytes = ByteUtils.intToBytes(ByteUtils.hexToInt(oldPassword.replaceAll(" ", "")));
                            System.arraycopy(pwdBytes, 0, array, offset, pwdBytes.length);
                            offset += pwdBytes.length;
                            array[offset] = (byte)(maskBank & 0xFF);
                            array[offset + 1] = (byte)(maskPointer & 0xFF);
                            array[offset + 2] = (byte)(maskLength & 0xFF);
                            if (maskBytes != null && maskBytes.length > 0) {
                                System.arraycopy(maskBytes, 0, array, offset + 3, maskBytes.length);
                                this.sendCommand(array);
                                return 0;
                            }
                        }
                    }
                }
            }
        }
        return -3;
    }

    protected int writeMemory(final int bank, final int addr, final String data, final String password, final int command) {
        Logger.log(3, false, TAG, "indyWriteE710 1");
        if (this.isSledAvailable() == false) {
            return -1;
        }
        InventoryController.reset();
        this.commandState.reset();
        this.commandState.setCommand(command);
        final int length = data.length();
        if (length % 4 != 0) {
            return -1;
        }
        final int wordCount = length / 4;
        final int pwdValue = ByteUtils.hexToInt(password);
        this.setState(0, this.getState());
        this.setState(8, 0);
        final byte[] addrBytes = ByteUtils.intToBytes(addr);
        final byte[] dataBytes = ByteUtils.hexToBytes(data);
        final byte[] pwdBytes = ByteUtils.intToBytes(pwdValue);
        final byte[] array = new byte[dataBytes.length + 4 + 7];
        array[0] = 0;
        array[1] = 38;
        array[2] = (byte) (bank & 0xFF);
        System.arraycopy(addrBytes, 0, array, 3, addrBytes.length);
        System.arraycopy(dataBytes, 0, array, 7, dataBytes.length);
        System.arraycopy(pwdBytes, 0, array, dataBytes.length + 7, 4);
        this.sendCommand(array);
        this.startAccessCmdE710Thread(0L);
        return 0;
    }

// Command builders for E710 sled tag access, settings, channel tables and selection criteria.

    private SledSession session;


    /////////// Indy Access inventory State


    int regionCode;

    private String statusText;


    /**
     * Sends the E710 lock command.
     * @param memoryBank : Memory bank for lock
     * @param lock_value : Lock value
     * @param pw : Access password
     * @return 0 on success, -1 if the sled is not available
     */
    protected int lock(final byte memoryBank, final byte lock_value, final String pw)
    {
        Logger.log(3, false, TAG, "indyLockE710");
        if (!isSledAvailable()) {
            return -1;
        }
        // Every command first calls setState(0, getState()), then sets its own power-of-two flag:
        // lock 16, kill 32, block write 64, erase 128, perma lock 256, register read 512, register
        // or selection write 1024, OEM read 2048, OEM write 4096.
        this.setState(0, getState() );
        this.setState(16, 0);

        // Any running inventory is stopped before the access command is sent.
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(12);

        int nCount = 4;
        byte[] btAccessPw = ByteUtils.intToBytes(ByteUtils.passwordToInt(pw));
        byte[] btCommandArray = new byte[nCount + btAccessPw.length];

        // Frame: 0x00, opcode, bank, lock value, then the password bytes from offset 4.
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x27;        //opcode
        btCommandArray[2] = memoryBank;  //memory bank
        btCommandArray[3] = lock_value;  //lock value
        System.arraycopy(btAccessPw, 0, btCommandArray, nCount, btAccessPw.length);

        sendCommand(btCommandArray);
        startAccessCmdE710Thread(0);

        return 0;
    }

    /**
     * Sends the E710 kill command.
     *
     * @param killPW : Kill password
     * @param accessPW : Access password
     * @return 0 on success, -1 if the sled is not available
     */
    protected int kill(final String killPW, final String accessPW)
    {
        Logger.log(3, false, TAG, "indyKillE710");
        if (!isSledAvailable()) {
            return -1;
        }
        this.setState(0, getState() );
        this.setState(32, 0);

        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(10);

        // The kill password uses its own conversion, not passwordToInt.
        int nKillPw   = ByteUtils.killPasswordToInt(killPW);
        int nAccessPw = ByteUtils.passwordToInt(accessPW);

        byte[] btkillPW   = ByteUtils.intToBytes(nKillPw);
        byte[] btAccessPw = ByteUtils.intToBytes(nAccessPw);

        // Frame: 0x00, opcode, kill password bytes, access password bytes.
        byte[] btCommandArray = new byte[btkillPW.length + 2 + btAccessPw.length];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x28;            //opcode

        System.arraycopy(btkillPW, 0, btCommandArray, 2, btkillPW.length);

        // The access password goes at fixed offset 6. That equals 2 plus the kill password length
        // only while intToBytes yields four bytes, which gives a 10-byte frame.
        System.arraycopy(btAccessPw, 0, btCommandArray, 6, btAccessPw.length);

        sendCommand(btCommandArray);
        startAccessCmdE710Thread(0);
        return 0;
    }

    /**
     * Sends the E710 block write command. The data length has to be a multiple of four.
     * @param memtype
     * @param startAddr
     * @param data
     * @param pw
     * @return 0 on success, -1 on failure
     */
    protected int blockWrite(final int  memtype, final int  startAddr, final String data, final String pw)
    {
        Logger.log(3, false, TAG, "indyBlockWriteE710::szData = "+ data + " ,szData.length = "+data.length());

        if (!isSledAvailable()) {
            return -1;
        }
        this.setState(0, getState() );

        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(2);

        int nwordCount = 0;
        int nCount = 4;
        int nAddr = startAddr;

        // Data is hex text with four characters per word, so "123" is refused. The refusal comes
        // after the inventory was stopped and commandState was set, but before flag 64 is set.
        if(data.length() % 4 != 0)
        {
            return -1;
        }
        else
        {
            nwordCount = data.length() / 4;
        }

        this.setState(64, 0);

        int nAccessPw = ByteUtils.passwordToInt(pw);
        byte[] parameter = ByteUtils.hexToBytes(data);
        byte[] btAccessPw = ByteUtils.intToBytes(nAccessPw);
        byte[] btAddr = ByteUtils.intToBytes(nAddr);

        // The 11 extra bytes are three header bytes, four address bytes and four password bytes.
        // Data starts at offset 7 and the password follows the data.
        byte[] btCommandArray = new byte[parameter.length + 11];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x38;        //opcode
        btCommandArray[2] = (byte)memtype; //memory Type

        System.arraycopy(btAddr, 0, btCommandArray, 3, btAddr.length);

        System.arraycopy(parameter, 0, btCommandArray, 3 + nCount, parameter.length);

        System.arraycopy(btAccessPw, 0, btCommandArray, 3 + nCount + parameter.length, btAccessPw.length);

        sendCommand(btCommandArray);
        startAccessCmdE710Thread(0);

        return 0;
    }

    /**
     * Sends the E710 block erase command.
     * @param memtype
     * @param offset
     * @param count
     * @param pw
     * @return 0 on success, -1 if the sled is not available
     */
    protected int blockErase(final int memtype, final int offset, final int count, final String pw)
    {
        Logger.log(3, false, TAG, "indyBlockEraseE710");

        if (!isSledAvailable()) {
            return -1;
        }
        this.setState(0, getState() );
        this.setState(128, 0);

        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(9);

        int nAccessPw = ByteUtils.passwordToInt(pw);
        byte[] btOffset = ByteUtils.intToBytes(offset);
        byte[] btCount = ByteUtils.intToBytes(count);
        byte[] btAccessPw = ByteUtils.intToBytes(nAccessPw);

        // 15 bytes: three header bytes, then offset at 3, count at 7 and password at 11, each four
        // bytes wide.
        byte[] btCommandArray = new byte[15];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x3a;       //opcode
        btCommandArray[2] = (byte)memtype; //memory type

        System.arraycopy(btOffset, 0, btCommandArray, 3, btOffset.length);

        System.arraycopy(btCount, 0, btCommandArray, 7, btCount.length);

        System.arraycopy(btAccessPw, 0, btCommandArray, 11, btAccessPw.length);

        sendCommand(btCommandArray);
        startAccessCmdE710Thread(0);

        return 0;
    }

    /**
     * Sends the E710 block perma lock command.
     * @param memType
     * @param blockPtr
     * @param imask
     * @param lock
     * @param pw
     * @return 0 on success, -1 if the sled is not available
     */
    protected int blockPermaLock(final int memType, final int blockPtr, final int imask, final int lock, final String pw)
    {
        Logger.log(3, false, TAG, "indyBlockPermaLockE710");
        if (!isSledAvailable()) {
            return -1;
        }
        this.setState(0, getState() );
        this.setState(256, 0);

        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(7);

        // 12 bytes: the eight header bytes built below plus four password bytes.
        byte[] btCommandArray = new byte[12];
        byte[] btAccessPw = ByteUtils.intToBytes(ByteUtils.passwordToInt(pw));

        int commandIndex = 0;
        btCommandArray[commandIndex++] = 0x00;      //reserved
        btCommandArray[commandIndex++] = 0x39;      //opcode
        btCommandArray[commandIndex++] = (byte) (memType & 0xFF);        //memory type
        // Block pointer and mask go out as 16-bit big-endian values and higher bits are dropped,
        // so blockPtr 0x10102 is sent as 0x01, 0x02. The range keeps only its low byte.
        btCommandArray[commandIndex++] = (byte) ((blockPtr>>8) & 0xFF);  //block pointer (MSB)
        btCommandArray[commandIndex++] = (byte) (blockPtr & 0xFF);       //block pointer (LSB)
        btCommandArray[commandIndex++] = (byte) (imask & 0xFF);          //block range
        btCommandArray[commandIndex++] = (byte) ((lock>>8) & 0xFF);      //block mask (MSB)
        btCommandArray[commandIndex++] = (byte) (lock & 0xFF);           //block mask (LSB)

        System.arraycopy(btAccessPw, 0, btCommandArray, commandIndex, btAccessPw.length);

        sendCommand(btCommandArray);
        startAccessCmdE710Thread(0);

        return 0;
    }

	/**
     * Returns a stored E710 setting as text.
     * @param setting : Setting id
     * @return the setting value, "" for an unknown id, null if the sled is not available
     */
    protected String getSetting(int setting)
    {
        Logger.log(3, false, TAG, "indyGetSettingE710");
        String res = "";
        if (!isSledAvailable()) {
            // Returns null here, while an unknown id returns "" below, so callers can tell the two
            // apart.
            return null;
        }

        switch(setting)
        {
            case 50:
                res = String.format("%d", settings.getSoftwareVersion());
                break;
            case 51:
                res = String.format("%d", settings.getHardwareVersion());
                break;
            case 52:
                res = String.format("%d", settings.getFirmwareVersion());
                break;

            case 45:
                // power limitation mask as four bytes in hex
                byte[] btPower = new byte[4];
                for (int i = 0; i < 4; i++) {
                    // Splits the mask big-endian, so 0x0000FFFF becomes the bytes 00 00 FF FF.
                    btPower[i] = (byte) ((settings.getPowerLimitationMask() >> (24 - i * 8)) & 0xFF);
                }
                // A mask of 0, or one with the top bit set (negative as an int), gives "0" instead
                // of the hex text.
                res = String.format("%s", settings.getPowerLimitationMask() > 0 ? ByteUtils.bytesToHex(btPower) : "0");
                break;

            case 25:
                res = String.format("%d", settings.getReadThreadMode());
                break;

            case 17:
                res = String.format("%d", settings.getRssiMode());
                break;

            case 38:
                res = String.format("%d", settings.getRfMode());
                break;

            case 39:
                res = String.format("%d", settings.getExtendedMode());
                break;

            case 5:
                res = String.format("%d", settings.getWorkCountryCode());
                break;

            case 63:
                res = String.format("%d", (settings.getTxOverTemperature()));
                break;
            case 61:
                res = String.format("%b", settings.isTxTemperatureEnabled());
                break;
            case 62:
                res = String.format("%d", settings.getTxTemperatureThreshold());
                break;
            case 21:
                // A fixed string, not read from the sled.
                res = "5.90.00.09";
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Reads an OEM setting from the E710.
     * @param setting : Setting id
     * @return the received value, -1 on failure
     */
    protected int getOemSetting(int setting)
    {
        Logger.log(3, false, TAG, "indyGetOemSettingE710");

        if (!isSledAvailable()) {
            return -1;
        }
        int nResult = 0;
        byte[] btCommandArray = null;
        this.setState(0, getState() );
        this.setState(2048, 0);
        commandState.reset();
        // The setting id doubles as the command id in commandState.
        commandState.setCommand(setting);

        switch(setting)
        {
            case 11:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x23;
                nResult = sendCommand(btCommandArray);
                break;

            case 68:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x44;
                nResult = sendCommand(btCommandArray);
                break;

            case 24:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x06;
                nResult = sendCommand(btCommandArray);
                break;

            case 44:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x3C;
                nResult = sendCommand(btCommandArray);
                break;

            case 84:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x52;
                nResult = sendCommand(btCommandArray);
                break;

            case 90:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x62;
                nResult = sendCommand(btCommandArray);
                break;

            case 94:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x64;
                nResult = sendCommand(btCommandArray);
                break;

            case 91:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x2C;
                nResult = sendCommand(btCommandArray);
                break;

            default:
                this.setState(0, getState());
                return -1;
        }

        // A send result of 0 counts as failure as well as -1.
        if(nResult <= 0){    // Failed : -1
            this.setState(0, getState());
            return -1;
        }
        startIndySettingThread(0);
        Logger.log(3, false, TAG, "end indyGetOemSettingE710");

        // The reply is read from getOutput right after startIndySettingThread returns. A null
        // output means no value and gives -1.
        if(getOutput() == null)
            return -1;

        return ByteUtils.toInt(getOutput());
    }

    /**
     * Requests the enabled channel table from the E710.
     * @return 0 on success, -1 on failure
     */
    protected int internalGetRegEnableChannel() {
        int nResult = 0;
        byte[] btCommandArray = null;

        this.setState(0, getState() );
        commandState.reset();
        commandState.setCommand(0);
        this.setState(512, 0);
        // Cleared before the request so the reply fills a fresh list, which the callers then copy
        // into an array.
        channelList.clear();

        btCommandArray = new byte[2];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x36;
        nResult = sendCommand(btCommandArray);

        if(nResult <= 0){    // Failed : -1
            this.setState(0, getState());
            return -1;
        }
        startIndySettingThread(400);
        Logger.log(3, false, TAG, "end internalGetRegEnableChannelE710");

        if(nResult > 0)
            return 0;

        return -1;
    }

	/**
     * Requests the default channel table from the E710.
     * @return 0 on success, -1 on failure
     */
    protected int internalGetRegDefaultChannels() {
        int nResult = 0;
        byte[] btCommandArray = null;

        this.setState(0, getState() );
        commandState.reset();
        commandState.setCommand(0);
        this.setState(512, 0);
        channelList.clear();

        btCommandArray = new byte[2];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x35;
        nResult = sendCommand(btCommandArray);

        if(nResult <= 0){    // Failed : -1
            this.setState(0, getState());
            return -1;
        }
        startIndySettingThread(400);
        Logger.log(3, false, TAG, "end internalGetRegDefaultChannelsE710");

        if(nResult > 0)
            return 0;

        return -1;
    }
    /**
     * Reads the default channel table of the current region.
     * @return temp : Received Channel Table Data, null on failure
     */
    protected String[] getRegDefaultChannels() {
        Logger.log(3, false, TAG, "indyGetRegDefaultChannelsE710");
        String [] temp = null;
        // The region is read first and handed to updateFrequencyTable once the channel reply
        // arrives, with a 20 ms sleep between the two requests. If the read fails, nRegion is -1
        // and is passed on as it is.
        int nRegion = getOemSetting(11);
        ByteUtils.sleep(20L);
        int nResult = internalGetRegDefaultChannels();
        if(nResult == 0)
        {
            updateFrequencyTable(nRegion);

            temp = new String[channelList.size()];
            for (int i = 0; i < channelList.size(); i++) {
                temp[i] = channelList.get(i);
            }
        }
        return temp;
    }

    /**
     * Reads the enabled channel table of the current region.
     * @return temp : Received Channel Table Data, null on failure
     */
    protected String[] getRegEnableChannels() {
        Logger.log(3, false, TAG, "indyGetRegEnableChannelE710");
        String [] temp = null;
        // Same order as getRegDefaultChannels: region first, a 20 ms sleep, then the channel
        // request.
        int nRegion = getOemSetting(11);
        Logger.log(3, true, TAG, "indyGetRegEnableChannelE710::region = "+nRegion);
        ByteUtils.sleep(20L);
        int nResult = internalGetRegEnableChannel();
        if(nResult == 0)
        {
            updateFrequencyTable(nRegion);

            temp = new String[channelList.size()];
            for (int i = 0; i < channelList.size(); i++) {
                temp[i] = channelList.get(i);
            }
        }
        return temp;
    }

    /**
     * Sends the global band to the E710.
     * @param nGlobalband : Band Data Int
     * @return nResult : result of the send
     */
    private int sendGlobalBand(int nGlobalband){
        int nResult = 0;
        // Set before sending, so it stays true whatever the send returns.
        this.bandChanged = true;

        // Uses opcode 0x24, the same as setOemSetting case 11.
        byte[] btMakersetData = ByteUtils.intToBytes(nGlobalband);
        byte[] btCommandArray = new byte[btMakersetData.length + 2];

        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x24;        //opcode

        System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);

        nResult = sendCommand(btCommandArray);

        return nResult;
    }

    // Scales channel strings of four or five digits to a common unit.
    private String[] convertChannels(String [] channels) {
        String[] convChannels = new String[channels.length];
        for (int i=0; i<channels.length; i++)
        {
            int nLength = channels[i].length();
            // Four-digit channels are scaled by 100 and five-digit ones by 10; other lengths stay
            // as they are. For example, "9175" and "91750" both become "917500". A null entry
            // throws, and parseInt throws NumberFormatException on non-digit text.
            int nExp = nLength == 4 ? 100 : nLength == 5 ? 10 : 1;
            int nValue = Integer.parseInt(channels[i])*nExp;
            convChannels[i] = String.valueOf(nValue);
            Logger.log(0, true, TAG, "Channel(int) = "+ nValue + " ,Channel(str) = "+ convChannels[i] + " ,channels["+i+"] = "+ channels[i]+ " ,Convert Channels["+i+"]" + convChannels[i]);
        }
        return  convChannels;
    }

    /**
     * Sets the global band and its channel table.
     * @param setting : Setting id
     * @param nRegion : Band Data Int
     * @param channels : Channel table
     * @return 0 on success, -1 if the sled is not available or the table can't be sent, -3 on a bad argument
     */
    protected int setRegSetting(int setting, int nRegion, String [] channels)
    {
        Logger.log(3, false, TAG, "indySetRegSettingE710 1");
        if (!isSledAvailable()) {
            return -1;
        }

        // A null or empty table is refused with -3 before any state changes or command is sent.
        if (channels == null || channels.length == 0)
        {
            Logger.log(3, true, TAG, "no channel table");
            return -3;
        }

        // Regions outside 0..40 are refused in the same way, before the band is touched.
        if(nRegion > 40 || nRegion < 0)
        {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        this.setState(0, getState() );

        commandState.reset();
        commandState.setCommand(setting);

        byte[] btMakersetData = null;
        byte[] btCommandArray = null;

        this.setState(1024, 0);

        // The band goes out before the channel table, and its send result is not looked at.
        sendGlobalBand(nRegion);

        String [] argChannels = convertChannels(channels);

        // Listeners get event 21 before readerState takes the new band and channels. The channels
        // stored are the scaled ones, not the caller's text.
        this.notifyCallback(0, 21, 0, null);

        settings.setGlobalBand(nRegion);
        settings.setChannels(argChannels);
        int nRegNum = argChannels.length;
        // Frame: 0x00, opcode, group byte, count byte, then four bytes per channel, so three
        // channels give 4 + 3*4 = 16 bytes. The count byte keeps only the low eight bits of the
        // table length.
        btCommandArray = new byte[4 + (nRegNum * 4)];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x37;        //opcode
        btCommandArray[2] = (byte)(nRegion & 0xFF);  //Group
        btCommandArray[3] = (byte)(nRegNum & 0xFF);  //Channel Register Number

        int nCommandArray = 4;

        for(int i=0; i<nRegNum; i++){
            // Each scaled channel is written as four bytes after the four header bytes.
            btMakersetData = ByteUtils.intToBytes(ByteUtils.toInt(argChannels[i]));
            System.arraycopy(btMakersetData, 0, btCommandArray, nCommandArray, btMakersetData.length);
            nCommandArray += 4;
        }

        if (sendCommand(btCommandArray) <= 0) {
            this.setState(0, getState());
            return -1;
        }

        startIndySettingThread(0);

        return 0;
    }

    /**
     * Sends a register setting that takes an option and a time value.
     * @param nSetting : Setting id
     * @param szOption : Option value
     * @param szTime : Time value
     * @return the received value, -1 on failure
     */
    protected int getRegSettingFor(int nSetting, String szOption, String szTime)
    {
        Logger.log(3, false, TAG, "indyGetRegSettingE710 1");
        if (!isSledAvailable()) {
            return -1;
        }
        int nResult = 0;
        byte[] btCommandArray = null;
        int nOption = ByteUtils.toIntOrDefault(szOption, 0);
        int nTime = ByteUtils.toIntOrDefault(szTime, 0);
        this.setState(0, getState());

        if(commandState == null)
            commandState = new CommandSequence();
        commandState.reset();
        commandState.setCommand(nSetting);

        this.setState(512, 0);

        switch(nSetting)
        {
            case 89:
                    int nFixedTimeValue = 5;
                    // Five-byte periodic block: a flag byte, then four time bytes. Option 0 leaves
                    // it all zero and option 1 sets flag 0x01 and copies nTime. Any other option
                    // also sends zeros, because a new array starts zeroed.
                    byte[] btperiodicTime = new byte[5];
                    if( 0 == nOption) {
                        btperiodicTime[0] = 0x00;
                        btperiodicTime[1] = 0;
                        btperiodicTime[2] = 0;
                        btperiodicTime[3] = 0;
                        btperiodicTime[4] = 0;
                    }
                    else if( 1 == nOption)
                    {
                        btperiodicTime[0] = 0x01;
                        byte[] ntperiodicTime = ByteUtils.intToBytes(nTime);
                        System.arraycopy(ntperiodicTime, 0, btperiodicTime, 1, ntperiodicTime.length);
                    }
                    // 5 + 2 gives a seven-byte frame: 0x00, opcode, then the periodic block.
                    nFixedTimeValue += 2;
                    btCommandArray = new byte[nFixedTimeValue];
                    btCommandArray[0] = (byte)0x00;
                    btCommandArray[1] = (byte)0x80;  //opcode
                    System.arraycopy(btperiodicTime,0,btCommandArray,2,5);
                    nResult = sendCommand(btCommandArray);
                    break;
            case 97:
                btCommandArray = new byte[3];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x59;
                btCommandArray[2] = (byte)(nOption & 0xFF);
                nResult = sendCommand(btCommandArray);
                break;
            default:
                break;
        }
        // A setting id without a case leaves nResult at 0, so it is reported as failure here
        // without sending anything.
        if(nResult <= 0){    // Failed : -1
            this.setState(0, getState());
            return -1;
        }
        startIndySettingThread((nSetting == 36)?700:0);
        Logger.log(3, false, TAG, "end indyGetRegSettingE710 1");

        if(getOutput() == null)
            return -1;

        return ByteUtils.toInt(getOutput());
    }

    /**
     * Reads a register setting from the E710.
     * @param setting : Setting id
     * @return the received value, -1 on failure
     */
    protected int getRegSetting(int setting)
    {
        Logger.log(3, false, TAG, "indyGetRegSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }
        int nResult = 0;
        byte[] btCommandArray = null;
        this.setState(0, getState());

        if(commandState == null)
            commandState = new CommandSequence();
        commandState.reset();
        commandState.setCommand(setting);

        this.setState(512, 0);
        switch(setting)
        {
            case 19:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x10;
                nResult = sendCommand(btCommandArray);
                break;

            case 22:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x00;
                nResult = sendCommand(btCommandArray);
                break;

            case 26:
            // Settings 26, 28 and 33 send the same request. Only the id stored in commandState
            // tells them apart.
            case 28:
            case 33:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x0A;
                nResult = sendCommand(btCommandArray);
                break;

            case 31:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x04;
                nResult = sendCommand(btCommandArray);
                break;

            case 36:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x1E;
                nResult = sendCommand(btCommandArray);
                break;

            case 88:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x48;
                nResult = sendCommand(btCommandArray);
                break;

            case 95:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = (byte)0x81;
                nResult = sendCommand(btCommandArray);
                break;

            case 25:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x08;
                nResult = sendCommand(btCommandArray);
                break;

            case 52:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x0E;
                nResult = sendCommand(btCommandArray);
                break;

            case 51:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x12;
                nResult = sendCommand(btCommandArray);
                break;

            case 38:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x14;
                nResult = sendCommand(btCommandArray);
                break;
            case 39:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x16;
                nResult = sendCommand(btCommandArray);
                break;
            case 40:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x0C;
                nResult = sendCommand(btCommandArray);
                break;

            default:
                break;
        }
        // Ids without a case send nothing and return -1 here.
        if(nResult <= 0){    // Failed : -1
            this.setState(0, getState());
            return -1;
        }
        startIndySettingThread((setting == 36)?700:0);
        Logger.log(3, false, TAG, "end indyGetRegSettingE710");

        if(getOutput() == null)
            return -1;

        return ByteUtils.toInt(getOutput());
    }

    /**
     * Stores an E710 setting locally.
     * @param setting : Setting id
     * @param value : Setting value
     * @return 0 on success, -1 if the sled is not available
     */
    protected  int setSetting(int setting, String value)
    {
        Logger.log(3, false, TAG, "indySetSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }

        int nTemp;
        int nfValue = ByteUtils.toIntOrDefault(value, 0);
        // Only stores values in readerState and sends nothing. Unknown ids are ignored and still
        // return 0.
        switch(setting)
        {

            case 5:
                settings.setWorkCountryCode(nfValue);
                break;
            case 50:
                settings.setSoftwareVersion(nfValue);
                break;
            case 63:
                settings.setTxOverTemperature(nfValue);
                // Setting 63 also passes the same value to setSimpleInventory.
                setSimpleInventory( nfValue );
                break;
            case 17:
                settings.setTagFocusMode(nfValue);
                break;

            case 45:
                // The mask is cleared first, so a value that isn't exactly eight characters leaves
                // it at 0. A null value throws NullPointerException here.
                settings.setPowerLimitationMask(0);
                if(value.length() == 8)
                {
                    byte[] btPower = ByteUtils.hexToBytes(value);
                    // Big-endian assembly, the inverse of the split in getSetting: "0000FFFF"
                    // gives 65535.
                    nTemp  = (btPower[0] & 0xFF) << 24;
                    nTemp += (btPower[1] & 0xFF) << 16;
                    nTemp += (btPower[2] & 0xFF) << 8;
                    nTemp += (btPower[3] & 0xFF);

                    settings.setPowerLimitationMask(nTemp);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Sends an OEM setting to the E710.
     * @param setting : Setting id
     * @param value : Setting value
     * @return 0 on success, -1 on failure
     */
    protected int setOemSetting(int setting, String value)
    {
        Logger.log(3, false, TAG, "indySetOemSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }
        int result = 0;
        byte[] btMakersetData;
        int nmakerset = 0;
        byte[] btCommandArray;
        commandState.reset();
        commandState.setCommand(setting);
        nmakerset = ByteUtils.toIntOrDefault(value, 0);
        this.setState(0, getState());
        this.setState(4096, 0);

        switch (setting){

            case 24:
                settings.setLinkProfile(nmakerset);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = "+ nmakerset );

                btMakersetData = ByteUtils.intToBytes(nmakerset);
                btCommandArray = new byte[2 + btMakersetData.length];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x07;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                break;
            case 11:
                // As in setRegSetting, event 21 goes out before readerState takes the band.
                this.notifyCallback(0, 21, 0, null);
                settings.setGlobalBand(nmakerset);
                btMakersetData = ByteUtils.intToBytes(nmakerset);
                btCommandArray = new byte[2 + btMakersetData.length];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x24;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                Logger.log(3, false, TAG, "mSettings.nGlobalBand = "+ nmakerset );
                break;

            case 43:
                settings.setPowerLimitation(nmakerset);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = "+ nmakerset );

                btMakersetData = ByteUtils.intToBytes(nmakerset);
                // Six bytes are the two header bytes plus four value bytes; 91 and 94 below use
                // the same layout.
                btCommandArray = new byte[6];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x3D;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                break;

            case 91:
                settings.setTagFocus(nmakerset);
                Logger.log(3, false, TAG, "mSettings.setTagFocus = "+ nmakerset );

                btMakersetData = ByteUtils.intToBytes(nmakerset);
                btCommandArray = new byte[6];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x2D;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                break;

            case 94:
                settings.setPackageVersion(nmakerset);
                Logger.log(3, false, TAG, "mSettings.setPackageVersion = "+ nmakerset );

                btMakersetData = ByteUtils.intToBytes(nmakerset);
                btCommandArray = new byte[6];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x65;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                break;
            case 90:
                Logger.log(3, false, TAG, "mSettings.RFMODE_EXPANSION = "+ nmakerset );
                btMakersetData = ByteUtils.intToBytes(nmakerset);

                btCommandArray = new byte[2 + btMakersetData.length];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x63;        //opcode

                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);

                // Setting 90 returns the parsed reply directly and skips the checks below.
                // Integer.parseInt throws NumberFormatException if the output isn't decimal text.
                if(sendCommand(btCommandArray) < 0){    // Failed : -1
                    this.setState(0, getState());
                    return -1;
                }

                startIndySettingThread(0);

                if(getOutput() == null)
                    return -1;

                return Integer.parseInt(getOutput());

            case 84:
                settings.setGen2XState(nmakerset);
                Logger.log(3, false, TAG, "mSettings.setGen2XState = "+ nmakerset );
                btCommandArray = new byte[3];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x53;        //opcode
                // The value is sent as a single byte.
                btCommandArray[2] = ByteUtils.toByte(nmakerset);
                result = sendCommand(btCommandArray);
                break;

            case 74:
                btMakersetData = ByteUtils.intToBytes(nmakerset);
                btCommandArray = new byte[2 + btMakersetData.length];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x1A;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                break;

            case 75:
                // Setting 75 sends only the opcode, with no value.
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x1B;        //opcode
                result = sendCommand(btCommandArray);
                break;
            case 68:
                settings.setPreamble(nmakerset);
                btCommandArray = new byte[3];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x45;        //opcode
                btCommandArray[2] = ByteUtils.toByte(nmakerset);
                result = sendCommand(btCommandArray);
                break;
            default:
                break;
        }

        Logger.log(3, false, TAG, "indySetSettingE710::nResult = "+ result );

        // Only a negative result fails here. An unknown id leaves result at 0 and still starts the
        // setting thread.
        if(result < 0) { // Failed : -1
            this.setState(0, getState());
            return -1;
        }

        startIndySettingThread(0);

        if(getOutput() == null)
            return -1;

        // For 24, 43 and 68, setting 36 is read again. That call replaces commandState and the
        // state, and its value is dropped.
        if( ( (setting == 24) ||
              (setting == 43) ||
              (setting == 68)) && (result > 0) )
            getRegSetting(36);


        // Negative results were returned above, so this always returns 0.
        if (result >= 0)
            return 0;
        else
            return result;
    }

    /**
     * Applies selection criteria to the E710.
     * @param setting : Setting id
     * @param objSelect : Selection criteria
     * @return 0 on success, -1 on failure
     */
    protected int setRegSelSetting(int setting, SelectionCriterias objSelect)
    {
        Logger.log(3, false, TAG, "indySetRegSelSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }

        int nResult = 0;
        this.setState(0, getState() );

        commandState.reset();
        commandState.setCommand(setting);

        this.setState(1024, 0);

       // Only 37 does anything; other ids leave nResult at 0 and return -1.
       switch(setting)
       {
            case 37 :
                copySelectionCriterias(objSelect);
                nResult = applySelection();
                break;
        }

        // Clears the 1024 flag set above, whether or not the selection applied.
        this.setState(0, 1024);

        // applySelection has to return a positive value for success.
        if(nResult > 0){
            return 0;
        }

        return -1;
    }

   String cmdString;
   protected int triggerMode = 0;
   /**
    * A CopyOnWriteArrayList lets one thread add entries while another iterates without a
    * ConcurrentModificationException.
    */

   protected int setRegSetting(int reg, String data1, String data2, String data3, String data4) {
      int dataInt = 0;
      int result = 0;
      Logger.log(3, false, TAG, "indySetRegSettingE710");
      if(!this.isSledAvailable()) {
         return -1;
      } else {
         this.setState(0, this.getState());
         this.commandState.reset();
         this.commandState.setRegister(reg);
         // Unparseable data1 falls back to 0, so a bad value is still written to the reader as 0.
         dataInt = ByteUtils.parseIntOrDefault(data1, 0);
         // The state is set before any frame is built, and the result check below clears it again
         // on failure.
         this.setState(1024, 0);
         byte[] pData;
         byte[] sendData;
         byte industrialMode;
         switch(reg) {
         case 19:
            this.scanSetting.setReg19Value(dataInt);
            pData = ByteUtils.toBytes(dataInt);
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 17;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 25:
            this.scanSetting.setReg25Value(dataInt);
            // Registers 25, 38, 39, 51 and 52 encode the value read back from readerConfig, while
            // 19, 31, 40 and 62 encode dataInt directly.
            pData = ByteUtils.toBytes(this.scanSetting.getReg25Value());
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 9;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 27:
            // Register 27 sends no frame of its own; the result is whatever removeSelection()
            // returns after the condition is built.
            this.makeSelectCondition(dataInt, data2, ByteUtils.parseInt(data3), ByteUtils.parseInt(data4));
            result = this.removeSelection();
            break;
         case 31:
            this.scanSetting.setReg31Value(dataInt);
            pData = ByteUtils.toBytes(dataInt);
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 5;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 33:
            this.scanSetting.setReg33Param2(ByteUtils.parseIntOrDefault(data2, 0));
            this.scanSetting.setReg33Param1(dataInt);
            this.scanSetting.setReg33Param3(ByteUtils.parseIntOrDefault(data3, 0));
            // Frame is 0, 11, then param2, param1, param3 and a trailing 0, each cut to its low 8
            // bits; e.g. a param1 of 300 goes out as 44.
            sendData = new byte[]{0, 11, (byte)(ByteUtils.parseIntOrDefault(data2, 0) & 255), (byte)(dataInt & 255), (byte)(ByteUtils.parseIntOrDefault(data3, 0) & 255), 0};
            result = this.sendCommand(sendData);
            break;
         case 38:
            this.scanSetting.setReg38Value(dataInt);
            pData = ByteUtils.toBytes(this.scanSetting.getReg38Value());
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 21;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 39:
            this.scanSetting.setReg39Value(dataInt);
            pData = ByteUtils.toBytes(this.scanSetting.getReg39Value());
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 23;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 40:
            this.scanSetting.setReg40Value(dataInt);
            pData = ByteUtils.toBytes(dataInt);
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 13;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 51:
            this.scanSetting.setReg51Value(dataInt);
            pData = ByteUtils.toBytes(this.scanSetting.getReg51Value());
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 19;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 52:
            this.scanSetting.setReg52Value(dataInt);
            pData = ByteUtils.toBytes(this.scanSetting.getReg52Value());
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 15;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 61:
            // Only the exact texts "1" and "0" change the stored flag; any other value leaves it
            // as it was but still sends dataInt as one byte.
            if(data1.equals("1")) {
               this.scanSetting.setReg61Enabled(true);
            } else if(data1.equals("0")) {
               this.scanSetting.setReg61Enabled(false);
            }

            sendData = new byte[]{0, 67, (byte)dataInt};
            result = this.sendCommand(sendData);
            break;
         case 62:
            this.scanSetting.setReg62Value(dataInt);
            pData = ByteUtils.toBytes(dataInt);
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 65;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 87:
            this.scanSetting.setReg87Value(dataInt);
            industrialMode = ByteUtils.toByte(dataInt);
            sendData = new byte[]{0, 73, industrialMode};
            result = this.sendCommand(sendData);
            break;
         case 96:
            Logger.log(3, true, TAG, "indySetRegSettingE710:" + dataInt);
            this.scanSetting.setReg96Value(dataInt);
            sendData = new byte[]{0, -126, (byte)dataInt};
            result = this.sendCommand(sendData);
            break;
         case 98:
            this.scanSetting.setReg87Value(dataInt);
            this.scanSetting.setReg98Data(data2);
            // Frame is 0, 96, the low byte of data1, then the bytes of data2 parsed as an int (0
            // if unparseable).
            pData = ByteUtils.toBytes(ByteUtils.parseIntOrDefault(data2, 0));
            sendData = new byte[pData.length + 3];
            sendData[0] = 0;
            sendData[1] = 96;
            sendData[2] = (byte)(dataInt & 255);
            System.arraycopy(pData, 0, sendData, 3, pData.length);
            result = this.sendCommand(sendData);
         }

         // A register not listed in the switch leaves result at 0, so it lands here: nothing is
         // sent, the state is cleared and -1 is returned.
         if(result <= 0) {
            Logger.log(3, false, TAG, "nResult Error");
            this.setState(0, this.getState());
            return -1;
         } else {
            this.startIndySettingThread(0L);
            Logger.log(3, false, TAG, "end indySetRegSettingE710");
            // Only positive results reach this line, so it always yields 0; the raw send count is
            // not passed on.
            return result > 0?0:-1;
         }
      }
   }

   protected String processSBCmdString(byte cmd) {
      Logger.log(3, false, TAG, "processSBCmdStringE710");
      if(!this.isSledAvailable()) {
         return Integer.toString(-1);
      } else {
         this.commandState.reset();
         this.commandState.setCommand(cmd);
         // -93 is the only command accepted here; any other byte returns "-1" without sending.
         switch(cmd) {
         case -93:
            this.setState(66608, 0);
            break;
         default:
            return Integer.toString(-1);
         }

         if(this.writeEncodedByte(cmd) <= 0) {
            this.setState(0, this.getState());
            return Integer.toString(-1);
         } else {
            this.startSdResponseThread(0L);
            Logger.log(3, false, TAG, "end processSBCmdString");
            // A null output is reported as the string "-1", the same text returned when the sled
            // is unavailable or the command is rejected.
            return this.getOutput() == null?Integer.toString(-1):this.getOutput();
         }
      }
   }

   protected int processSBCmd(byte sbCmd) {
      Logger.log(3, false, TAG, "processSBCmdE710 1");
      if(!this.isSledAvailable()) {
         return -1;
      } else {
         this.commandState.reset();
         this.commandState.setCommand(sbCmd);
         switch(sbCmd) {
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
            this.setState(66624, 0);
            break;
         case -60:
         case -59:
         case -56:
            this.setState(66624, 0);
            break;
         case -45:
         case -43:
            this.setState(66608, 0);
            break;
         default:
            this.setState(0, this.getState());
            return -1;
         }

         if(this.writeEncodedByte(sbCmd) <= 0) {
            this.setState(0, this.getState());
            return -1;
         } else {
            this.startSdResponseThread(0L);
            Logger.log(3, false, TAG, "end processSBCmdE710");
            // A reply that parses to -1 cannot be told apart from a send or availability failure.
            return this.getOutput() == null?-1:ByteUtils.parseInt(this.getOutput());
         }
      }
   }

   protected int processSBCmdWithData(byte cmd, byte[] data) {
      Logger.log(3, false, TAG, "processSBCmdE710 b");
      if(!this.isSledAvailable()) {
         return -1;
      } else {
         this.commandState.reset();
         this.commandState.setCommand(cmd);
         switch(cmd) {
         case -128:
         case -64:
         case -63:
         case -58:
         case -55:
         case -9:
            this.setState(66624, 0);
            break;
         case -57:
            this.setState(66608, 0);
            break;
         default:
            this.setState(0, this.getState());
            return -1;
         }

         if(this.writeEncoded(cmd, data) <= 0) {
            this.setState(0, this.getState());
            return -1;
         } else {
            this.startSdResponseThread(0L);
            Logger.log(3, false, TAG, "end processSBCmdE710 b");
            return this.getOutput() == null?-1:ByteUtils.parseInt(this.getOutput());
         }
      }
   }

   protected String processSDCmdString(byte cmd) {
      Logger.log(3, false, TAG, "processSDCmdStringE710 1");
      if(!this.isSledAvailable()) {
         return Integer.toString(-1);
      } else {
         this.commandState.reset();
         this.commandState.setCommand(cmd);
         switch(cmd) {
         case 0:
            this.setState(65616, 0);
            break;
         case 9:
            this.setState(66080, 0);
            break;
         case 16:
            this.setState(65856, 0);
            break;
         case 23:
            this.setState(66400, 0);
            break;
         case 24:
            this.setState(66560, 0);
            break;
         case 75:
            this.setState(67328, 0);
            break;
         case -71:
            this.setState(66832, 0);
            break;
         case -69:
            this.setState(66864, 0);
            break;
         case -67:
            this.setState(66896, 0);
            break;
         case -65:
            this.setState(66928, 0);
            break;
         default:
            this.setState(0, this.getState());
            return Integer.toString(-1);
         }

         if(this.sendByteCommand(cmd) <= 0) {
            this.setState(0, this.getState());
            return Integer.toString(-1);
         } else {
            this.startSdResponseThread(0L);
            Logger.log(3, false, TAG, "end processSDCmdStringE710 1");
            // Unlike the other string variant, a null output is returned as null here.
            return this.getOutput();
         }
      }
   }

   protected int processSDCmd1(byte cmd) {
      Logger.log(3, false, TAG, "processSDCmd 1::cmd = " + cmd);
      if(!this.isSledAvailable()) {
         return -1;
      } else {
         this.commandState.reset();
         this.commandState.setCommand(cmd);
         byte[] data = null;
         int resp_timeout = 0;
         switch(cmd) {
         case -128:
            // the command byte is followed by four bytes from getCurrentTime()
            this.setState(65792, 0);
            data = this.getCurrentTime();
            if(this.sendBytes(new byte[]{cmd, data[0], data[1], data[2], data[3]}) <= 0) {
               this.setState(0, this.getState());
               return -1;
            } else {
               this.startSdResponseThread(0L);
               if(this.getOutput() == null) {
                  return -1;
               }

               return ByteUtils.parseInt(this.getOutput());
            }
         default:
            this.setState(0, this.getState());
            return -1;
         case -124:
            this.setState(65808, 0);
            resp_timeout = 10000;
            break;
         case -111:
            this.setState(66048, 0);
            break;
         case -96:
            resp_timeout = 1000;
            this.setState(66448, 0);
            break;
         // This command does not wait for a reply: the callback fires and the state is set first,
         // then the byte is sent, and 0 is returned whether or not the write succeeded.
         case -77:
            this.notifyCallback(4, 89, 0, null);
            this.setState(66640, 0);
            this.sendByteCommand((byte)-77);
            return 0;
         case -75:
            this.setState(66672, 0);
            break;
         case -73:
            this.setState(66704, 0);
            break;
         // The reply is parsed explicitly as base 10 and returned before the shared send path
         // below.
         case -44:
            this.setState(67424, 0);
            if(this.sendByteCommand(cmd) <= 0) {
               this.setState(0, this.getState());
               return -1;
            } else {
               this.startSdResponseThread(0L);
               Logger.log(3, false, TAG, "end processSDCmd 1");
               return this.getOutput() == null?-1:ByteUtils.parseIntRadix(this.getOutput(), 10);
            }
         case 1:
            this.setState(65632, 0);
            break;
         case 2:
            this.setState(65648, 0);
            break;
         case 7:
            this.setState(65680, 0);
            break;
         case 8:
            this.setState(65584, 0);
            break;
         case 17:
            this.setState(65920, 0);
            break;
         case 18:
            this.setState(65936, 0);
            break;
         case 19:
            this.setState(65904, 0);
            break;
         case 20:
            this.setState(66064, 0);
            break;
         case 21:
            this.setState(66368, 0);
            break;
         case 22:
            this.setState(66384, 0);
            break;
         case 25:
            this.setState(66944, 0);
            break;
         case 28:
            this.setState(66592, 0);
            break;
         // State is cleared before sending, so no response is awaited; a successful write returns
         // 0 rather than parsed output.
         case 29:
            this.setState(0, this.getState());
            if(this.sendByteCommand(cmd) <= 0) {
               return -1;
            }

            return 0;
         case 31:
            this.setState(67360, 0);
            break;
         case 64:
            this.setState(67088, 0);
            break;
         case 65:
            this.setState(67104, 0);
            break;
         case 66:
            this.setState(67120, 0);
            break;
         case 67:
            this.setState(67136, 0);
            break;
         case 68:
            this.setState(67152, 0);
            break;
         case 69:
            this.setState(67168, 0);
            break;
         case 70:
            this.setState(67184, 0);
            break;
         case 71:
            this.setState(67200, 0);
            break;
         case 72:
            this.setState(67216, 0);
            break;
         case 112:
            this.setState(65552, 0);
            break;
         case 113:
            this.setState(65568, 0);
            break;
         case -31:
         case -30:
         case -29:
         case -28:
         case -27:
            switch(cmd) {
            case -31:
               this.setState(66160, 0);
               resp_timeout = 2500;
               break;
            case -30:
               this.setState(66176, 0);
               resp_timeout = 2500;
               break;
            case -29:
               this.setState(66192, 0);
               resp_timeout = 2500;
               break;
            case -28:
               this.setState(66304, 0);
               resp_timeout = 2500;
               break;
            case -27:
               this.setState(66320, 0);
               resp_timeout = 2500;
            }
         }

         // commands 8, 112 and 113 go out through writeCmdByte, all others through transmitCmdByte
         if(cmd != 8 && cmd != 112 && cmd != 113) {
            if(this.sendByteCommand(cmd) <= 0) {
               this.setState(0, this.getState());
               return -1;
            }
         } else if(this.writeCmdByte(cmd) <= 0) {
            this.setState(0, this.getState());
            return -1;
         }

         // A resp_timeout of 0 is passed for every command that sets no timeout of its own; only
         // -124 (10000), -96 (1000) and -31 to -27 (2500 each) override it.
         this.startSdResponseThread((long)resp_timeout);
         Logger.log(3, false, TAG, "end processSDCmd 1");
         return this.getOutput() == null?-1:ByteUtils.parseInt(this.getOutput());
      }
   }

   protected int processSDCmd2(byte cmd, byte data) {
      Logger.log(3, false, TAG, "processSDCmdE710 2");
      if(!this.isSledAvailable()) {
         return -1;
      } else {
         this.commandState.reset();
         this.commandState.setCommand(cmd);
         switch(cmd) {
         case -123:
            this.setState(65824, 0);
            break;
         case -122:
            this.setState(65840, 0);
            break;
         case -119:
            this.setState(65888, 0);
            break;
         case -117:
            this.setState(67344, 0);
            break;
         case -112:
            this.setState(65872, 0);
            break;
         case -109:
            this.setState(66336, 0);
            break;
         case -108:
            this.setState(66352, 0);
            break;
         case -106:
            this.setState(66576, 0);
            break;
         case -76:
            this.setState(66656, 0);
            break;
         case -74:
            this.setState(66688, 0);
            break;
         case -47:
            this.setState(67392, 0);
            // For -47 any non-null reply counts as success and 0 is returned; the reply text is
            // not parsed.
            if(this.sendBytes(new byte[]{cmd, data}) <= 0) {
               this.setState(0, this.getState());
               return -1;
            } else {
               this.startSdResponseThread(0L);
               Logger.log(3, false, TAG, "end processSDCmd 2");
               if(this.getOutput() == null) {
                  Logger.log(3, false, TAG, "Region Info is NULL!!!");
                  return -1;
               }

               return 0;
            }
         default:
            this.setState(0, this.getState());
            return -1;
         }

         // Every accepted command goes out as a two-byte frame: the command followed by the single
         // data byte.
         if(this.sendBytes(new byte[]{cmd, data}) <= 0) {
            this.setState(0, this.getState());
            return -1;
         } else {
            this.startSdResponseThread(0L);
            Logger.log(3, false, TAG, "end processSDCmd 2");
            return this.getOutput() == null?-1:ByteUtils.parseInt(this.getOutput());
         }
      }
   }

   protected int processSDCmd3(byte cmd, byte[] data) {
      Logger.log(3, false, TAG, "processSDCmd 3");
      if(!this.isSledAvailable()) {
         return -1;
      } else {
         this.commandState.reset();
         this.commandState.setCommand(cmd);
         switch(cmd) {
         case -72:
            this.setState(66816, 0);
            break;
         case -70:
            this.setState(66848, 0);
            break;
         case -68:
            this.setState(66880, 0);
            break;
         case -66:
            this.setState(66912, 0);
            break;
         case -46:
            this.setState(67376, 0);
            break;
         case -45:
            this.setState(67408, 0);
            break;
         default:
            this.setState(0, this.getState());
            return -1;
         }

         // Frame is the command byte followed by data; e.g. cmd -72 with data {1, 2} sends {-72,
         // 1, 2}, and null data sends the command byte alone.
         byte[] send_cmd = null;
         if(data != null) {
            send_cmd = new byte[data.length + 1];
            send_cmd[0] = cmd;

            for(int i = 0; i < data.length; ++i) {
               send_cmd[i + 1] = data[i];
            }
         } else {
            send_cmd = new byte[]{cmd};
         }

         if(this.sendBytes(send_cmd) <= 0) {
            this.setState(0, this.getState());
            return -1;
         } else {
            this.startSdResponseThread(0L);
            Logger.log(3, false, TAG, "end processSDCmd 3");
            return this.getOutput() == null?-1:ByteUtils.parseInt(this.getOutput());
         }
      }
   }

   protected SelectionCriterias getRegSelSetting(int reg) {
      Logger.log(3, false, TAG, "indyGetRegSelSetting");
      if(!this.isSledAvailable()) {
         return null;
      } else {
         // The busy flag and state are cleared before reading; only register 30 yields criteria,
         // every other register returns null.
         this.busy = false;
         this.setState(0, this.getState());
         this.commandState.reset();
         this.commandState.setRegister(reg);
         SelectionCriterias result = null;
         if(reg == 30) {
            result = this.readSelectionCriteria();
         }

         Logger.log(3, false, TAG, "end indyGetRegSelSetting");
         return result;
      }
   }

   /**
    * Stopping the old reader first keeps at most one SerialReadThreadE710 running; synchronized
    * stops a concurrent stop from racing this start.
    */
   private synchronized void startReadThread2() {
      Logger.log(3, false, TAG, "startReadThreadE710");
      this.stopReadThread2();
      this.readThread = new SerialReadThreadE710(this, this.serialHandler);
      this.readThread.setName("SerialReadThreadE710");
      // 10 is Thread.MAX_PRIORITY.
      this.readThread.setPriority(10);
      this.readThread.start();
   }

   private synchronized void stopReadThread2() {
      Logger.log(3, false, TAG, "stopReadThreadE710");
      if(this.readThread != null) {
         Logger.log(3, true, TAG, "### ThrName = " + this.readThread.getName());

         // requestStop() asks the loop to end and join() waits for it, so the thread has finished
         // before release() runs.
         try {
            ((SerialReadThreadE710)this.readThread).requestStop();
            if(this.readThread.isAlive()) {
               this.readThread.join();
               Logger.log(3, true, TAG, "###JOIN::ThrName = " + this.readThread.getName());
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         ((SerialReadThreadE710)this.readThread).release();
         this.readThread = null;
      }

   }

   /**
    * Returns false without sending anything when the sled is unavailable or readerConfig is null;
    * otherwise returns true regardless of each write's result.
    */
   protected boolean setSettingsDefault() {
      Logger.log(3, false, TAG, "setSettingsDefault");
      if(!this.isSledAvailable()) {
         return false;
      } else if(this.scanSetting == null) {
         return false;
      } else {
         this.scanSetting.resetDefaults();
         this.displaySetting.resetDefaults();
         // Registers are written in a fixed order, 33, 19, 31, 40 and then setting 25, with 20 ms
         // pauses between writes.
         this.setRegSetting2(33, Integer.toString(this.scanSetting.getReg33Param1()), Integer.toString(this.scanSetting.getReg33Param2()), Integer.toString(this.scanSetting.getReg33Param3()), "0");
         ByteUtils.sleep(20L);
         this.setRegSetting2(19, Integer.toString(this.scanSetting.getReg19Value()), (String)null, (String)null, "0");
         ByteUtils.sleep(20L);
         this.setRegSetting2(31, Integer.toString(this.scanSetting.getReg31Value()), (String)null, (String)null, "0");
         ByteUtils.sleep(20L);
         this.setRegSetting2(40, Integer.toString(this.scanSetting.getReg40Value()), (String)null, (String)null, "0");
         ByteUtils.sleep(20L);
         this.setSetting2(25, this.getSettingString(25));
         ByteUtils.sleep(20L);
         // The defaults end by rebuilding register 27 with a condition built from 1 and two zeros,
         // which then runs removeSelection().
         this.setRegSetting2(27, "1", (String)null, "0", "0");
         return true;
      }
   }

   /**
    * Same write order and pauses as setSettingsDefault, but readerConfig is not null-checked here;
    * instead of clearing the selection it rewrites the stored criteria, and only when there is at
    * least one.
    */
   private void loadSettings() {
      Logger.log(3, false, TAG, "loadSettings");
      this.setRegSetting2(33, Integer.toString(this.scanSetting.getReg33Param1()), Integer.toString(this.scanSetting.getReg33Param2()), Integer.toString(this.scanSetting.getReg33Param3()), "0");
      ByteUtils.sleep(20L);
      this.setRegSetting2(19, Integer.toString(this.scanSetting.getReg19Value()), (String)null, (String)null, "0");
      ByteUtils.sleep(20L);
      this.setRegSetting2(31, Integer.toString(this.scanSetting.getReg31Value()), (String)null, (String)null, "0");
      ByteUtils.sleep(20L);
      this.setRegSetting2(40, Integer.toString(this.scanSetting.getReg40Value()), (String)null, (String)null, "0");
      ByteUtils.sleep(20L);
      this.setSetting2(25, this.getSettingString(25));
      ByteUtils.sleep(20L);
      if(this.selectionCriterias != null && this.selectionCriterias.getCriteria() != null && this.selectionCriterias.getCriteria().size() > 0) {
         this.writeSelectionCriterias();
      }

   }

   /**
    * Both arguments must be non-null; otherwise sledOpened is cleared and false is returned before
    * any state is touched.
    */
   protected boolean reInit(Context appContext, Handler sledLHandler) {
      Logger.log(3, false, TAG, "reInit");
      if(appContext != null && sledLHandler != null) {
         // Output is preset to "-1" so that a read before any reply parses as failure.
         this.setOutput("-1");
         this.fwUpdateState = 0;
         this.setEnabled(false);
         this.frameSequence = 0;
         this.bandChanged = false;
         // Holders are created only when missing, so an existing configuration survives a reinit.
         if(this.responseQueue == null) {
            this.responseQueue = new CopyOnWriteArrayList<>();
         }

         if(this.channelList == null) {
            this.channelList = new ArrayList<>();
         }

         if(this.commandState == null) {
            this.commandState = new CommandSequence();
         }

         if(this.carrierSetting == null) {
            this.carrierSetting = new CarrierSetting();
         }

         if(this.powerSetting == null) {
            this.powerSetting = new PowerSetting();
         }

         if(this.scanSetting == null) {
            this.scanSetting = new ScanSetting();
         }

         if(this.displaySetting == null) {
            this.displaySetting = new DisplaySetting();
         }

         if(this.notifySetting == null) {
            this.notifySetting = new NotifySetting();
         }

         if(this.buzzerSetting == null) {
            this.buzzerSetting = new BuzzerSetting();
         }

         this.context = appContext;
         this.handler = sledLHandler;
         // An existing connector is rebound to the new context and handler instead of being
         // replaced.
         if(this.connector == null) {
            this.connector = new PortConnector(this.context, this.serialHandler);
         } else {
            this.connector.update(this.context, this.serialHandler);
         }

         // The result of open() is not consulted; reInit returns true once the open has been
         // requested.
         this.connector.open();
         // The barcode controller is bound only while the barcode side is not ready, and its
         // resume listener is cleared each time.
         if(!this.barcodeReady) {
            if(this.barcodeController == null) {
               this.barcodeController = new BarcodeController(this.context, this);
            } else {
               this.barcodeController.reInit(this.context, this);
            }

            this.barcodeController.registerReceiver();
            this.barcodeController.openBarcode((BCResumeListener)null);
         }

         return true;
      } else {
         Logger.log(0, true, TAG, "SLED Open Error");
         this.sledOpened = false;
         return false;
      }
   }


/**
 * Serial link to the sled through the "sled" system service. Type 1 ("R2000") opens at 230400 baud
 * with startReadThread, and type 2 ("Exxx") opens at 921600 baud with startReadThread2. Close
 * paths pick the matching stop method by the read thread's name.
 */
	


	
	
	

	private boolean sledFlag = false;

	
	
	
	



	/**
	 * Fetches a fresh SledManager, closes the port, then stops whichever read thread is running.
	 * It returns false if the service or SLED class is unavailable.
	 */
	private boolean forceCloseSled() {
        String tag = TAG;

        try {
            SledManager localSled = (SledManager) context.getSystemService("sled");
            sledManager = localSled;
            if (localSled == null) {
                Logger.log(2, true, tag, "forceInitState::SledManager is null");
                return false;
            }

            sledManager.BBSledClose();
            Logger.log(0, true, tag, "forceInitState::SledClose");

            // The read thread's name decides which stop method applies; a thread with any other
            // name is left running.
            if (readThread != null) {
                if(readThread.getName().equals("SerialReadThread")) {
                    Logger.log(2, true, tag, "forceInitState::stopReadThread");
                    stopReadThread();
                } else if(readThread.getName().equals("SerialReadThreadE710")) {
                    Logger.log(2, true, tag, "forceInitState::stopReadThreadE710");
                    stopReadThread2();
                }
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, tag, "forceInitState::Can't find SLED class");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean openSledIntegrated() {
	    String tag = TAG;
        Logger.log(2, false, tag, "openSledIntegrated");
        int type;
        int ready_state = -1;
	    try {
            // Wakeup is attempted before any port is closed or opened. A negative result leads to
            // one more wakeup attempt after the R2000 open, and if that also fails the method
            // returns false.
            type = wakeupSerialInternal();

            // forceCloseSled refetches sledManager from the system service, so openSledFlex below
            // reuses that fresh instance. Only NoClassDefFoundError is caught there; a
            // NoSuchMethodError from the close reaches the handler below.
            forceCloseSled();

            if(openSledFlex("R2000")) {
                if(type >= 0) {
                    ByteUtils.sleep(150L);

                    // Waits 150 ms after opening before querying command 0x08. The ready state
                    // selects whether the R2000 link is kept.
                    ready_state = processSdCmd((byte) 0x08);

                    Logger.log(4, true, tag, "openSledIntegrated::connecting state = " + ready_state + " ," + "150");
                } else {
                    type = wakeupSerialInternal();
                    Logger.log(2, true, tag, "openSledIntegrated::retry wakeup -> " + type);

                    if(type >= 0) {
                        ByteUtils.sleep(150L);

                        ready_state = processSdCmd((byte) 0x08);

                        Logger.log(4, true, tag, "openSledIntegrated::connecting state = " + ready_state + " ," + "150");

                    } else {
                        Logger.log(2, true, tag, "openSledIntegrated::retry wakeup failed");
                        return false;
                    }
                }
                // States 1 and 0 keep the R2000 link, while -1 and -32 close it and reopen as
                // Exxx. Any other state keeps the R2000 link unchanged.
                switch(ready_state) {
                    case 1:
                    case 0:
                        Logger.log(2, true, tag, "> ready_state");
                        break;
                    case -1:
                    case -32:
                        forceCloseSled();
                        // The result of the Exxx open is ignored, so the method still returns true
                        // when it fails.
                        openSledFlex("Exxx");
                        Logger.log(2, true, tag, "##########ADD DELAY 150##########");
                        ByteUtils.sleep(150L);
                        break;
                }
            } else {
                Logger.log(2, true, tag, "openSledIntegrated::switching");

                openSledFlex("Exxx");
                Logger.log(2, true, tag, "##########ADD DELAY 150##########");
                ByteUtils.sleep(150L);

            }
            return true;

        }catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "NoSuchMethodError");
            Logger.log(0, true, TAG, "Open [Exxx] failed, Try Open [R2000]");

            SledManager localSled;
            if(sledManager == null) {
                localSled = (SledManager) context.getSystemService("sled");
                sledManager = localSled;
            } else {
                localSled = sledManager;
            }
            if (localSled != null) {
                localSled.BBSledClose();
                stopReadThread2();
                return openSled("R2000");
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "NoClassDefFoundError");
            Logger.log(0, true, TAG, "Open [Exxx] failed, Try Open [R2000]");

            if(sledManager == null) {
                SledManager localSled= (SledManager) context.getSystemService("sled");
                sledManager = localSled;
            }
            if (sledManager != null) {
                sledManager.BBSledClose();
                stopReadThread2();
                return openSled("R2000");
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "NullPointerExceptions");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exceptions");
            e.printStackTrace();
            return false;
        }
	    return false;
    }

    public boolean openSledFlexSwitch(String opt, int useIso7816) {
        int result = -1;
        String tag = TAG;
        // opt must not be null, because equals runs outside any try. Values other than "R2000" and
        // "Exxx" open nothing and return false.
        Logger.log(2, true, tag, "openSledFlexSwitch::type = " + (opt.equals("R2000") ? "R2000" : "Exxx"));

        SledManager localSled;
        try {
            // Reuses the cached sledManager if one exists; only a null cache fetches the system
            // service.
            if (sledManager == null) {
                localSled = (SledManager) context.getSystemService("sled");
                sledManager = localSled;
            } else {
                localSled = sledManager;
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "openSledFlexSwitch::Can't find SLED class");
            return false;
        }

        if (localSled != null) {
            if(opt.equals("R2000")) {
                try {
                    // Treats only -1 from BBSledOpenSwitch as failure, and any other result counts
                    // as open. On success the 100 ms sleep follows the start of the read thread.
                    result = localSled.BBSledOpenSwitch(230400, useIso7816);
                    Logger.log(0, true, tag, "openSledFlexSwitch::BBSledOpen");

                    if (result == -1) {
                        Logger.log(0, true, tag, "openSledFlexSwitch::SLED Open Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setModuleType(1);
                    startReadThread();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "openSledFlexSwitch:: Join with [R2000]");
                    return true;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSledFlexSwitch::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSledFlexSwitch::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "openSledFlexSwitch::NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "openSledFlexSwitch::Exception");
                    e.printStackTrace();
                    return false;
                }
            } else if(opt.equals("Exxx")) {
                try {
                    result = localSled.BBSledOpenSwitch(921600, useIso7816);
                    Logger.log(0, true, tag, "openSledFlexSwitch::BBSledOpenWithBaud");
                    if (result == -1) {
                        Logger.log(0, true, tag, "openSledFlexSwitch::SLED OpenWB Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setModuleType(2);
                    startReadThread2();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "openSledFlexSwitch:: Join with [Exxx]");
                    return true;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSledFlexSwitch::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSledFlexSwitch::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "openSledFlexSwitch::NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "openSledFlexSwitch::Exception");
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }

    public boolean openSledSwitch(String opt, int useIso7816) {
        int result = -1;
        String tag = TAG;
        Logger.log(2, true, tag, "openSled::type = " + (opt.equals("R2000") ? "R2000" : "Exxx"));
        try {
            // Unlike the Flex variants, this always refetches the system service and overwrites
            // sledManager.
            SledManager localSled = (SledManager) context.getSystemService("sled");

            sledManager = localSled;
            if (localSled == null) {
                Logger.log(2, true, tag, ">> SledManager is null <<");
                return false;
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find SLED class");
            return false;
        }

        if (this.sledManager != null) {
            if(opt.equals("R2000")) {
                try {
                    result = this.sledManager.BBSledOpenSwitch(230400, useIso7816);
                    if (result == -1) {
                        Logger.log(0, true, tag, "SLED Open Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setModuleType(1);
                    startReadThread();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "=>> Join with [R2000]");
                    return true;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSled::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSled::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "Exception");
                    e.printStackTrace();
                    return false;
                }
            } else if(opt.equals("Exxx")) {
                try {
                    result = this.sledManager.BBSledOpenSwitch(921600, useIso7816);
                    if (result == -1) {
                        Logger.log(0, true, tag, "SLED OpenWB Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setModuleType(2);
                    startReadThread2();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "=>> Join with [Exxx]");
                    return true;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSled::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSled::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "Exception");
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    public boolean openSledIntegratedSwitch(int useIso7816) {
        String tag = TAG;
        Logger.log(2, false, tag, "openSledIntegratedSwitch");
        int type;
        int ready_state = -1;
        try {
            type = wakeupSerialInternal();

            // Same sequence as openSledIntegrated but using the Switch calls. There is no extra
            // 150 ms delay after an Exxx reopen and no linkage-error fallback. It returns true
            // whatever the Exxx open returns.
            forceCloseSledSwitch(useIso7816);

            if(openSledFlexSwitch("R2000", useIso7816)) {
                if(type >= 0) {
                    ByteUtils.sleep(150L);

                    ready_state = processSdCmd((byte) 0x08);

                    Logger.log(4, true, tag, "openSledIntegratedSwitch::connecting state = " + ready_state + " ," + "150");
                } else {
                    type = wakeupSerialInternal();
                    Logger.log(2, true, tag, "openSledIntegratedSwitch::retry wakeup -> " + type);

                    if(type >= 0) {
                        ByteUtils.sleep(150L);

                        ready_state = processSdCmd((byte) 0x08);

                        Logger.log(4, true, tag, "openSledIntegratedSwitch::connecting state = " + ready_state + " ," + "150");

                    } else {
                        Logger.log(2, true, tag, "openSledIntegratedSwitch::retry wakeup failed");
                        return false;
                    }
                }
                switch(ready_state) {
                    case 1:
                    case 0:
                        Logger.log(2, true, tag, "> ready_state");
                        break;
                    case -1:
                    case -32:
                        forceCloseSledSwitch(useIso7816);
                        openSledFlexSwitch("Exxx",useIso7816);
                        break;
                }
            } else {
                Logger.log(2, true, tag, "openSledIntegratedSwitch::switching");
                openSledFlexSwitch("Exxx",useIso7816);
            }
            return true;

        }catch (NullPointerException e) {
            Logger.log(0, true, TAG, "NullPointerExceptions");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exceptions");
            e.printStackTrace();
            return false;
        }
    }

    public boolean closeSledSwitch(int useIso7816) {
        String tag = TAG;
        Logger.log(3, true, tag, "closeSledSwitch::start");
        // Worker threads are stopped before the read thread and the port close, so nothing is left
        // issuing commands on a closing port.
        stopIndySettingThread();
        stopSdResponseThread();
        stopInventoryResponseThread();
        stopAccessCmdThread();
        stopAccessCmdTimeoutThread();

        if (readThread != null){
            if(readThread.getName().equals("SerialReadThread")) {
                stopReadThread();
            } else if(readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThread2();
            }
        }

        // The channel list is cleared and dropped, so it must be rebuilt after the next open.
        if (channelList != null ) {
            channelList.clear();
            channelList = null;
        }

        // Stays -1 if sledManager is null or BBSledCloseSwitch is missing. The method then returns
        // false, yet the state below is still cleared.
        int i = -1;
        try {
            if (this.sledManager != null) {
                i = this.sledManager.BBSledCloseSwitch(useIso7816);
                Logger.log(0, true, tag, "closeSled::BBSledClose");
            }
        } catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "NoSuchMethodError");
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "NoClassDefFoundError");
        }

        if (barcodeController != null) {
            barcodeController.closeBarcode();
            barcodeController.unregisterReceiver();
            barcodeController = null;
        }

        if (connector != null) {
            connector.disconnect();
        }
        sledAvailable = false;
        resumeRequested = false;
        handler = null;

        // On failure sledManager is kept, so a later open or close can reuse it; it is nulled only
        // on a successful close.
        if (i == -1 ) {
            return false;
        }

        sledManager = null;

        Logger.log(3, true, tag, "closeSled::end");
        return true;
    }

    /**
     * Returns false when the service is absent or a SLED class or method is missing. The read
     * thread is stopped only after a successful close call.
     */
    private boolean forceCloseSledSwitch(int useIso7816) {
        String tag = TAG;

        try {
            SledManager localSled = (SledManager) context.getSystemService("sled");
            sledManager = localSled;
            if (localSled == null) {
                Logger.log(2, true, tag, "forceInitState::SledManager is null");
                return false;
            }

            sledManager.BBSledCloseSwitch(useIso7816);
            Logger.log(0, true, tag, "forceInitState::SledClose");

            if (readThread != null) {
                if(readThread.getName().equals("SerialReadThread")) {
                    Logger.log(2, true, tag, "forceInitState::stopReadThread");
                    stopReadThread();
                } else if(readThread.getName().equals("SerialReadThreadE710")) {
                    Logger.log(2, true, tag, "forceInitState::stopReadThreadE710");
                    stopReadThread2();
                }
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, tag, "forceInitState::Can't find SLED class");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "openSled::NoSuchMethodError");
            e.printStackTrace();
            return false;
        }
        return true;
    }

	public boolean openSled(String opt) {
	    int result = -1;
        String tag = TAG;
        Logger.log(2, true, tag, "openSled::type = " + (opt.equals("R2000") ? "R2000" : "Exxx"));
		try {
			SledManager localSled = (SledManager) context.getSystemService("sled");
			
			sledManager = localSled;
			if (localSled == null) {
				Logger.log(2, true, tag, ">> SledManager is null <<");
				return false;
			}
		} catch (NoClassDefFoundError e) {
			Logger.log(0, true, TAG, "Can't find SLED class");
			return false;
		}

		if (this.sledManager != null) {
		    if(opt.equals("R2000")) {
                // This R2000 path has no try block, so errors from BBSledOpen propagate to the
                // caller.
                result = this.sledManager.BBSledOpen();
                if (result == -1) {
                    Logger.log(0, true, tag, "SLED Open Error");
                    sledAvailable = false;
                    return false;
                }
                sledAvailable = true;
                setModuleType(1);
                startReadThread();
                ByteUtils.sleep(100L);
                Logger.log(2, true, tag, "=>> Join with [R2000]");
                return true;
		    } else if(opt.equals("Exxx")) {
                try {
                    // Exxx opens at 921600 baud through BBSledOpenWithBaud, while R2000 uses
                    // BBSledOpen with no baud argument.
                    result = this.sledManager.BBSledOpenWithBaud(921600);
                    if (result == -1) {
                        Logger.log(0, true, tag, "SLED OpenWB Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setModuleType(2);
                    startReadThread2();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "=>> Join with [Exxx]");
                    return true;
		        } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSled::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSled::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "Exception");
                    e.printStackTrace();
                    return false;
                }
		    }
		}
		return false;
	}
	
	public boolean openSledFlex(String opt) {
	    int result = -1;
        String tag = TAG;
        Logger.log(2, true, tag, "openSledFlex::type = " + (opt.equals("R2000") ? "R2000" : "Exxx"));

        SledManager localSled;
        try {
            // The cached sledManager is used when present, which is why callers run forceCloseSled
            // first to refresh it.
            if (sledManager == null) {
                localSled = (SledManager) context.getSystemService("sled");
                sledManager = localSled;
            } else {
                localSled = sledManager;
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "openSledFlex::Can't find SLED class");
            return false;
        }

        if (localSled != null) {
            if(opt.equals("R2000")) {
                // errors here reach the caller, which falls back to openSled
                result = localSled.BBSledOpen();
                Logger.log(0, true, tag, "openSledFlex::BBSledOpen");

                if (result == -1) {
                    Logger.log(0, true, tag, "openSledFlex::SLED Open Error");
                    sledAvailable = false;
                    return false;
                }
                sledAvailable = true;
                setModuleType(1);
                startReadThread();
                ByteUtils.sleep(100L);
                Logger.log(2, true, tag, "openSledFlex:: Join with [R2000]");
                return true;
            } else if(opt.equals("Exxx")) {
                try {
                    result = localSled.BBSledOpenWithBaud(921600);
                    Logger.log(0, true, tag, "openSledFlex::BBSledOpenWithBaud");
                    if (result == -1) {
                        Logger.log(0, true, tag, "openSledFlex::SLED OpenWB Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setModuleType(2);
                    startReadThread2();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "openSledFlex:: Join with [Exxx]");
                    return true;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSledFlex::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSledFlex::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "openSledFlex::NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "openSledFlex::Exception");
                    e.printStackTrace();
                    return false;
                }
            }
        }

		return false;
	}

    /**
     * Same teardown as closeSled but without any BBSledClose call, so it always returns true and
     * always drops sledManager.
     */
    public boolean closeSledInternal() {
        String tag = TAG;
        Logger.log(3, true, tag, "closeSledInternal::start");
        stopIndySettingThread();
        stopSdResponseThread();
        stopInventoryResponseThread();
        stopAccessCmdThread();
        stopAccessCmdTimeoutThread();

        if (readThread != null){
            if(readThread.getName().equals("SerialReadThread")) {
                stopReadThread();
            } else if(readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThread2();
            }
        }

        if (channelList != null ) {
            channelList.clear();
            channelList = null;
        }
        if (barcodeController != null) {
            barcodeController.closeBarcode();
            barcodeController.unregisterReceiver();
            barcodeController = null;
        }

        if (connector != null) {
            connector.disconnect();
        }
        sledAvailable = false;
        resumeRequested = false;
        handler = null;

        sledManager = null;

        Logger.log(3, true, tag, "closeSledInternal::end");
        return true;
    }

	public boolean closeSled() {
	    int i = -1;
        String tag1 = TAG;
        Logger.log(3, true, tag1, "closeSled::start");
		stopIndySettingThread();
		stopSdResponseThread();
		stopInventoryResponseThread();
        stopAccessCmdThread();
        stopAccessCmdTimeoutThread();

		if (readThread != null){
			if(readThread.getName().equals("SerialReadThread")) {
				stopReadThread();
			} else if(readThread.getName().equals("SerialReadThreadE710")) {
				stopReadThread2();
			}
		}

		if (channelList != null ) {
		    channelList.clear();
		    channelList = null;
		}
		
		// When sledManager is null, i stays -1 and the method returns false after clearing state.
		// Errors from BBSledClose are not caught here.
		if (this.sledManager != null) {
			i = this.sledManager.BBSledClose();
			Logger.log(0, true, tag1, "closeSled::BBSledClose");
		}
	    
		if (barcodeController != null) {
			barcodeController.closeBarcode();
			barcodeController.unregisterReceiver();
			barcodeController = null;
        }
		
		if (connector != null) {
			connector.disconnect();
		}
		sledAvailable = false;
		resumeRequested = false;
		handler = null;
		
		if (i == -1 ) {
			return false;
		}
		
        sledManager = null;

        Logger.log(3, true, tag1, "closeSled::end");
		return true;
	}
	
	@Override
	protected boolean startBcResume(BCResumeListener listener) {
		// A controller is created only when none exists, and a second call returns false without
		// replacing the listener. Both paths clear resumeRequested.
		if (barcodeController == null ) {
			barcodeController = new BarcodeController(this.context,this);
			barcodeController.registerReceiver();
			barcodeController.openBarcode(listener);
			resumeRequested = false;

			return true;
		}
		resumeRequested = false;

    	return false;
	}
	
	@Override
	protected boolean stopBcResume() {
		// Both paths set resumeRequested to true, even when no controller was running.
		if (barcodeController != null) {
			barcodeController.closeBarcode();
			barcodeController.unregisterReceiver();
			barcodeController = null;
			resumeRequested = true;

			return true;
        }

    	resumeRequested = true;
    	return false;
	}

	protected boolean isSledAvailable() {	
		
		// Logs only when unavailable; the flag itself is returned either way.
		if(!sledAvailable) {
			Logger.log(3, false, TAG, "Sled is not available");
		}	
		
		return sledAvailable;
	}
	
	protected void clearHotswap() {	
		hotswapActive = false;
	}

	protected boolean isHotswapState() {

		// Only logs; hotswapActive is cleared by clearHotswap and never set in this class.
		if( hotswapActive ) {
			Logger.log(3, false, TAG, "Sled is Hotswap State");
		}
		
		return hotswapActive;
	}

	@Override
	protected void setOutput(String result) {
		
		// While getState() is 0, output is left unchanged.
		if(getState()!=0){
			output = result;
		}
	}

	@Override
	protected String getOutput() {
		return output;
	}

	private boolean isConnected(byte[] response) {
		String tag = TAG;
		Logger.log(3, false, tag, "isConnected");
		switch(getModuleType()) {
		case 1:
			Logger.log(3, false, tag, "isConnected::R2000");
			// Type 1 returns true unless bytes 0, 1, 2 and 6 equal 83, 80, 3 and 5 respectively;
			// the response must hold at least 7 bytes. Type 2 always returns true, and any other
			// sled type returns false.
			if(response[0] != 83 || response[1] != 80 || response[2] != 3 || response[6] != 5){
				return true;
			}
			break;
		case 2:
			Logger.log(3, false, tag, "isConnected::Exxx");
			return true;
			
		}
	    return false;
	}
	
	/**
	 * Decodes a response frame into either a 14-digit timestamp string or a single decimal value.
	 * It returns null for a null or zero-length packet.
	 */
	private String getRtcPayload(byte[] packet){
		Logger.log(3, false, TAG, "getRtcPayload");
		if (packet == null) {
			return null;
		}
		
		StringBuilder builder;
		if (packet.length != 0) {
			// Frame length is big-endian in bytes 3 and 4, and the payload is that length minus 9
			// bytes, starting at offset 7. For example, a length of 0x000D (13) gives a 4-byte
			// payload copied from bytes 7 to 10. With module type 2 each of these sits one higher.
			int shift = getModuleType() == 2 ? 1 : 0;
			int length = (0xFF & packet[3 + shift]) * 256 + (0xFF & packet[4 + shift]) - shift;
			byte[] payload = new byte[length - 9];
			System.arraycopy(packet, 7 + shift, payload, 0, length - 9);
			int payloadLength = payload.length;
			if (payloadLength > 1) {
				builder = new StringBuilder();
				// bytes from last to first, each as 8 binary digits
				int k = payload.length - 1;
				while (k >= 0) {
					String[] byteArg = new String[1];
					// Formatting as two hex digits and parsing back in radix 16 yields the byte as
					// unsigned 0..255, so a negative byte such as -1 becomes 255 rather than a
					// sign-extended value. %8S right-aligns the binary digits in eight columns,
					// and the spaces become leading zeros below.
					byteArg[0] = Integer.toBinaryString(ByteUtils.parseInt(String.format("%02X", new Object[] { Byte.valueOf(payload[k]) }), 16));
					builder.append(String.format("%8S", byteArg));
					k--;
				}
				String[] secondArg = new String[1];
				String[] minuteArg = new String[1];
				String[] hourArg = new String[1];
				String[] dayArg = new String[1];
				String[] monthArg = new String[1];
				String[] yearArg = new String[1];
				// A 4-byte payload gives exactly 32 bits here, and the fields below read bits
				// 0..31. With a longer payload only the first 32 bits count, which come from the
				// last four bytes because the bytes were appended in reverse.
				String bits = builder.toString().replaceAll(" ", "0");
				builder.delete(0, builder.length());
				// bit fields: year since 2000 (6), month (4), day (5), hour (5), minute (6), second (6)
				int year = ByteUtils.parseInt(bits.substring(0, 6), 2) + 2000;
				int month = ByteUtils.parseInt(bits.substring(6, 10), 2);
				int day = ByteUtils.parseInt(bits.substring(10, 15), 2);
				int hour = ByteUtils.parseInt(bits.substring(15, 20), 2);
				int minute = ByteUtils.parseInt(bits.substring(20, 26), 2);
				int second = ByteUtils.parseInt(bits.substring(26, 32), 2);
				yearArg[0] = Integer.toString(year);
				StringBuilder withYear = builder.append(String.format("%4S", yearArg));
				monthArg[0] = Integer.toString(month);
				StringBuilder withMonth = withYear.append(String.format("%2S", monthArg));
				dayArg[0] = Integer.toString(day);
				StringBuilder withDay = withMonth.append(String.format("%2S", dayArg));
				hourArg[0] = Integer.toString(hour);
				StringBuilder withHour = withDay.append(String.format("%2S", hourArg));
				minuteArg[0] = Integer.toString(minute);
				StringBuilder withMinute = withHour.append(String.format("%2S", minuteArg));
				secondArg[0] = Integer.toString(second);
				// Result is 14 digits laid out as year(4) month(2) day(2) hour(2) minute(2)
				// second(2), each zero-padded; for example hour 9 becomes "09" and minute 5
				// becomes "05".
				return withMinute.append(String.format("%2S", secondArg)).toString().replaceAll(" ", "0");
			} else {
				// A 1-byte payload is returned as its unsigned decimal value instead of a
				// timestamp, so 0xFF gives "255".
				return Long.toString(Long.parseLong(String.format("%02X", new Object[] { Byte.valueOf(payload[0]) }), 16));
			}
		}
		return null;
	}

/**
 * Serial transport for the sled. Outgoing payloads are wrapped in 'S' 'P' frames and written
 * through SledManager. Incoming frames are turned into an output string, and the state flags are
 * cleared once a response completes.
 */
    String responseText;
    private String cachedText;

    /**
     * Returns null for null or empty input, and uppercase hex with no separators otherwise.
     */
    private String bytesToHex(byte[] bytes, boolean skipPc) {
        if (bytes != null && bytes.length != 0) {
            StringBuilder builder = new StringBuilder();
            try {
                // With skipPc, the first two bytes are taken as the PC word. For example, a first
                // byte of 0x30 gives 0x30 >> 3 = 6, and (6 + 1) * 2 = 14 bytes: a 2-byte PC plus a
                // 12-byte EPC. A length mismatch is only logged, and the hex is still produced.
                int index = 0;
                // The upper five bits of the PC word give the EPC length in words
                if (((ByteUtils.parseToInt(String.format("%02X", bytes[0] & 255), 16) >> 3) + 1) * 2 != bytes.length) {
                    Logger.log(1, false, TAG, "If this value is PC + EPC, PC length Error");
                }

                if (skipPc) {
                    index = 2;
                }

                for (; index < bytes.length; ++index) {
                    builder.append(String.format("%02X", bytes[index] & 255));
                }
            } catch (NegativeArraySizeException | NumberFormatException e) {
            }

            // If an exception was caught, this returns whatever digits had been appended before
            // it.
            return builder.toString();
        }

        return null;
    }

    /**
     * Returns the local time packed into 4 big-endian bytes, with the year bits at the top of byte
     * 0.
     */
    private final byte[] getCurrentTime() {
        Logger.log(3, false, TAG, "getCurrentTime");
        GregorianCalendar calendar = new GregorianCalendar();
        String second = Integer.toBinaryString(calendar.get(13));
        String minute = Integer.toBinaryString(calendar.get(12));
        String hour = Integer.toBinaryString(calendar.get(11));
        String day = Integer.toBinaryString(calendar.get(5));
        // Calendar months are zero-based, so 1 is added to store 1 to 12 in the 4-bit field.
        String month = Integer.toBinaryString(calendar.get(2) + 1);
        // The 6-bit field holds the years since 2000 only within 0..63. A value outside that range
        // changes the string's length and misaligns every later field.
        String year = Integer.toBinaryString(calendar.get(1) - 2000);
        String message = "sec = " + second + " min = " + minute + " hour = " + hour + " day = " + day + " mon = " + month + " year = " + year;
        Logger.log(3, false, TAG, message);
        // Packs the time into 32 bits: year 6, month 4, day 5, hour 5, minute 6, second 6
        String timeBits = (String.format("%6S", year) + String.format("%4S", month) + String.format("%5S", day) + String.format("%5S", hour) + String.format("%6S", minute) + String.format("%6S", second)).replaceAll(" ", "0");
        StringBuilder builder = new StringBuilder();
        builder.append("time string = ");
        builder.append(timeBits);
        Logger.log(3, false, TAG, builder.toString());
        byte[] result = new byte[4];

        for (int index = 0; index < 4; ++index) {
            // Each 8-character slice parses to 0..255 before the narrowing to a byte.
            result[index] = ByteUtils.toByte((int) Long.parseLong(timeBits.substring(index * 8, index * 8 + 8), 2));
            String hex = String.format("%02X", result[index]);
            Logger.log(3, false, TAG, hex);
        }

        return result;
    }

    /**
     * Byte 2 holds the same code that writeAck sends: 1 for ACK, 2 for NACK.
     */
    private void setAck(boolean ack) {
        if (ack) {
            this.defaultParams[2] = 1;
        } else {
            this.defaultParams[2] = 2;
        }

    }

    /**
     * Resends defaultParams, whose byte 2 was set by the most recent writeAck.
     */
    protected int writeLatestAck() {
        Logger.log(3, true, TAG, "writeLatestAck");
        return this.sendFrame(this.defaultParams);
    }

    /**
     * There is no isSledAvailable check here. A missing manager shows up as -1 from sendFrame.
     */
    protected int writeAck(boolean ack) {
        this.setAck(ack);
        byte[] packet = new byte[3];
        packet[0] = 0;
        packet[1] = 32;
        if (ack) {
            packet[2] = 1;
        } else {
            packet[2] = 2;
            Logger.log(3, true, TAG, "NACK");
        }

        return this.sendFrame(packet);
    }

    @Override
    protected int writeData(byte[] data) {
        // Return codes: -1 when the sled is unavailable, -2 for null or empty data, otherwise the
        // write result.
        if (!this.isSledAvailable()) {
            return -1;
        } else if (data != null && data.length > 0) {
            byte[] packet = new byte[data.length + 1];
            // Flag 0 marks a data frame; writeCmd uses flag 1.
            packet[0] = 0;
            System.arraycopy(data, 0, packet, 1, data.length);
            return this.sendFrame(packet);
        } else {
            return -2;
        }
    }

    protected int writeCmdByte(byte command) {
        if (!this.isSledAvailable()) {
            return -1;
        } else {
            byte[] packet = new byte[]{0, command};
            return this.sendFrame(packet);
        }
    }

    protected int writeCmd(byte[] data) {
        if (!this.isSledAvailable()) {
            return -1;
        } else if (data != null && data.length > 0) {
            byte[] packet = new byte[data.length + 1];
            packet[0] = 1;
            System.arraycopy(data, 0, packet, 1, data.length);
            return this.sendFrame(packet);
        } else {
            return -2;
        }
    }

    protected int writeEncodedByte(byte command) {
        if (!this.isSledAvailable()) {
            return -1;
        } else {
            // The first byte of the built packet becomes the frame flag. The rest becomes the
            // payload.
            byte[] packet = this.packetBuilder.buildPacket(command);
            return this.sendFrame(packet);
        }
    }

    protected int writeEncoded(byte command, byte[] data) {
        if (!this.isSledAvailable()) {
            return -1;
        } else {
            byte[] packet = this.packetBuilder.buildPacket(command, data);
            return this.sendFrame(packet);
        }
    }

    private int sendFrame(byte[] packet) {
        // buildFrame runs outside the try block and reads packet[0]. A null or empty packet
        // therefore throws here instead of returning -1. Every caller must pass at least the flag
        // byte.
        byte[] frame = this.buildFrame(packet);
        if (frame != null && frame.length > 0) {
            try {
                // Holding writeLock for all attempts keeps frames from concurrent callers from
                // interleaving on the link.
                synchronized (this.writeLock) {
                    int result = -1;
                    // Retries the write up to 10 times
                    for (int attempt = 0; attempt < 10; ++attempt) {
                        // The loop stops at the first positive result. If all attempts fail, the
                        // last result is returned as is.
                        result = this.sledManager.BBSledWrite(frame);
                        if (result > 0) {
                            break;
                        }
                    }

                    ByteUtils.clearBytes(frame, frame.length);
                    return result;
                }
            } catch (NullPointerException e) {
            }
        }

        // Also reached when sledManager is null and the write throws NullPointerException.
        return -1;
    }

    // Frame layout: 'S' 'P', flag, total length (2 bytes), payload, checksum (2 bytes)
    private final byte[] buildFrame(byte[] packet) {
        // Six bytes are added: 'S' 'P' (2), the length (2) and the checksum (2), which is 6 + 1 -
        // 1. The flag comes from packet[0], so only packet.length - 1 payload bytes are copied.
        // The length field counts the whole frame, header and checksum included.
        int frameLength = packet.length + 6;
        byte[] frame = new byte[frameLength];
        frame[0] = 83;
        frame[1] = 80;
        frame[2] = packet[0];
        frame[3] = (byte) (frameLength >> 8 & 255);
        frame[4] = (byte) (frameLength & 255);
        System.arraycopy(packet, 1, frame, 5, packet.length - 1);
        int checksum = 0;

        // The checksum is the unsigned sum of every byte before it, kept to 16 bits. For example,
        // writeAck(true) sends packet {0, 32, 1} as the frame 53 50 00 09 20 01, preceded by the
        // flag 00 after 'S' 'P'. The sum is 83+80+0+0+9+32+1 = 205, so the checksum bytes are 00
        // CD.
        for (int index = 0; index < packet.length + 4; ++index) {
            checksum += frame[index] & 255;
        }

        frame[packet.length + 4] = (byte) (checksum >> 8 & 255);
        frame[packet.length + 5] = (byte) (checksum & 255);
        return frame;
    }

    public int readData(byte[] buffer) {
        if (!this.isSledAvailable()) {
            return -1;
        } else {
            try {
                byte[] received = this.sledManager.BBSledRead();
                if (received != null && received.length > 0) {
                    // buffer must be at least as long as the received data; otherwise arraycopy
                    // throws, and that exception is not caught here.
                    System.arraycopy(received, 0, buffer, 0, received.length);
                    return received.length;
                } else {
                    return 0;
                }
            } catch (NullPointerException e) {
                return -1;
            }
        }
    }

    public int wakeupSerial() {
        Logger.log(3, false, TAG, "wakeupSerial");
        if (!this.isSledAvailable()) {
            return -1;
        } else {
            try {
                int result = this.sledManager.BBSledWakeup();
                // A failed wakeup re-fetches the "sled" system service for later calls. The
                // negative result is still returned to this caller.
                if (result < 0) {
                    try {
                        this.sledManager = (SledManager) this.context.getSystemService("sled");
                    } catch (NoClassDefFoundError e) {
                        Logger.log(0, true, TAG, "Can't find SLED class");
                    }
                }

                return result;
            } catch (NullPointerException e) {
                return -1;
            } catch (NoClassDefFoundError e) {
                Logger.log(0, true, TAG, "wakeupSerial::Can't find SLED class");
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Unlike wakeupSerial, this skips the isSledAvailable check and calls the manager directly.
     */
    protected int wakeupSerialInternal() {
        Logger.log(3, false, TAG, "wakeupSerialInternal");
        int result = -1;

        try {
            result = this.sledManager.BBSledWakeup();
            if (result < 0) {
                try {
                    this.sledManager = (SledManager) this.context.getSystemService("sled");
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "Can't find SLED class");
                }
            }
        } catch (NullPointerException e) {
            result = -1;
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "wakeupSerialInternal::Can't find SLED class");
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    @Override
    protected void setState(int setFlags, int clearFlags) {
        Logger.log(3, false, TAG, "SetState " + this.describeState(clearFlags) + " -> " + this.describeState(setFlags));
        synchronized (this.stateLock) {
            if (setFlags > 0) {
                this.stateFlags |= setFlags;
            }

            if (clearFlags > 0) {
                this.stateFlags &= ~clearFlags;
            }
        }

        this.clearHotswap();
        Logger.log(3, false, TAG, "SetState = " + this.stateFlags);
    }

    @Override
    protected int getState() {
        synchronized (this.stateLock) {
            return this.stateFlags;
        }
    }

    @Override
    protected int getBCState() {
        // bcStateLock is static, so the barcode state of all instances is serialized on one lock.
        synchronized (bcStateLock) {
            return this.bcState;
        }
    }

    @Override
    protected void setBarcodeStatus(int status) {
        Logger.log(3, false, TAG, "SetBCState");
        synchronized (bcStateLock) {
            this.bcState = status;
        }

        Logger.log(3, false, TAG, "SetState = " + this.bcState);
    }

    protected boolean isEnabled() {
        return this.enabled;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected int handleResponse(byte[] data) {
        // Preset to "-1" so that every early return leaves a defined output.
        this.setOutput("-1");
        this.notifySetting.parse(data);
        int errorCode = this.notifySetting.getErrorCode();
        if (errorCode == 0) {
            // When flag bit 0 is set, the state flags are left untouched and no output beyond "-1"
            // is produced.
            if ((this.notifySetting.getFlags() & 1) == 1) {
                return 0;
            }

            int commandType = this.notifySetting.getCommandType();
            // Type 5 hands the payload to the callback and keeps the current state flags.
            if (commandType == 5) {
                this.notifyCallback(4, 88, 0, this.notifySetting.getPayload());
                return 0;
            }

            // These types also return without clearing the state flags or changing the output.
            if (commandType == 7 || commandType == 11 || commandType == 6) {
                return 0;
            }

            if (commandType == 3) {
                this.setOutput(Integer.toString(errorCode));
            } else if (commandType == 4) {
                this.notifySetting.reset();
                this.setOutput(Integer.toString(errorCode));
            } else if (commandType == 12) {
                this.notifyCallback(4, 88, -32, null);
                this.setOutput(Integer.toString(errorCode));
            } else if (commandType == 9) {
                this.setOutput(this.notifySetting.getMessage());
            } else if (commandType == 2) {
                this.setOutput(Integer.toString(errorCode));
                // Type 2 resets the parser's buffer, state, data and length before the next
                // response.
                this.notifySetting.clearBuffer();
                this.notifySetting.clearState();
                this.notifySetting.clearData();
                this.notifySetting.clearLength();
            } else if (commandType == 8) {
                // The command state is reset only when the sub-status is 0. The output is the
                // result code, not the error code.
                if (this.notifySetting.getSubStatus() == 0) {
                    this.commandState.reset();
                }

                this.setOutput(Integer.toString(this.notifySetting.getResultCode()));
            } else if (commandType == 10) {
                this.setOutput(Integer.toString(errorCode));
            } else if (commandType == 0) {
                this.setOutput(Integer.toString(errorCode));
            } else if (commandType == 1) {
                this.setOutput(Integer.toString(errorCode));
            } else {
                this.setOutput(Integer.toString(errorCode));
            }

            // Reached only with bit 0 clear, so this keeps the state when bit 1 alone is set.
            // Every other completed response clears all flags.
            if ((this.notifySetting.getFlags() & 3) == 2) {
                return 0;
            }

            // getState and setState take the lock separately. A flag set by another thread between
            // the two calls is not cleared.
            this.setState(0, this.getState());
            return 0;
        }

        // A nonzero error code clears every state flag. The output stays "-1" and the return value
        // is still 0.
        this.setState(0, this.getState());
        return 0;
    }

    protected int analyzeResponse(byte[] data) {
        int currentState = this.getState();
        this.setOutput("-1");
        Logger.log(3, false, TAG, "analyzeSD::state = " + currentState);
        // Each branch compares the whole flag word. A state with any extra bit set falls through
        // to the final branch.
        if (currentState == 66112) {
            // Frames shorter than 6 bytes, or whose byte 5 does not fit the current state, return
            // 0 with the output at "-1" and the state flags kept. This lets a later frame complete
            // the command.
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.getPayload(data));
        } else if (currentState == 66128) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.getPayload(data));
        } else if (currentState == 66144) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.getPayload(data));
        } else if (currentState == 65552) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            // applyCode reads data[6] only when the frame is longer than 7 bytes. The output is
            // "0" either way.
            if (data != null && data.length > 7) {
                this.applySledSubType(data[6]);
            }
            this.setOutput("0");
        } else if (currentState == 66640) {
            // The callback fires before validation, so it also runs for frames that are then
            // rejected.
            this.notifyCallback(4, 90, 0, null);
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.getPayload(data));
        } else if (currentState == 65568) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput("0");
        } else if (currentState == 65584) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.getPayloadSDCommon(data));
        } else if (currentState == 66448) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.getPayload(data));
        } else if (currentState == 66064) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            // In mode 1 the output comes from getInternalResult rather than from the frame bytes.
            if (this.getInterfaceType() == 1) {
                String result = this.getChargingState();
                Logger.log(3, false, TAG, "Analyze IN analyzeSD::state = " + result);
                this.setOutput(result);
            } else {
                String result = this.getPayloadSDCommon(data);
                Logger.log(3, false, TAG, "Analyze OUT analyzeSD::state = " + result);
                this.setOutput(result);
            }
        } else if (currentState == 66944) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.getPayloadSDCommon(data));
        } else if (currentState == 66080) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            // "-5" is the output whenever isConnected rejects an otherwise valid frame.
            if (this.isConnected(data)) {
                this.setOutput(this.getVersionPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65616) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getVersionPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66832) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPresetPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66864) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPresetPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66896) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPresetPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66928) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPresetPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66400) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getVersionPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66560) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getVersionPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66704) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66672) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65632) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65648) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65664) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65680) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66384) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66048) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65792) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65808) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66688) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66656) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65824) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65888) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66576) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66592) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67344) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67360) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66816) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66848) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66880) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66912) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66336) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65904) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65920) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66368) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65936) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65872) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66352) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65840) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65856) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getRtcPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66160) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66176) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66192) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66304) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66320) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayload(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getPayloadSDCommon(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        }

        // Every accepted frame clears all state flags, and the return value is always 0. Callers
        // read the result through the output.
        this.setState(0, this.getState());
        return 0;
    }

/**
 * Protocol handler for serial Sled device.
 */
    int cmdValue;
    boolean enabled = false;

    /**
     * Analyzes a received packet according to the current state and updates
     * the output value, the stored reader settings and the callbacks.
     *
     * @param packet full received frame
     * @return 0 in the setting states, otherwise the packet type
     */
    protected int analyzePacket(byte[] packet) {
        // This local copy is read once. Later checks that call getState() again see any change
        // made by setState in between.
        int state = this.getState();
        int result = -1;
        // The output starts as "-1", so any branch below that sets nothing reports failure.
        this.setOutput("-1");

        Logger.log(3, false, TAG, "analyze state = " + state);

        String temp = null;

        if (state == 512) {
            if (packet.length >= 8) {
                CommandState.update(ByteUtils.readUInt16(packet, 3), ByteUtils.readInt(packet, 7), 0);
                if (CommandState.getCommand() == 1798) {
                    int x = ByteUtils.readInt(packet, 7);
                    // A read of -1 counts as no value. The stored setting is kept and reported
                    // instead. The same rule applies to every "!= -1" check in this method.
                    if (x != -1)
                        settings.setReg0706(x);
                    this.setOutput(Integer.toString(settings.getReg0706() / 10));
                } else if (CommandState.getCommand() == 2312) {
                    int x = packet[4] & 0xff;
                    // Bytes 4 and 5 form a little-endian 16-bit value. The short cast restores the
                    // sign before dividing by 10, so 0xFFF6 gives -1.0.
                    x = x | ((packet[5] & 0xff) << 8); //signed
                    double rssi = (short) x / 10.0d;
                    Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + rssi);
                    this.setOutput(Double.toString(rssi));
                } else if (CommandState.getCommand() == 3097) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        String str = Integer.toHexString(x);
                        int r = ByteUtils.parseHexString(str, 0);
                        Logger.log(3, false, TAG, "DYN RF MODE = (int)" + x + " ,x = 0x" + str + " ,r = " + r);
                        settings.setDynRfMode(r);
                    }
                    Logger.log(3, false, TAG, "DYN RF MODE = " + settings.getDynRfMode());
                    this.setOutput(Integer.toString(settings.getDynRfMode()));
                } else if (CommandState.getCommand() == 3098) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        String str = Integer.toHexString(x);
                        int r = ByteUtils.parseHexString(str, 0);
                        Logger.log(3, false, TAG, "DYN START Q = (int)" + x + " ,x = 0x" + str + " ,r = " + r);
                        settings.setDynStartQ(r);
                    }
                    Logger.log(3, false, TAG, "DYN START Q = " + settings.getDynStartQ());
                    this.setOutput(Integer.toString(settings.getDynStartQ()));
                } else if (CommandState.getCommand() == 3099) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        String str = Integer.toHexString(x);
                        int r = ByteUtils.parseHexString(str, 0);
                        Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + x + " ,x = 0x" + str + " ,r = " + r);
                        settings.setDynModeSequence(r);
                    }
                    Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + settings.getDynModeSequence());
                    this.setOutput(Integer.toString(settings.getDynModeSequence()));
                } else if (CommandState.getCommand() == 3100) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        String str = Integer.toHexString(x);
                        int r = ByteUtils.parseHexString(str, 0);
                        Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + x + " ,x = 0x" + str + " ,r = " + r);
                        settings.setDynMinMaxQPerMode(r);
                    }
                    Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + settings.getDynMinMaxQPerMode());
                    this.setOutput(Integer.toString(settings.getDynMinMaxQPerMode()));
                } else if (CommandState.getCommand() == 513) {
                    int value = ByteUtils.readInt(packet, 7);
                    if (value != -1) {
                        settings.setCarrier(value);
                    }
                    Logger.log(3, false, TAG, "carier v = " + value);
                    this.setOutput(Integer.toString(settings.getCarrier()));
                } else if (CommandState.getCommand() == 3075) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        // The low 16 bits times 6 are divided by the high 16 bits. For x =
                        // 0x00020019 this is 25 * 6 / 2 = 75.0.
                        double tari = ((double) (x & 0x0000ffff)) * 6;
                        tari /= ((double) (x >> 16));
                        temp = Double.toString(tari);
                        // Dropping the dot stores "75.0" as "750", and 12.5 as "125".
                        temp = temp.replaceAll("\\.", "");
                        settings.setReg0C03(temp);
                    }
                    this.setOutput(settings.getReg0C03());
                } else if (CommandState.getCommand() == 3074) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        settings.setReg0C02(x);
                    }
                    this.setOutput(Integer.toString(settings.getReg0C02()));
                } else if (CommandState.getCommand() == 2321) {
                    Logger.log(3, true, TAG, "# 0x0911 = " + ByteUtils.readInt(packet, 7));
                } else if (CommandState.getCommand() == 2322) {
                    Logger.log(3, true, TAG, "# 0x0912 = " + ByteUtils.readInt(packet, 7));
                } else if (CommandState.getCommand() == 2323) {
                    Logger.log(3, true, TAG, "# 0x0913 = " + ByteUtils.readInt(packet, 7));
                } else if (CommandState.getCommand() == 2324) {
                    Logger.log(3, true, TAG, "# 0x0914 = " + ByteUtils.readInt(packet, 7));
                } else if (CommandState.getCommand() == 2309) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        settings.setReg0905(x);
                    }
                    this.setOutput(Integer.toString(settings.getReg0905()));
                } else if (CommandState.getCommand() == 2307) {
                    int temp2 = ByteUtils.readInt(packet, 7);
                    if (temp2 != -1) {
                        // The register is split into three 4-bit fields, so 0x321 gives 1, 2 and
                        // 3. Which field is output depends on the operation.
                        settings.setReg0903Bits0((int) (temp2 & 0x0000000f));
                        settings.setReg0903Bits4(((int) (temp2 >> 4)) & 0x0000000f);
                        settings.setReg0903Bits8(((int) (temp2 >> 8)) & 0x0000000f);
                    }
                    if (CommandState.getOperation() == 33) {
                        this.setOutput(Integer.toString(settings.getOp33Setting()));
                    } else if (CommandState.getOperation() == 26) {
                        this.setOutput(Integer.toString(settings.getOp26Setting()));
                    } else if (CommandState.getOperation() == 28) {
                        this.setOutput(Integer.toString(settings.getOp28Setting()));
                    }
                } else if (CommandState.getCommand() == 1797) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        settings.setReg0705(x);
                    }
                    this.setOutput(Integer.toString(settings.getReg0705()));
                } else if (CommandState.getCommand() == 0) {
                    //# version string built from bytes 7, 6, 5 and 4
                    temp = Integer.toString(ByteUtils.parseValue(Byte.toString(packet[7]), 10));
                    String temp1 = Byte.toString(packet[6]);
                    // Single-character values of bytes 6 and 5 get a leading "0", so each middle
                    // part has at least two digits.
                    if (temp1.length() < 2) {
                        temp1 = temp + "0" + temp1;
                    } else {
                        temp1 = Integer.toString(ByteUtils.toInt(temp1), 10);
                        temp1 = temp + temp1;
                    }
                    temp = Byte.toString(packet[5]);
                    if (temp.length() < 2) {
                        temp = temp1 + "0" + temp;
                    } else {
                        temp = Integer.toString(ByteUtils.toInt(temp), 10);
                        temp = temp1 + temp;
                    }
                    temp1 = Integer.toString(ByteUtils.parseValue(Byte.toString(packet[4]), 10));
                    temp = temp + temp1;
                    this.setOutput(temp);
                } else if (CommandState.getCommand() == 2919) {
                    this.setOutput(Integer.toString(ByteUtils.readInt(packet, 7)));
                } else if (CommandState.getCommand() == 2920) {
                    this.setOutput(Integer.toString(ByteUtils.readInt(packet, 7)));
                } else if (CommandState.getCommand() == 2927) {
                    this.setOutput(Integer.toString(ByteUtils.readInt(packet, 7)));
                } else if (CommandState.getCommand() == 64959) {
                    CommandState.setValue(ByteUtils.readUInt16(packet, 7));
                    // A reply value equal to 64959 reports 0, and 64958 reports -1. Any other
                    // value leaves the "-1" default.
                    if (CommandState.getValue() == 64959) {
                        this.setOutput(Integer.toString(0));
                    } else if (CommandState.getValue() == 64958) {
                        this.setOutput(Integer.toString(-1));
                    }
                } else if (CommandState.getCommand() == 2049) {
                    this.setOutput(Integer.toString(ByteUtils.readInt(packet, 7)));
                } else if (CommandState.getCommand() == 2050) {
                    this.setOutput(Integer.toString(ByteUtils.readInt(packet, 7)));
                } else if (CommandState.getCommand() == 2051) {
                    this.setOutput(Integer.toString(ByteUtils.readInt(packet, 7)));
                } else if (CommandState.getCommand() == 2052) {
                    this.setOutput(Integer.toString(ByteUtils.readInt(packet, 7)));
                } else if (CommandState.getCommand() != 2053 && CommandState.getCommand() != 2054
                        && CommandState.getCommand() != 2055 && CommandState.getCommand() != 2056
                        && CommandState.getCommand() != 2057 && CommandState.getCommand() != 2058
                        && CommandState.getCommand() != 2059 && CommandState.getCommand() != 2060) {
                    // Commands not listed produce no output, and the "-1" default stays.
                    CommandState.getCommand();
                } else { //# 2053 - 2060: payload as hex
                    StringBuilder a = new StringBuilder();
                    // Everything from byte 4 to the end is printed as two upper-case hex digits
                    // per byte, so 0x0A, 0xFF gives "0AFF".
                    for (int i = 4; i < packet.length; i++) {
                        a.append(String.format("%02X", (int) (packet[i] & 0xFF)));
                    }
                    this.setOutput(a.toString());
                }
            }
            // This runs whether or not the packet was long enough, so a short frame still ends
            // with the output left at "-1".
            setState(0, 512);
            return 0;
        } else if (state == 2048) {
            if (packet.length >= 48) {
                CommandState.update(ByteUtils.readInt(packet, 27), ByteUtils.readInt(packet, 31), ByteUtils.readInt(packet, 47));
                if (CommandState.getCommand() == 172) { //# 0xAC
                    settings.setModelCode(CommandState.getValue());
                    this.setOutput(Integer.toString(settings.getModelCode()));
                } else if (CommandState.getCommand() == 140) { //# 0x8C
                    // Only the upper byte is kept, so 0x1E00 is stored as 30.
                    settings.setReg008C((int) (CommandState.getValue() >> 8));
                    this.setOutput(Integer.toString(settings.getReg008C()));
                } else if (CommandState.getCommand() == 164) { //# 0xA4
                    settings.setReg00A4(CommandState.getValue());
                    this.setOutput(Integer.toString(settings.getReg00A4()));
                } else if (CommandState.getCommand() == 166) { //# 0xA6
                    settings.setReg00A6(CommandState.getValue());
                    // The raw value is stored, but the output is divided by 10 with integer
                    // division, so 305 reports 30.
                    this.setOutput(Integer.toString(settings.getReg00A6() / 10));
                } else if (CommandState.getCommand() == 963) { //# 0x03C3
                    settings.setReg03C3(CommandState.getValue());
                    this.setOutput(Integer.toString(settings.getReg03C3()));
                } else if (CommandState.getCommand() == 354) { //# 0x0162
                    this.setOutput(Integer.toString(CommandState.getValue()));
                } else if (CommandState.getCommand() == 355) { //# 0x0163
                    this.setOutput(Integer.toString(CommandState.getValue()));
                } else if (CommandState.getCommand() == 356) { //# 0x0164
                    this.setOutput(Integer.toString(CommandState.getValue()));
                } else if (CommandState.getCommand() == 357) { //# 0x0165
                    this.setOutput(Integer.toString(CommandState.getValue()));
                } else if (CommandState.getCommand() == 348) { //# 0x015C
                    settings.setReg015C(CommandState.getValue());
                    this.setOutput(Integer.toString(settings.getReg015C()));
                } else if (CommandState.getCommand() == 1536) { //# 0x0600
                    settings.setReg0600(CommandState.getValue());
                    this.setOutput(Integer.toString(settings.getReg0600()));
                } else if (CommandState.getCommand() == 55) { //# 0x37
                    settings.setReg0037(CommandState.getValue());
                    this.setOutput(Integer.toString(settings.getReg0037()));
                }
            }
            setState(0, 2048);
            return 0;
        } else if (state == 4096) {
            if (packet.length >= 32) { //# the data is found at packet[31]
                CommandState.setStatus(ByteUtils.readInt(packet, 31));
                this.setOutput(Integer.toString(0));
            }
            setState(0, 4096);
            return 0;
        } else if (state == 8192) {
            if (packet.length >= 64) {
                CommandState.setStatus(packet[60]);
                // Only status 14 reports success. Any other status leaves "-1".
                if (CommandState.getStatus() == 14) { //# expect 14
                    this.setOutput(Integer.toString(0));
                }
            }
            setState(0, 8192);
            return 0;
        } else if (state == 16384) {
            if (packet.length >= 16) {
                CommandState.setStatus(packet[12]);
                if (CommandState.getStatus() == 0) {
                    this.setOutput(Integer.toString(0));
                }
            }
            setState(0, 16384);
            return 0;
        } else if (state == 32768) {
            if (packet.length >= 16) {
                CommandState.setStatus(packet[12]);
                // Both status 10 and status 9 count as success.
                if (CommandState.getStatus() == 10 || CommandState.getStatus() == 9) {
                    this.setOutput(Integer.toString(0));
                }
            }
            setState(0, 32768);
            return 0;
        } else {
            int nPacketType = parseCmdPacket(packet);
            Logger.log(3, false, "PCP", "AnalyzerRF::nPacketType = " + nPacketType + ", state = " + state);
            if (nPacketType == 1) {
                // Inventory states schedule their retry message, 5 for bit 2 and 32 for bit 1.
                // They return before any access handling.
                if ((state & 2) > 0) {
                    serialHandler.sendEmptyMessageDelayed(5, settings.getInventoryRetryDelay());
                    return nPacketType;
                } else if ((state & 1) > 0) {
                    serialHandler.sendEmptyMessageDelayed(32, settings.getInventoryRetryDelay());
                    return nPacketType;
                }
                int command = mapRFCmdToAccessCmd(CommandState.getOperation());

                // Only access commands 51, 52 and 7 to 16 get retry and result callbacks. Any
                // other command just clears the state.
                if (command == 51 || command == 52 || (command >= 7 && command <= 16)) {

                    if (InventoryController.isRetryPending()) {
                        // Once the retry limit is reached, the state is cleared and the caller
                        // gets -32.
                        if (InventoryController.retryLimitReached(settings.getAccessRetryLimit(), true)) {
                            setState(0, this.getState());
                            this.notifyCallback(0, command, -32, null);
                            return nPacketType;
                        } else {
                            // Each access state retries through its own handler message. Any state
                            // not listed is cleared without a retry.
                            if (state == 4) {
                                serialHandler.sendEmptyMessageDelayed(6, settings.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 8) {
                                serialHandler.sendEmptyMessageDelayed(22, settings.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 16) {
                                serialHandler.sendEmptyMessageDelayed(23, settings.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 32) {
                                serialHandler.sendEmptyMessageDelayed(24, settings.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 64) {
                                serialHandler.sendEmptyMessageDelayed(25, settings.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 256) {
                                serialHandler.sendEmptyMessageDelayed(26, settings.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 128) {
                                serialHandler.sendEmptyMessageDelayed(27, settings.getAccessRetryDelay());
                                return nPacketType;
                            } else {
                                this.setState(0, this.getState());
                                return nPacketType;
                            }
                        }
                    } else {
                        this.setState(0, this.getState());
                        if (InventoryController.getSuccessCount() > 0) {
                            // Only states 4, 4194304 and 8388608 pass the stored result data to
                            // the callback.
                            if (state == 4 || state == 4194304 || state == 8388608) {
                                this.notifyCallback(0, command, 0, InventoryController.getResultData());
                            } else {
                                this.notifyCallback(0, command, 0, null);
                            }
                        } else {
                            if (InventoryController.getFailCount() > 0) {
                                // The result code is used when it is nonzero. Otherwise result,
                                // still -1 here, is reported.
                                this.notifyCallback(0, command,
                                        InventoryController.getResultCode() != 0 ? InventoryController.getResultCode() : result,
                                        null);
                            } else {
                                // With neither successes nor failures, the error code is reported,
                                // or -32 when it is 0.
                                this.notifyCallback(0, command,
                                        InventoryController.getErrorCode() == 0 ? -32 : InventoryController.getErrorCode(),
                                        null);
                            }
                        }
                        return nPacketType;
                    }
                } else {
                    this.setState(0, this.getState());
                    return nPacketType;
                }
            } else if (nPacketType == 4080) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_18K6C_INVENTORY_START");
                // A start packet arriving while bit 2 is already set does not start inventory
                // again.
                if ((state & 2) == 0) {
                    startInventory();
                }
            } else if (nPacketType == 4081) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_STOP_OPERATION");
                stopInventory();
            } else if (nPacketType == 64703) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_ABORT_OPERATION");
                this.setOutput("0");
                this.setState(0, 2);
            } else if (nPacketType == -3 && this.getState() != 2) {
                this.setState(0, this.getState());
            }

            return nPacketType;
        }

    }

    /**
     * Parses an RF command packet.
     *
     * @param pkt received frame
     * @return the packet type, -1 for a flagged inventory packet or -3 for an unknown type
     */
    private int parseCmdPacket(byte[] pkt) {
        Logger.log(3, false, TAG, "processCmdPackets");
        int commandAndStatus, commandCode, sendDataLen;
        String temp = null;
        int read_write_count = 10;

        commandCode = pkt[1];
        commandAndStatus = ByteUtils.readUInt16(pkt, 3);
        sendDataLen = ByteUtils.readUInt16(pkt, 5);

        Logger.log(3, false, "PCP", "processCmdPackets::impinJ pkt::flags = " + commandCode + " ,type = " + commandAndStatus + " ,len = " + sendDataLen);
        switch (commandAndStatus) {
            case 14:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_COMMAND_ACTIVE");
                break;
            case 2305:
                Logger.log(3, false, "PCP", "HST_INV_CFG");
                break;
            case 64703:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ABORT_OPERATION");
                break;
            case 4080:
                Logger.log(3, false, "PCP", "INVENTORY_START");
                break;
            case 4081:
                Logger.log(3, false, "PCP", "STOP_OPERATION");
                break;
            case 0: //# 0x0000
                Logger.log(3, false, "PCP", "COMMAND_BEGIN");
                //# Stop the access command thread if it is running
                if (this.accessCmdResponseThread != null) {
                    this.stopAccessCmdThread();
                }
                int accessCommand = mapRFCmdToAccessCmd(CommandState.getOperation());
                if (accessCommand == 5) {
                    if (!accessTimeoutDisabled) {
                        // The timeout is register 0705 plus 1000. It is skipped when the access
                        // timeout is disabled.
                        this.startAccessCmdTimeoutThread((long) (settings.getReg0705() + 1000));
                    }
                } else if (accessCommand >= 8 && accessCommand <= 16) {
                    this.startAccessCmdTimeoutThread(0L);
                }

                this.setOutput("0");
                break;
            case 1: //# 0x0001
                Logger.log(3, false, "PCP", "COMMAND_END");
                this.stopAccessCmdTimeoutThread();
                this.setOutput("0");
                break;
            case 2: //# 0x0002
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
                break;
            case 3: //# 0x0003
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_BEGIN");
                break;
            case 4: //# 0x0004
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
                break;
            case 5: //# 0x0005
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY");
                // The length field counts 4-byte words, and the first three words are header. For
                // example, a field of 8 gives (8 - 3) * 4 = 20 payload bytes.
                sendDataLen = (sendDataLen - 3) * 4;
                if (sendDataLen > 0) {
                    // A packet with flag bit 0 set returns -1 before the tag is counted.
                    if ((commandCode & 1) != 0) {
                        return -1;
                    }
                    // The mask 0xc001fc covers states 4 to 256 and 4194304 and 8388608, the same
                    // states the access retry code handles. While one of these is set, inventory
                    // tags are neither counted nor reported.
                    if ((this.getState() & 0xc001fc) != 0) {
                        break;
                    }
                    InventoryController.onTagFound();

                    // In inventory mode 0 only the first found tag is reported, after setState(0,
                    // 2). Every later tag stops at the count check.
                    if (settings.getInventoryMode() == 0) {
                        if (InventoryController.getFoundCount() != 1) {
                            break;
                        }
                        this.setState(0, 2);
                    }

                    // Bits 6-7 of the flags give the padding byte count. Two more bytes are then
                    // dropped, so a field of 8 with padding 2 copies 20 - 2 - 2 = 16 bytes from
                    // offset 20.
                    sendDataLen -= ((commandCode >> 6) & 0x03);

                    sendDataLen -= 2;
                    // This keeps the copy from offset 20 inside pkt. A negative or oversized
                    // length skips the tag without reporting it.
                    if (sendDataLen < 0 || sendDataLen > pkt.length - 20) {
                        break;
                    }
                    byte[] temp2 = new byte[sendDataLen];
                    try {
                        System.arraycopy(pkt, 20, temp2, 0, sendDataLen);
                    } catch (ArrayIndexOutOfBoundsException aioobe) {
                        aioobe.printStackTrace();
                    }
                    temp = bytesToHex(temp2, inventoryFormatFlag);

                    StringBuilder a = new StringBuilder(temp);
                    if (pkt.length > 17) {
                        // The phase is byte 18 read unsigned, 0 to 255.
                        int x = pkt[18] & 0xff;
                        short pha = (short) x;
                        if (!locationCallbackEnabled && !smartLocateEnabled) {
                            if (settings.getRssiMode() > 0) {
                                x = pkt[17] & 0xff;
                                // RSSI is a signed little-endian 16-bit value in tenths, low byte
                                // at 16 and high byte at 17. For example, 0xFC18 is -1000, which
                                // gives -100.0.
                                x = (x << 8) | (pkt[16] & 0xff); //# signed
                                double rssi = (short) x / 10.0d;
                                a.append(";rssi:" + rssi);

                                if (phaseEnabled) {
                                    a.append(":pha:");
                                    a.append(pha);
                                }

                                if (frequencyEnabled && frequencyText != null) {
                                    a.append(":freq:");
                                    a.append(frequencyText);
                                }
                            }

                            // Decoding runs on the whole built string, including any rssi, pha and
                            // freq parts appended above.
                            if (epcDecodeEnabled) {
                                EPCData epcdata = EPCConvert.getInstance().decode(a.toString());
                                if (null != epcdata && !TextUtils.isEmpty(epcdata.getDecodeData())) {
                                    a.append(";epcdc:" + epcdata.getDecodeData());
                                }
                            }

                            if ((this.getState() & 1) > 0) {
                                deviceName = a.toString();
                            } else if (this.getState() == 0) {
                                break;
                            } else {
                                this.notifyCallback(0, 5, 0, a.toString());
                            }
                        } else {
                            x = pkt[17] & 0xff;
                            x = (x << 8) | (pkt[16] & 0xff); //# signed
                            double rssi = (short) x / 10.0d;
                            if (locationCallbackEnabled) {
                                a.append(";loc:");
                                a.append(ByteUtils.toLocationLevel(rssi));
                                if (phaseEnabled) {
                                    a.append(":pha:");
                                    a.append(pha);
                                }

                                if (frequencyEnabled && frequencyText != null) {
                                    a.append(":freq:");
                                    a.append(frequencyText);
                                }

                                this.notifyCallback(0, 5, 0, a.toString());
                            } else {
                                // Smart locate without the location callback reports only the
                                // location level, through notifyCallbackEx with type 17.
                                this.notifyCallbackEx(0, 17, 0, Integer.valueOf(ByteUtils.toLocationLevel(rssi)));
                            }
                        }
                    }
                }
                break;
            case 9: //# 0x0009
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
                break;
            case 6:  //# 0x0006
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_TAG_ACCESS");
                int mrd = (commandCode >> 6) & 0x03;
                int command = pkt[12] & 0xff;
                InventoryController.setAccessStatus(pkt[13] & 0xff);
                InventoryController.setErrorCode(ByteUtils.readUInt16(pkt, 15));

                // Flag bit 1 ends the access with completed set, but only while no access has
                // succeeded yet.
                if ((commandCode & 0x02) > 0) {
                    if (InventoryController.getSuccessCount() == 0) {
                        InventoryController.setCompleted(1);
                        return commandAndStatus;
                    }
                    break;
                } else if ((commandCode & 0x01) > 0) {
                    if (InventoryController.getSuccessCount() == 0) {
                        int d = InventoryController.getErrorCode();
                        // Error code 65535 becomes 10, and codes 2 to 4 become 12 to 14. Other
                        // codes pass through unchanged.
                        switch (d) {
                            case 65535:
                                d = 10;
                                break;
                            case 2:
                            case 3:
                            case 4:
                                d += 10;
                                break;
                            default:
                                break;
                        }
                        InventoryController.setErrorCode(d);
                        return commandAndStatus;
                    }
                    break;
                }
                InventoryController.onTagAccess();

                if ((194 == command) ||
                        (48 == command) ||
                        (49 == command)
                        ) {

                    // The length here is in words minus 12 header bytes, so 7 words give 16 bytes
                    // before the padding is subtracted.
                    sendDataLen = sendDataLen * 4 - 12;
                    if (sendDataLen > 0) {
                        // Only the first successful access reply is parsed, except with state bit
                        // 1 set, where every reply is parsed.
                        if ((InventoryController.getSuccessCount() != 1) &&
                                ((this.getState() & 1) == 0)) {
                            break;
                        }
                        sendDataLen -= mrd;
                        if (sendDataLen < 0 || sendDataLen > pkt.length - 20) {
                            break;
                        }

                        byte[] temp2 = new byte[sendDataLen];
                        System.arraycopy(pkt, 20, temp2, 0, sendDataLen);
                        temp = bytesToHex(temp2, false);
                        if (temp != null) {
                            if ((this.getState() & 1) > 0) {
                                temp = deviceName + "^custom=" + temp;
                                deviceName = null;
                                this.notifyCallback(0, 18, 0, temp);
                            } else {
                                this.getState();
                            }
                        }
                        if (temp != null) {
                            InventoryController.setResultData(temp);
                            return commandAndStatus;
                        }
                    }
                }
                break;
            case 10: //# 0xA
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                break;
            case 11: //# 0xB
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                break;
            case 7: //# 0x0007
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
                break;
            case 8: //# 0x0008
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_END");
                break;
            case 12: //# 0xC
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_CARRIER_INFO");
                // Bytes 12 to 14 are assembled little-endian, but the short cast keeps only a
                // signed 16-bit value, -32768 to 32767.
                sendDataLen = ((short) ((pkt[14] & 0xff) << 16 | (pkt[13] & 0xff) << 8 | (pkt[12] & 0xff))); //# signed
                if (needsScaling()) sendDataLen *= 250;
                //# number of digits decides where the decimal point goes
                int msif = (int) (Math.log10(sendDataLen) + 1);
                switch (msif) {
                    case 4:
                        read_write_count = 10;
                        break;
                    case 5:
                        read_write_count = 100;
                        break;
                    case 6:
                        read_write_count = 1000;
                        break;
                    default:
                        break;
                }
                // Values of zero or below give -Infinity or NaN from log10, which cast to
                // Integer.MIN_VALUE or 0. Those, and values under 1000, leave frequencyText
                // unchanged. Seven or more digits keep the divisor at 10.
                if (msif < 4) break;
                int d = sendDataLen / read_write_count;
                int c = sendDataLen % read_write_count;
                // The remainder is zero-padded to the divisor's digits, e.g. 917000 gives "917.000".
                StringBuilder string_format = new StringBuilder(String.format("%d.%0" + (Integer.toString(read_write_count).length() - 1) + "d", d, c));
                frequencyText = string_format.toString();
                break;
            default:
                Logger.log(3, false, "PCP", "default error pkt_type = " + commandAndStatus);
                return -3;
        }
        return commandAndStatus;
    }

    /**
     * Whether the carrier value has to be multiplied by 250 for the current model code.
     */
    private boolean needsScaling() {
        boolean result = false;
        switch (settings.getModelCode()) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 12:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
            case 39:
            case 40:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Writes 530 to register 513 for cmdType 1, and 528 for any other value.
     */
    private int setTagFormat(int cmdType) {
        int result;

        if (cmdType == 1) {
            result = writeRegister(513, 530);
        } else {
            result = writeRegister(513, 528);
        }

        return result;
    }

    /**
     * Writes the address to register 1280, then 3 to register 61440. It returns the sum of both
     * setRegSetting results.
     */
    private int readOemData(short address) {
        int result;

        Logger.log(3, false, TAG, "RF_MacReadOemData");
        result = writeRegister(1280, address);
        result += writeRegister(61440, 3);

        return result;
    }






	private BarcodeResponseThread barcodeResponseThread;
		
	private int saveOEMData(short reg, int value) {
		int nResult = 0;
		Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteOemData");
		nResult = writeRegister(1280, reg);
		nResult += writeRegister(1281, value);
		// The address goes to 1280 and the value to 1281 before command 2 is written to 61440; the
		// sum of the three write results is returned.
		nResult += writeRegister(61440, 2);
		// 30 ms pause after every OEM write, so back-to-back saves are spaced.
		ByteUtils.sleep(30L);
		return nResult;
	}
		
	private int saveOEMDataLong(short reg, long value) {
		int nResult = 0;
		Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteOemData");
		nResult = writeRegister(1280, reg);
		nResult += writeRegisterLong(1281, value);
		nResult += writeRegister(61440, 2);
		ByteUtils.sleep(30L);
		return nResult;
	}	
	
	private int writeRegisterLong(int mode, long value){
		Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteRegister");
		// these commands start the access timeout thread
		if(mode == 61440) {
			// Unlike writeRegister, value 1 is not rewritten to 16 here and starts no thread.
			if( value == 15L ) {
				if(accessCmdRunning == false) {
					startAccessCmdTimeoutThread(0L);
				}
			}else if	( value == 16L ||
					value == 17L ||
					value == 18L ||
					value == 19L ||
					value == 30L ||
					value == 31L ||
					value == 46L ) {
				startAccessCmdTimeoutThread(0L);
			}
		}
		
		byte[] data = RegisterAccess.buildWriteRegisterLong(mode, value);
		if(data != null && data.length > 0) {
			return this.writeCmd(data);
		}else {
			return 0;
		}		
	}

	private int writeRegister(int mode, int value){
		Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteRegister");
		// these commands start the access timeout thread
		if(mode == 61440) {
			// A 15 starts the timeout thread only when no access command is already running; 16 to
			// 19, 30, 31 and 46 always start it.
			if( value == 15 ) {
				if(accessCmdRunning == false) {
					startAccessCmdTimeoutThread(0L);
				}
			}else if	( value == 16 ||
					value == 17 ||
					value == 18 ||
					value == 19 ||
					value == 30 ||
					value == 31 ||
					value == 46 ) {
				startAccessCmdTimeoutThread(0L);
			}else if( value == 1 ) {
				Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
				value = 16;
			}
		}

		byte[] data = RegisterAccess.buildWriteRegister(mode, value);
		if(data != null && data.length > 0) {
			return this.writeCmd(data);
		}else {
			return 0;
		}
	}

	private int readRegister(int mode){
		Logger.log(Log.DEBUG, false, TAG, "RF_MacReadRegister");

		byte[] data = RegisterAccess.buildReadRegister(mode);
		if(data != null && data.length > 0) {
			return this.writeCmd(data);
		}else {
			return 0;
		}
	}

	
	private void writeMaskRegister(final short hst_reg, int bitLen, String maskData) {
		Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteMaskRegister");
		byte[] bytes = ByteUtils.hexToBytes(maskData);
		
		int bytecnt;
		int tmpData;
		int offset = 0;
		int shift;
		int regOffset;
		int byteSize;

		// Bytes needed, rounded up. bitLen 20 gives 3 bytes in one register at hst_reg; bitLen 40
		// gives 5 bytes, 4 at hst_reg and 1 at hst_reg + 1.
		byteSize = (bitLen + 7) / 8;

		regOffset = hst_reg;
		// up to 4 mask bytes per register, low byte first
		while (byteSize > 0) {
			bytecnt = byteSize;
			if (byteSize > 4) bytecnt = 4;

			byteSize -= bytecnt;
			tmpData = 0; shift = 0;
			while (bytecnt > 0) {
				// maskData must decode to at least (bitLen + 7) / 8 bytes, or this index runs past
				// the array.
				tmpData |= (bytes[offset++] & 0xFF) << shift;
				shift += 8;
				bytecnt--;
			}

			// Only the last register can carry a partial byte, so the unused low bits of the
			// final mask byte are cleared just before that register is written.
			if ( byteSize <= 0) {
				if ( (bitLen % 8) > 0 )
					tmpData &= ~(-1 << (32 - (8- (bitLen % 8))) >>> (32 - (shift - (bitLen % 8))));
			}

			this.writeRegister(regOffset, tmpData);
			regOffset ++;
		}
	}
	
	private int writeSelectFlagsConditional(){
		int nResult = 0;

		nResult += this.writeRegister(2306, 1 );

		if( settings.getSelectMode() == 0 ) {
			nResult += this.writeRegister(2309, matchConfig.invSelectFlag(0));
		}else {
			nResult += this.writeRegister(2309, matchConfig.invSelectDefault() | matchConfig.invSelectFlag(0));
		}

		return nResult;
	}

	private int writeSelectFlags(){
		int nResult = 0;
		nResult += this.writeRegister(2306, 1);
		nResult += this.writeRegister(2309, matchConfig.invSelectDefault() | matchConfig.invSelectFlag(0));
		return nResult;
	}

	private int writeInventoryRounds(){
		int nResult = 0;
		nResult += this.writeRegister(1797, settings.getInventoryRounds());
		return nResult;
	}
	
	public int postMatch(boolean isUse) {
		Logger.log(Log.INFO, false, TAG, "postMatch = " + isUse);
		int result = 0;
		if(selectionCriterias == null) {
			Logger.log(Log.DEBUG, true, TAG, "postmatch::Criterias instance is null");
			result = this.writeRegister(2321, 0);
			Logger.log(Log.DEBUG, true, TAG, "postmatch::filter disable, return = " + result);
			return result;
		}
		ArrayList<Criteria> select = selectionCriterias.getCriteria();
		
		// Post-match is enabled only for exactly one criterion of memory type 1; anything else
		// writes 0 to 2321.
		if(select != null && select.size() == 1) {
			if(select.get(0).getSelectMemType() == 1 ) {
				if(isUse) {
					// The start position is stored in criteria bytes and multiplied by 4 here, so
					// byte 2 becomes 8.
					int registerValue = ( 0
							|	matchConfig.epcMatchCfgMatch( 0 )
							|	1
							| 	matchConfig.epcMatchCfgLen( select.get(0).maskBitLength() ) 
							|	matchConfig.epcMatchCfgOff( select.get(0).getSelectStartPosByte() * 4 ) 
							|	matchConfig.epcMatchCfgRfu1( 0x0 ) );
					
					// The write count minus 1 is kept only for the log below.
					result = this.writeRegister (2321, registerValue) - 1;
					this.writeMaskRegister( (short) 2322 , select.get(0).maskBitLength(), select.get(0).getSelectMask());
					Logger.log(Log.DEBUG, true, TAG, 	"postmatch::filter enable, mask = " + select.get(0).getSelectMask() + 
										" ," + 
										"start pos = " + (select.get(0).getSelectStartPosByte() * 4)+
										" ," +
										"bit cnt = " + select.get(0).maskBitLength() +
										" ," +
										"SelEndbit = " + select.get(0).maskLengthBitValue() +
										" ," +
										"postmatch::HST_INV_EPC_MATCH_CFG_MATCH = " + matchConfig.epcMatchCfgMatch( 0 ) +
										" ," +
										"postmatch::HST_INV_EPC_MATCH_CFG_LEN = " + matchConfig.epcMatchCfgLen( select.get(0).maskLengthBitValue() ) +
										" ," +
										"postmatch::HST_INV_EPC_MATCH_CFG_OFF = " + matchConfig.epcMatchCfgOff( select.get(0).getSelectStartPosByte() * 4 ) +
										" ," +
										"postmatch::HST_INV_EPC_MATCH_CFG_RFU1 = " + matchConfig.epcMatchCfgRfu1( 0x0 ) +
										" ," +
										"postmatch::registerValue = " + registerValue +
										" ," +
										"postmatch::return = " + result );
					// The enable path always returns 0; the disable paths return the write result.
					return 0;
				}else {
					result = this.writeRegister (2321, 0);
					Logger.log(Log.DEBUG, true, TAG, "postmatch::filter disable, return = " + result);
				}
			}else {
				Logger.log(Log.DEBUG, true, TAG, "postmatch::support only EPC");
				result = this.writeRegister(2321, 0);
				Logger.log(Log.DEBUG, true, TAG, "postmatch::filter disable, return = " + result);
			}
		}else {
			Logger.log(Log.DEBUG, true, TAG, "postmatch::no criteria item");
			result = this.writeRegister(2321, 0);
			Logger.log(Log.DEBUG, true, TAG, "postmatch::filter disable, return = " + result);
		}
		
		return result;
	}	
			
	protected String readRegSetting(int key) {
		Logger.log(Log.DEBUG, true, TAG, "indyGetRegSettingWrite");
		if(isSledAvailable() != true) {
			return null;
		}
		int result = 0;
		
		setState(0, getState());
		setState(512, 0);
		
		CommandState.reset();
		CommandState.setCommand(key);
	
		// Keys 68 to 71 read registers 2321 to 2324. Any other key sends nothing, result stays 0
		// and null is returned.
		switch(key) {
			case 68:
				result = readRegister(2321);
				Logger.log(Log.DEBUG, true, TAG, "1.result = " + result);
				break;
						
			case 69:
				result = readRegister(2322);
				Logger.log(Log.DEBUG, true, TAG, "2.result = " + result);
				break;
						
			case 70:
				result = readRegister(2323);
				Logger.log(Log.DEBUG, true, TAG, "3.result = " + result);
				break;
						
			case 71:
				result = readRegister(2324);
				Logger.log(Log.DEBUG, true, TAG, "4.result = " + result);				
				break;
		}
		// The value comes from getOutput, filled while the setting thread runs.
		if(result > 0) {
			startIndySettingThread(0L);
		}
		else {
			setState(0, getState());
			return null;
		}
		Logger.log(Log.DEBUG, true, TAG, "end indyGetRegSettingWrite");		
		return getOutput() == null ? null : getOutput();
		
	}		
		
	protected boolean enableCustomSelection(boolean use, int cmdId) {
		Logger.log(Log.DEBUG, false, TAG, "enableSelectionCustom");
		int nResult = 0, registerValue = 0;
		
		// All four custom-select flags are cleared on every call, whether selection is turned on
		// or off.
		customSelectA = false;
		customSelectB = false;
		customSelectC = false;
		customSelectD = false;
		
		if(use) {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(settings.getSession()) |
					matchConfig.selTarget(settings.getTarget()) |
					matchConfig.selFlag(settings.getSelectFlag()) |
					matchConfig.selRfu1(0x0)
			);
			
			// 16385 with use, 1 without. Unlike the other two enable methods, bit 0x40 is never
			// changed here.
			registerValue = 16385;
			
			matchConfig.setInvModeSelect(16385);
		}else {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(settings.getSession()) |
					matchConfig.selTarget(settings.getTarget()) |
					matchConfig.selFlag(1) |
					matchConfig.selRfu1(0x0)
			);
			matchConfig.setInvModeAll(1);
			registerValue = 1;
		}
		Logger.log(Log.DEBUG, false, TAG, "registerValue = " + registerValue);
		
		nResult += this.writeRegister(2305, registerValue);
		
		return ((nResult > 0) ? true : false);
	}

	protected boolean enableSelectionForInv(boolean use, int cmdId) {
		Logger.log(Log.DEBUG, false, TAG, "enableSelectionForINV");
		int nResult = 0, registerValue = 0;

		if(use) {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(settings.getSession()) |
					matchConfig.selTarget(settings.getTarget()) |
					matchConfig.selFlag(settings.getSelectFlag()) |
					matchConfig.selRfu1(0x0)
			);
			
			registerValue = 16385;
			
			matchConfig.setInvModeSelect(16385);
		}else {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(settings.getSession()) |
					matchConfig.selTarget(settings.getTarget()) |
					matchConfig.selFlag(1) |
					matchConfig.selRfu1(0x0)
			);
			matchConfig.setInvModeAll(1);
			registerValue = 1;
		}
		
		// commands 18 and 47 clear bit 0x40, all other commands set it
		if(cmdId == 18 || cmdId == 47){
			System.out.println("selection inventory");
			// With use, 16385 stays 16385 for commands 18 and 47 and becomes 16449 for any other.
			registerValue &= ~(0x40);
		}else{
			System.out.println("selection else cmd");
			registerValue |= (0x40);
		}
		Logger.log(Log.DEBUG, false, TAG, "registerValue = " + registerValue);
		
		nResult += this.writeRegister(2305, registerValue);
		return ((nResult > 0) ? true : false);
	}
	
	protected boolean enableSelection2(boolean use, int cmdId) {
		Logger.log(Log.DEBUG, false, TAG, "enableSelection");
		int nResult = 0, registerValue = 0;

		if(use) {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(settings.getSession()) |
					matchConfig.selTarget(settings.getTarget()) |
					matchConfig.selFlag(settings.getSelectFlag()) |
					matchConfig.selRfu1(0x0)
			);
			
			registerValue = 16385;
			
			matchConfig.setInvModeSelect(16385);
		}else {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(settings.getSession()) |
					matchConfig.selTarget(settings.getTarget()) |
					matchConfig.selFlag(1) |
					matchConfig.selRfu1(0x0)
			);
			matchConfig.setInvModeAll(1);
			registerValue = 1;
		}
		
		// commands 18 and 47 clear bit 0x40, all other commands set it
		if(cmdId == 18 || cmdId == 47){
			System.out.println("selection inventory");
			registerValue &= ~(0x40);
		}else{
			System.out.println("selection else cmd");
			registerValue |= (0x40);
		}
		
		Logger.log(Log.DEBUG, false, TAG, "registerValue = " + registerValue);
		
		nResult += this.writeRegister(2305, registerValue);
		
		if(nResult <= 0){
			return false;
		}
		
		int version = getOemSetting2(77);
		String curModuleFWVerStr = "";
		int curModuleFWVer = 0;
		
		if(version == 4326160) {
			try {
				curModuleFWVerStr = processSdCmdString((byte) 0);
				// Keeps the text between the first 7 characters and the last one and parses it as
				// a number.
				curModuleFWVer = Integer.parseInt(curModuleFWVerStr.substring(7, (curModuleFWVerStr.length()-1)));
				
			}catch(Exception e) {
				e.printStackTrace();
				// The selection registers are already written when this returns false.
				return false;
			}
			Logger.log(Log.DEBUG, true, TAG, "BURM900 curMCUFWVer = " + curModuleFWVer);
			if(curModuleFWVer >= 20211110) {
				Logger.log(Log.DEBUG, true, TAG, "BURM900 postMatch " + (use ? "enable" : "disable"));
				this.postMatch( use ? true : false );
			}else {
				Logger.log(Log.DEBUG, true, TAG, "BURM900 this MCU FW version is not support postMatch");
				this.postMatch(false);
			}
		}else if(version == 5374732) {
			curModuleFWVerStr = Integer.toString(getRegSetting2(22));
			
			if(curModuleFWVerStr.length() >= 6) {
				// Only the first 6 digits are compared, so 17121201 is taken as 171212.
				curModuleFWVerStr = curModuleFWVerStr.substring(0, 6);
			}
			curModuleFWVer = Integer.parseInt(curModuleFWVerStr);
			Logger.log(Log.DEBUG, true, TAG, "curModuleFWVer = " + curModuleFWVer);
			if(curModuleFWVer >= 171212) {
				Logger.log(Log.DEBUG, true, TAG, "postMatch " + (use ? "enable" : "disable"));
				this.postMatch( use ? true : false );
			}else {
				Logger.log(Log.DEBUG, true, TAG, "this fw version is not support postMatch");
				this.postMatch(false);
			}
		}
		
		// For any other version post-match is left as it was and true is returned.
		return true;
	}
	
	private void makeSelectCondition(int option, String mask, final int position, final int length) {
		Logger.log(Log.DEBUG, false, TAG, "makeSelectCondition");

		SelectMaskBuffer.clear();
		if(mask != null) {
			SelectMaskBuffer.setMask(mask);
			SelectMaskBuffer.setOption(option);
			// bit count
			SelectMaskBuffer.setBitCount( (short) (mask.length() * 4) );
			SelectMaskBuffer.setPosition( (short) position );
			SelectMaskBuffer.setLength(length);
		}
		else {
			// With no mask, option, position and length keep the values left by clear().
			SelectMaskBuffer.setMask(ScanSettingMemory.SELECT_DEFAULT);
			// bit count
			SelectMaskBuffer.setBitCount( (short) (ScanSettingMemory.SELECT_DEFAULT.length() * 4) );
		}
		Logger.log(Log.DEBUG, false, TAG, "make mask = " + SelectMaskBuffer.getMask());
	}
		
	private SelectionCriterias readSelectionCriterias(){
		SelectionCriterias selectionCriterias = new SelectionCriterias();
		for (int i = 0; i < 8; i++){
			writeRegister(2048, i);
			int cfg = ByteUtils.toInt( getRegSettingInternal(34) );
			
			Logger.log(Log.DEBUG, true, TAG, "getSelection::cfg = " + cfg);
			// The first empty slot ends the scan, so slots after it are never read.
			if (cfg == 0) break;
			else {
				// the action is held in the 3 bits above the lowest 4 bits
				String bSelAction = Integer.toBinaryString(cfg);
				String bSel;
				if( bSelAction.length() <= 4 ) {
					bSel = "0";
				}else {
					bSel = bSelAction.substring( 0 , (bSelAction.length()-4));
					if(bSel.length() > 3) {
						bSel = bSel.substring( bSel.length()-3 , bSel.length());
					}
				}
				
				// Same as (cfg >> 4) & 7. cfg 89 is 1011001 in binary; dropping the low 4 bits
				// leaves 101, so action is 5.
				int action 	= ByteUtils.parseWithRadix(bSel, 2);
				int memType 	= ByteUtils.toInt( getRegSettingInternal(4) );
				int bitLen 		= ByteUtils.toInt( getRegSettingInternal(23) );
				int pos 		= ByteUtils.toInt( getRegSettingInternal(32) );
				
				StringBuilder sb = new StringBuilder();
				// One 32-bit register per started word of mask. bitLen 96 reads 3 registers and
				// bitLen 100 reads 4, starting at 53.
				int maskReg = ( bitLen / 32 ) + ( bitLen % 32 > 0 ? 1 : 0 );
				int reg = 53;

				for (int i2 = 0; i2 < maskReg; i2++){
					sb.append( getRegSettingInternal(reg++) );
				}
				
				if(memType == 1) {
					// For memory type 1 the stored position is 16 bits higher than the one kept in
					// the criteria.
					pos = pos - 16;
				}	
				
				// Bit position to hex-digit position. Type 1 with pos 32 becomes 16, then 4.
				pos = pos / 4;			
				// The mask is cut to bitLen / 4 hex digits. If fewer digits were read, the slot is
				// skipped, not added.
				try {
					selectionCriterias.makeCriteriaChecked(
							memType,
							sb.substring(0, (bitLen / 4)).toString(), //mask
							pos,
							bitLen,
							action);//action
				}catch(StringIndexOutOfBoundsException e) {
					continue;
				}
			}
		}
		return selectionCriterias;
    }
	
	private void copySelectionCriterias(SelectionCriterias selectionCriterias) {
		Logger.log(Log.DEBUG, true, TAG, "copySelection::Criteria size = " + selectionCriterias.getCriteria().size());
		// A null or empty source leaves the current criteria unchanged.
		if(selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias.getCriteria().size() > 0) {
			if(this.selectionCriterias != null) {
				if(this.selectionCriterias.getCriteria() != null && this.selectionCriterias.getCriteria().size() > 0) {
					this.selectionCriterias.getCriteria().clear();
				}
			}else {
				this.selectionCriterias = new SelectionCriterias();
			}
			ArrayList<Criteria> arrayList = selectionCriterias.getCriteria();
			
			for(Criteria cI : arrayList) {
				Logger.log(Log.DEBUG, true, TAG, "copySelection::type = " + cI.getSelectMemType() + 
											 " ,mask = " + cI.maskValue() + 
											 " ,startPos = " + cI.getSelectStartPosByte() + 
											 " ,length = " + cI.getSelectMaskLengthBit() + 
											 " ,action = " + cI.getSelectAction());
				this.selectionCriterias.makeCriteria(cI.getSelectMemType(), cI.maskValue(), cI.getSelectStartPosByte(), cI.getSelectMaskLengthBit(), cI.getSelectAction());
			}
		}
	}
	
    private int writeSelectionCriterias(){
		int write = 0;
		// With no criteria nothing is written, 0 is returned and the device slots keep their
		// contents.
		if(selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias.getCriteria().size() > 0) {
			int index = 0;
			ArrayList<Criteria> arrayList = selectionCriterias.getCriteria();		
			for(Criteria cI : arrayList ) {
				// Each criterion takes the slot equal to its list index. The slot is selected in
				// 2048, then 2049 to 2052 and the mask from 2053 are written.
				write+= writeRegister(2048, index);
				write+= writeRegister(2049, 
											matchConfig.matchCfgEnable() | matchConfig.matchCfgOp(4) | matchConfig.matchCfgAction(cI.actionValue()) | matchConfig.matchCfgRfu(0x0));

	            write+= writeRegister(2050, 
						matchConfig.matchBank(cI.memTypeValue()) | matchConfig.matchBankRfu(0x0) );

				write+= writeRegister(2051, cI.startPosValue());
				
				write+= writeRegister(2052, 
						matchConfig.matchLength(cI.maskLengthBitValue()) | matchConfig.matchLengthRfu(0x0) );

				this.writeMaskRegister((short) 2053, cI.maskBitLength(), cI.maskValue());
				write += writeRegister(2048, index);
				
				Logger.log(Log.DEBUG, true, TAG, 	"setSelection::idx = " + index +" ," +
												 "action = " + cI.actionValue()  + " ," +
												 "type = " + cI.memTypeValue() + " ," +
												 "startPos = " + cI.startPosValue() + " ," +
												 "length = " + cI.maskLengthBitValue() + " ," +
												 "bit cnt = "+ cI.maskBitLength() + " ," +
												 "mask = " + cI.maskValue());
				index++;
			}	
			// clear the remaining slots
			for(int i = index; i < 8; i++) {
				// Writing 0 to 2049 disables every slot not used by the list, up to slot 7.
				writeRegister(2048, i);
				writeRegister(2049, 0x0);
			}			
		}
        return write;
 	}

    private int removeSelection2(){
		int ret = 0;
		
		Logger.log(Log.DEBUG, false, TAG, "removeSelection");
		if(selectionCriterias != null) {
			selectionCriterias.getCriteria().clear();
		}
		
		// Every slot from 7 down to 0 is written from SelectMaskBuffer and then disabled with 0 in
		// 2049.
		for (int i = 7; i >= 0; i--){	
            writeRegister(2048, i);
            ret+= writeRegister(2049, 
					matchConfig.matchCfgEnable() | matchConfig.matchCfgOp(4) | matchConfig.matchCfgAction(0x0) | matchConfig.matchCfgRfu(0x0));
            
            ret+= writeRegister(2050, 
					matchConfig.matchBank(SelectMaskBuffer.getMemType()) | matchConfig.matchBankRfu(0x0) );
            
            ret+= writeRegister(2051, SelectMaskBuffer.getPosition());
            
            ret+= writeRegister(2052, 
					matchConfig.matchLength(SelectMaskBuffer.getLength()) | matchConfig.matchLengthRfu(0x0) );
            
            this.writeMaskRegister((short) 2053, SelectMaskBuffer.getBitCount(), SelectMaskBuffer.getMask());
            writeRegister(2048, i);
            writeRegister(2049, 0x0);
		}
		// The count leaves out the slot-select and disable writes.
		return ret;
	}

 	protected int setQValue(String type, String option, String q) {
		int nResult = 0;
		Logger.log(Log.DEBUG, false, TAG, "setQvalue");

		final int nSessToUseInTag =	( 0
				| matchConfig.tagQLimiting( 1 )
				| matchConfig.tagQAdjusting( 0x0 )
				| matchConfig.invInfoRfu( 0x0 )
		);
		nResult = this.writeRegister(2305, nSessToUseInTag );
		nResult += this.writeRegister(2306, 1 );
		
		final int nInvOption =		( 0
				| matchConfig.queryType( ByteUtils.toInt( type ))
				| matchConfig.queryQ( ByteUtils.toInt( q ))
				| matchConfig.queryOption( ByteUtils.toInt( option ))
				| matchConfig.queryMode( 4 )
				| matchConfig.queryRfu( 0x0 )
		);
		nResult += this.writeRegister(2307, nInvOption );

		final int nIntensity =		( 0
				| matchConfig.currentIntensity( 0x0 )
				| matchConfig.previousIntensity( 0x0 )
		);
		nResult += this.writeRegister(2308, nIntensity );
		nResult += this.writeRegister(2310, 0 );
		nResult += this.writeRegister(1799, 0 );
		
		return nResult;
	}

	private int radioReboot() {
		Logger.log(Log.DEBUG, false, TAG, "RF_RadioReboot");
		byte[] data = RegisterAccess.buildReboot();
		if(data != null && data.length > 0) {
			return this.writeCmd(data);
		}else {
			return 0;
		}
	}

	private int radioAbortOperation() {
		Logger.log(Log.DEBUG, false, TAG, "RF_RadioAbortOperation");
		
		byte[] data = RegisterAccess.buildAbort();
						
		if(data != null && data.length > 0) {
			// The abort frame is sent three times, with no check of the individual results.
			writeCmd(data);
			writeCmd(data);
			writeCmd(data);			
		}
			
		// Waits on the response thread with 4500 as its argument, then parses the output as the
		// status.
		startInventoryResponseThread((5 * 900) );
		return ByteUtils.toInt(getOutput());
	}

	private double randomUniform(double max) {
		Logger.log(Log.DEBUG, false, TAG, "uniform");

		Random r = new Random();
		// Only the low 15 bits are kept, giving 0 to 32767, so ret runs from 0 up to, but not
		// including, |max|.
		int result = (int) r.nextInt() & 0x00007fff;
		double ret = result / 32768.0 * Math.abs(max);

		if (max < 0.0) {
			// A negative max gives a range from -|max| to |max|. max -2 with ret 1 returns 0.
			return Math.abs(max) - ret * 2.0;
		} else {
			return ret;
		}
	}

	private int saveFrequencyHoppingTable() {

		Logger.log(Log.DEBUG, false, TAG, "indy_save_frequency_hopping_table");
		// Runs on its own thread and this method always returns 0 at once. The result comes back
		// only as callback 22, with 0 on success and -1 on a region error.
		Thread thread = new Thread() {
			@Override
			public void run() {
				int nResult = 0;
					int index = 0, index2 = 0, i = 0;
					
					setEnabled(true);
					notifyCallback(0, 21, 0, null);
					
					// If the hopping table cannot be set, the thread stops before any channel
					// register is written.
					nResult = setFrequencyHoppingTable(2, true);
					if (nResult != 0) {
						Logger.log(0, true, TAG, "Region setting error nResult = " + nResult);
						setEnabled(false);
						notifyCallback(0, 22, -1, null);
						return;
					}
					
					int region = settings.getRegion();
					int rfMaxChannel = (mapCmdToStatus(region) == 1) ? 336003840 : 336003328;
					int channelTime = 0x000000fa;				
					// Register 172 holds the channel time (250) while the table is written, and
					// the region is written to it at the end.
					writeRegisterInt((short) 172, channelTime);
					
					// three registers per channel, starting at 188
					for(i = 0; i < 50; i++){
						if(i < settings.getChannelCount()) {
							// Slot i takes registers 188 + 3i to 190 + 3i. A used slot gets config
							// 3, a frequency and a limit; an unused slot gets only config 1. The
							// last of the 50 slots starts at 335.
							writeRegisterInt((short) (188+(i*3)), 3);
							
							if (region == 5) {
								// Channels 10 and up are counted from 3661 instead of the start
								// frequency.
								index = settings.getChannel(i);
								if (index >= 10) {
									index -= 10;
									index *= settings.getChannelSpacing();
									index += 3661;
									index2 = settings.getChannelHighBits();
									index |= (index2 << 16);
									
								} else {
									index *= settings.getChannelSpacing();
									index += settings.getStartFrequency();
									index2 = settings.getChannelHighBits();
									index |= (index2 << 16);
								}
							} 
							else if (region == 32) {
								// Channels 12 and up are counted from 3701.
								index = settings.getChannel(i);
								if (index >= 12) {
									index -= 12;
									index *= settings.getChannelSpacing();
									index += 3701;
									index2 = settings.getChannelHighBits();
									index |= (index2 << 16);
									
								} else {
									index *= settings.getChannelSpacing();
									index += settings.getStartFrequency();
									index2 = settings.getChannelHighBits();
									index |= (index2 << 16);
								}
							}
							else if ( (region == 13) || (region == 14) ) {								
								// Channels 3 and up are counted from 9204; channels 1 and 2 use
								// fixed values 9180 and 9192.
								index = settings.getChannel(i);
								if (index >= 3) {
									index -= 3;
									index *= settings.getChannelSpacing();
									index += 9204;
									index2 = settings.getChannelHighBits();
									index |= (index2 << 16);
								} else {
									index = settings.getChannel(i);
									if (index == 0){
										index = settings.getStartFrequency();
										index2 = settings.getChannelHighBits();
										index |= (index2 << 16);
									} else if (index == 1)
										index = 0x23dc | (settings.getChannelHighBits() << 16);
									else if (index == 2)
										index = 0x23e8 | (settings.getChannelHighBits() << 16);
									else
										index = 3;
								}

							} else {
								// Low 16 bits are start + spacing * channel, high bits come from
								// getChannelHighBits. Start 9000, spacing 2, channel 5 and high
								// bits 1 give 9010 | 65536 = 74546.
								index = settings.getStartFrequency() + (settings.getChannelSpacing() * settings.getChannel(i));
								index2 = settings.getChannelHighBits();
								index |= (index2 << 16);
							}
							writeRegisterInt((short) (188+(i*3) + 1), index);
							writeRegisterInt((short) (188+(i*3) + 2), rfMaxChannel);
						}else
							writeRegisterInt((short) (188+(i*3)), 1);
					}
									
					// Overwrites the channel time written to 172 before the loop.
					writeRegisterInt((short) 172, settings.getRegion());
					getOemSetting2(11);
					setEnabled(false);
					notifyCallback(0, 22, 0, null);
			}
		};
		thread.setName("save_hopping");
		thread.start();

		return 0;
	}
	





    /* state information */

    protected int cutoffSizeIncludingMemory = 0;



    private int setFrequencyHoppingTable(int frequencyMode, boolean enableChannels) {
        Logger.log(3, false, TAG, "indy_set_frequency_hopping_table");
        int region = settings.getRegion();
        if (region == -1) {
            settings.setRegion(1);
            region = settings.getRegion();
        }
        switch (region) {
            case 0:
                settings.setChannelCount(6);
                settings.setBaseFrequency(9173);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 1:
            case 31:
                settings.setChannelCount(4);
                settings.setBaseFrequency(8657);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 2:
            case 33:
            case 35:
                settings.setChannelCount(50);
                settings.setBaseFrequency(3611);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 3:
                settings.setChannelCount(12);
                settings.setBaseFrequency(3681);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 4:
                settings.setChannelCount(4);
                settings.setBaseFrequency(3701);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 5:
                settings.setChannelCount(35);
                settings.setBaseFrequency(3611);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 6:
                settings.setChannelCount(4);
                settings.setBaseFrequency(3693);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 7:
                settings.setChannelCount(16);
                settings.setBaseFrequency(7365);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                settings.setChannelCount(10);
                settings.setBaseFrequency(3681);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 9:
                settings.setChannelCount(4);
                settings.setBaseFrequency(8651);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 10:
                settings.setChannelCount(6);
                settings.setBaseFrequency(3681);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 11:
            case 15:
                settings.setChannelCount(4);
                settings.setBaseFrequency(8657);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 12:
                settings.setChannelCount(1);
                settings.setBaseFrequency(9163);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(60);
                break;
            case 13:
                settings.setChannelCount(6);
                settings.setBaseFrequency(9168);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(60);
                break;
            case 14:
                settings.setChannelCount(19);
                settings.setBaseFrequency(9168);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(60);
                break;
            case 16:
                settings.setChannelCount(8);
                settings.setBaseFrequency(3677);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 17:
                settings.setChannelCount(2);
                settings.setBaseFrequency(8677);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(60);
                break;
            case 18:
                settings.setChannelCount(11);
                settings.setBaseFrequency(3689);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 20:
            case 40:
                settings.setChannelCount(25);
                settings.setBaseFrequency(3661);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 21:
                settings.setChannelCount(4);
                settings.setBaseFrequency(3673);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 23:
                settings.setChannelCount(17);
                settings.setBaseFrequency(9156);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(60);
                break;
            case 24:
            case 27:
                settings.setChannelCount(12);
                settings.setBaseFrequency(3689);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 26:
                settings.setChannelCount(22);
                settings.setBaseFrequency(3665);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 28:
                settings.setChannelCount(10);
                settings.setBaseFrequency(3675);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 29:
            case 36:
                settings.setChannelCount(3);
                settings.setBaseFrequency(8663);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 30:
                settings.setChannelCount(12);
                settings.setBaseFrequency(3661);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 32:
                settings.setChannelCount(17);
                settings.setBaseFrequency(3653);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 34:
                settings.setChannelCount(10);
                settings.setBaseFrequency(3681);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 37:
                settings.setChannelCount(4);
                settings.setBaseFrequency(8663);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 38:
                settings.setChannelCount(3);
                settings.setBaseFrequency(9163);
                settings.setChannelSpacing(12);
                settings.setReferenceDivider(60);
                break;
            case 39:
                settings.setChannelCount(18);
                settings.setBaseFrequency(3675);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            default:
                return -1;
        }
        settings.clearHoppingTable();

        // fill the hopping table with the channels in a random order, each channel once
        int filled = 0;
        while (filled < settings.getChannelCount()) {
            int channel = (int) randomUniform((double) settings.getChannelCount());
            boolean duplicate = false;
            for (int index = 0; index < filled; index++) {
                if (settings.getHoppingChannel(index) == channel) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                settings.setHoppingChannel(filled, channel);
                filled++;
            }
        }

        if (frequencyMode == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        }
        int tableSize;
        if (frequencyMode == 2) {
            tableSize = 50;
        } else {
            tableSize = settings.getChannelCount();
        }
        int channelConfig;
        if (mapCmdToStatus(region) == 1) {
            channelConfig = 336003840;
        } else {
            channelConfig = 336003328;
        }
        int result = 0;
        if (settings.isHopping()) {
            for (int index = 0; index < tableSize; index++) {
                writeRegister(3073, index);
                if (region == 5) {
                    if (settings.getHoppingChannel(index) < 10) {
                        writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * settings.getHoppingChannel(index) | settings.getReferenceDivider() << 16);
                    } else {
                        writeRegister(3075, settings.getChannelSpacing() * (settings.getHoppingChannel(index) - 10) + 3661 | settings.getReferenceDivider() << 16);
                    }
                } else if (region == 32) {
                    if (settings.getHoppingChannel(index) < 12) {
                        writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * settings.getHoppingChannel(index) | settings.getReferenceDivider() << 16);
                    } else {
                        writeRegister(3075, settings.getChannelSpacing() * (settings.getHoppingChannel(index) - 12) + 3701 | settings.getReferenceDivider() << 16);
                    }
                } else if (region != 13 && region != 14) {
                    writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * settings.getHoppingChannel(index) | settings.getReferenceDivider() << 16);
                } else if (settings.getHoppingChannel(index) < 3) {
                    if (settings.getHoppingChannel(index) == 0) {
                        writeRegister(3075, settings.getBaseFrequency() | settings.getReferenceDivider() << 16);
                    } else if (settings.getHoppingChannel(index) == 1) {
                        writeRegister(3075, settings.getReferenceDivider() << 16 | 0x23dc);
                    } else if (settings.getHoppingChannel(index) == 2) {
                        writeRegister(3075, settings.getReferenceDivider() << 16 | 0x23e8);
                    }
                } else {
                    writeRegister(3075, settings.getChannelSpacing() * (settings.getHoppingChannel(index) - 3) + 9204 | settings.getReferenceDivider() << 16);
                }
                writeRegister(3076, channelConfig);
                result = writeRegister(3074, enableChannels && index < settings.getChannelCount() ? 1 : 0);
            }
        } else {
            for (int index = 0; index < tableSize; index++) {
                writeRegister(3073, index);
                if (region == 5) {
                    if (index < 10) {
                        writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * index | settings.getReferenceDivider() << 16);
                    } else {
                        writeRegister(3075, settings.getChannelSpacing() * (index - 10) + 3661 | settings.getReferenceDivider() << 16);
                    }
                } else if (region == 32) {
                    if (index < 12) {
                        writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * index | settings.getReferenceDivider() << 16);
                    } else {
                        writeRegister(3075, settings.getChannelSpacing() * (index - 12) + 3701 | settings.getReferenceDivider() << 16);
                    }
                } else if (region != 13 && region != 14) {
                    writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * index | settings.getReferenceDivider() << 16);
                } else if (index < 3) {
                    if (index == 0) {
                        writeRegister(3075, settings.getBaseFrequency() | settings.getReferenceDivider() << 16);
                    } else if (index == 1) {
                        writeRegister(3075, settings.getReferenceDivider() << 16 | 0x23dc);
                    } else if (index == 2) {
                        writeRegister(3075, settings.getReferenceDivider() << 16 | 0x23e8);
                    }
                } else {
                    writeRegister(3075, settings.getChannelSpacing() * (index - 3) + 9204 | settings.getReferenceDivider() << 16);
                }
                writeRegister(3076, channelConfig);
                result = writeRegister(3074, index == settings.getFixedChannel() ? 1 : 0);
            }
        }
        if (result <= 0) {
            Logger.log(0, true, TAG, "Region data write error = " + result);
            return -1;
        }
        return 0;
    }

    private int setLinkProfile() {
        Logger.log(3, false, TAG, "indy_set_link_profile");
        writeRegisterInt((short) 159, 17895696);
        return writeRegisterInt((short) 140, settings.getLinkProfile() << 8 | 1);
    }

    private int setPowerLimitation() {
        Logger.log(3, false, TAG, "indy_set_power_limitation");
        return writeRegisterInt((short) 166, settings.getPowerLimitation());
    }

    private int setBaudRate() {
        Logger.log(3, false, TAG, "indy_set_baud_rate");
        return writeRegisterInt((short) 164, settings.getBaudRate());
    }

    protected int performTriggerAction(int action) {
        ITriggerAction listener = triggerAction;
        if (listener != null) {
            listener.onTriggerAction(action);
            return 0;
        }
        return -1;
    }

    protected void clearTriggerAction() {
        triggerAction = null;
        settings.setSwitchActionCommand(null);
    }

    protected int setTriggerAction(ITriggerAction listener) {
        triggerAction = listener;
        return 0;
    }

    protected int pressTrigger() {
        Logger.log(3, false, TAG, "indyPress");
        if( !isSledAvailable() )
            return -1;
        notifyCallback(1, 41, 0, null);
        return 0;
    }

    protected int releaseTrigger() {
        Logger.log(3, false, TAG, "indyRelease");
        if( !isSledAvailable() )
            return -1;
        notifyCallback(1, 42, 0, null);
        return 0;
    }

    protected int pressNewTrigger() {
        Logger.log(3, false, TAG, "newTriggerPress");
        if( !isSledAvailable() )
            return -1;
        notifyCallback(4, 86, 0, null);
        return 0;
    }

    protected int releaseNewTrigger() {
        Logger.log(3, false, TAG, "newTriggerRelease");
        if( !isSledAvailable() )
            return -1;
        notifyCallback(4, 87, 0, null);
        return 0;
    }

    protected void onBatteryChanged(int value) {
        Logger.log(3, false, TAG, "batteryChanged value = " + value);
        notifyCallback(1, 43, value, null);
    }

    protected void onModeChanged(int value) {
        Logger.log(3, false, TAG, "modeChanged value = " + value);
        if (value != 0 && value != 1)
            return;
        notifyCallback(1, 45, value, null);
    }

    protected void onHotswapChanged(int value) {
        Logger.log(3, false, TAG, "hotswapChanged value = " + value);
        if (value != 0 && value != 1)
            return;
        hotswapActive = value == 0;
        notifyCallback(1, 69, value, null);
    }

    protected void onInventoryStateChanged(int reason) {
        int currentState = getState();
        if (currentState != 2 && currentState != 0)
            return;
        setState(0, getState());
        if (reason == 20) {
            reason = -37;
        }
        Logger.log(0, true, TAG, "sledInventoryStateChanged reason = " + reason);
        notifyCallback(1, 46, reason, null);
    }

    protected int startInventoryWithRssiFilter(boolean continuous, boolean secondOption, int rssiThreshold) {
        Logger.log(3, false, TAG, "indyInventory 3");

        if( !isSledAvailable() )
            return -1;

        setState(0, getState());
        writeData(new byte[]{});
        ((SerialReadThread) readThread).enterStreamMode();
        setState(2, 0);
        CommandState.clear();
        CommandState.set(18);

        continuousInventory = continuous;
        secondInventoryOption = secondOption;
        smartLocateEnabled = false;
        locationCallbackEnabled = false;
        phaseEnabled = false;
        frequencyEnabled = false;

        if (continuous) {
            writeRegister(1792, 65535);
        } else {
            writeRegister(1792, 1);
        }

        int threshold = ByteUtils.maskBits(ByteUtils.parseHex(ByteUtils.toHexString(~(rssiThreshold * -10) + 1)), 16);
        Logger.log(3, true, TAG, "threshold = " + threshold);
        Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_FILTERING = " + writeRegister(2311, 18));
        Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_THRESHOLD = " + writeRegister(2312, threshold));

        InventoryController.reset();
        writeRegister(61440, 15);
        return 0;
    }

    protected int startInventoryWithOptions(boolean continuous, boolean secondOption, boolean thirdOption,
                                            boolean fourthOption, boolean fifthOption, boolean sixthOption) {
        Logger.log(3, false, TAG, "indyInventory 2");

        if( !isSledAvailable() )
            return -1;

        setState(0, getState());
        writeData(new byte[]{});
        ((SerialReadThread) readThread).enterStreamMode();
        setState(2, 0);
        CommandState.clear();
        CommandState.set(18);

        continuousInventory = continuous;
        secondInventoryOption = secondOption;
        smartLocateEnabled = thirdOption;
        locationCallbackEnabled = fourthOption;
        phaseEnabled = fifthOption;
        frequencyEnabled = sixthOption;

        if (continuous) {
            writeRegister(1792, 65535);
        } else {
            writeRegister(1792, 1);
        }
        if (sixthOption) {
            writeRegister(513, 530);
        } else {
            writeRegister(513, 528);
        }

        InventoryController.reset();
        writeRegister(61440, 15);
        return 0;
    }

    protected int startInventory() {
        Logger.log(3, false, TAG, "indyInventory");

        if( !isSledAvailable() )
            return -1;

        setState(0, getState());
        writeData(new byte[]{});
        ((SerialReadThread) readThread).enterStreamMode();
        setState(2, 0);
        CommandState.clear();
        CommandState.set(18);

        InventoryController.reset();
        writeRegister(61440, 15);
        return 0;
    }


    protected int stopInventory() {
        Logger.log(3, false, TAG, "indyStop::GetState() = " + getState());

        if( !isSledAvailable() )
            return -1;

        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING = " + writeRegister(2311, 0));
        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING_THRESHOLD = " + writeRegister(2312, 0));

        if (getState() != 2 && getState() != 0) {
            if (getState() == 1) {
                CommandState.clear();
                CommandState.set(1);
                setState(0, 13238271);
                ByteUtils.sleep(300L);
                ((SerialReadThread) readThread).enterResponseMode();
                return 0;
            }
            return -11;
        }

        CommandState.clear();
        CommandState.set(1);
        if( continuousInventory ) {
            if( radioAbortOperation() == 0 ) {
                writeData(new byte[]{});
                return 0;
            }
            return -17;
        }
        setState(0, getState());
        writeData(new byte[]{});

        // stop commad 발행후 어떠한 응답이 올 수 있으므로 잠시 대기후 statemachine 종료
        ByteUtils.sleep(300L);
        return 0;
    }

    protected int startCustomReadInventory(int bank, int offset, int count, String password) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");

        if( !isSledAvailable() )
            return -1;

        // keep the read parameters of the custom inventory
        cmdIndex = bank;
        channelCount = offset;
        errorCode = count;
        customPassword = password;

        smartLocateEnabled = false;
        locationCallbackEnabled = false;
        phaseEnabled = false;
        frequencyEnabled = false;

        setState(0, 13238271);
        setState(1, 0);
        InventoryController.reset();
        CommandState.clear();
        CommandState.set(47);
        ((SerialReadThread) readThread).enterResponseMode();
        InventoryController.reset();

        int readPassword = ByteUtils.parseHex(password);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2564, count);
        writeRegister(2566, readPassword);
        writeRegister(61440, 1);
        return 0;
    }

    protected int restartCustomReadInventory(int bank, int offset, int count, String password) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        InventoryController.reset();
        CommandState.clear();
        CommandState.set(47);
        InventoryController.reset();

        int readPassword = ByteUtils.parseHex(password);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2564, count);
        writeRegister(2566, readPassword);
        writeRegister(61440, 1);
        return 0;
    }


    protected int readMemory2( int bank, int offset, int count, String password ) {
        Logger.log(3, false, TAG, "indyRead");

        if( !isSledAvailable() )
            return -1;

        setState( 0 , getState());
        setState( 4 , 0 );

        InventoryController.reset();
        CommandState.clear();
        CommandState.set(13);

        int readPassword = ByteUtils.parseHex(password) ;

        writeRegister(2562 , bank);
        writeRegister(2563 , offset);
        writeRegister(2564 , count);
        writeRegister(2566 , readPassword);

        writeRegister(61440, 16);

        return 0;
    }


    protected int writeMemory2( int bank, int offset, String data, String password, int what) {
        Logger.log(3, false, TAG, "indyWrite");

        if( !isSledAvailable() )
            return -1;

        InventoryController.reset();
        CommandState.clear();
        CommandState.set( what);

        int dataLength = data.length();
        if( dataLength % 4  != 0 ) {
            return -1;
        }

        int nLength = dataLength /4;

        char[] strRawData = data.toCharArray();
        int[] pnRawData = new int[100];

        ByteUtils.hexCharsToWords(pnRawData, strRawData);
        int nWritePassword = ByteUtils.parseHex(password) ;

        setState( 0, getState());
        setState( 8 , 0);

        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2566, nWritePassword);
        writeRegister(2564, nLength);

        int secondLength;
        if(nLength >= 17)    secondLength = nLength - 16;
        else                 secondLength = 0;

        // first block of 16 words
        writeRegister(2568, 0);
        for(int i = 0 ; i < 16; i ++) {
            writeRegister( 2569 + i , pnRawData[i] | (i << 16));
        }

        // remaining words go to the second block
        if(secondLength > 0) {
            writeRegister(2568, 1);
            for(int i = 0 ; i < secondLength; i ++) {
                int index = i + 16;
                int b_data = (index << 16) | pnRawData[index];
                Logger.log(3, true, TAG, "regValue = " + b_data);
                writeRegister( 2569 + i , b_data);
            }
        }

        writeRegister(61440, 17);

        return 0;
    }

    protected int lockMemory(String mask,String password , String lockPassword) {
        Logger.log(3, false, TAG, "indyLock");

        if( !isSledAvailable() )
            return -1;

        setState( 0 , getState());
        setState( 16 , 0 );


        InventoryController.reset();
        CommandState.clear();
        CommandState.set(12);

        char[] strPassword = password.toCharArray();
        char[] strLockMask = mask.toCharArray();
        int[] nPassword = new int[16];
        ByteUtils.hexCharsToWords(nPassword, strPassword);
        int[] nLockMask = new int[16];
        ByteUtils.hexCharsToWords(nLockMask, strLockMask);

        int nLockPassword = ByteUtils.parseHex(lockPassword);

        int nMaskAction = nPassword[0] |  (nLockMask[0] <<10);

        writeRegister(2566, nLockPassword);
        writeRegister(2565, nMaskAction);

        writeRegister(61440, 18);

        return 0;
    }

    protected int killTag(String password,String killPassword) {
        Logger.log(3, false, TAG, "indyKill");

        if( !isSledAvailable() )
            return - 1;

        setState( 0 , getState());
        setState( 32 , 0 );


        InventoryController.reset();
        CommandState.clear();
        CommandState.set(10);

        int nKillPassword = ByteUtils.parsePassword(password);
        int nAccessPassword = ByteUtils.parseHex(killPassword);

        writeRegister(2567, nKillPassword);
        writeRegister(2566, nAccessPassword);

        writeRegister(61440, 19);

        return 0;
    }

    protected int blockWrite2(int bank, int offset, String data, String password) {
        Logger.log(3, false, TAG, "indyBlockWrite");

        if( !isSledAvailable() )
            return - 1;

        InventoryController.reset();
        CommandState.clear();
        CommandState.set(2);

        int dataLength = data.length();
        if( dataLength % 4  != 0 ) {
            return -1;
        }

        int nLength = dataLength /4;

        char[] strRawData = data.toCharArray();
        int[] pnRawData = new int[100];

        ByteUtils.hexCharsToWords(pnRawData, strRawData);
        int nWritePassword = ByteUtils.parseHex(password) ;

        setState( 0, getState());

        setState( 64 , 0);


        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2566, nWritePassword);
        writeRegister(2564, nLength);

        for(int i = 0 ; i < nLength; i ++) {
            int b_data = (pnRawData[i*2] << 16) | pnRawData[i*2+1];
            writeRegister( 2569 + i , b_data);
        }

        writeRegister(61440, 31);

        return 0;


    }

    protected int blockErase2(int bank,int offset, int count ,String password) {
        Logger.log(3, false, TAG, "indyBlockErase");

        if( !isSledAvailable() )
            return - 1;

        setState( 0 , getState());
        setState( 128 , 0 );

        InventoryController.reset();
        CommandState.clear();
        CommandState.set(9);

        int nWritePassword = ByteUtils.parseHex(password);

        writeRegister(2562 , bank);
        writeRegister(2563 , offset);
        writeRegister(2564 , count);
        writeRegister(2566 , nWritePassword);

        writeRegister(61440, 30);

        return 0;
    }

    protected int blockPermaLock2(int readLock,int permaOrNot, int offset,int mask,String password) {
        Logger.log(3, false, TAG, "indyBlockPermaLock");

        if( !isSledAvailable() )
            return -1;


        setState( 0 , getState());
        setState( 256 , 0 );


        InventoryController.reset();
        CommandState.clear();
        CommandState.set(7);

        int[] nMask = new int[16];
        ByteUtils.hexCharsToWords(nMask, new char[]{'0', '0', '0', '0'});
        int[] nAction = new int[16];
        ByteUtils.hexCharsToWords(nAction, new char[]{'0', '0', '0', '0'});


        int nWritePassword = ByteUtils.parseHex( password);

        int maskValue = nMask[0];
        int actionValue = nAction[0];

        int dataLenAndNHbits = 0b110001;

        writeRegister(2586, dataLenAndNHbits);
        writeRegister(2562, readLock);
        writeRegister(2563, permaOrNot);
        writeRegister(2564, offset);
        writeRegister(2569, mask);
        writeRegister(2566, nWritePassword);

        writeRegister(61440, 46);

        return 0;
    }


    protected boolean updateDynProfileInternal() {

        Logger.log(3, false, TAG, "indyUpdateDYNProfile1Internal");
        boolean heading, profileData, b;

        DYNUpdater updater = new DYNUpdater( this );
        heading = updater.beginUpdate();
        if( heading ) {
            notifyCallback(0, 53, 0, null);
            profileData = updater.writeDefaultProfile();
        } else {
            notifyCallback(0, 53, -1, null);
            profileData = false;
        }

        b = updater.endUpdate();
        if( heading && profileData && b )
            notifyCallback(0, 55, 0, null);
        else
            notifyCallback(0, 55, -1, null);

        return true;
    }

    protected int updateDynProfile(final String path) {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile");

        if( !isSledAvailable() )
            return -1;

        if (!new File(path).exists()) {
            return -13;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                DYNUpdater updater = new DYNUpdater(SerProtocol.this);
                boolean heading = updater.beginUpdate();
                SerProtocol.this.setEnabled(true);
                SerProtocol protocol = SerProtocol.this;
                boolean profileData;
                if (heading) {
                    protocol.notifyCallback(0, 53, 0, null);
                    profileData = updater.writeProfileFile(path);
                } else {
                    protocol.notifyCallback(0, 53, -1, null);
                    profileData = false;
                }
                boolean ending = updater.endUpdate();
                SerProtocol.this.setEnabled(false);
                if (heading && profileData && ending) {
                    SerProtocol.this.sendMessage(0, 55, 0, null, 1000L);
                    return;
                }
                SerProtocol.this.sendMessage(0, 55, -1, null, 1000L);
            }
        };
        thread.setName("indyUpdateDYNProfile");
        thread.start();
        return 0;
    }

    @Override
    protected void writeOemRegister(short address, long value) {
        writeIndyRegisterLong(address, value);
    }

    protected int updateOemRegisters() {
        Logger.log(3, false, TAG, "");

        if( !isSledAvailable() )
            return -1;

        Thread thread = new Thread() {
            @Override
            public void run() {
                RFOemRegUtils utils = new RFOemRegUtils(SerProtocol.this);
                boolean writeOemRegBegin = utils.writeOemRegBegin();
                SerProtocol.this.setEnabled(true);
                SerProtocol protocol = SerProtocol.this;
                boolean writeLBTAndRFMode4OemReg;
                if (writeOemRegBegin) {
                    protocol.notifyCallback(0, 57, 0, null);
                    writeLBTAndRFMode4OemReg = utils.writeLBTAndRFMode4OemReg();
                } else {
                    protocol.notifyCallback(0, 57, -1, null);
                    writeLBTAndRFMode4OemReg = false;
                }
                boolean writeOemRegEnd = utils.writeOemRegEnd();
                SerProtocol.this.getRegSetting2(36);
                SerProtocol.this.setEnabled(false);
                if (writeOemRegBegin && writeLBTAndRFMode4OemReg && writeOemRegEnd) {
                    SerProtocol.this.sendMessage(0, 59, 0, null, 1000L);
                    return;
                }
                SerProtocol.this.sendMessage(0, 59, -1, null, 1000L);
            }
        };
        thread.setName("");
        thread.start();
        return 0;
    }

/**
 * Serial-side entry points for firmware, package and register update jobs. Each start method
 * checks availability and input on the caller's thread, runs the job on a named worker thread, and
 * returns before the job ends.
 */


    /**
     * Runs the dynamic profile update on a worker thread and returns 0 without waiting, or -1 if
     * the sled is unavailable. Event 53 reports whether preparation succeeded. Event 55 follows
     * 1000 ms after the work ends, carrying 0 only when all three steps succeeded.
     */
    protected int startUpdateDynProfile() {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "indyUpdateDYNProfile");
        final String threadName = "indyUpdateDYNProfile";
        if (!isSledAvailable())
            return -1;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false;
                boolean workResult = false;
                boolean endResult = false;

                DYNUpdater ir = new DYNUpdater(SerProtocol.this);
                startResult = ir.beginUpdate();
                // The device is enabled even when preparation failed. It is switched off only
                // after finish, so the enabled window always covers the closing step.
                setEnabled(true);
                if (startResult) {
                    notifyCallback(0, 53, 0, null);
                    workResult = ir.writeDefaultProfile();
                } else {
                    notifyCallback(0, 53, -1, null);
                }
                // finish runs even when prepare failed, so the closing step is always attempted.
                // Its result still counts toward event 55.
                endResult = ir.endUpdate();
                setEnabled(false);
                if (startResult && workResult && endResult) {
                    sendMessage(0, 55, 0, null, 1000);
                } else {
                    sendMessage(0, 55, -1, null, 1000);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();
        return result;
    }

    /**
     * Writes the LBT register defaults on a worker thread and returns 0 without waiting, or -1 if
     * the sled is unavailable. Event 57 reports the begin step. Event 59 follows 1000 ms later
     * with the overall result.
     */
    protected int startWriteLbtOemRegInit() {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "indyWriteLBTOemRegInit");
        final String threadName = "indyWriteLBTOemRegInit";
        if (!isSledAvailable())
            return -1;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false;
                boolean workResult = false;
                boolean endResult = false;

                RFOemRegUtils rfUtils = new RFOemRegUtils(SerProtocol.this);
                startResult = rfUtils.writeOemRegBegin();
                setEnabled(true);
                if (startResult) {
                    notifyCallback(0, 57, 0, null);
                    workResult = rfUtils.writeLBTOemRegInit();
                } else
                    notifyCallback(0, 57, -1, null);

                endResult = rfUtils.writeOemRegEnd();
                // Register settings are read back after the closing step whatever the outcome,
                // while the device is still enabled.
                getRegSetting2(36);
                setEnabled(false);
                if (startResult && workResult && endResult) {
                    sendMessage(0, 59, 0, null, 1000);
                } else {
                    sendMessage(0, 59, -1, null, 1000);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();
        return result;
    }

    /**
     * Starts a firmware update from a file path on a worker thread. It returns -1 if the sled is
     * unavailable, -13 if the file does not exist, and otherwise 0 at once. Results arrive as
     * event 48 then 50, or 66 then 68 when confirm is set, each carrying 0 or -1.
     */
    protected int updateFwFile(final String fileName, final boolean bClearDyn, final boolean confirm) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "sledUpdateFW 1");
        final String threadName = "sledUpdateFW 1";
        if (!isSledAvailable())
            return -1;

        File file = new File(fileName);
        if (!file.exists())
            return -13;

        String version = null;
        // The version is read on the caller's thread before the worker starts. Types 1 and 2 use
        // different query methods. Any other type leaves the version null, and the updater
        // receives null.
        switch (getModuleType()) {
            case 1:
                version = processSdCmdString((byte) 0);
                break;
            case 2:
                version = processSDCmdString((byte) 0);
                break;
        }

        final String firmwareVersion = version;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                // The worker waits 900 ms before building the updater. By then the caller has
                // already received 0.
                ByteUtils.sleep(900);
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;
                SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, firmwareVersion, bClearDyn, confirm);
                prepareResult = updater.prepareFile(fileName);

                setEnabled(true);

                if (prepareResult) {
                    // confirm only selects the event codes: 66 and 68 instead of 48 and 50.
                    if (confirm)
                        notifyCallback(1, 66, 0, null);
                    else
                        notifyCallback(1, 48, 0, null);

                    writeResult = updater.writeFile(fileName);
                } else {
                    if (confirm)
                        notifyCallback(1, 66, -1, null);
                    else
                        notifyCallback(1, 48, -1, null);
                }
                // finishUpdate runs even if prepareFile failed. A false from any of the three
                // steps turns the final event into -1.
                finishResult = updater.finishUpdate();

                setEnabled(false);

                // Success and failure are reported differently here. Success is posted 2000 ms
                // later through sendMessageDelayed, but failure goes out at once through
                // notifyCallback, so listeners may see a failure sooner than a success.
                if (prepareResult && writeResult && finishResult) {
                    if (confirm)
                        sendMessage(1, 68, 0, null, 2000);
                    else
                        sendMessage(1, 50, 0, null, 2000);
                } else {
                    if (confirm)
                        notifyCallback(1, 68, -1, null);
                    else
                        notifyCallback(1, 50, -1, null);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

    /**
     * Same as updateFwFile, but reads from a content URI. -13 also covers a URI the resolver
     * cannot open.
     */
    protected int updateFwUri(final Uri uri, final boolean bClearDyn, final boolean confirm) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "sledUpdateFW 2");
        final String threadName = "sledUpdateFW 2";
        if (!isSledAvailable())
            return -1;

        InputStream istream = null;
        try {
            // The stream is opened only to check that the URI can be read; the worker reads the
            // content again through the URI. A null from the resolver counts the same as
            // FileNotFoundException.
            istream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (istream == null) {
            return -13;
        }
        try {
            istream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String version = null;
        switch (getModuleType()) {
            case 1:
                version = processSdCmdString((byte) 0);
                break;
            case 2:
                version = processSDCmdString((byte) 0);
                break;
        }

        final String firmwareVersion = version;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                ByteUtils.sleep(900);
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, firmwareVersion, bClearDyn, confirm);
                prepareResult = updater.prepareUri(context, uri);

                setEnabled(true);

                if (prepareResult) {
                    if (confirm)
                        notifyCallback(1, 66, 0, null);
                    else
                        notifyCallback(1, 48, 0, null);
                    writeResult = updater.writeUri(context, uri);
                } else {
                    if (confirm)
                        notifyCallback(1, 66, -1, null);
                    else
                        notifyCallback(1, 48, -1, null);
                }
                finishResult = updater.finishUpdate();

                setEnabled(false);

                if (prepareResult && writeResult && finishResult) {
                    if (confirm)
                        sendMessage(1, 68, 0, null, 2000);
                    else
                        sendMessage(1, 50, 0, null, 2000);
                } else {
                    if (confirm)
                        notifyCallback(1, 68, -1, null);
                    else
                        notifyCallback(1, 50, -1, null);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

    /**
     * Like updateFwFile, but first updates the dynamic profile inside the same enabled window.
     */
    protected int updateFwWithDynFile(final String fileName, final boolean bClearDyn, final boolean confirm) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "sledUpdateFWWithDYN 1");
        final String threadName = "sledUpdateFWWithDYN 1";

        if (!isSledAvailable())
            return -1;

        File file = new File(fileName);
        if (!file.exists())
            return -13;

        String version = null;
        switch (getModuleType()) {
            case 1:
                version = processSdCmdString((byte) 0);
                break;
            case 2:
                version = processSDCmdString((byte) 0);
                break;
        }

        final String firmwareVersion = version;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, firmwareVersion, bClearDyn, confirm);
                setEnabled(true);
                // The dynamic profile update runs with the device enabled and before the firmware
                // file is prepared. Its result is not checked, so it never changes the reported
                // outcome. Unlike updateFwFile, there is no 900 ms pause before it.
                updateDynProfileInternal();
                prepareResult = updater.prepareFile(fileName);

                if (prepareResult) {
                    if (confirm)
                        notifyCallback(1, 66, 0, null);
                    else
                        notifyCallback(1, 48, 0, null);

                    writeResult = updater.writeFile(fileName);
                } else {
                    if (confirm)
                        notifyCallback(1, 66, -1, null);
                    else
                        notifyCallback(1, 48, -1, null);
                }
                finishResult = updater.finishUpdate();

                setEnabled(false);

                if (prepareResult && writeResult && finishResult) {
                    if (confirm)
                        sendMessage(1, 68, 0, null, 2000);
                    else
                        sendMessage(1, 50, 0, null, 2000);
                } else {
                    if (confirm)
                        notifyCallback(1, 68, -1, null);
                    else
                        notifyCallback(1, 50, -1, null);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

    /**
     * URI variant of updateFwWithDynFile, with the same return codes and events.
     */
    protected int updateFwWithDynUri(final Uri uri, final boolean bClearDyn, final boolean confirm) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "sledUpdateFWWithDYN 2");
        final String threadName = "sledUpdateFWWithDYN 2";
        if (!isSledAvailable())
            return -1;

        InputStream istream = null;
        try {
            istream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (istream == null) {
            return -13;
        }
        try {
            istream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String version = null;
        switch (getModuleType()) {
            case 1:
                version = processSdCmdString((byte) 0);
                break;
            case 2:
                version = processSDCmdString((byte) 0);
                break;
        }

        final String firmwareVersion = version;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, firmwareVersion, bClearDyn, confirm);

                setEnabled(true);
                updateDynProfileInternal();
                prepareResult = updater.prepareUri(context, uri);

                if (prepareResult) {
                    if (confirm)
                        notifyCallback(1, 66, 0, null);
                    else
                        notifyCallback(1, 48, 0, null);
                    writeResult = updater.writeUri(context, uri);
                } else {
                    if (confirm)
                        notifyCallback(1, 66, -1, null);
                    else
                        notifyCallback(1, 48, -1, null);
                }
                finishResult = updater.finishUpdate();

                setEnabled(false);

                if (prepareResult && writeResult && finishResult) {
                    if (confirm)
                        sendMessage(1, 68, 0, null, 2000);
                    else
                        sendMessage(1, 50, 0, null, 2000);
                } else {
                    if (confirm)
                        notifyCallback(1, 68, -1, null);
                    else
                        notifyCallback(1, 50, -1, null);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

	/*----------------------------------------------------------------------------------  
	 Function	: UpdatePackageMCUFW
	 Arguments	: 
                                    - uri : 전체 패키지 파일
	 						- pkgList : MCU영역 업데이트 정보를 포함한 패키지 업데이트 Entry정보
	 Return		: 0, 사용할 수 없으면 -1, 파일을 열 수 없으면 -13
	 Desc		: MCU 영역 업데이트
	-----------------------------------------------------------------------------------*/	 	
	protected int updatePackageMcuFwUri(final Uri uri, final List<PkgEntryInfo> pkgList, final boolean bClearDyn, final boolean confirm, final UpdateCallback callback){
		final String  threadName = "UpdatePackageMCUFW" ;
		Logger.log(Log.DEBUG, false, TAG, threadName );

		if (!isSledAvailable())
			return -1;

        InputStream istream = null;
        try {
            istream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (istream == null) {
            return -13;
        }
        try {
            istream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

		PkgEntryInfo pkg = findPkgEntry(pkgList, "MCU");
	    	// With no MCU entry, the callback is called on the caller's thread before this method
	    	// returns 0, and no update events are sent.
	    	if( null == pkg )
	    	{
	    		Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::MCU Pkg is null");
			callback.onComplete(uri, pkgList);
	    		return 0;
	    	}
	    	Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::pkg = " + pkg.toString() );

		String version = null;
		switch (getModuleType()) 
		{
			case 1:
				version = processSdCmdString((byte) 0);
			break;
			case 2:
				version = processSDCmdString((byte) 0);
			break;
		}

		final String finalFirmwareVersion = version;
		Logger.log(Log.DEBUG, true, TAG, "@@" + threadName + "::finalFirmwareVersion = " + finalFirmwareVersion );

		Thread watcherThread = new Thread() 
		{
			@Override
			public void run() 
			{
				boolean startResult = false;
				boolean workResult 	= false;
				boolean endResult 	= false;

				ByteUtils.sleep( 900 );
				SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, finalFirmwareVersion, bClearDyn, confirm);

				// The start and data steps both take the same offset and size from the MCU entry
				// of the package.
				startResult = updater.writeMcuStart( context, uri, pkg.getFWStratOffset(), pkg.getFWSize() );
				setEnabled(true);
				if( startResult )
				{
					if (confirm)
						notifyCallback(1, 66, 0, null);
					else
						notifyCallback(1, 48, 0, null);
					workResult = updater.writeMcuData(context, uri, pkg.getFWStratOffset(), pkg.getFWSize() );
				}
				else
				{
					if (confirm)
						notifyCallback(1, 66, -1, null);
					else
						notifyCallback(1, 48, -1, null);
					
				}

				// endUpdate runs whether or not writeMcuStart succeeded, and its result counts
				// toward the outcome.
				endResult = updater.endUpdate();
				setEnabled(false);

				Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::startResult = " + startResult +" ,result = " + workResult + " ,endResult = " + endResult );
				// On success the completion callback fires right after the delayed message is
				// queued, so it can reach the caller up to 10000 ms before event 68 or 50. The
				// return keeps onError from also being called.
				if( startResult && workResult  && endResult )       
				{
					if (confirm)
						sendMessage(1, 68, 0, null, 10000);
					else
						sendMessage(1, 50, 0, null, 10000);
					callback.onComplete(uri, pkgList);
					return;
				}
				else
				{
					if (confirm)
						notifyCallback(1, 68, -1, null);
					else
						notifyCallback(1, 50, -1, null);
				}
				callback.onError( "MCU update fail!" );
			}
		};
        	
		watcherThread.setName(threadName);
		watcherThread.start();
		return 0;
	}

	/**
	 * File-path variant of updatePackageMcuFwUri using the older callback type, with the same
	 * return codes and events.
	 */
	protected int updatePackageMcuFw(final String filename, final List<PkgEntryInfo> pkgList, final boolean bClearDyn, final boolean confirm, final UpdateCallbackOld callback){
		final String  threadName = "UpdatePackageMCUFW" ;
		Logger.log(Log.DEBUG, false, TAG, threadName );

	    if (!isSledAvailable())
            return -1;

	    try{
	    		File f = new File(filename);
	    		if (!f.exists())
	    			return -13;

	    		// The stream is opened only to check that the file can be read. A
	    		// FileNotFoundException here returns -13, just like a missing file.
	    		new FileInputStream(f).close();
	    	}
	    	catch (FileNotFoundException e)
	    	{
		    	e.printStackTrace();
		    	return -13;
	    	}
	    	catch (IOException e)
	    	{
		    	e.printStackTrace();
	    	}
	    	 
	    	PkgEntryInfo pkg = findPkgEntry(pkgList, "MCU");
	    	if( null == pkg )
	    	{
	    		Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::MCU Pkg is null");
			callback.onComplete(filename, pkgList);
	    		return 0;
	    	}
	    	Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::pkg = " + pkg.toString() );

		String version = null;
		switch (getModuleType()) 
		{
			case 1:
				version = processSdCmdString((byte) 0);
			break;
			case 2:
				version = processSDCmdString((byte) 0);
			break;
		}

		final String finalFirmwareVersion = version;
		Logger.log(Log.DEBUG, true, TAG, "@@" + threadName + "::finalFirmwareVersion = " + finalFirmwareVersion );

		Thread watcherThread = new Thread() 
		{
			@Override
			public void run() 
			{
				boolean startResult = false;
				boolean workResult 	= false;
				boolean endResult 	= false;

				ByteUtils.sleep( 900 );
				SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, finalFirmwareVersion, bClearDyn, confirm);
				startResult = updater.writeMcuStart( context, filename, pkg.getFWStratOffset(), pkg.getFWSize() );
				setEnabled(true);
				if( startResult )
				{
					if (confirm)
						notifyCallback(1, 66, 0, null);
					else
						notifyCallback(1, 48, 0, null);
					workResult = updater.writeMcuData(context, filename, pkg.getFWStratOffset(), pkg.getFWSize() );
				}
				else
				{
					if (confirm)
						notifyCallback(1, 66, -1, null);
					else
						notifyCallback(1, 48, -1, null);
				}

				endResult = updater.endUpdate();
				setEnabled(false);

				Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::FW result::start = " + startResult +" ,result = " + workResult + " ,endResult = " + endResult );
				if( startResult && workResult  && endResult )       
				{
					if (confirm)
						sendMessage(1, 68, 0, null, 10000);
					else
						sendMessage(1, 50, 0, null, 10000);
					callback.onComplete(filename, pkgList);
					return;
				}
				else
				{
					if (confirm)
						notifyCallback(1, 68, -1, null);
					else
						notifyCallback(1, 50, -1, null);
				}
				callback.onError( "MCU update fail!" );
			}
		};
        	
		watcherThread.setName(threadName);
		watcherThread.start();
		return 0;
	}

	/*----------------------------------------------------------------------------------  
	 Function	: findPkgEntry
	 Arguments	: 
	 						- pkgList : 패키지 업데이트 Entry정보
	 						- pkgType : 찾을 패키지 타입 (예. MCU)
	 Return		: PkgEntryInfo
						업데이트 Entry 정보, 없으면 null
	 Desc		: 패키지 업데이트 Entry정보에서 원하는 타입만 찾아주는 함수  
	-----------------------------------------------------------------------------------*/	
    	public PkgEntryInfo findPkgEntry(List<PkgEntryInfo>pkgList, String pkgType)
    	{
    		// A null list or null type yields null. When several entries match, the first one
    		// wins.
    		if( null != pkgList  &&  null != pkgType )
    		{
    			for(PkgEntryInfo entry: pkgList)
    			{
    				if(pkgType.equals(entry.getFWType()) )
    					return entry;
    			}
    		}
    		
    		return null;
    	}

    /**
     * Starts an Indy firmware upgrade from a file and returns -1, -13 or 0 like updateFwFile.
     * Event 23 reports preparation. Event 25 carries the overall result 4000 ms later, on both
     * success and failure.
     */
    protected int upgradeFwFile(final String fileName) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "indyUpgradeFW 1");
        final String threadName = "indyUpdateFW 1";
        if (!isSledAvailable())
            return -1;

        File file = new File(fileName);
        if (!file.exists())
            return -13;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                ByteUtils.sleep(900);
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                IndyFirmwareUpdater updater = new IndyFirmwareUpdater(SerProtocol.this);
                prepareResult = updater.prepare();
                setEnabled(true);
                if (prepareResult) {
                    notifyCallback(0, 23, 0, null);
                    // The file is handed to the updater in this second step; prepare() takes no
                    // file.
                    writeResult = updater.prepareFile(fileName);
                } else {
                    notifyCallback(0, 23, -1, null);
                }

                finishResult = updater.finish();

                getRegSetting2(36);
                setEnabled(false);
                if (prepareResult && writeResult && finishResult) {
                    sendMessage(0, 25, 0, null, 4000);
                } else {
                    sendMessage(0, 25, -1, null, 4000);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

    /**
     * E710 variant of upgradeFwFile. It uses the E710 prepare, write and finish steps, and reads
     * settings back with getRegSetting instead of getRegSetting2.
     */
    protected int upgradeFwE710File(final String fileName) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "indyUpdateFWE710 1");
        final String threadName = "indyUpdateFWE710 1";
        if (!isSledAvailable())
            return -1;

        File file = new File(fileName);
        if (!file.exists())
            return -13;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                ByteUtils.sleep(900);
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                IndyFirmwareUpdater updater = new IndyFirmwareUpdater(SerProtocol.this);
                prepareResult = updater.prepareE710(fileName);
                setEnabled(true);
                if (prepareResult) {
                    notifyCallback(0, 23, 0, null);
                    writeResult = updater.writeE710(fileName);
                } else {
                    notifyCallback(0, 23, -1, null);
                }

                finishResult = updater.finishE710();

                getRegSetting(36);
                setEnabled(false);
                if (prepareResult && writeResult && finishResult) {
                    sendMessage(0, 25, 0, null, 4000);
                } else {
                    sendMessage(0, 25, -1, null, 4000);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

    /**
     * URI variant of upgradeFwFile. -13 also covers a URI the resolver cannot open.
     */
    protected int upgradeFwUri(final Uri uri) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "indyUpgradeFW 2");
        final String threadName = "indyUpdateFW 2";
        if (!isSledAvailable())
            return -1;

        InputStream istream = null;
        try {
            istream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (istream == null) {
            return -13;
        }
        try {
            istream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                ByteUtils.sleep(900);
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                IndyFirmwareUpdater updater = new IndyFirmwareUpdater(SerProtocol.this);
                prepareResult = updater.prepare();
                setEnabled(true);
                if (prepareResult) {
                    notifyCallback(0, 23, 0, null);
                    writeResult = updater.writeUri(context, uri);
                } else {
                    notifyCallback(0, 23, -1, null);
                }

                finishResult = updater.finish();

                getRegSetting2(36);
                setEnabled(false);
                if (prepareResult && writeResult && finishResult) {
                    sendMessage(0, 25, 0, null, 4000);
                } else {
                    sendMessage(0, 25, -1, null, 4000);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

/**
 * Reader commands for firmware updates, setting reads and per-region channel tables, built on
 * BaseProtocol.
 */

    /**
     * Flashes the RFID entry of a package file, starting at its offset and size. Returns -1
     * without a sled, -13 when the file cannot be opened, and otherwise 0.
     */
    protected int updateRfidFromFile(String path, List<PkgEntryInfo> pkgEntryInfos, UpdateCallbackOld callback) {
        Logger.log(Log.DEBUG, false, TAG, "UpdatePackageRFIDFW ");
        if (!isSledAvailable()) return -1;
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
        PkgEntryInfo entryInfo = findPkgEntry(pkgEntryInfos, "RFID");
        if (entryInfo == null) {
            Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::RFID Pkg is null");
            // With no RFID entry in the package, nothing is flashed and completion is reported
            // straight away, on the calling thread.
            callback.onComplete(path, pkgEntryInfos);
            return 0;
        }
        Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::pkg = " + entryInfo.toString());
        Thread eliteUpdate = new Thread() {
            @Override
            public void run() {
                boolean startResult = false;
                boolean result = false;
                boolean endResult = false;
                // The 900 ms pause runs on the update thread before the updater talks to the
                // reader.
                ByteUtils.sleep(900L);
                IndyFirmwareUpdater mIndyFWUpdater = new IndyFirmwareUpdater(SerProtocol.this);
                // The type is read once, so start, write and end all use the same variant. Any
                // type other than 1 or 2 leaves every result false and ends on the error path.
                final int fwType = getFirmwareType();
                switch (fwType) {
                    case 1:
                        startResult = mIndyFWUpdater.startUpdate();
                        break;
                    case 2:
                        startResult = mIndyFWUpdater.startCompressedUpdate(context, path, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                        break;
                }
                setEnabled(true);
                if (startResult) {
                    notifyCallback(0, 23, 0, null);
                    switch (fwType) {
                        case 1:
                            result = mIndyFWUpdater.writeFirmware(context, path, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                            break;
                        case 2:
                            result = mIndyFWUpdater.writeCompressedFirmware(context, path, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                            break;
                    }
                } else {
                    notifyCallback(0, 23, -1, null);
                }
                // The end step runs even when start failed, so the reader is always asked to leave
                // update mode.
                switch (fwType) {
                    case 1:
                        endResult = mIndyFWUpdater.endUpdate();
                        break;
                    case 2:
                        endResult = mIndyFWUpdater.endCompressedUpdate();
                        break;
                }
                // Register 36 is read again after the update, before the reader is disabled.
                getRegSetting2(36);
                setEnabled(false);
                Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::FW result::start = " + startResult + " ,result = " + result + " ,endResult = " + endResult);
                if (startResult && result && endResult) {
                    // The final status is posted 25 s later, and the callback fires immediately on
                    // this worker thread, not on the caller's thread.
                    sendMessage(0, 25, 0, null, 25000L);
                    callback.onComplete(path, pkgEntryInfos);
                } else {
                    sendMessage(0, 25, -1, null, 25000L);
                    callback.onError("@RFID update fail");
                }
            }
        };
        eliteUpdate.setName("UpdatePackageRFIDFW");
        eliteUpdate.start();
        // 0 only means the update thread was started. Success or failure arrives later through the
        // callback.
        return 0;
    }

    /**
     * Same sequence as the file variant, but it reads the package through a content URI. -13 means
     * the resolver gave no stream.
     */
    protected int updateRfidFromUri(Uri uri, List<PkgEntryInfo> pkgEntryInfos, UpdateCallback callback) {
        Logger.log(Log.DEBUG, false, TAG, "UpdatePackageRFIDFW ");
        if (!isSledAvailable()) return -1;
        InputStream rfidStream = null;
        try {
            rfidStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (rfidStream == null) {
            return -13;
        }
        try {
            rfidStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PkgEntryInfo entryInfo = findPkgEntry(pkgEntryInfos, "RFID");
        if (entryInfo == null) {
            Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::RFID Pkg is null");
            callback.onComplete(uri, pkgEntryInfos);
            return 0;
        }
        Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::pkg = " + entryInfo.toString());
        Thread eliteUpdate = new Thread() {
            @Override
            public void run() {
                boolean startResult = false;
                boolean result = false;
                boolean endResult = false;
                ByteUtils.sleep(900L);
                IndyFirmwareUpdater mIndyFWUpdater = new IndyFirmwareUpdater(SerProtocol.this);
                final int fwType = getFirmwareType();
                switch (fwType) {
                    case 1:
                        startResult = mIndyFWUpdater.startUpdate();
                        break;
                    case 2:
                        startResult = mIndyFWUpdater.startCompressedUpdate(context, uri, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                        break;
                }
                setEnabled(true);
                if (startResult) {
                    notifyCallback(0, 23, 0, null);
                    switch (fwType) {
                        case 1:
                            result = mIndyFWUpdater.writeFirmware(context, uri, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                            break;
                        case 2:
                            result = mIndyFWUpdater.writeCompressedFirmware(context, uri, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                            break;
                    }
                } else {
                    notifyCallback(0, 23, -1, null);
                }
                switch (fwType) {
                    case 1:
                        endResult = mIndyFWUpdater.endUpdate();
                        break;
                    case 2:
                        endResult = mIndyFWUpdater.endCompressedUpdate();
                        break;
                }
                getRegSetting2(36);
                setEnabled(false);
                Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::startResult = " + startResult + " ,result = " + result + " ,endResult = " + endResult);
                if (startResult && result && endResult) {
                    sendMessage(0, 25, 0, null, 25000L);
                    callback.onComplete(uri, pkgEntryInfos);
                } else {
                    sendMessage(0, 25, -1, null, 25000L);
                    callback.onError("@RFID update fail");
                }
            }
        };
        eliteUpdate.setName("UpdatePackageRFIDFW");
        eliteUpdate.start();
        return 0;
    }

    /**
     * Standalone E710 update from a URI. It has no package entry and no callback, and its final
     * status is posted after 4 s instead of 25 s.
     */
    protected int updateFwE710FromUri(Uri uri) {
        Logger.log(Log.DEBUG, false, TAG, "indyUpdateFWE710 2");
        if (!isSledAvailable()) return -1;
        InputStream fs = null;
        try {
            fs = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fs == null) {
            return -13;
        }
        try {
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Thread eliteUpdate = new Thread() {
            @Override
            public void run() {
                ByteUtils.sleep(900L);
                boolean startResult = false;
                boolean result = false;
                boolean endResult = false;
                IndyFirmwareUpdater mIndyFWUpdater = new IndyFirmwareUpdater(SerProtocol.this);
                startResult = mIndyFWUpdater.startE710Update(context, uri);
                setEnabled(true);
                if (startResult) {
                    notifyCallback(0, 23, 0, null);
                    result = mIndyFWUpdater.writeE710Firmware(context, uri);
                } else {
                    notifyCallback(0, 23, -1, null);
                }
                // As in the package updates, ending is attempted whatever the start and write
                // results were.
                endResult = mIndyFWUpdater.endE710Update();

                getRegSetting(36);
                setEnabled(false);
                if (startResult && result && endResult) {
                    sendMessage(0, 25, 0, null, 4000L);
                } else {
                    sendMessage(0, 25, -1, null, 4000L);
                }
            }
        };
        eliteUpdate.setName("indyUpdateFWE710 2");
        eliteUpdate.start();
        return 0;
    }

    /**
     * Returns null without a sled and "" for an id not listed here, so callers can tell the two
     * cases apart. Id 21 is a fixed string and does not query the reader.
     */
    protected String getSettingString(int settingId) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetSetting");
        if (!isSledAvailable()) return null;
        switch (settingId) {
            case 5:
                return String.format("%d", settings.getVersion());
            case 17:
                return String.format("%d", settings.getSaltEnable());
            case 21:
                return "5.90.00.09";
            case 25:
                return String.format("%d", settings.getSkuCustom());
            case 38:
                return String.format("%d", settings.getScanModeEnable());
            case 39:
                return String.format("%d", settings.getWorkMode());
            case 45:
                // the packed value is split into its four bytes, most significant first
                byte[] plBuffer = new byte[4];
                for (int i = 0; i < plBuffer.length; i++) {
                    int offset = (plBuffer.length - 1 - i) * 8;
                    plBuffer[i] = (byte) ((settings.getPackedValue() >>> offset) & 0xFF);
                }
                // Bytes are packed most significant first, so 0x41424344 becomes {0x41, 0x42,
                // 0x43, 0x44}. A value of zero or below is returned as "0".
                return String.format("%s", settings.getPackedValue() > 0 ? ByteUtils.bytesToString(plBuffer) : "0");
            case 50:
                return String.format("%d", settings.getBatteryLevel());
            case 51:
                return String.format("%d", settings.getScanKeyInterDelay());
            case 52:
                return String.format("%d", settings.getChargingMode());
            case 61:
                return String.format("%d", settings.isTagPasswordEnabled() ? 1 : 0);
            case 62:
                return String.format("%d", settings.getExtAntenna());
            case 63:
                return String.format("%d", settings.getExtAntennaPower());
            default:
                return "";
        }
    }

    /**
     * Every supported setting id maps to a fixed OEM read length. An id not listed resets state
     * and returns -1. The reply text is parsed as an int, so a stored value of -1 looks the same
     * as a failure.
     */
    protected int getOemSetting2(int serRdOEMSetting) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetOemSetting");
        if (!isSledAvailable()) return -1;
        int readLength;
        setState(0, getState());
        setState(0x800, 0);
        CommandState.reset();
        CommandState.setCommand(serRdOEMSetting);
        // The lengths are passed as short, and the largest, 1536, is well inside that range.
        switch (serRdOEMSetting) {
            case 11:
                readLength = readOemData((short) 172);
                break;
            case 24:
                readLength = readOemData((short) 140);
                break;
            case 35:
                readLength = readOemData((short) 164);
                break;
            case 44:
                readLength = readOemData((short) 166);
                break;
            case 68:
                readLength = readOemData((short) 963);
                break;
            case 77:
                readLength = readOemData((short) 55);
                break;
            case 78:
                readLength = readOemData((short) 348);
                break;
            case 79:
                readLength = readOemData((short) 1536);
                break;
            case 84:
                readLength = readOemData((short) 182);
                break;
            case 85:
                readLength = readOemData((short) 382);
                break;
            case 86:
                readLength = readOemData((short) 425);
                break;
            case 87:
                readLength = readOemData((short) 470);
                break;
            default:
                setState(0, getState());
                return -1;
        }
        if (readLength > 0) {
            startIndySettingThread(0L);
            Logger.log(Log.DEBUG, false, TAG, "end indyGetOemSetting");
            if (getOutput() == null) return -1;
            return ByteUtils.stringToInt(getOutput());
        } else {
            setState(0, getState());
            return -1;
        }
    }

    /**
     * Only id 30 reads anything. Every other id returns null after the command state has been
     * reset.
     */
    protected SelectionCriterias getRegSelSetting2(int rfidSerRdRegSelSetting) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetRegSelSetting");
        if (!isSledAvailable()) return null;
        SelectionCriterias result = null;
        CommandState.reset();
        CommandState.setCommand(rfidSerRdRegSelSetting);
        switch (rfidSerRdRegSelSetting) {
            case 30:
                result = readSelectionCriterias();
                break;
        }
        Logger.log(Log.DEBUG, false, TAG, "end indyGetRegSelSetting");
        return result;
    }

    /**
     * Builds one display name per channel of the region at pos and stores a fresh random channel
     * order in readerState as a side effect.
     */
    protected String[] getRegionNames(int pos) {
        Logger.log(0, true, TAG, "region Idx = " + pos);
        // The index chosen here sets channel count, start code, step and divider. An unknown index
        // leaves the previous values in readerState, and the lists below are built from them.
        applyRegionConfig(pos);
        settings.clearChannelOrder();
        // fill the channel order with a random permutation
        for (int i = 0; i < settings.getChannelCount(); i++) {
            int rand = (int) randomUniform((double) settings.getChannelCount());
            boolean check = false;
            // A draw already held by an earlier slot is rejected and the same slot is drawn again,
            // so the order never holds a duplicate index.
            for (int j = 0; j < i; j++) {
                if (settings.getChannelOrder(j) == rand) {
                    check = true;
                    break;
                }
            }
            if (check) {
                i--;
            } else {
                settings.setChannelOrder(i, rand);
            }
        }
        // low 16 bits: frequency code, high 16 bits: divider
        long[] frequencies = new long[settings.getChannelCount()];
        for (int i = 0; i < settings.getChannelCount(); i++) {
            // Region 5 has 35 channels split into two runs. The first 10 step up from the start
            // code, and the remaining 25 restart at 3661 with the same step. With step 2 and
            // divider 24, channel 10 gives 3661 * 6 / 24 = 915.25.
            if (pos == 5) {
                if (i < 10) {
                    frequencies[i] = (long) (settings.getStartFrequencyCode() + i * settings.getChannelStepCode()) |
                            ((long) settings.getFrequencyDivider() << 16);
                } else {
                    frequencies[i] = (long) (3661 + (i - 10) * settings.getChannelStepCode()) |
                            ((long) settings.getFrequencyDivider() << 16);
                }
            } else if (pos == 32) {
                if (i < 12) {
                    frequencies[i] = (long) (settings.getStartFrequencyCode() + i * settings.getChannelStepCode()) |
                            ((long) settings.getFrequencyDivider() << 16);
                } else {
                    frequencies[i] = (long) (3701 + (i - 12) * settings.getChannelStepCode()) |
                            ((long) settings.getFrequencyDivider() << 16);
                }
            } else if (pos == 13 ||
                    pos == 14) {
                if (i < 3) {
                    switch (i) {
                        case 0:
                            frequencies[i] = (long) settings.getStartFrequencyCode() |
                                    ((long) settings.getFrequencyDivider() << 16);
                            break;
                        case 1:
                            frequencies[i] = 0x000023DC |
                                    ((long) settings.getFrequencyDivider() << 16);
                            break;
                        case 2:
                            frequencies[i] = 0x000023E8 |
                                    ((long) settings.getFrequencyDivider() << 16);
                            break;
                    }
                } else {
                    frequencies[i] = (long) (9204 + (i - 3) * settings.getChannelStepCode()) |
                            ((long) settings.getFrequencyDivider() << 16);
                }
            } else {
                frequencies[i] = (long) (settings.getStartFrequencyCode() + i * settings.getChannelStepCode()) |
                        ((long) settings.getFrequencyDivider() << 16);
            }
        }

        String[] frequenciesArray = new String[settings.getChannelCount()];
        for (int i = 0; i < settings.getChannelCount(); i++) {
            // Each frequency is code * 6 / divider, printed with the decimal point removed. For
            // example, 9173 with divider 60 gives 917.3 and "9173", and 3611 with divider 24 gives
            // 902.75 and "90275". The string length therefore depends on how many decimals the
            // quotient has.
            Double d = new Double(((frequencies[i] & 0xFFFF) * 6.0d) / (frequencies[i] >> 16));
            String str = Double.toString(d).replaceAll("\\.", "");
            // Each name is stored at its shuffled slot rather than at i, so the returned array
            // lists the channels in the random order drawn above.
            frequenciesArray[settings.getChannelOrder(i)] = str;
        }
        return frequenciesArray;
    }

    /**
     * Returns the names of the channels whose flag is 1, in channel index order. The result is
     * empty when no channel is on.
     */
    protected String[] getEnabledChannels() {
        //OEM
        List<String> enabledChannels = new ArrayList<>();
        int regionContent;
        // If the OEM read fails, it returns -1, and applyRegionConfig then falls back to the
        // stored region index. Only an index it does not know yields null here.
        regionContent = applyRegionConfig(getOemSetting2(11));
        if (regionContent == -1) return null;
        String[] rfidChannels = getRegChannelNames(66);
        int[] channelIsOnBuffer = getRegOnChannelFlags(67);
        for (int i = 0; i < settings.getChannelCount(); i++) {
            // Names and flags are read per channel index, so position i in both arrays refers to
            // the same channel.
            if (channelIsOnBuffer[i] == 1) {
                enabledChannels.add(rfidChannels[i]);
            }
        }
        return enabledChannels.toArray(new String[enabledChannels.size()]);
    }

    protected String[] getRegChannelNames(int req) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetRegChannelSetting");
        if (!isSledAvailable()) return null;
        setState(0, getState());
        CommandState.reset();
        CommandState.setCommand(req);
        String[] result = readChannelNames();
        Logger.log(Log.DEBUG, false, TAG, "end indyGetRegEnableChannelSetting");
        return result;
    }

    protected int[] getRegOnChannelFlags(int req) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetRegIsONChannel");
        if (!isSledAvailable()) return null;
        setState(0, getState());
        CommandState.reset();
        CommandState.setCommand(req);
        int[] result = readChannelOnFlags();
        Logger.log(Log.DEBUG, false, TAG, "end indyGetRegIsONChannel");
        return result;
    }

    /**
     * One register round trip per channel. A failed read leaves a null entry in its slot.
     */
    private String[] readChannelNames() {
        List<String> rfidChannels = new ArrayList<>();
        for (int i = 0; i < settings.getChannelCount(); i++) {
            rfidChannels.add(getRegChannelSetting(66, i));
        }
        return rfidChannels.toArray(new String[rfidChannels.size()]);
    }

    private int[] readChannelOnFlags() {
        int[] channelIsOnBuffer = new int[settings.getChannelCount()];
        for (int i = 0; i < settings.getChannelCount(); i++) {
            channelIsOnBuffer[i] = Integer.parseInt(getRegOnChannelSetting(67, i));
        }
        return channelIsOnBuffer;
    }

    /**
     * Only request 66 is handled. Any other request skips the register access and returns null.
     */
    protected String getRegChannelSetting(int req, int opt) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetRegSettingChannel");
        if (!isSledAvailable()) return null;

        setState(512, 0);
        int result;
        switch (req) {
            case 66:
                // The channel index must be written to 3073 before the read, because that write
                // picks which channel 3075 reports.
                writeRegister(3073, opt);
                result = readRegister(3075);
                break;
            default:
                result = 0;
                break;
        }
        if (result > 0) {
            startIndySettingThread(0L);
            Logger.log(Log.DEBUG, false, TAG, "end indyGetRegSettingChannel");
            if (getOutput() == null) return null;
            return getOutput();
        } else {
            setState(0, getState());
            return null;
        }
    }

    /**
     * Only request 67 is handled, and it returns the flag as text for the caller to parse.
     */
    protected String getRegOnChannelSetting(int req, int opt) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetRegSettingOnChannel");
        if (!isSledAvailable()) return null;

        setState(512, 0);
        int result;
        switch (req) {
            case 67:
                // As with the channel names, 3073 selects the channel first, and then 3074 returns
                // that channel's on/off flag.
                writeRegister(3073, opt);
                result = readRegister(3074);
                break;
            default:
                result = 0;
                break;
        }
        if (result > 0) {
            startIndySettingThread(0L);
            Logger.log(Log.DEBUG, false, TAG, "end indyGetRegSettingOnChannel");
            if (getOutput() == null) return null;
            return getOutput();
        } else {
            setState(0, getState());
            return null;
        }
    }


    private int applyRegionConfig(int regionIdx) {
        // -1 selects hop scheme 1 and the region index already held in readerState, instead of an
        // explicit region.
        if (regionIdx == -1) {
            settings.setRegionScheme(1);
            regionIdx = settings.getRegionIndex();
        }
        //set freq and hop scheme
        switch (regionIdx) {
            case 0:
                settings.setChannelCount(6);
                settings.setStartFrequencyCode(9173);
                settings.setChannelStepCode(6);
                settings.setFrequencyDivider(60);
                break;
            case 1:
            case 31:
                settings.setChannelCount(4);
                settings.setStartFrequencyCode(8657);
                settings.setChannelStepCode(6);
                settings.setFrequencyDivider(60);
                break;
            case 2:
            case 33:
            case 35:
                settings.setChannelCount(50);
                settings.setStartFrequencyCode(3611);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 3:
                settings.setChannelCount(12);
                settings.setStartFrequencyCode(3681);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 4:
                settings.setChannelCount(4);
                settings.setStartFrequencyCode(3701);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 5:
                settings.setChannelCount(35);
                settings.setStartFrequencyCode(3611);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 6:
                settings.setChannelCount(4);
                settings.setStartFrequencyCode(3693);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 7:
                settings.setChannelCount(16);
                settings.setStartFrequencyCode(7365);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                settings.setChannelCount(10);
                settings.setStartFrequencyCode(3681);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 9:
                settings.setChannelCount(4);
                settings.setStartFrequencyCode(8651);
                settings.setChannelStepCode(6);
                settings.setFrequencyDivider(60);
                break;
            case 10:
                settings.setChannelCount(6);
                settings.setStartFrequencyCode(3681);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 11:
            case 15:
                settings.setChannelCount(4);
                settings.setStartFrequencyCode(8657);
                settings.setChannelStepCode(6);
                settings.setFrequencyDivider(60);
                break;
            case 12:
                settings.setChannelCount(1);
                settings.setStartFrequencyCode(9163);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(60);
                break;
            case 13:
                settings.setChannelCount(6);
                settings.setStartFrequencyCode(9168);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(60);
                break;
            case 14:
                settings.setChannelCount(19);
                settings.setStartFrequencyCode(9168);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(60);
                break;
            case 16:
                settings.setChannelCount(8);
                settings.setStartFrequencyCode(3677);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 17:
                settings.setChannelCount(2);
                settings.setStartFrequencyCode(8677);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(60);
                break;
            case 18:
                settings.setChannelCount(11);
                settings.setStartFrequencyCode(3689);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 20:
            case 40:
                settings.setChannelCount(25);
                settings.setStartFrequencyCode(3661);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 21:
                settings.setChannelCount(4);
                settings.setStartFrequencyCode(3673);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 23:
                settings.setChannelCount(17);
                settings.setStartFrequencyCode(9156);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(60);
                break;
            case 24:
            case 27:
                settings.setChannelCount(12);
                settings.setStartFrequencyCode(3689);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 26:
                settings.setChannelCount(22);
                settings.setStartFrequencyCode(3665);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 28:
                settings.setChannelCount(10);
                settings.setStartFrequencyCode(3675);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 29:
            case 36:
                settings.setChannelCount(3);
                settings.setStartFrequencyCode(8663);
                settings.setChannelStepCode(6);
                settings.setFrequencyDivider(60);
                break;
            case 30:
                settings.setChannelCount(12);
                settings.setStartFrequencyCode(3661);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 32:
                settings.setChannelCount(17);
                settings.setStartFrequencyCode(3653);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 34:
                settings.setChannelCount(10);
                settings.setStartFrequencyCode(3681);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            case 37:
                settings.setChannelCount(4);
                settings.setStartFrequencyCode(8663);
                settings.setChannelStepCode(6);
                settings.setFrequencyDivider(60);
                break;
            case 39:
                settings.setChannelCount(18);
                settings.setStartFrequencyCode(3675);
                settings.setChannelStepCode(2);
                settings.setFrequencyDivider(24);
                break;
            default:
                return -1;
        }
        return 0;
    }

/**
 * Carries settings commands to the sled over the connection type reported by getConnectionType.
 * State flags mark the command in progress.
 */





    private int writeChannelTable(int mode, boolean enable) {
        int region = settings.getGlobalBand();
        if (applyRegionConfig(region) == -1) {
            return -1;
        }
        // Mode 0 is rejected outright, and other nonzero modes fall through to the configured
        // channel count.
        if (mode == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        }
        // Mode 2 always walks 50 channel slots, matching the 50 slots that saveChannelTableAsync
        // writes. Other modes use the configured channel count.
        int channelTotal = mode == 2 ? 50 : settings.getChannelCount();
        int channelConfig;
        if (mapCmdToStatus(settings.getGlobalBand()) == 1) {
            channelConfig = 336003840;
        } else {
            channelConfig = 336003328;
        }
        String[] channelList = settings.getChannelList();
        Logger.log(0, true, TAG, "channelList size = " + channelList.length);
        int[] enabledIndexes = new int[channelList.length];
        int status = 0;
        // PLL value: frequency word in the low 16 bits, divider in the upper bits
        int pllValue = 0;
        for (int channel = 0; channel < channelTotal; channel++) {
            writeRegister(3073, channel);
            if (region == 5) {
                int frequency;
                int divider;
                if (channel < 10) {
                    frequency = settings.getBaseFrequency() + settings.getFrequencyStep() * channel;
                    divider = settings.getPllDivider();
                } else {
                    frequency = settings.getFrequencyStep() * (channel - 10) + 3661;
                    divider = settings.getPllDivider();
                }
                // The frequency word must stay below 65536, or its upper bits land in the divider
                // field.
                pllValue = frequency | divider << 16;
                writeRegister(3075, pllValue);
            } else if (region == 32) {
                int frequency;
                int divider;
                if (channel < 12) {
                    frequency = settings.getBaseFrequency() + settings.getFrequencyStep() * channel;
                    divider = settings.getPllDivider();
                } else {
                    frequency = settings.getFrequencyStep() * (channel - 12) + 3701;
                    divider = settings.getPllDivider();
                }
                pllValue = frequency | divider << 16;
                writeRegister(3075, pllValue);
            } else if (region != 13 && region != 14) {
                // Since + binds tighter than | and << tighter than |, this is (base + step *
                // channel) | (divider << 16).
                pllValue = settings.getBaseFrequency() + settings.getFrequencyStep() * channel
                        | settings.getPllDivider() << 16;
                Logger.log(0, true, TAG, "plldivmult = " + pllValue);
                writeRegister(3075, pllValue);
            } else {
                if (channel < 3) {
                    if (channel == 0) {
                        pllValue = settings.getPllDivider() << 16 | settings.getBaseFrequency();
                    } else if (channel == 1) {
                        pllValue = settings.getPllDivider() << 16 | 0x23dc;
                    } else if (channel == 2) {
                        pllValue = settings.getPllDivider() << 16 | 0x23e8;
                    }
                } else {
                    int frequency = settings.getFrequencyStep() * (channel - 3) + 9204;
                    pllValue = settings.getPllDivider() << 16 | frequency;
                }
                writeRegister(3075, pllValue);
            }
            // Per-channel order: select the slot in 3073, write the PLL word to 3075 and the
            // config to 3076, then write 0 to 3074. The slot only gets 1 in 3074 below if its
            // frequency is in the list.
            writeRegister(3076, channelConfig);
            status = writeRegister(3074, 0);
            for (int listIndex = 0; listIndex < channelList.length; listIndex++) {
                // Turns a PLL word back into the dotless string used in the channel list. With low
                // word 9180 and divider 60 the result is 9180 * 6.0 / 60 = 918.0, Double.toString
                // gives "918.0", and removing the dot gives "9180". A list entry only matches if
                // it is written in that exact form, including the trailing zero that ".0" leaves.
                double frequency = (0xffff & pllValue) * 6.0 / (pllValue >> 16);
                String channelName = Double.toString(frequency).replaceAll("\\.", "");
                Logger.log(0, false, TAG, "channelList[" + listIndex + "] = " + channelList[listIndex]
                        + " ,channel = " + channelName + " ,ch = " + frequency);
                if (channelList[listIndex].equals(channelName)) {
                    enabledIndexes[listIndex] = channel;
                    Logger.log(0, true, TAG, "set idx = " + channel + ", channel = " + channelName
                            + " ,channel arr idx = " + listIndex);
                    status = writeRegister(3074, 1);
                    listIndex++;
                }
            }
        }
        // Each list entry maps to the channel index it matched. Entries with no match keep the
        // array default of 0.
        settings.setEnabledChannelIndexes(enabledIndexes);
        Logger.log(0, true, TAG, "status = " + status);
        // Only the result of the last 3074 write is checked. Earlier write failures do not change
        // the return value.
        if (status <= 0) {
            Logger.log(0, true, TAG, "enable channel data write error = " + status);
            return -1;
        }
        return 0;
    }

    private int saveChannelTableAsync() {
        Logger.log(3, false, TAG, "indy_save_frequency_enable_channel_table");
        // Runs on its own thread, so the 0 returned below only means the thread started. The real
        // outcome arrives as message 22 with arg 0 or -1, after message 21 at the start.
        Thread thread = new Thread() {
            @Override
            public void run() {
                setEnabled(true);
                notifyCallback(0, 21, 0, null);
                int result = writeChannelTable(2, true);
                if (result != 0) {
                    Logger.log(0, true, TAG, "Region setting error nResult = " + result);
                    setEnabled(false);
                    notifyCallback(0, 22, -1, null);
                    return;
                }
                int region = settings.getGlobalBand();
                int channelConfig = mapCmdToStatus(region) == 1 ? 336003840 : 336003328;
                // Register 172 is set to 250 before the slot table is written and set back to the
                // band afterwards. The order must stay this way.
                result |= writeRegisterInt((short) 172, 250);
                // Each channel owns three registers starting at 188: a flag (1 = present, 3 =
                // enabled), the PLL word, and the config. Channel 4, for example, uses 200, 201
                // and 202. All 50 slots are always written, and those past the channel count get
                // only the flag 1.
                for (int channel = 0; channel < 50; channel++) {
                    if (channel < settings.getChannelCount()) {
                        int base = channel * 3;
                        short enableAddress = (short) (base + 188);
                        result |= writeRegisterInt(enableAddress, 1);
                        // Indexes come from writeChannelTable on this same thread. An unmatched
                        // list entry holds 0, so channel 0 is then written as enabled.
                        int[] enabledIndexes = settings.getEnabledChannelIndexes();
                        for (int k = 0; k < enabledIndexes.length; k++) {
                            if (channel == enabledIndexes[k]) {
                                result |= writeRegisterInt(enableAddress, 3);
                                int pllValue = 3;
                                if (region == 5) {
                                    if (channel < 10) {
                                        pllValue = settings.getBaseFrequency()
                                                + settings.getFrequencyStep() * channel
                                                | settings.getPllDivider() << 16;
                                    } else {
                                        pllValue = settings.getFrequencyStep() * (channel - 10) + 3661
                                                | settings.getPllDivider() << 16;
                                    }
                                } else if (region == 32) {
                                    if (channel < 12) {
                                        pllValue = settings.getBaseFrequency()
                                                + settings.getFrequencyStep() * channel
                                                | settings.getPllDivider() << 16;
                                    } else {
                                        pllValue = settings.getFrequencyStep() * (channel - 12) + 3701
                                                | settings.getPllDivider() << 16;
                                    }
                                } else if (region != 13 && region != 14) {
                                    pllValue = settings.getBaseFrequency()
                                            + settings.getFrequencyStep() * channel
                                            | settings.getPllDivider() << 16;
                                } else if (channel < 3) {
                                    if (channel == 0) {
                                        pllValue = settings.getBaseFrequency()
                                                | settings.getPllDivider() << 16;
                                    } else if (channel == 1) {
                                        pllValue = settings.getPllDivider() << 16 | 0x23dc;
                                    } else if (channel == 2) {
                                        pllValue = settings.getPllDivider() << 16 | 0x23e8;
                                    }
                                } else {
                                    pllValue = settings.getFrequencyStep() * (channel - 3) + 9204
                                            | settings.getPllDivider() << 16;
                                }
                                result |= writeRegisterInt((short) (base + 189), pllValue);
                                result |= writeRegisterInt((short) (base + 190), channelConfig);
                                break;
                            }
                        }
                    } else {
                        result |= writeRegisterInt((short) (channel * 3 + 188), 1);
                    }
                }
                result |= writeRegisterInt((short) 172, settings.getGlobalBand());
                finishCommand(11);
                setEnabled(false);
                notifyCallback(0, 22, result == 0 ? 0 : -1, null);
            }
        };
        thread.setName("enable_channel_table save_hopping");
        thread.start();
        return 0;
    }

    @Override
    protected int transmitFrame(byte[] bytes) {
        setState(0, getState());
        setState(8192, 0);

        // Only types 1 and 2 send anything. Any other type leaves result at 0 and returns -1.
        int cmd = getModuleType();
        int result = 0;
        switch (cmd) {
            case 1:
                result = writeCmd(bytes);
                break;
            case 2:
                result = sendCommand(bytes);
                break;
        }

        if (result <= 0) {
            setState(0, getState());
            return -1;
        }

        // Waits up to 2500 ms for output. Transceive uses 20000 ms, transceiveWithTimeout uses
        // 4500 ms, and register writes use 0.
        startIndySettingThread(2500L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    @Override
    protected int receiveFrame(byte[] output) {
        ByteUtils.sleep(3L);
        setState(0, getState());
        setState(16384, 0);

        int cmd = getModuleType();
        int result = 0;
        switch (cmd) {
            case 1:
                result = writeCmd(output);
                break;
            case 2:
                result = sendCommand(output);
                break;
        }

        if (result <= 0) {
            setState(0, getState());
            return -1;
        }

        startIndySettingThread(2500L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    @Override
    protected int transceiveFrame(byte[] bytes) {
        setState(0, getState());
        setState(32768, 0);

        int cmd = getModuleType();
        int result = 0;
        switch (cmd) {
            case 1:
                result = writeCmd(bytes);
                break;
            case 2:
                result = sendCommand(bytes);
                break;
        }

        if (result <= 0) {
            setState(0, getState());
            return -1;
        }

        startIndySettingThread(20000L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    @Override
    protected int transceiveWithTimeout(byte[] bytes) {
        setState(0, getState());
        setState(32768, 0);

        int cmd = getModuleType();
        int result = 0;
        switch (cmd) {
            case 1:
                result = writeCmd(bytes);
                break;
            case 2:
                result = sendCommand(bytes);
                break;
        }

        if (result <= 0) {
            setState(0, getState());
            return -1;
        }

        startIndySettingThread(4500L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    private int writeIndyRegisterLong(short registerAddress, long value) {
        setState(0, getState());
        setState(4096, 0);

        if (saveOEMDataLong(registerAddress, value) <= 0) {
            setState(0, getState());
            return -1;
        }

        // A wait of 0 is passed, the same as register reads.
        startIndySettingThread(0L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    private int writeRegisterInt(short registerAddress, int value) {
        setState(0, getState());
        setState(4096, 0);

        if (saveOEMData(registerAddress, value) <= 0) {
            setState(0, getState());
            return -1;
        }

        startIndySettingThread(0L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    protected int setOemSetting2(int index, String value) {
        int nResult = 0;
        Logger.log(3, false, TAG, "indySetOemSetting");

        if (!isSledAvailable()) {
            return -1;
        }

        CommandState.reset();
        CommandState.setCommand(index);

        // A missing or unparsable value becomes 0, so the setting is written as 0.
        int targetValueDec = ByteUtils.toInt(value, 0);
        switch (index) {
            case 11:
                settings.setGlobalBand(targetValueDec);
                Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + targetValueDec);
                // Band changes go through saveFrequencyHoppingTable and get no RF table read-back
                // below.
                nResult = saveFrequencyHoppingTable();
                break;
            case 24:
                settings.setLinkProfile(targetValueDec);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + targetValueDec);
                nResult = setLinkProfile();
                break;
            case 35:
                settings.setBaudRate(targetValueDec);
                Logger.log(3, false, TAG, "mSettings.setBaudRate = " + targetValueDec);
                nResult = setBaudRate();
                break;
            case 43:
                settings.setPowerLimitation(targetValueDec);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + targetValueDec);
                nResult = setPowerLimitation();
                break;
            case 68:
                settings.setLbt(targetValueDec);
                Logger.log(3, false, TAG, "SET LBT = " + targetValueDec);
                nResult = writeRegisterInt((short) 963, targetValueDec);
                break;
            default:
        }
        // these settings change the RF table, so it is read back
        if ((index == 24 || index == 43 || index == 68) && (nResult == 0)) {
            getRegSetting2(36);
        }

        return nResult;
    }

    protected int setRegSelSetting2(int index, SelectionCriterias selCriteria) {
        Logger.log(3, false, TAG, "indySetRegSelSetting");

        int nResult = 0;

        if (!isSledAvailable()) {
            return -1;
        }

        setState(0, getState());
        CommandState.reset();
        CommandState.setCommand(index);
        setState(1024, 0);

        // Only index 37 writes anything. Any other index leaves nResult at 0 and returns -1.
        switch (index) {
            case 37:
                copySelectionCriterias(selCriteria);
                nResult = writeSelectionCriterias();
                break;
            default:
        }

        setState(0, 1024);
        if (nResult > 0) {
            return 0;
        } else {
            return -1;
        }
    }

    protected int setChannelSettings(int index, int region, String[] channelList) {
        Logger.log(3, false, TAG, "indySetRegSetting 1");

        int nResult = 0;

        if (!isSledAvailable()) {
            return -1;
        }
        if ((channelList == null) || (channelList.length == 0)) {
            Logger.log(3, true, TAG, "no channel table");
            return -3;
        }
        // Region must be 0..40. An empty channel list and an out-of-range region both return -3
        // before any state changes.
        if (region > 40 || region < 0) {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        setState(0, getState());
        CommandState.reset();
        CommandState.setCommand(index);
        setState(1024, 0);

        switch (index) {
            case 65:
                settings.setGlobalBand(region);
                settings.setChannelList(channelList);
                nResult = saveChannelTableAsync();
                // The async save returns 0 once started. It is bumped to 1 because this method
                // treats only positive values as success.
                if (nResult == 0) {
                    nResult++;
                }
                break;
            default:
        }

        setState(0, 1024);
        if (nResult > 0) {
            return 0;
        } else {
            return -1;
        }
    }

    protected int setRegSetting2(int index, String regValue, String Key1, String Key2, String Key3) {
        Logger.log(3, false, TAG, "indySetRegSetting");
        int nResult = 0;
        int targetValueDec = 0;

        if (!isSledAvailable()) {
            return -1;
        }

        setState(0, getState());

        CommandState.reset();
        CommandState.setCommand(index);
        targetValueDec = ByteUtils.toInt(regValue, 0);
        setState(1024, 0);

        switch (index) {
            case 19:
                settings.setInventoryRounds(targetValueDec);
                nResult = writeInventoryRounds();
                break;
            case 27:
                makeSelectCondition(targetValueDec, Key1, ByteUtils.parseResult(Key2), ByteUtils.parseResult(Key3));
                nResult = removeSelection2();
                break;
            case 31:
                settings.setRadioQ(targetValueDec);
                nResult = writeRegister(1798, targetValueDec);
                break;
            case 33:
                settings.setStartQ(targetValueDec);
                settings.setMinQ(ByteUtils.toInt(Key1, 0));
                settings.setMaxQ(ByteUtils.toInt(Key2, 0));
                nResult = setQValue(regValue, Key1, Key2);
                break;
            case 40:
                settings.setSamplingMode(targetValueDec);
                nResult = writeSamplingMode();
                break;
            case 64:
                settings.setNewFrameNotification(targetValueDec);
                nResult = writeNewFrameNotification(targetValueDec);
                break;
            case 76: {
                // negative RSSI in tenths, written as a 16-bit two's complement threshold
                int rssi = ~(Integer.parseInt(regValue) * 10) + 1;
                Logger.log(3, true, TAG, "rssi = " + rssi);
                int threshold = ByteUtils.parseRadix(ByteUtils.toShortHex(ByteUtils.toHexString(rssi)), 16);
                Logger.log(3, true, TAG, "threshold = " + threshold);
                // The filtering config register 2311 is written before the threshold in 2312. Its
                // result is only logged.
                Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + writeRegister(2311, 18));
                nResult = writeRegister(2312, threshold);
                Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + nResult);
                break;
            }
            case 61:
                // A value other than "1" or "0" leaves nResult at 0. The bump below then reports
                // success without any write.
                if (regValue.equals("1")) {
                    settings.setPowerRamping(true);
                    nResult = setFrequencyHoppingTable(2, true);
                } else if (regValue.equals("0")) {
                    settings.setPowerRamping(false);
                    nResult = setFrequencyHoppingTable(2, false);
                }
                // configureHopping returns 0 on success, while this method treats only positive
                // results as success.
                if (nResult == 0) {
                    nResult++;
                }
                break;
            case 62:
                settings.setDynamicRound(targetValueDec);
                nResult = setFrequencyHoppingTable(2, true);
                if (nResult == 0) {
                    nResult++;
                }
                break;
            case 69: {
                settings.setDynRfMode(targetValueDec);
                int hexValue = ByteUtils.parseRadix(regValue, 16);
                Logger.log(3, false, TAG, "DYNRFMODE = " + hexValue);
                nResult = writeRegister(3097, hexValue);
                break;
            }
            case 70: {
                settings.setDynStartQ(targetValueDec);
                int hexValue = ByteUtils.parseRadix(regValue, 16);
                Logger.log(3, false, TAG, "DYN_START_Q val = " + hexValue);
                nResult = writeRegister(3098, hexValue);
                break;
            }
            case 71: {
                settings.setDynModeSequence(targetValueDec);
                int hexValue = ByteUtils.parseRadix(regValue, 16);
                Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = " + hexValue);
                nResult = writeRegister(3099, hexValue);
                break;
            }
            case 72: {
                settings.setDynModeMinMaxQ(targetValueDec);
                int hexValue = ByteUtils.parseRadix(regValue, 16);
                Logger.log(3, true, TAG, "DYN_MODE_MIN_MAX_Q_PER_MODE val = " + hexValue);
                nResult = writeRegister(3100, hexValue);
                break;
            }
            case 73: {
                // Both values need a two-character prefix such as "0x", which substring(2) drops.
                // A null or shorter string throws. Key1 is parsed as a long.
                int mac = Integer.parseInt(regValue.substring(2, regValue.length()), 16);
                long write = Long.parseLong(Key1.substring(2, Key1.length()), 16);
                Logger.log(3, true, TAG, "mac = " + mac + " ,write = " + write);
                nResult = writeRegisterLong(mac, write);
                break;
            }
            default:
                break;
        }
        setState(0, 1024);

        if (nResult > 0) {
            return 0;
        } else {
            return -1;
        }
    }

    protected int enableFrequencyTable() {
        int maxChannel;
        int currentFreq;
        int underlineSet;
        int bTmp;
        int minFreq;

        // Power ramping is switched off first, through the same path as setting 61 to "0".
        setRegSetting2(61, Integer.toString(0), null, null, "0");

        maxChannel = settings.getGlobalBand();
        if (maxChannel == 1) {
            bTmp = 336003840;
        } else {
            bTmp = 336003328;
        }
        minFreq = settings.getCurrentChannel();

        if (maxChannel == 5) {
            if (minFreq < 10) {
                currentFreq = settings.getBaseFrequency() + (minFreq * settings.getFrequencyStep());
                underlineSet = settings.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            } else {
                currentFreq = 3661 + (minFreq - 10) * settings.getFrequencyStep();
                underlineSet = settings.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            }
            writeRegister(0x10e, bTmp);
        } else if (maxChannel == 32) {
            if (minFreq < 12) {
                currentFreq = settings.getBaseFrequency() + (minFreq * settings.getFrequencyStep());
                underlineSet = settings.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            } else {
                currentFreq = 3701 + (minFreq - 12) * settings.getFrequencyStep();
                underlineSet = settings.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            }
            writeRegister(0x10e, bTmp);
        } else if (maxChannel == 13 || maxChannel == 14) {
            if (minFreq == 0) {
                currentFreq = settings.getBaseFrequency() + (minFreq * settings.getFrequencyStep());
                underlineSet = settings.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            } else if (minFreq == 1) {
                currentFreq = 9180;
                underlineSet = settings.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            } else if (minFreq == 2) {
                currentFreq = 9192;
                underlineSet = settings.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            } else {
                currentFreq = 9204 + (minFreq - 3) * settings.getFrequencyStep();
                underlineSet = settings.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            }
            writeRegister(0x10e, bTmp);
        } else {
            currentFreq = settings.getBaseFrequency() + (minFreq * settings.getFrequencyStep());
            underlineSet = settings.getPllDivider();
            writeRegister(0x10d, currentFreq | (underlineSet << 16));
            writeRegister(0x10e, bTmp);
        }
        // Single-channel settings go into 0x10d and 0x10e first. The LBT and the next channel
        // follow, then 0x100 and 0x101, and hopping is enabled last.
        writeRegister(0x114, settings.getLbt());
        writeRegister(0x113, nextEnabledChannel());

        writeRegister(0x100, 12);
        writeRegister(0x101, 0);
        setHopping(true);
        setState(2097152, 0);
        // Returns 0 whatever the register writes returned.
        return 0;
    }

    protected int disableFrequencyTable() {
        // Reverse order of enableFrequencyTable: hopping stops before the channel registers are
        // zeroed.
        setHopping(false);
        writeRegister(0x10d, 0);
        writeRegister(0x10e, 0);
        setState(0, 2097152);
        return 0;
    }

    // first channel whose bit is set in the channel mask
    private int nextEnabledChannel() {
        int index = -1;
        do {
            index++;
            if (index >= settings.getMaxChannelIndex()) {
                index = 0;
            }
        } while ((1 << index & settings.getChannelMask()) == 0);

        return index;
    }

    private void setHopping(boolean on) {
        // Command 23 starts hopping and 24 stops it. Both go through register 61440.
        int cmd = on ? 23 : 24;

        writeRegister(61440, cmd);
    }

    /**
     * Most indexes only store the value in settings. Index 63 also calls setSimpleInventory,
     * and the return value is always 0 once the sled is available.
     */
    protected int setSetting2(int index, String configValue) {
        Logger.log(3, false, TAG, "indySetSetting");
        int nResult = 0;
        int dec = 0;

        if (!isSledAvailable()) {
            return -1;
        }

        dec = ByteUtils.toInt(configValue, 0);
        switch (index) {
            case 63:
                settings.setIdleModeEnable(dec);
                setSimpleInventory(dec);
                break;
            case 38:
                settings.setTempInfo(dec);
                break;
            case 5:
                settings.setVolume(dec);
                break;
            case 39:
                settings.setSystemMode(dec);
                break;
            case 52:
                settings.setSearchMode(dec);
                break;
            case 50:
                settings.setSearchOption(dec);
                break;
            case 51:
                settings.setSearchLevel(dec);
                break;
            case 25:
                settings.setPrimarySerialPort(dec);
                break;
            case 17:
                settings.setTagResultFormat(dec);
                break;
            case 45:
                // Cleared first, so any value not exactly eight characters long leaves the GPIO
                // value at 0. "0000FF01", for example, gives 65281.
                settings.setGpioValue(0);
                // eight hex digits, packed big-endian into one int
                if (configValue.length() == 8) {
                    byte[] gpio = ByteUtils.hexToBytes(configValue);
                    settings.setGpioValue(
                            ((gpio[0] & 0xFF) << 24) + ((gpio[1] & 0xFF) << 16) +
                                    ((gpio[2] & 0xFF) << 8) + (gpio[3] & 0xFF)
                    );
                }
                break;
            default:
                break;
        }
        return nResult;
    }

    /**
     * Returns the raw output string, or null if the sled is unavailable, the index is unknown, the
     * read fails or there is no output. Unlike getRegSetting, it does not reset CommandState or
     * the state first.
     */
    protected String getRegSettingInternal(int index) {
        Logger.log(3, false, TAG, "indyGetRegSettingInternal");
        int nResult = 0;
        if (!isSledAvailable()) {
            return null;
        }

        setState(512, 0);

        switch (index) {
            case 4:
                nResult = readRegister(2050);
                break;
            case 23:
                nResult = readRegister(2052);
                break;
            case 32:
                nResult = readRegister(2051);
                break;
            case 34:
                nResult = readRegister(2049);
                break;
            case 53:
                nResult = readRegister(2053);
                break;
            case 54:
                nResult = readRegister(2054);
                break;
            case 55:
                nResult = readRegister(2055);
                break;
            case 56:
                nResult = readRegister(2056);
                break;
            case 57:
                nResult = readRegister(2057);
                break;
            case 58:
                nResult = readRegister(2058);
                break;
            case 59:
                nResult = readRegister(2059);
                break;
            case 60:
                nResult = readRegister(2060);
                break;
            default:
                nResult = 0;
                break;
        }
        if (nResult <= 0) {
            setState(0, getState());
            return null;
        }
        startIndySettingThread(0L);

        Logger.log(3, false, TAG, "end indyGetRegSettingE710");
        if (getOutput() == null) {
            return null;
        }

        return getOutput();
    }

    protected int getRegSetting2(int index) {
        Logger.log(3, false, TAG, "indyGetRegSetting");
        int nResult = 0;
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, getState());

        CommandState.reset();
        CommandState.setCommand(index);
        setState(512, 0);

        switch (index) {
            case 19:
                nResult = readRegister(1797);
                break;
            case 22:
                nResult = readRegister(0);
                break;
            case 26:
            case 28:
            case 33:
                // Indexes 26, 28, 33 and 40 write 1 to 2306 before reading their register.
                writeRegister(2306, 1);
                nResult = readRegister(2307);
                break;
            case 31:
                nResult = readRegister(1798);
                break;
            case 36:
                nResult = readRfTable();
                break;
            case 40:
                writeRegister(2306, 1);
                nResult = readRegister(2309);
                break;
            case 64:
                nResult = readRegister(513);
                break;
            case 76:
                nResult = readRegister(2312);
                break;
            case 69:
                nResult = readRegister(3097);
                break;
            case 70:
                nResult = readRegister(3098);
                break;
            case 71:
                nResult = readRegister(3099);
                break;
            case 72:
                nResult = readRegister(3100);
                break;
            default:
                nResult = 0;
                break;
        }
        // A failed read or an unknown index resets state and returns -1 without waiting for
        // output.
        if (nResult <= 0) {
            setState(0, getState());
            return -1;
        }

        startIndySettingThread(0L);

        Logger.log(3, false, TAG, "end indyGetRegSetting");
        if (getOutput() == null) {
            return -1;
        }
        int result = ByteUtils.parseResult(getOutput());
        // A successful RF table read waits 700 ms before the table is applied.
        if (index == 36 && result == 0) {
            ByteUtils.sleep(700L);
            applyRfTable();
        }

        return result;
    }

/**
 * Most command methods follow one pattern: check the sled, record the command, set a per-command
 * state, write, then block in startSdResponseThread and read getOutput(). A failed write is
 * followed by setState(0, getState()) before -1 is returned.
 */


    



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
            // Mode 1 zeroes all three Q parameters instead of reading them from settings.
            setQValue("0","0","0");
            setState(0,1024);

            setRegSetting2(0x28,Integer.toString(1),null,null,"0");

            setState(0,getState());
            setState(1024, 0);
            writeSelectFlags();
            setState(0, 1024);
        }
        else {
            setState(0,getState());

            setState(1024,0);
            setQValue(Integer.toString(settings.getValueA()),Integer.toString(settings.getValueB()),Integer.toString(settings.getValueC()));
            setState(0,1024);

            setState(0,getState());
            setState(1024, 0);
            writeSelectFlagsConditional();
            setState(0, 1024);
        }

        return 0;
    }


    /**
     * Interface mode 1 writes with writeData and mode 2 with writeByMode. Any other mode sends
     * nothing, counts as a failed write and returns -1.
     */
    @Override
    protected int sendSettingCommand(byte[] data) {
        int bytesWritten = 0;

        setState(0,getState());
        setState(66112,0);
        int interfaceType = getModuleType();
        switch(interfaceType) {
            case 1:
                bytesWritten = writeData(data);
                break;
            case 2:
                bytesWritten = sendBytes(data);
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

        int interfaceType = getModuleType();
        switch(interfaceType) {
            case 1:
                bytesWritten = writeData(data);
                break;
            case 2:
                bytesWritten = sendBytes(data);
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

        int interfaceType = getModuleType();
        switch(interfaceType) {
            case 1:
                bytesWritten = writeData(data);
                break;
            case 2:
                bytesWritten = sendBytes(data);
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

        int interfaceType = getModuleType();

        switch(interfaceType) {
            case 1:
                bytesWritten = writeData(data);
                break;
            case 2:
                bytesWritten = sendBytes(data);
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
                byte[] params = getCurrentTime();
                // getCurrentTime() must return at least four bytes, or the indexing throws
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
            indySettingResponseThread = new IndySettingResponseThread(this, timeout);
            indySettingResponseThread.setName("IndySettingResponseThread");
            indySettingResponseThread.start();
            try {
                if (indySettingResponseThread.isAlive()) {
                    indySettingResponseThread.join(indySettingResponseThread.getTimeout() + 100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopIndySettingThread() {
        Logger.log(3, false, TAG, "stopIndySettingResponseThread");
        if (indySettingResponseThread != null) {
            indySettingResponseThread.cancel();
            indySettingResponseThread = null;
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
            inventoryStopResponseThread = new InventoryStopResponseThread(this, timeout);
            inventoryStopResponseThread.setName("InventoryStopResponseThread");
            inventoryStopResponseThread.start();
            try {
                if (inventoryStopResponseThread.isAlive()) {
                    inventoryStopResponseThread.join(inventoryStopResponseThread.getTimeout() + 100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopInventoryResponseThread() {
        Logger.log(3, false, TAG, "stopINVResponseThread");
        if (inventoryStopResponseThread != null) {
            inventoryStopResponseThread.cancel();
            inventoryStopResponseThread = null;
        }
    }

    /**
     * Any previous read thread is stopped and closed before a new one starts. The name
     * "SerialReadThread" is what clearThreadCollection matches on.
     */
    private synchronized void startReadThread() {
        Logger.log(3, false, TAG, "startReadThread");
        stopReadThread();
        readThread = new SerialReadThread(this, serialHandler);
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
                ((SerialReadThread) readThread).reset();
                if(readThread.isAlive())
                    readThread.join();
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            ((SerialReadThread) readThread).close();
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
                ((SerialReadThread)readThread).close();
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

/**
 * Serial protocol for the sled: it creates the barcode controller on demand, checks each received
 * command byte against the reply expected in the current state, and handles the messages posted to
 * its SerialHandler.
 */

    /**
     * Synchronized so a concurrent start and stop cannot both work on the field; calling it again
     * when no thread runs only clears the already null field.
     */
    private synchronized void stopBarcodeThread() {
        Logger.log(3, 1 != 0, TAG, "stopBCResponseThread");
        if (this.barcodeResponseThread != null) {
            this.barcodeResponseThread.cancel();
        }

        this.barcodeResponseThread = null;
    }

    /**
     * Returns true only when this call created and opened the controller; with a controller
     * already present it asks the barcode module for its status and returns false.
     */
    protected boolean checkBarcodeStatus() {
        if (barcodeController == null) {
            Logger.log(3, 1 != 0, TAG, "checkBCBarcodeStatus");
            this.barcodeController = new BarcodeController(this.context, this);
            this.barcodeController.registerReceiver();
            this.barcodeController.openBarcode(null);
            this.barcodeNeedsInit = false;
            return true;
        } else {
            Logger.log(3, 1 != 0, TAG, "checkBCBarcodeStatus #1" + " => BARCODE " + (this.getBCState() == 1 ? "OPEN_STATUS" : "CLOSE_STATUS"));
            // The status is set to 3 before the status request goes out and the response thread
            // starts, and all three steps happen under lock as one unit.
            synchronized(this.lock) {
                this.setBarcodeStatus(3);
                this.barcodeController.sendBarcodeGetStatus();
                // The thread is started with 200 as its argument after every status request.
                this.startBarcodeResponseThread(200L);
                return false;
            }
        }
    }

    /**
     * Creates, registers and opens the controller when none exists and returns true; otherwise it
     * changes nothing and returns false. Both branches clear nothing else, and barcodeNeedsInit is
     * set to false only on creation.
     */
    protected boolean ensureBarcodeAlive() {
        if (barcodeController == null) {
            Logger.log(3, 1 != 0, TAG, "checkBCBarcodeAlive");
            this.barcodeController = new BarcodeController(this.context, this);
            this.barcodeController.registerReceiver();
            this.barcodeController.openBarcode(null);
            this.barcodeNeedsInit = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the other barcode entry points, a press does not create the controller; with none
     * present it only logs and returns false.
     */
    protected boolean onBarcodePressed()  {
		Logger.log(3, false, TAG, "barcodePressed");
		if (this.barcodeController != null) {
			this.barcodeController.triggerPress();
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}

		return true;
	}

    protected boolean onBarcodeReleased(boolean isPowerKey) {
        Logger.log(3, 0 != 0, TAG, "barcodeReleased");
        // A release creates the controller if needed, so a release can arrive after a press that
        // was refused.
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            this.barcodeController.triggerRelease(isPowerKey);
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            return false;
        }

        return true;
    }

    protected int getBarcodeParamInt(int nType, String cmdBuff) {
        Logger.log(3, 0 != 0, TAG, "barcodeGetParamInt");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.getBarcodeParam(nType, cmdBuff);
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            // -35 is the error code all barcode getters and setters here return when no controller
            // is present.
            return -35;
        }
    }

    protected int setBarcodeParamStr(int nType, String cmdBuff1, String cmdBuff2) {
        Logger.log(3, 0 != 0, TAG, "barcodeSetParamStr");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.setBarcodeParamStr(nType, cmdBuff1, cmdBuff2);
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            return -35;
        }
    }

    protected String getBarcodeParamStr(int nType, String cmd) {
        Logger.log(3, 0 != 0, TAG, "barcodeGetParamStr");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.getBarcodeParamStr(nType, cmd);
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            // String getters return the same -35 code as text, so callers must compare or parse
            // the string to detect it.
            return Integer.toString(-35);
        }
    }

    protected int setBarcodeParameter(int nType, String cmd) {
        Logger.log(3, 0 != 0, TAG, "barcodeSetParameter");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.setBarcodeParameter(nType, cmd);
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            return -35;
        }
    }

    protected String getBarcodeParameter(int type) {
        Logger.log(3, 0 != 0, TAG, "barcodeGetParameter");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.getBarcodeParameter(type);
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            return Integer.toString(-35);
        }
    }

    /**
     * The result is whatever hasCameraModule reports, or -35 without a controller.
     */
    protected int getSupportedDevicesInfo() {
        Logger.log(3, 0 != 0, TAG, "barcodeGetSupportedDevicesInfo");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.hasCameraModule();
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            return -35;
        }
    }

    // Checks that the received command byte is the reply expected in the given state.
    private boolean isValidCommand(int state, byte ccmd) {
        // Masking with 255 and casting back to byte leaves the value unchanged, so rcmd always
        // equals ccmd and reply codes of 128 or more must be written as negative numbers such as
        // -128.
        byte rcmd = (byte)(ccmd & 255);
        boolean result;
        switch(state) {
            case 65552:
                result = rcmd == 112;
                break;
            case 65568:
                result = rcmd == 113;
                break;
            case 65584:
                result = rcmd == 8;
                break;
            case 65616:
                result = rcmd == 0;
                break;
            case 65632:
                result = rcmd == 1;
                break;
            case 65648:
                result = rcmd == 2;
                break;
            case 65664:
                result = rcmd == 3;
                break;
            case 65680:
                result = rcmd == 7;
                break;
            case 65792:
                result = rcmd == -128;
                break;
            case 65808:
                result = rcmd == -124;
                break;
            case 65824:
                result = rcmd == -123;
                break;
            case 65840:
                result = rcmd == -122;
                break;
            case 65856:
                result = rcmd == 16;
                break;
            case 65872:
                result = rcmd == -112;
                break;
            case 65888:
                result = rcmd == -119;
                break;
            case 65904:
                result = rcmd == 19;
                break;
            case 65920:
                result = rcmd == 17;
                break;
            case 65936:
                result = rcmd == 18;
                break;
            case 66048:
                result = rcmd == -111;
                break;
            case 66064:
                result = rcmd == 20;
                break;
            case 66080:
                result = rcmd == 9;
                break;
            case 66112:
                result = rcmd == -15;
                break;
            case 66128:
                result = rcmd == -14;
                break;
            case 66144:
                result = rcmd == -13;
                break;
            case 66160:
                result = rcmd == -31;
                break;
            case 66176:
                result = rcmd == -30;
                break;
            case 66192:
                result = rcmd == -29;
                break;
            case 66304:
                result = rcmd == -28;
                break;
            case 66320:
                result = rcmd == -27;
                break;
            case 66336:
                result = rcmd == -109;
                break;
            case 66352:
                result = rcmd == -108;
                break;
            case 66368:
                result = rcmd == 21;
                break;
            case 66384:
                result = rcmd == 22;
                break;
            case 66400:
                result = rcmd == 23;
                break;
            case 66416:
                result = rcmd == 6;
                break;
            case 66432:
                result = rcmd == -125;
                break;
            case 66448:
                result = rcmd == -96;
                break;
            case 66560:
                result = rcmd == 24;
                break;
            case 66576:
                // Comparing ccmd here instead of rcmd gives the same result, because the two
                // values are always equal.
                result = ccmd == -106;
                break;
            case 66592:
                result = ccmd == 28;
                break;
            // These three states accept any reply byte, so no reply in them is ever logged as
            // invalid.
            case 66608:
            case 66624:
            case 2097152:
                result = true;
                break;
            case 66640:
                result = rcmd == -77;
                break;
            case 66656:
                result = rcmd == -76;
                break;
            case 66672:
                result = rcmd == -75;
                break;
            case 66688:
                result = rcmd == -74;
                break;
            case 66704:
                result = rcmd == -73;
                break;
            case 66816:
                result = rcmd == -72;
                break;
            case 66832:
                result = rcmd == -71;
                break;
            case 66848:
                result = rcmd == -70;
                break;
            case 66864:
                result = rcmd == -69;
                break;
            case 66880:
                result = rcmd == -68;
                break;
            case 66896:
                result = rcmd == -67;
                break;
            case 66912:
                result = rcmd == -66;
                break;
            case 66928:
                result = rcmd == -65;
                break;
            case 66944:
                result = rcmd == 25;
                break;
            case 67088:
                result = rcmd == 64;
                break;
            case 67104:
                result = rcmd == 65;
                break;
            case 67120:
                result = rcmd == 66;
                break;
            case 67136:
                result = rcmd == 67;
                break;
            case 67152:
                result = rcmd == 68;
                break;
            case 67168:
                result = rcmd == 69;
                break;
            case 67184:
                result = rcmd == 70;
                break;
            case 67200:
                result = rcmd == 71;
                break;
            case 67216:
                result = rcmd == 72;
                break;
            case 67328:
                result = rcmd == 75;
                break;
            case 67344:
                result = ccmd == -117;
                break;
            case 67360:
                result = ccmd == 31;
                break;
            case 67376:
                result = rcmd == -46;
                break;
            case 67392:
                result = rcmd == -47;
                break;
            case 67408:
                result = rcmd == -45;
                break;
            // States 67376 to 67424 are checked here but have no name in describeState, so a
            // rejected reply in them logs as RS_SD_UNKNOWN with the number.
            case 67424:
                result = rcmd == -44;
                break;
            // Any state without a case here, including 66096 and every low bit-flag state, rejects
            // every reply.
            default:
                result = false;
        }

        // Only rejected replies are logged, with the state name and the received byte.
        if(!result) {
            Logger.log(3, false, TAG, "invalidCommand result = " + result + " state = " + this.describeState(state) + " ccmd = " + rcmd);
        }

        return result;
    }

    // Returns a readable name of a reader state for logging.
    private String describeState(int state) {
        // This default survives only for states 66624 to 66704, whose cases break without
        // assigning, so all six are logged as RS_SB_SET_COMMAND; every other unmatched state gets
        // the RS_SD_UNKNOWN text.
        String str = "RS_SB_SET_COMMAND";
        switch(state) {
            case 0:
                str = "RS_NONE";
                break;
            case 2:
                str = "RS_INVENTORY";
                break;
            case 4:
                str = "RS_READ";
                break;
            case 8:
                str = "RS_WRITE";
                break;
            case 16:
                str = "RS_LOCK";
                break;
            case 32:
                str = "RS_KILL";
                break;
            case 64:
                str = "RS_BLOCKWRITE";
                break;
            case 128:
                str = "RS_BLOCKERASE";
                break;
            case 256:
                str = "RS_BLCOKPERMALOCK";
                break;
            case 512:
                str = "RS_READ_REGISTER";
                break;
            case 1024:
                str = "RS_WRITE_REGISTER";
                break;
            case 2048:
                str = "RS_READ_OEMDATA";
                break;
            case 4096:
                str = "RS_WRITE_OEMDATA";
                break;
            case 8192:
                str = "RS_UPDATE_FW_BEGIN";
                break;
            case 16384:
                str = "RS_UPDATE_FW";
                break;
            case 32768:
                str = "RS_UPDATE_FW_END";
                break;
            case 65536:
                str = "RS_SD_TRIGGER_PRESSED";
                break;
            case 65552:
                str = "RS_SD_CONNECT";
                break;
            case 65568:
                str = "RS_SD_DISCONNECT";
                break;
            case 65584:
                str = "RS_SD_CONNECT_STATE";
                break;
            case 65616:
                str = "RS_SD_GET_VERSION";
                break;
            case 65632:
                str = "RS_SD_GET_BATTERY_STATUS";
                break;
            case 65648:
                str = "RS_SD_GET_BATCH_TOTAL_COUNT";
                break;
            case 65664:
                str = "RS_SD_GET_BATCH_RECORD";
                break;
            case 65680:
                str = "RS_SD_GET_TRIGGER_MODE";
                break;
            case 65792:
                str = "RS_SD_SET_RTC_TIME";
                break;
            case 65808:
                str = "RS_SD_REMOVE_ALL_BATCH";
                break;
            case 65824:
                str = "RS_SD_SET_BUZZER_LEVEL";
                break;
            case 65840:
                str = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
                break;
            case 65856:
                str = "RS_SD_GET_RTC_TIME";
                break;
            case 65872:
                str = "RS_SD_SET_TRIGGER_MODE";
                break;
            case 65888:
                str = "RS_SD_SET_BUZZER_MUTE";
                break;
            case 65904:
                str = "RS_SD_GET_BUZZER_MUTE";
                break;
            case 65920:
                str = "RS_SD_GET_BUZZER_LEVEL";
                break;
            case 65936:
                str = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
                break;
            case 66048:
                str = "RS_SD_RFID_REBOOT";
                break;
            case 66064:
                str = "RS_SD_GET_CHARGE_STATE";
                break;
            case 66080:
                str = "RS_SD_GET_SERIAL_NUMBER";
                break;
            case 66096:
                str = "RS_SD_UPDATE_SD_FIRMWARE";
                break;
            case 66112:
                str = "RS_SD_UPDATE_FW_BEGIN";
                break;
            case 66128:
                str = "RS_SD_UPDATE_FW";
                break;
            case 66144:
                str = "RS_SD_UPDATE_FW_END";
                break;
            case 66160:
                str = "RS_SD_TEST_LED_COMM";
                break;
            case 66176:
                str = "RS_SD_TEST_LED_BATT";
                break;
            case 66192:
                str = "RS_SD_TEST_LED_MODE";
                break;
            case 66304:
                str = "RS_SD_TEST_LED_POWER";
                break;
            case 66320:
                str = "RS_SD_TEST_LED_STATUS";
                break;
            case 66336:
                str = "RS_SD_SET_MODE_KEY_ENABLE";
                break;
            case 66352:
                str = "RS_SD_SET_TRIGGER_KEY_ENABLE";
                break;
            case 66368:
                str = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
                break;
            case 66384:
                str = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
                break;
            case 66400:
                str = "RS_SD_GET_BT_VERSION";
                break;
            case 66416:
                str = "RS_SD_GET_BT_NAME";
                break;
            case 66432:
                str = "RS_SD_SET_BT_NAME";
                break;
            case 66448:
                str = "RS_SD_SLED_RESET_DEFAULT";
                break;
            case 66560:
                str = "RS_SD_GET_BOOTLOADER_VERSION";
                break;
            case 66576:
                str = "RS_SD_SET_TAG_BUZZER_ENABLE";
                break;
            case 66592:
                str = "RS_SD_GET_TAG_BUZZER_STATE";
                break;
            case 66608:
                str = "RS_SB_REQ_COMMAND";
                break;
            case 66624:
            case 66640:
            case 66656:
            case 66672:
            case 66688:
            case 66704:
                break;
            case 66816:
                str = "RS_SB_SET_PREFIX";
                break;
            case 66832:
                str = "RS_SB_GET_PREFIX";
                break;
            case 66848:
                str = "RS_SB_SET_SUFFIX";
                break;
            case 66864:
                str = "RS_SB_GET_SUFFIX";
                break;
            case 66880:
                str = "RS_SB_SET_PREAMBLE";
                break;
            case 66896:
                str = "RS_SB_GET_PREAMBLE";
                break;
            case 66912:
                str = "RS_SB_SET_POSTAMBLE";
                break;
            case 66928:
                str = "RS_SB_GET_POSTAMBLE";
                break;
            case 66944:
                str = "RS_SD_GET_SLED_BOARD_TYPE";
                break;
            case 67088:
                str = "RS_SD_GET_SMART_BATT_STATUS";
                break;
            case 67104:
                str = "RS_SD_GET_SMART_BATT_VOLTAGE";
                break;
            case 67120:
                str = "RS_SD_GET_SMART_BATT_PRESENT_STATUS";
                break;
            case 67136:
                str = "RS_SD_GET_SMART_BATT_LEVEL";
                break;
            case 67152:
                str = "RS_SD_GET_SMART_BATT_LIFE_TIME";
                break;
            case 67168:
                str = "RS_SD_GET_SMART_BATT_HEALTH";
                break;
            case 67184:
                str = "RS_SD_GET_SMART_BATT_TEMPERATURE";
                break;
            case 67200:
                str = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";
                break;
            case 67216:
                str = "RS_SD_GET_SMART_BATT_CAPACITY";
                break;
            case 67328:
                str = "RS_SD_GET_SMART_BATT_SERIAL";
                break;
            case 67344:
                str = "RS_SD_SET_LED_ENABLE";
                break;
            case 67360:
                str = "RS_SD_GET_LED_ENABLE_STATE";
                break;
            case 131072:
                str = "RS_SD_TRIGGER_RELEASED";
                break;
            case 262144:
                str = "RS_SD_TRIGGER_LOW_BAT";
                break;
            case 524288:
                str = "RS_STOP";
                break;
            case 1048576:
                str = "RS_SD_COMMAND";
                break;
            case 2097152:
                str = "RS_CARRIER_ON";
                break;
            case 4194304:
                str = "RS_ND_AUTHENTICATE_TAM1";
                break;
            case 8388608:
                str = "RS_ND_AUTHENTICATE_TAM2";
                break;
            case 13238271:
                str = "RS_ALL";
                break;
            case 1073741824:
                str = "RS_EXIT";
                break;
            default:
                str = "RS_SD_UNKNOWN = " + state;
        }

        return str;
    }

    public void handleMessage2(Message msg) {
        switch(msg.what) {
            case 1:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_PKT_ANALYZE");
                // msg.obj must be a byte array for this message; any other object makes the cast
                // throw.
                this.analyzePacket((byte[])msg.obj);
                break;
            case 2:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_INV_STOP");
                // Only reader types 1 and 2 are stopped, but the callback with -12 is sent for
                // every type.
                if(this.getModuleType() == 1) {
                    this.stopInventory();
                } else if(this.getModuleType() == 2) {
                    this.stop();
                }

                this.notifyCallback(1, 46, -12, null);
                break;
            case 3:
                Logger.log(3, 0 != 0, TAG, "SerialHandler::MSG_UPDATE_RF_FW");
                this.notifyCallback(0, 24, msg.arg1, null);
                break;
            case 4:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_UPDATE_SD_FW");
                this.notifyCallback(1, 49, msg.arg1, null);
                break;
            case 5:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_INVENTORY_IDLE_TIME");
                if(this.getState() == 2) {
                    // The register is written only while the reader is still in the operation this
                    // idle-time message belongs to, so a message that arrives after the state has
                    // changed does nothing.
                    this.writeRegister(61440, 15);
                }
                break;
            case 6:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_READ_IDLE_TIME");
                // Same rule as for inventory: in state 4 the register write is skipped once the
                // state has moved on.
                if(this.getState() == 4) {
                    this.writeRegister(61440, 16);
                }
                break;
            // The default case sits in the middle of the switch but ends in break, so message
            // codes without a case, such as 7, 8 or 35, do nothing.
            default:
                break;
            case 9:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_SLED_DETACHED");
                // On detach the pending command is acknowledged with 0 before the state is reset,
                // and setState gets the previous state as its second argument.
                this.onCommandAck(0);
                this.setState(0, this.getState());
                // The protocol is disabled before listeners are told with code 51, so a callback
                // that reacts to the detach already sees it disabled.
                this.setEnabled(false);
                this.notifyCallback(1, 51, 0, null);
                break;
            case 10:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_SLED_ATTACHED");
                // An attach is only logged here.
                break;
            case 20:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_SLED_PRESSED");
                this.notifyCallback(2, 81, 0, null);
                break;
            case 21:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_SLED_RELEASED");
                this.notifyCallback(2, 82, 0, null);
                break;
            case 22:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_WRITE_IDLE_TIME");
                // Each idle-time message pairs one state with one register value: 8 with 17, 16
                // with 18, 32 with 19, 64 with 31, 256 with 46 and 128 with 30.
                if(this.getState() == 8) {
                    this.writeRegister(61440, 17);
                }
                break;
            case 23:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_LOCK_IDLE_TIME");
                if(this.getState() == 16) {
                    this.writeRegister(61440, 18);
                }
                break;
            case 24:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_KILL_IDLE_TIME");
                if(this.getState() == 32) {
                    this.writeRegister(61440, 19);
                }
                break;
            case 25:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_BLOCKWRITE_IDLE_TIME");
                if(this.getState() == 64) {
                    this.writeRegister(61440, 31);
                }
                break;
            case 26:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_BLOCKPERMALLOCK_IDLE_TIME");
                if(this.getState() == 256) {
                    this.writeRegister(61440, 46);
                }
                break;
            case 27:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_BLOCKERASE_IDLE_TIME");
                if(this.getState() == 128) {
                    this.writeRegister(61440, 30);
                }
                break;
            case 31:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_UPDATE_SD_BOOT");
                this.notifyCallback(1, 67, msg.arg1, null);
                break;
            case 32:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_CUSTOM_READ_IDLE_TIME");
                // Restarting the custom read reuses cmdIndex, channelCount, errorCode and
                // customPassword, so those fields must be set before this message is posted; state
                // 1 has no name in describeState.
                if(this.getState() == 1) {
                    this.restartCustomReadInventory(this.cmdIndex, this.channelCount, this.errorCode, this.customPassword);
                }
                break;
            case 33:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_UPDATE_DYN_MAC");
                this.notifyCallback(0, 54, msg.arg1, null);
                break;
            case 34:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                // A critical battery temperature stops the running operation the same way as an
                // inventory stop, but reports -50 instead of -12.
                if(this.getModuleType() == 1) {
                    this.stopInventory();
                } else if(this.getModuleType() == 2) {
                    this.stop();
                }

                this.notifyCallback(1, 43, -50, null);
                break;
            case 36:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_WRITE_LBT_OEM");
                this.notifyCallback(0, 58, msg.arg1, null);
                break;
            case 37:
                try {
                    // Holding Reader.lock keeps the disconnect, the close and the reset of the
                    // reader type together against other code that takes the same lock.
                    synchronized(Reader.lock) {
                        Logger.log(3, 1 != 0, TAG, "<-FORCE SLED CLOSE");
                        // Reader types other than 1 and 2 send no disconnect but are still closed
                        // and reset to type 1.
                        switch(this.getModuleType()) {
                            case 1:
                                Logger.log(3, 1 != 0, TAG, "R2000::DISCONNECT");
                                // Byte 113 is the reply that isValidCommand expects in state
                                // 65568, which describeState logs as RS_SD_DISCONNECT; reader type
                                // 1 sends it through processSdCmd and type 2 through processSBCmd.
                                this.processSdCmd((byte)113);
                                break;
                            case 2:
                                Logger.log(3, 1 != 0, TAG, "Exxx::DISCONNECT");
                                this.processSDCmd1((byte)113);
                        }

                        this.closeSledInternal();
                        // After a forced close the reader type always goes back to 1, so the next
                        // connection starts as type 1.
                        this.setModuleType(1);
                        Logger.log(3, 1 != 0, TAG, "FORCE SLED CLOSE->");
                    }
                } catch (Exception e) {
                    Logger.log(0, 1 != 0, TAG, "MSG_SLED_CLOSE::Exception ...");
                    e.printStackTrace();
                }
                break;
        }

    }

/**
 * Serial-link protocol. Access commands are sent either as register writes ending with a write to
 * 0xF000, or as byte frames through writeCmd followed by startAccessCmdE710Thread.
 */






    /**
     * map Cmd received to status code
     */
    @Override
    protected int mapCmdToStatus(int cmd) {
        switch (cmd) {
            case 1:
            case 9:
            case 11:
            case 15:
            case 29:
            case 36:
            case 37:
                return 1;
            case 7:
                return 4;
            case 17:
                return 7;
            case 30:
                return 6;
            case 31:
                return 5;
            case 32:
                return 8;
            case 12:
                return 9;
            case 13:
                return 2;
            case 14:
                return 3;
            default:
                return 0;
        }

    }

    /**
     * alt; map Cmd received to status code
     */
    protected int mapCmdToStatusAlt(int cmd) {
        switch (cmd) {
            case 1:
            case 9:
            case 11:
            case 15:
            case 29:
            case 36:
            case 37:
                return 1;
            case 7:
                return 4;
            case 17:
                return 7;
            case 30:
                return 6;
            case 31:
                return 5;
            case 32:
                return 8;
            case 12:
                return 9;
            case 13:
                return 2;
            case 14:
                return 3;
            default:
                return 0;
        }

    }


    protected int mapRFCmdToAccessCmd(int cmd) {
        Logger.log(3, false, TAG, "getRFAccessCmdMsgFromRFCmd");
        int rfcmd = 0;
        switch (cmd) {
            case 7:
                rfcmd = 0x0d;
                break;
            case 14:
                rfcmd = 0x08;
                break;
            case 15:
                rfcmd = 0x09;
                break;
            case 16:
                rfcmd = 0x0a;
                break;
            case 10:
                rfcmd = 0x10;
                break;
            case 2:
                rfcmd = 0x0c;
                break;
            case 1:
                rfcmd = 0x06;
                break;
            case 13:
                rfcmd = 0x07;
                break;
            case 48:
                rfcmd = 0x33;
                break;
            case 49:
                rfcmd = 0x34;
                break;
            case 81:
                rfcmd = 0x3c;
                break;
            case 82:
                rfcmd = 0x3d;
                break;
            case 83:
                rfcmd = 0x3e;
                break;
            case 9:
                rfcmd = 0x0e;
                break;
            case 20:
                rfcmd = 0x0b;
                break;
            case 12:
                rfcmd = 0x0f;
                break;
            case 11:
                rfcmd = 0x15;
                break;
            case 18:
                rfcmd = 0x05;
                break;
            default:
                rfcmd = 0x32;
                break;
        }

        return rfcmd;
    }

    @Override
    protected void sendShortValue(short register, long value) {
        writeRegisterLong(register, value);
    }


    @Override
    protected void notifyStatus(String txId, String rssi) {
        // Only connection types 1 and 2 send the setting. Any other type does nothing.
        switch (getModuleType()) {
            case 1: {
                setRegSetting2(73, txId, rssi, null, null);
                break;
            }
            case 2: {
                setRegSetting(73, txId, rssi, null, null);
                break;
            }
        }

    }

    @Override
    protected void dispatchToHandler(Message msg) {
        serialHandler.dispatchMessage(msg);
    }

    @Override
    protected void startBlConnector() {
        if (barcodeController != null) {
            barcodeController.openBarcode(null);
        }

    }

    @Override
    protected void onAccessCmdFailed() {
        Logger.log(0, true, TAG, "indyAccessCmdFailed " + getState());
        setAccessCmdRunning(false);
        if (getState() != 0) {
            if (getState() == 1) {
                // A failure during state 1 is only logged. The running flag is still cleared
                // above, but no callback is sent.
                Logger.log(0, true, TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
                return;
            }
            setState(0, getState());
            // The command id stored by the last access call picks the callback code. For example
            // 0xE maps to 0x08, 0x30 maps to 0x33, and an unlisted id such as 0x32 falls through
            // to 0x32.
            int cb = mapRFCmdToAccessCmd(commandState.getCommand());
            // Only command 18 maps to 5, so the alternate code 17 replaces just that one.
            if (5==cb && useAltCode) {
                cb = 17;
            }
            notifyCallback(0, cb, -32, null);
        }

    }

    @Override
    protected void onAccessCmdTimeout() {
        Logger.log(0, true, TAG, "indyAccessCmdTimeout " + getState());
        // Unlike the failure path, this runs whatever the current state is and reports code 10. It
        // does not touch the running flag.
        setState(0, getState());
        int cb = mapRFCmdToAccessCmd(commandState.getCommand());
        if (5==cb && useAltCode) {
            cb = 17;
        }
        notifyCallback(0, cb, 10, null);

    }

    @Override
    protected void setAccessCmdRunning(boolean b) {
        Logger.log(3, false, TAG, "setAccessCndRunningState " + b);
        // Reads and writes share the notifySetting lock, so other threads see the latest flag
        // value.
        synchronized (notifySetting) {
            this.accessCmdRunning = b;
        }
    }

    @Override
    protected boolean isAccessCmdRunning() {
        synchronized (notifySetting) {
            return accessCmdRunning;
        }
    }

    public int writeIndyE710Data(final int type, final String data) {
        Logger.log(3, false, TAG, "indyWriteE710");
        // An unavailable sled returns -1 before any state or register is touched.
        if (!isSledAvailable()) {
            return -1;
        }
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0xE);
        final int len = data.length();
        // Every 4 hex characters form one 16-bit word, so "E2001234" gives cnt = 2. Any other
        // length returns -1 before any register is written.
        if (len % 4 != 0) return -1;
        final int cnt = len / 4;
        final char[] c = data.toCharArray();
        final int[] buff = new int[100];
        ByteUtils.hexToWords(buff, c);
        setState(0, getState());
        setState(8, 0);
        writeRegister(0xA02, 0x03);
        if (type == 1) {
            writeRegister(0xA03, 0xC0);
        } else {
            writeRegister(0xA03, 0xD0);
        }
        writeRegister(0xA04, cnt);
        int cnt17over = 0;
        // Registers 0xA09..0xA18 hold 16 words per bank. For cnt = 20, bank 0 takes words 0-15 and
        // bank 1 takes the remaining 4.
        if(cnt>=17){
            cnt17over = cnt - 16;
        }
        Logger.log(3, true, TAG, "nWcount = "+cnt+" ,nWcount17Over = "+cnt17over);
        // 0xA08 selects the bank that the following 0xA09+i writes go to.
        writeRegister(0xA08, 0x0);
        // All 16 slots of bank 0 are always written. When cnt is below 16, the extra slots carry
        // zeros from the buffer.
        for (int i = 0; i < 16; i++) {
            final short tempAddress = (short)(0xA09 + i);
            // The word index goes in the upper 16 bits. For example, i = 2 with word 0x1234 gives
            // 0x00021234.
            int a = (int) (i << 16 | buff[i]);
            writeRegister(tempAddress, a);
        }
        if(cnt17over>0){
            writeRegister(0xA08, 0x1);
            for (int i = 0; i < cnt17over; i++) {
                final short tempAddress = (short)(0xA09 + i);
                // Bank 1 reuses addresses from 0xA09, but the encoded index keeps counting from
                // 16.
                int a = (int) ((i+16) << 16 | buff[i+16]);
                Logger.log(3, true, TAG, "regValue = "+a);
                writeRegister(tempAddress, a);
            }
        }
        // The parameter registers are written first; 0xF000 receives the command code last.
        writeRegister(0xF000, 0x11);
        return 0;

    }

    public int insertKeyE710(final int type, final String data) {
        Logger.log(3, false, TAG, "indy_ND_KeyInsertionE710");
        if (!isSledAvailable()) {
            return -1;
        }
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0xE);
        final int len = data.length();
        if (len % 4 != 0) return -1;
        final int cnt = len / 4;
        setState(0, getState());
        setState(8, 0);
        final byte[] command = ByteUtils.hexToBytes(data);
        // Frame layout: byte 0 is 0, byte 1 is opcode 102, byte 2 is the low byte of type, then
        // the key bytes. The key "E200" gives a 5-byte frame.
        final byte[] total = new byte[command.length + 3];
        total[0] = 0;
        total[1] = 102;
        total[2] = (byte) (type & 0xff);
        System.arraycopy(command, 0, total, 3, command.length);
        writeCmd(total);
        startAccessCmdE710Thread(0L);
        return 0;
    }

    public int verifyKeyNd(final int type) {
        Logger.log(3, false, TAG, "indy_ND_KeyVerification");
        if (!isSledAvailable()) {
            return -1;
        }
        // The same clear-then-set state sequence precedes every access command in this class.
        setState(0, 13238271);
        setState(4, 0);
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0xD);
        writeRegister(0xA02, 0x03);
        if (type == 1) {
            writeRegister(0xA03, 0xC0);
        } else {
            writeRegister(0xA03, 0xD0);
        }
        // Key verification always uses a fixed word count of 8 and command code 0x10.
        writeRegister(0xA04, 0x08);
        writeRegister(0xF000, 0x10);
        return 0;
    }

    public int verifyKeyNdE710(int type) {
        Logger.log(3, false, TAG, "indy_ND_KeyVerificationE710");
        if (!isSledAvailable()) {
            return -1;
        }
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0xE);
        setState(0, getState());
        setState(8, 0);
        final byte[] total = new byte[3];
        total[0] = 0;
        total[1] = 103;
        total[2] = (byte) (type & 0xff);
        writeCmd(total);
        startAccessCmdE710Thread(0L);
        return 0;
    }

    public int activateKeyNd(final int type) {
        Logger.log(3, false, TAG, "indy_ND_KeyActivation");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(8, 0);
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0xE);
        // Activation writes one fixed word (JK = 1) from this hex string. It selects 0xC8/0xD8
        // where verify and write use 0xC0/0xD0.
        final String activation_key = "E200";
        final int JK = 1;
        final int[] buff = new int[100];
        final char[] keyv = new char[4];
        keyv[0] = activation_key.charAt(0);
        keyv[1] = activation_key.charAt(1);
        keyv[2] = activation_key.charAt(2);
        keyv[3] = activation_key.charAt(3);
        ByteUtils.hexToWords(buff, keyv);
        writeRegister(0xA02, 0x03);
        if (type == 1) {
            writeRegister(0xA03, 0xC8);
        } else {
            writeRegister(0xA03, 0xD8);
        }
        writeRegister(0xA04, JK);
        for (int i = 0; i < JK; i++) {
            final short tempAddress = (short)(0xA09 + i);
            writeRegister(tempAddress, (int) (buff[i] | (i << 16)));
        }
        writeRegister(0xF000, 0x11);
        return 0;
    }

    public int activateKeyNdE710(final int type) {
        Logger.log(3, false, TAG, "indy_ND_KeyActivationE710");
        if (!isSledAvailable()) {
            return -1;
        }
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0xE);
        setState(0, getState());
        setState(8, 0);
        final byte[] total = new byte[3];
        total[0] = 0;
        total[1] = 104;
        total[2] = (byte) (type & 0xff);
        writeCmd(total);
        startAccessCmdE710Thread(0L);
        return 0;
    }

    public int authenticateTam1() {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM1");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(4194304, 0);
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0x30);
        writeRegister(0xF000,0x30);
        return 0;
    }


    public int authenticateTam1E710() {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM1E710");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(4194304, 0);
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0x30);
        final byte[] cmd = new byte[2];
        cmd[0] = 0;
        cmd[1] = 105;
        writeCmd(cmd);
        startAccessCmdE710Thread(0L);
        return 0;
    }

    public int authenticateTam2(final int p2, final int oLen, final int oChallenge) {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(8388608, 0);
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0x31);
        writeRegister(0xA02, p2);
        writeRegister(0xA03, oLen);
        writeRegister(0xA04, oChallenge);
        writeRegister(0xF000, 0x31);
        return 0;
    }

    public int authenticateTam2E710(final int type, final int p2, final int oLen) {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2E710");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(8388608, 0);
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0x31);
        // Layout: 3 header bytes, p2 at offsets 3-6, oLen at offsets 7-10. Each int must encode to
        // at most four bytes to fit the 11-byte frame.
        final byte[] total = new byte[11];
        total[0] = 0;
        total[1] = 106;
        total[2] = (byte) (type & 0xff);
        final byte[] temp2 = ByteUtils.intToBytes(p2);
        final byte[] temp3 = ByteUtils.intToBytes(oLen);
        System.arraycopy(temp2, 0, total, 3, temp2.length);
        System.arraycopy(temp3, 0, total, 7, temp3.length);
        writeCmd(total);
        startAccessCmdE710Thread(0L);
        return 0;
    }

    public int authenticateImj(final String p1) {
        Logger.log(3, false, TAG, "indy_IMJ_Authenticate");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(4194304, 0);
        InventoryController.reset();
        commandState.reset();
        commandState.setCommand(0x32);
        // Layout: 2 header bytes (0, opcode 62) followed by the four bytes of the parsed p1.
        final byte[] total = new byte[6];
        final int temp1 = ByteUtils.stringToInt(p1);
        final byte[] temp2 = ByteUtils.intToBytes(temp1);
        total[0] = 0;
        total[1] = 62;
        System.arraycopy(temp2, 0, total, 2, temp2.length);
        writeCmd(total);
        return 0;
    }

    /**
     * Returns the device's battery capacity
     * @return battery level
     */
    protected int getBatteryCapacity() {

        // Reads the platform battery percentage of this device through BatteryManager.
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

    }


    protected String getChargingState() {
        boolean bln_chargingstate = false;
        try {
            Intent intent;
            Logger.log(3, true, TAG, "getSledInChargeInfo");
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Context applicationContext = this.context.getApplicationContext();
            // Passing a null receiver only returns the last sticky battery broadcast; nothing
            // stays registered.
            intent = applicationContext.registerReceiver(null, intentFilter, Context.RECEIVER_EXPORTED);

            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Any plug source counts as charging. When unplugged, a status of charging or full
            // also counts.
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                bln_chargingstate = true;
            } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                bln_chargingstate = true;
            } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                bln_chargingstate = true;
            } else {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        bln_chargingstate = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        bln_chargingstate = true;
                        break;
                }
            }

            if (bln_chargingstate)
                return "1";
            else {
                return "0";
            }
        } catch (Exception e) {
            Logger.log(3, true, TAG, "Excepton getSledInChargeInfo");
            return "";
        }
    }



    protected void updateFrequencyTable(int power_mode) {
        // Mode 6 keeps only entries between 800000 and 950000 inclusive. Removal goes through the
        // iterator so the list can shrink while it is walked. A non-numeric entry throws
        // NumberFormatException.
        if (power_mode == 6) {
            Iterator<String> itr = channelList.iterator();
            while (itr.hasNext()) {
                int freq = Integer.parseInt(itr.next());
                if ((freq < 800000) || (freq > 950000))
                    itr.remove();
            }
        } else if (power_mode == 19) {
            channelList.clear();
            String[] korean = {"920250", "920750", "921250", "921750", "922250", "922750", "923250",
                    "923750", "924250", "924750"};
            for (String i : korean) {
                channelList.add(i);
            }
        } else if (power_mode == 28) {
            channelList.clear();
            String[] indonesia = {"918750", "919250", "919750", "920250", "920750", "921250",
                    "921750", "922250", "922750"};
            for (String i : indonesia) {
                channelList.add(i);
            }
        }
    }

    /**
     * Posts the given status to the handler.
     */
    protected void postResult(int status) {
        // Sent on handler, not serialHandler: what = 0, arg1 = 99, and the status is boxed in obj.
        Message msg = handler.obtainMessage(0,
                99,
                0,
                Integer.valueOf(status));
        msg.sendToTarget();
    }

    /**
     * Device return codes 1..9 map to -48..-40, that is -49 plus the code, so 0x03 gives -46.
     * Every other value gives -1.
     */
    private int mapErrorCode(int returnCode) {
        int err = -1;
        switch (returnCode) {
            case 0x01:
                err = -48;
                break;
            case 0x02:
                err = -47;
                break;
            case 0x03:
                err = -46;
                break;
            case 0x04:
                err = -45;
                break;
            case 0x05:
                err = -44;
                break;
            case 0x06:
                err = -43;
                break;
            case 0x07:
                err = -42;
                break;
            case 0x08:
                err = -41;
                break;
            case 0x09:
                err = -40;
                break;
            default:
                err = -1;
                break;
        }

        return err;
    }

    void onCommandAck(int cmd) {}

   // ---- members the pieces call that no piece declares ----

   /** The criterion the last E710 selection read reported (CODE_E710_GET_SEL_PARM). */
   private BitCriteria bitCriteria;

   private void addCriteria(BitCriteria criteria) {
      bitCriteria = criteria;
   }

   private BitCriteria getBitCriteria() {
      return bitCriteria;
   }

   /** Module type: 1 R2000, 2 E710 (it also picks the reply layout). */
   @Override
   protected int getModuleType() {
      return moduleType;
   }

   protected void setModuleType(int type) {
      moduleType = type;
   }

   /** Interface type from the connect sub-type: 1 internal sled (the host answers battery and charge). */
   protected int getInterfaceType() {
      return interfaceType;
   }

   private String bytesToHexString(byte[] data, int from, int length) {
      return ByteUtils.toHexString(java.util.Arrays.copyOfRange(data, from, from + length));
   }

   /** Image type of an R2000 package update: 1 plain, 2 compressed; the R2000 module takes plain images. */
   private int getFirmwareType() {
      return 1;
   }

   /** Ends a register job with a command to the command register 0xF000. */
   private int finishCommand(int command) {
      return writeRegister(61440, command);
   }

   /** Sampling mode (setting 40): inventory configuration register 2309, behind 2306. */
   private int writeSamplingMode() {
      int nResult = writeRegister(2306, 1);
      nResult += writeRegister(2309, settings.getSamplingMode());
      return nResult;
   }

   /** New-frame notification (setting 64): the tag format register 513. */
   private int writeNewFrameNotification(int value) {
      return writeRegister(513, value);
   }

   /** RF table (setting 36): reads the region register 172; applyRfTable keeps the region read. */
   private int readRfTable() {
      return readRegister(172);
   }

   private void applyRfTable() {
      settings.setGlobalBand(CommandState.getValue());
   }

    // ---- Reader-side members: called by Reader, declared nowhere in the pieces ----

    /**
     * The region-restriction code of an RFRegion index, as Reader's serial checks read it: 0 FCC,
     * 1 ETSI, 2 JAPAN_1, 3 JAPAN_2, 4 CHINA_1, 5 EGYPT, 6 ALGERIA, 7 MOROCCO, 8 CHILE, 9 ISRAEL;
     * -1 for any other region.
     */
    protected int getRegionCode(int regionIndex) {
        switch (regionIndex) {
            case 2: return 0;
            case 1: return 1;
            case 13: return 2;
            case 14: return 3;
            case 7: return 4;
            case 31: return 5;
            case 30: return 6;
            case 17: return 7;
            case 32: return 8;
            case 12: return 9;
            default: return -1;
        }
    }

    /** Clears the state word and the command holder before the connect command goes out. */
    protected void prepareConnect() {
        setState(0, getState());
        commandState.reset();
    }

    protected void setCommandState(byte command) {
        commandState.setCommand(command);
    }

    protected void setTriggerFlag(boolean held) {
        triggerHeld = held;
    }
}
