/*
 * Checks that the ranking manager answers "000" on 4625 for a fetch and on 4626 for a score commit
 * when the board id is empty. The listener and code helpers come from GameCodeMgrTest.
 */
package com.alvelix.plugin.customize.rank;

import static com.alvelix.plugin.customize.gamecode.GameCodeMgrTest.code;
import static com.alvelix.plugin.customize.gamecode.GameCodeMgrTest.listen;
import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankMgrTest {
    // a board without id is not asked for
    @Test
    public void boardWithoutIdAnswers000() throws Exception {
        BlockingQueue<String> got = listen();
        RankMgr.getInstance().fetchRanking("", 0, 1);
        // The fetch with an empty id gets its answer at once, with no request made.
        assertEquals("000", code(got, 4625));
        RankMgr.getInstance().commitRankingScore("", List.of(1), "");
        assertEquals("000", code(got, 4626));
    }
}
