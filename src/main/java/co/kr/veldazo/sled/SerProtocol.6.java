package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

class SerProtocol extends SledBase {
   private static final String TAG = SerProtocol.class.getSimpleName();
   int cmdIndex;
   int channelCount;
   int errorCode;
   String cmdString;
   private String statusText;
   protected final SerialHandler serialHandler = new SerialHandler(this);
   int state = 0;
   int maxRetries = 2;
   int errorCount = 0;
   private boolean bandChanged = false;
   boolean busy = false;
   /**
    * Runnables posted through this handler run on the main thread.
    */
   private final Handler mainHandler = new Handler(Looper.getMainLooper());
   protected int triggerMode = 0;
   ITriggerAction triggerAction = null;
   /**
    * A CopyOnWriteArrayList lets one thread add entries while another iterates without a
    * ConcurrentModificationException.
    */
   private CopyOnWriteArrayList<byte[]> responseQueue;
   private ArrayList<String> channelList;
   private PortConnector connector;
   private Thread readThread;
   private AccessCmdTimeoutResponseThread accessCmdTimeoutThread;
   private AccessCmdResponseThreadE710 accessCmdE710Thread;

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
            this.readerConfig.setReg19Value(dataInt);
            pData = ByteUtils.toBytes(dataInt);
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 17;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 25:
            this.readerConfig.setReg25Value(dataInt);
            // Registers 25, 38, 39, 51 and 52 encode the value read back from readerConfig, while
            // 19, 31, 40 and 62 encode dataInt directly.
            pData = ByteUtils.toBytes(this.readerConfig.getReg25Value());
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
            this.readerConfig.setReg31Value(dataInt);
            pData = ByteUtils.toBytes(dataInt);
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 5;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 33:
            this.readerConfig.setReg33Param2(ByteUtils.parseIntOrDefault(data2, 0));
            this.readerConfig.setReg33Param1(dataInt);
            this.readerConfig.setReg33Param3(ByteUtils.parseIntOrDefault(data3, 0));
            // Frame is 0, 11, then param2, param1, param3 and a trailing 0, each cut to its low 8
            // bits; e.g. a param1 of 300 goes out as 44.
            sendData = new byte[]{0, 11, (byte)(ByteUtils.parseIntOrDefault(data2, 0) & 255), (byte)(dataInt & 255), (byte)(ByteUtils.parseIntOrDefault(data3, 0) & 255), 0};
            result = this.sendCommand(sendData);
            break;
         case 38:
            this.readerConfig.setReg38Value(dataInt);
            pData = ByteUtils.toBytes(this.readerConfig.getReg38Value());
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 21;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 39:
            this.readerConfig.setReg39Value(dataInt);
            pData = ByteUtils.toBytes(this.readerConfig.getReg39Value());
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 23;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 40:
            this.readerConfig.setReg40Value(dataInt);
            pData = ByteUtils.toBytes(dataInt);
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 13;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 51:
            this.readerConfig.setReg51Value(dataInt);
            pData = ByteUtils.toBytes(this.readerConfig.getReg51Value());
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 19;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 52:
            this.readerConfig.setReg52Value(dataInt);
            pData = ByteUtils.toBytes(this.readerConfig.getReg52Value());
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
               this.readerConfig.setReg61Enabled(true);
            } else if(data1.equals("0")) {
               this.readerConfig.setReg61Enabled(false);
            }

            sendData = new byte[]{0, 67, (byte)dataInt};
            result = this.sendCommand(sendData);
            break;
         case 62:
            this.readerConfig.setReg62Value(dataInt);
            pData = ByteUtils.toBytes(dataInt);
            sendData = new byte[pData.length + 2];
            sendData[0] = 0;
            sendData[1] = 65;
            System.arraycopy(pData, 0, sendData, 2, pData.length);
            result = this.sendCommand(sendData);
            break;
         case 87:
            this.readerConfig.setReg87Value(dataInt);
            industrialMode = ByteUtils.toByte(dataInt);
            sendData = new byte[]{0, 73, industrialMode};
            result = this.sendCommand(sendData);
            break;
         case 96:
            Logger.log(3, true, TAG, "indySetRegSettingE710:" + dataInt);
            this.readerConfig.setReg96Value(dataInt);
            sendData = new byte[]{0, -126, (byte)dataInt};
            result = this.sendCommand(sendData);
            break;
         case 98:
            this.readerConfig.setReg87Value(dataInt);
            this.readerConfig.setReg98Data(data2);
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

         if(this.transmitCmdByte(cmd) <= 0) {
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
            // the command byte is followed by four bytes from buildCurrentTimeBytes()
            this.setState(65792, 0);
            data = this.buildCurrentTimeBytes();
            if(this.sendRawFrame(new byte[]{cmd, data[0], data[1], data[2], data[3]}) <= 0) {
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
            this.notifyCallback(4, 89, 0, (Object)null);
            this.setState(66640, 0);
            this.transmitCmdByte((byte)-77);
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
            if(this.transmitCmdByte(cmd) <= 0) {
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
            if(this.transmitCmdByte(cmd) <= 0) {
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
            if(this.transmitCmdByte(cmd) <= 0) {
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
            if(this.sendRawFrame(new byte[]{cmd, data}) <= 0) {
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
         if(this.sendRawFrame(new byte[]{cmd, data}) <= 0) {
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

         if(this.sendRawFrame(send_cmd) <= 0) {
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
      } else if(this.readerConfig == null) {
         return false;
      } else {
         this.readerConfig.resetDefaults();
         this.displaySetting.resetDefaults();
         // Registers are written in a fixed order, 33, 19, 31, 40 and then setting 25, with 20 ms
         // pauses between writes.
         this.setRegSetting2(33, Integer.toString(this.readerConfig.getReg33Param1()), Integer.toString(this.readerConfig.getReg33Param2()), Integer.toString(this.readerConfig.getReg33Param3()), "0");
         ByteUtils.sleep(20L);
         this.setRegSetting2(19, Integer.toString(this.readerConfig.getReg19Value()), (String)null, (String)null, "0");
         ByteUtils.sleep(20L);
         this.setRegSetting2(31, Integer.toString(this.readerConfig.getReg31Value()), (String)null, (String)null, "0");
         ByteUtils.sleep(20L);
         this.setRegSetting2(40, Integer.toString(this.readerConfig.getReg40Value()), (String)null, (String)null, "0");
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
      this.setRegSetting2(33, Integer.toString(this.readerConfig.getReg33Param1()), Integer.toString(this.readerConfig.getReg33Param2()), Integer.toString(this.readerConfig.getReg33Param3()), "0");
      ByteUtils.sleep(20L);
      this.setRegSetting2(19, Integer.toString(this.readerConfig.getReg19Value()), (String)null, (String)null, "0");
      ByteUtils.sleep(20L);
      this.setRegSetting2(31, Integer.toString(this.readerConfig.getReg31Value()), (String)null, (String)null, "0");
      ByteUtils.sleep(20L);
      this.setRegSetting2(40, Integer.toString(this.readerConfig.getReg40Value()), (String)null, (String)null, "0");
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
         this.state = 0;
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

         if(this.readerConfig == null) {
            this.readerConfig = new ScanSetting();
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
               this.barcodeController.update(this.context, this);
            }

            this.barcodeController.bind();
            this.barcodeController.setResumeListener((BCResumeListener)null);
         }

         return true;
      } else {
         Logger.log(0, true, TAG, "SLED Open Error");
         this.sledOpened = false;
         return false;
      }
   }

}
