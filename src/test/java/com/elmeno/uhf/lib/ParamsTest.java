/*
 * Checks the manager's string-keyed parameter interface against a simulated URF520 module
 * connected over the serial plugin: values go in through setParam and come back through getParam
 * or getAllParams. Depending on the group, a value travels as a decimal string, a JSON array or a
 * JSON object. One test uses the embedded host, where settings are written to an XML file and
 * replayed after the module loses them. Another starts a VSWR sweep and counts the broadcasts it
 * sends.
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aidc.uhf.pda.args_comm.NLArgUrmDefines;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParamsTest extends UhfTestBase {

    /**
     * Joins ints with commas and no spaces; the separator is skipped while the builder is empty,
     * so {1,2,3} gives "1,2,3" and an empty array gives "".
     */
    private static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int v : values) sb.append(sb.length() == 0 ? "" : ",").append(v);
        return sb.toString();
    }

    @Test
    public void roundTripsAndAllParams() throws Exception {
        manager(null);
        connected(node("URF520"), UHFManager.PLUGIN_TYPE_SERIEL, null);
        // The region is passed as the decimal string of the enum's numeric value, which
        // getAllParams later returns as an Integer.
        String eu = String.valueOf(UHFReader.Region_Conf.RG_EU3.value());
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", eu));
        assertEquals(eu, manager.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null));
        // Setting the EU3 region also changes the hop table to the lower ETSI list, which getParam
        // returns in the same comma-joined form that join builds.
        assertEquals(join(NLArgUrmDefines.DEF_FREQS_ETSI_LOWER), manager.getParam("FREQUENCY_HOPTABLE", "PARAM_HTB", null));

        // Powers go in as 2500 and 2000 and come back as 25 and 20, so the set side takes a value
        // 100 times the one getParam reports.
        String power = "[{\"antid\":2,\"readPower\":2500,\"writePower\":2000,\"enable\":true}]";
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", power));
        JSONArray ants = new JSONArray(manager.getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null));
        JSONObject ant2 = null;
        // The returned array may list other antennas as well, so antenna 2 is found by antid; if
        // none matches, ant2 stays null and the next line throws.
        for (int i = 0; i < ants.length(); i++) {
            if (ants.getJSONObject(i).getInt("antid") == 2) ant2 = ants.getJSONObject(i);
        }
        assertEquals(25, ant2.getInt("readPower"));
        assertEquals(20, ant2.getInt("writePower"));

        String filter = "{\"bank\":1,\"startaddr\":32,\"fdata\":\"3008\",\"isInvert\":0}";
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("TAG_FILTER", "PARAM_TAG_FILTER", filter));
        // The filter JSON comes back identical to the string that was set, key order included.
        assertEquals(filter, manager.getParam("TAG_FILTER", "PARAM_TAG_FILTER", null));
        // PARAM_CLEAR removes the filter, after which getParam returns its third argument as the
        // default.
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("TAG_FILTER", "PARAM_CLEAR", "1"));
        assertEquals("none", manager.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "none"));

        Map<String, Object> all = manager.getAllParams();
        assertEquals(Integer.parseInt(eu), all.get("FREQUENCY_REGION"));
        // getAllParams also carries entries outside the parameter groups, such as the version name
        // of the simulated module.
        assertEquals("v13.1", all.get("version_name"));
    }

    @Test
    public void commonCommandAnswersWithTheReplyAlone() throws Exception {
        manager(null);
        connected(node("URF520"), UHFManager.PLUGIN_TYPE_SERIEL, null);
        // For COMMON_CMD the second argument is the command; the answer is only the reply, here
        // the module name held in the node file, with no key or wrapper.
        assertEquals("URF520", manager.getParam("COMMON_CMD", "sku", null));
    }

    @Test
    public void embeddedSettingsAreSavedReplayedAndRestored() throws Exception {
        // HOST_EMBEDDED makes the context report the embedded host package, which turns on saving
        // settings to a file named after the module.
        manager(HOST_EMBEDDED);
        String path = node("URF520");
        connected(path, UHFManager.PLUGIN_TYPE_SERIEL, null);
        String jp = String.valueOf(UHFReader.Region_Conf.RG_JP.value());
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", jp));
        File saved = new File(app.getExternalFilesDir(null), "URF520.xml");
        String xml = new String(Files.readAllBytes(saved.toPath()));
        assertTrue(xml, xml.contains("<param name=\"PARAM_FREQUENCY_REGION\">" + jp + "</param>"));

        manager.disconnect();
        aidc.uhf.pda.args_comm.UrmSim.reset(); // the module forgets its settings when it loses power
        // Reconnecting to the same node replays the saved XML, so the region survives the reset
        // above.
        connected(path, UHFManager.PLUGIN_TYPE_SERIEL, null);
        assertEquals(jp, manager.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null));

        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", "5"));
        // Restoring defaults puts the sender count back to 30 and rewrites the saved file so the
        // value 5 is gone from it.
        assertTrue(manager.restoreDefaultSettings());
        assertEquals("30", manager.getParam("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", null));
        assertFalse(new String(Files.readAllBytes(saved.toPath())).contains("PARAM_TAG_SENDER_COUNT\">5<"));
    }

    @Test
    public void vswrSweepBroadcastsEachPointThenFinish() throws Exception {
        manager(null);
        connected(node("URF520"), UHFManager.PLUGIN_TYPE_SERIEL, null);
        int points = NLArgUrmDefines.DEF_FREQS_CHINA.length;
        String action = "elmeno.intent.action.uhf.ACTION_SWR_RESULT";
        // The call returns the status name at once; the sweep results arrive later as broadcasts.
        assertEquals("OK_ERR", manager.getParam("GET_YJY_BEAN", "1|10|30", null));
        // The sweep sends one broadcast per frequency of the China table plus a final "finish", so
        // n frequencies give n + 1 intents; await moves the fake clock so the delayed messages
        // come due.
        await(() -> broadcasts(action).size() == points + 1);
        List<android.content.Intent> swr = broadcasts(action);
        // Each point's tag_info starts with "SWR: ", the frequency and a space.
        assertTrue(swr.get(0).getStringExtra("tag_info").startsWith("SWR: " + NLArgUrmDefines.DEF_FREQS_CHINA[0] + " "));
        assertEquals("finish", swr.get(points).getStringExtra("tag_info"));
    }
}
