// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** The baseband firmware version. */
public class MsgAppGetBaseVersion extends GMessage {
    private String baseVersions;

    public String getBaseVersions() {
        return baseVersions;
    }

    @Override
    void run(SimReader r) {
        baseVersions = r.version;
    }
}
