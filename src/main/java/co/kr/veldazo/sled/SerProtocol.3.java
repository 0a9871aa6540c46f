package co.kr.veldazo.sled;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.ArrayList;

class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();

    int channelCount;
    int errorCode;
    int cmdIndex;
    private String deviceName;
    private String frequencyText = null;
    protected final SerialHandler serialHandler = new SerialHandler(this);
    int retryCount = 0;
    int maxRetries = 2;
    private boolean bandChanged = false;
    boolean busy = false;

    private ArrayList<String> channelList;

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
                        setState(false, getState());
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
                        notifyCallback(0, 6, 0, (Object) Integer.toString(stopInventoryResult));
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
                                ReaderConfig.setRfPower(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS::v = " + tagEpcCheckResult);
                            int outputPower = ReaderConfig.getRfPower() / 100;
                            setOutput(Integer.toString(outputPower));
                        } else { // FAIL
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL::resResult = " + respResult);
                        }
                        setState(false, getState());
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
                        setState(false, getState());
                        break;

                    // GET_RF_MODE
                    case 6: {
                        byte[] rfModeBuffer = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, rfModeBuffer, 0, rfModeBuffer.length);
                        if ((rxdata[2] & 0xFF) == 0) {  // 성공
                            int tagEpcCheckResult = ByteUtils.readInt(rfModeBuffer, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                ReaderConfig.setRfMode(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS::v = " + tagEpcCheckResult);
                            int rfmdGetData = ReaderConfig.getRfMode();
                            setOutput(Integer.toString(rfmdGetData));
                        } else {  // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
                        }
                        setState(false, getState());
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
                        setState(false, getState());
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
                                ReaderConfig.setTarget(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS::v = " + tagEpcCheckResult);
                            int getTargetData = ReaderConfig.getTarget();
                            setOutput(Integer.toString(getTargetData));
                        } else { // Fail 상태
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
                        }
                        setState(false, getState());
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
                        setState(false, getState());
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
                                    ReaderConfig.setMinQ(minQ);
                                    setOutput(Integer.toString(ReaderConfig.getMinQ()));
                                    break;
                                case 33:
                                    ReaderConfig.setStartQ(startQ);
                                    setOutput(Integer.toString(ReaderConfig.getStartQ()));
                                    break;
                                case 28:
                                    ReaderConfig.setMaxQ(maxQ);
                                    setOutput(Integer.toString(ReaderConfig.getMaxQ()));
                                    break;
                            }
                        } else { // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
                        }
                        setState(false, getState());
                        break;
                    }

                    // SET_SINGULATION
                    case 11:
                        if ((rxdata[2] & 0xFF) == 0) { // Success 상태
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
                        } else { // Fail 상태
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL::v = 0");
                        }
                        setState(false, getState());
                        break;

                    // GET_TOGGLE
                    case 12: {
                        byte[] tagEpcCheckBuffer00 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer00, 0, tagEpcCheckBuffer00.length);
                        if ((rxdata[2] & 0xFF) == 0) { // Success if response result equals 0
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer00, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                ReaderConfig.setToggle(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS::v = " + tagEpcCheckResult);
                            int getTargetData = ReaderConfig.getToggle();
                            setOutput(Integer.toString(getTargetData));
                        } else { // Fail state
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
                        }
                        setState(false, getState());
                        break;
                    }

                    // SET_TOGGLE
                    case 13:
                        if ((rxdata[2] & 0xFF) == 0) { // 결과 코드가 0이면 성공
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL::v = 0");
                        }
                        setState(false, getState());
                        break;

                    // GET_DUTY
                    case 14: {
                        byte[] tagEpcCheckBuffer03 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer03, 0, tagEpcCheckBuffer03.length);
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer03, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                ReaderConfig.setDutyCycle(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY::v = " + tagEpcCheckResult);
                            int dutyData = ReaderConfig.getDutyCycle();
                            setOutput(Integer.toString(dutyData));
                        } else { // failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY");
                        }
                        setState(false, getState());
                        break;
                    }

                    // SET_DUTY
                    case 15:
                        if ((rxdata[2] & 0xFF) == 0) { // 성공
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
                        } else { // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL::v = 0");
                        }
                        setState(false, getState());
                        break;

                    // GET_DWELL
                    case 16: {
                        byte[] tagEpcCheckBuffer04 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer04, 0, tagEpcCheckBuffer04.length);

                        if ((rxdata[2] & 0xFF) == 0) { // success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer04, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                ReaderConfig.setDwell(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS::v = " + tagEpcCheckResult);
                            int dwellData = ReaderConfig.getDwell();
                            setOutput(Integer.toString(dwellData));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
                        }
                        setState(false, getState());
                        break;
                    }

                    // SET_DWELL
                    case 17:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL::v = 0");
                        }
                        setState(false, getState());
                        break;

                    // GET_ACCESSTIMEOUT
                    case 18: {
                        byte[] tagEpcCheckBuffer05 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer05, 0, tagEpcCheckBuffer05.length);

                        if ((rxdata[2] & 0xFF) == 0) { // success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer05, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                ReaderConfig.setAccessTimeout(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS::v = " + tagEpcCheckResult);
                            int getAccesstimeoutData = ReaderConfig.getAccessTimeout();
                            setOutput(Integer.toString(getAccesstimeoutData));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
                        }
                        setState(false, getState());
                        break;
                    }

                    // SET_ACCESSTIMEOUT
                    case 19:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = 0");
                        }
                        setState(false, getState());
                        break;

                    // GET_SESSION
                    case 20: {
                        byte[] tagEpcCheckBuffer06 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer06, 0, tagEpcCheckBuffer06.length);

                        if ((rxdata[2] & 0xFF) == 0) { // success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer06, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                ReaderConfig.setSession(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS::v = " + tagEpcCheckResult);
                            int getSessionData = ReaderConfig.getSession();
                            setOutput(Integer.toString(getSessionData));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
                        }
                        setState(false, getState());
                        break;
                    }

                    // SET_SESSION
                    case 21:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL::v = 0");
                        }
                        setState(false, getState());
                        break;

                    // GET_SELECT_FLAG
                    case 22: {
                        byte[] tagEpcCheckBuffer07 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer07, 0, tagEpcCheckBuffer07.length);

                        if ((rxdata[2] & 0xFF) == 0) { // success
                            int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer07, msgLength - 4);
                            if (tagEpcCheckResult != -1) {
                                ReaderConfig.setSelectFlag(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS::v = " + tagEpcCheckResult);
                            int getSessionData = ReaderConfig.getSelectFlag();
                            setOutput(Integer.toString(getSessionData));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
                        }
                        setState(false, getState());
                        break;
                    }

                    // SET_SELECT_FLAG
                    case 23:
                        if ((rxdata[2] & 0xFF) == 0) { // Success
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = 0");
                        }
                        setState(false, getState());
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
                        notifyCallback(0, 63, cwTestStartRespCode, (Object) null);
                        setState(false, getState());
                        break;
                    }

                    // CW_TEST_STOP
                    case 27:
                        if ((rxdata[2] & 0xFF) == 0) { // Success if response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
                        } else { // Fail state
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = 0");
                        }
                        setState(false, getState());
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
                            setOutput((String) null);
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM FAIL");
                        }
                        setState(false, getState());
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
                        setState(false, getState());
                        break;

                    // FW_UPDATE_START
                    case 32: {
                        int respResult = rxdata[2] & 0xFF;
                        if (respResult == 0) { // 성공 시 응답 코드 0
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
                            setOutput(Integer.toString(respResult));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
                            setOutput((String) null);
                        }
                        setState(false, getState());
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
                            setOutput((String) null);
                        }
                        setState(false, getState());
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
                            setOutput((String) null);
                        }
                        setState(false, getState());
                        break;
                    }

                    // GET_REGION
                    case 35: {
                        byte[] tagEpcCheckBuffer20 = new byte[msgLength - 3];
                        System.arraycopy(rxdata, 3, tagEpcCheckBuffer20, 0, tagEpcCheckBuffer20.length);

                        int tagEpcCheckResult = ByteUtils.readInt(tagEpcCheckBuffer20, msgLength - 4);
                        if (tagEpcCheckResult != -1) {
                            ReaderConfig.setRegion(tagEpcCheckResult);
                        }
                        Logger.log(3, false, "PCP", " CODE_E710_GET_REGION::v = " + tagEpcCheckResult);
                        int regionData = ReaderConfig.getRegion();

                        setOutput(Integer.toString(regionData));

                        setState(false, getState());
                        break;
                    }

                    // SET_REGION
                    case 36: {
                        int tmpSetResult = rxdata[2] & 0xFF;
                        boolean isBandChange = this.bandChanged;
                        if (tmpSetResult == 0) {  // 성공 시: 0
                            if (!isBandChange) {
                                notifyCallback(0, 22, 0, (Object) null);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");

                        } else { // 실패 시: 그 외의 값
                            if (!isBandChange) {
                                notifyCallback(0, 22, -1, (Object) null);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL::v = 0");
                        }
                        setOutput(Integer.toString(tmpSetResult));
                        setState(false, getState());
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
                                ReaderConfig.setTagFocus(tagEpcCheckResult);
                            }
                            Logger.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS SUCCESS::v = " + ReaderConfig.getTagFocus());
                            setOutput(Integer.toString(tagEpcCheckResult));
                        } else {
                            Logger.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS FAIL");
                        }
                        setState(false, getState());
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
                        setState(false, getState());
                        break;

                    // GET_FAST_ID
                    case 46:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
                        }
                        setState(false, getState());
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
                        setState(false, getState());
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
                        setState(false, getState());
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
                        setState(false, getState());
                        break;
                    }

                    // SET_ENABLE_CHANNELS
                    case 55: {
                        int respResult = rxdata[2] & 0xFF;
                        if (respResult == 0) {
                            notifyCallback(0, 22, 0, (Object) null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
                        } else {
                            notifyCallback(0, 22, -1, (Object) null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL = " + respResult);
                        }
                        setState(false, getState());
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
                                ReaderConfig.setRfPowerLimit(tagEpcCheckResult / 100);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS::v = " + ReaderConfig.getRfPowerLimit());
                            setOutput(Integer.toString(ReaderConfig.getRfPowerLimit()));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
                        }
                        setState(false, getState());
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
                        setState(false, getState());
                        break;

                    case 62: {
                        int resultCode = rxdata[2] & 0xFF;
                        if (resultCode == 0) { // 성공
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL" + " = " + resultCode);
                        }
                        setState(false, getState());
                        break;
                    }

                    case 68: {
                        byte resultCode = rxdata[2];
                        if ((resultCode & 0xFF) == 0) {
                            setOutput(Integer.toString(rxdata[3] & 0xFF));
                        } else {
                            setOutput(Integer.toString(resultCode & 0xFF));
                        }
                        setState(false, getState());
                        break;
                    }

                    case 69:
                        setOutput(Integer.toString(rxdata[2] & 0xFF));
                        setState(false, getState());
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
                        setState(false, getState());
                        break;
                    }

                    // SET_ANT_PORT
                    case 73:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT FAIL::v = 0");
                        }
                        setState(false, getState());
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
                                ReaderConfig.setGen2xState(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE SUCCESS::v = " + tagEpcCheckResult);
                            int getGen2XStateData = ReaderConfig.getGen2xState();
                            setOutput(Integer.toString(getGen2XStateData));
                        } else {//failure
                            Logger.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE FAIL");
                            setOutput(Integer.toString(mapErrorCode(rxdata[2] & 0xFF)));
                        }
                        setState(false, getState());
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
                        setState(false, getState());
                        break;

                    // START_INVENTORY_ENCODING
                    case 84:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING FAIL");
                        }
                        setState(false, getState());
                        break;

                    case 85: {
                        byte[] inBufferO = new byte[2];
                        System.arraycopy(rxdata, 3, inBufferO, 0, 2);
                        int seqID = ByteUtils.readWord(inBufferO, 1);
                        int resultCode = rxdata[2] & 0xFF;
                        if (resultCode == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION SUCCESS" + "::SEQ ID = " + seqID);
                            notifyCallback(0, 66, 0, (Object) Integer.toString(seqID));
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
                            notifyCallback(0, 66, oemError, (Object) Integer.toString(seqID));
                        }
                        break;
                    }

                    case 86:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING FAIL");
                        }
                        setState(false, getState());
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
                        setState(false, getState());
                        break;

                    case 96:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ANT_PORT_ID_POWER SUCCESS");
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ANT_PORT_ID_POWER FAIL");
                        }
                        setOutput(Integer.toString((rxdata[2] & 0xFF)));
                        setState(false, getState());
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
                                ReaderConfig.setRfMode(tagEpcCheckResult);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION SUCCESS::v = " + tagEpcCheckResult);
                            int rfmdGetData = ReaderConfig.getRfMode();
                            setOutput(Integer.toString(rfmdGetData));
                        } else {  // 실패
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION FAIL");
                        }
                        setState(false, getState());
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
                        setState(false, getState());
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
                            ReaderConfig.setPackageVersion(packageVersion);
                            Logger.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION SUCCESS::v = " + ReaderConfig.getPackageVersion());
                            setOutput(Integer.toString(packageVersion));
                        } else {
                            setOutput(Integer.toString(1));
                            Logger.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION FAIL");
                        }
                        setState(false, getState());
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
                        setState(false, getState());
                        break;
                    }

                    // TAM
                    case 102:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYINSERTION SUCCESS");
                            setOutput(Integer.toString(rxdata[2] & 0xFF));
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYINSERTION FAIL");
                            setOutput((String) null);
                        }
                        break;
                    case 103:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYVERIFICATION SUCCESS");
                            setOutput(Integer.toString(rxdata[2] & 0xFF));
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYVERIFICATION FAIL");
                            setOutput((String) null);
                        }
                        break;
                    case 104:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYACTIVATION SUCCESS");
                            setOutput(Integer.toString(rxdata[2] & 0xFF));
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYACTIVATION FAIL");
                            setOutput((String) null);
                        }
                        break;
                    case 105:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 SUCCESS");
                            setOutput(Integer.toString(rxdata[2] & 0xFF));
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 FAIL");
                            setOutput((String) null);
                        }
                        break;
                    case 106:
                        if ((rxdata[2] & 0xFF) == 0) { // Success response result equals 0
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 SUCCESS");
                            setOutput(Integer.toString(rxdata[2] & 0xFF));
                        } else { // Failure
                            Logger.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 FAIL");
                            setOutput((String) null);
                        }
                        break;

                    case 129: {
                        int resState = rxdata[2] & 0xFF;
                        if (resState == 0) {
                            if (rxdata != null && rxdata.length > 3) {
                                int v = rxdata[3] & 0xFF;
                                if (v != -1) {
                                    ReaderConfig.setVswr(v);
                                }
                                setOutput(Integer.toString(ReaderConfig.getVswr()));
                                Logger.log(3, false, "PCP", "CODE_E710_GET_VSWR::v = " + v);
                            } else {
                                Logger.log(3, true, "PCP", "CODE_E710_GET_VSWR::Buffer arrayIndex over error");
                            }
                        } else {
                            setOutput(Integer.toString(resState));
                            Logger.log(3, false, "PCP", "CODE_E710_GET_VSWR FAIL" + " = " + resState);
                        }
                        setState(false, getState());
                        break;
                    }
                    case 130: {
                        int resState = rxdata[2] & 0xFF;
                        if (resState == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_VSWR SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_VSWR FAIL:: = " + resState);
                        }
                        setState(false, getState());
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
                        setState(false, getState());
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
                        StringBuilder builder = new StringBuilder(epcToString(epcBuffer, pcIncluded));
                        double rssi = (short) ((rxdata[epcLength + 6] & 0xFF) << 8 | rxdata[epcLength + 5] & 0xFF) / 10.0;
                        if (isRssiLimit && rssiLimit > rssi) {
                            Logger.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (ReaderConfig.getRssiMode() > 0) {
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
                                notifyCallback(0, 5, 0, (Object) builder.toString());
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
                                        frequencyText = String.format("%d.%d", Integer.valueOf(freq / divisor), Integer.valueOf(freq % divisor));
                                        builder.append(frequencyText);
                                    }
                                }
                                notifyCallback(0, 5, 0, (Object) builder.toString());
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

                        setState(false, getState());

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
                                notifyCallback(0, 7, 0, (Object) st.toString());

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT FAIL");
                                notifyCallback(0, 7, successData, (Object) null);

                            }
                        } else if (s == 8) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
                                notifyCallback(0, command, 0, (Object) null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
                                notifyCallback(0, command, successData, (Object) null);

                            }

                        } else if (s == 16) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
                                notifyCallback(0, 15, 0, (Object) null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
                                notifyCallback(0, 15, successData, (Object) null);

                            }
                        } else if (s == 32) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
                                notifyCallback(0, 16, 0, (Object) null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
                                notifyCallback(0, 16, successData, (Object) null);

                            }
                        } else if (s == 64) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
                                notifyCallback(0, 12, 0, (Object) null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
                                notifyCallback(0, 12, successData, (Object) null);

                            }
                        } else if (s == 128) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
                                notifyCallback(0, 14, 0, (Object) null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
                                notifyCallback(0, 14, successData, (Object) null);

                            }
                        } else if (s == 256) {
                            int successData = rxdata[2] & 0xFF;
                            if (successData == 0x10) { //success
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
                                notifyCallback(0, 13, 0, (Object) null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
                                notifyCallback(0, 13, successData, (Object) null);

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
                                notifyCallback(0, command, 0, (Object) null);

                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_NXP_DNA_AUTHENTICATE_TAM1_REPORT FAIL");
                                notifyCallback(0, command, successData, (Object) null);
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
                                notifyCallback(0, command, 0, (Object) st.toString());
                            } else { //fail
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_NXP_DNA_AUTHENTICATE_TAM2_REPORT FAIL");
                                notifyCallback(0, command, successData, (Object) null);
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
                        StringBuilder builder = new StringBuilder("epc:" + epcToString(epcBuffer, false));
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
                        notifyCallback(0, 56, 0, (Object) builder.toString());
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
                        StringBuilder builder = new StringBuilder(epcToString(epcBuffer, pcIncluded));
                        double rssi = (short) ((rxdata[epcLength + 6] & 0xFF) << 8 | rxdata[epcLength + 5] & 0xFF) / 10.0;
                        if (isRssiLimit && rssiLimit > rssi) {
                            Logger.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (ReaderConfig.getRssiMode() > 0) {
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
                                notifyCallback(0, 5, 0, (Object) builder.toString());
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
                                        frequencyText = String.format("%d.%d", Integer.valueOf(freq / divisor), Integer.valueOf(freq % divisor));
                                        builder.append(frequencyText);
                                    }
                                }
                                notifyCallback(0, 18, 0, (Object) builder.toString());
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
                        StringBuilder builder = new StringBuilder(epcToString(epcBuffer, pcIncluded));
                        double rssi = (short) ((rxdata[epcLength + 6] & 0xFF) << 8 | rxdata[epcLength + 5] & 0xFF) / 10.0;
                        Logger.log(3, false, TAG, " ,rssi = " + rssi);
                        if (isRssiLimit && rssiLimit > rssi) {
                            Logger.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (ReaderConfig.getRssiMode() > 0) {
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
                                notifyCallback(0, 5, 0, (Object) builder.toString());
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
                                        frequencyText = String.format("%d.%d", Integer.valueOf(freq / divisor), Integer.valueOf(freq % divisor));
                                        builder.append(frequencyText);
                                    }
                                }
                                notifyCallback(0, 5, 0, (Object) builder.toString());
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
                        StringBuilder builder = new StringBuilder(epcToString(epcBuffer, pcIncluded));
                        Logger.log(3, false, "PCP", "EPC = " + builder);
                        double rssi = (short) ((payload[epcLength + 4] & 0xFF) << 8 | payload[epcLength + 3] & 0xFF) / 10.0;
                        if (isRssiLimit && rssiLimit > rssi) {
                            Logger.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (ReaderConfig.getRssiMode() > 0) {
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
                                notifyCallback(0, 5, 0, (Object) builder.toString());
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
                                        frequencyText = String.format("%d.%d", Integer.valueOf(freq / divisor), Integer.valueOf(freq % divisor));
                                        builder.append(frequencyText);
                                    }
                                }
                                if (hasBytes(payload, epcLength + 14 + customLength)) {
                                    byte[] antennaBuffer = new byte[1];
                                    System.arraycopy(payload, epcLength + 13 + customLength, antennaBuffer, 0, 1);
                                    builder.append(";antid:");
                                    builder.append((byte) (antennaBuffer[0] & 0xFF));
                                }
                                notifyCallback(0, 64, 0, (Object) builder.toString());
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
                            notifyCallback(0, 65, 0, (Object) Integer.toString(seqID));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BULK_ENCODING_REPORT FAIL" + "::SEQ ID = " + seqID);
                            notifyCallback(0, 65, resultCode, (Object) Integer.toString(seqID));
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

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean inventoryRunning = false;

    // Sends a keep-alive every 4 seconds while inventory is running
    private final Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            if ((!inventoryRunning)) return;
            sendKeepAlive();
            mainHandler.postDelayed(this, 4000L);
        }
    };
}
