/*
 * Checks GameCodeMgr's query and activate answers against a LocalServer started for each test: an
 * unknown code answers 101 and an empty code 000, each under its own id. The static listen and
 * code helpers are also used by other tests to read EventSystem answers in order.
 */
package com.alvelix.plugin.customize.gamecode;

import static org.junit.Assert.*;

import com.alvelix.plugin.system.EventSystem;
import java.util.concurrent.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class GameCodeMgrTest {
    LocalServer server;
    final BlockingQueue<String> got = listen();
    final GameCodeMgr codes = GameCodeMgr.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.pointProperties();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What EventSystem sends from now on, as "id,text". */
    public static BlockingQueue<String> listen() {
        // Nothing removes this listener, so every queue made this way keeps receiving later
        // answers as well.
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        EventSystem.getInstance().addEventListener((id, text) -> got.add(id + "," + text));
        return got;
    }

    /** The code of the next answer sent, which must be to id (waits up to 5 s). */
    public static String code(BlockingQueue<String> got, int id) throws Exception {
        // Takes the oldest answer, so a leftover answer to another id makes this fail; the text
        // after the first comma is parsed as JSON, so an answer such as 8960 followed by
        // {"code":"101"} gives "101".
        String text = got.poll(5, TimeUnit.SECONDS);
        assertNotNull(text);
        assertTrue(text, text.startsWith(id + ","));
        return new JSONObject(text.substring(text.indexOf(',') + 1)).getString("code");
    }

    @Test
    public void unknownAndEmptyCodes() throws Exception {
        codes.query("WINTER");
        assertEquals("101", code(got, 8960));
        codes.activate("WINTER");
        assertEquals("101", code(got, 8961));
        codes.query("");
        assertEquals("000", code(got, 8960));
        codes.activate("");
        assertEquals("000", code(got, 8961));
    }
}
