package com.elmeno.uhf.lib;

import android.view.KeyEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/** Helpers for setting values: the emulated key after a tag, the antenna power table. */
public class UHFParams {

    /** The character a control key types, or '\0' when the key has none of its own. */
    public static char getSpecialKeyChar(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return '\n';
            case KeyEvent.KEYCODE_TAB:
                return '\t';
            case KeyEvent.KEYCODE_SPACE:
                return ' ';
            default:
                return '\0';
        }
    }

    /**
     * One antenna of the RF_ANTPOWER table, kept as JSON
     * {@code [{"antid":1,"readPower":3000,"writePower":3000,"enable":true}]}.
     */
    public static class AntBean {
        public int antId;
        public boolean enable;
        public int read_power;
        public int write_power;

        /** Beans by antenna id, or null when the text is empty or not such a table. */
        public static Map<Integer, AntBean> parseFromJson(String json) {
            try {
                JSONArray array = new JSONArray(json);
                Map<Integer, AntBean> map = new TreeMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    AntBean bean = new AntBean();
                    bean.antId = o.getInt("antid");
                    bean.read_power = o.optInt("readPower", -1);
                    bean.write_power = o.optInt("writePower", -1);
                    bean.enable = o.optBoolean("enable", true);
                    map.put(bean.antId, bean);
                }
                return map;
            } catch (Exception e) {
                return null;
            }
        }

        public static String toJsonStrFromMap(Map<Integer, AntBean> beans) {
            try {
                JSONArray array = new JSONArray();
                for (AntBean bean : beans.values()) {
                    JSONObject o = new JSONObject();
                    o.put("antid", bean.antId);
                    o.put("readPower", bean.read_power);
                    o.put("writePower", bean.write_power);
                    o.put("enable", bean.enable);
                    array.put(o);
                }
                return array.toString();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
