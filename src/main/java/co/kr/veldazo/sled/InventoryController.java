package co.kr.veldazo.sled;

/**
 * Results of the running R2000 inventory or access round: tags seen and accessed, the access
 * status and error, the data read, and the retry count of the access-with-inventory loop.
 */
final class InventoryController {

    private static int foundCount;
    private static int successCount;
    private static int failCount;
    private static int errorCode;
    private static int resultCode;
    private static int retryCount;
    private static int completed;
    private static String resultData;

    private InventoryController() {
    }

    static synchronized void reset() {
        foundCount = 0;
        successCount = 0;
        failCount = 0;
        errorCode = 0;
        resultCode = 0;
        retryCount = 0;
        completed = 0;
        resultData = null;
    }

    static synchronized void onTagFound() {
        foundCount++;
    }

    static synchronized void onTagAccess() {
        retryCount = 0;
    }

    static synchronized int getFoundCount() {
        return foundCount;
    }

    static synchronized int getSuccessCount() {
        return successCount;
    }

    static synchronized int getFailCount() {
        return failCount;
    }

    static synchronized int getErrorCode() {
        return errorCode;
    }

    static synchronized void setErrorCode(int code) {
        errorCode = code;
    }

    static synchronized int getResultCode() {
        return resultCode;
    }

    static synchronized String getResultData() {
        return resultData;
    }

    static synchronized void setResultData(String data) {
        resultData = data;
    }

    static synchronized void setCompleted(int value) {
        completed = value;
    }

    /** Tag access status: 0 counts a success, anything else a failure and is kept as result. */
    static synchronized void setAccessStatus(int status) {
        if (status == 0) {
            successCount++;
        } else {
            failCount++;
            resultCode = status;
        }
    }

    static synchronized boolean isRetryPending() {
        return completed == 0 && retryCount > 0;
    }

    /** Counts one more try when count is set; true once limit tries are used up. */
    static synchronized boolean retryLimitReached(int limit, boolean count) {
        if (count) {
            retryCount++;
        }
        return retryCount >= limit;
    }
}
