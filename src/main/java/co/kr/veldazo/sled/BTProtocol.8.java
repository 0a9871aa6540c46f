/*
 * Builds outgoing command frames for a Bluetooth link and turns the replies into a last-response
 * string plus a cleared state. sendPacket frames a packet with buildFrame and writes it under
 * sendLock. Replies take one of two paths: handleResponse branches on the result, flags and
 * command type that ResponseParser extracts, and handleData picks a parser by the exact state
 * value that was current when the data arrived. The state bit set is the inherited state field,
 * guarded by stateLock, while mode is a separate value guarded by LOCK. Both handlers reset the
 * last response to "-1", overwrite it when they accept a reply, and then clear every state bit. A
 * reply they ignore leaves the state untouched.
 */
package co.kr.veldazo.sled;

class BTProtocol extends SledBase {
	private static final String TAG = "BTProtocol";

	/**
	 * sendPacket writes through this; if it is null, the resulting NullPointerException is caught
	 * and sendPacket reports 0 bytes.
	 */
	private BluetoothInterface bluetoothInterface;
	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
	protected final BTHandler btHandler = new BTHandler(this);
	/**
	 * Static, so every instance shares this one monitor; it guards only mode, never the inherited
	 * state bits.
	 */
	protected static final Object LOCK = new Object();
	boolean flag = false;
	int count = 1;
	String lastCommand;
	/**
	 * Read and written only while holding LOCK, through getBCState and setBarcodeStatus.
	 */
	protected int mode = 0;
	int code;
	ITriggerAction triggerAction = null;

	/**
	 * Replaces mode wholesale rather than OR-ing bits as setState does, so the previous value is
	 * lost.
	 */
	@Override
	protected void setBarcodeStatus(int value) {
		Logger.log(3, false, TAG, "SetBCState");
		synchronized (LOCK) {
			mode = value;
		}
		Logger.log(3, false, TAG, "SetState = " + mode);
	}

	/**
	 * Returns the number of bytes handed to the interface: payload.length + 6 on success. It
	 * returns 0 when the frame is empty or when a NullPointerException occurs while building or
	 * writing.
	 */
	private int sendPacket(byte[] packet) {
		int len = 0;
		try {
			byte[] data = buildFrame(packet);
			if (data != null && data.length > 0) {
				// Holding sendLock keeps whole frames from two callers of this path from
				// overlapping in the write call.
				synchronized (sendLock) {
					bluetoothInterface.write(data);
				}
				// Dumping happens after the write, so it never delays or reorders what is sent.
				ByteUtils.dumpBytes(data, data.length);
				len = data.length;
			}
		} catch (NullPointerException e) {
		}

		return len;
	}

	// 'S','P' 헤더, 타입, 전체 길이, 페이로드, 2바이트 체크섬으로 프레임 구성
	private final byte[] buildFrame(byte[] payload) {
		// Worked example: payload {1, 2} gives an 8-byte frame 'S','P',1,0,8,2,cs_hi,cs_lo. cs =
		// 83+80+1+0+8+2 = 174, so the last two bytes are 0 and 174.
		byte[] frame = new byte[payload.length + 6];
		frame[0] = 'S';
		frame[1] = 'P';
		frame[2] = payload[0];
		// The length covers the whole frame, header and checksum included. Only bits 8 to 15 and 0
		// to 7 are kept, so a frame longer than 65535 bytes records its length modulo 65536.
		frame[3] = (byte) ((frame.length >> 8) & 0xFF);
		frame[4] = (byte) (frame.length & 0xFF);
		// payload[0] is consumed as the type byte, so only the remaining length-1 bytes are
		// copied. An empty payload already throws ArrayIndexOutOfBoundsException at the type read
		// above.
		System.arraycopy(payload, 1, frame, 5, payload.length - 1);
		int i = payload.length;
		int cs = 0;

		// limit equals frame.length - 2, the index of the first checksum byte. The sum therefore
		// covers every byte before it, including 'S', 'P' and the length.
		int limit = i + 4;
		for (int idx = 0; idx < limit; ++idx) {
			// Masking with 255 adds bytes as unsigned 0..255; without it, bytes of 128 and above
			// would subtract.
			cs += frame[idx] & 255;
		}

		// Big-endian; any carry above 16 bits is dropped.
		frame[limit] = (byte) ((cs >> 8) & 255);
		frame[limit + 1] = (byte) (cs & 255);
		return frame;
	}


	/**
	 * Adds first, then removes, so a bit named in both masks ends cleared. A mask of zero or below
	 * is skipped entirely. Example: state 5, setState(2, 1) gives 5|2 = 7, then 7 & ~1 = 6.
	 */
	@Override
	protected void setState(int addFlags, int removeFlags) {
		Logger.log(3, false, TAG, "SetState " + getStateName(removeFlags) + " -> " + getStateName(addFlags));
		synchronized (stateLock) {
			if (addFlags > 0) {
				state |= addFlags;
			}

			if (removeFlags > 0) {
				state &= ~removeFlags;
			}
		}

		Logger.log(3, false, TAG, "SetState = " + state);
	}

	/**
	 * Returns a snapshot of mode taken under LOCK.
	 */
	@Override
	protected int getBCState() {
		int ret;
		synchronized (LOCK) {
			ret = mode;
		}

		return ret;
	}

	/**
	 * The value is a snapshot. setState(0, getState()) clears exactly the bits seen at that
	 * moment, and a bit added between the two calls survives.
	 */
	@Override
	protected int getState() {
		int ret;
		synchronized (stateLock) {
			ret = state;
			return ret;
		}
	}

	protected boolean isActive() {
		return active;
	}

	private void setActive(boolean active) {
		this.active = active;
	}

	// 커맨드 전송 결과가 왔다. 어느 결과냐에 따라 상태값 변경.
	protected int handleResponse(byte[] payloadFrame) {
		// Set first so every early exit that does not overwrite it leaves "-1" as the reported
		// response.
		setLastResponse("-1");
		ResponseParser.parse(payloadFrame);
		int result = ResponseParser.getResult();
		// A nonzero result clears all state bits and leaves the response at "-1".
		if (result != 0) {
			setState(0, getState());
			return 0;
		} else if ((ResponseParser.getFlags() & 1) == 1) {
			return 0;
		} else {
			// From here result is always 0, so every Integer.toString(result) below records "0".
			int cmdType = ResponseParser.getCmdType();
			switch (cmdType) {
				case 0:
					setLastResponse(Integer.toString(result));
					break;
				case 1:
					setLastResponse(Integer.toString(result));
					break;
				case 2:
					setLastResponse(Integer.toString(result));
					// Command type 2 also empties the parser's buffer, state, count and queue
					// before the state clear below.
					ResponseParser.clearBuffer();
					ResponseParser.clearState();
					ResponseParser.clearCount();
					ResponseParser.clearQueue();
					break;
				case 3:
					setLastResponse(Integer.toString(result));
					break;
				case 4:
					// Advances the parser before recording "0".
					ResponseParser.advance();
					setLastResponse(Integer.toString(result));
					break;
				case 5:
					// Forwards the parsed payload through the callback and returns before the
					// state clear, so the state bits stay set and the response stays "-1".
					notifyCallback(4, 88, 0, ResponseParser.getPayload());
					return 0;
				// Types 6, 7 and 11 change nothing: no response, no state change.
				case 6:
					return 0;
				case 7:
					return 0;
				case 8:
					// CommandState is reset only when the status is 0. The recorded response is
					// the parser's code, not the result.
					if (ResponseParser.getStatus() == 0) {
						CommandState.reset();
					}

					setLastResponse(Integer.toString(ResponseParser.getCode()));
					break;
				case 9:
					setLastResponse(ResponseParser.getStringPayload());
					break;
				case 10:
					setLastResponse(Integer.toString(result));
					break;
				case 11:
					return 0;
				case 12:
					// Notifies with -32 and no payload, then still records "0" and falls through
					// to the state clear.
					notifyCallback(4, 88, -32, null);
					setLastResponse(Integer.toString(result));
					break;
				default:
					setLastResponse(Integer.toString(result));
			}

			// The state is kept only when the low two flag bits equal 2. Example: flags 2 gives 2,
			// so the state is kept; flags 0 or 6 clears it. Bit 0 is already known to be clear
			// here.
			if ((ResponseParser.getFlags() & 3) != 2) {
				setState(0, getState());
			}

			// Always 0; callers learn the outcome only through the last response and the state.
			return 0;
		}
	}

	// 명령을 보내고 각 응답별 추가작업
	protected int handleData(byte[] data) {
		// Read once, so every branch tests the same snapshot. Comparisons are exact, so a state
		// carrying any extra bit falls through to the final else.
		int state = getState();
		// Stays "-1" whenever the data is rejected, because rejecting branches return before
		// writing it.
		setLastResponse("-1");
		if (state == 66112) {
			// The length check guarantees data[5] exists before it is read. A rejected frame
			// returns without clearing the state, so a later frame can still satisfy the same
			// state.
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				setLastResponse(parseResult(data));
			} else {
				return 0;
			}
		} else if (state == 66128) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				setLastResponse(parseResult(data));
			} else {
				return 0;
			}
		} else if (state == 66144) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				setLastResponse(parseResult(data));
			} else {
				return 0;
			}
		} else if (state == 65552) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				// This state only needs a valid command byte: "0" is recorded without parsing or a
				// connection check.
				setLastResponse("0");
			} else {
				return 0;
			}
		} else if (state == 66640) {
			// The callback fires for every frame seen in this state, before validation, even one
			// that is then rejected.
			notifyCallback(4, 90, 0, null);
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				setLastResponse(parseResult(data));
			} else {
				return 0;
			}
		} else if (state == 65568) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				setLastResponse("0");
			} else {
				return 0;
			}
		} else if (state == 65584) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				setLastResponse(parsePayload(data));
			} else {
				return 0;
			}
		} else if (state == 66448) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				setLastResponse(parseResult(data));
			} else {
				return 0;
			}
		} else if (state == 66064) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				setLastResponse(parsePayload(data));
			} else {
				return 0;
			}
		} else if (state == 66944) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				setLastResponse(parsePayload(data));
			} else {
				return 0;
			}
		} else if (state == 66080) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				// From here on most branches also require checkConnected. A failure records "-5",
				// and the state is still cleared at the end.
				if (checkConnected(data)) {
					setLastResponse(parseVersionPayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65616) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parseVersionPayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66416) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parseVersionPayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66832) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					// These four states decode with parsePresetPayload; the neighbouring states
					// 66816 to 66912 in steps of 32 use parsePayload.
					setLastResponse(parsePresetPayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66864) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePresetPayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66896) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePresetPayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66928) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePresetPayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66400) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parseVersionPayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66560) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parseVersionPayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66704) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66672) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65632) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65648) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65664) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65680) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66384) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66048) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65792) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					// In these states a valid, connected frame is only acknowledged with "0"; its
					// contents are not parsed.
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65808) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66688) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66656) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65824) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65888) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66576) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66592) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 67344) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 67360) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66432) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66816) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66848) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66880) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66912) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66336) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65904) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65920) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66368) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65936) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65872) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66352) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65840) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse("0");
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 65856) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					// The only state decoded with parseExtendedPayload.
					setLastResponse(parseExtendedPayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66160) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parseResult(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66176) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parseResult(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66192) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parseResult(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66304) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parseResult(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else if (state == 66320) {
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parseResult(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		} else {
			// Fallback for any state value not listed above, including combinations of bits.
			if (data.length >= 6 && isValidCommand(state, data[5])) {
				if (checkConnected(data)) {
					setLastResponse(parsePayload(data));
				} else {
					setLastResponse(Integer.toString(-5));
				}
			} else {
				return 0;
			}
		}

		// Reached only after a response was recorded, accepted or "-5", and it clears every bit
		// seen at this moment.
		setState(0, getState());
		return 0;
	}

}
