// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBaseEpcInfo;

/** Receives each tag an inventory reports. */
public interface HandlerTagEpcLog {
    void log(String readerName, LogBaseEpcInfo info);
}
