/*
 * Drives CloudStorage and reads its answers as they are sent through EventSystem. With no account,
 * upload, query, delete and a query by an empty id each answer "000". Once AccountAgent holds user
 * U1, an upload answers "200", and user U2 can then read U1's archive back by id. code() pops the
 * next answer and requires it to carry the expected id.
 */
package com.alvelix.plugin.customize.account;

import static com.alvelix.plugin.customize.gamecode.GameCodeMgrTest.listen;
import static org.junit.Assert.*;

import com.alvelix.plugin.customize.gamecode.GameCodeMgrTest;
import java.util.concurrent.BlockingQueue;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    LocalServer server;
    /**
     * Field initializers run before setUp, so the listener is in place before any call is made.
     */
    final BlockingQueue<String> got = listen();
    final CloudStorage cs = CloudStorage.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.pointProperties();
        // Names the fields the archive holds; coins is set before the upload below.
        cs.init("lv, coins");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String code(int id) throws Exception {
        return GameCodeMgrTest.code(got, id);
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
        // With a user id set, the same upload now answers 200 instead of 000.
        AccountAgent.getInstance().setAccountUserId("U1", 1);
        cs.setData("coins", "7");
        cs.upload();
        assertEquals("200", code(9493));
        AccountAgent.getInstance().setAccountUserId("U2", 1);
        cs.queryCloudStorage("U1", 1);
        assertEquals("200", code(9527));
        // The value read back after U2's query is the 7 that U1 uploaded.
        assertEquals("7", cs.getCloudStorage("coins"));
    }
}
