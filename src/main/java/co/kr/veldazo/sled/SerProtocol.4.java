package co.kr.veldazo.sled;

class SerProtocol extends BaseProtocol {
    private static final String TAG;
    protected final SerialHandler serialHandler = new SerialHandler(this);
    private String deviceName;
    int state = 0;
    private Thread readThread;
    private SdResponseThread connection;
    private AccessCmdResponseThread accessCmdResponseThread;
    private AccessCmdResponseThreadE710 accessCmdE710Thread;
    boolean busy = false;
    int cmdIndex;
    int channelCount;
    int errorCode;
    String customPassword;

    ITriggerAction triggerAction = null;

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
        if (this.isConnected() == false) {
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
        if (this.isConnected() == false) {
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
        if (this.isConnected() == false) {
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
                Logger.log(3, true, TAG, "copyBitSelectionE710::type = " + criteria.getSelectMemType() + " ,mask = " + criteria.getMask() + " ,startPos = " + criteria.getStartPos() + " ,length = " + criteria.getSelectMaskLengthBit() + " ,action = " + criteria.getSelectAction() + "");
                this.selectionCriterias.makeBitCriteriaInternal(criteria.getSelectMemType(), criteria.getMask(), criteria.getStartPos(), criteria.getSelectMaskLengthBit(), criteria.getSelectAction());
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
            Logger.log(3, true, TAG, "setSelection::idx = " + index + " ,type = " + criteria.getMemType() + " ,startBitPos = " + criteria.getStartPos() + " ,selectMaskBitLength = " + (int) criteria.getMaskLength() + " ,mask = " + criteria.getMask() + " ,action = " + criteria.getAction() + "");
            final byte[] maskBytes = ByteUtils.hexToBytes(criteria.getMask());
            final byte[] array = new byte[maskBytes.length + 12];
            array[0] = 0;
            array[1] = 29;
            array[2] = (byte)(index & 0xFF);
            array[3] = 4;
            array[4] = (byte)(criteria.getAction() & 0xFF);
            array[5] = (byte)(criteria.getMemType() & 0xFF);
            final byte[] startPosBytes = ByteUtils.intToBytes(criteria.getStartPos());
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
        return sendCommand(new byte[]{});
    }

    protected int startInventory(final boolean option1, final boolean option2, final boolean option3, final boolean option4, final boolean option5, final boolean option6) {
        Logger.log(3, false, TAG, "indyInventoryE710 2");
        if (this.isConnected() == false) {
            return -1;
        }
        this.setState(0, this.getState());
        ((SerialReadThreadE710)this.readThread).resume();
        this.setState(2, 0);
        this.commandState.reset();
        this.commandState.setCommand(18);
        this.flag1 = option1;
        this.flag2 = option2;
        this.flag3 = option3;
        this.flag4 = option4;
        this.flag5 = option5;
        this.flag6 = option6;
        this.timedMode = false;
        this.dynUpdater.reset();
        this.sendCommand(new byte[0]);
        return 0;
    }

    protected int startInventoryEncoding(final boolean option1, final boolean option2, final boolean option3, final boolean option4, final boolean option5, final boolean option6) {
        Logger.log(3, true, TAG, "indyInventoryEncodingE710");
        if (this.isConnected() == false) {
            return -1;
        }
        this.setState(0, this.getState());
        ((SerialReadThreadE710)this.readThread).resume();
        this.setState(66321, 0);
        this.commandState.reset();
        this.commandState.setCommand(18);
        this.flag1 = option1;
        this.flag2 = option2;
        this.flag3 = option3;
        this.flag4 = option4;
        this.flag5 = option5;
        this.flag6 = option6;
        this.timedMode = false;
        this.dynUpdater.reset();
        this.sendCommand(new byte[0]);
        return 0;
    }

    protected int stopEncoding() {
        Logger.log(3, false, TAG, "indyStopEncodingE710::GetState() = " + this.getState());
        if (this.isConnected() == false) {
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
        this.sendCommand(new byte[0]);
        return 0;
    }

    protected int startInventoryTimed(final boolean option1, final boolean option2, final int timedValue) {
        Logger.log(3, false, TAG, "indyInventoryE710 3");
        if (this.isConnected() == false) {
            return -1;
        }
        this.setState(0, this.getState());
        ((SerialReadThreadE710)this.readThread).resume();
        this.setState(2, 0);
        this.commandState.reset();
        this.commandState.setCommand(18);
        this.flag1 = option1;
        this.flag2 = option2;
        this.flag3 = false;
        this.flag4 = false;
        this.flag5 = false;
        this.flag6 = false;
        this.timedMode = true;
        this.timedValue = timedValue;
        this.dynUpdater.reset();
        this.sendCommand(new byte[0]);
        return 0;
    }

    protected int stop() {
        Logger.log(3, false, TAG, "indyStopE710::GetState() = " + this.getState());
        if (this.isConnected() == false) {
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
        this.sendCommand(new byte[0]);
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
        if (this.isConnected() == false) {
            return -1;
        }
        this.flag3 = false;
        this.flag4 = false;
        this.flag5 = false;
        this.flag6 = false;
        this.timedMode = false;
        this.setState(0, 13238271);
        this.setState(1, 0);
        this.dynUpdater.reset();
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
        if (this.isConnected() == false) {
            return -1;
        }
        this.cmdIndex = cmdIndex;
        this.channelCount = channelCount;
        this.errorCode = errorCode;
        this.customPassword = customPassword;
        this.flag3 = false;
        this.flag4 = false;
        this.flag5 = false;
        this.flag6 = false;
        this.timedMode = false;
        this.setState(0, 13238271);
        this.setState(1, 0);
        this.dynUpdater.reset();
        this.commandState.reset();
        this.commandState.setCommand(47);
        ((SerialReadThreadE710)this.readThread).pause();
        this.dynUpdater.reset();
        this.sendCommand(new byte[0]);
        return 0;
    }

    protected int readMemory(final int bank, final int addr, final int rCnt, final String password) {
        Logger.log(3, false, TAG, "indyReadE710");
        if (this.isConnected() == false) {
            return -1;
        }
        this.setState(0, this.getState());
        this.setState(4, 0);
        this.dynUpdater.reset();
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
        if (this.isConnected() == false) {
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
        this.dynUpdater.reset();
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
        if (this.isConnected() == false) {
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
            this.dynUpdater.reset();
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
        if (this.isConnected() == false) {
            return -1;
        }
        this.dynUpdater.reset();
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
        if (this.isConnected() == false) {
            return -1;
        }
        this.dynUpdater.reset();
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
}
