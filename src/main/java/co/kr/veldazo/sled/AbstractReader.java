package co.kr.veldazo.sled;

/**
 * Base of {@link Reader}: the RF access and configuration interfaces, with the inventory commands
 * Reader declares as overrides. The interface calls that no Reader command handles answer -36
 * (not supported), as Reader does for a request it has no path for.
 */
public abstract class AbstractReader implements IRfidAccess, IRfidConfig {
    public abstract int RF_PerformInventoryWithPhaseFreq(boolean bEnablePopulation, boolean bInventoryNoSession, boolean bExitOnTimeout);

    public abstract int RF_PerformInventoryWithRssiLimitation(boolean bEnablePopulation, boolean bInventoryNoSession, boolean bExitOnTimeout, int RSSI);

    public abstract int RF_PerformInventory(boolean bEnablePopulation, boolean bInventoryNoSession, boolean bExitOnTimeout);

    public abstract int RF_PerformInventory(boolean bEnablePopulation, boolean bInventoryNoSession, boolean bExitOnTimeout, boolean bIgnorePassword);

    public abstract int RF_PerformInventoryWithLocating(boolean bEnablePopulation, boolean bInventoryNoSession, boolean bExitOnTimeout);

    public abstract int RF_PerformInventoryForLocating(String sFreq);

    public abstract int RF_StopInventory();

    public abstract int RF_PerformInventoryEncoding(boolean data, boolean communicationMode, boolean addToEOD);

    public abstract int RF_StopInventoryEncoding();

    @Override
    public int RF_GetVSWRState() {
        return -36;
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM1(boolean p0) {
        return -36;
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM2(int targetMemType, int memPos, int ptrLen, boolean p3) {
        return -36;
    }

    @Override
    public int RF_NXP_DNA_KeyActivation(int tamType, boolean p1) {
        return -36;
    }

    @Override
    public int RF_NXP_DNA_KeyInsertion(int tamType, String keyData, boolean p2) {
        return -36;
    }

    @Override
    public int RF_NXP_DNA_KeyVerification(int tamType, boolean p1) {
        return -36;
    }

    @Override
    public int RF_SetVSWRState(int p0) {
        return -36;
    }

    @Override
    public int RF_DisableDuplicateInventory() {
        return -36;
    }

    @Override
    public int RF_EnableDuplicateInventory() {
        return -36;
    }

    @Override
    public int RF_GetAntennaPortIDPower(int p0) {
        return -36;
    }

    @Override
    public SelectionCriterias RF_GetBitSelection() {
        return null;
    }

    @Override
    public int RF_GetEnableAntennaPort() {
        return -36;
    }

    @Override
    public int RF_GetPackageVersion() {
        return -36;
    }

    @Override
    public int RF_GetRFExpansionMode() {
        return -36;
    }

    @Override
    public int RF_GetTagFocus() {
        return -36;
    }

    @Override
    public int RF_SetAntennaPortIDPower(int p0, int p1) {
        return -36;
    }

    @Override
    public int RF_SetBitSelection(SelectionCriterias selectionCriteria) {
        return -36;
    }

    @Override
    public int RF_SetEnableAntennaPort(int p0) {
        return -36;
    }

    @Override
    public int RF_SetPackageVersion(String p0) {
        return -36;
    }

    @Override
    public int RF_SetRFExpansionMode(int p0) {
        return -36;
    }

    @Override
    public int RF_SetTagFocus(int p0) {
        return -36;
    }
}
