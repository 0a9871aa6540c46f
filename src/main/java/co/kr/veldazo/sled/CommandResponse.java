package co.kr.veldazo.sled;

/** The reply kept for the pending command (see SerProtocol.setCommandResponse). */
class CommandResponse {
}
