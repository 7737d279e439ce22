package com.alvelix.plugin.utility;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {
    @Test
    public void hexRoundTrip() {
        assertEquals("41E78EA9", ParseUtils.str2HexStr("A玩"));
        assertEquals("A玩", ParseUtils.hexStr2Str("41e78ea9"));
        String id = "user-42 玩家";
        assertEquals(id, ParseUtils.hexStr2Str(ParseUtils.str2HexStr(id)));
        assertEquals("", ParseUtils.hexStr2Str("4G"));
        assertEquals("", ParseUtils.hexStr2Str("414"));
        assertEquals("", ParseUtils.hexStr2Str(null));
    }

    @Test
    public void parseParams() {
        Map<String, String> map = ParseUtils.parseParams("ACTION_BUY=a=b&LV=3&bad&=x");
        assertEquals(2, map.size());
        assertEquals("a=b", map.get("ACTION_BUY"));
        assertEquals("3", map.get("LV"));
        assertTrue(ParseUtils.parseParams(" ").isEmpty());
    }

    @Test
    public void numbersTextAndRandom() throws Exception {
        assertEquals(7, ParseUtils.parseInt(" 7 ", 0));
        assertEquals(10, ParseUtils.parseInt("x", 10));
        assertEquals(0, ParseUtils.parseInt(null));
        assertEquals(1.5f, ParseUtils.parseFloat("1.5", 0), 0);
        assertEquals(2d, ParseUtils.parseDouble("", 2d), 0);
        JSONObject json = new JSONObject("{\"a\":\"b\",\"n\":null}");
        assertEquals("b", ParseUtils.getStrFromJson(json, "a"));
        assertEquals("", ParseUtils.getStrFromJson(json, "n") + ParseUtils.getStrFromJson(json, "z"));
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) seen.add(ParseUtils.getRandom(2, 4));
        assertEquals(Set.of(2, 3, 4), seen);
        assertEquals(5, ParseUtils.getRandom(5, 5));
    }
}
