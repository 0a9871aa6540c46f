package co.kr.veldazo.sled;

/** Holder of the sled's carrier-wave settings; created with the protocol, no job reads it yet. */
class CarrierSetting {
}
