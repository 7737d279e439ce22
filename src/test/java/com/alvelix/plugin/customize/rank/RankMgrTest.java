package com.alvelix.plugin.customize.rank;

import static org.junit.Assert.*;

import com.alvelix.plugin.customize.account.AccountAgent;
import com.alvelix.plugin.system.EventSystem;
import java.util.List;
import java.util.concurrent.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RankMgrTest {
    LocalServer server;
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    final RankMgr rank = RankMgr.getInstance();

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

    JSONObject next(int id) throws Exception {
        String text = got.poll(5, TimeUnit.SECONDS);
        assertNotNull(text);
        assertTrue(text, text.startsWith(id + ","));
        return new JSONObject(text.substring(text.indexOf(',') + 1));
    }

    void commit(String userid, List<Integer> scores, String info) throws Exception {
        AccountAgent.getInstance().setAccountUserId(userid, 0);
        rank.commitRankingScore("week", scores, info);
        assertEquals("200", next(4626).getString("code"));
    }

    String users(int start, int end) throws Exception {
        rank.fetchRanking("week", start, end);
        JSONArray ranking = next(4625).getJSONArray("ranking");
        StringBuilder users = new StringBuilder();
        for (int i = 0; i < ranking.length(); i++)
            users.append(ranking.getJSONObject(i).getString("userid")).append(ranking.getJSONObject(i).getString("extends_info"));
        return users.toString();
    }

    @Test
    public void boardsAnswerARangeBestFirst() throws Exception {
        commit("A", List.of(5, 1), "a");
        commit("B", List.of(5, 3), "b");
        commit("C", List.of(9), "c");
        commit("C", List.of(2), "c2");
        assertEquals("BbAa", users(0, 1));
        assertEquals("Cc2", users(2, 9));
        rank.fetchRanking("", 0, 1);
        assertEquals("000", next(4625).getString("code"));
        rank.commitRankingScore("", List.of(1), "");
        assertEquals("000", next(4626).getString("code"));
    }
}
