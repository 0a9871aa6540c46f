package co.kr.veldazo.sled.packageUpdate;

import android.net.Uri;
import java.util.List;

/** Told the end of a package update read from a Uri. */
public interface UpdateCallback {
    void onComplete(Uri uri, List<PkgEntryInfo> entries);

    void onError(String message);
}
