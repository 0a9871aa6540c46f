/*
 * Packs and sends command frames for inventory and tag-memory operations to a Bluetooth-attached
 * sled, and reports the outcome as an int code (or a string for SD commands). Every operation
 * first checks isSledAvailable() and returns -1 if it fails. Most then clear DYNUpdater, reset
 * CommandState and record a command number, move the protocol through setState, build a byte array
 * that starts with 0 and a fixed second byte, and hand it to sendControl. The tag-access
 * operations then call startAccessCmdResponseThreadE710(0L). The inventory operations send an
 * empty frame and leave their options in inherited fields instead.
 */
package co.kr.veldazo.sled;

class BTProtocol extends BaseProtocol {
    private static final String TAG = BTProtocol.class.getSimpleName();
    /**
     * Both helpers get a reference to this instance during field initialisation, so they exist
     * before the constructor body runs.
     */
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler btHandler = new BTHandler(this);
    /**
     * Only its receiver, cleared before custom-read and stop commands, and prepareReceive(),
     * called before the inventory starts, are used here.
     */
    private BluetoothInterface bluetoothInterface;
    boolean active = false;
    int count = 0;
    /**
     * These three fields and lastCommand are written only by inventoryCustomReadNoPassword in this
     * class. The empty frame it sends carries none of them.
     */
    int commandArg1;
    int commandArg2;
    int commandArg3;
    String lastCommand;
    ITriggerAction triggerAction = null;

    /**
     * Returns 0 once the frame is sent, -1 if the sled is unavailable, and -3 if the password
     * cannot be turned into exactly four bytes. The inventory flags and state are reset before the
     * password is parsed, so a -3 result still leaves them changed and the command recorded as 47.
     */
    protected int inventoryCustomRead(int channel, int freqHopTable, int antennaMask, int flags, String password) {
        Logger.log(3, false, TAG, "indyInventoryCustomReadE710 1");
        if(!isSledAvailable()) {
            return -1;
        }
        else {
            extInCommands = false;
            altOperationMode = false;
            antOperationMode = false;
            maskValData = false;
            useOutputPower = false;
            // The state is set to 0 with a fixed second argument, then to 1, before any buffers
            // are cleared.
            setState(0, 13238271);
            setState(1, 0);
            DYNUpdater.clear();
            CommandState.reset();
            CommandState.setCommand(47);
            // Empties the receive buffer so bytes left over from an earlier exchange are not read
            // as part of this command's reply.
            bluetoothInterface.receiver.clear();
            // Layout: [0]=0, [1]=-125 (a signed byte, since Java bytes range from -128 to 127),
            // [2] channel, [3] hop table, [4] antenna mask, [5] flags, then four password bytes at
            // 6..9. Only the low 8 bits of each int argument are kept.
            byte[] res = new byte[10];
            res[0] = 0;
            res[1] = -125;
            res[2] = ((byte)(channel & 0xFF));
            res[3] = ((byte)(freqHopTable & 0xFF));
            res[4] = ((byte)(antennaMask & 0xFF));
            res[5] = ((byte)(flags & 0xFF));
            try {
                // A null password throws on replaceAll inside the try. The catch below turns that
                // into -3 as well.
                byte[] bytes = ByteUtils.intToBytes(ByteUtils.parsePassword(password.replaceAll(" ", "")));
                if (bytes == null || bytes.length != 4) {
                    return -3;
                }

                // The length check just above guarantees the four bytes fill indices 6 to 9
                // exactly.
                System.arraycopy(bytes, 0, res, 6, bytes.length);

            }
            catch (Exception e) {
                Logger.log(0, false, TAG, "Password Parsing Error: " + e.getMessage());
                return -3;
            }

            sendControl(res);
            return 0;
        }
    }

    /**
     * Same reset sequence as inventoryCustomRead, but it sends an empty frame and has no password
     * step, so apart from an unavailable sled it always returns 0.
     */
    protected int inventoryCustomReadNoPassword(int commandArg1, int commandArg2, int commandArg3, String command) {
        Logger.log(3, false, TAG, "indyInventoryCustomReadE710");
        if(!isSledAvailable()) {
            return -1;
        }
        else {
            // The three arguments and the command string are stored before the state changes, so
            // they stay readable once the empty frame has been sent.
            this.commandArg1 = commandArg1;
            this.commandArg2 = commandArg2;
            this.commandArg3 = commandArg3;
            this.lastCommand = command;
            this.extInCommands = false;
            this.altOperationMode = false;
            this.antOperationMode = false;
            this.maskValData = false;
            this.useOutputPower = false;
            this.setState(0, 13238271);
            this.setState(1, 0);
            DYNUpdater.clear();
            CommandState.reset();
            CommandState.setCommand(47);
            this.bluetoothInterface.receiver.clear();
            DYNUpdater.clear();
            this.sendControl(new byte[0]);
            return 0;
        }
    }

    /**
     * Starts an inventory under command 18 with the output power override switched on. Its sibling
     * inventoryWithFilters is identical except that it sets the four mode flags and turns the
     * power override off.
     */
    protected int inventoryWithOptions(boolean debugOrForcePower, boolean bypassCooldown, int outputPower) {
        Logger.log(3, false, TAG, "indyInventoryE710 3");
        if(!isSledAvailable()) {
            return -1;
        }
        else {
            // The state is first set to 0, carrying the current state as the second argument, and
            // then to the inventory state 2. stopInventory and stopEncoding both accept state 2.
            this.setState(0, this.getState());
            // The receiver is prepared before the state changes to 2 and before anything is sent.
            this.bluetoothInterface.prepareReceive();
            this.setState(2, 0);
            CommandState.reset();
            CommandState.setCommand(18);
            this.debugOrForcePower = debugOrForcePower;
            this.bypassCooldown = bypassCooldown;
            this.extInCommands = false;
            this.altOperationMode = false;
            this.antOperationMode = false;
            this.maskValData = false;
            // These fields are set before sendControl, which is the step that reads them, because
            // the frame itself is empty.
            this.useOutputPower = true;
            this.outputPower = outputPower;
            DYNUpdater.clear();
            this.sendControl(new byte[0]);
            return 0;
        }
    }

    /**
     * Copies the caller's filter and mode flags into the inherited fields and forces
     * useOutputPower off. The previously stored outputPower is left unchanged but is ignored.
     */
    protected int inventoryWithFilters(boolean debugOrForcePower, boolean bypassCooldown, boolean extInCommands, boolean altOperationMode,
                                       boolean antOperationMode, boolean maskValData) {
        Logger.log(3, false, TAG, "indyInventoryE710 2");
        if(!isSledAvailable()) {
            return -1;
        }
        else {
            this.setState(0, this.getState());
            this.bluetoothInterface.prepareReceive();
            this.setState(2, 0);
            CommandState.reset();
            CommandState.setCommand(18);
            this.debugOrForcePower = debugOrForcePower;
            this.bypassCooldown = bypassCooldown;
            this.extInCommands = extInCommands;
            this.altOperationMode = altOperationMode;
            this.antOperationMode = antOperationMode;
            this.maskValData = maskValData;
            this.useOutputPower = false;
            DYNUpdater.clear();
            this.sendControl(new byte[0]);
            return 0;
        }
    }

    /**
     * Same as inventoryWithFilters except that the pending state is 66321 rather than 2. For that
     * reason stopInventory returns -11 during an encoding inventory and only stopEncoding can stop
     * it.
     */
    protected int inventoryEncoding(boolean debugOrForcePower, boolean bypassCooldown, boolean extInCommands, boolean altOperationMode,
                                    boolean antOperationMode, boolean maskValData) {
        Logger.log(3, false, TAG, "indyInventoryEncodingE710");
        if(!this.isSledAvailable()) {
            return -1;
        }
        else {
            this.setState(0, this.getState());
            this.bluetoothInterface.prepareReceive();
            this.setState(66321, 0);
            CommandState.reset();
            CommandState.setCommand(18);
            this.debugOrForcePower = debugOrForcePower;
            this.bypassCooldown = bypassCooldown;
            this.extInCommands = extInCommands;
            this.altOperationMode = altOperationMode;
            this.antOperationMode = antOperationMode;
            this.maskValData = maskValData;
            this.useOutputPower = false;
            DYNUpdater.clear();
            this.sendControl(new byte[0]);
            return 0;
        }
    }

    /**
     * Sends the stop command (1) with an empty frame and sets the state to 0 with the same fixed
     * value that the custom reads use.
     */
    protected int stopEncoding() {
        Logger.log(3, false, TAG, "indyStopEncodingE710::state = " + this.getState());
        if(!isSledAvailable()) {
            return -1;
        }
        else if((this.getState() != 2) && (this.getState() != 66321) && (this.getState() != 0) && (this.getState() != 1)) {
            // -11 means the current state is not 2, 66321, 0 or 1. For example, a pending read
            // (state 4) cannot be stopped here.
            return -11;
        }
        else {
            CommandState.reset();
            CommandState.setCommand(1);
            this.setState(0, 13238271);
            this.bluetoothInterface.receiver.clear();
            this.sendControl(new byte[0]);
            return 0;
        }
    }

    /**
     * Accepts states 2, 0 and 1 only. With state 66321 set by inventoryEncoding it returns -11 and
     * sends nothing.
     */
    protected int stopInventory() {
        Logger.log(3, false, TAG, "indyStopE710::state = " + this.getState());
        if(!isSledAvailable()) {
            return -1;
        }
        else if((this.getState() != 2) &&
                (this.getState() != 0) &&
                (this.getState() != 1)) {
            return -11;
        }
        else {
            // CommandState is reset and the receiver cleared before the frame goes out, so no
            // reply to an earlier command is read as the stop reply.
            CommandState.reset();
            CommandState.setCommand(1);
            this.setState(0, 13238271);
            this.bluetoothInterface.receiver.clear();
            this.sendControl(new byte[0]);
            return 0;
        }
    }

    /**
     * Sends a read of a memory section under command 13 with pending state 4, then starts the
     * access-response thread. Apart from an unavailable sled it always returns 0.
     */
    protected int readData(int readSection, int offset, int dataLength, String accessPassword) {
        Logger.log(3, false, TAG, "indyReadE710");
        if(!this.isSledAvailable()) {
            return -1;
        }
        else {
            this.setState(0, this.getState());
            this.setState(4, 0);
            DYNUpdater.clear();
            CommandState.reset();
            CommandState.setCommand(13);
            int passwordValue = ByteUtils.parsePassword(accessPassword);
            // Layout: [0]=0, [1]=37, [2] section, [3..6] offset, [7] length, [8..11] password.
            // This fits only when intToBytes returns four bytes, otherwise the copied offset would
            // overwrite the length byte.
            byte[] res = new byte[12];
            byte[] offsetBytes = ByteUtils.intToBytes(offset);
            byte[] passwordBytes = ByteUtils.intToBytes(passwordValue);
            res[0] = 0;
            res[1] = 37;
            res[2] = ((byte)(readSection & 0xFF));
            System.arraycopy(offsetBytes, 0, res, 3, offsetBytes.length);
            res[7] = ((byte)(dataLength & 0xFF));
            System.arraycopy(passwordBytes, 0, res, 8, passwordBytes.length);
            this.sendControl(res);
            // The response thread is started only after sendControl, so it waits for a reply to a
            // frame that has already been sent.
            this.startAccessCmdResponseThreadE710(0L);
            return 0;
        }
    }

    /**
     * Only data, maskData and encodedStr1 that are non-null and non-empty lead to a send. Any
     * empty or null one falls through to -3, after DYNUpdater and CommandState have already been
     * reset. No response thread is started on either path.
     */
    protected int encodeInformation(int encodingType, int strFromFlash1, int strToFlash1, String data, String encodedStr1, int encodingType2, int encodingMode,
                                    int encodingMode2, String maskData, int cmd) {
        Logger.log(3, false, TAG, "indyEncodeInformationE710");
        if(!isSledAvailable()) {
            return -1;
        }
        else {
            DYNUpdater.clear();
            CommandState.reset();
            CommandState.setCommand(cmd);
            if((data != null) && (data.length() > 0)) {
                // Spaces are stripped before hex parsing, so "AA BB" and "AABB" give the same two
                // bytes.
                byte[] dataBytes = ByteUtils.hexToBytes(data.replaceAll(" ", ""));
                if((maskData != null) && (maskData.length() > 0)) {
                    byte[] maskBytes = ByteUtils.hexToBytes(maskData.replaceAll(" ", ""));
                    // The 19 fixed bytes are 2 header bytes, typeBytes, 2 flash bytes, the
                    // password bytes and 3 mode bytes. They add up to 19 only when typeBytes has 8
                    // bytes and the password has 4, for example 2+8+2+4+3.
                    byte[] res = new byte[dataBytes.length + 19 + maskBytes.length];
                    res[0] = 0;
                    res[1] = 85;
                    byte[] typeBytes = ByteUtils.intToLongBytes(encodingType);
                    if((typeBytes != null) && (typeBytes.length > 0)) {
                        System.arraycopy(typeBytes, 0, res, 2, typeBytes.length);
                        // curLen tracks the next free index. With an 8-byte type it is 10, so the
                        // from and to flash values land at 10 and 11 and the data starts at 12.
                        int curLen = typeBytes.length + 2;
                        res[curLen] = ((byte)(strFromFlash1 & 0xFF));
                        res[curLen + 1] = ((byte)(strToFlash1 & 0xFF));
                        if((dataBytes != null) && (dataBytes.length > 0)) {
                            System.arraycopy(dataBytes, 0, res, curLen + 2, dataBytes.length);
                            curLen += dataBytes.length + 2;
                            if((encodedStr1 != null) && (encodedStr1.length() > 0)) {
                                // The encoded string goes through the same password parser as real
                                // passwords, so it must fit in one int of hex digits.
                                byte[] encodedStr2 = ByteUtils.intToBytes(ByteUtils.parsePassword(encodedStr1.replaceAll(" ", "")));
                                System.arraycopy(encodedStr2, 0, res, curLen, encodedStr2.length);
                                curLen += encodedStr2.length;
                                res[curLen] = ((byte)(encodingType2 & 0xFF));
                                res[curLen + 1] = ((byte)(encodingMode & 0xFF));
                                res[curLen + 2] = ((byte)(encodingMode2 & 0xFF));
                                if((maskBytes != null) && (maskBytes.length > 0)) {
                                    // The mask fills the tail. With 2 data bytes and 1 mask byte
                                    // the frame is 22 bytes long and the mask sits at index 21.
                                    System.arraycopy(maskBytes, 0, res, curLen + 3, maskBytes.length);
                                    this.sendControl(res);
                                    return 0;
                                }
                            }
                        }
                    }
                }
            }

            return -3;
        }
    }

    /**
     * Handles cmd 82, which sends header byte 80 with both passwords and a mask, and cmd 83, which
     * sends header byte 81 with both passwords only. Null passwords, or an all-zero new password
     * for 82 or old password for 83, give -1. A null mask for 82 gives -4.
     */
    protected int switchAccessMode(String newPassword, String oldPassword, int mb, int sa, int maskBitLength, String mask, int cmd) {
        Logger.log(3, true, TAG, "indyWriteE710 3");
        if(!isSledAvailable()) {
            return -1;
        }
        else if((newPassword != null) && (oldPassword != null)) {
            // The zero check is an exact string comparison, so "0000 0000" or "0" are not caught
            // by it.
            if((cmd == 82) && (newPassword.equals("00000000"))) {
                Logger.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::It should be New-Password is Non zero!");
                return -1;
            }
            else if((cmd == 82) && (mask == null)) {
                Logger.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::mask is null");
                return -4;
            }
            else if((cmd == 83) && (oldPassword.equals("00000000"))) {
                Logger.log(3, true, TAG, "ACCESS_SWITCH_NORMAL_MODE::It should be Old-Password is Non zero!");
                return -1;
            }
            else {
                if(mask != null) {
                    // Each mask character counts as one hex nibble. With mask "3000" (4
                    // characters), sa may be at most 60 and maskBitLength at most 16. Past those
                    // limits the method returns -5 and -6 respectively.
                    if(sa > 64 - mask.length()) {
                        return -5;
                    }
                    else if(maskBitLength > mask.length() * 4) {
                        return -6;
                    }
                }

                // Negative values are rejected only after the mask bounds. A null mask, which is
                // allowed for cmd 83, skips the bound checks entirely.
                if(sa < 0 || maskBitLength < 0) {
                    return -5;
                }

                // bit pointer into the bank; the EPC bank skips the 16 leading bits
                int bitPointer = sa * 4;
                if(mb == 1) {
                    bitPointer += 16;
                }

                // All validation has passed by this point, so the state and command are changed
                // only when a frame is about to be built.
                DYNUpdater.clear();
                CommandState.reset();
                CommandState.setCommand(cmd);
                this.setState(0, this.getState());
                this.setState(8, 0);
                byte[] newPasswordBytes = ByteUtils.intToBytes(ByteUtils.parsePassword(newPassword));
                byte[] oldPasswordBytes = ByteUtils.intToBytes(ByteUtils.parsePassword(oldPassword));
                byte[] res = null;
                if(cmd == 82) {
                    Logger.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_PRIVATE_MODE");
                    // Unlike the other methods, the mask is parsed here without removing spaces.
                    byte[] maskRes = ByteUtils.hexToBytes(mask);
                    // Frame for cmd 82: [0]=0, [1]=80, new password, old password, bank, bit
                    // pointer, bit length, then the mask bytes. With 4-byte passwords and a 2-byte
                    // mask that makes 15 bytes.
                    res = new byte[newPasswordBytes.length + 2 + oldPasswordBytes.length + 3 + maskRes.length];
                    res[0] = 0;
                    res[1] = 80;
                    System.arraycopy(newPasswordBytes, 0, res, 2, newPasswordBytes.length);
                    int curLen = 2 + newPasswordBytes.length;
                    System.arraycopy(oldPasswordBytes, 0, res, curLen, oldPasswordBytes.length);
                    curLen += oldPasswordBytes.length;
                    res[curLen] = ((byte)(mb & 0xFF));
                    // Only the low 8 bits of the pointer are sent. For example, sa=2 in bank 1
                    // gives 2*4+16 = 24, while sa=60 in bank 1 gives 256 and is sent as 0.
                    res[curLen + 1] = ((byte)(bitPointer & 0xFF));
                    res[curLen + 2] = ((byte)(maskBitLength & 0xFF));
                    System.arraycopy(maskRes, 0, res, curLen + 3, maskRes.length);
                }
                else if(cmd == 83) {
                    Logger.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_NORMAL_MODE");
                    // Frame for cmd 83: [0]=0, [1]=81, then the new password at index 2 followed
                    // by the old password.
                    res = new byte[newPasswordBytes.length + 2 + oldPasswordBytes.length];
                    res[0] = 0;
                    res[1] = 81;
                    System.arraycopy(newPasswordBytes, 0, res, 2, newPasswordBytes.length);
                    System.arraycopy(oldPasswordBytes, 0, res, newPasswordBytes.length + 2, oldPasswordBytes.length);
                }
                else {
                    Logger.log(3, true, TAG, "indyWriteE710 3::ERROR");
                }

                this.sendControl(res);
                // Started after the send, as in the other tag-access methods, with 0L as its
                // argument.
                this.startAccessCmdResponseThreadE710(0L);
                return 0;
            }
        }
        else {
            Logger.log(3, true, TAG, "Access Pwd is null!");
            return -1;
        }
    }

    /**
     * Writes up to three typed data segments to the tag, with a bank/pointer mask, under the given
     * cmd. Each segment is optional: a null or blank segment contributes zero for its length and
     * type bytes and no payload. Returns -4 for a null mask, -5 or -6 for a bad range, and 0 once
     * the frame is sent.
     */
    protected int writeWithMask(int firstType, String firstData, int secondType, String secondData, int thirdType, String thirdData,
                                String accessPassword, int memoryBank, int startWord, int maskBitLength, String mask, int cmd) {
        String firstTrimmed;
        String secondTrimmed;
        String thirdTrimmed;
        String maskTrimmed;
        byte[] firstBytes;
        byte[] secondBytes;
        byte[] thirdBytes;
        byte[] maskBytes;
        byte firstLength;
        byte firstTypeByte;
        byte secondLength;
        byte secondTypeByte;
        byte thirdLength;
        byte thirdTypeByte;
        int totalLength;
        Logger.log(3, false, TAG, "indyWriteE710 2");
        if(!this.isSledAvailable()) {
            return -1;
        }
        else if(mask == null) {
            Logger.log(3, true, TAG, "indyWriteE710 2::mask is null");
            return -4;
        }
        // The bounds use the raw mask length, spaces included, while the bytes that are sent come
        // from the mask with spaces stripped.
        int maxStartWord = 64 - mask.length();
        // Stays at -5 when startWord or maskBitLength is negative, because the branch that builds
        // and sends the frame is then skipped.
        int result = -5;
        if(startWord > maxStartWord) {
            return -5;
        }
        else if(maskBitLength > mask.length() * 4) {
            return -6;
        }
        else if(startWord >= 0 && maskBitLength >= 0) {
            // bit pointer into the bank; the EPC bank skips the 16 leading bits
            int bitPointer = startWord * 4;
            if(memoryBank == 1) {
                bitPointer += 16;
            }

            DYNUpdater.clear();
            CommandState.reset();
            CommandState.setCommand(cmd);

            this.setState(0, this.getState());
            this.setState(8, 0);

            // The trimmed string is assigned inside the condition, so it holds the spaces-stripped
            // data only when that data is non-empty.
            if((firstData != null) && (firstTrimmed = firstData.replaceAll(" ", "")).length() > 0) {
                firstBytes = ByteUtils.hexToBytes(firstTrimmed);
                totalLength = firstBytes.length;
                // A segment longer than 255 bytes wraps in this length byte, while all of its
                // bytes are still copied.
                firstLength = ((byte)(firstBytes.length & 0xFF));
                firstTypeByte = ((byte)(firstType & 0xFF));
            }
            else {
                totalLength = 0;
                firstLength = 0;
                firstTypeByte = 0;
                firstBytes = null;
            }

            if((secondData != null) && (secondTrimmed = secondData.replaceAll(" ", "")).length() > 0) {
                secondBytes = ByteUtils.hexToBytes(secondTrimmed);
                totalLength += secondBytes.length;
                secondLength = ((byte)(secondBytes.length & 0xFF));
                secondTypeByte = ((byte)(secondType & 0xFF));
            }
            else {
                secondTypeByte = 0;
                secondLength = 0;
                secondBytes = null;
            }

            if((thirdData != null) && (thirdTrimmed = thirdData.replaceAll(" ", "")).length() > 0) {
                thirdBytes = ByteUtils.hexToBytes(thirdTrimmed);
                totalLength += thirdBytes.length;
                thirdLength = ((byte)(thirdBytes.length & 0xFF));
                thirdTypeByte = ((byte)(thirdType & 0xFF));
            }
            else {
                thirdLength = 0;
                thirdTypeByte = 0;
                thirdBytes = null;
            }

            if((mask != null) && (maskTrimmed = mask.replaceAll(" ", "")).length() > 0) {
                maskBytes = ByteUtils.hexToBytes(maskTrimmed);
                totalLength += maskBytes.length;
            }
            else {
                maskBytes = null;
            }

            // The 15 fixed bytes are the 8-byte header, 4 password bytes, and 1 byte each for
            // bank, pointer and bit length. With first "AABB" and mask "30", that gives 2+1+15 =
            // 18 bytes.
            totalLength += 15;
            byte[] res = new byte[totalLength];
            res[0] = 0;
            res[1] = 79;
            res[2] = firstLength;
            res[3] = firstTypeByte;
            res[4] = secondLength;
            res[5] = secondTypeByte;
            res[6] = thirdLength;
            res[7] = thirdTypeByte;
            int curLen;
            // Segments are packed back to back from index 8 in first, second, third order. An
            // absent segment takes no space, so the receiver relies on the length bytes at 2, 4
            // and 6 to split them.
            if((firstBytes != null) && (firstBytes.length > 0)) {
                System.arraycopy(firstBytes, 0, res, 8, firstBytes.length);
                curLen = firstBytes.length + 8;
            }
            else {
                curLen = 8;
            }

            if((secondBytes != null) && (secondBytes.length > 0)) {
                System.arraycopy(secondBytes, 0, res, curLen, secondBytes.length);
                curLen += secondBytes.length;
            }

            if((thirdBytes != null) && (thirdBytes.length > 0)) {
                System.arraycopy(thirdBytes, 0, res, curLen, thirdBytes.length);
                curLen += thirdBytes.length;
            }

            // The password is assumed to be four bytes, because the bank byte is written at
            // curLen+4. In the 18-byte example the password sits at 10..13, the bank at 14, the
            // pointer at 15, the bit length at 16 and the mask at 17.
            byte[] passwordBytes = ByteUtils.intToBytes(ByteUtils.parsePassword(accessPassword));
            System.arraycopy(passwordBytes, 0, res, curLen, passwordBytes.length);
            res[curLen + 4] = ((byte)(memoryBank & 0xFF));
            res[curLen + 5] = ((byte)(bitPointer & 0xFF));
            res[curLen + 6] = ((byte)(maskBitLength & 0xFF));
            int maskOffset = curLen + 7;
            if((maskBytes != null) && (maskBytes.length > 0)) {
                System.arraycopy(maskBytes, 0, res, maskOffset, maskBytes.length);
            }
            result = 0;

            this.sendControl(res);
            this.startAccessCmdResponseThreadE710(0L);
        }
        return result;
    }

    /**
     * The data must be whole 16-bit words in hex, meaning a multiple of 4 characters. Otherwise it
     * returns -1, although CommandState has already been reset and set to cmd by then.
     */
    protected int writeData(int memoryBank, int offset, String data, String accessPassword, int cmd) {
        Logger.log(3, false, TAG, "indyWriteE710");
        int errorCode = -1;
        if(!isSledAvailable()) {
            return errorCode;
        }
        else {
            DYNUpdater.clear();
            CommandState.reset();
            CommandState.setCommand(cmd);
            int dataLength = data.length();
            if(dataLength % 4 != 0) {
                Logger.log(3, false, TAG, "szData = " + data + " ,nCdata = " + dataLength + " ,indyWriteE710::@@OTHER_ERROR");
                return errorCode;
            }
            else {
                int wordCount = dataLength / 4;
                int passwordValue = ByteUtils.parsePassword(accessPassword);
                this.setState(0, this.getState());
                this.setState(8, 0);
                byte[] offsetBytes = ByteUtils.intToBytes(offset);
                // The data is parsed without removing spaces, so the length check above counts any
                // spaces too.
                byte[] dataBytes = ByteUtils.hexToBytes(data);
                byte[] passwordBytes = ByteUtils.intToBytes(passwordValue);
                // Layout: [0]=0, [1]=38, [2] bank, [3..6] offset, the data from index 7, then four
                // password bytes. For example, "11112222" gives 4 data bytes and a 15-byte frame
                // with the password at 11..14.
                byte[] res = new byte[dataBytes.length + 11];
                res[0] = 0;
                res[1] = 38;
                res[2] = ((byte)(memoryBank & 0xFF));
                System.arraycopy(offsetBytes, 0, res, 3, offsetBytes.length);
                System.arraycopy(dataBytes, 0, res, 7, dataBytes.length);
                System.arraycopy(passwordBytes, 0, res, dataBytes.length + 7, 4);
                this.sendControl(res);
                this.startAccessCmdResponseThreadE710(0L);
                return 0;
            }
        }
    }

    /**
     * The two lock bytes are sent exactly as given, followed by the password, under command 12
     * with pending state 16.
     */
    protected int lockMemory(byte lockMemoryBank_low, byte lockMemoryBank_high, String pwd) {
        Logger.log(3, false, TAG, "indyLockE710");

        if (!isSledAvailable()) {
            return -1;
        } else {
            this.setState(0, this.getState());
            this.setState(16, 0);
            DYNUpdater.clear();
            CommandState.reset();
            CommandState.setCommand(12);
            byte[] data = ByteUtils.intToBytes(ByteUtils.parsePassword(pwd));
            // Layout: [0]=0, [1]=39, [2] low lock byte, [3] high lock byte, then the password from
            // index 4.
            byte[] res = new byte[data.length + 4];
            res[0] = 0;
            res[1] = 39;
            res[2] = lockMemoryBank_low;
            res[3] = lockMemoryBank_high;
            System.arraycopy(data, 0, res, 4, data.length);

            sendControl(res);
            startAccessCmdResponseThreadE710(0L);

            return 0;
        }
    }

    /**
     * Kill uses command 10 and pending state 32. The kill password goes through parseKillPassword,
     * while the access password uses the usual parser.
     */
    protected int killTag(String killPassword, String accessPassword) {
        Logger.log(3, false, TAG, "indyKillE710");
        if (!isSledAvailable()) {
            return -1;
        } else {
            this.setState(0, this.getState());
            this.setState(32, 0);
            DYNUpdater.clear();
            CommandState.reset();
            CommandState.setCommand(10);

            int killCode = ByteUtils.parseKillPassword(killPassword);
            int accessCode = ByteUtils.parsePassword(accessPassword);
            byte[] killPwd = ByteUtils.intToBytes(killCode);
            byte[] accessPwd = ByteUtils.intToBytes(accessCode);
            // Layout: [0]=0, [1]=40, kill password at 2..5 and access password from index 6. The
            // fixed 6 assumes the kill password converts to exactly four bytes.
            byte[] res = new byte[killPwd.length + 2 + accessPwd.length];
            res[0] = 0;
            res[1] = 40;
            System.arraycopy(killPwd, 0, res, 2, killPwd.length);
            System.arraycopy(accessPwd, 0, res, 6, accessPwd.length);
            sendControl(res);
            startAccessCmdResponseThreadE710(0L);

            return 0;
        }
    }

    /**
     * Like writeData but with header byte 56, command 2 and pending state 64. A data length that
     * is not a multiple of 4 characters returns -1 and leaves the state unchanged.
     */
    protected int blockWrite(int mb, int sa, String wmb, String accessPassword) {
        Logger.log(3, false, TAG, "indyBlockWriteE710");
        if (!isSledAvailable()) {
            return -1;
        } else {
            DYNUpdater.clear();
            CommandState.reset();
            CommandState.setCommand(2);
            int wmbLength = wmb.length();
            if (wmbLength % 4 == 0) {
                int wmbLengthIn32Bit = wmbLength / 4;
                int passwordValue = ByteUtils.parsePassword(accessPassword);
                this.setState(0, this.getState());
                this.setState(64, 0);
                byte[] wmbBytes = ByteUtils.hexToBytes(wmb);
                byte[] res = new byte[wmbBytes.length + 11];
                res[0] = 0;
                res[1] = 56;
                // The bank is narrowed to one byte by the cast, keeping only its low 8 bits.
                res[2] = ((byte) mb);
                byte[] saBytes = ByteUtils.intToBytes(sa);
                System.arraycopy(saBytes, 0, res, 3, saBytes.length);
                System.arraycopy(wmbBytes, 0, res, 7, wmbBytes.length);
                // The password always takes the four bytes after the data. With 8 hex characters
                // (4 bytes) the frame is 15 bytes and the password sits at 11..14.
                System.arraycopy(ByteUtils.intToBytes(passwordValue), 0, res, 7 + wmbBytes.length, 4);
                this.sendControl(res);
                this.startAccessCmdResponseThreadE710(0L);
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Erases wLength words from offset sa under command 9 with pending state 128. Apart from an
     * unavailable sled it always returns 0.
     */
    protected int blockErase(int mb, int sa, int wLength, String pwd) {
        Logger.log(3, false, TAG, "indyBlockEraseE710");

        if (!isSledAvailable()) {
            return -1;
        } else {
            setState(0, this.getState());
            setState(128, 0);
            DYNUpdater.clear();
            CommandState.reset();
            CommandState.setCommand(9);
            byte[] pwdByte = ByteUtils.intToBytes(
                    ByteUtils.parsePassword(pwd)
            );
            byte[] bankOffset = ByteUtils.intToBytes(sa);
            byte[] wCount = ByteUtils.intToBytes(wLength);
            // Layout: [0]=0, [1]=58, [2] bank, [3..6] offset, [7..10] word count, [11..14]
            // password. The fixed offsets assume four-byte conversions.
            byte[] res = new byte[bankOffset.length + 3 + wCount.length + pwdByte.length];
            res[0] = 0;
            res[1] = 58;
            res[2] = (byte) mb;
            System.arraycopy(bankOffset, 0, res, 3, bankOffset.length);
            System.arraycopy(wCount, 0, res, 7, wCount.length);
            System.arraycopy(pwdByte, 0, res, 11, pwdByte.length);
            sendControl(res);
            this.startAccessCmdResponseThreadE710(0L);
            return 0;
        }
    }

    /**
     * Perma-locks a range of blocks under command 7 with pending state 256. The frame is a fixed
     * 12 bytes.
     */
    protected int blockPermaLock(int mb, int blockPointer, int blockRange, int lockMask, String pwd) {
        Logger.log(3, false, TAG, "indyBlockPermaLockE710");
        if(!isSledAvailable()) {
            return -1;
        }

        setState(0, this.getState());
        setState(256, 0);
        DYNUpdater.clear();
        CommandState.reset();
        CommandState.setCommand(7);

        byte[] res = new byte[12];
        byte[] pwdData = ByteUtils.intToBytes(ByteUtils.parsePassword(pwd));
        res[0] = 0;
        res[1] = 57;
        res[2] = (byte)(mb & 0xFF);
        // blockPointer and lockMask are written high byte first. For example, blockPointer 0x0102
        // puts 1 at index 3 and 2 at index 4, and bits above 16 are dropped.
        res[3] = (byte)(blockPointer >> 8 & 0xFF);
        res[4] = (byte)(blockPointer & 0xFF);
        // Only one byte of range is sent, so any value above 255 wraps.
        res[5] = (byte)(blockRange & 0xFF);
        res[6] = (byte)(lockMask >> 8 & 0xFF);
        res[7] = (byte)(lockMask & 0xFF);

        System.arraycopy(pwdData, 0, res, 8, pwdData.length);

        sendControl(res);
        startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    /**
     * Sends a single SD command byte and returns the last response as a string. It returns "-1" if
     * the sled is unavailable, the command is not in the switch, or sendByte reports zero or fewer
     * bytes sent.
     */
    protected String processSdCommand(byte cmd) {

        Logger.log(3, false, TAG, "processSDCmdStringE710 1");
        if (!isSledAvailable()) {
            return Integer.toString(-1);
        }

        CommandState.reset();
        // The SD command is recorded before the state changes, and even when the command later
        // turns out to be unsupported.
        CommandState.setSdCommand(cmd);

        // each supported SD command has its own pending state
        switch (cmd) {
            // These cases are negative because Java bytes are signed, so command values above 127
            // appear here below zero.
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
            case 6:
                setState(66416, 0);
                break;
            case 9:
                setState(66080, 0);
                break;
            case 16:
                setState(65856, 0);
                break;
            case 75:
                setState(67328, 0);
                break;
            case 23:
                setState(66400, 0);
                break;
            case 24:
                setState(66560, 0);
                break;
            default:
                // An unsupported command restores state 0 with the current state as the second
                // argument, and nothing is sent.
                setState(0, getState());
                return Integer.toString(-1);
        }

        if (sendByte(cmd) <= 0) {
            // On a failed send the state is restored in the same way, so the pending SD state set
            // above does not persist.
            setState(0, getState());
            return Integer.toString(-1);
        }

        // The response thread is started only after the byte has been sent successfully.
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmdStringE710 1");

        // The result is whatever getLastResponse holds once startSDResponseThread returns.
        String responseString = getLastResponse();

        return responseString;
    }


}
