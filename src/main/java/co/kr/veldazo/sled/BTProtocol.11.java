/*
 * Turns reader requests into sequences of MAC register writes through the inherited
 * writeMacRegister and setRegister helpers, and turns sled events into notifyCallback codes. Most
 * tag operations follow one pattern: check isSledAvailable, pass through state 0 into their own
 * state value (2 inventory, 1 custom inventory, 4 read, 8 write, 16 lock, 32 kill, 64 block write,
 * 128 erase, 256 permalock), reset CommandState and record a command number, load parameter
 * registers in the 0x0A00 range, and write a code to 0xF000 as the final step. Region setup fills
 * ReaderConfig with a channel plan and programs it as a hopping table through registers 0xc01 to
 * 0xc04. These methods return 0 once their registers are written and do not wait for a tag reply.
 * The two OEM register writers run on their own thread and report through delayed messages.
 */
package co.kr.veldazo.sled;

class BTProtocol extends BaseProtocol {
    private static final String TAG;
    protected static final Object LOCK;
    /**
     * Written only by onHotswapChanged in the code here: true when the reported value is 0, false
     * when it is 1.
     */
    private boolean busy;
    /**
     * Bank, address and data size from the most recent startCustomInventory call, in the order
     * commandArg1, commandArg2, commandArg3.
     */
    int commandArg2, commandArg1, commandArg3;
    /**
     * Access password string passed to the most recent startCustomInventory call.
     */
    String lastCommand;
    /**
     * Both handlers are built with this instance while fields are initialised, so they receive a
     * reference before the constructor body has run.
     */
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler handler2 = new BTHandler(this);

    boolean statusFlag = false;
    int statusCode = 0;

    int statusLevel = 1;

    String statusMessage = "";

    protected int mode = 0;
    /**
     * Callback used by fireTriggerAction; while it is null, fireTriggerAction returns -1.
     */
    ITriggerAction triggerAction = null;
    /**
     * Provides the receive buffer cleared before each inventory start and the session reset when
     * custom inventory starts or stops.
     */
    private BluetoothInterface bluetoothInterface;

    /**
     * Loads the channel plan for the configured region into ReaderConfig, shuffles a hopping
     * order, then programs each slot through 0xc01 (slot index), 0xc03 (channel value), 0xc04
     * (hop_symbol) and 0xc02 (flag). Returns -1 for an unknown region, a country of 0, or a
     * non-positive result from the last register write, and 0 otherwise. country sets the slot
     * count and igs gates the 0xc02 flag in the shuffled path.
     */
    private int setFrequencyHoppingTable(int country, boolean igs) {
        Logger.log(3, false, TAG, "indy_set_frequency_hopping_table");

        int region = ReaderConfig.getRegion();
        // A region of -1 counts as unset: region 1 is stored and read back, so this method and
        // later callers see the same value.
        if (region == -1) {
            ReaderConfig.setRegion(1);
            region = ReaderConfig.getRegion();
        }


        // Each case sets the channel count, the base channel, the step between channels, and a
        // parameter placed in bits 16 and up of every 0xc03 value. Several codes share a plan,
        // such as 1 and 31 or 8, 19, 22 and 25. Any code not listed, such as 38, returns -1 before
        // the hopping table is touched.
        switch (region) {
            case 0:
                ReaderConfig.setChannelCount(6);
                ReaderConfig.setBaseChannel(9173);
                ReaderConfig.setChannelStep(6);
                ReaderConfig.setChannelParam(60);
                break;
            case 1:
            case 31:
                ReaderConfig.setChannelCount(4);
                ReaderConfig.setBaseChannel(8657);
                ReaderConfig.setChannelStep(6);
                ReaderConfig.setChannelParam(60);
                break;
            case 2:
            case 33:
            case 35:
                ReaderConfig.setChannelCount(50);
                ReaderConfig.setBaseChannel(3611);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 3:
                ReaderConfig.setChannelCount(12);
                ReaderConfig.setBaseChannel(3681);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 4:
                ReaderConfig.setChannelCount(4);
                ReaderConfig.setBaseChannel(3701);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            // Region 5 declares 35 channels but writes them as two runs, one from the base and one
            // from 3661, in the region == 5 branches below.
            case 5:
                ReaderConfig.setChannelCount(35);
                ReaderConfig.setBaseChannel(3611);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 6:
                ReaderConfig.setChannelCount(4);
                ReaderConfig.setBaseChannel(3693);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 7:
                ReaderConfig.setChannelCount(16);
                ReaderConfig.setBaseChannel(7365);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                ReaderConfig.setChannelCount(10);
                ReaderConfig.setBaseChannel(3681);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 9:
                ReaderConfig.setChannelCount(4);
                ReaderConfig.setBaseChannel(8651);
                ReaderConfig.setChannelStep(6);
                ReaderConfig.setChannelParam(60);
                break;
            case 10:
                ReaderConfig.setChannelCount(6);
                ReaderConfig.setBaseChannel(3681);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 11:
            case 15:
                ReaderConfig.setChannelCount(4);
                ReaderConfig.setBaseChannel(8657);
                ReaderConfig.setChannelStep(6);
                ReaderConfig.setChannelParam(60);
                break;
            case 12:
                ReaderConfig.setChannelCount(1);
                ReaderConfig.setBaseChannel(9163);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(60);
                break;
            // Regions 13 and 14 share base 9168. Their first three indexes get fixed values and
            // the rest count from 9204, in the branches below.
            case 13:
                ReaderConfig.setChannelCount(6);
                ReaderConfig.setBaseChannel(9168);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(60);
                break;
            case 14:
                ReaderConfig.setChannelCount(19);
                ReaderConfig.setBaseChannel(9168);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(60);
                break;
            case 16:
                ReaderConfig.setChannelCount(8);
                ReaderConfig.setBaseChannel(3677);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 17:
                ReaderConfig.setChannelCount(2);
                ReaderConfig.setBaseChannel(8677);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(60);
                break;
            case 18:
                ReaderConfig.setChannelCount(11);
                ReaderConfig.setBaseChannel(3689);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 20:
            case 40:
                ReaderConfig.setChannelCount(25);
                ReaderConfig.setBaseChannel(3661);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 21:
                ReaderConfig.setChannelCount(4);
                ReaderConfig.setBaseChannel(3673);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 23:
                ReaderConfig.setChannelCount(17);
                ReaderConfig.setBaseChannel(9156);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(60);
                break;
            case 24:
            case 27:
                ReaderConfig.setChannelCount(12);
                ReaderConfig.setBaseChannel(3689);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 26:
                ReaderConfig.setChannelCount(22);
                ReaderConfig.setBaseChannel(3665);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 28:
                ReaderConfig.setChannelCount(10);
                ReaderConfig.setBaseChannel(3675);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 29:
            case 36:
                ReaderConfig.setChannelCount(3);
                ReaderConfig.setBaseChannel(8663);
                ReaderConfig.setChannelStep(6);
                ReaderConfig.setChannelParam(60);
                break;
            case 30:
                ReaderConfig.setChannelCount(12);
                ReaderConfig.setBaseChannel(3661);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            // Region 32 uses 17 channels, written as a 12-channel run from the base and a second
            // run from 3701.
            case 32:
                ReaderConfig.setChannelCount(17);
                ReaderConfig.setBaseChannel(3653);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 34:
                ReaderConfig.setChannelCount(10);
                ReaderConfig.setBaseChannel(3681);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            case 37:
                ReaderConfig.setChannelCount(4);
                ReaderConfig.setBaseChannel(8663);
                ReaderConfig.setChannelStep(6);
                ReaderConfig.setChannelParam(60);
                break;
            case 39:
                ReaderConfig.setChannelCount(18);
                ReaderConfig.setBaseChannel(3675);
                ReaderConfig.setChannelStep(2);
                ReaderConfig.setChannelParam(24);
                break;
            default:
                return -1;
        }

        // fill the hopping table with a random permutation of the channel indexes
        ReaderConfig.clearHoppingTable();
        // Rejection sampling: each slot draws a value from uniform(channelCount). If an earlier
        // slot already holds that value, i is decremented so the same slot draws again, which
        // leaves no two slots holding the same value.
        for (int i = 0; i < ReaderConfig.getChannelCount(); i++) {
            int hop_table = (int) (uniform(ReaderConfig.getChannelCount()));
            // The for header resets j to 0, and j reaches i only when no duplicate was found. For
            // slot 0 the inner loop never runs, so the first draw is stored at once.
            int j = i;
            for (j = 0; j < i; j++) {
                if (ReaderConfig.getHoppingEntry(j) == hop_table) {
                    i--;
                    break;
                }
            }
            if (j == i) {
                ReaderConfig.setHoppingEntry(i, hop_table);
            }
        }

        // The channel plan and the shuffled table are already written to ReaderConfig at this
        // point, so a country of 0 returns -1 with them changed.
        if (country == 0) {
            Logger.log(0, true, BTProtocol.TAG, "FS_NONE error");
            return -1;
        }

        int count;
        // Country 2 programs 50 slots whatever the region's channel count is. Any other nonzero
        // country programs exactly the channel count, for example 4 slots for region 1.
        if (country == 2) {
            count = 50;
        } else {
            count = ReaderConfig.getChannelCount();
        }

        int ret = 0;

        // The same hop_symbol is written to 0xc04 for every slot. mapCmdCode(region) returning 1
        // selects the first constant, and any other result selects the second.
        int hop_symbol = this.mapCmdCode(region) == 1 ? 336003840 : 336003328;

        // Shuffled path: slot i takes the channel named by hopping entry i. The general value is
        // base + step * entry, with channelParam shifted into the upper half. For region 1, entry
        // 2: 8657 + 6*2 = 8669, plus 60 << 16 = 3932160, gives 3940829.
        if (ReaderConfig.useHoppingTable()) {
            for (int i = 0; i < count; i++) {
                writeMacRegister(0xc01, i);
                // Region 5 entries 0-9 count up from the base 3611, and entries 10 and above
                // restart from 3661, so entry 12 gives 3661 + 2*2 = 3665.
                if (region == 5) {
                    if (ReaderConfig.getHoppingEntry(i) < 10) {
                        writeMacRegister(0xc03, (ReaderConfig.getBaseChannel() + (ReaderConfig.getChannelStep() * ReaderConfig.getHoppingEntry(i))) | (ReaderConfig.getChannelParam() << 16));
                    } else {
                        writeMacRegister(0xc03, (3661 + ReaderConfig.getChannelStep() * (ReaderConfig.getHoppingEntry(i) - 10)) | (ReaderConfig.getChannelParam() << 16));
                    }
                } else if (region == 32) {
                    // Region 32 entries 0-11 follow the base 3653, and entry 12 onward continues
                    // from 3701, so entry 14 gives 3701 + 2*2 = 3705.
                    if (ReaderConfig.getHoppingEntry(i) < 12) {
                        writeMacRegister(0xc03, (ReaderConfig.getBaseChannel() + (ReaderConfig.getChannelStep() * ReaderConfig.getHoppingEntry(i))) | (ReaderConfig.getChannelParam() << 16));
                    } else {
                        writeMacRegister(0xc03, (3701 + ReaderConfig.getChannelStep() * (ReaderConfig.getHoppingEntry(i) - 12)) | (ReaderConfig.getChannelParam() << 16));
                    }

                } else if (region == 13 || region == 14) {
                    // Entry 0 uses the base and entries 1 and 2 use fixed values. Entry 3 onward
                    // counts from 9180 + 24 = 9204, so entry 5 gives 9204 + 2*2 = 9208.
                    if (ReaderConfig.getHoppingEntry(i) < 3) {
                        if (ReaderConfig.getHoppingEntry(i) == 0) {
                            writeMacRegister(0xC03, ReaderConfig.getBaseChannel() | (ReaderConfig.getChannelParam() << 16));
                        } else if (ReaderConfig.getHoppingEntry(i) == 1) {
                            writeMacRegister(0xC03, 0x23DC | (ReaderConfig.getChannelParam() << 16));
                        } else if (ReaderConfig.getHoppingEntry(i) == 2) {
                            writeMacRegister(0xC03, 0x23E8 | (ReaderConfig.getChannelParam() << 16));
                        }
                    } else {
                        writeMacRegister(0xC03, (9180 + 24 + ReaderConfig.getChannelStep() * (ReaderConfig.getHoppingEntry(i) - 3)) | (ReaderConfig.getChannelParam() << 16));
                    }
                } else {
                    writeMacRegister(0xc03, (ReaderConfig.getBaseChannel() + (ReaderConfig.getChannelStep() * ReaderConfig.getHoppingEntry(i))) | (ReaderConfig.getChannelParam() << 16));
                }

                // ret keeps only the latest result, so the check after the loop reflects the final
                // 0xc02 write alone.
                ret = writeMacRegister(0xc04, hop_symbol);
                // The flag is 1 only when igs is set and the slot lies within the channel count.
                // The extra slots written when country is 2 therefore get 0.
                ret = writeMacRegister(0xc02, (igs && i < ReaderConfig.getChannelCount()) ? 1 : 0);

            }
        } else {
            // Unshuffled path: slot i gets channel i in ascending order. The per-region formulas
            // are the same as above, with i in place of the hopping entry.
            for (int i = 0; i < count; i++) {
                writeMacRegister(0xc01, i);

                if (region == 5) {
                    if (i < 10) {
                        writeMacRegister(0xc03, (ReaderConfig.getBaseChannel() + (ReaderConfig.getChannelStep() * i)) | (ReaderConfig.getChannelParam() << 16));
                    } else {
                        writeMacRegister(0xc03, (3661 + ReaderConfig.getChannelStep() * (i - 10)) | (ReaderConfig.getChannelParam() << 16));
                    }
                } else if (region == 32) {
                    if (i < 12) {
                        writeMacRegister(0xc03, (ReaderConfig.getBaseChannel() + (ReaderConfig.getChannelStep() * i)) | (ReaderConfig.getChannelParam() << 16));
                    } else {
                        writeMacRegister(0xc03, (3701 + ReaderConfig.getChannelStep() * (i - 12)) | (ReaderConfig.getChannelParam() << 16));
                    }
                } else if (region == 13 || region == 14) {
                    if (i < 3) {
                        if (i == 0) {
                            writeMacRegister(0xC03, ReaderConfig.getBaseChannel() | (ReaderConfig.getChannelParam() << 16));
                        } else if (i == 1) {
                            writeMacRegister(0xC03, 0x23DC | (ReaderConfig.getChannelParam() << 16));
                        } else if (i == 2) {
                            writeMacRegister(0xC03, 0x23E8 | (ReaderConfig.getChannelParam() << 16));
                        }
                    } else {
                        writeMacRegister(0xC03, (9180 + 24 + ReaderConfig.getChannelStep() * (i - 3)) | (ReaderConfig.getChannelParam() << 16));
                    }
                } else {
                    writeMacRegister(0xc03, (ReaderConfig.getBaseChannel() + (ReaderConfig.getChannelStep() * i)) | (ReaderConfig.getChannelParam() << 16));
                }

                ret = writeMacRegister(0xc04, hop_symbol);
                // Here the flag marks a single slot, the one equal to
                // ReaderConfig.getLastChannelIndex(), and igs has no effect.
                ret = writeMacRegister(0xc02, i == ReaderConfig.getLastChannelIndex() ? 1 : 0);
            }
        }

        // The earlier writes are not checked, so only a result of 0 or below from this last write
        // fails the setup.
        if (ret <= 0) {
            Logger.log(0, true, BTProtocol.TAG, "Region data write error = " + ret);
            return -1;
        }

        return 0;
    }

    /**
     * Writes a fixed value to 0x009F, then writes 0x008C with the link profile in the second byte
     * and 1 in the low byte; profile 2 gives 0x0201. Only the second write's result is returned.
     */
    private int setLinkProfile() {
        Logger.log(3, false, TAG, "indy_set_link_profile");
        setRegister((short) 0x009F, 0x01111110);
        return setRegister((short) 0x008C, (ReaderConfig.getLinkProfile() << 8) | 0x01);
    }

    /**
     * Copies ReaderConfig's power limit into register 0x00A6 and returns the result of the write.
     */
    private int setPowerLimitation() {
        Logger.log(3, false, TAG, "indy_set_power_limitation");
        return setRegister((short) 0x00A6, ReaderConfig.getPowerLimit());
    }

    /**
     * Copies ReaderConfig's baud rate into register 0x00A4 and returns the result of the write.
     */
    private int setBaudRate() {
        Logger.log(3, false, TAG, "indy_set_baud_rate");
        return setRegister((short) 0x00A4, ReaderConfig.getBaudRate());
    }

    /**
     * Returns -1 and does nothing when no action is registered; otherwise it passes type to the
     * action and returns 0.
     */
    protected int fireTriggerAction(int type) {
        if (triggerAction != null) {
            triggerAction.onTriggerAction(type);
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Clears the trigger action and ReaderConfig's switch action command together.
     */
    protected void clearTriggerAction() {
        triggerAction = null;
        ReaderConfig.setSwitchActionCommand(null);
    }

    /**
     * Replaces any previous action. Passing null makes fireTriggerAction return -1, as
     * clearTriggerAction does, but leaves ReaderConfig's switch action command in place.
     */
    protected int setTriggerAction(ITriggerAction action) {
        triggerAction = action;
        return 0;
    }

    /**
     * Reports code 0x29 here and 0x2a on release, with 1 as the first callback argument. Both
     * return -1 without notifying when the sled is unavailable.
     */
    protected int indyPress() {
        Logger.log(3, false, TAG, "indyPress");
        if (isSledAvailable() == false) return -1;
        notifyCallback(1, 0x29, 0, null);
        return 0;
    }

    protected int indyRelease() {
        Logger.log(3, false, TAG, "indyRelease");
        if (isSledAvailable() == false) return -1;
        notifyCallback(1, 0x2a, 0, null);
        return 0;
    }

    /**
     * Same availability check as indyPress, but press and release report 0x56 and 0x57 with 4 as
     * the first argument.
     */
    protected int newTriggerPress() {
        Logger.log(3, false, TAG, "newTriggerPress");
        if (isSledAvailable() == false) return -1;
        notifyCallback(4, 0x56, 0, null);
        return 0;
    }

    protected int newTriggerRelease() {
        Logger.log(3, false, TAG, "newTriggerRelease");
        if (isSledAvailable() == false) return -1;
        notifyCallback(4, 0x57, 0, null);
        return 0;
    }

    /**
     * Passes the raw battery value as the third callback argument under code 0x2b, with no range
     * check.
     */
    protected void onBatteryChanged(int value) {
        Logger.log(3, false, TAG, "batteryChanged value = " + value);
        notifyCallback(1, 0x2b, value, null);
    }

    /**
     * Only values 0 and 1 are reported, under code 0x2d; any other value is logged and dropped.
     */
    protected void onModeChanged(int value) {
        Logger.log(3, false, TAG, "modeChanged value = " + value);
        if (value == 0 || value == 1) {
            notifyCallback(1, 0x2d, value, null);
        }
    }

    /**
     * Accepts only 0 and 1. Value 0 sets busy and value 1 clears it, and both are reported under
     * code 0x45.
     */
    protected void onHotswapChanged(int value) {
        Logger.log(3, false, TAG, "hotswapChanged value = " + value);
        if (value == 0 || value == 1) {
            busy = value == 0;
            notifyCallback(1, 0x45, value, null);
        }
    }

    /**
     * Acts only in state 2 (inventory) or 0, so in another state, such as a memory read, the event
     * is ignored. The state is then forced to 0. Cause 0x14 is reported as -37 under code 0x2e,
     * and other causes pass through unchanged.
     */
    protected void onSledInventoryStateChanged(int cause) {
        if (getState() != 2 && getState() != 0) return;

        setState(0, getState());
        if (cause == 0x14) cause = -37;
        Logger.log(0, true, TAG, "sledInventoryStateChanged reason = " + cause);
        notifyCallback(1, 0x2e, cause, null);
    }

    /**
     * Starts inventory with RSSI filtering. State goes to 0, an empty prefixed frame is sent and
     * the receive buffer is cleared, all before state 2 is set, so no earlier bytes remain when
     * the run begins. stopInventory reads the stored entireTag flag and clears the RSSI registers
     * written here.
     */
    protected int startInventoryRssi(boolean entireTag, boolean returnEpc, int threshold) {
        Logger.log(3, false, TAG, "indyInventory 3");
        if (isSledAvailable() == false) return -1;
        setState(0, getState());
        sendDataPrefixed(new byte[]{});
        bluetoothInterface.clearReceived();
        setState(2, 0);
        CommandState.reset();
        CommandState.setCommand(18);
        this.entireTagInventory = entireTag;
        this.returnEpcInventory = returnEpc;
        this.inventoryOption3 = false;
        this.inventoryOption4 = false;
        this.inventoryOption5 = false;
        this.inventoryOption6 = false;
        // 0x0700 gets 0xFFFF when the entire tag is requested and 1 otherwise.
        if (entireTag) {
            writeMacRegister(0x0700, 0xFFFF);
        } else {
            writeMacRegister(0x0700, 1);
        }
        // two's complement negation of (threshold * -10)
        int thres = ~(threshold * -10) + 1;
        String hex = ByteUtils.toHexString(ByteUtils.toBytes(thres));
        int val = ByteUtils.parseInt(hex, 16);
        Logger.log(3, true, TAG, "threshold = " + val);
        int actualThr;

        // 0x12 is the value logged as enabling RSSI filtering. stopInventory writes 0 to this
        // register and to 0x0908.
        actualThr = writeMacRegister(0x0907, 0x12);
        Logger.log(3, true, TAG, "BT ENABLE INV WITH RSSI_FILTERING = " + actualThr);

        actualThr = writeMacRegister(0x0908, val);
        Logger.log(3, true, TAG, "BT ENABLE INV WITH RSSI_THRESHOLD = " + actualThr);

        // DYNUpdater.begin runs before the 0x000F command write to 0xF000, which is the last write
        // of each inventory start in this class.
        DYNUpdater.begin();
        writeMacRegister(0xF000, 0x000F);

        return 0;
    }

    /**
     * Same start sequence as startInventoryRssi but without the RSSI registers. All six options
     * are stored in inherited fields, and only option6 changes a register here, choosing 0x0212
     * rather than 0x0210 for 0x0201.
     */
    protected int startInventoryFlags(boolean entireTag, boolean returnEpc, boolean option3, boolean option4, boolean option5, boolean option6) {
        Logger.log(3, false, TAG, "indyInventory 2");
        if (isSledAvailable() == false) return -1;
        setState(0, getState());
        sendDataPrefixed(new byte[]{});
        bluetoothInterface.clearReceived();
        setState(2, 0);
        CommandState.reset();
        CommandState.setCommand(18);
        this.entireTagInventory = entireTag;
        this.returnEpcInventory = returnEpc;
        this.inventoryOption3 = option3;
        this.inventoryOption4 = option4;
        this.inventoryOption5 = option5;
        this.inventoryOption6 = option6;
        if (entireTag) {
            writeMacRegister(0x0700, 0xFFFF);
        } else {
            writeMacRegister(0x0700, 1);
        }

        if (option6)
            writeMacRegister(0x0201, 0x0212);
        else
            writeMacRegister(0x0201, 0x0210);

        DYNUpdater.begin();
        writeMacRegister(0xF000, 0x000F);
        return 0;
    }

    /**
     * Neither writes 0x0700 nor updates the inventory option fields. stopInventory therefore acts
     * on whatever entireTagInventory the previous start call left.
     */
    protected int startInventory() {
        Logger.log(3, false, TAG, "indyInventory");
        if (isSledAvailable() == false) return -1;
        setState(0, getState());
        sendDataPrefixed(new byte[]{});
        bluetoothInterface.clearReceived();
        setState(2, 0);
        CommandState.reset();
        CommandState.setCommand(18);
        DYNUpdater.begin();
        writeMacRegister(0xF000, 0x000F);

        return 0;
    }

    /**
     * Clears the RSSI filtering registers first in every state, so even a call that returns -11
     * changes them.
     */
    protected int stopInventory() {
        Logger.log(3, false, TAG, "indyStop::state = " + getState());
        if (isSledAvailable() == false) return -1;
        int actualThr;

        actualThr = writeMacRegister(0x0907, 0);
        Logger.log(3, true, TAG, "BT STOP INV_RSSI_FILTERING = " + actualThr);

        actualThr = writeMacRegister(0x0908, 0);
        Logger.log(3, true, TAG, "BT STOP INV_RSSI_FILTERING_THRESHOLD = " + actualThr);


        if (getState() == 2) {
            CommandState.reset();
            CommandState.setCommand(1);
            // Entire-tag runs end through radioAbortOperation and return -17 if it reports
            // non-zero; this branch does not itself set state 0. The other branch sets state 0,
            // sends an empty frame and waits 300 ms.
            if (entireTagInventory) {
                if (radioAbortOperation() != 0) return -17;
                sendDataPrefixed(new byte[]{});
            } else {
                setState(0, getState());
                sendDataPrefixed(new byte[]{});
                ByteUtils.sleep(300L);
            }
            return 0;
        }
        // State 1 is the state set by startCustomInventory. The state moves to 0 with the same
        // second argument that method uses, and the session is reset after a 300 ms wait.
        if (getState() == 1) {
            CommandState.reset();
            CommandState.setCommand(1);
            setState(0, 13238271);
            ByteUtils.sleep(300L);
            bluetoothInterface.session.reset();
            return 0;
        }
        // Reached when the state is neither 2 nor 1.
        return -11;
    }


    /**
     * Stores its arguments and enters state 1, which stopInventory recognises. It then resets the
     * session and loads bank into 0x0A02, address into 0x0A03, size into 0x0A04 and password into
     * 0x0A06 before writing 1 to 0xF000. readMemory, writeMemory, eraseMemoryBlock and
     * permaLockBlock use the same register layout and differ in state value, CommandState number
     * and 0xF000 code.
     */
    protected int startCustomInventory(int bank, int address, int dataSize, String accessPassword) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        if (isSledAvailable() == false) return -1;

        commandArg1 = (bank);
        commandArg2 = (address);
        commandArg3 = (dataSize);
        lastCommand = (accessPassword);

        // The state passes through 0 before 1, as in the other start methods. DYNUpdater.begin is
        // called both before and after the session reset.
        setState(0, 13238271);
        setState(1, 0);
        DYNUpdater.begin();
        CommandState.reset();
        CommandState.setCommand(47);
        bluetoothInterface.session.reset();
        DYNUpdater.begin();

        int kk = ByteUtils.passwordToInt(accessPassword);
        writeMacRegister(0x0A02, bank);
        writeMacRegister(0x0A03, address);
        writeMacRegister(0x0A04, dataSize);
        writeMacRegister(0x0A06, kk);
        writeMacRegister(0xF000, 1);

        return 0;
    }

    /**
     * Sends the same registers and command as startCustomInventory but skips the availability
     * check, the state changes and the session reset. It also leaves commandArg1-3 and lastCommand
     * untouched, so the sled must already be ready when it is called.
     */
    protected int startCustomReadUnchecked(int bank, int address, int size, String accessPassword) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        DYNUpdater.begin();
        CommandState.reset();
        CommandState.setCommand(47);
        DYNUpdater.begin();

        int kk = ByteUtils.passwordToInt(accessPassword);
        writeMacRegister(0x0A02, bank);
        writeMacRegister(0x0A03, address);
        writeMacRegister(0x0A04, size);
        writeMacRegister(0x0A06, kk);
        writeMacRegister(0xF000, 1);

        return 0;
    }

    /**
     * Enters state 4 with command 13, loads the shared 0x0A02-0x0A06 registers and writes 0x10 to
     * 0xF000. The data read is not returned by this method.
     */
    protected int readMemory(int bank, int address, int nLength, String accessPassword) {
        Logger.log(3, false, TAG, "indyRead");
        if (isSledAvailable() == false) return -1;

        setState(0, getState());
        setState(4, 0);
        DYNUpdater.begin();
        CommandState.reset();
        CommandState.setCommand(13);

        int kk = ByteUtils.passwordToInt(accessPassword);
        writeMacRegister(0x0A02, bank);
        writeMacRegister(0x0A03, address);
        writeMacRegister(0x0A04, nLength);
        writeMacRegister(0x0A06, kk);
        writeMacRegister(0xF000, 0x10);
        return 0;
    }

    /**
     * Accepts only whole 4-character words. CommandState gets the command number before the length
     * check, so a 6-character string returns -1 with CommandState already changed and no registers
     * written.
     */
    protected int writeMemory(int bank, int address, String data, String accessPassword, int command) {
        Logger.log(3, false, TAG, "indyWrite");
        if (isSledAvailable() == false) return -1;
        DYNUpdater.begin();

        CommandState.reset();
        CommandState.setCommand(command);

        int dataLength = data.length();    // four characters per word
        if (dataLength % 4 != 0) {
            return -1;
        }

        dataLength = (dataLength / 4);
        char[] cData = data.toCharArray();
        // intData holds 100 words and the loop below indexes it up to dataLength - 1, so data must
        // stay within 400 characters.
        int[] intData = new int[100];
        ByteUtils.hexCharsToWords(intData, cData);
        int password = ByteUtils.passwordToInt(accessPassword);
        setState(0, getState());
        setState(8, 0);
        writeMacRegister(0x0A02, bank);
        writeMacRegister(0x0A03, address);
        writeMacRegister(0x0A06, password);
        writeMacRegister(0x0A04, dataLength);
        // Word i goes to register 0x0A09 + i with i in bits 16 and up, so the second word reaches
        // 0x0A0A as word | 0x10000. The short cast keeps each register number within 16 bits.
        for (int i = 0; i < dataLength; i++) {
            writeMacRegister((short) (0x0A09 + i), intData[i] | i << 16);
        }
        writeMacRegister(0xF000, 17);

        return 0;
    }

    /**
     * Lock runs in state 16 with command 12 and 0xF000 code 18. Only word 0 of each parsed array
     * is used.
     */
    protected int lockMemory(String mask, String action, String accessPassword) {
        Logger.log(3, false, TAG, "indyLock");
        if (isSledAvailable() == false) return -1;

        setState(0, getState());
        setState(16, 0);
        DYNUpdater.begin();
        CommandState.reset();
        CommandState.setCommand(12);


        char[] cAction = action.toCharArray();
        char[] cMask = mask.toCharArray();

        int[] intAction = new int[16];
        ByteUtils.hexCharsToWords(intAction, cAction);
        int[] intMask = new int[16];
        ByteUtils.hexCharsToWords(intMask, cMask);


        int password = ByteUtils.passwordToInt(accessPassword);
        // Action fills the low bits and mask is shifted left by 10, so first words of 3 and 3 give
        // 3 | 3 << 10 = 0xC03 in 0x0A05.
        int lockMask = (intAction[0] << 0) | (intMask[0] << 10);

        writeMacRegister(0x0A06, password);
        writeMacRegister(0x0A05, lockMask);
        writeMacRegister(0xF000, 18);

        return 0;
    }

    /**
     * Kill runs in state 32 with command 10 and code 19. The first argument goes through hexToInt
     * into 0x0A07 and the second through passwordToInt into 0x0A06.
     */
    protected int killTag2(String killPassword, String data) {
        Logger.log(3, false, TAG, "indyKill");
        if (isSledAvailable() == false) return -1;


        setState(0, getState());
        setState(32, 0);
        DYNUpdater.begin();
        CommandState.reset();
        CommandState.setCommand(10);

        int data1 = ByteUtils.hexToInt(killPassword);

        int password = ByteUtils.passwordToInt(data);

        writeMacRegister(0x0A07, data1);
        writeMacRegister(0x0A06, password);
        writeMacRegister(0xF000, 19);
        return 0;
    }

    /**
     * Block write runs in state 64 with command 2 and code 31. It uses the same length rule and
     * early -1 as writeMemory, with CommandState set before the check.
     */
    protected int writeMemoryBlock(int bank, int address, String data, String accessPassword) {
        Logger.log(3, false, TAG, "indyBlockWrite");

        if (isSledAvailable() == false) return -1;


        DYNUpdater.begin();
        CommandState.reset();
        CommandState.setCommand(2);

        int dataLength = data.length();    // four characters per word
        if (dataLength % 4 != 0) {
            return -1;
        }

        dataLength = (dataLength / 4);
        char[] cData = data.toCharArray();
        int[] intData = new int[100];
        ByteUtils.hexCharsToWords(intData, cData);

        int password = ByteUtils.passwordToInt(accessPassword);

        setState(0, getState());
        setState(64, 0);
        writeMacRegister(0x0A02, bank);
        writeMacRegister(0x0A03, address);
        writeMacRegister(0x0A06, password);
        writeMacRegister(0x0A04, dataLength);

        // Each register packs two consecutive words with the even one in the upper 16 bits, so
        // words 0x1234 and 0x5678 give 0x12345678 in 0x0A09. The loop reads 2 * dataLength entries
        // of intData, while 0x0A04 holds the word count.
        for (int i = 0; i < dataLength; i++) {
            int kk = ((intData[2 * i] << 16) | (intData[2 * i + 1])) & 0xFFFFFFFF;
            writeMacRegister((short) (0x0A09 + i), kk);
        }

        writeMacRegister(0xF000, 31);

        return 0;
    }

    /**
     * Block erase runs in state 128 with command 9 and code 30. nLength goes straight into 0x0A04
     * without a check.
     */
    protected int eraseMemoryBlock(int bank, int address, int nLength, String accessPassword) {
        Logger.log(3, false, TAG, "indyBlockErase");
        if (isSledAvailable() == false) return -1;

        setState(0, getState());
        setState(128, 0);
        DYNUpdater.begin();
        CommandState.reset();
        CommandState.setCommand(9);

        int password = ByteUtils.passwordToInt(accessPassword);

        writeMacRegister(0x0A02, bank);
        writeMacRegister(0x0A03, address);
        writeMacRegister(0x0A04, nLength);
        writeMacRegister(0x0A06, password);
        writeMacRegister(0xF000, 30);

        return 0;
    }

    /**
     * Block permalock runs in state 256 with command 7 and code 46. 0x0A1A is set to 0x31 first,
     * and the caller's mask is written directly to 0x0A09.
     */
    protected int permaLockBlock(int bank, int address, int nLength, int mask, String accessPassword) {
        Logger.log(3, false, TAG, "indyBlockPermaLock");

        if (isSledAvailable() == false) return -1;

        setState(0, getState());
        setState(256, 0);
        DYNUpdater.begin();
        CommandState.reset();
        CommandState.setCommand(7);
        int[] intAction = new int[16];
        char acChar[] = {'0', '0', '0', '0'};
        ByteUtils.hexCharsToWords(intAction, acChar);
        int[] intMask = new int[16];
        char acChar1[] = {'0', '0', '0', '0'};
        ByteUtils.hexCharsToWords(intMask, acChar1);

        int password = ByteUtils.passwordToInt(accessPassword);

        int ll = intMask[0];
        int kk = intAction[0];

        writeMacRegister(0x0A1A, 0x31);
        writeMacRegister(0x0A02, bank);
        writeMacRegister(0x0A03, address);
        writeMacRegister(0x0A04, nLength);
        writeMacRegister(0x0A09, mask);
        writeMacRegister(0x0A06, password);
        writeMacRegister(0xF000, 46);

        return 0;

    }

    /**
     * Runs DYNUpdater begin, writeProfile and end in that order. Code 0x35 reports begin's outcome
     * and code 0x37 the overall outcome, each as 0 or -1. writeProfile is skipped when begin
     * fails, but end always runs, and 0x37 reports 0 only when all three succeed. The return value
     * is true in every case, so the outcome is known only from the callbacks.
     */
    protected boolean updateDynProfile1() {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile1Internal");

        DYNUpdater dynUpdater = new DYNUpdater(this);

        boolean success1 = dynUpdater.begin();
        boolean success2;
        if (success1) {
            notifyCallback(0, 0x35, 0, null);
            success2 = dynUpdater.writeProfile();
        } else {
            notifyCallback(0, 0x35, -1, null);
            success2 = false;
        }

        boolean success3 = dynUpdater.end();
        if (success1 == true && success2 == true && success3 == true) {
            notifyCallback(0, 0x37, 0, null);
        } else {
            notifyCallback(0, 0x37, -1, null);
        }

        return true;
    }

    /**
     * Sends the inherited long-valued register write to writeRegisterLong.
     */
    @Override
    protected void writeRegister(short p1, long p2) {
        writeRegisterLong(p1, p2);
    }

    /**
     * Starts a background thread and returns 0 at once, and the outcome arrives later as code
     * 0x3B. The thread reports begin with 0x39 and writes the LBT and RF mode OEM registers only
     * if begin succeeded. It always calls writeOemRegEnd and getRegSetting2(0x24) before clearing
     * the active flag.
     */
    protected int startOemRegWrite() {
        Logger.log(3, false, BTProtocol.TAG, "");

        if (this.isSledAvailable() == false) return -1;

        Thread thread = new Thread() {
            @Override
            public void run() {
                RFOemRegUtils reg = new RFOemRegUtils(BTProtocol.this);

                boolean success1 = reg.writeOemRegBegin();

                boolean success2;
                // setActive(true) comes after writeOemRegBegin, so the active flag covers the
                // register writes, the end step and the setting read, but not begin.
                setActive(true);
                if (success1) {
                    notifyCallback(0, 0x39, 0, null);
                    success2 = reg.writeLBTAndRFMode4OemReg();
                } else {
                    notifyCallback(0, 0x39, -1, null);
                    success2 = false;
                }
                boolean success3 = reg.writeOemRegEnd();
                getRegSetting2(0x24);
                setActive(false);
                if (success1 && success2 && success3) {
                    // Sent 1000 ms later, with 0 only when begin, write and end all succeeded and
                    // -1 otherwise.
                    sendDelayedMessage(0, 0x3B, 0, null, 1000L);
                    return;
                }
                sendDelayedMessage(0, 0x3B, -1, null, 1000L);
            }
        };

        String name = "";

        thread.setName(name);
        thread.start();
        return 0;
    }

    /**
     * Same thread steps, callbacks and one-second delayed result as startOemRegWrite, but the
     * middle step is writeLBTOemRegInit and the thread gets a non-empty name.
     */
    protected int startWriteLbtOemRegInit() {
        Logger.log(3, false, BTProtocol.TAG, "indyWriteLBTOemRegInit");

        if (this.isSledAvailable() == false) return -1;

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean success2;
                boolean success3;
                RFOemRegUtils reg = new RFOemRegUtils(BTProtocol.this);

                boolean success1 = reg.writeOemRegBegin();

                setActive(true);
                if (success1) {
                    notifyCallback(0, 0x39, 0, null);
                    success2 = reg.writeLBTOemRegInit();
                } else {
                    notifyCallback(0, 0x39, -1, null);
                    success2 = false;
                }
                success3 = reg.writeOemRegEnd();
                getRegSetting2(0x24);
                setActive(false);

                if (success1 && success2 && success3) {
                    sendDelayedMessage(0, 0x3b, 0, null, 1000L);
                } else {
                    sendDelayedMessage(0, 0x3b, -1, null, 1000L);
                }
            }
        };

        String name = "indyWriteLBTOemRegInit";

        thread.setName(name);
        thread.start();
        return 0;
    }

}
