package co.kr.veldazo.sled;

import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;

/**
 * Protocol handler for serial Sled device.
 */
class SerProtocol extends SledBase {
    private static final String TAG;
    private AccessCmdThread accessCmdResponseThread;
    int state = 0;
    int cmdIndex;
    int cmdValue;
    String customPassword;
    /**
     * Holds one inventory tag string between the inventory step and the access reply in state bit
     * 1. It is null otherwise.
     */
    private String deviceName = null;
    /**
     * The last carrier frequency text. It stays null until a carrier packet with four or more
     * digits arrives, and it is appended to tag reports only when set.
     */
    private String frequencyText = null;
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
                        ReaderState.setReg0706(x);
                    this.setOutput(Integer.toString(ReaderState.getReg0706() / 10));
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
                        ReaderState.setDynRfMode(r);
                    }
                    Logger.log(3, false, TAG, "DYN RF MODE = " + ReaderState.getDynRfMode());
                    this.setOutput(Integer.toString(ReaderState.getDynRfMode()));
                } else if (CommandState.getCommand() == 3098) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        String str = Integer.toHexString(x);
                        int r = ByteUtils.parseHexString(str, 0);
                        Logger.log(3, false, TAG, "DYN START Q = (int)" + x + " ,x = 0x" + str + " ,r = " + r);
                        ReaderState.setDynStartQ(r);
                    }
                    Logger.log(3, false, TAG, "DYN START Q = " + ReaderState.getDynStartQ());
                    this.setOutput(Integer.toString(ReaderState.getDynStartQ()));
                } else if (CommandState.getCommand() == 3099) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        String str = Integer.toHexString(x);
                        int r = ByteUtils.parseHexString(str, 0);
                        Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + x + " ,x = 0x" + str + " ,r = " + r);
                        ReaderState.setDynModeSequence(r);
                    }
                    Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + ReaderState.getDynModeSequence());
                    this.setOutput(Integer.toString(ReaderState.getDynModeSequence()));
                } else if (CommandState.getCommand() == 3100) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        String str = Integer.toHexString(x);
                        int r = ByteUtils.parseHexString(str, 0);
                        Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + x + " ,x = 0x" + str + " ,r = " + r);
                        ReaderState.setDynMinMaxQPerMode(r);
                    }
                    Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + ReaderState.getDynMinMaxQPerMode());
                    this.setOutput(Integer.toString(ReaderState.getDynMinMaxQPerMode()));
                } else if (CommandState.getCommand() == 513) {
                    int value = ByteUtils.readInt(packet, 7);
                    if (value != -1) {
                        ReaderState.setCarrier(value);
                    }
                    Logger.log(3, false, TAG, "carier v = " + value);
                    this.setOutput(Integer.toString(ReaderState.getCarrier()));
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
                        ReaderState.setReg0C03(temp);
                    }
                    this.setOutput(ReaderState.getReg0C03());
                } else if (CommandState.getCommand() == 3074) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        ReaderState.setReg0C02(x);
                    }
                    this.setOutput(Integer.toString(ReaderState.getReg0C02()));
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
                        ReaderState.setReg0905(x);
                    }
                    this.setOutput(Integer.toString(ReaderState.getReg0905()));
                } else if (CommandState.getCommand() == 2307) {
                    int temp2 = ByteUtils.readInt(packet, 7);
                    if (temp2 != -1) {
                        // The register is split into three 4-bit fields, so 0x321 gives 1, 2 and
                        // 3. Which field is output depends on the operation.
                        ReaderState.setReg0903Bits0((int) (temp2 & 0x0000000f));
                        ReaderState.setReg0903Bits4(((int) (temp2 >> 4)) & 0x0000000f);
                        ReaderState.setReg0903Bits8(((int) (temp2 >> 8)) & 0x0000000f);
                    }
                    if (CommandState.getOperation() == 33) {
                        this.setOutput(Integer.toString(ReaderState.getOp33Setting()));
                    } else if (CommandState.getOperation() == 26) {
                        this.setOutput(Integer.toString(ReaderState.getOp26Setting()));
                    } else if (CommandState.getOperation() == 28) {
                        this.setOutput(Integer.toString(ReaderState.getOp28Setting()));
                    }
                } else if (CommandState.getCommand() == 1797) {
                    int x = ByteUtils.readInt(packet, 7);
                    if (x != -1) {
                        ReaderState.setReg0705(x);
                    }
                    this.setOutput(Integer.toString(ReaderState.getReg0705()));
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
                    ReaderState.setModelCode(CommandState.getValue());
                    this.setOutput(Integer.toString(ReaderState.getModelCode()));
                } else if (CommandState.getCommand() == 140) { //# 0x8C
                    // Only the upper byte is kept, so 0x1E00 is stored as 30.
                    ReaderState.setReg008C((int) (CommandState.getValue() >> 8));
                    this.setOutput(Integer.toString(ReaderState.getReg008C()));
                } else if (CommandState.getCommand() == 164) { //# 0xA4
                    ReaderState.setReg00A4(CommandState.getValue());
                    this.setOutput(Integer.toString(ReaderState.getReg00A4()));
                } else if (CommandState.getCommand() == 166) { //# 0xA6
                    ReaderState.setReg00A6(CommandState.getValue());
                    // The raw value is stored, but the output is divided by 10 with integer
                    // division, so 305 reports 30.
                    this.setOutput(Integer.toString(ReaderState.getReg00A6() / 10));
                } else if (CommandState.getCommand() == 963) { //# 0x03C3
                    ReaderState.setReg03C3(CommandState.getValue());
                    this.setOutput(Integer.toString(ReaderState.getReg03C3()));
                } else if (CommandState.getCommand() == 354) { //# 0x0162
                    this.setOutput(Integer.toString(CommandState.getValue()));
                } else if (CommandState.getCommand() == 355) { //# 0x0163
                    this.setOutput(Integer.toString(CommandState.getValue()));
                } else if (CommandState.getCommand() == 356) { //# 0x0164
                    this.setOutput(Integer.toString(CommandState.getValue()));
                } else if (CommandState.getCommand() == 357) { //# 0x0165
                    this.setOutput(Integer.toString(CommandState.getValue()));
                } else if (CommandState.getCommand() == 348) { //# 0x015C
                    ReaderState.setReg015C(CommandState.getValue());
                    this.setOutput(Integer.toString(ReaderState.getReg015C()));
                } else if (CommandState.getCommand() == 1536) { //# 0x0600
                    ReaderState.setReg0600(CommandState.getValue());
                    this.setOutput(Integer.toString(ReaderState.getReg0600()));
                } else if (CommandState.getCommand() == 55) { //# 0x37
                    ReaderState.setReg0037(CommandState.getValue());
                    this.setOutput(Integer.toString(ReaderState.getReg0037()));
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
                    serialHandler.sendEmptyMessageDelayed(5, ReaderState.getInventoryRetryDelay());
                    return nPacketType;
                } else if ((state & 1) > 0) {
                    serialHandler.sendEmptyMessageDelayed(32, ReaderState.getInventoryRetryDelay());
                    return nPacketType;
                }
                int command = mapRFCmdToAccessCmd(CommandState.getOperation());

                // Only access commands 51, 52 and 7 to 16 get retry and result callbacks. Any
                // other command just clears the state.
                if (command == 51 || command == 52 || (command >= 7 && command <= 16)) {

                    if (InventoryController.isRetryPending()) {
                        // Once the retry limit is reached, the state is cleared and the caller
                        // gets -32.
                        if (InventoryController.retryLimitReached(ReaderState.getAccessRetryLimit(), true)) {
                            setState(0, this.getState());
                            this.notifyCallback(0, command, -32, null);
                            return nPacketType;
                        } else {
                            // Each access state retries through its own handler message. Any state
                            // not listed is cleared without a retry.
                            if (state == 4) {
                                serialHandler.sendEmptyMessageDelayed(6, ReaderState.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 8) {
                                serialHandler.sendEmptyMessageDelayed(22, ReaderState.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 16) {
                                serialHandler.sendEmptyMessageDelayed(23, ReaderState.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 32) {
                                serialHandler.sendEmptyMessageDelayed(24, ReaderState.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 64) {
                                serialHandler.sendEmptyMessageDelayed(25, ReaderState.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 256) {
                                serialHandler.sendEmptyMessageDelayed(26, ReaderState.getAccessRetryDelay());
                                return nPacketType;
                            } else if (state == 128) {
                                serialHandler.sendEmptyMessageDelayed(27, ReaderState.getAccessRetryDelay());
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
                        this.startAccessCmdTimeoutThread((long) (ReaderState.getReg0705() + 1000));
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
                    if (ReaderState.getInventoryMode() == 0) {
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
                    temp = analyzeResponse(temp2, inventoryFormatFlag);

                    StringBuilder a = new StringBuilder(temp);
                    if (pkt.length > 17) {
                        // The phase is byte 18 read unsigned, 0 to 255.
                        int x = pkt[18] & 0xff;
                        short pha = (short) x;
                        if (!locationCallbackEnabled && !smartLocateEnabled) {
                            if (ReaderState.getRssiMode() > 0) {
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
                        temp = analyzeResponse(temp2, false);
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
                // The remainder is printed as a plain %d with no zero padding.
                StringBuilder string_format = new StringBuilder(String.format("%d.%d", d, c));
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
        switch (ReaderState.getModelCode()) {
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
    private int readRegister(int cmdType) {
        int result;

        if (cmdType == 1) {
            result = setRegSetting(513, 530);
        } else {
            result = setRegSetting(513, 528);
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
        result = setRegSetting(1280, address);
        result += setRegSetting(61440, 3);

        return result;
    }

    /**
     * Reposts itself every 4000 ms while inventoryRunning is true. The first run after that flag
     * is cleared stops the cycle.
     */
    final private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            if (!inventoryRunning) return;
            sendKeepAlive();
            mainHandler.postDelayed(this, 4000L);
        }
    };

    /**
     * Receives the delayed retry messages 5, 6, 22 to 27 and 32 posted by analyzePacket.
     */
    final protected SerialHandler serialHandler = new SerialHandler(this);
}
