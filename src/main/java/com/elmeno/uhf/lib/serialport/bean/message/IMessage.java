package com.elmeno.uhf.lib.serialport.bean.message;

/** A serial command or reply: parsed from bytes, written as hex text. */
public interface IMessage {
    void msg2Bean(byte[] originMsg);

    String bean2Msg();
}
