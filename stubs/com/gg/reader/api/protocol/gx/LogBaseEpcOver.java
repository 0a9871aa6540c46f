// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** The end of an inventory. */
public class LogBaseEpcOver {
}
