package co.kr.veldazo.sled;

/**
 * Tag access operations. Every method returns an int status, so callers must check the value
 * because no exception signals failure.
 */
public abstract interface IRfidAccess
{
  public abstract int RF_BlockErase(int paramInt1, int paramInt2, int paramInt3, String paramString);

  public abstract int RF_BlockPermalock(int paramInt1, int paramInt2, int paramInt3, String paramString);

  public abstract int RF_BlockWrite(int paramInt1, int paramInt2, String paramString1, String paramString2);

  /**
   * Eleven positional parameters, several of the same type next to each other. Swapping two
   * neighbouring ints or Strings still compiles, so keep the argument order exact.
   */
  public abstract int RF_BulkWrite(int paramInt1, String paramString1, int paramInt2, String paramString2, int paramInt3, String paramString3, String paramString4, int paramInt4, int paramInt5, int paramInt6, String paramString5);

  public abstract int RF_GetVSWRState();

  public abstract int RF_KILL(String paramString1, String paramString2, boolean paramBoolean);

  public abstract int RF_LOCK(String paramString1, String paramString2, String paramString3, boolean paramBoolean);

  /**
   * The NXP DNA methods each come as a pair, one without and one with a trailing boolean. An
   * implementation must provide both forms.
   */
  public abstract int RF_NXP_DNA_Authenticate_TAM1();

  public abstract int RF_NXP_DNA_Authenticate_TAM1(boolean paramBoolean);

  public abstract int RF_NXP_DNA_Authenticate_TAM2(int paramInt1, int paramInt2, int paramInt3);

  public abstract int RF_NXP_DNA_Authenticate_TAM2(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean);

  public abstract int RF_NXP_DNA_KeyActivation(int paramInt);

  public abstract int RF_NXP_DNA_KeyActivation(int paramInt, boolean paramBoolean);

  public abstract int RF_NXP_DNA_KeyInsertion(int paramInt, String paramString);

  public abstract int RF_NXP_DNA_KeyInsertion(int paramInt, String paramString, boolean paramBoolean);

  public abstract int RF_NXP_DNA_KeyVerification(int paramInt);

  public abstract int RF_NXP_DNA_KeyVerification(int paramInt, boolean paramBoolean);

  public abstract int RF_PerformInventoryCustom(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString);

  /**
   * This overload differs from the one above only in parameter types: four ints and a String
   * there, three ints, a String and a boolean here.
   */
  public abstract int RF_PerformInventoryCustom(int paramInt1, int paramInt2, int paramInt3, String paramString, boolean paramBoolean);

  public abstract int RF_READ(int paramInt1, int paramInt2, int paramInt3, String paramString, boolean paramBoolean);

  public abstract int RF_SetEncodeInformation(int paramInt1, int paramInt2, String paramString1, String paramString2, int paramInt3, int paramInt4, int paramInt5, String paramString3);

  public abstract int RF_SetVSWRState(int paramInt);

  public abstract int RF_WRITE(int paramInt1, int paramInt2, String paramString1, String paramString2, boolean paramBoolean);

  public abstract int RF_WriteAccessPassword(String paramString1, String paramString2, boolean paramBoolean);

  public abstract int RF_WriteKillPassword(String paramString1, String paramString2, boolean paramBoolean);

  public abstract int RF_WriteSwitchMode(int paramInt1, String paramString1, String paramString2, int paramInt2, int paramInt3, int paramInt4, String paramString3);

  public abstract int RF_WriteTagID(int paramInt, String paramString1, String paramString2, boolean paramBoolean);
}
