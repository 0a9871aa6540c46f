/*
 * Decodes replies from the reader link and turns them into stored settings, text answers and
 * callbacks. handleResponse2 branches on the protocol state captured at entry. The six
 * single-reply states (512, 2048, 4096, 8192, 16384, 32768) parse fixed offsets, update
 * readerConfig, publish a string through setLastResponse and end that state. Every other state
 * goes through processCmdPackets. That method streams tag reports, records access outcomes in
 * dynUpdater and remembers the carrier frequency. Its returned packet type then drives retries,
 * completion callbacks or stop handling through delayed handler2 messages. The private register
 * helpers write an address to 0x0500, a value to 0x0501 and a command code to 0xf000, in that
 * order.
 */
package co.kr.veldazo.sled;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;

/**
 * Works on state, commandState, readerConfig, dynUpdater and the callback methods inherited from
 * BaseProtocol rather than declared here.
 */
class BTProtocol extends BaseProtocol {
    private static final String TAG = BTProtocol.class.getSimpleName();

    /**
     * Holds the last inventory tag string while state bit 1 is set. A later tag-access read packet
     * joins it to its data with "^custom=" and resets it to null.
     */
    private String pendingTagData;
    /**
     * Checked on every COMMAND_BEGIN packet and cancelled if non-null, so a response thread left
     * over from an earlier command does not overlap the new timeout.
     */
    private AccessCmdResponseThread accessCmdResponseThread;

    int commandArg1;
    int commandArg2;
    int commandArg3;

    /**
     * Stays null until a carrier-info packet yields at least four decimal digits. After that it
     * keeps the last formatted value, which is appended to tag reports when frequencyEnabled is
     * set.
     */
    private String frequency = null;

    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    /**
     * Receives the delayed messages that handleResponse2 posts: 5 and 32 for response checks, and
     * 6 and 22 to 27 for access-command retries.
     */
    protected final BTHandler handler2 = new BTHandler(this);

    boolean busy = false;
    int status = 0;
    int mode = 1;

    /**
     * Bound to the main thread's looper, so anything posted through it runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ITriggerAction triggerAction = null;


    /**
     * Returns 0 for the six single-reply states. For any other state it returns the packet type
     * from processCmdPackets, or -3 or -1 from there. Each single-reply branch ends its state even
     * when the body is too short; the caller then reads the preset "-1" as the answer.
     */
    protected int handleResponse2(byte[] body) {
        int state = getState();
        int error = 0;
        int result;

        // Preset so that a short body, an unknown command or an unmatched status leaves "-1" as
        // the published answer.
        setLastResponse("-1");

        // Register-style reply: the command id is the UInt16 at offset 3 and the value is the int
        // at offset 7. Across these branches, a value of -1 means no new data, so the cached
        // readerConfig value is reported unchanged.
        if (state == 512) {
            if (body.length >= 8) {
                commandState.update(ByteUtils.getUInt16(body, 3), ByteUtils.getInt(body, 7), 0);
                if (commandState.getCommand() == 1798) {
                    int data = ByteUtils.getInt(body, 7);
                    if (data != -1) {
                        readerConfig.setTari(data);
                    }
                    // Integer division: a stored 125 is reported as "12".
                    setLastResponse(Integer.toString(readerConfig.getTari() / 10));
                } else if (commandState.getCommand() == 2312) {
                    ByteUtils.dumpHex(body, body.length);
                    // Signed little-endian 16 bits from bytes 4 and 5, in tenths. For example,
                    // bytes 0x9C,0xFF give 0xFF9C = -100, which becomes -10.0.
                    double v = (short) ((body[4] & 0xFF) | (body[5] & 0xFF) << 8) / 10.0;
                    Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + v);
                    setLastResponse(Double.toString(v));
                } else if (commandState.getCommand() == 3097) {
                    int UL_RF_MODE = ByteUtils.getInt(body, 7);
                    if (UL_RF_MODE != -1) {
                        // Converts the value to hex text and parses it back with
                        // ByteUtils.parseHex. The stored setting is that parsed result, which is
                        // logged next to the raw and hex forms. The same round trip is repeated
                        // for the next three dynamic settings.
                        String temp = Integer.toHexString(UL_RF_MODE);
                        int r = ByteUtils.parseHex(temp, 0);
                        Logger.log(3, false, TAG, "DYN RF MODE = (int)" + UL_RF_MODE + " ,x = 0x" + temp + " ,r = " + r);

                        readerConfig.setDynRfMode(r);
                    }
                    Logger.log(3, false, TAG, "DYN RF MODE = " + readerConfig.getDynRfMode());
                    setLastResponse(Integer.toString(readerConfig.getDynRfMode()));
                } else if (commandState.getCommand() == 3098) {
                    int START_Q = ByteUtils.getInt(body, 7);
                    if (START_Q != -1) {
                        String temp = Integer.toHexString(START_Q);
                        int r = ByteUtils.parseHex(temp, 0);
                        Logger.log(3, false, TAG, "DYN START Q = (int)" + START_Q + " ,x = 0x" + temp + " ,r = " + r);
                        readerConfig.setDynStartQ(r);
                    }
                    Logger.log(3, false, TAG, "DYN START Q = " + readerConfig.getDynStartQ());
                    setLastResponse(Integer.toString(readerConfig.getDynStartQ()));
                } else if (commandState.getCommand() == 3099) {
                    int MODE_SEQUENCE = ByteUtils.getInt(body, 7);
                    if (MODE_SEQUENCE != -1) {
                        String temp = Integer.toHexString(MODE_SEQUENCE);
                        int r = ByteUtils.parseHex(temp, 0);
                        Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + MODE_SEQUENCE + " ,x = 0x" + temp + " ,r = " + r);
                        readerConfig.setDynModeSequence(r);
                    }
                    Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + readerConfig.getDynModeSequence());
                    setLastResponse(Integer.toString(readerConfig.getDynModeSequence()));
                } else if (commandState.getCommand() == 3100) {
                    int MIN_MAX_Q_PER_MODE = ByteUtils.getInt(body, 7);
                    if (MIN_MAX_Q_PER_MODE != -1) {
                        String temp = Integer.toHexString(MIN_MAX_Q_PER_MODE);
                        int r = ByteUtils.parseHex(temp, 0);
                        Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + MIN_MAX_Q_PER_MODE + " ,x = 0x" + temp + " ,r = " + r);
                        readerConfig.setDynMinMaxQPerMode(r);
                    }
                    Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + readerConfig.getDynMinMaxQPerMode());
                    setLastResponse(Integer.toString(readerConfig.getDynMinMaxQPerMode()));
                } else if (commandState.getCommand() == 513) {
                    int v = ByteUtils.getInt(body, 7);
                    if (v != -1) {
                        readerConfig.setInventoryAlgorithm(v);
                    }
                    setLastResponse(Integer.toString(readerConfig.getInventoryAlgorithm()));
                } else if (commandState.getCommand() == 3075) {
                    int data = ByteUtils.getInt(body, 7);
                    if (data != -1) {
                        // Low 16 bits times 6.0, divided by the high bits, with the decimal point
                        // then removed. For example, 0x00020003 gives 3*6.0/2 = 9.0, which becomes
                        // "90". A zero high half gives the double text "Infinity" or "NaN".
                        String temp = Double.toString((data & 0xFFFF) * 6.0 / (data >> 16)).replaceAll("\\.", "");
                        readerConfig.setTripodInfo(temp);
                    }

                    setLastResponse(readerConfig.getTripodInfo());
                } else if (commandState.getCommand() == 3074) {
                    int v = ByteUtils.getInt(body, 7);
                    if (v != -1) {
                        readerConfig.setFirmwareVersion(v);
                    }
                    setLastResponse(Integer.toString(readerConfig.getFirmwareVersion()));
                } else if (commandState.getCommand() == 2309) {
                    int data = ByteUtils.getInt(body, 7);
                    if (data != -1) {
                        readerConfig.setTrackTagsQuery(data);
                    }
                    setLastResponse(Integer.toString(readerConfig.getTrackTagsQuery()));
                } else if (commandState.getCommand() == 2307) {
                    int data = ByteUtils.getInt(body, 7);
                    if (data != -1) {
                        // Unpacks three nibbles. For example, 0x321 gives inventory 1, write 2 and
                        // read 3.
                        readerConfig.setInventoryBitOption(data & 0x0F);
                        readerConfig.setWriteBitOption((data >> 4) & 0x0F);
                        readerConfig.setReadBitOption((data >> 8) & 0x0F);
                    }

                    // Reports the nibble that matches the RF command the query was issued for. RF
                    // commands other than 33, 26 and 28 leave "-1".
                    if (commandState.getRfCommand() == 33) {
                        setLastResponse(Integer.toString(readerConfig.getInventoryBitOption()));

                    } else if (commandState.getRfCommand() == 26) {
                        setLastResponse(Integer.toString(readerConfig.getReadBitOption()));

                    } else if (commandState.getRfCommand() == 28) {
                        setLastResponse(Integer.toString(readerConfig.getWriteBitOption()));
                    }
                } else if (commandState.getCommand() == 1797) {
                    int data = ByteUtils.getInt(body, 7);
                    if (data != -1) {
                        readerConfig.setPowerSaveOption(data);
                    }
                    setLastResponse(Integer.toString(readerConfig.getPowerSaveOption()));

                } else if (commandState.getCommand() == 0) {
                    // Each byte is rendered in signed decimal by Byte.toString and passed through
                    // ByteUtils.parseInt. The results are concatenated with no separator, starting
                    // from offset 7 and working down to offset 4.
                    String s = Integer.toString(ByteUtils.parseInt(Byte.toString(body[7]), 10));
                    s += Integer.toString(ByteUtils.parseInt(Byte.toString(body[6]), 10));
                    s += Integer.toString(ByteUtils.parseInt(Byte.toString(body[5]), 10));
                    s += Integer.toString(ByteUtils.parseInt(Byte.toString(body[4]), 10));

                    setLastResponse(s);

                } else if (commandState.getCommand() == 2919) {
                    setLastResponse(Integer.toString(ByteUtils.getInt(body, 7)));

                } else if (commandState.getCommand() == 2920) {
                    setLastResponse(Integer.toString(ByteUtils.getInt(body, 7)));

                } else if (commandState.getCommand() == 2927) {
                    setLastResponse(Integer.toString(ByteUtils.getInt(body, 7)));

                } else if (commandState.getCommand() == 64959) {
                    // 64959 is 0xFDBF itself. A value equal to the command code reports "0",
                    // 0xFDBE reports "-1", and any other value leaves the preset "-1".
                    commandState.setValue(ByteUtils.getUInt16(body, 7));
                    if (commandState.getValue() == 0xFDBF) {
                        setLastResponse(Integer.toString(0));
                    } else if (commandState.getValue() == 0xFDBE) {
                        setLastResponse(Integer.toString(-1));
                    }

                } else if (commandState.getCommand() == 2049) {
                    setLastResponse(Integer.toString(ByteUtils.getInt(body, 7)));

                } else if (commandState.getCommand() == 2050) {
                    setLastResponse(Integer.toString(ByteUtils.getInt(body, 7)));

                } else if (commandState.getCommand() == 2051) {
                    setLastResponse(Integer.toString(ByteUtils.getInt(body, 7)));

                } else if (commandState.getCommand() == 2052) {
                    setLastResponse(Integer.toString(ByteUtils.getInt(body, 7)));

                } else if (commandState.getCommand() == 2053 || commandState.getCommand() == 2054
                        || commandState.getCommand() == 2055 || commandState.getCommand() == 2056
                        || commandState.getCommand() == 2057 || commandState.getCommand() == 2058
                        || commandState.getCommand() == 2059 || commandState.getCommand() == 2060) {

                    // Dumps the whole body from offset 4 as uppercase two-digit hex pairs. For
                    // example, bytes 0x0A,0xFF become "0AFF".
                    StringBuilder builder = new StringBuilder();
                    for (int i = 4; i < body.length; i++) {
                        builder.append(String.format("%02X", body[i] & 0xFF));
                    }
                    setLastResponse(new String(builder));

                } else {
                    commandState.getCommand();

                }
            }

            // Ends the 512 state whether or not the body held 8 bytes.
            setState(0, 512);

            return error;
        } else if (state == 2048) {
            // Long reply layout: the command id is the int at 27, the value is at 31, and a third
            // field at 47 goes into commandState.update.
            if (body.length >= 48) {
                commandState.update(ByteUtils.getInt(body, 27), ByteUtils.getInt(body, 31), ByteUtils.getInt(body, 47));
                if (commandState.getCommand() == 172) {
                    readerConfig.setRegion(commandState.getValue());
                    setLastResponse(Integer.toString(readerConfig.getRegion()));
                } else if (commandState.getCommand() == 140) {
                    // The port is kept in the upper byte. For example, 0x0300 gives port 3.
                    readerConfig.setAntennaPort(commandState.getValue() >> 8);
                    setLastResponse(Integer.toString(readerConfig.getAntennaPort()));
                } else if (commandState.getCommand() == 164) {
                    readerConfig.setSession(commandState.getValue());
                    setLastResponse(Integer.toString(readerConfig.getSession()));
                } else if (commandState.getCommand() == 166) {
                    readerConfig.setTxPower(commandState.getValue());
                    // Reported in whole units: a stored 300 becomes "30".
                    setLastResponse(Integer.toString(readerConfig.getTxPower() / 10));
                } else if (commandState.getCommand() == 963) {
                    readerConfig.setLinkProfile(commandState.getValue());
                    setLastResponse(Integer.toString(readerConfig.getLinkProfile()));
                } else if (commandState.getCommand() == 348) {
                    readerConfig.setToggleTarget(commandState.getValue());
                    setLastResponse(Integer.toString(readerConfig.getToggleTarget()));
                } else if (commandState.getCommand() == 1536) {
                    readerConfig.setDwellTime(commandState.getValue());
                    setLastResponse(Integer.toString(readerConfig.getDwellTime()));
                } else if (commandState.getCommand() == 55) {
                    readerConfig.setQValue(commandState.getValue());
                    setLastResponse(Integer.toString(readerConfig.getQValue()));
                }
            }
            setState(0, 2048);

            return error;
        } else if (state == 4096) {
            // Any status counts as success here, provided the body holds 32 bytes.
            if (body.length >= 32) {
                commandState.setStatus(ByteUtils.getInt(body, 31));
                setLastResponse(Integer.toString(0));
            }
            setState(0, 4096);

            return error;
        } else if (state == 8192) {
            if (body.length >= 64) {
                // Succeeds only when the status byte at offset 60 is 14. Otherwise "-1" stays.
                commandState.setStatus(body[60]);
                if (commandState.getStatus() == 14) {
                    setLastResponse(Integer.toString(0));
                }
            }
            setState(0, 8192);

            return error;
        } else if (state == 16384) {
            if (body.length >= 16) {
                // Succeeds only when byte 12 is 0.
                commandState.setStatus(body[12]);
                if (commandState.getStatus() == 0) {
                    setLastResponse(Integer.toString(0));
                }
            }
            setState(0, 16384);

            return error;
        } else if (state == 32768) {
            if (body.length >= 16) {
                commandState.setStatus(body[12]);
                // Status 9 or 10 at byte 12 both count as success.
                if (commandState.getStatus() == 10 || commandState.getStatus() == 9) {
                    setLastResponse(Integer.toString(0));
                }
            }
            setState(0, 32768);
            return error;
        } else {
            // Every other state is a packet stream, and the packet type decides what follows.
            result = processCmdPackets(body);

            // Type 1 is COMMAND_END. From here on, `state` is the value captured at entry, so it
            // still holds the old state after setState runs.
            if (result == 1) {
                // Bit 2 is tested before bit 1, so when both are set only message 5 is posted. The
                // state is not ended here; the handler message takes over.
                if ((state & 2) > 0) {
                    handler2.sendEmptyMessageDelayed(5, readerConfig.getResponseCheckDelay());
                    return result;
                }
                if ((state & 1) > 0) {
                    handler2.sendEmptyMessageDelayed(32, readerConfig.getResponseCheckDelay());
                    return result;
                }

                // Only message types 51, 52 and 7 to 16 count as access commands. Any other
                // command simply ends its state without a callback.
                int msgType = this.mapRfCmdToMsg(commandState.getRfCommand());
                boolean accessMsg = msgType == 51 || msgType == 52 || (msgType >= 7 && msgType <= 16);
                if (!accessMsg) {
                    setState(0, getState());
                    return result;
                }

                if (dynUpdater.isRetryEnabled()) {
                    // Once the retry limit is hit, the access gives up with error -32 instead of
                    // scheduling another attempt.
                    if (dynUpdater.isRetryLimitReached(readerConfig.getRetryLimit(), true)) {
                        setState(0, this.getState());

                        notifyCallback(0, msgType, -32, null);

                        return result;
                    }

                    // Retry the pending access command after the configured delay
                    if (state == 4) {
                        // Each access state maps to its own retry message: 4→6, 8→22, 16→23,
                        // 32→24, 64→25, 256→26 and 128→27.
                        handler2.sendEmptyMessageDelayed(6, readerConfig.getRetryDelay());

                        return result;
                    }
                    if (state == 8) {
                        handler2.sendEmptyMessageDelayed(22, readerConfig.getRetryDelay());

                        return result;
                    }

                    if (state == 16) {
                        handler2.sendEmptyMessageDelayed(23, readerConfig.getRetryDelay());

                        return result;
                    }

                    if (state == 32) {
                        handler2.sendEmptyMessageDelayed(24, readerConfig.getRetryDelay());

                        return result;
                    }

                    if (state == 64) {
                        handler2.sendEmptyMessageDelayed(25, readerConfig.getRetryDelay());

                        return result;
                    }

                    if (state == 256) {
                        handler2.sendEmptyMessageDelayed(26, readerConfig.getRetryDelay());

                        return result;
                    }

                    if (state == 128) {
                        handler2.sendEmptyMessageDelayed(27, readerConfig.getRetryDelay());

                        return result;
                    }

                    // A retry-enabled access in any other state ends with no callback.
                    setState(0, getState());
                    return result;
                }


                // Without retries, the outcome is picked in order: any success, then any counted
                // error, then the access error.
                setState(0, getState());

                if (dynUpdater.getSuccessCount() > 0) {
                    // Read data is only delivered for states 4, 4194304 and 8388608. Other
                    // successful accesses report null.
                    if (state == 4 || state == 4194304 || state == 8388608) {
                        notifyCallback(0, msgType, 0, dynUpdater.getReadData());
                    } else {
                        notifyCallback(0, msgType, 0, null);
                    }

                    return result;
                }

                if (dynUpdater.getErrorCount() > 0) {
                    // A backscatter error takes precedence. Without one, errors are reported as
                    // -1.
                    notifyCallback(0, msgType, dynUpdater.getBackscatterError() != 0 ? dynUpdater.getBackscatterError() : -1, null);

                    return result;
                }

                // An access error of 0 becomes -32. Otherwise the code from processCmdPackets is
                // passed on; for example, a reader error 3 arrives here as 13.
                notifyCallback(0, msgType, dynUpdater.getAccessError() == 0 ? -32 : dynUpdater.getAccessError(), null);

                return result;

            } else if (result == 4080) {
                // Inventory start
                if ((state & 2) == 0) {
                    // When bit 2 is set, the packet skips this and falls through to return 4080
                    // with no further action.
                    handleInventoryStart();
                    return result;
                }

            } else if (result == 4081) {
                handleStopOperation();

                return result;

            } else if (result == 64703) {
                setLastResponse("0");
                // An abort packet publishes success and ends state 2.
                setState(0, 2);
                return result;

            } else if (result == -3 && getState() != 2) {
                setState(0, getState());
            }

        }

        return result;
    }

    /**
     * Reads the flags at offset 1, the packet type as a UInt16 at 3 and a word count at 5. Tag and
     * access payloads start at offset 20. Returns the packet type, -3 for an unknown type, or -1
     * for a flagged inventory packet.
     */
    private int processCmdPackets(byte[] body) {
        Logger.log(3, false, TAG, "processCmdPackets");

        byte flags = body[1];
        int pc = ByteUtils.getUInt16(body, 3);
        int rfParam = ByteUtils.getUInt16(body, 5);


        switch (pc) {
            case 0: {
                Logger.log(3, false, TAG, "COMMAND_BEGIN");
                if (accessCmdResponseThread != null) {
                    cancelAccessCmdResponseThread();
                }
                // Arms the response timeout for the new command. Message 5 waits powerSaveOption +
                // 5000 ms, and only when no access command is running. Messages 8 to 16 start with
                // 0 ms.
                int msgType = mapRfCmdToMsg(commandState.getRfCommand());
                switch (msgType) {
                    case 5:
                        if (!accessCmdRunning) {
                            startAccessCmdTimeout((long) (readerConfig.getPowerSaveOption() + 5000));
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        startAccessCmdTimeout(0L);
                        break;
                    default:
                        break;
                }
                setLastResponse("0");
                break;
            }
            case 1:
                Logger.log(3, false, TAG, "COMMAND_END");
                // Stops the timeout thread so it does not fire after the command finished. The
                // returned type 1 then drives the completion logic in handleResponse2.
                stopAccessCmdTimeoutResponseThread();

                setLastResponse("0");

                break;
            case 2:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");

                break;
            case 3:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_BEGIN");

                break;
            case 4:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");

                break;
            case 5: {
                // The word count includes three header words. For example, rfParam 7 gives (7-3)*4
                // = 16 payload bytes, and rfParam 3 or less means no tag.
                int payloadLength = (rfParam - 3) * 4;
                if (payloadLength > 0) {
                    if ((flags & 1) != 0) {
                        // A flagged inventory packet returns -1, which handleResponse2 does not
                        // act on, so the state is left unchanged.
                        return -1;
                    }
                    // 0xC001FC covers states 4 through 256 plus 4194304 and 8388608, so tag
                    // reports are dropped while one of those states is active.
                    if ((this.getState() & 0xC001FC) != 0) {
                        break;
                    }

                    int reportState = this.getState();
                    dynUpdater.onInventoryPacket();
                    // In inventory mode 0 only the first counted tag is reported. It ends state 2,
                    // and later tags break out here.
                    if (readerConfig.getInventoryMode() == 0) {
                        if (dynUpdater.getInventoryCount() != 1) {
                            break;
                        }
                        setState(0, 2);
                    }

                    // Padding sits in flag bits 6 and 7. For example, 16 payload bytes with
                    // padding 2 leave a 12-byte tag. The length check stops a copy past the body.
                    int padding = flags >> 6 & 3;
                    int tagLength = payloadLength - padding - 2;
                    if (tagLength < 0 || body.length - 20 < tagLength) {
                        break;
                    }
                    byte[] tagBytes = new byte[tagLength];
                    try {
                        System.arraycopy(body, 20, tagBytes, 0, tagLength);

                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();

                    }
                    StringBuilder builder = new StringBuilder(bytesToHex(tagBytes, tagHexOption));

                    if (body.length <= 17) {
                        break;
                    }
                    // Phase is the unsigned byte at 18, so it ranges from 0 to 255.
                    short phase = (short) (body[18] & 255);
                    if (!locateMode && !locatePercentMode) {
                        if (readerConfig.getRssiOption() > 0) {
                            // RSSI is signed little-endian in tenths: 0xFE0C is -500, giving
                            // ";rssi:-50.0". Phase and frequency are then appended as ":pha:" and
                            // ":freq:".
                            double rssi = (short) ((body[16] & 255) | (body[17] & 255) << 8) / 10.0;

                            builder.append(";rssi:");
                            builder.append(rssi);
                            if (phaseEnabled) {
                                builder.append(":pha:");
                                builder.append(phase);
                            }
                            if (frequencyEnabled && frequency != null) {
                                builder.append(":freq:");
                                builder.append(frequency);
                            }
                        }

                        if (epcDecodeEnabled) {
                            // The decoder is given the full report, including any rssi, phase and
                            // frequency suffixes.
                            EPCData epc = EPCConvert.getInstance().decode(builder.toString());
                            if (epc != null) {
                                if (!TextUtils.isEmpty(epc.getDecodeData())) {
                                    builder.append(";epcdc:");
                                    builder.append(epc.getDecodeData());
                                }
                            }
                        }

                        // Under state bit 1 the tag is stashed for the following access read
                        // rather than reported. In state 0 it is dropped.
                        if ((reportState & 1) > 0) {
                            pendingTagData = builder.toString();
                        } else if (reportState != 0) {
                            notifyCallback(0, 5, 0, builder.toString());
                        }
                        break;
                    }

                    // The locate modes report signal strength as a percentage. locateMode sends a
                    // text report, and locatePercentMode sends only the number through
                    // notifyCallbackEx type 17.
                    double rssi = (short) ((body[16] & 255) | (body[17] & 255) << 8) / 10.0;
                    if (locateMode) {
                        builder.append(";loc:");
                        builder.append(ByteUtils.rssiToPercent(rssi));
                        if (phaseEnabled) {
                            builder.append(":pha:");
                            builder.append(phase);
                        }
                        if (frequencyEnabled && frequency != null) {
                            builder.append(":freq:");
                            builder.append(frequency);
                        }

                        notifyCallback(0, 5, 0, builder.toString());

                    } else {
                        notifyCallbackEx(0, 17, 0, Integer.valueOf(ByteUtils.rssiToPercent(rssi)));
                    }
                }
                break;
            }
            case 6: {
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_18K6C_TAG_ACCESS");

                int padding = flags >> 6 & 3;
                // The access command byte is at 12, the tag count at 13 and the access error at
                // 15. They are stored in dynUpdater before the flags are checked.
                int accessCommand = body[12] & 0xFF;

                int tag_count = body[13] & 255;
                dynUpdater.setTagCount(tag_count);
                int access_error = ByteUtils.getUInt16(body, 15);
                dynUpdater.setAccessError(access_error);

                // Records backscatter error 1 only while nothing has succeeded, so a failing retry
                // cannot overwrite an earlier success.
                if ((flags & 2) > 0) {
                    // Backscatter error reported by the tag
                    if (dynUpdater.getSuccessCount() == 0) {
                        dynUpdater.setBackscatterError(1);
                    }
                    break;
                }

                if ((flags & 1) > 0) {
                    // Access error reported by the reader
                    if (dynUpdater.getSuccessCount() == 0) {
                        access_error = dynUpdater.getAccessError();
                        // Remaps reader errors: 65535 becomes 10, 2 to 4 become 12 to 14 (for
                        // example 3→13), and others stay as they are.
                        if (access_error != 65535) {
                            if (access_error == 2 || access_error == 3 || access_error == 4) {
                                access_error = access_error + 10;
                            }
                        } else {
                            access_error = 10;
                        }

                        dynUpdater.setAccessError(access_error);
                    }
                    break;
                }

                // Only packets without error flags count as successes.
                dynUpdater.onAccessPacket();

                if (accessCommand == 194 || accessCommand == 48 || accessCommand == 49) {
                    // Read data size is the word count minus three header words, less padding. For
                    // example, rfParam 6 gives 24-12 = 12 bytes. Only the first success is
                    // captured, unless state bit 1 is set.
                    int total = rfParam * 4 - 12;
                    if (total > 0 && (dynUpdater.getSuccessCount() == 1 || (this.getState() & 1) > 0)) {
                        int readLength = total - padding;
                        if (readLength < 0 || body.length - 20 < readLength) {
                            break;
                        }
                        byte[] readBytes = new byte[readLength];

                        System.arraycopy(body, 20, readBytes, 0, readLength);
                        Logger.log(3, false, TAG, "Message_read -> " + readBytes);

                        String s2 = bytesToHex(readBytes, false);
                        if (s2 != null) {
                            if ((this.getState() & 1) > 0) {
                                // Joins the stashed tag and the read data into one report. If no
                                // tag was stashed, string concatenation starts the text with
                                // "null".
                                s2 = pendingTagData + "^custom=" + s2;
                                pendingTagData = null;
                                notifyCallback(0, 18, 0, s2);
                            } else {
                                this.getState();
                            }
                        }

                        if (s2 != null) {
                            // Kept for the final success callback in handleResponse2, which passes
                            // it on for states 4, 4194304 and 8388608.
                            dynUpdater.setReadData(s2);
                        }
                    }
                }

                break;
            }
            case 7:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
                break;
            case 8:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_END");
                break;
            case 9:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
                break;
            case 10:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                break;
            case 11:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                break;
            case 14:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_COMMAND_ACTIVE");
                break;
            case 12: {
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_CARRIER_INFO");

                int high = (body[14] & 0xFF) << 16 | (body[13] & 0xFF) << 8;
                // The short cast keeps only bytes 12 and 13 as a signed value, so byte 14 has no
                // effect on the result.
                int freq = (short) ((body[12] & 0xFF) | high);
                if (isFreqScaled()) {
                    // For example, a raw value of 3614 becomes 903500.
                    freq *= 250;
                    Logger.log(3, true, TAG, "processing freq = " + freq);
                }

                Logger.log(3, true, TAG, "freq = " + freq);

                // Number of decimal digits decides where the decimal point goes
                int digits = (int) (Math.log10(freq) + 1.0);
                // The divider places the point three digits from the end for six digits, two for
                // five, and one otherwise. For example, 903500 gives "903.500" and 9155 gives
                // "915.5". Values below four digits, including zero or negative ones, keep the
                // previous frequency.
                int divider = 10;
                if (digits != 4) {
                    if (digits == 5) {
                        divider = 100;
                    } else if (digits == 6) {
                        divider = 1000;
                    }
                }

                if (digits >= 4) {
                    int i0 = freq / divider;
                    int temp = freq % divider;
                    frequency = new StringBuilder(String.format("%d.%d", i0, temp)).toString();
                    Logger.log(3, true, TAG, "a = " + i0 + ", b = " + temp + ", final freq = " + frequency);

                }
                break;
            }
            case 4081:
                Logger.log(3, false, TAG, "STOP_OPERATION");
                break;
            case 64703:
                Logger.log(3, false, TAG, "RF_PACKET_TYPE_ABORT_OPERATION");
                break;
            case 2305:
                Logger.log(3, false, TAG, "HST_INV_CFG");
                break;
            case 4080:
                Logger.log(3, false, TAG, "INVENTORY_START");
                break;
            default:
                Logger.log(3, false, TAG, "default error pkt_type = " + pc);
                return -3;
        }

        return pc;
    }

    /**
     * Returns true for the listed readerConfig region codes; carrier values are multiplied by 250
     * only for those regions.
     */
    private boolean isFreqScaled() {
        switch (readerConfig.getRegion()) {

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
                return true;
            default:
                return false;
        }
    }

    /**
     * Issues only the read request: it writes the address, then command 0x0003. Returns the sum of
     * the two write results, and the data itself is not returned here.
     */
    private int readOemData(short address) {
        int r = 0;
        Logger.log(3, false, TAG, "RF_MacReadOemData");

        r += writeMacRegister(0x0500, address);
        r += writeMacRegister(0xf000, 0x0003);
        return r;
    }

    /**
     * The address and value must be in place before command 0x0002 is written. The 30 ms sleep
     * blocks the calling thread after each write.
     */
    private int writeOemData(short address, int value) {
        int r = 0;
        Logger.log(3, false, TAG, "RF_MacWriteOemData");

        r += writeMacRegister(0x0500, address);
        r += writeMacRegister(0x0501, value);
        r += writeMacRegister(0xf000, 0x0002);
        ByteUtils.sleep(30L);
        return r;
    }

    /**
     * Same sequence as writeOemData, but the value goes through writeRegister as a long. Because
     * its address is 0x0501, that call never starts the response thread.
     */
    private int writeOemDataLong(short address, long value) {
        int r = 0;
        Logger.log(3, false, TAG, "RF_MacWriteOemData");

        r += writeMacRegister(0x0500, address);
        r += writeRegister(0x0501, value);
        r += writeMacRegister(0xf000, 0x0002);
        ByteUtils.sleep(30L);
        return r;
    }

    private int writeRegister(int address, long value) {
        int r = 0;
        Logger.log(3, false, TAG, "RF_MacWriteRegister");

        // Starting the response thread here arms it before the command packet is sent. Command
        // 0x000f does so only when no access command is running, while 0x0010 to 0x0013, 0x001e,
        // 0x001f and 0x002e always do.
        if (address == 0xf000) {

            if (value == 0x000f) {
                if (!accessCmdRunning) {
                    startAccessCmdResponseThread(0L);
                }
            } else if (value == 0x0010 || value == 0x0011 || value == 0x0012 || value == 0x0013 || value == 0x001e || value == 0x001f || value == 0x002e) {
                startAccessCmdResponseThread(0L);
            }
        }

        byte[] data = RegisterAccess.buildWritePacket(address, value);
        // Returns 0 without sending anything when no packet could be built.
        if (data != null && data.length > 0) {
            r = sendDataWithFlag(data);

        }

        return r;
    }


}
