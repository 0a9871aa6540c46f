/*
 * Builds register-level commands for the reader and sends them. Most methods build integer
 * register values from MatchConfigBits fields and pass them to writeMacRegister, which turns each
 * address/value pair into a packet through RfCommands and hands it to sendDataWithFlag; callers
 * add up those results. Selection criteria kept in selectionCriterias can be written into
 * descriptors, read back from the device, or cleared, and writeMaskRegister spreads each mask
 * string over consecutive registers. The enableSelection variants write registers 2304 and 2305,
 * and enableSelection2 then decides on post-match filtering from a number read from the device.
 * saveFrequencyHoppingTable rewrites a 50-slot channel table on a background thread and reports
 * its progress through notifyCallback.
 */
package co.kr.veldazo.sled;
import java.util.ArrayList;
import java.util.Random;

class BTProtocol extends BaseProtocol {
    private static final String TAG = "BTProtocol";
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    private BarcodeResponseThread barcodeThread;
    boolean isConnected = false;
    int retryCount = 0;
    int currentState;
    protected final BTHandler handler2 = new BTHandler(this);
    int protocolMode = 1;
    String macAddress = "00:00:00:00:00:00";
    /**
     * Reposts itself on mainHandler every 4000 ms and sends a keep-alive each time, for as long as
     * ackDummyRunning stays true. Once the flag is cleared, the next run neither sends nor
     * reschedules, and that ends the loop.
     */
    private final Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            if (BTProtocol.this.ackDummyRunning) {
                BTProtocol.this.sendKeepAlive();
                BTProtocol.this.mainHandler.postDelayed(this, 4000);
            }
        }
    };
    int currentMode;
    ITriggerAction triggerAction = null;
    private final Object stateLock = new Object();

    /**
     * Writing to address 61440 can start the access-response thread before the packet is sent.
     * Value 15 starts it unless accessThreadDisabled is set, values 16 to 19, 30, 31 and 46 always
     * start it, and value 1 is sent as 16 without starting it. Returns 0 when RfCommands builds no
     * packet, otherwise whatever sendDataWithFlag returns, and most callers sum these results.
     */
    private int writeMacRegister(int address, int value) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        if (address == 61440) {
            if (value == 15) {
                if (!this.accessThreadDisabled) {
                    startAccessCmdResponseThread(0L);
                }
            } else if (value == 16 || value == 17 || value == 18 || value == 19 || value == 30 || value == 31 || value == 46) {
                startAccessCmdResponseThread(0L);
            } else if (value == 1) {
                Logger.log(3, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
                // The packet built below carries 16 rather than 1, and the thread stays unstarted
                // for this write.
                value = 16;
            }
        }
        byte[] packet = RfCommands.macWriteRegister(address, value);
        if (packet == null || packet.length <= 0) {
            return 0;
        }
        return sendDataWithFlag(packet);
    }

    /**
     * Follows the same packet path as writeMacRegister but has no thread side effect. Returns 0
     * when no packet is built.
     */
    private int readMacRegister(int address) {
        Logger.log(3, false, TAG, "RF_MacReadRegister");
        byte[] packet = RfCommands.macReadRegister(address);
        if (packet == null || packet.length <= 0) {
            return 0;
        }
        return sendDataWithFlag(packet);
    }

    /**
     * Turns a hex mask into bytes and packs up to four of them into each register, writing the
     * registers at consecutive addresses from regAddress. For example, a 40-bit mask spans five
     * bytes: the first register gets bytes 0 to 3 and the second gets byte 4.
     */
    private void writeMaskRegister(short regAddress, int maskLengthBit, String mask) {
        Logger.log(3, false, TAG, "RF_MacWriteMaskRegister");
        // Counts the bytes the mask spans, rounded up, so 12 bits gives 1 + 1 = 2 bytes. A zero or
        // negative bit length writes nothing.
        int totalReg = maskLengthBit > 0 ? maskLengthBit / 8 + (maskLengthBit % 8 > 0 ? 1 : 0) : 0;
        int byteIndex = 0;
        byte[] maskBytes = ByteUtils.hexToBytes(mask);
        // Up to four mask bytes are packed into each register; the last one is trimmed to the bit length.
        while (totalReg > 0) {
            int bitCnt = totalReg > 4 ? 4 : totalReg;
            totalReg -= bitCnt;
            int regValue = 0;
            int shiftBit = 0;
            while (bitCnt > 0) {
                // Earlier mask bytes land in lower bits, so the bytes AB CD EF 01 become the
                // register value 0x01EFCDAB.
                regValue |= (maskBytes[byteIndex] & 255) << shiftBit;
                bitCnt--;
                shiftBit += 8;
                byteIndex++;
            }
            if (totalReg <= 0) {
                int endBitInByte = maskLengthBit % 8;
                if (endBitInByte > 0) {
                    regValue &= ~((-1 << (32 - (8 - endBitInByte))) >>> (32 - (shiftBit - endBitInByte)));
                }
            }
            // The address moves up by one for each group, so the mask registers always sit next to
            // each other from the starting address.
            int regAddress2 = regAddress + 1;
            writeMacRegister(regAddress, regValue);
            regAddress = (short) regAddress2;
        }
    }

    /**
     * Writes 530 to register 513 for bank 1 and 528 for every other bank value, and returns the
     * send result.
     */
    private int readBankRegister(int bank) {
        if (bank == 1) {
            return writeMacRegister(513, 530);
        }
        return writeMacRegister(513, 528);
    }

    /**
     * Adds up the send results of writing 1 to register 2306 and writing the value for 2309. The
     * toggle bit goes in only when readerState's toggle mode is nonzero, while
     * buildDefaultSelectionRegisters always sets it.
     */
    private int buildSelectionRegisters() {
        int selectData;
        int ret = 0 + writeMacRegister(2306, 1);
        if (this.readerState.getToggleMode() != 0) {
            selectData = MatchConfigBits.algParm3Toggle() | MatchConfigBits.algParm3Rfu(0);
        } else {
            selectData = MatchConfigBits.algParm3Rfu(0);
        }
        return ret + writeMacRegister(2309, selectData);
    }

    private int buildDefaultSelectionRegisters() {
        return 0 + writeMacRegister(2306, 1) + writeMacRegister(2309, MatchConfigBits.algParm3Toggle() | MatchConfigBits.algParm3Rfu(0));
    }

    /**
     * Copies readerState's inventory mode into register 1797 unchanged.
     */
    private int setInventoryMode() {
        return writeMacRegister(1797, this.readerState.getInventoryMode());
    }

    /**
     * Turns post-match on only when isEnable is true and there is exactly one criterion, with
     * memory type 1. In that case register 2321 gets the match configuration, the mask goes to the
     * registers from 2322, and 0 is returned. Every other path, including isEnable false, falls
     * through, writes 0 to 2321 and returns that send result.
     */
    public int applyPostMatch(boolean isEnable) {
        int ret;
        Logger.log(4, false, TAG, "postMatch = " + isEnable);
        if (this.selectionCriterias != null) {
            ArrayList<SelectionCriterias.Criteria> criteria = this.selectionCriterias.getCriteria();
            if (criteria != null && criteria.size() == 1) {
                if (criteria.get(0).getSelectMemType() == 1) {
                    if (isEnable) {
                        // The offset field takes the byte start position times 4, so a start
                        // position of 2 gives an offset of 8.
                        int register = MatchConfigBits.epcMatchCfgMatch(0) | 1 | MatchConfigBits.epcMatchCfgLen(criteria.get(0).maskBitLength()) | MatchConfigBits.epcMatchCfgOff(criteria.get(0).getSelectStartPosByte() * 4) | MatchConfigBits.epcMatchCfgRfu1(0);
                        ret = writeMacRegister(2321, register) - 1;
                        writeMaskRegister((short) 2322, criteria.get(0).maskBitLength(), criteria.get(0).getSelectMask());
                        Logger.log(3, true, TAG, "postmatch::filter enable, mask = " + criteria.get(0).getSelectMask() + " ,start pos = " + (criteria.get(0).getSelectStartPosByte() * 4) + " ,bit cnt = " + criteria.get(0).maskBitLength() + " ,SelEndbit = " + criteria.get(0).maskLengthBitValue() + " ,postmatch::HST_INV_EPC_MATCH_CFG_MATCH = " + MatchConfigBits.epcMatchCfgMatch(0) + " ,postmatch::HST_INV_EPC_MATCH_CFG_LEN = " + MatchConfigBits.epcMatchCfgLen(criteria.get(0).maskLengthBitValue()) + " ,postmatch::HST_INV_EPC_MATCH_CFG_OFF = " + MatchConfigBits.epcMatchCfgOff(criteria.get(0).getSelectStartPosByte() * 4) + " ,postmatch::HST_INV_EPC_MATCH_CFG_RFU1 = " + MatchConfigBits.epcMatchCfgRfu1(0) + " ,postmatch::registerValue = " + register + " ,postmatch::return = " + ret);
                        return 0;
                    }
                } else {
                    Logger.log(3, true, TAG, "postmatch::support only EPC");
                }
            } else {
                Logger.log(3, true, TAG, "postmatch::no criteria item");
            }
        } else {
            Logger.log(3, true, TAG, "postmatch::Criterias instance is null");
        }
        ret = writeMacRegister(2321, 0);
        Logger.log(3, true, TAG, "postmatch::filter disable, return = " + ret);
        return ret;
    }

    /**
     * Clears the four select flags, then writes registers 2304 and 2305. With isTargetSL, the
     * query select comes from readerState and 2305 gets 16385; otherwise select is forced to 1 and
     * 2305 gets 1. The value for 2305 is also recorded through MatchConfigBits, and true is
     * returned when the two send results add up to more than zero.
     */
    protected boolean enableCustomSelection(boolean isTargetSL, int cmdCode) {
        int select;
        int registerValue;
        Logger.log(3, false, TAG, "enableSelectionCustom");
        this.firstSelectFlag = false;
        this.secondSelectFlag = false;
        this.thirdSelectFlag = false;
        this.fourthSelectFlag = false;
        if (isTargetSL) {
            select = writeMacRegister(2304, MatchConfigBits.queryCfgLow(0) | MatchConfigBits.queryCfgTarget(this.readerState.getQueryTarget()) | MatchConfigBits.queryCfgSession(this.readerState.getQuerySession()) | MatchConfigBits.queryCfgSelect(this.readerState.getQuerySelect()) | MatchConfigBits.queryCfgHigh(0));
            registerValue = 16385;
            MatchConfigBits.storeSelectInvCfg(16385);
        } else {
            select = writeMacRegister(2304, MatchConfigBits.queryCfgLow(0) | MatchConfigBits.queryCfgTarget(this.readerState.getQueryTarget()) | MatchConfigBits.queryCfgSession(this.readerState.getQuerySession()) | MatchConfigBits.queryCfgSelect(1) | MatchConfigBits.queryCfgHigh(0));
            registerValue = 1;
            MatchConfigBits.storeInvCfg(1);
        }
        Logger.log(3, false, TAG, "registerValue = " + registerValue);
        return (select + writeMacRegister(2305, registerValue)) > 0;
    }

    /**
     * Makes the same two writes as enableCustomSelection but leaves the select flags alone. Bit 64
     * of the 2305 value is set for every cmdCode except 18 and 47, where it is cleared: with
     * isTargetSL false and cmdCode 5 the register gets 65. The value recorded in MatchConfigBits
     * is the one from before this bit change.
     */
    protected boolean enableSelectionForInventory(boolean isTargetSL, int cmdCode) {
        int select;
        int registerValue;
        Logger.log(3, false, TAG, "enableSelectionForINV");
        if (isTargetSL) {
            select = writeMacRegister(2304, MatchConfigBits.queryCfgLow(0) | MatchConfigBits.queryCfgTarget(this.readerState.getQueryTarget()) | MatchConfigBits.queryCfgSession(this.readerState.getQuerySession()) | MatchConfigBits.queryCfgSelect(this.readerState.getQuerySelect()) | MatchConfigBits.queryCfgHigh(0));
            registerValue = 16385;
            MatchConfigBits.storeSelectInvCfg(16385);
        } else {
            select = writeMacRegister(2304, MatchConfigBits.queryCfgLow(0) | MatchConfigBits.queryCfgTarget(this.readerState.getQueryTarget()) | MatchConfigBits.queryCfgSession(this.readerState.getQuerySession()) | MatchConfigBits.queryCfgSelect(1) | MatchConfigBits.queryCfgHigh(0));
            registerValue = 1;
            MatchConfigBits.storeInvCfg(1);
        }
        if (!(cmdCode == 18 || cmdCode == 47)) {
            System.out.println("selection else cmd");
            registerValue |= 64;
        } else {
            System.out.println("selection inventory");
            // -65 is ~64, so this clears only bit 64, and 16385 stays 16385.
            registerValue &= -65;
        }
        Logger.log(3, true, TAG, "registerValue = " + registerValue);
        return (select + writeMacRegister(2305, registerValue)) > 0;
    }

    /**
     * Writes registers 2304 and 2305 the same way as enableSelectionForInventory and returns false
     * if their results add up to zero or less. It then compares OEM setting 77 with two known
     * values to pick where a number comes from and which threshold it must reach. When the number
     * reaches the threshold, post-match follows isTargetSL; below it, post-match is turned off.
     * Any other setting value skips post-match entirely and returns true.
     */
    protected boolean enableSelection2(boolean isTargetSL, int cmdCode) {
        int select;
        String selectString = "enable";
        String selectString2;
        int selectNot;
        int curSDMCUFWVer;
        String selectString3 = TAG;
        Logger.log(3, false, selectString3, selectString2 = "enableSelection");
        if (isTargetSL) {
            select = writeMacRegister(2304, MatchConfigBits.queryCfgLow(0) | MatchConfigBits.queryCfgTarget(this.readerState.getQueryTarget()) | MatchConfigBits.queryCfgSession(this.readerState.getQuerySession()) | MatchConfigBits.queryCfgSelect(this.readerState.getQuerySelect()) | MatchConfigBits.queryCfgHigh(0));
            selectNot = 16385;
            MatchConfigBits.storeSelectInvCfg(16385);
        } else {
            select = writeMacRegister(2304, MatchConfigBits.queryCfgLow(0) | MatchConfigBits.queryCfgTarget(this.readerState.getQueryTarget()) | MatchConfigBits.queryCfgSession(this.readerState.getQuerySession()) | MatchConfigBits.queryCfgSelect(1) | MatchConfigBits.queryCfgHigh(0));
            selectNot = 1;
            MatchConfigBits.storeInvCfg(1);
        }
        if (!(cmdCode == 18 || cmdCode == 47)) {
            System.out.println("selection else cmd");
            selectNot |= 64;
        } else {
            System.out.println("selection inventory");
            selectNot &= -65;
        }
        Logger.log(3, true, selectString3, "registerValue = " + selectNot);
        if ((select + writeMacRegister(2305, selectNot)) <= 0) {
            return false;
        }
        int curSDType = getOemSetting2(77);
        if (curSDType == 4326160) {
            try {
                String selectString4 = processSDCmdString((byte) 0);
                // Drops the first seven characters and the last one before parsing. A parse
                // failure or a string that is too short prints the stack trace and returns false,
                // even though the registers have already been written.
                curSDMCUFWVer = Integer.parseInt(selectString4.substring(7, selectString4.length() - 1));
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        } else if (curSDType == 5374732) {
            // Keeps only the first six digits, so 1712120 becomes 171212 and meets the threshold
            // below; shorter values are used as they are.
            String settingData = Integer.toString(getRegSetting2(22));
            if (settingData.length() >= 6) {
                settingData = settingData.substring(0, 6);
            }
            curSDMCUFWVer = Integer.parseInt(settingData);
        } else {
            // Any other setting value leaves the number at 0, neither branch below runs, and
            // register 2321 is left as it was.
            curSDMCUFWVer = 0;
        }
        if (curSDType == 4326160) {
            selectString2 = TAG;
            Logger.log(3, true, selectString2, "BURM900 curMCUFWVer = " + curSDMCUFWVer);
            // The threshold for this setting value is 20211110. Below it, post-match is turned off
            // whatever isTargetSL is.
            if (curSDMCUFWVer >= 20211110) {
                StringBuilder sb = new StringBuilder();
                sb.append("BURM900 postMatch ");
                if (!isTargetSL) {
                    selectString = "disable";
                }
                sb.append(selectString);
                Logger.log(3, true, selectString2, sb.toString());
                applyPostMatch(isTargetSL);
            } else {
                Logger.log(3, true, selectString2, "BURM900 this MCU FW version is not support postMatch");
                applyPostMatch(false);
            }
        } else if (curSDType == 5374732) {
            selectString3 = TAG;
            Logger.log(3, true, selectString3, "curModuleFWVer = " + curSDMCUFWVer);
            if (curSDMCUFWVer >= 171212) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("postMatch ");
                if (!isTargetSL) {
                    selectString = "disable";
                }
                sb2.append(selectString);
                Logger.log(3, true, selectString3, sb2.toString());
                applyPostMatch(isTargetSL);
            } else {
                Logger.log(3, true, selectString3, "this fw version is not support postMatch");
                applyPostMatch(false);
            }
        }
        return true;
    }

    /**
     * Resets the shared SelectMaskBuffer and fills it from the arguments. The bit length is four
     * per hex character, so an 8-character mask gives 32. With a null mask, only the default mask
     * and its length are stored, and bank, start and length keep whatever clear left in them.
     */
    private void makeSelectCondition(int bank, String mask, int start, int len) {
        Logger.log(3, false, TAG, "makeSelectCondition");
        SelectMaskBuffer.clear();
        if (mask != null) {
            SelectMaskBuffer.setMask(mask);
            SelectMaskBuffer.setBank(bank);
            SelectMaskBuffer.setMaskBitLength((short) (mask.length() * 4));
            SelectMaskBuffer.setStartPos((short) start);
            SelectMaskBuffer.setLengthValue(len);
        } else {
            SelectMaskBuffer.setMask(ProtocolConstants.DEFAULT_SELECT_MASK);
            SelectMaskBuffer.setMaskBitLength((short) (ProtocolConstants.DEFAULT_SELECT_MASK.length() * 4));
        }
        Logger.log(3, false, TAG, "make mask = " + SelectMaskBuffer.getMask());
    }

    /**
     * Walks descriptors 0 to 63, selecting each one by writing its index to 2048 and reading
     * settings back. It stops at the first descriptor whose setting 34 reads as zero, and turns
     * each earlier one into a criterion through makeCriteriaChecked.
     */
    private SelectionCriterias readSelectionCriterias2() {
        String binaryStr;
        SelectionCriterias sc = new SelectionCriterias();
        for (int descIndex = 0; descIndex < 64; descIndex++) {
            writeMacRegister(2048, descIndex);
            int data = ByteUtils.hexToInt(getRegSettingInternal(34));
            if (data == 0) {
                return sc;
            }
            // The action comes from bits 4 to 6 of the value. For data 0x75, the binary 1110101
            // loses its low four bits and leaves 111, giving action 7; any value of 15 or less
            // gives 0.
            String temp = Integer.toBinaryString(data);
            if (temp.length() <= 4) {
                binaryStr = "0";
            } else {
                binaryStr = temp.substring(0, temp.length() - 4);
                if (binaryStr.length() > 3) {
                    binaryStr = binaryStr.substring(binaryStr.length() - 3, binaryStr.length());
                }
            }
            int actionFlag = ByteUtils.parseRadix(binaryStr, 2);
            int memBank = ByteUtils.hexToInt(getRegSettingInternal(4));
            int maskLen = ByteUtils.hexToInt(getRegSettingInternal(23));
            int maskStartIdx = ByteUtils.hexToInt(getRegSettingInternal(32));
            StringBuilder epcGMask = new StringBuilder();
            int maskReg = 53;
            // Counts the 32-bit mask registers to read, rounded up, so a 40-bit mask reads
            // registers 53 and 54.
            int usedReg = maskLen / 32 + (maskLen % 32 > 0 ? 1 : 0);
            int k2 = 0;
            while (true) {
                int k3 = k2;
                if (k3 >= usedReg) {
                    break;
                }
                int currentReg = maskReg;
                maskReg++;
                epcGMask.append(getRegSettingInternal(currentReg));
                k2 = k3 + 1;
            }
            // For bank 1, the stored start is reduced by 16 before it is converted.
            if (memBank == 1) {
                maskStartIdx -= 16;
            }
            // Start and mask length are divided by 4 here. A start of 32 becomes 8, and a 40-bit
            // mask keeps the first 10 characters of the joined register text.
            sc.makeCriteriaChecked(memBank, epcGMask.substring(0, maskLen / 4).toString(), maskStartIdx / 4, maskLen, actionFlag);
        }
        return sc;
    }

    /**
     * Copies every criterion of gc into this.selectionCriterias, creating that object first or
     * clearing its old entries. A null or empty gc leaves the current criteria untouched.
     */
    private void applySelectionCriterias(SelectionCriterias gc) {
        if (gc == null || gc.getCriteria() == null || gc.getCriteria().size() <= 0) {
            return;
        }
        if (this.selectionCriterias == null) {
            this.selectionCriterias = new SelectionCriterias();
        } else if (this.selectionCriterias.getCriteria() != null && this.selectionCriterias.getCriteria().size() > 0) {
            this.selectionCriterias.getCriteria().clear();
        }
        for (SelectionCriterias.Criteria criteria : gc.getCriteria()) {
            this.selectionCriterias.makeCriteria(criteria.getSelectMemType(), criteria.maskValue(), criteria.getSelectStartPosByte(), criteria.getSelectMaskLengthBit(), criteria.getSelectAction());
        }
    }

    /**
     * Writes each criterion into its own descriptor, in list order. The index goes to 2048, then
     * the config, bank, start and length go to 2049 to 2052, the mask goes from 2053, and the
     * index is written again. Returns 0 when there are no criteria, otherwise the summed send
     * results, which leave out the mask writes.
     */
    private int writeSelectionCriterias() {
        if (this.selectionCriterias == null || this.selectionCriterias.getCriteria() == null || this.selectionCriterias.getCriteria().size() <= 0) {
            return 0;
        }
        int descIndex = 0;
        int result = 0;
        for (SelectionCriterias.Criteria criteria : this.selectionCriterias.getCriteria()) {
            int sum = result + writeMacRegister(2048, descIndex) + writeMacRegister(2049, MatchConfigBits.selectCfgEnable() | MatchConfigBits.selectCfgTarget(4) | MatchConfigBits.selectCfgAction(criteria.actionValue()) | MatchConfigBits.selectCfgRfu(0)) + writeMacRegister(2050, MatchConfigBits.selectBank(criteria.memTypeValue()) | MatchConfigBits.selectBankRfu(0)) + writeMacRegister(2051, criteria.startPosValue()) + writeMacRegister(2052, MatchConfigBits.selectLength(criteria.maskLengthBitValue()) | MatchConfigBits.selectLengthRfu(0));
            writeMaskRegister((short) 2053, criteria.maskBitLength(), criteria.maskValue());
            result = sum + writeMacRegister(2048, descIndex);
            descIndex++;
        }
        // Disable the remaining descriptors.
        for (int unused = descIndex; unused < 8; unused++) {
            writeMacRegister(2048, unused);
            writeMacRegister(2049, 0);
        }
        return result;
    }

    /**
     * Empties the criteria list, then for each descriptor from 7 down to 0 writes an entry with
     * action 0 built from SelectMaskBuffer and finally writes 0 to 2049. Only the sends to 2049
     * through 2052 in that entry are counted in the result.
     */
    private int removeSelection2() {
        Logger.log(3, false, TAG, "removeSelection");
        int result = 0;
        if (this.selectionCriterias != null) {
            this.selectionCriterias.getCriteria().clear();
        }
        for (int cnt = 7; cnt >= 0; cnt--) {
            writeMacRegister(2048, cnt);
            result += writeMacRegister(2049, MatchConfigBits.selectCfgEnable() | MatchConfigBits.selectCfgTarget(4) | MatchConfigBits.selectCfgAction(0) | MatchConfigBits.selectCfgRfu(0)) + writeMacRegister(2050, MatchConfigBits.selectBank(SelectMaskBuffer.getBank()) | MatchConfigBits.selectBankRfu(0)) + writeMacRegister(2051, SelectMaskBuffer.getStartPos()) + writeMacRegister(2052, MatchConfigBits.selectLength(SelectMaskBuffer.getLengthValue()) | MatchConfigBits.selectLengthRfu(0));
            writeMaskRegister((short) 2053, SelectMaskBuffer.getMaskBitLength(), SelectMaskBuffer.getMask());
            writeMacRegister(2048, cnt);
            writeMacRegister(2049, 0);
        }
        return result;
    }

    /**
     * Parses the three hex strings into fields of register 2307, with retry fixed at 4, and writes
     * fixed values to 2305, 2306, 2308, 2310 and 1799. Returns the sum of all six send results.
     */
    protected int setQvalue(String qOffset, String filter, String matchRep) {
        Logger.log(3, false, TAG, "setQvalue");
        int j2 = writeMacRegister(2305, MatchConfigBits.invCfgAlgorithm(1) | MatchConfigBits.invCfgRfuLow(0) | MatchConfigBits.invCfgRfuHigh(0));
        return j2 + writeMacRegister(2306, 1) + writeMacRegister(2307, MatchConfigBits.algParmQOffset(ByteUtils.hexToInt(qOffset)) | MatchConfigBits.algParmMatchRep(ByteUtils.hexToInt(matchRep)) | MatchConfigBits.algParmFilter(ByteUtils.hexToInt(filter)) | MatchConfigBits.algParmRetry(4) | MatchConfigBits.algParmRfu(0)) + writeMacRegister(2308, MatchConfigBits.algParmExtLow(0) | MatchConfigBits.algParmExtHigh(0)) + writeMacRegister(2310, 0) + writeMacRegister(1799, 0);
    }

    /**
     * Returns 0 when no packet is built, otherwise the sendDataWithFlag result; radioReboot below
     * follows the same rule.
     */
    private int softReset() {
        Logger.log(3, true, TAG, "RF_SoftReset");
        byte[] packet = RfCommands.softReset();
        if (packet == null || packet.length <= 0) {
            return 0;
        }
        return sendDataWithFlag(packet);
    }

    private int radioReboot() {
        Logger.log(3, false, TAG, "RF_RadioReboot");
        byte[] packet = RfCommands.radioReboot();
        if (packet == null || packet.length <= 0) {
            return 0;
        }
        return sendDataWithFlag(packet);
    }

    /**
     * Sends the abort packet only when one is built, but calls startINVResponseThread with 5000
     * either way. It then returns the last response parsed as hex, not the send result.
     */
    private int radioAbortOperation() {
        Logger.log(3, false, TAG, "RF_RadioAbortOperation");
        byte[] packet = RfCommands.radioAbortOperation();
        if (packet != null && packet.length > 0) {
            sendDataWithFlag(packet);
        }
        startINVResponseThread(5000L);
        return ByteUtils.hexToInt(getLastResponse());
    }

    /**
     * Takes the low 15 bits of a random int and scales them to between 0 and |n|, |n| itself
     * excluded. For negative n it returns |n| minus twice that, which spans -|n| to |n|: with
     * n = -2, a draw of 32767 gives just above -2 and a draw of 0 gives 2.
     */
    private double uniform(double n) {
        Logger.log(3, false, TAG, "uniform");
        double scaled = (((double) (new Random().nextInt() & Short.MAX_VALUE)) / 32768.0d) * Math.abs(n);
        return n < 0.0d ? Math.abs(n) - (2.0d * scaled) : scaled;
    }

    /**
     * Returns 0 at once, and the work runs on a thread named save_hopping. The outcome arrives
     * through notifyCallback: code 21 at the start, then code 22 with 0 on success or -1 when
     * setFrequencyHoppingTable returns nonzero. setActive(true) and setActive(false) surround the
     * run on both paths.
     */
    private int saveFrequencyHoppingTable() {
        Logger.log(3, false, TAG, "indy_save_frequency_hopping_table");
        Thread thread = new Thread() {
            @Override
            public void run() {
                BTProtocol.this.setActive(true);
                BTProtocol.this.notifyCallback(0, 21, 0, null);
                int ret = BTProtocol.this.setFrequencyHoppingTable(2, true);
                if (ret != 0) {
                    Logger.log(0, false, BTProtocol.TAG, "Region setting error nResult = " + ret);
                    BTProtocol.this.setActive(false);
                    BTProtocol.this.notifyCallback(0, 22, -1, null);
                    return;
                }
                int region = BTProtocol.this.readerState.getRegion();
                // This mode word goes into the third register of each used slot. Any region that
                // mapCmdCode does not map to 1 gets the second value.
                int FhssMode = 336003840;
                if (BTProtocol.this.mapCmdCode(region) != 1) {
                    FhssMode = 336003328;
                }
                // Register 172 holds 250 while the table is rewritten and gets the region back
                // after the loop.
                BTProtocol.this.writeRegister((short) 172, 250);
                int idx = 0;
                // Each of the 50 slots owns three registers starting at 188, so slot 2 uses 194,
                // 195 and 196. Slots below the channel count get 3, a frequency word and the mode
                // word; the other slots get only 1 in their first register.
                while (idx < 50) {
                    int channelCnt = BTProtocol.this.readerState.getChannelCount();
                    if (idx < channelCnt) {
                        BTProtocol.this.writeRegister((short) ((idx * 3) + 188), 3);
                        int register = 3;
                        int multiplier = 0;
                        // In region 5, channels from 10 up count from a base of 3661. With spacing
                        // 2, channel 12 gives 3661 + 2 * 2 = 3665.
                        if (region == 5) {
                            if (BTProtocol.this.readerState.getChannel(idx) < 10) {
                                register = BTProtocol.this.readerState.getStartFrequency() + (BTProtocol.this.readerState.getChannelSpacing() * BTProtocol.this.readerState.getChannel(idx));
                                multiplier = BTProtocol.this.readerState.getFrequencyMultiplier();
                            } else {
                                register = (BTProtocol.this.readerState.getChannelSpacing() * (BTProtocol.this.readerState.getChannel(idx) - 10)) + 3661;
                                multiplier = BTProtocol.this.readerState.getFrequencyMultiplier();
                            }
                        } else if (region != 32) {
                            // Regions 13 and 14 use the start frequency for channel 0 and fixed
                            // values for channels 1 and 2. Channels 3 and up count from 9204 in
                            // steps of the spacing.
                            if (region == 13 || region == 14) {
                                if (BTProtocol.this.readerState.getChannel(idx) < 3) {
                                    if (BTProtocol.this.readerState.getChannel(idx) == 0) {
                                        register = BTProtocol.this.readerState.getStartFrequency();
                                        multiplier = BTProtocol.this.readerState.getFrequencyMultiplier();
                                    } else if (BTProtocol.this.readerState.getChannel(idx) == 1) {
                                        register = 0x23dc;
                                        multiplier = BTProtocol.this.readerState.getFrequencyMultiplier();
                                    } else if (BTProtocol.this.readerState.getChannel(idx) == 2) {
                                        register = 0x23e8;
                                        multiplier = BTProtocol.this.readerState.getFrequencyMultiplier();
                                    }
                                } else {
                                    register = (BTProtocol.this.readerState.getChannelSpacing() * (BTProtocol.this.readerState.getChannel(idx) - 3)) + 9204;
                                    multiplier = BTProtocol.this.readerState.getFrequencyMultiplier();
                                }
                            } else {
                                // All other regions use the start frequency plus the spacing times
                                // the channel number.
                                register = BTProtocol.this.readerState.getStartFrequency() + (BTProtocol.this.readerState.getChannelSpacing() * BTProtocol.this.readerState.getChannel(idx));
                                multiplier = BTProtocol.this.readerState.getFrequencyMultiplier();
                            }
                        } else if (BTProtocol.this.readerState.getChannel(idx) < 12) {
                            register = BTProtocol.this.readerState.getStartFrequency() + (BTProtocol.this.readerState.getChannelSpacing() * BTProtocol.this.readerState.getChannel(idx));
                            multiplier = BTProtocol.this.readerState.getFrequencyMultiplier();
                        } else {
                            register = (BTProtocol.this.readerState.getChannelSpacing() * (BTProtocol.this.readerState.getChannel(idx) - 12)) + 3701;
                            multiplier = BTProtocol.this.readerState.getFrequencyMultiplier();
                        }
                        // The frequency fills the low 16 bits and the multiplier sits above them,
                        // so 3665 with multiplier 2 gives 0x20E51.
                        BTProtocol.this.writeRegister((short) ((idx * 3) + 189), register | (multiplier << 16));
                        BTProtocol.this.writeRegister((short) ((idx * 3) + 190), FhssMode);
                    } else {
                        BTProtocol.this.writeRegister((short) ((idx * 3) + 188), 1);
                    }
                    idx++;
                }
                BTProtocol.this.writeRegister((short) 172, BTProtocol.this.readerState.getRegion());
                BTProtocol.this.getOemSetting2(11);
                BTProtocol.this.setActive(false);
                BTProtocol.this.notifyCallback(0, 22, 0, null);
            }
        };
        thread.setName("save_hopping");
        thread.start();
        return 0;
    }

}
