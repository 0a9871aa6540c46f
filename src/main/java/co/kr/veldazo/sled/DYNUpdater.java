package co.kr.veldazo.sled;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Writes an R2000 DYN profile: the default one (DYN RF mode, start Q, mode sequence and min/max
 * Q per mode, settings 69 to 72), or a profile file of "address value" lines (hex, '#' starts a
 * comment) written register by register (setting 73).
 */
class DYNUpdater {

    private static final String[][] DEFAULT_PROFILE = {{"69", "0"}, {"70", "4"}, {"71", "0"}, {"72", "0"}};

    private final SerProtocol protocol;

    DYNUpdater(SerProtocol protocol) {
        this.protocol = protocol;
    }

    boolean beginUpdate() {
        return protocol.isSledAvailable();
    }

    boolean writeDefaultProfile() {
        boolean ok = true;
        for (String[] entry : DEFAULT_PROFILE) {
            ok &= protocol.setRegSetting2(Integer.parseInt(entry[0]), entry[1], null, null, "0") >= 0;
        }
        return ok;
    }

    boolean writeProfileFile(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            boolean ok = true;
            int written = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                int hash = line.indexOf('#');
                String[] parts = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                if (parts.length < 2) {
                    continue;
                }
                ok &= protocol.setRegSetting2(73, parts[0], parts[1], null, null) >= 0;
                written++;
            }
            return ok && written > 0;
        } catch (IOException e) {
            Logger.log(0, true, "DYNUpdater", "profile file: " + e.getMessage());
            return false;
        }
    }

    boolean endUpdate() {
        return protocol.isSledAvailable();
    }
}
