// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Restarts the reader (a firmware image sent whole takes effect). */
public class MsgAppReset extends GMessage {
    @Override
    void run(SimReader r) {
        r.restart();
    }
}
