// Test-only device marker, no stand-in of the device's scan manager: its presence on the class path
// is what marks the PDA. It is compiled only into the PDA test's own folder (see pom.xml).
package com.elmeno.android.scan;

public class ScanManager {
}
