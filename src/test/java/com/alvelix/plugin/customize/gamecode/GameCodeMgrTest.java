package com.alvelix.plugin.customize.gamecode;

import static org.junit.Assert.*;

import com.alvelix.plugin.customize.account.AccountAgent;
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
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    final GameCodeMgr codes = GameCodeMgr.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.pointProperties();
        EventSystem.getInstance().addEventListener((id, text) -> got.add(id + "," + text));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void expect(String idAndCode) throws Exception {
        String text = got.poll(5, TimeUnit.SECONDS);
        assertNotNull(text);
        JSONObject answer = new JSONObject(text.substring(text.indexOf(',') + 1));
        assertEquals(idAndCode, text.substring(0, text.indexOf(',') + 1) + answer.getString("code"));
        if (answer.has("gift"))
            assertEquals("{\"coins\":100}", answer.getString("gift"));
    }

    @Test
    public void codesAreRedeemedOncePerUser() throws Exception {
        server.game.putGiftCode("SPRING", "{\"coins\":100}");
        codes.query("SPRING");
        expect("8960,200");
        codes.activate("SPRING");
        expect("8961,200");
        codes.activate("SPRING");
        expect("8961,102");
        AccountAgent.getInstance().setAccountUserId("U9", 0);
        codes.activate("SPRING");
        expect("8961,200");
    }

    @Test
    public void unknownAndEmptyCodes() throws Exception {
        codes.query("WINTER");
        expect("8960,101");
        codes.activate("WINTER");
        expect("8961,101");
        codes.query("");
        expect("8960,000");
        codes.activate("");
        expect("8961,000");
    }
}
