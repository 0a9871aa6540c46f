package co.kr.veldazo.sled;

/** The sled protocol over a USB serial link; the access watchdog gives it the serial timeout. */
abstract class USBSerProtocol extends BaseProtocol {
}
