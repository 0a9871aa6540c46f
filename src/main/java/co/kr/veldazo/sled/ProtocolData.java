package co.kr.veldazo.sled;

/** Field type of the protocol; no job uses its content. */
class ProtocolData {
}
