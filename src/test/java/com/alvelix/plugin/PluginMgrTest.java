package com.alvelix.plugin;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginMgrTest {
    Game game;

    @Before
    public void setUp() throws Exception {
        game = new Game();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    @Test
    public void startsInitsAndShowsARewardedVideo() throws Exception {
        game.create();
        assertTrue(game.got.contains("257,"));
        assertEquals("", game.invoke(0, "{}"));
        assertEquals("false", game.invoke(1283, ""));
        game.invoke(1312, "");
        for (int i = 0; i < 100 && !"true".equals(game.invoke(1283, "")); i++)
            Thread.sleep(100);
        game.invoke(1284, "");
        assertTrue(game.got.toString(), game.got.containsAll(Arrays.asList("256,", "280,video_0.0_false", "1284,success", "1313,ad_reward&video&AppLovin")));
    }
}
