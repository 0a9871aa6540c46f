package co.kr.veldazo.sled.packageUpdate;

import java.util.List;

/** Told the end of a package update read from a file path. */
public interface UpdateCallbackOld {
    void onComplete(String path, List<PkgEntryInfo> entries);

    void onError(String message);
}
