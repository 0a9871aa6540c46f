/*
 * Connects a URF120 in the default host, which is not the PDA scan framework, and checks that each
 * trigger, output-mode and prompt setter shown is refused and each matching getter reports the off
 * value.
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trigger, prompt and output settings belong to the PDA's scan framework; elsewhere they are off. */
@RunWith(RobolectricTestRunner.class)
public class PdaSettingsTest extends UhfTestBase {

    @Test
    public void offThePdaTheSettingsAreRefused() throws Exception {
        manager(null);
        connected(node("URF120"), UHFManager.PLUGIN_TYPE_SERIEL, null);
        assertFalse(manager.setTrigger("uhf_trigger_mode_main", true));
        assertFalse(manager.isTriggerOn("uhf_trigger_mode_main"));
        // Through the generic parameter interface the refusal is INVALID_PARA, and the trigger
        // mode reads "0" rather than the null default passed in.
        assertEquals(UHFReader.READER_STATE.INVALID_PARA, manager.setParam("trigger_mode", "uhf_trigger_mode_main", "1"));
        assertEquals("0", manager.getParam("trigger_mode", "uhf_trigger_mode_main", null));
        assertFalse(manager.setOutputMode(2));
        // The output mode reads -1 when off, not 0.
        assertEquals(-1, manager.getOutputMode());
        assertFalse(manager.setPromptSoundEnable(true));
        assertFalse(manager.isPromptSoundEnable());
        assertFalse(manager.setPromptLEDEnable(true));
        assertFalse(manager.isPromptLEDEnable());
        assertFalse(manager.setPromptVibrateEnable(true));
        assertFalse(manager.isPromptVibrateEnable());
    }
}
