// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Stops reading; the running inventory ends with onTagEpcOver. */
public class MsgBaseStop extends GMessage {
    @Override
    void run(SimReader r) {
        r.stopInventory(true);
    }
}
