package com.rscja.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File access for device nodes such as sysfs files.
 */
public class FileUtility {

    /**
     * Writes data to the file, appended or replacing its content; false when it can't be written.
     */
    public static boolean WriteFile(File file, String data, boolean append) {
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data.getBytes());
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
