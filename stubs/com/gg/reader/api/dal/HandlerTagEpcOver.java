// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBaseEpcOver;

/** Told when an inventory ends (stopped, single round done or timed out). */
public interface HandlerTagEpcOver {
    void log(String readerName, LogBaseEpcOver over);
}
