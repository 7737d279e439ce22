package com.alvelix.plugin.customize.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {
    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeCodes() {
        assertEquals("fr", Tool.getInstance().getLanguageCode());
        assertEquals("CA", Tool.getInstance().getCountryCode());
        assertEquals("fr-CA", Tool.getInstance().getUserLanguage());
    }
}
