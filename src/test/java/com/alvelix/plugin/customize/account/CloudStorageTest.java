package com.alvelix.plugin.customize.account;

import static org.junit.Assert.*;

import com.alvelix.plugin.system.EventSystem;
import java.util.concurrent.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    LocalServer server;
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    final CloudStorage cs = CloudStorage.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.pointProperties();
        EventSystem.getInstance().addEventListener((id, text) -> got.add(id + "," + text));
        cs.init("lv, coins");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String code(int id) throws Exception {
        String text = got.poll(5, TimeUnit.SECONDS);
        assertNotNull(text);
        assertTrue(text, text.startsWith(id + ","));
        return new JSONObject(text.substring(text.indexOf(',') + 1)).getString("code");
    }

    @Test
    public void uploadQueryChooseAndDelete() throws Exception {
        cs.setData("lv", "3");
        cs.setData("tip", "off");
        cs.saveLocal("vol", "1");
        cs.setCloudStatus("done");
        AccountAgent.getInstance().setAccountUserId("U1", 2);
        cs.upload();
        assertEquals("200", code(9493));
        cs.setData("lv", "4");
        cs.setData("coins", "10");
        cs.queryCloudStorage();
        assertEquals("200", code(9521));
        assertEquals("{\"lv\":\"3\"}", cs.getCloudStorage());
        assertEquals("", cs.getCloudStorage("tip"));
        cs.chooseStorage(false);
        assertEquals("4", cs.getData("lv"));
        cs.chooseStorage(true);
        JSONObject game = new JSONObject(cs.getGameStorage());
        assertEquals("3", game.getString("lv"));
        assertEquals("off", game.getString("tip"));
        assertFalse(game.has("coins"));
        assertEquals("1", cs.getLocalStorage("vol"));
        cs.delete();
        assertEquals("200", code(9494));
        cs.queryCloudStorage();
        assertEquals("101", code(9521));
        cs.delete();
        assertEquals("101", code(9494));
    }

    @Test
    public void anotherPlayersArchiveAndNoAccount() throws Exception {
        cs.upload();
        assertEquals("000", code(9493));
        cs.queryCloudStorage();
        assertEquals("000", code(9521));
        cs.delete();
        assertEquals("000", code(9494));
        cs.queryCloudStorage("", 1);
        assertEquals("000", code(9527));
        AccountAgent.getInstance().setAccountUserId("U1", 1);
        cs.setData("coins", "7");
        cs.upload();
        assertEquals("200", code(9493));
        AccountAgent.getInstance().setAccountUserId("U2", 1);
        cs.queryCloudStorage("U1", 1);
        assertEquals("200", code(9527));
        assertEquals("7", cs.getCloudStorage("coins"));
    }
}
