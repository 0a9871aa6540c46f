package co.kr.veldazo.sled;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import co.kr.veldazo.sled.SelectionCriterias.Criteria;

class SerProtocol extends BaseProtocol {

	private static final String TAG = SerProtocol.class.getSimpleName();

	protected final SerialHandler serialHandler = new SerialHandler(this);

	int state = 0;
	int errorCode, cmdIndex, maxRetries = 2, errorCount = 0;
	int channelCount;
	private BarcodeResponseThread barcodeResponseThread;
	boolean busy = false;
	ITriggerAction triggerAction = null;
	private String deviceName;
	private final Object lock = new Object();
		
	private int saveOEMData(short reg, int value) {
		int nResult = 0;
		Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteOemData");
		nResult = writeRegister(1280, reg);
		nResult += writeRegister(1281, value);
		// The address goes to 1280 and the value to 1281 before command 2 is written to 61440; the
		// sum of the three write results is returned.
		nResult += writeRegister(61440, 2);
		// 30 ms pause after every OEM write, so back-to-back saves are spaced.
		ByteUtils.sleep(30L);
		return nResult;
	}
		
	private int saveOEMDataLong(short reg, long value) {
		int nResult = 0;
		Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteOemData");
		nResult = writeRegister(1280, reg);
		nResult += writeRegisterLong(1281, value);
		nResult += writeRegister(61440, 2);
		ByteUtils.sleep(30L);
		return nResult;
	}	
	
	private int writeRegisterLong(int mode, long value){
		Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteRegister");
		// these commands start the access timeout thread
		if(mode == 61440) {
			// Unlike writeRegister, value 1 is not rewritten to 16 here and starts no thread.
			if( value == 15L ) {
				if(accessCmdRunning == false) {
					startAccessTimeoutThread(0L);
				}
			}else if	( value == 16L ||
					value == 17L ||
					value == 18L ||
					value == 19L ||
					value == 30L ||
					value == 31L ||
					value == 46L ) {
				startAccessTimeoutThread(0L);
			}
		}
		
		byte[] data = RegisterAccess.buildWriteRegisterLong(mode, value);
		if(data != null && data.length > 0) {
			return this.writeCmd(data);
		}else {
			return 0;
		}		
	}

	private int writeRegister(int mode, int value){
		Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteRegister");
		// these commands start the access timeout thread
		if(mode == 61440) {
			// A 15 starts the timeout thread only when no access command is already running; 16 to
			// 19, 30, 31 and 46 always start it.
			if( value == 15 ) {
				if(accessCmdRunning == false) {
					startAccessTimeoutThread(0L);
				}
			}else if	( value == 16 ||
					value == 17 ||
					value == 18 ||
					value == 19 ||
					value == 30 ||
					value == 31 ||
					value == 46 ) {
				startAccessTimeoutThread(0L);
			}else if( value == 1 ) {
				Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
				value = 16;
			}
		}

		byte[] data = RegisterAccess.buildWriteRegister(mode, value);
		if(data != null && data.length > 0) {
			return this.writeCmd(data);
		}else {
			return 0;
		}
	}

	private int readRegister(int mode){
		Logger.log(Log.DEBUG, false, TAG, "RF_MacReadRegister");

		byte[] data = RegisterAccess.buildReadRegister(mode);
		if(data != null && data.length > 0) {
			return this.writeCmd(data);
		}else {
			return 0;
		}
	}

	
	private void writeMaskRegister(final short hst_reg, int bitLen, String maskData) {
		Logger.log(Log.DEBUG, false, TAG, "RF_MacWriteMaskRegister");
		byte[] bytes = ByteUtils.hexToBytes(maskData);
		
		int bytecnt;
		int tmpData;
		int offset = 0;
		int shift;
		int regOffset;
		int byteSize;

		// Bytes needed, rounded up. bitLen 20 gives 3 bytes in one register at hst_reg; bitLen 40
		// gives 5 bytes, 4 at hst_reg and 1 at hst_reg + 1.
		byteSize = (bitLen + 7) / 8;

		regOffset = hst_reg;
		// up to 4 mask bytes per register, low byte first
		while (byteSize > 0) {
			bytecnt = byteSize;
			if (byteSize > 4) bytecnt = 4;

			byteSize -= bytecnt;
			tmpData = 0; shift = 0;
			while (bytecnt > 0) {
				// maskData must decode to at least (bitLen + 7) / 8 bytes, or this index runs past
				// the array.
				tmpData |= (bytes[offset++] & 0xFF) << shift;
				shift += 8;
				bytecnt--;
			}

			// Only the last register can carry a partial byte, so the unused high bits of the
			// final mask byte are cleared just before that register is written.
			if ( byteSize <= 0) {
				if ( (bitLen % 8) > 0 )
					tmpData &= ~(-1 << (32 - (8- (bitLen % 8))) >> (32 - (shift - (bitLen % 8))));
			}

			this.writeRegister(regOffset, tmpData);
			regOffset ++;
		}
	}
	
	private int writeSelectFlagsConditional(){
		int nResult = 0;

		nResult += this.writeRegister(2306, 1 );

		if( readerConfig.getSelectMode() == 0 ) {
			nResult += this.writeRegister(2309, matchConfig.invSelectFlag(0));
		}else {
			nResult += this.writeRegister(2309, matchConfig.invSelectDefault() | matchConfig.invSelectFlag(0));
		}

		return nResult;
	}

	private int writeSelectFlags(){
		int nResult = 0;
		nResult += this.writeRegister(2306, 1);
		nResult += this.writeRegister(2309, matchConfig.invSelectDefault() | matchConfig.invSelectFlag(0));
		return nResult;
	}

	private int writeInventoryRounds(){
		int nResult = 0;
		nResult += this.writeRegister(1797, readerConfig.getInventoryRounds());
		return nResult;
	}
	
	public int postMatch(boolean isUse) {
		Logger.log(Log.INFO, false, TAG, "postMatch = " + isUse);
		int result = 0;
		if(selectionCriterias == null) {
			Logger.log(Log.DEBUG, true, TAG, "postmatch::Criterias instance is null");
			result = this.writeRegister(2321, 0);
			Logger.log(Log.DEBUG, true, TAG, "postmatch::filter disable, return = " + result);
			return result;
		}
		ArrayList<Criteria> select = selectionCriterias.getCriteria();
		
		// Post-match is enabled only for exactly one criterion of memory type 1; anything else
		// writes 0 to 2321.
		if(select != null && select.size() == 1) {
			if(select.get(0).getSelectMemType() == 1 ) {
				if(isUse) {
					// The start position is stored in criteria bytes and multiplied by 4 here, so
					// byte 2 becomes 8.
					int registerValue = ( 0
							|	matchConfig.epcMatchCfgMatch( 0 )
							|	1
							| 	matchConfig.epcMatchCfgLen( select.get(0).maskBitLength() ) 
							|	matchConfig.epcMatchCfgOff( select.get(0).getSelectStartPosByte() * 4 ) 
							|	matchConfig.epcMatchCfgRfu1( 0x0 ) );
					
					// The write count minus 1 is kept only for the log below.
					result = this.writeRegister (2321, registerValue) - 1;
					this.writeMaskRegister( (short) 2322 , select.get(0).maskBitLength(), select.get(0).getSelectMask());
					Logger.log(Log.DEBUG, true, TAG, 	"postmatch::filter enable, mask = " + select.get(0).getSelectMask() + 
										" ," + 
										"start pos = " + (select.get(0).getSelectStartPosByte() * 4)+
										" ," +
										"bit cnt = " + select.get(0).maskBitLength() +
										" ," +
										"SelEndbit = " + select.get(0).maskLengthBitValue() +
										" ," +
										"postmatch::HST_INV_EPC_MATCH_CFG_MATCH = " + matchConfig.epcMatchCfgMatch( 0 ) +
										" ," +
										"postmatch::HST_INV_EPC_MATCH_CFG_LEN = " + matchConfig.epcMatchCfgLen( select.get(0).maskLengthBitValue() ) +
										" ," +
										"postmatch::HST_INV_EPC_MATCH_CFG_OFF = " + matchConfig.epcMatchCfgOff( select.get(0).getSelectStartPosByte() * 4 ) +
										" ," +
										"postmatch::HST_INV_EPC_MATCH_CFG_RFU1 = " + matchConfig.epcMatchCfgRfu1( 0x0 ) +
										" ," +
										"postmatch::registerValue = " + registerValue +
										" ," +
										"postmatch::return = " + result );
					// The enable path always returns 0; the disable paths return the write result.
					return 0;
				}else {
					result = this.writeRegister (2321, 0);
					Logger.log(Log.DEBUG, true, TAG, "postmatch::filter disable, return = " + result);
				}
			}else {
				Logger.log(Log.DEBUG, true, TAG, "postmatch::support only EPC");
				result = this.writeRegister(2321, 0);
				Logger.log(Log.DEBUG, true, TAG, "postmatch::filter disable, return = " + result);
			}
		}else {
			Logger.log(Log.DEBUG, true, TAG, "postmatch::no criteria item");
			result = this.writeRegister(2321, 0);
			Logger.log(Log.DEBUG, true, TAG, "postmatch::filter disable, return = " + result);
		}
		
		return result;
	}	
			
	protected String readRegSetting(int key) {
		Logger.log(Log.DEBUG, true, TAG, "indyGetRegSettingWrite");
		if(isSledAvailable() != true) {
			return null;
		}
		int result = 0;
		
		setState(0, getState());
		setState(512, 0);
		
		CommandState.reset();
		CommandState.setCommand(key);
	
		// Keys 68 to 71 read registers 2321 to 2324. Any other key sends nothing, result stays 0
		// and null is returned.
		switch(key) {
			case 68:
				result = readRegister(2321);
				Logger.log(Log.DEBUG, true, TAG, "1.result = " + result);
				break;
						
			case 69:
				result = readRegister(2322);
				Logger.log(Log.DEBUG, true, TAG, "2.result = " + result);
				break;
						
			case 70:
				result = readRegister(2323);
				Logger.log(Log.DEBUG, true, TAG, "3.result = " + result);
				break;
						
			case 71:
				result = readRegister(2324);
				Logger.log(Log.DEBUG, true, TAG, "4.result = " + result);				
				break;
		}
		// The value comes from getOutput, filled while the setting thread runs.
		if(result > 0) {
			startIndySettingThread(0L);
		}
		else {
			setState(0, getState());
			return null;
		}
		Logger.log(Log.DEBUG, true, TAG, "end indyGetRegSettingWrite");		
		return getOutput() == null ? null : getOutput();
		
	}		
		
	protected boolean enableCustomSelection(boolean use, int cmdId) {
		Logger.log(Log.DEBUG, false, TAG, "enableSelectionCustom");
		int nResult = 0, registerValue = 0;
		
		// All four custom-select flags are cleared on every call, whether selection is turned on
		// or off.
		customSelectA = false;
		customSelectB = false;
		customSelectC = false;
		customSelectD = false;
		
		if(use) {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(readerConfig.getSession()) |
					matchConfig.selTarget(readerConfig.getTarget()) |
					matchConfig.selFlag(readerConfig.getSelectFlag()) |
					matchConfig.selRfu1(0x0)
			);
			
			// 16385 with use, 1 without. Unlike the other two enable methods, bit 0x40 is never
			// changed here.
			registerValue = 16385;
			
			matchConfig.setInvModeSelect(16385);
		}else {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(readerConfig.getSession()) |
					matchConfig.selTarget(readerConfig.getTarget()) |
					matchConfig.selFlag(1) |
					matchConfig.selRfu1(0x0)
			);
			matchConfig.setInvModeAll(1);
			registerValue = 1;
		}
		Logger.log(Log.DEBUG, false, TAG, "registerValue = " + registerValue);
		
		nResult += this.writeRegister(2305, registerValue);
		
		return ((nResult > 0) ? true : false);
	}

	protected boolean enableSelectionForInv(boolean use, int cmdId) {
		Logger.log(Log.DEBUG, false, TAG, "enableSelectionForINV");
		int nResult = 0, registerValue = 0;

		if(use) {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(readerConfig.getSession()) |
					matchConfig.selTarget(readerConfig.getTarget()) |
					matchConfig.selFlag(readerConfig.getSelectFlag()) |
					matchConfig.selRfu1(0x0)
			);
			
			registerValue = 16385;
			
			matchConfig.setInvModeSelect(16385);
		}else {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(readerConfig.getSession()) |
					matchConfig.selTarget(readerConfig.getTarget()) |
					matchConfig.selFlag(1) |
					matchConfig.selRfu1(0x0)
			);
			matchConfig.setInvModeAll(1);
			registerValue = 1;
		}
		
		// commands 18 and 47 clear bit 0x40, all other commands set it
		if(cmdId == 18 || cmdId == 47){
			System.out.println("selection inventory");
			// With use, 16385 stays 16385 for commands 18 and 47 and becomes 16449 for any other.
			registerValue &= ~(0x40);
		}else{
			System.out.println("selection else cmd");
			registerValue |= (0x40);
		}
		Logger.log(Log.DEBUG, false, TAG, "registerValue = " + registerValue);
		
		nResult += this.writeRegister(2305, registerValue);
		return ((nResult > 0) ? true : false);
	}
	
	protected boolean enableSelection2(boolean use, int cmdId) {
		Logger.log(Log.DEBUG, false, TAG, "enableSelection");
		int nResult = 0, registerValue = 0;

		if(use) {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(readerConfig.getSession()) |
					matchConfig.selTarget(readerConfig.getTarget()) |
					matchConfig.selFlag(readerConfig.getSelectFlag()) |
					matchConfig.selRfu1(0x0)
			);
			
			registerValue = 16385;
			
			matchConfig.setInvModeSelect(16385);
		}else {
			nResult = this.writeRegister(2304, 
					matchConfig.selRfu0(0x0) |
					matchConfig.selSession(readerConfig.getSession()) |
					matchConfig.selTarget(readerConfig.getTarget()) |
					matchConfig.selFlag(1) |
					matchConfig.selRfu1(0x0)
			);
			matchConfig.setInvModeAll(1);
			registerValue = 1;
		}
		
		// commands 18 and 47 clear bit 0x40, all other commands set it
		if(cmdId == 18 || cmdId == 47){
			System.out.println("selection inventory");
			registerValue &= ~(0x40);
		}else{
			System.out.println("selection else cmd");
			registerValue |= (0x40);
		}
		
		Logger.log(Log.DEBUG, false, TAG, "registerValue = " + registerValue);
		
		nResult += this.writeRegister(2305, registerValue);
		
		if(nResult <= 0){
			return false;
		}
		
		int version = getOemSetting2(77);
		String curModuleFWVerStr = "";
		int curModuleFWVer = 0;
		
		if(version == 4326160) {
			try {
				curModuleFWVerStr = processSdCmdString((byte) 0);
				// Keeps the text between the first 7 characters and the last one and parses it as
				// a number.
				curModuleFWVer = Integer.parseInt(curModuleFWVerStr.substring(7, (curModuleFWVerStr.length()-1)));
				
			}catch(Exception e) {
				e.printStackTrace();
				// The selection registers are already written when this returns false.
				return false;
			}
			Logger.log(Log.DEBUG, true, TAG, "BURM900 curMCUFWVer = " + curModuleFWVer);
			if(curModuleFWVer >= 20211110) {
				Logger.log(Log.DEBUG, true, TAG, "BURM900 postMatch " + (use ? "enable" : "disable"));
				this.postMatch( use ? true : false );
			}else {
				Logger.log(Log.DEBUG, true, TAG, "BURM900 this MCU FW version is not support postMatch");
				this.postMatch(false);
			}
		}else if(version == 5374732) {
			curModuleFWVerStr = Integer.toString(getRegSetting2(22));
			
			if(curModuleFWVerStr.length() >= 6) {
				// Only the first 6 digits are compared, so 17121201 is taken as 171212.
				curModuleFWVerStr = curModuleFWVerStr.substring(0, 6);
			}
			curModuleFWVer = Integer.parseInt(curModuleFWVerStr);
			Logger.log(Log.DEBUG, true, TAG, "curModuleFWVer = " + curModuleFWVer);
			if(curModuleFWVer >= 171212) {
				Logger.log(Log.DEBUG, true, TAG, "postMatch " + (use ? "enable" : "disable"));
				this.postMatch( use ? true : false );
			}else {
				Logger.log(Log.DEBUG, true, TAG, "this fw version is not support postMatch");
				this.postMatch(false);
			}
		}
		
		// For any other version post-match is left as it was and true is returned.
		return true;
	}
	
	private void makeSelectCondition(int option, String mask, final int position, final int length) {
		Logger.log(Log.DEBUG, false, TAG, "makeSelectCondition");

		SelectMaskBuffer.clear();
		if(mask != null) {
			SelectMaskBuffer.setMask(mask);
			SelectMaskBuffer.setOption(option);
			// bit count
			SelectMaskBuffer.setBitCount( (short) (mask.length() * 4) );
			SelectMaskBuffer.setPosition( (short) position );
			SelectMaskBuffer.setLength(length);
		}
		else {
			// With no mask, option, position and length keep the values left by clear().
			SelectMaskBuffer.setMask(ScanSettingMemory.SELECT_DEFAULT);
			// bit count
			SelectMaskBuffer.setBitCount( (short) (ScanSettingMemory.SELECT_DEFAULT.length() * 4) );
		}
		Logger.log(Log.DEBUG, false, TAG, "make mask = " + SelectMaskBuffer.getMask());
	}
		
	private SelectionCriterias readSelectionCriterias(){
		SelectionCriterias selectionCriterias = new SelectionCriterias();
		for (int i = 0; i < 8; i++){
			writeRegister(2048, i);
			int cfg = ByteUtils.toInt( readRegisterString(34) );
			
			Logger.log(Log.DEBUG, true, TAG, "getSelection::cfg = " + cfg);
			// The first empty slot ends the scan, so slots after it are never read.
			if (cfg == 0) break;
			else {
				// the action is held in the 3 bits above the lowest 4 bits
				String bSelAction = Integer.toBinaryString(cfg);
				String bSel;
				if( bSelAction.length() <= 4 ) {
					bSel = "0";
				}else {
					bSel = bSelAction.substring( 0 , (bSelAction.length()-4));
					if(bSel.length() > 3) {
						bSel = bSel.substring( bSel.length()-3 , bSel.length());
					}
				}
				
				// Same as (cfg >> 4) & 7. cfg 89 is 1011001 in binary; dropping the low 4 bits
				// leaves 101, so action is 5.
				int action 	= ByteUtils.parseWithRadix(bSel, 2);
				int memType 	= ByteUtils.toInt( readRegisterString(4) );
				int bitLen 		= ByteUtils.toInt( readRegisterString(23) );
				int pos 		= ByteUtils.toInt( readRegisterString(32) );
				
				StringBuilder sb = new StringBuilder();
				// One 32-bit register per started word of mask. bitLen 96 reads 3 registers and
				// bitLen 100 reads 4, starting at 53.
				int maskReg = ( bitLen / 32 ) + ( bitLen % 32 > 0 ? 1 : 0 );
				int str = 53;

				for (int i2 = 0; i2 < maskReg; i2++){
					sb.append( readRegisterString(str++) );
				}
				
				if(memType == 1) {
					// For memory type 1 the stored position is 16 bits higher than the one kept in
					// the criteria.
					pos = pos - 16;
				}	
				
				// Bit position to hex-digit position. Type 1 with pos 32 becomes 16, then 4.
				pos = pos / 4;			
				// The mask is cut to bitLen / 4 hex digits. If fewer digits were read, the slot is
				// skipped, not added.
				try {
					selectionCriterias.makeCriteriaChecked(
							memType,
							sb.substring(0, (bitLen / 4)).toString(), //mask
							pos,
							bitLen,
							action);//action
				}catch(StringIndexOutOfBoundsException e) {
					continue;
				}
			}
		}
		return selectionCriterias;
    }
	
	private void copySelectionCriterias(SelectionCriterias selectionCriterias) {
		Logger.log(Log.DEBUG, true, TAG, "copySelection::Criteria size = " + selectionCriterias.getCriteria().size());
		// A null or empty source leaves the current criteria unchanged.
		if(selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias.getCriteria().size() > 0) {
			if(this.selectionCriterias != null) {
				if(this.selectionCriterias.getCriteria() != null && this.selectionCriterias.getCriteria().size() > 0) {
					this.selectionCriterias.getCriteria().clear();
				}
			}else {
				this.selectionCriterias = new SelectionCriterias();
			}
			ArrayList<Criteria> arrayList = selectionCriterias.getCriteria();
			
			for(Criteria cI : arrayList) {
				Logger.log(Log.DEBUG, true, TAG, "copySelection::type = " + cI.getSelectMemType() + 
											 " ,mask = " + cI.maskValue() + 
											 " ,startPos = " + cI.getSelectStartPosByte() + 
											 " ,length = " + cI.getSelectMaskLengthBit() + 
											 " ,action = " + cI.getSelectAction());
				this.selectionCriterias.makeCriteria(cI.getSelectMemType(), cI.maskValue(), cI.getSelectStartPosByte(), cI.getSelectMaskLengthBit(), cI.getSelectAction());
			}
		}
	}
	
    private int writeSelectionCriterias(){
		int write = 0;
		// With no criteria nothing is written, 0 is returned and the device slots keep their
		// contents.
		if(selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias.getCriteria().size() > 0) {
			int index = 0;
			ArrayList<Criteria> arrayList = selectionCriterias.getCriteria();		
			for(Criteria cI : arrayList ) {
				// Each criterion takes the slot equal to its list index. The slot is selected in
				// 2048, then 2049 to 2052 and the mask from 2053 are written.
				write+= writeRegister(2048, index);
				write+= writeRegister(2049, 
											matchConfig.matchCfgEnable() | matchConfig.matchCfgOp(4) | matchConfig.matchCfgAction(cI.actionValue()) | matchConfig.matchCfgRfu(0x0));

	            write+= writeRegister(2050, 
						matchConfig.matchBank(cI.memTypeValue()) | matchConfig.matchBankRfu(0x0) );

				write+= writeRegister(2051, cI.startPosValue());
				
				write+= writeRegister(2052, 
						matchConfig.matchLength(cI.maskLengthBitValue()) | matchConfig.matchLengthRfu(0x0) );

				this.writeMaskRegister((short) 2053, cI.maskBitLength(), cI.maskValue());
				write += writeRegister(2048, index);
				
				Logger.log(Log.DEBUG, true, TAG, 	"setSelection::idx = " + index +" ," +
												 "action = " + cI.actionValue()  + " ," +
												 "type = " + cI.memTypeValue() + " ," +
												 "startPos = " + cI.startPosValue() + " ," +
												 "length = " + cI.maskLengthBitValue() + " ," +
												 "bit cnt = "+ cI.maskBitLength() + " ," +
												 "mask = " + cI.maskValue());
				index++;
			}	
			// clear the remaining slots
			for(int i = index; i < 8; i++) {
				// Writing 0 to 2049 disables every slot not used by the list, up to slot 7.
				writeRegister(2048, i);
				writeRegister(2049, 0x0);
			}			
		}
        return write;
 	}

    private int removeSelection2(){
		int ret = 0;
		
		Logger.log(Log.DEBUG, false, TAG, "removeSelection");
		if(selectionCriterias != null) {
			selectionCriterias.getCriteria().clear();
		}
		
		// Every slot from 7 down to 0 is written from SelectMaskBuffer and then disabled with 0 in
		// 2049.
		for (int i = 7; i >= 0; i--){	
            writeRegister(2048, i);
            ret+= writeRegister(2049, 
					matchConfig.matchCfgEnable() | matchConfig.matchCfgOp(4) | matchConfig.matchCfgAction(0x0) | matchConfig.matchCfgRfu(0x0));
            
            ret+= writeRegister(2050, 
					matchConfig.matchBank(SelectMaskBuffer.getMemType()) | matchConfig.matchBankRfu(0x0) );
            
            ret+= writeRegister(2051, SelectMaskBuffer.getPosition());
            
            ret+= writeRegister(2052, 
					matchConfig.matchLength(SelectMaskBuffer.getLength()) | matchConfig.matchLengthRfu(0x0) );
            
            this.writeMaskRegister((short) 2053, SelectMaskBuffer.getBitCount(), SelectMaskBuffer.getMask());
            writeRegister(2048, i);
            writeRegister(2049, 0x0);
		}
		// The count leaves out the slot-select and disable writes.
		return ret;
	}

 	protected int setQValue(String type, String option, String q) {
		int nResult = 0;
		Logger.log(Log.DEBUG, false, TAG, "setQvalue");

		final int nSessToUseInTag =	( 0
				| matchConfig.tagQLimiting( 1 )
				| matchConfig.tagQAdjusting( 0x0 )
				| matchConfig.invInfoRfu( 0x0 )
		);
		nResult = this.writeRegister(2305, nSessToUseInTag );
		nResult += this.writeRegister(2306, 1 );
		
		final int nInvOption =		( 0
				| matchConfig.queryType( ByteUtils.toInt( type ))
				| matchConfig.queryQ( ByteUtils.toInt( q ))
				| matchConfig.queryOption( ByteUtils.toInt( option ))
				| matchConfig.queryMode( 4 )
				| matchConfig.queryRfu( 0x0 )
		);
		nResult += this.writeRegister(2307, nInvOption );

		final int nIntensity =		( 0
				| matchConfig.currentIntensity( 0x0 )
				| matchConfig.previousIntensity( 0x0 )
		);
		nResult += this.writeRegister(2308, nIntensity );
		nResult += this.writeRegister(2310, 0 );
		nResult += this.writeRegister(1799, 0 );
		
		return nResult;
	}

	private int radioReboot() {
		Logger.log(Log.DEBUG, false, TAG, "RF_RadioReboot");
		byte[] data = RegisterAccess.buildReboot();
		if(data != null && data.length > 0) {
			return this.writeCmd(data);
		}else {
			return 0;
		}
	}

	private int radioAbortOperation() {
		Logger.log(Log.DEBUG, false, TAG, "RF_RadioAbortOperation");
		
		byte[] data = RegisterAccess.buildAbort();
						
		if(data != null && data.length > 0) {
			// The abort frame is sent three times, with no check of the individual results.
			writeCmd(data);
			writeCmd(data);
			writeCmd(data);			
		}
			
		// Waits on the response thread with 4500 as its argument, then parses the output as the
		// status.
		startInventoryResponseThread((5 * 900) );
		int status = ByteUtils.toInt(getOutput());
		return status;
	}

	private double randomUniform(double max) {
		Logger.log(Log.DEBUG, false, TAG, "uniform");

		Random r = new Random();
		// Only the low 15 bits are kept, giving 0 to 32767, so ret runs from 0 to |max|.
		int result = (int) r.nextInt() & 0x00007fff;
		double ret = result / 32767.0 * Math.abs(max);

		if (max < 0.0) {
			// A negative max gives a range from -|max| to |max|. max -2 with ret 1 returns 0.
			return Math.abs(max) - ret * 2.0;
		} else {
			return ret;
		}
	}

	private int saveFrequencyHoppingTable() {

		Logger.log(Log.DEBUG, false, TAG, "indy_save_frequency_hopping_table");
		// Runs on its own thread and this method always returns 0 at once. The result comes back
		// only as callback 22, with 0 on success and -1 on a region error.
		Thread thread = new Thread() {
			@Override
			public void run() {
				int nResult = 0;
					int index = 0, index2 = 0, i = 0;
					
					setEnabled(true);
					notifyCallback(0, 21, 0, null);
					
					// If the hopping table cannot be set, the thread stops before any channel
					// register is written.
					nResult = setHoppingTable(2, true);
					if (nResult != 0) {
						Logger.log(0, true, TAG, "Region setting error nResult = " + nResult);
						setEnabled(false);
						notifyCallback(0, 22, -1, null);
						return;
					}
					
					int region = readerConfig.getRegion();
					int rfMaxChannel = (mapCmdToStatus(region) == 1) ? 336003840 : 336003328;
					int channelTime = 0x000000fa;				
					// Register 172 holds the channel time (250) while the table is written, and
					// the region is written to it at the end.
					writeRegisterInt((short) 172, channelTime);
					
					// three registers per channel, starting at 188
					for(i = 0; i < 50; i++){
						if(i < readerConfig.getChannelCount()) {
							// Slot i takes registers 188 + 3i to 190 + 3i. A used slot gets config
							// 3, a frequency and a limit; an unused slot gets only config 1. The
							// last of the 50 slots starts at 335.
							writeRegisterInt((short) (188+(i*3)), 3);
							
							if (region == 5) {
								// Channels 10 and up are counted from 3661 instead of the start
								// frequency.
								index = readerConfig.getChannel(i);
								if (index >= 10) {
									index -= 10;
									index *= readerConfig.getChannelSpacing();
									index += 3661;
									index2 = readerConfig.getChannelHighBits();
									index |= (index2 << 16);
									
								} else {
									index *= readerConfig.getChannelSpacing();
									index += readerConfig.getStartFrequency();
									index2 = readerConfig.getChannelHighBits();
									index |= (index2 << 16);
								}
							} 
							else if (region == 32) {
								// Channels 12 and up are counted from 3701.
								index = readerConfig.getChannel(i);
								if (index >= 12) {
									index -= 12;
									index *= readerConfig.getChannelSpacing();
									index += 3701;
									index2 = readerConfig.getChannelHighBits();
									index |= (index2 << 16);
									
								} else {
									index *= readerConfig.getChannelSpacing();
									index += readerConfig.getStartFrequency();
									index2 = readerConfig.getChannelHighBits();
									index |= (index2 << 16);
								}
							}
							else if ( (region == 13) || (region == 14) ) {								
								// Channels 3 and up are counted from 9204; channels 1 and 2 use
								// fixed values 9180 and 9192.
								index = readerConfig.getChannel(i);
								if (index >= 3) {
									index -= 3;
									index *= readerConfig.getChannelSpacing();
									index += 9204;
									index2 = readerConfig.getChannelHighBits();
									index |= (index2 << 16);
								} else {
									index = readerConfig.getChannel(i);
									if (index == 0){
										index = readerConfig.getStartFrequency();
										index2 = readerConfig.getChannelHighBits();
										index |= (index2 << 16);
									} else if (index == 1)
										index = 0x23dc | (readerConfig.getChannelHighBits() << 16);
									else if (index == 2)
										index = 0x23e8 | (readerConfig.getChannelHighBits() << 16);
									else
										index = 3;
								}

							} else {
								// Low 16 bits are start + spacing * channel, high bits come from
								// getChannelHighBits. Start 9000, spacing 2, channel 5 and high
								// bits 1 give 9010 | 65536 = 74546.
								index = readerConfig.getStartFrequency() + (readerConfig.getChannelSpacing() * readerConfig.getChannel(i));
								index2 = readerConfig.getChannelHighBits();
								index |= (index2 << 16);
							}
							writeRegisterInt((short) (188+(i*3) + 1), index);
							writeRegisterInt((short) (188+(i*3) + 2), rfMaxChannel);
						}else
							writeRegisterInt((short) (188+(i*3)), 1);
					}
									
					// Overwrites the channel time written to 172 before the loop.
					writeRegisterInt((short) 172, readerConfig.getRegion());
					getOemSetting2(11);
					setEnabled(false);
					notifyCallback(0, 22, 0, null);
			}
		};
		thread.setName("save_hopping");
		thread.start();

		return 0;
	}
	

}
