/*
 * Checks that AccountAgent answers its listener with a JSON text holding a code: each call given
 * an empty field answers "000", and a query made after the local server is stopped answers "100".
 * setUp starts a fresh LocalServer and points the properties at it; tearDown stops it.
 */
package com.alvelix.plugin.customize.account;

import static org.junit.Assert.*;

import java.util.concurrent.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AccountAgentTest {
    LocalServer server;
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    /**
     * The listener puts each answer text into got, so next() can block on it whichever thread
     * answers.
     */
    final AccountAgent.OnCompleteListener answer = got::add;
    final AccountAgent agent = AccountAgent.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.pointProperties();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits up to 5 seconds for the oldest answer, fails on timeout, and parses it as JSON;
     * answers are taken in arrival order.
     */
    JSONObject next() throws Exception {
        String text = got.poll(5, TimeUnit.SECONDS);
        assertNotNull(text);
        return new JSONObject(text);
    }

    @Test
    public void emptyFieldsAndUnreachableServer() throws Exception {
        agent.accountRegist("", answer);
        agent.accountVerify("", "r", answer);
        agent.accountVerify("1", "", answer);
        for (int i = 0; i < 3; i++)
            assertEquals("000", next().getString("code"));
        // Stopping the server first leaves the query nothing to connect to.
        server.stop();
        agent.accountQuery(answer);
        assertEquals("100", next().getString("code"));
    }
}
