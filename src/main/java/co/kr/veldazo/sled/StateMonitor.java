package co.kr.veldazo.sled;

/** Type of Reader's stateMonitor field, which nothing sets or reads. */
class StateMonitor {
}
