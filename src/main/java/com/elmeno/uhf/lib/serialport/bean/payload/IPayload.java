package com.elmeno.uhf.lib.serialport.bean.payload;

/** Marks the payload part of a serial message. */
public interface IPayload {
}
