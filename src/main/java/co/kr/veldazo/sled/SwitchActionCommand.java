package co.kr.veldazo.sled;

/** The action bound to the sled's switch key; the RF settings hold one or none. */
class SwitchActionCommand {
}
