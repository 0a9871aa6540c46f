package co.kr.veldazo.sled;

import org.json.JSONArray;
import org.json.JSONException;

/** One entry of the region table the sled service reads from a file. */
final class RegionItem {
    private RegionItem() {
    }

    static String getRegionInfoItem(JSONArray items, int index) throws JSONException {
        return items.getJSONObject(index).toString();
    }
}
