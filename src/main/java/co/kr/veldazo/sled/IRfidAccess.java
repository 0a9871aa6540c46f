/*
 * Declares the tag-access calls of the RFID API; every method returns an int, and the interface
 * holds no code, so the values and their meanings come from implementing classes. The read, write,
 * erase and permalock calls take a memory type and a start address, then a word count, block count
 * or data string, plus an access password as a String. Several calls end with a boolean
 * useSelection.
 */
package co.kr.veldazo.sled;

public abstract interface IRfidAccess
{
  public abstract int RF_BlockErase(int memType, int startAddress, int blocks, String accessPassword);

  public abstract int RF_BlockPermalock(int memType, int startAddress, int blocks, String accessPassword);

  public abstract int RF_BlockWrite(int memType, int startAddress, String data, String accessPassword);

  /**
   * One call carries three bank/data pairs and a mask. The mask is given by bank, start bit
   * position, bit length and mask string, the same four properties a SelectionCriterias criterion
   * records.
   */
  public abstract int RF_BulkWrite(int firstBank, String firstData, int secondBank, String secondData, int thirdBank, String thirdData, String accessPassword, int maskBank, int startBitPos, int maskBitLength, String mask);

  public abstract int RF_GetVSWRState();

  public abstract int RF_KILL(String killPassword, String accessPassword, boolean useSelection);

  public abstract int RF_LOCK(String mask, String action, String accessPassword, boolean useSelection);

  /**
   * Each NXP DNA operation is declared twice, with and without a trailing boolean, so an
   * implementing class must supply both overloads.
   */
  public abstract int RF_NXP_DNA_Authenticate_TAM1();

  public abstract int RF_NXP_DNA_Authenticate_TAM1(boolean paramBoolean);

  public abstract int RF_NXP_DNA_Authenticate_TAM2(int targetMemType, int memPos, int ptrLen);

  public abstract int RF_NXP_DNA_Authenticate_TAM2(int targetMemType, int memPos, int ptrLen, boolean paramBoolean);

  public abstract int RF_NXP_DNA_KeyActivation(int tamType);

  public abstract int RF_NXP_DNA_KeyActivation(int tamType, boolean paramBoolean);

  public abstract int RF_NXP_DNA_KeyInsertion(int tamType, String keyData);

  public abstract int RF_NXP_DNA_KeyInsertion(int tamType, String keyData, boolean paramBoolean);

  public abstract int RF_NXP_DNA_KeyVerification(int tamType);

  public abstract int RF_NXP_DNA_KeyVerification(int tamType, boolean paramBoolean);

  /**
   * The two RF_PerformInventoryCustom overloads differ in shape. One takes an int timeout before
   * the password; the other takes a boolean useSelection after it.
   */
  public abstract int RF_PerformInventoryCustom(int mem, int wordOffset, int len, int timeout, String accessPwd);

  public abstract int RF_PerformInventoryCustom(int memType, int startAddress, int wordCount, String accessPassword, boolean useSelection);

  public abstract int RF_READ(int memType, int startAddress, int wordCount, String accessPassword, boolean useSelection);

  public abstract int RF_SetEncodeInformation(int seq, int fncChar1, String fncChar2, String fncChar3, int lengthIndicator, int fixedLength, int integerPart, String decimalPart);

  public abstract int RF_SetVSWRState(int paramInt);

  public abstract int RF_WRITE(int memType, int startAddress, String data, String accessPassword, boolean useSelection);

  public abstract int RF_WriteAccessPassword(String data, String accessPassword, boolean useSelection);

  public abstract int RF_WriteKillPassword(String data, String accessPassword, boolean useSelection);

  /**
   * Takes a mode with new and old passwords, plus the same bank, start bit, bit length and mask
   * set used by RF_BulkWrite.
   */
  public abstract int RF_WriteSwitchMode(int mode, String newPassword, String oldPassword, int maskBank, int startBitPos, int maskBitLength, String mask);

  public abstract int RF_WriteTagID(int startAddress, String data, String accessPassword, boolean useSelection);
}
