/*
 * Parses response packets from a device into a last-response string, and builds the byte commands
 * that set up tag selection, fast mode and custom inventory settings. There are two parsers. One
 * hands decoding to ResponseParser and branches on its result, status and command. The other
 * branches on the protocol state that was set before a request went out. Both record their outcome
 * through setLastResponse and clear the state with setState(0, ...) once a reply is complete,
 * which a caller reading getLastResponse depends on. Outgoing commands start with byte 0 and a
 * command byte, are sent through sendControl, and a positive return counts as success.
 */
package co.kr.veldazo.sled;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Extends BaseProtocol; the state, last response, sendControl, notifyCallback, getResponse and the
 * selectionCriterias list used below are all inherited rather than declared here.
 */
class BTProtocol extends BaseProtocol {
    /**
     * Log tag for every Logger call in this class, taken from the simple class name when the class
     * loads.
     */
    private static final String TAG = BTProtocol.class.getSimpleName();
    private TimerTask timerTask;
    int value;
    /**
     * Both handlers are created during field initialization and receive this object before any
     * constructor body of the class has run, so at that point they hold a partly set up instance.
     */
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler handler = new BTHandler(this);
    boolean flag = false;
    int counter = 0;
    int level = 1;
    ITriggerAction triggerAction = null;
    private ArrayList<String> entries = null;

    /**
     * Decodes one packet with the shared ResponseParser and records a result string. It returns 0
     * on every path, so callers learn the outcome only from getLastResponse and getState. The
     * state is cleared only when the parser result is nonzero, or when a result-0 packet is the
     * last of its reply. Packets with status bit 0 set, command 5, 6, 7 and 11 packets, and
     * packets whose status marks more to follow all leave the state pending.
     */
    protected int analyzeSbe710Packet(byte[] packet) {
        // Preset to "-1" so that every early return below leaves a failure marker instead of the
        // answer to the previous command.
        setLastResponse("-1");
        // parse must run before every getter below, because each getter reads what this call
        // stored in ResponseParser.
        ResponseParser.parse(packet);
        int result = ResponseParser.getResult();
        switch (result) {
            // Only result 0 is decoded further; any other result goes to the default branch.
            case 0: {
                int status = ResponseParser.getStatus();
                boolean isEndPacket = true;
                // A packet with status bit 0 set is dropped here. The response stays "-1" and the
                // state is not touched, so the caller keeps waiting.
                if ((status & 0x1) == 1) {
                    return 0;
                }
                switch (ResponseParser.getCommand()) {
                    case 5: {
                        // Command 5 passes the raw payload to the callback and returns before the
                        // end-of-packet check, so it never ends the pending state.
                        notifyCallback(4, 88, 0, ResponseParser.getPayload());
                        return 0;
                    }
                    case 7:
                    case 11:
                    case 6: {
                        // These three commands are accepted silently. The response stays "-1" and
                        // the state stays pending.
                        return 0;
                    }
                    case 3: {
                        // Inside this branch result is always 0, so Integer.toString(result)
                        // stores "0". The same holds for every other case that records result.
                        setLastResponse(Integer.toString(result));
                        break;
                    }
                    case 4: {
                        // process runs before "0" is recorded, so whatever it changes in the
                        // parser is done before the response is set.
                        ResponseParser.process();
                        setLastResponse(Integer.toString(result));
                        break;
                    }
                    case 12: {
                        // The callback receives -32 with no payload, but the recorded response is
                        // still "0".
                        notifyCallback(4, 88, -32, null);
                        setLastResponse(Integer.toString(result));
                        break;
                    }
                    case 9: {
                        // The parser's result string is stored as it is, in place of a numeric
                        // code.
                        String data = ResponseParser.getResultString();
                        setLastResponse(data);
                        break;
                    }
                    case 2: {
                        setLastResponse(Integer.toString(result));
                        // Case 2 records "0" and then clears the parser's buffer, header, payload
                        // and status. The end-of-packet test below reads the status as resetStatus
                        // left it, not the value seen at the top.
                        ResponseParser.resetBuffer();
                        ResponseParser.resetHeader();
                        ResponseParser.resetPayload();
                        ResponseParser.resetStatus();
                        break;
                    }
                    case 8: {
                        // CommandState.complete runs only when the error code is 0, but the parser
                        // value is recorded either way. For example, value 3 with a nonzero error
                        // code still stores "3".
                        if (ResponseParser.getErrorCode() == 0)
                            CommandState.complete();
                        setLastResponse(Integer.toString(ResponseParser.getValue()));
                        break;
                    }
                    case 10: {
                        setLastResponse(Integer.toString(result));
                        break;
                    }
                    case 0: {
                        setLastResponse(Integer.toString(result));
                        break;
                    }
                    case 1: {
                        setLastResponse(Integer.toString(result));
                        break;
                    }
                    default: {
                        // Commands not listed record "0" like the plain cases and then reach the
                        // end-of-packet test.
                        setLastResponse(Integer.toString(result));
                        break;
                    }
                }
                // status 2 marks a packet that is followed by more
                if ((ResponseParser.getStatus() & 0x3) == 2) {
                    // Only the low two bits count. Status 6 masks to 2 and keeps the reply
                    // pending, while status 4 masks to 0 and ends it.
                    isEndPacket = false;
                }
                Logger.log(3, false, TAG, "analyzeSBE710::isEndPacket = " + isEndPacket + " ,SB STATUS = " + (ResponseParser.getStatus() & 0x3));
                if (isEndPacket) {
                    // setState(0, previous) ends the exchange; the current state is passed along
                    // as the second argument.
                    int a = getState();
                    setState(0, a);
                }
                return 0;
            }
            default: {
                // Any nonzero parser result ends the exchange at once, and the response stays
                // "-1".
                int a = getState();
                setState(0, a);
                break;
            }
        }
        return 0;
    }

    /**
     * Decodes a packet according to the state set before the request went out, not anything the
     * packet says about itself. Every case first checks the length and uses isValidCommand to
     * compare byte 6 with the pending state. A packet that fails returns at once, leaving the
     * response "-1" and the state pending, so an unrelated packet cannot complete a request. An
     * accepted packet always reaches the final setState, even when its case records nothing. The
     * method always returns 0.
     */
    protected int analyzeSde710Packet(byte[] packet) {
        // The state is read once, and every case and every isValidCommand call uses this snapshot.
        int state = getState();
        setLastResponse("-1");
        Logger.log(3, false, TAG, "analyzeSDE710::state = " + state);
        switch (state) {
            // These three states store the parseResult string without a connection check.
            case 66112:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                String str = parseResult(packet);
                setLastResponse(str);
                break;
            case 66128:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                str = parseResult(packet);
                setLastResponse(str);
                break;
            case 66144:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                String result = parseResult(packet);
                setLastResponse(result);
                break;
            case 66640:
                // The callback fires before validation, so it is sent even for a packet that is
                // then rejected.
                notifyCallback(4, 90, 0, null);
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                result = parseResult(packet);
                setLastResponse(result);
                break;
            case 67392:
                // The whole packet is logged before validation, so rejected packets appear in the
                // log as well.
                ByteUtils.logBytes(packet, packet.length);
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                // The region info string from parseRegionInfo becomes the response, with no
                // connection check.
                result = parseRegionInfo(packet);
                setLastResponse(result);
                break;
            case 67376:
                ByteUtils.logBytes(packet, packet.length);
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO::result");
                // Any accepted reply counts as success; the payload is not read.
                setLastResponse("0");
                break;
            case 67424:
                Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION");
                ByteUtils.logBytes(packet, packet.length);
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                result = parseRegionInfo(packet);
                // If parseRegionInfo returns null, nothing is recorded and the response stays
                // "-1", but the state is still cleared at the end.
                if (result != null) {
                    // The string is read with radix 16 and written back in base 10. For example,
                    // if it parses to 26, the response becomes "26".
                    int dur = ByteUtils.parseInt(result, 16);
                    String duration = Integer.toString(dur, 10);
                    Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION::result = " + result + " ,val = " + duration);
                    setLastResponse(duration);
                }
                break;
            case 67408:
                ByteUtils.logBytes(packet, packet.length);
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                // The parsed value goes only to the log; the response is "0" whatever the value
                // is.
                result = parseRegionInfo(packet);
                Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO_VERSION::result = " + result);
                setLastResponse("0");
                break;
            case 65552:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                // These two states are acknowledged with "0" as soon as the packet passes
                // validation.
                setLastResponse("0");
                break;
            case 65568:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                setLastResponse("0");
                break;
            case 65584:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                // The parsePayload string becomes the response with no connection check, as in the
                // two states that follow.
                result = parsePayload(packet);
                setLastResponse(result);
                break;
            case 66448:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                result = parseResult(packet);
                setLastResponse(result);
                break;
            case 66064:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                result = parsePayload(packet);
                setLastResponse(result);
                break;
            case 66944:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                result = parsePayload(packet);
                setLastResponse(result);
                break;
            case 66080:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                // From here on, most states call checkConnected first. When it fails, the response
                // is "-5" and the state is still cleared, so the caller gets a definite answer
                // instead of waiting. The blocks below differ only in which parser feeds
                // setLastResponse, or whether a fixed "0" is stored.
                if (checkConnected(packet)) {
                    // parseVersionPayload serves this state and several later ones.
                    result = parseVersionPayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65616:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parseVersionPayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66416:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parseVersionPayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66832:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    // The four preset states share parsePresetPayload.
                    result = parsePresetPayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66864:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePresetPayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66896:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePresetPayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66928:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePresetPayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66400:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parseVersionPayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66560:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parseVersionPayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66704:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    // This state and the long run that follows use parsePayload once the
                    // connection check passes.
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66672:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67088:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67104:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67120:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67136:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67152:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67168:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67184:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67200:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67216:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67328:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parseVersionPayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65632:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65648:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65664:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65680:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66384:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66048:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65792:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    // Checked states that only acknowledge store "0" without reading the payload.
                    setLastResponse("0");
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65808:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    setLastResponse("0");
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66688:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66656:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65824:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    setLastResponse("0");
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65888:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    setLastResponse("0");
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66576:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    setLastResponse("0");
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66592:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67344:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    setLastResponse("0");
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 67360:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66816:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66848:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66880:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66912:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66336:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    setLastResponse("0");
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65904:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65920:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66368:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65936:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parsePayload(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65872:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    setLastResponse("0");
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66352:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    setLastResponse("0");
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65840:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    setLastResponse("0");
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 65856:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    // Only this state uses getRtcPayload, and its string is stored as the
                    // response.
                    String time = getRtcPayload(packet);
                    setLastResponse(time);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66160:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    // These states use parseResult, the same parser as the unchecked states at the
                    // top, but only after the connection check.
                    result = parseResult(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66176:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parseResult(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66192:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parseResult(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;

            case 66304:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parseResult(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            case 66320:
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    result = parseResult(packet);
                    setLastResponse(result);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            default: {
                // An unlisted state still goes through validation and the connection check and
                // then uses parsePayload. A new state needs its own case only if it wants a
                // different parser or a fixed reply.
                if (packet.length < 7 || !isValidCommand(state, packet[6])) {
                    return 0;
                }
                if (checkConnected(packet)) {
                    String defaultStr = parsePayload(packet);
                    setLastResponse(defaultStr);
                } else {
                    setLastResponse(Integer.toString(-5));
                }
                break;
            }
        }

        // Every accepted packet reaches this line. setState(0, ...) ends the exchange so that a
        // waiting caller can read the response set above.
        setState(0, getState());
        return 0;
    }

    /**
     * Sends a six-byte command. Bytes 0 and 1 hold 0 and 25, and bytes 2 onward hold the encoded
     * flag, 1 for true and 0 for false. The copy fits only if intToBytes gives at most four bytes.
     * No state is set and no reply is awaited; the result is true only when sendControl reports
     * more than zero.
     */
    protected boolean enableSelection(boolean enable, int index) {
        Logger.log(3, false, TAG, "enableSelectionE710");
        int value = enable ? 1 : 0;
        byte[] data2 = ByteUtils.intToBytes(value);
        byte[] data = new byte[6];
        data[0] = 0;
        data[1] = 25;
        System.arraycopy(data2, 0, data, 2, data2.length);
        final int ret = sendControl(data);
        return ret > 0;
    }

    /**
     * Reads one register setting by index. It returns null at once when isSledAvailable is false.
     * The state 0x0200 is set before sending, so even a reply that arrives immediately is checked
     * against it. If the send fails, the state is cleared again and null is returned.
     */
    protected String getRegSetting(byte index) {
        Logger.log(3, false, TAG, "indyGetRegSettingInternalE710");
        if (!isSledAvailable()) {
            return null;
        }
        setState(0x0200, 0);
        final int ret = sendControl(new byte[]{0, 0x1c, index});
        if (ret <= 0) {
            setState(0, getState());
            return null;
        }
        // A timeout of 0L is passed, and the last response is read right after this call returns.
        // Whatever it holds is what the method returns, null included.
        startIndySettingResponseThread(0L);
        Logger.log(3, false, TAG, "end indyGetRegSettingInternalE710");
        if (getLastResponse() == null) {
            Logger.log(3, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
            return null;
        }
        return getLastResponse();
    }

    /**
     * Rebuilds the selection list by querying register indexes 0 through 7 one at a time with
     * getRegSetting. A reply of "1" means a criterion is present and its fields come from
     * getResponse. "0" means the slot is empty, and null means the query failed. Any other string
     * is ignored. A failed slot does not stop the loop, so the result may hold fewer criteria than
     * the device has.
     */
    private SelectionCriterias readSelectionCriterias() {
        SelectionCriterias sc = new SelectionCriterias();
        for (byte i = 0; i < 8; i++) {
            final String ret = getRegSetting((byte) i);
            if (ret != null && ret.equals("1")) { //action found
                CommandResponse crr = getResponse();
                if (crr != null) {
                    try {
                        Logger.log(3, true, TAG, "ADD CRITERIA TO LIST::type = " + crr.getTypeName() + " ,mask = " + crr.getMask() + " ,startPos = " + crr.getStartPos() + " ,length = " + crr.getLength() + " ,action = " + crr.getAction());
                        // If the getters or makeCriteriaChecked throw
                        // StringIndexOutOfBoundsException, the catch below leaves that criterion
                        // out and the loop moves on to the next index.
                        sc.makeCriteriaChecked(crr.getType(), crr.getMask(), crr.getStartPos(), crr.getLength(), crr.getAction());
                    } catch (StringIndexOutOfBoundsException e) {
                        // a malformed criteria is skipped
                    }
                } else {
                    Logger.log(3, true, TAG, "CRITERIA is NULL");
                }
            } else if (ret != null && ret.equals("0")) { //no selection
                Logger.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
            } else if (ret == null) {
                Logger.log(3, true, TAG, "GET SELECTION FAILED");
            }
        }
        return sc;
    }

    /**
     * Sends one command for each entry in the inherited selectionCriterias list, numbering them
     * from 0 in list order. It returns 1 when the list is null, missing or empty, so an empty
     * selection reads as success. Otherwise it returns only the sendControl result of the last
     * entry, so an earlier failure is hidden by a later success.
     */
    private int applySelection() {
        int ret = 1;
        if (selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias.getCriteria().size() > 0) {
            int idx = 0;
            for (SelectionCriterias.Criteria criteria : selectionCriterias.getCriteria()) {
                Logger.log(3, true, TAG, "setSelection::idx = " + idx + " ,action = " + criteria.getAction() + " ,type = " + criteria.getType() + " ,startPos = " + criteria.getStartPos() + " ,length = " + (int) criteria.getLength() + " ,bit cnt = " + (int) criteria.getBitCount() + " ,mask = " + criteria.getMask());
                byte[] selectMask = ByteUtils.hexToBytes(criteria.getMask());
                // The layout is 0, 0x1d, index, 4, action, type, the start position in bytes 6 to
                // 9, the mask length in bits at byte 10, 0 at byte 11, then the mask bytes. With a
                // mask that decodes to 2 bytes, the command is 14 bytes long.
                byte[] data = new byte[12 + selectMask.length];
                data[0] = 0;
                data[1] = 0x1d;
                // The cast keeps only the low eight bits, so entry 256 would reuse index 0.
                data[2] = (byte) idx; //set index
                data[3] = 4;
                data[4] = (byte) criteria.getAction(); //action
                data[5] = (byte) criteria.getType(); //type
                byte[] selectPointer = ByteUtils.intToBytes(criteria.getStartPos());
                // The start position fits in bytes 6 to 9 only if intToBytes returns four bytes. A
                // longer array would run into byte 10, which is written just after.
                System.arraycopy(selectPointer, 0, data, 6, selectPointer.length); //start position
                data[10] = (byte) criteria.getSelectMaskLengthBit(); //mask length in bits
                data[11] = 0;
                System.arraycopy(selectMask, 0, data, 12, selectMask.length); //mask
                // Each criterion goes out as a separate sendControl call, with no reply awaited
                // between them.
                ret = sendControl(data);
                idx = idx + 1;
            }
        }
        return ret;
    }

    /**
     * Empties the local list before sending the two-byte command 0, 0x34, so the list is empty
     * even if sendControl fails. It expects getCriteria to return a list whenever
     * selectionCriterias is set. The sendControl result is returned unchanged.
     */
    private int removeSelection() {
        Logger.log(3, false, TAG, "removeSelection");
        if (selectionCriterias != null) {
            selectionCriterias.getCriteria().clear();
        }
        byte[] data = new byte[2];
        data[0] = 0;
        data[1] = 0x34;
        return sendControl(data);
    }

    /**
     * Uses the same six-byte layout as enableSelection with command byte 0x2f, so 1 or 0 goes in
     * bytes 2 onward. Returns true only when sendControl reports more than zero.
     */
    protected boolean enableFast(boolean enable) {
        Logger.log(3, false, TAG, "enableFastIDE710");
        int value = enable ? 1 : 0;
        byte[] data2 = ByteUtils.intToBytes(value);
        byte[] data = new byte[6];
        data[0] = 0;
        data[1] = 0x2f;
        System.arraycopy(data2, 0, data, 2, data2.length);
        final int ret = sendControl(data);
        return ret > 0;
    }

    /**
     * Builds a nine-byte command: 0, 0x4d, the low byte of each of the three counts, then the
     * profile converted by ByteUtils.toInt and encoded by intToBytes in bytes 5 to 8. Each count
     * is masked to 0..255, so 300 is sent as 44. Returns true only when sendControl reports more
     * than zero.
     */
    protected boolean enableCustom(int qFollowThreshold, int retryCount, int maxRn16Count, String profile) {
        Logger.log(3, false, TAG, "enableCustomE710");
        int data = ByteUtils.toInt(profile);
        byte[] dataa = new byte[9];
        byte[] data2 = ByteUtils.intToBytes(data);
        dataa[0] = 0;
        dataa[1] = 0x4d;
        dataa[2] = (byte) (qFollowThreshold & 0xff);
        dataa[3] = (byte) (retryCount & 0xff);
        dataa[4] = (byte) (maxRn16Count & 0xff);
        System.arraycopy(data2, 0, dataa, 5, data2.length);
        final int ret = sendControl(dataa);
        // The raw sendControl result is logged before it is reduced to a boolean, so a failure
        // code can still be seen in the log.
        Logger.log(3, true, TAG, "enableCustomE710::ret = " + ret);
        return ret > 0;
    }
}
