// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Puts the reader's parameters back to their defaults. */
public class MsgAppRestoreDefault extends GMessage {
    @Override
    void run(SimReader r) {
        r.defaults();
    }
}
