package co.kr.veldazo.sled;

/** Holder of the sled's power settings; created with the protocol, no job reads it yet. */
class PowerSetting {
}
