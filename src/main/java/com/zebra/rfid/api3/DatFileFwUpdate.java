/*
 * Runs a firmware update over the NGE serial link from a parsed DAT file and reports its course as
 * FIRMWARE_UPDATE_EVENT status events through events. Start switches the host to 9600 baud, wakes
 * the reader, stops packet queuing, registers this object as the firmware-update callback on
 * ngeApi.queuingPackets and sends a fixed flash-program frame. initiateFirmwareUpdate parses
 * Filename, negotiates the fastest baud rate both sides accept, then sends each FLASH_RECORD
 * packet through TransferCommand. TransferCommand writes the packet and parses the reply collected
 * by queuingPackets. The update ends with an UpdateStatus event carrying a numeric status, "0" on
 * success.
 */
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.common.FIRMWARE_UPDATE_EVENT_TYPE;
import com.zebra.rfid.api3.common.StatusEventData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

public class DatFileFwUpdate {

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger(DatFileFwUpdate.class.toString());
    private final API3NgeService api3NgeService;
    /**
     * Progress, messages and the final status are all posted through this object.
     */
    public com.zebra.rfid.api3.eventHandling.Events events;
    /**
     * Read only when initiateFirmwareUpdate parses the file, so setFilename takes effect on the
     * next update.
     */
    public String Filename;
    /**
     * Used to stop queuing and to collect reply bytes, while Start registers the callback on
     * ngeApi.queuingPackets.
     */
    QueuingPackets queuingPackets;
    NGEApi ngeApi;

    public DatFileFwUpdate(QueuingPackets queuingPackets, API3NgeService api3NgeService, String FileName, NGEApi ngeApi) {
        this.api3NgeService = api3NgeService;
        this.queuingPackets = queuingPackets;
        this.Filename = FileName;
        events = new com.zebra.rfid.api3.eventHandling.Events();
        this.ngeApi = ngeApi;
    }

    /**
     * The eight-byte frame is fixed and written once with a 500 ms timeout; the result is true
     * only when the write reports success, and the connection check after it is only logged.
     */
    private boolean FlashProgram() {
        LOGGER.log(Level.INFO, "Sending FLASH PROGRAM");
        // Fixed FLASH PROGRAM command frame
        ArrayList<Byte> commandArray = new ArrayList<Byte>();
        commandArray.add((byte) 6);
        commandArray.add((byte) 0xee);
        commandArray.add((byte) 4);
        commandArray.add((byte) 0);

        commandArray.add((byte) 0x46);
        commandArray.add((byte) 0x44);

        commandArray.add((byte) 0xFE);
        commandArray.add((byte) 0x7E);
        byte[] command = new byte[commandArray.size()];
        for (int i = 0; i < commandArray.size(); i++) {
            command[i] = commandArray.get(i);
        }
        NGE_API_STATUS status = api3NgeService.serialWriteData(command, command.length, 500);
        LOGGER.log(Level.INFO, "Writing FlashCommand status -> " + status.toString());
        if (api3NgeService.isConnected()) {
            LOGGER.log(Level.INFO, "Sending FLASH PROGRAM: connection status: true");
        } else {
            LOGGER.log(Level.INFO, "Sending FLASH PROGRAM: connection status: false");
        }
        return status == NGE_API_STATUS.NGE_API_STATUS_SUCCESS;
    }


    /**
     * @return STATUS
     */
    private byte NegotiateBaudRate() {

        byte status = 0;
        // Host baud rates from 921.6 kbps down to 9.6 kbps
        final int[] baudRateSelectHost = {
                921600, 460800, 256000, 230400,
                153600, 128000, 115200, 76800,
                57600, 38400, 19200, 9600
        };

        // The two tables are paired by index: the code at baudRateSelect[i] is sent to the reader
        // and, if accepted, the host switches to baudRateSelectHost[i]; for example, index 0 pairs
        // 0x0A with 921600.
        final byte[] baudRateSelect = {
                0x0A, 0x09, 0x0C, 0x08,
                0x06, (byte) 0x0B, 0x05, 0x04,
                0x03, 0x02, 0x01, 0x00
        };

        // Six-byte request; only byte 5, the rate code, changes between attempts, so the same list
        // is reused for every try.
        ArrayList<Byte> txPacket = new ArrayList<>();
        txPacket.add((byte) 0);
        txPacket.add((byte) 6);
        txPacket.add((byte) 100);
        txPacket.add((byte) 0x00);
        txPacket.add((byte) 7);
        txPacket.add((byte) 0x00);  // Baudrate

        // Rates are tried fastest first and the loop stops at the first status 0; if all 12 fail,
        // the last non-zero status is returned. If indexes 0 and 1 fail and 0x0C is accepted, the
        // host moves to 256000.
        for (int baud_idx = 0; baud_idx < 12; ++baud_idx) {
            // Program the device baud rate
            txPacket.set(5, baudRateSelect[baud_idx]);
            RSM_Command rsmCommand = new RSM_Command(txPacket);
            status = TransferCommand(rsmCommand);
            // If successful switch the host to the matching baud rate
            if (status == 0) {
                boolean bStat = api3NgeService.ProgramBaudRate(baudRateSelectHost[baud_idx]);
                String message = String.format(Locale.getDefault(), "Negotiate Baudrate Successful, Changing system Baudrate to %d", baudRateSelectHost[baud_idx]);
                LOGGER.log(Level.INFO, "ProgramBaudRate Status - " + bStat + ", " + message);
                // When the reader accepted the rate but the host could not follow, the result
                // becomes 22, which initiateFirmwareUpdate treats as failure.
                if (!bStat) {
                    status = 22;
                }
                // Pauses 500 ms after the switch before returning to the upload.
                try{Thread.sleep(500);}catch (InterruptedException e){}
                break;
            } else {
                LOGGER.log(Level.INFO, "TransferCommand state gets non successful result " + status);
            }
        }
        return status;
    }

    private void StopFormatPacketWorker() {
        LOGGER.log(Level.INFO, "Stopping queuing packets thread");
        // Start goes on to register the callback and write the flash frame only after this 2
        // second pause that follows turning queuing off.
        queuingPackets.setQueuing(false);
        try{Thread.sleep(2000);}catch (InterruptedException e){}
    }


    /**
     * @param rsmCommand
     * @return byte
     */
    private byte TransferCommand(RSM_Command rsmCommand) {
        // 17 is returned when the write, the collection or the parsing throws; otherwise the
        // status is what RSM_Response parses from the collected reply bytes, matched against the
        // command's flashOpcode.
        byte status = 17;
        String command = "";
        byte[] packet = new byte[rsmCommand.TxPacket.length];
        try {
            // Byte array is signed , change it to unsigned value to keep things
            // in perspective
            int index = 0;
            // Each element is narrowed to its low 8 bits, so 0xEE is stored as the byte -18.
            for (int _byte : rsmCommand.TxPacket) {
                packet[index++] = (byte) _byte;
            }
            // To print the packet being sent for debugging
            command = new String(packet);

            // The status comes from the reply collected by ReturnRSMPackets, not from the write
            // result.
            api3NgeService.serialWriteData(packet, packet.length, 200);
            List<Byte> rsmPackets = queuingPackets.ReturnRSMPackets();
            RSM_Response rsmResponse = new RSM_Response(rsmPackets, rsmCommand.flashOpcode);
            status = rsmResponse.status;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "command: %s".concat(command));
            LOGGER.log(Level.INFO, "<<< catch : " + e.toString());
        }
        return status;
    }


    private void UpdateSofwareComponentInfo(RSM_Command rsmCommand) {
        byte[] packet = new byte[rsmCommand.TxPacket.length];
        // Byte array is signed , change it to unsigned value to keep things
        // in perspective
        int index = 0;
        for (int _byte : rsmCommand.TxPacket) {
            packet[index++] = (byte) _byte;
        }
        // To print the packet being sent for debugging
        String command = new String(packet, StandardCharsets.UTF_8);
        // Takes characters 24 through 42, 19 in all. A packet that decodes to fewer than 43
        // characters throws StringIndexOutOfBoundsException, which leaves UploadDatFile because
        // this call is outside any catch.
        command = command.substring(24,43);

        LOGGER.log(Level.INFO, "Updating " + command);

        StatusEventData statusEventData = new StatusEventData();
        statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
        statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage,"FWUpdate_START");
        events.notifyStatusEvent(statusEventData);

    }


    /**
     * @param datFile
     * @return byte
     */
    private byte UploadDatFile(DatFileParser datFile) {
        LOGGER.log(Level.INFO, "dat file upload begin");
        // A missing or empty packet list returns 18 without touching the link.
        if (datFile == null || datFile.Packets == null || datFile.Packets.size() == 0) {
            LOGGER.log(Level.WARNING, "dat file packet is null or empty");
            return 18;
        }
        byte status = 0;
        byte warning = 0;
        int packetCounter = 0;
        double percentCompleted = 0D;
        int ProgressCounter = 0;
        double numPackets = datFile.numPackets;
        for (RSM_Command rsmCommand : datFile.Packets) {
            packetCounter++;
            ProgressCounter++;
            // Rounded to a whole percent and posted only at multiples of 5 above the last posted
            // value, with 100 reported as 99. With numPackets 40, packet 2 gives 5 and posts it,
            // and packet 3 gives 7.5, which rounds to 8 and is skipped. With only 3 packets, 33
            // and 67 are skipped and the sole event is 99.
            double res = (int) Math.round(((double) ProgressCounter / numPackets) * 100);
            if((res%5.0 == 0) && (res>percentCompleted)) {
                if(res==100){
                    percentCompleted = 99;
                } else {
                    percentCompleted = res;
                }
                StatusEventData statusEventData = new StatusEventData();
                statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.Progress, String.valueOf(percentCompleted));
                events.notifyStatusEvent(statusEventData);

            }

            // A record whose rsmOpcode is not 100 stops the whole upload with 21, even after
            // earlier packets were flashed; this packet's progress event has already been posted.
            if (rsmCommand.rsmOpcode != 100) {
                LOGGER.log(Level.INFO, "Error: Attempted to send non FLASH_RECORD cmd during FW update" + packetCounter);
                StatusEventData statusEventData = new StatusEventData();
                statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, "Error: Attempted to send non FLASH_RECORD cmd during FW update");
                events.notifyStatusEvent(statusEventData);
                return 21;
            }


            if (rsmCommand.flashOpcode == 0x04) {
                // Software component info is present in this
                UpdateSofwareComponentInfo(rsmCommand);
            }
            // Clearing warning before the skip check means this packet itself is sent and flashing
            // resumes with the packets after it.
            if (rsmCommand.flashOpcode == 0x06) {
                StatusEventData statusEventData = new StatusEventData();
                statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, "FWUpdate_END");
                events.notifyStatusEvent(statusEventData);
                warning = 0;
            }
            // Skip flashing rest of the file if resident components are
            // present
            if (warning != 0) {
                continue;
            }

            // If processed ok send the msg
            status = TransferCommand(rsmCommand);
            if (status == 0) {
                LOGGER.log(Level.INFO, "Packet - flashing Success");
            } else if (status > 0 && status <= 15) {
                // If processed with warnings, just print the errors on log
                // dialog
                warning = 1;
                if (status == 2) {
                    LOGGER.log(Level.INFO, "Packet - SC is resident so skipping");
                    StatusEventData statusEventData = new StatusEventData();
                    statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                    statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, "   - SC is resident so skipping");
                    events.notifyStatusEvent(statusEventData);
                } else if (status == 1) {
                    LOGGER.log(Level.INFO, "Packet - SC is 'unknown' so skipping");

                } else if (status == 5) {
                    LOGGER.log(Level.INFO, "Packet - SC is not allowed so skipping");
                    StatusEventData statusEventData = new StatusEventData();
                    statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                    statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, "   - SC is not allowed so skipping");
                    events.notifyStatusEvent(statusEventData);

                } else {
                    LOGGER.log(Level.INFO, "Packet - Unknown warning, skipping. Try using latest DAT-Server");
                    StatusEventData statusEventData = new StatusEventData();
                    statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                    statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, "   - Unknown warning, skipping. Try using latest DAT-Server");
                    events.notifyStatusEvent(statusEventData);
                }
            } else {
                // If update command returns error the stop
                String status_statement = "Error: Firmware update failed with status: {" + status + "}, Reboot the device manually and try again";
                StatusEventData statusEventData = new StatusEventData();
                statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.StatusMessage, status_statement);
                events.notifyStatusEvent(statusEventData);
                return status;
            }
        }
        // Returns the status of the last packet actually sent; if the file ends while packets are
        // being skipped, that is the warning code, not 0.
        return status;
    }

    public void Start() {

        // The later steps run only when the 9600 baud switch succeeds, and a failure of either the
        // switch or the flash frame posts UpdateStatus "22".
        boolean bStat = api3NgeService.ProgramBaudRate(9600);
        LOGGER.log(Level.INFO, "Initial Program Baud rate status -> " + bStat );
        if (bStat) {
            ngeApi.wakeUp(0);
            StopFormatPacketWorker();
            ngeApi.queuingPackets.setFirmwareUpdateCallback(this);
            bStat= FlashProgram();
            LOGGER.log(Level.INFO, "Flash Program Status -> " + bStat );
        }
        if (!bStat) {
            StatusEventData statusEventData = new StatusEventData();
            statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
            statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.UpdateStatus, "22");
            events.notifyStatusEvent(statusEventData);
        }

    }

    public void initiateFirmwareUpdate() {
        // Parsed before negotiation, so the file is read even when negotiation then fails.
        DatFileParser datFile = new DatFileParser(Filename);

        ClearBuffer();

        // negotiate Baudrate
        byte status = NegotiateBaudRate();
        String message = "negotiate baud rate done: " + (status & 0xFF);
        LOGGER.log(Level.INFO, message);
        // Any non-zero negotiation result is reported as "22", whatever its value.
        if (status != 0) {
            StatusEventData statusEventData = new StatusEventData();
            statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
            statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.UpdateStatus, "22");
            events.notifyStatusEvent(statusEventData);
        } else {
            message = "Begin dat file upload: ";
            LOGGER.log(Level.INFO, message);
            status = UploadDatFile(datFile);
            message = "Completed dat file upload: " + status;
            LOGGER.log(Level.INFO, message);
            StatusEventData statusEventData = new StatusEventData();
            statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
            // The byte is formatted as signed decimal, so a status of 0xE0 would appear as "-32".
            statusEventData.FirmwareUpdateEventData.SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE.UpdateStatus, String.valueOf(status));
            events.notifyStatusEvent(statusEventData);

        }
    }



    private void ClearBuffer() {
        api3NgeService.ClearQueue();
    }

    public void setFilename(String filename) {
        this.Filename = filename;
    }
}
