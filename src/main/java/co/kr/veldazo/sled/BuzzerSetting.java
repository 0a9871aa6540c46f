package co.kr.veldazo.sled;

/** Holder of the sled's buzzer settings; created with the protocol, no job reads it yet. */
class BuzzerSetting {
}
